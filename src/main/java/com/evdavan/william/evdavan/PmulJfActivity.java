/*
 * Shows the activity_billmonth layout, and because initView is empty, the screen adds no behaviour
 * beyond that layout.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PmulJfActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billmonth);
        initView();
    }

    private void initView(){
    }
}
