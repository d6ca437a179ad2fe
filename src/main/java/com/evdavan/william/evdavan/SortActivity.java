/*
 * Lets the user pick one of five list sort orders and saves the choice to the server. On every
 * onStart, getSort posts the login id, reads the stored sort code from the reply and checks the
 * matching radio button. Checking a button updates sortId and the hint text. The save button posts
 * sortId and closes the activity on success. Both callbacks parse the reply in
 * parseNetworkResponse and report back through uiHandler messages, where what 0 carries toast text
 * and what 1 asks for rb[sortId] to be checked.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.LoginResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class SortActivity extends AppCompatActivity {
    private RadioButton rb_default, rb_idUp, rb_idDown, rb_nameUp, rb_nameDown;
    /**
     * The buttons are held in the same order as the sortId values 0 to 4, so rb[sortId] is the
     * button for the current code. Reordering this array changes which button a stored code
     * selects.
     */
    private RadioButton[] rb;
    private TextView tv_tips;
    private Button btn_set_sort;
    /**
     * Holds the current sort code, which is written by the radio listener and by GetSortCallback
     * and sent by setSort. It stays 0 until a server reply or a user choice changes it.
     */
    private int sortId = 0;

    /**
     * This fires for the button that was unchecked as well as the one that was checked. The early
     * return keeps only the newly checked button's case, so the old button cannot overwrite
     * sortId.
     */
    private CompoundButton.OnCheckedChangeListener listenRadioButton = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (!b) {
                return;
            }
            // Each case stores its code and sets the hint to the wenxindishi text, a full-width
            // colon and the text for that order. For example, checking rb_nameDown sets sortId to
            // 4.
            switch (compoundButton.getId()) {
                case R.id.rb_default:
                    sortId = 0;
                    tv_tips.setText(getString(R.string.wenxindishi) + "：" + getString(R.string.jiangyitianjiashunxupaixu));
                    break;
                case R.id.rb_idUp:
                    sortId = 1;
                    tv_tips.setText(getString(R.string.wenxindishi) + "：" + getString(R.string.jiangyibiaohaocongxiaodaodapailie));
                    break;
                case R.id.rb_idDown:
                    sortId = 2;
                    tv_tips.setText(getString(R.string.wenxindishi) + "：" + getString(R.string.jiangyibiaohaocongdadaoxiaopailie));
                    break;
                case R.id.rb_nameUp:
                    sortId = 3;
                    tv_tips.setText(getString(R.string.wenxindishi) + "：" + getString(R.string.jiangyibiaomingchengcongxiaodaodapailie));
                    break;
                case R.id.rb_nameDown:
                    sortId = 4;
                    tv_tips.setText(getString(R.string.wenxindishi) + "：" + getString(R.string.jiangyibiaomingchengcongdadaoxiaopailie));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        initView();
    }

    @Override
    public void onStart() {
        // Fetching in onStart instead of onCreate means the choice is read from the server again
        // each time the screen comes back into view, which replaces any unsaved selection.
        super.onStart();

        getSort();
    }

    private void initView() {
        rb_default = (RadioButton) findViewById(R.id.rb_default);
        rb_idUp = (RadioButton) findViewById(R.id.rb_idUp);
        rb_idDown = (RadioButton) findViewById(R.id.rb_idDown);
        rb_nameUp = (RadioButton) findViewById(R.id.rb_nameUp);
        rb_nameDown = (RadioButton) findViewById(R.id.rb_nameDown);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        btn_set_sort = (Button) findViewById(R.id.btn_set_sort);

        rb = new RadioButton[]{rb_default, rb_idUp, rb_idDown, rb_nameUp, rb_nameDown};

        rb_default.setOnCheckedChangeListener(listenRadioButton);
        rb_idUp.setOnCheckedChangeListener(listenRadioButton);
        rb_idDown.setOnCheckedChangeListener(listenRadioButton);
        rb_nameUp.setOnCheckedChangeListener(listenRadioButton);
        rb_nameDown.setOnCheckedChangeListener(listenRadioButton);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_update);
        toolbar.setNavigationIcon(R.mipmap.back);

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        btn_set_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSort();
            }
        });
    }

    /**
     * Posts a JSON object holding only loginid to the login-message URL, with connect, read and
     * write timeouts of 5 * 1000 ms, which is five seconds each. The stored sort arrives in
     * GetSortCallback.
     */
    protected void getSort() {
        {
            JSONObject jsonRequst = new JSONObject();
            jsonRequst.put("loginid", Host.getLoginid());
            OkHttpUtils.postString()
                    .url(Host.getLoginerMsgUrl())
                    .content(jsonRequst.toJSONString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .connTimeOut(5 * 1000)
                    .readTimeOut(5 * 1000)
                    .writeTimeOut(5 * 1000)
                    .execute(new GetSortCallback());
        }
    }

    /**
     * Sends sortId as it stands at the moment of the tap, together with the login id and a tp
     * value of 1. That value is the last one set by either the listener or GetSortCallback.
     */
    protected void setSort() {
        {
            JSONObject jsonRequst = new JSONObject();
            jsonRequst.put("loginid", Host.getLoginid());
            jsonRequst.put("sort", sortId);
            jsonRequst.put("tp", 1);
            OkHttpUtils.postString()
                    .url(Host.getEditSortUrl())
                    .content(jsonRequst.toJSONString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .connTimeOut(5 * 1000)
                    .readTimeOut(5 * 1000)
                    .writeTimeOut(5 * 1000)
                    .execute(new SetSortCallback());
        }
    }

    /**
     * The handler is created together with the activity, so messages are handled on the thread
     * that built it, and that is where the Toast and setChecked calls run.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    String obj = (String) message.obj;
                    if (obj != null) {
                        Toast.makeText(SortActivity.this, obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Checking the button fires listenRadioButton, which writes the same value
                    // back into sortId and updates the hint text.
                    rb[sortId].setChecked(true);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Handles the reply to getSort. All the work is done in parseNetworkResponse, and onResponse
     * only logs.
     */
    public class GetSortCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // The message starts as a what-0 toast and becomes what 1 only on success, so each
            // path through the try and catch sends exactly one message.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map map = null;
            try {
                String string = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(string);
                // The cast unboxes result, so a missing or non-integer value throws and ends in
                // the catch as a qingqiuyichang toast.
                if ((int) map.get("result") == 200) {
                    LoginResponse loginResponse = JSONObject.parseObject(map.get("value").toString(), LoginResponse.class);
                    // Only the last decimal digit of listSort is kept, so 23 becomes 3 and checks
                    // rb_nameUp. This value is then used directly as an index into rb.
                    sortId = loginResponse.getListSort() % 10;
                    message.what = 1;
                    uiHandler.sendMessage(message);
                } else {
                    // A reply other than 200 becomes a toast made of the qingqiushibai text plus
                    // the text that ErrorCodeUtils builds from the result code and the value.
                    String error = ErrorCodeUtils.getError(SortActivity.this, (Integer) map.get("result"), map.get("value"));
                    message.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.qingqiuyichang) + "! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            // Returns the parsed map, or null when reading or parsing failed before map was set.
            // Either way onResponse ignores it.
            return map;
        }

        @Override
        public void onError(Call call, final Exception e, int i) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Handles the reply to setSort. It is built like GetSortCallback but uses the paixushezhi
     * texts and does not touch sortId.
     */
    public class SetSortCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map map = null;
            try {
                String string = response.body().string();
                response.headers().toString();
                map = JSONObject.parseObject(string);
                if ((int) map.get("result") == 200) {
                    message.obj = getString(R.string.paixushezhichenggong) + "! ";
                    uiHandler.sendMessage(message);
                    // The screen closes right after the success toast is queued, once the server
                    // accepts the new order, and uiHandler still shows that toast.
                    finish();
                } else {
                    String error = ErrorCodeUtils.getError(SortActivity.this, (Integer) map.get("result"), map.get("value"));
                    message.obj = getString(R.string.paixushezhishibai) + "! " + error;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                message.obj = getString(R.string.paixushezhiyichang) + "! " + e.getMessage();
                uiHandler.sendMessage(message);
            }
            return map;
        }

        @Override
        public void onError(Call call, final Exception e, int i) {
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
