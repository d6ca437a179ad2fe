/*
 * Shows the result of a recharge or payment with two buttons. The "newbill" extra picks the path:
 * when true, a fixed success text is shown and the bill button opens bill2Activity; otherwise
 * "billData" is parsed as JSON to choose the text and image, and the bill button opens
 * billActivity with that string and the isPmul and isPInMet flags. The finish button sets result 1
 * before closing, which a caller waiting on that code can use to close itself too.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;

public class RechargeSuccessActivity extends AppCompatActivity {
    TextView tv_rcok;
    ImageView iv_result;
    Button btnFinish;
    Button btn_rc_tobill;
    /**
     * Assigned from the intent at the end of initView; the bill button's listener reads it only
     * when clicked, so it sees that final value.
     */
    boolean newbill = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_success);
        initView();
    }

    private void initView() {
        Toolbar toolbar_pd  = (Toolbar) this.findViewById(R.id.toolbar_pd);
        toolbar_pd.setNavigationIcon(R.mipmap.back);
        toolbar_pd.setTitle("");
        toolbar_pd.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar_pd.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the toolbar sets no result, so a caller waiting for result 1
                // gets RESULT_CANCELED and stays open.
                RechargeSuccessActivity.this.finish();
            }
        });
        tv_rcok = (TextView)findViewById(R.id.tv_rcok);
        iv_result = (ImageView)findViewById(R.id.iv_result);
        btnFinish = (Button)findViewById(R.id.btn_rc_finish);
        btn_rc_tobill = (Button)findViewById(R.id.btn_rc_tobill);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1,null);
                RechargeSuccessActivity.this.finish();
            }
        });
        btn_rc_tobill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newbill){
                    Intent intent = new Intent(RechargeSuccessActivity.this,bill2Activity.class);
                    // Read as Serializable rather than String, so the extra is passed on in
                    // whatever type the caller stored.
                    intent.putExtra("billData",getIntent().getSerializableExtra("billData"));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(RechargeSuccessActivity.this,billActivity.class);
                    intent.putExtra("billData",getIntent().getStringExtra("billData"));
                    intent.putExtra("isPmul",getIntent().getBooleanExtra("isPmul",false));
                    intent.putExtra("isPInMet",getIntent().getBooleanExtra("isPInMet",false));
                    startActivity(intent);
                }
            }
        });
        newbill = getIntent().getBooleanExtra("newbill",false);
        if (newbill){
            tv_rcok.setText(getString(R.string.gongxichongzhichengg)+"!");
            iv_result.setImageResource(R.mipmap.bill_success);
        }else {
            // Callers without newbill must supply billData as a JSON object string. A roomId key
            // is checked first; without it billType must be present, since get(...).toString() is
            // called on it.
            JSONObject j  = JSONObject.parseObject(getIntent().getStringExtra("billData"));
            if (j.containsKey("roomId")){
                tv_rcok.setText(getString(R.string.gongxifangzujiaofeic)+"!");
                iv_result.setImageResource(R.mipmap.bill_success);
            }else  if (j.get("billType").toString().equals("10")||j.get("billType").toString().equals("11")||j.get("billType").toString().equals("13")){
                tv_rcok.setText(getString(R.string.gongxichongzhichengg)+"!");
                iv_result.setImageResource(R.mipmap.bill_success);
            }else {
                tv_rcok.setText(getString(R.string.gongxituikuanchenggo)+"!");
                iv_result.setImageResource(R.mipmap.bill_success2);
            }
        }
    }
}
