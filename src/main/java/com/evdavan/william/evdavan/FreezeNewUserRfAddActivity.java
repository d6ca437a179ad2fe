/*
 * Lets the user add a new charging-pile IC card record or edit an existing one, and bind it to a
 * user chosen from a searchable list. onCreate reads the optional "rfInfo" and "userInfo" extras
 * as JSON strings. A present rfInfo switches the screen into edit mode. initView prefills the
 * form, builds the SearchSpinner and starts getList, whose callback stores the user rows and posts
 * what=2 so that uiHandler refills the spinner on the main looper. Submit runs checkValid and then
 * editUser, and EditUserCallback reports back through uiHandler. The two flows share select_user,
 * the user idx sent as "userid", where 0 is the "不绑定" entry.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.SearchSpinner;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class FreezeNewUserRfAddActivity extends AppCompatActivity {

    private EditText et_rfid, et_rfnam, et_note, et_sellmax;
    private Button btn_submit;
    private JSONObject userInfo, rfInfo;
    private TextView tv_t, tv_s_user;
    SearchSpinner userSpinner;
    private int select_user = 0;
    /**
     * Filled by getListCallback, which clears it and then replaces it with a new list, so entries
     * never accumulate across loads.
     */
    private List<JSONObject> userDetailList = new ArrayList<JSONObject>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezenew_user_rf_add);
        // Both extras are JSON text. rfInfo decides add versus edit for the whole screen and for
        // editUser, and userInfo only supplies a default user when adding.
        if(getIntent().hasExtra("rfInfo")){
            rfInfo = JSONObject.parseObject( getIntent().getStringExtra("rfInfo"));
        }

        if(getIntent().hasExtra("userInfo")){
            userInfo = JSONObject.parseObject( getIntent().getStringExtra("userInfo"));
        }
        initView();

    }

    private void initView(){
        et_rfid= findViewById(R.id.et_rfid);
        et_rfnam= findViewById(R.id.et_rfnam);
        et_note= findViewById(R.id.et_note);
        et_sellmax= findViewById(R.id.et_sellmax);
        btn_submit= findViewById(R.id.btn_submit);
        tv_t= findViewById(R.id.tv_t);
        tv_s_user= findViewById(R.id.tv_s_user);
        Toolbar tb =  findViewById(R.id.toolbar);
        tb.setNavigationIcon(R.mipmap.back);
        tb.setTitle("");
        tb.setTitleTextColor(getResources().getColor(android.R.color.white));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        if(rfInfo != null ){
            tv_t.setText(getString(R.string.修改充电桩IC卡));
            // The card id is locked in edit mode because editUser identifies the record by
            // rfInfo's "idx" and resends the shown rfid unchanged.
            et_rfid.setEnabled(false);
            et_rfnam.setText(rfInfo.getString("rfnam"));
            et_rfid.setText(rfInfo.getLong("rfid") + "");
            et_note.setText(rfInfo.getString("note"));
            et_sellmax.setText(rfInfo.getString("maxsell"));
            // Presetting select_user here means a submit made before the user list arrives still
            // sends the stored binding instead of 0.
            select_user = rfInfo.getIntValue("f_userid");
        }else{
            tv_t.setText(getString(R.string.新增充电桩IC卡));
            et_rfid.setEnabled(true);
            if(userInfo != null) select_user = userInfo.getIntValue("idx");
        }


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkValid()){
                    editUser();
                }
            }
        });

        tv_s_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userSpinner is read at click time, so it doesn't matter that it is assigned
                // further down.
                userSpinner.show();
            }
        });


        userSpinner = new SearchSpinner(FreezeNewUserRfAddActivity.this);
        userSpinner.setTitle(getString(R.string.选择充电桩钱包));
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        // Starts empty; the real entries arrive only after getList succeeds and fillSpinneruser
        // runs.
        userSpinner.setMap(data);
        userSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_s_user.setText(parent.getAdapter().getItem(position).toString());
                // The clicked position is used to index userSpinner.ValListShow, and that value is
                // parsed as the user idx, so it must hold numeric key strings in the same order as
                // the adapter rows.
                select_user = Integer.parseInt(userSpinner.ValListShow.get(position));
                userSpinner.dismiss();
            }
        });
        getList();
    }


    /**
     * Rebuilds the spinner entries as idx to name, with "0" first and then server order, since
     * LinkedHashMap keeps insertion order. A repeated idx keeps the later name in the first slot.
     * The label is then looked up by select_user as a string: if select_user is 7, key "7" is
     * used, and if that idx is not in the list the label shows no text.
     */
    protected void fillSpinneruser() {

        Map<String, String> myMap = new LinkedHashMap<String, String>();
        myMap.put("0",getString(R.string.不绑定));

        for (JSONObject rf : userDetailList) {
            myMap.put(rf.getString("idx"), rf.getString("Nam"));
        }
        userSpinner.setMap(myMap);
        // Resets select_user from the extras with the same priority as initView, so the label and
        // the submitted value agree after every refill.
        if(rfInfo  != null ){
            select_user = rfInfo.getIntValue("f_userid");
            tv_s_user.setText( myMap.get(select_user + ""));
        }else if(userInfo != null){
            select_user = userInfo.getIntValue("idx");
            tv_s_user.setText( myMap.get(select_user + ""));
        }else{
            select_user = 0;
            tv_s_user.setText( myMap.get(select_user + ""));
        }
    }


    /**
     * Only the name and the maximum transfer amount must be non-blank. rfid and note are not
     * checked, and maxsell is not parsed here, so it is sent exactly as typed.
     */
    protected boolean checkValid() {

        String rfnam = et_rfnam.getText().toString();
        if (rfnam == null || rfnam.trim().equals("")) {
            Toast.makeText(this, getString(R.string.请输入IC卡名称) + "!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (et_sellmax.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.请输入最大划拨金额) + "!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void editUser() {
        String url = "";
        // The payload fields are strings except userid and, in edit mode, idx, which are ints.
        JSONObject jParam = new JSONObject();
        jParam.put("loginid", Host.getLoginid());
        jParam.put("rfid", et_rfid.getText().toString());
        jParam.put("nam", et_rfnam.getText().toString());
        jParam.put("note", et_note.getText().toString());
        jParam.put("maxsell", et_sellmax.getText().toString());
        jParam.put("userid", select_user);
        // With no rfInfo the request goes to the add endpoint and carries no idx; otherwise the
        // edit endpoint receives the record's idx.
        if (rfInfo == null) {
            url = Host.freezenew_rf_addUrl();
        } else {
            url = Host.freezenew_rf_editUrl();
            jParam.put("idx", rfInfo.getIntValue("idx"));
        }

        // Connect, read and write each time out after 5000 ms, and a timeout reaches
        // EditUserCallback.onError.
        OkHttpUtils.postString()
                .url(url)
                .content(jParam.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new EditUserCallback());
    }

    protected void getList() {

        JSONObject jParam = new JSONObject();
        jParam.put("loginid", Host.getLoginid());
        jParam.put("ckv", "");
        OkHttpUtils.postString()
                .url(Host.freezeNew_user_listUrl())
                .content(jParam.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getListCallback());
    }

    /**
     * Dispatches on msg.what: 0 shows msg.obj as a toast, 1 shows it and closes the screen, and 2
     * ignores obj and refills the spinner. Any other value does nothing.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String mass;
            switch (msg.what) {
                case 0:
                    mass = (String) msg.obj;
                    Toast.makeText(FreezeNewUserRfAddActivity.this, mass, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    mass = (String) msg.obj;
                    Toast.makeText(FreezeNewUserRfAddActivity.this, mass, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    fillSpinneruser();
                    break;
            }
            return false;
        }
    });

    public class EditUserCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            // Defaulting to 0 means every failure path only shows a toast and leaves the form open
            // for another try.
            msg.what = 0;
            Map resMap = null;
            try {
                String res = response.body().string();
                response.headers().toString();
                resMap = JSONObject.parseObject(res);
                // A missing or non-integer "result" throws here and is reported by the catch below
                // with the exception message.
                if ((Integer) resMap.get("result") == 200) {
                    msg.what = 1;
                    msg.obj = getString(R.string.caozuochenggong) + "! ";
                    uiHandler.sendMessage(msg);
                } else {
                    // Non-200 codes are turned into text by ErrorCodeUtils, which gets both the
                    // code and the "value" payload.
                    String errorTxt = ErrorCodeUtils.getError(FreezeNewUserRfAddActivity.this, (Integer) resMap.get("result"), resMap.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " +errorTxt;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai) + "! " +  e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // The parsed map reaches onResponse, which only logs, so all user feedback comes from
            // the messages sent above.
            return resMap;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Covers failures the library reports instead of parsing, such as timeouts. Like a
            // server error, this leaves the screen open.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    public class getListCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Cleared before parsing, so after a failed load the list is empty, but the spinner
            // keeps its previous entries because fillSpinneruser only runs for what=2.
            userDetailList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            JSONObject resMap = null;
            try {
                String res = response.body().string();
                response.headers().toString();
                resMap = JSONObject.parseObject(res);
                if ((Integer) resMap.get("result") == 200) {
                    // Expects a body shaped like {"result":200,"value":{"user":[...]}}, where each
                    // row needs "idx" and "Nam" for fillSpinneruser.
                    JSONObject jo = resMap.getJSONObject("value");
                    JSONArray jr = jo.getJSONArray("user");
                    userDetailList = JSONObject.parseArray(jr.toJSONString(), JSONObject.class);
                    // The success text placed in obj is never shown, because case 2 in uiHandler
                    // does not read msg.obj.
                    msg.what = 2;
                    msg.obj = getString(R.string.requestsucceed);
                } else {
                    String error = ErrorCodeUtils.getError(FreezeNewUserRfAddActivity.this, (Integer) resMap.get("result"), resMap.get("value"));
                    msg.obj = getString(R.string.requestfailed) + error;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.ulerror) + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return resMap;
        }


        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed list load only shows a toast, and the spinner keeps whatever entries it
            // had.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getResources().getString(R.string.requestfailed)+e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
