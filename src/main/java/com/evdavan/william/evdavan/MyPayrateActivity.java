/*
 * Lets the user view and change a fee rate entered as a percentage. onCreate wires the toolbar and
 * the save button, then posts the login id to fetch the current rate. Each network callback parses
 * the reply where the HTTP library delivers it and hands the outcome to uiHandler as a Message
 * whose what code picks the screen action: 0 shows a dialog with the text in obj, 3 fills the
 * field, 4 confirms a save and closes. Saving first validates the entry and asks for confirmation,
 * then posts the rate as a fraction.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class MyPayrateActivity extends AppCompatActivity {

    /**
     * Holds the rate as a percentage; the server's fraction is scaled by 100 on the way in and
     * out.
     */
    EditText et_rate;
    Button btn_edit;

    /**
     * Callbacks post results here instead of touching views, so the field, dialogs and toasts are
     * handled on the main looper this Handler was created on.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case 0: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyPayrateActivity.this);
                    builder.setTitle(getString(R.string.dishi));
                    builder.setPositiveButton(getString(R.string.haode), null);
                    builder.setMessage((String) msg.obj);
                    // A reply can arrive after the screen has closed, and showing a dialog for a
                    // destroyed activity fails, so the dialog is skipped then.
                    if (!isDestroyed()) builder.show();
                    break;
                }
                case 3: {
                    // The server sends a fraction, shown as a percent with three decimals: 0.00255
                    // becomes "0.255". Locale.ENGLISH keeps a dot as the decimal separator.
                    et_rate.setText(String.format(Locale.ENGLISH, "%.3f",(Float) msg.obj * 100.0f));
                    break;
                }
                case 4: {
                    Toast.makeText(MyPayrateActivity.this, getString(R.string.shezhichenggong) + "! ", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
            }
            // Returning false lets the Handler's own handleMessage run too, which for a plain
            // Handler does nothing.
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pay_rate);

        initView();

        // Runs after initView because a what-3 reply writes into et_rate, which must already be
        // bound.
        getfeerate();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_rate = findViewById(R.id.et_rate);

        btn_edit = (Button)findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field gets a prompt toast and no request is sent.
                if (et_rate.getText().toString().equals("")) {
                    Toast.makeText(MyPayrateActivity.this, getString(R.string.qingshuruyonghushoux) + "! ", Toast.LENGTH_SHORT).show();
                } else {
                    // parseFloat throws on text that is not a number; the catch below turns that
                    // into an input-error toast.
                    try {
                        final float feeRate = Float.parseFloat(et_rate.getText().toString());
                        // Scales the percent to an integer so the range check works on whole
                        // units: 0.35 gives 35000 and passes, 0.7 gives 70000 and is rejected,
                        // matching the 0~0.6 shown to the user.
                        int rateInt = (int)(feeRate * 100000);
                        if (rateInt < 0 || rateInt > 60000) {
                            Toast.makeText(MyPayrateActivity.this, getString(R.string.shouxufeifanwei) + "（0~0.6）! ", Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyPayrateActivity.this);
                            builder.setTitle("");
                            builder.setMessage(getString(R.string.shifouxiugaiyonghush) + "?");
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // feeRate is final so this listener can capture the value that
                                    // was validated above.
                                    setfeerate(feeRate);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Choosing no just dismisses the dialog; nothing is sent.
                                    return;
                                }
                            });
                            builder.show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyPayrateActivity.this, getString(R.string.shujushurucuowu) + "! ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Posts {"loginid": ...} as JSON with five-second connect, read and write timeouts;
     * getfeerateCallback handles the reply.
     */
    protected void getfeerate() {
        JSONObject obj = new JSONObject();
        obj.put("loginid", Host.getLoginid());
        OkHttpUtils
                .postString()
                .url(Host.getUserFeeRateUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new MyPayrateActivity.getfeerateCallback());
    }

    protected void setfeerate(float feeRate) {
        JSONObject obj = new JSONObject();
        obj.put("loginid", Host.getLoginid());
        // Converts percent back to a fraction with five decimals: 0.35 becomes "0.00350".
        // Locale.ENGLISH keeps the dot separator whatever the device locale.
        obj.put("feerate", String.format(Locale.ENGLISH, "%.5f", feeRate / 100.0f));
        OkHttpUtils
                .postString()
                .url(Host.setUserFeeRateUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new MyPayrateActivity.setfeerateCallback());
    }


    /**
     * Does its work in parseNetworkResponse and returns the parsed JSON object, which onResponse
     * ignores apart from logging.
     */
    public class getfeerateCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // what starts at 0 so every path that does not reach success ends in the error dialog.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject result = null;
            try {
                String str = response.body().string();
                response.headers().toString();
                result = JSONObject.parseObject(str);
                // A result of 200 means success, and "value" then holds the rate as a fraction,
                // sent as a Float for case 3.
                if ((Integer) result.getIntValue("result") == 200) {
                    msg.obj = result.getFloatValue("value");
                    msg.what = 3;
                    uiHandler.sendMessage(msg);
                } else {
                    // For any other code, ErrorCodeUtils turns the code and its value into
                    // readable text.
                    String error = ErrorCodeUtils.getError(MyPayrateActivity.this, (Integer) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Reading the body or parsing the JSON failed; the exception message is shown in
                // the dialog.
                msg.obj = getString(R.string.qingqiuyichang) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // Is null when the body could not be read or parsed.
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }


    /**
     * Same flow as getfeerateCallback, except that success carries no payload and leads to a toast
     * and closing the screen.
     */
    public class setfeerateCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject result = null;
            try {
                String str = response.body().string();
                response.headers().toString();
                result = JSONObject.parseObject(str);
                if ((Integer) result.getIntValue("result") == 200) {
                    // No obj is set because case 4 only needs the code.
                    msg.what = 4;
                    uiHandler.sendMessage(msg);
                } else {
                    // The server's error code and value become the dialog text, as in the fetch
                    // callback.
                    String error = ErrorCodeUtils.getError(MyPayrateActivity.this, (Integer) result.get("result"), result.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiuyichang) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return result;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

}
