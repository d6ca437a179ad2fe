/*
 * Lets the user pick one of five group sort orders, shows a matching tip, loads the saved order
 * from the server on every start and sends the chosen one back. onStart calls getSort, and
 * GetSortCallback turns the reply into an index, stores it in sortId and posts message 1 to
 * uiHandler, which checks rb[sortId]; that check fires listenRadioButton, which sets sortId and
 * the tip again. The button calls setSort, and SetSortCallback reports the outcome as a toast
 * through uiHandler and closes the screen on success. sortId is shared by the listener, both
 * callbacks and setSort, so it must stay a valid index into rb.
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

public class SortGroupActivity extends AppCompatActivity {
    private RadioButton rb_default,rb_idUp,rb_idDown,rb_nameUp,rb_nameDown;
    /**
     * Buttons in index order; each position equals the sortId its listener sets, so rb[sortId]
     * picks the button for a stored order.
     */
    private RadioButton rb[];
    private Button btn_set_sort;
    private TextView tv_tips;
    /**
     * Selected order, 0 to 4 as set by listenRadioButton; this is the value setSort sends as
     * "sort".
     */
    private int sortId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sortgroup);

        // Views and listeners must be bound here, before onStart runs getSort, because the reply
        // handler checks rb[sortId].
        initView();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on each start, so returning to this screen reloads the stored order and replaces an
        // unsaved selection.
        getSort();
    }

    private void initView(){
        rb_default = (RadioButton)findViewById(R.id.rb_default);
        rb_idUp = (RadioButton)findViewById(R.id.rb_idUp);
        rb_idDown = (RadioButton)findViewById(R.id.rb_idDown);
        rb_nameUp = (RadioButton)findViewById(R.id.rb_nameUp);
        rb_nameDown = (RadioButton)findViewById(R.id.rb_nameDown);
        tv_tips = (TextView)findViewById(R.id.tv_tips);
        btn_set_sort = (Button)findViewById(R.id.btn_set_sort);
        // Built after all findViewById calls so it holds the bound buttons, in the same order as
        // the sortId values.
        rb = new RadioButton[]{rb_default,rb_idUp,rb_idDown,rb_nameUp,rb_nameDown};
        rb_default.setOnCheckedChangeListener(listenRadioButton);
        rb_idUp.setOnCheckedChangeListener(listenRadioButton);
        rb_idDown.setOnCheckedChangeListener(listenRadioButton);
        rb_nameUp.setOnCheckedChangeListener(listenRadioButton);
        rb_nameDown.setOnCheckedChangeListener(listenRadioButton);

        Toolbar toolbar = findViewById(R.id.toolbar_update);
        toolbar.setNavigationIcon(R.mipmap.back); //设置图标
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        //设置返回图标监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_set_sort.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                setSort();
            }
        });
    }

    /**
     * Shared by all five buttons; the button id chooses both the sortId value and which tip string
     * is shown.
     */
    private RadioButton.OnCheckedChangeListener listenRadioButton = new RadioButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
        {
            // Unchecked events are ignored, so only the newly selected button sets sortId and the
            // tip.
            if(isChecked == false)return;
            switch(buttonView.getId()){
                case R.id.rb_default:
                    sortId = 0;
                    tv_tips.setText(getString(R.string.wenxindishi)+"："+getString(R.string.fzjiangyifenzumingchengcongxiaodaodapailie));
                    break;
                case R.id.rb_idUp:
                    sortId = 1;
                    tv_tips.setText(getString(R.string.wenxindishi)+"："+getString(R.string.fzjiangyishijiancongxiaodaodapailie));
                    break;
                case R.id.rb_idDown:
                    sortId = 2;
                    tv_tips.setText(getString(R.string.wenxindishi)+"："+getString(R.string.fzjiangyishijiancongdadaoxiaopailie));
                    break;
                case R.id.rb_nameUp:
                    sortId = 3;
                    tv_tips.setText(getString(R.string.wenxindishi)+"："+getString(R.string.fzjiangyifenzumingchengcongxiaodaodapailie));
                    break;
                case R.id.rb_nameDown:
                    sortId = 4;
                    tv_tips.setText(getString(R.string.wenxindishi)+"："+getString(R.string.fzjiangyifenzumingchengcongdadaoxiaopailie));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built in a field initializer, so it uses the looper of the thread that creates the activity
     * and handleMessage may touch views. what 0 shows msg.obj as a short toast when it is not
     * null; what 1 checks rb[sortId], which in turn runs listenRadioButton.
     */
    public Handler uiHandler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            //更新UI
            switch (msg.what){
                case 0:
                    String txt = (String)msg.obj;
                    if(txt!=null)Toast.makeText(SortGroupActivity.this, txt,Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    rb[sortId].setChecked(true);
                    break;
            }
            return false;
        }
    });

    /**
     * Reads the stored sort order from the server reply and hands every outcome to uiHandler
     * rather than touching views here.
     */
    public class GetSortCallback extends Callback<Map> {      // 1、创建类继承Callback

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {

            // One message starts as what 0 (toast) and becomes 1 only on success, so each path
            // below sends exactly one message.
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            String strText=null;
            Map resValue = null;
            try{
                String body=response.body().string();
                strText = response.headers().toString();
                JSONObject jsonObject = JSONObject.parseObject(body);
                resValue = jsonObject;

                // result is read as an Integer and compared with 200; any other value goes to
                // ErrorCodeUtils together with the raw "value" entry to build the error text.
                Integer result = (Integer) resValue.get("result");
                if (result == 200) {
                    Object value = resValue.get("value");
                    LoginResponse loginResponse = JSONObject.parseObject(value.toString(), LoginResponse.class);
                    // The tens digit of listSort is the index; for example listSort 134 gives 134
                    // % 100 = 34, then 34 / 10 = 3, which checks rb[3], rb_nameUp.
                    sortId = (loginResponse.getListSort()%100)/10;
                    msg.what=1;
                    uiHandler.sendMessage(msg);
                }else{
                    Object value = resValue.get("value");
                    String error = ErrorCodeUtils.getError(SortGroupActivity.this,result,value);
                    msg.obj=getString(R.string.qingqiushibai)+"! "+error;
                    uiHandler.sendMessage(msg);
                }
            }catch(Exception e){
                // Any parse or cast failure becomes a toast with the exception message; resValue
                // then stays null unless the body had already been parsed.
                msg.obj=getString(R.string.qingqiuyichang)+"! "+e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return resValue;   // return 可以直接获得请求结果
        }

        @Override
        public void onError(Call call, Exception e, int i) {

            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+", "+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG",getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map g, int i) {

            Log.e("TAG", "onResponse："+"complete");

        }
    }

    /**
     * Posts {"loginid": ...} as JSON to Host.getLoginerMsgUrl(), with connect, read and write
     * timeouts of 5000 ms each.
     */
    protected void getSort(){
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());

        OkHttpUtils
                .postString()
                .url(Host.getLoginerMsgUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new SortGroupActivity.GetSortCallback());
    }

    /**
     * Same parsing as GetSortCallback, but success toasts a confirmation and calls finish, while
     * any failure keeps the screen open with an error toast.
     */
    public class SetSortCallback extends Callback<Map> {      // 1、创建类继承Callback

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {

            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            String strText=null;
            Map resValue = null;
            try{
                String body=response.body().string();
                strText = response.headers().toString();
                JSONObject jsonObject = JSONObject.parseObject(body);
                resValue = jsonObject;

                Integer result = (Integer) resValue.get("result");
                if (result == 200) {
                    msg.obj = getString(R.string.paixushezhichenggong)+"! ";
                    uiHandler.sendMessage(msg);
                    finish();
                }else{
                    String error = ErrorCodeUtils.getError(SortGroupActivity.this,result,resValue.get("value"));
                    msg.obj=getString(R.string.paixushezhishibai)+"! "+error;
                    uiHandler.sendMessage(msg);
                }
            }catch(Exception e){
                msg.obj=getString(R.string.paixushezhiyichang)+"! "+e.getMessage();
                uiHandler.sendMessage(msg);
            }

            return resValue;   // return 可以直接获得请求结果
        }

        @Override
        public void onError(Call call, Exception e, int i) {

            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+", "+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG",getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map g, int i) {

            Log.e("TAG", "onResponse："+"complete");

        }
    }

    /**
     * Sends the current sortId with the login id; tp is always 2 from this screen. The request
     * shape and timeouts match getSort.
     */
    protected void setSort(){
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("sort", sortId);
        json.put("tp", 2);

        OkHttpUtils
                .postString()
                .url(Host.getEditSortUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new SortGroupActivity.SetSortCallback());
    }
}
