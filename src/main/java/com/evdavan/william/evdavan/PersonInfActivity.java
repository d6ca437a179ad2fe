/*
 * Account settings menu where each row opens its own editing screen. The payment rows (ali, wx,
 * bank and rate) are hidden for some account types read from Host, and the personal-info and
 * password rows stay for every account. All views and listeners are wired once in onCreate, and
 * the toolbar's back icon finishes the activity.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdavan.william.enviroment.Host;

public class PersonInfActivity extends AppCompatActivity {
    /**
     * Each v_ view shares a suffix with an ll_ row, and for the payment entries both are hidden
     * together.
     */
    View v_per,v_psw,v_ali,v_wx,v_bank,v_rate;
    /**
     * These ll_ rows are the tap targets, and each one starts one activity.
     */
    View ll_per,ll_psw,ll_ali,ll_wx,ll_bank,ll_rate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinf);
        initView();
    }

    private void initView(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        v_per = findViewById(R.id.v_per);
        v_psw = findViewById(R.id.v_psw);
        v_ali = findViewById(R.id.v_ali);
        v_wx = findViewById(R.id.v_wx);
        v_bank = findViewById(R.id.v_bank);
        v_rate = findViewById(R.id.v_rate);
        ll_per = findViewById(R.id.ll_per);
        ll_psw = findViewById(R.id.ll_psw);
        ll_ali = findViewById(R.id.ll_ali);
        ll_wx = findViewById(R.id.ll_wx);
        ll_bank = findViewById(R.id.ll_bank);
        ll_rate = findViewById(R.id.ll_rate);
        // Payment rows are hidden for account type 6 or 0, or for type 3 when home_editpay is 0;
        // type 3 with home_editpay 1 keeps them visible. Thanks to the short-circuit &&,
        // getPersonLimit is only consulted when the type is 3.
        if(Host.getAccType()==6||Host.getAccType()==0 ||(Host.getAccType()==3&&Host.getPersonLimit().home_editpay==0)){
            v_ali.setVisibility(View.GONE);
            v_wx.setVisibility(View.GONE);
            v_bank.setVisibility(View.GONE);
            v_rate.setVisibility(View.GONE);

            ll_ali.setVisibility(View.GONE);
            ll_wx.setVisibility(View.GONE);
            ll_bank.setVisibility(View.GONE);
            ll_rate.setVisibility(View.GONE);
        }
        // Listeners are attached even to rows that may be GONE, but a GONE view is neither shown
        // nor tappable, so hidden rows cannot open their screens.
        ll_per.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is started without extras, and this activity stays on the stack, so
                // going back returns to this menu; the other rows work the same way.
                Intent it = new Intent(PersonInfActivity.this,MyInfoActivity.class);
                startActivity(it);
            }
        });
        ll_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PersonInfActivity.this,MyPswActivity.class);
                startActivity(it);
            }
        });
        ll_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PersonInfActivity.this,MyPayaliActivity.class);
                startActivity(it);
            }
        });
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PersonInfActivity.this,MyPaywxActivity.class);
                startActivity(it);
            }
        });
        ll_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PersonInfActivity.this,MyPaybankActivity.class);
                startActivity(it);
            }
        });
        ll_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PersonInfActivity.this,MyPayrateActivity.class);
                startActivity(it);
            }
        });
    }
}
