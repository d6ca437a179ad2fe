/*
 * Activity whose only work is to inflate the activity_device_list_toolbar layout as its content
 * view when created.
 */
package com.evdavan.william.toolbar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdavan.william.evdavan.R;

public class DeviceListToolbarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list_toolbar);
    }
}
