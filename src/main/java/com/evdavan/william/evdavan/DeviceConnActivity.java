/*
 * First step of connecting a device. The next-step button opens EspTouchActivity on top of this
 * screen, so returning from it comes back here. The toolbar back arrow instead starts
 * LoginActivityEx and finishes this activity.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdavan.william.esptouch.EspTouchActivity;

public class DeviceConnActivity extends AppCompatActivity {

    private Button btnNextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_conn);

        initView();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_device_conn);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                // Starting the login screen explicitly, rather than only finishing, makes back
                // lead to login whatever screen opened this one.
                Intent intent = new Intent(DeviceConnActivity.this,
                        LoginActivityEx.class);
                DeviceConnActivity.this.startActivity(intent);
                DeviceConnActivity.this.finish();
            }
        });

        btnNextStep = (Button)findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no finish call, this screen stays on the back stack beneath
                // EspTouchActivity.
                Intent intent = new Intent(DeviceConnActivity.this,
                        EspTouchActivity.class);
                DeviceConnActivity.this.startActivity(intent);
            }
        });
    }
}
