/*
 * Shows a list of payment errors and their total fee. The list comes from a JSON string passed in
 * the launching intent under "payerr", and the int extra "tp" picks which array is read: "ali"
 * when tp is 1 and "wx" otherwise. The chosen array is turned into PayErrorInfo objects. Those
 * objects feed a summed fee label and a PayErrorAdapter-backed ListView. Everything is built once
 * in onCreate, and the toolbar's back icon closes the screen.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.PayErrorAdapter;
import com.evdavan.william.entity.bean.PayErrorInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayErrorActivity extends AppCompatActivity {
    private PayErrorAdapter adapter = null;
    int isalipay = 1;
    TextView tv_cnt,tv_til;
    ListView lv_payerr;
    private List<PayErrorInfo> payErrorList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payerror);
        initView();
    }

    private void initView(){
        lv_payerr = findViewById(R.id.lv_payerr);
        tv_til = findViewById(R.id.tv_til);
        tv_cnt = findViewById(R.id.tv_cnt);
        // A missing "tp" extra defaults to 1, so it takes the "ali" branch; any other value, such
        // as 0 or 2, selects "wx".
        isalipay = getIntent().getIntExtra("tp",1);
        // The "payerr" extra must hold a JSON object whose "ali" or "wx" value is an array,
        // because the casts below assume a JSONArray under the chosen key.
        JSONObject mJsonObject = JSONObject.parseObject(getIntent().getStringExtra("payerr"));
        if(isalipay==1) {
            // The array is serialized back to text and parsed again as a typed list, so each
            // element's fields map onto PayErrorInfo by name.
            payErrorList = JSON.parseArray(((JSONArray)mJsonObject.get("ali")).toJSONString(), PayErrorInfo.class);
            tv_til.setText(getString(R.string.zhuyi)+"："+getString(R.string.zhengquebangdingzhif));
        }else{
            payErrorList = JSON.parseArray(((JSONArray)mJsonObject.get("wx")).toJSONString(), PayErrorInfo.class);
            tv_til.setText(getString(R.string.zhuyi)+"："+getString(R.string.zhengquebangdingweix)+"，"+getString(R.string.cirihuizidongzhuaizh));
        }
        // Summed as BigDecimal, so fees 1.5 and 2.25 show as 3.75, and an empty list shows 0.
        BigDecimal countF = BigDecimal.ZERO;
        for(PayErrorInfo tmp : payErrorList){
            // Each fee goes through its string form, which must be valid decimal text or the
            // BigDecimal constructor throws NumberFormatException.
            countF=countF.add(new BigDecimal(tmp.getTrans_fee().toString()));
        }
        // toPlainString keeps the total out of exponent notation, so a sum of 1E+3 shows as 1000.
        tv_cnt.setText(getString(R.string.zhuaizhangyichangzon)+":"+countF.toPlainString());
        adapter = new PayErrorAdapter(this,R.layout.payerror_item,payErrorList);
        lv_payerr.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this activity returns to whichever screen launched it.
                finish();
            }
        });
    }
}
