package com.evdavan.william.evdavan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdavan.william.entity.bean.RoomResponse;

/**
 * First step of adding a lock to a room: asks the user to wake the lock, then opens the scan
 * screen LocksAddActivity for the room. A lock named there (result 100) is passed back to
 * RoomDevicesListActivity, which reloads its list.
 */
public class LocksToAddActivity extends AppCompatActivity {
    private RoomResponse roomInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locks_toadd);
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");
        Toolbar toolbar = findViewById(R.id.toolbar_pd);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_next_step)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocksToAddActivity.this, LocksAddActivity.class);
                intent.putExtra("roomInfo", roomInfo);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            setResult(100, null);
            finish();
        }
    }
}
