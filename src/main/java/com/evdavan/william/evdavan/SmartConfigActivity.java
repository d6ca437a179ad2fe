/*
 * Shows the activity_smart_config layout and nothing else: no views are looked up, no listeners
 * set and no data loaded.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SmartConfigActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_config);

    }
}
