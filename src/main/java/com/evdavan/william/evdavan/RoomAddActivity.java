/*
 * Screen for adding a room: it receives a list of towns from the launching intent and shows it as
 * a list that narrows as the user types in the town field. The user can tap an entry to fill the
 * field. The add button posts the login id, town and name as JSON, and the response callback
 * reports back only by sending messages to uiHandler. Code 0 shows an error toast, 1 redraws the
 * filtered list and 4 shows the success dialog. The two town lists, group and groupAda, are shared
 * by the text watcher, the list click listener and the handler.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.RoomAddAdapter;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class RoomAddActivity extends AppCompatActivity {
    //声明变量
    EditText et_name;
    EditText et_town;
    TextView tv_haslist;
    ListView lv_room_towns;
    Button btn_add;
    /**
     * Built again each time the filtered list is redrawn; it wraps groupAda, so the list view
     * shows the filtered towns, not the full set.
     */
    private RoomAddAdapter adapter = null;

    /**
     * Full town list taken from the intent extra "group"; the filter reads it but never changes
     * it.
     */
    ArrayList<String> group = new ArrayList<>();
    /**
     * Filtered subset that the list view shows and that item positions refer to; it starts as a
     * copy of group.
     */
    ArrayList<String> groupAda = new ArrayList<>();

    //在onCreate()方法初始化对象
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_add);

        //获取intent
        Intent intent1=getIntent();
        //读取intent中的list对象
        group = intent1.getStringArrayListExtra("group");
        initView();
    }

    //页面初始化
    private void initView(){
        et_name = findViewById(R.id.et_name);
        et_town = findViewById(R.id.et_town);
        tv_haslist = findViewById(R.id.tv_haslist);
        lv_room_towns = findViewById(R.id.lv_room_towns);
        btn_add = findViewById(R.id.btn_add);

        groupAda.addAll(group);

        // The label above the list is shown only while at least one town is listed; the handler's
        // case 1 repeats this check after each filter.
        if(groupAda.size() == 0){
            tv_haslist.setVisibility(View.INVISIBLE);
        }else{
            tv_haslist .setVisibility(View.VISIBLE);
        }
        adapter = new RoomAddAdapter(RoomAddActivity.this,R.layout.activity_room_add_item, groupAda);
        //4.设置Adapter
        lv_room_towns.setAdapter(adapter);
        //5.刷新UI
        adapter.notifyDataSetChanged();

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //设置导航栏图标
        toolbar.setNavigationIcon(R.mipmap.back);
        //设置主标题
        toolbar.setTitle("");
        //设置主标题颜色
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                //setResult方法的参数：第一个参数返回结果码;第二个参数表示用于传回数据的intent
                setResult(1,intent);
                //结束当前活动
                finish();
            }
        });

        // The only way a request is sent; each tap posts a new add request with the current field
        // values.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRoom();
            }
        });

        //EditText添加内容改变监听器
        et_town.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    String newTxt=et_town.getText().toString();//获取输入的数据
                    Message message = uiHandler.obtainMessage();
                    message.what = 1;
                    // Refills the shared filtered list in place so that a position from the click
                    // listener always indexes the list that is shown. A town is kept when it
                    // contains the typed text, with case counted, so typing "ton" keeps "Easton"
                    // but not "TONBRIDGE".
                    groupAda.clear();
                    for (String item:group){
                        if (item.contains(newTxt)){
                            groupAda.add(item);
                        }
                    }

                    // The list view and label are refreshed in the handler's case 1, not here.
                    uiHandler.sendMessage(message);
                }catch(Exception e){

                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lv_room_towns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires the text watcher again, so picking "Easton" narrows the
                // list to towns containing "Easton".
                et_town.setText(groupAda.get(position));
            }
        });
    }

    protected void addRoom() {
        // Keys are "loginid", "town" and "nam"; the name and town are sent exactly as typed.
        JSONObject testJosn = new JSONObject();
        testJosn.put("loginid", Host.getLoginid());
        testJosn.put("town", et_town.getText().toString());
        testJosn.put("nam", et_name.getText().toString());
        // Connect, read and write each time out after 5000 ms, and a timeout reaches onError.
        OkHttpUtils.postString()
                .url(Host.getAddRoomUrl())
                .content(testJosn.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)     //设置连接超时
                .readTimeOut(5000)     //设置读取超时
                .writeTimeOut(5000)    //设置写入超时
                .execute(new AddRoomCallback());
    }

    /**
     * 解析返回数据用的
     */
    public class AddRoomCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Defaults to code 0, the error toast; only the success branch switches it to 4.
            Message message = uiHandler.obtainMessage();
            message.what = 0;

            Map<String,Object> res = null;
            try{
                //获取返回的数据
                String string = response.body().string();
                response.headers().toString();
                res = JSONObject.parseObject(string);

                // The cast needs an Integer. A missing or non-integer "result" throws, and the
                // outer catch turns that into the request-failed toast.
                if((int)res.get("result")==200){
                    // A 200 result with no "value" counts as success, and any "value" present is
                    // read as an error code.
                    if(res.get("value")==null){
                        message.obj = getString(R.string.xinzengfangjiancheng) + "! ";
                        message.what = 4;
                        uiHandler.sendMessage(message);
                    }else{
                        String errMsg = "";
                        try{
                            int code = (int)res.get("value");
                            errMsg = getString(R.string.xinzengfangjianshiba) + "! " + ErrorCodeUtils.getError(RoomAddActivity.this, code, getString(R.string.jitacuowu));
                        }catch (Exception ex){
                            // Reached when "value" is not an Integer, so the toast carries the
                            // exception text instead of a looked-up message.
                            errMsg = getString(R.string.xinzengfangjianshiba) + "! " + ex.getMessage();
                        }
                        message.obj = errMsg;
                        uiHandler.sendMessage(message);
                    }
                }else{
                    int rslt = (int)res.get("result");
                    // For a result other than 200, the result code itself is resolved through
                    // ErrorCodeUtils, with the server's "value" passed as the third argument.
                    String errMsg = ErrorCodeUtils.getError(RoomAddActivity.this, rslt, res.get("value"));
                    message.obj = getString(R.string.xinzengfangjianqingq) + "! " + errMsg;
                    uiHandler.sendMessage(message);
                }
            } catch (Exception ex){
                message.obj = getString(R.string.xinzengfangjianqingq) + "! " + ex.getMessage();
                uiHandler.sendMessage(message);
            }
            // May be null when the body could not be parsed; it goes on to onResponse, which only
            // logs.
            return res;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message message = uiHandler.obtainMessage();
            // Covers transport failures such as the 5000 ms timeouts; the exception text is
            // appended to the toast.
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG",getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //***************UI Handle************************************************************
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Code 0 is an error text, 1 a refilter of the list and 4 a successful add; any other
            // code is ignored.
            switch (message.what){
                case 0:
                    String errMsg = (String) message.obj;
                    // A null text shows no toast.
                    if(errMsg != null){
                        Toast.makeText(RoomAddActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    if(groupAda.size() == 0){
                        tv_haslist.setVisibility(View.INVISIBLE);
                    }else{
                        tv_haslist .setVisibility(View.VISIBLE);
                    }
                    // A new adapter over the same groupAda is set, so the view picks up the
                    // refilled contents.
                    adapter = new RoomAddAdapter(RoomAddActivity.this,R.layout.activity_room_add_item, groupAda);
                    //4.设置Adapter
                    lv_room_towns.setAdapter(adapter);
                    //5.刷新UI
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    //新增房间成功
                    Toast.makeText(RoomAddActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(RoomAddActivity.this);
                    builder.setTitle(getString(R.string.xinzengchenggong));
                    builder.setIcon(R.drawable.ic_error);
                    builder.setMessage(getString(R.string.xinzengchenggong) + "，" + getString(R.string.shifoujixuxinzeng) + "？");
                    // "Continue" only closes the dialog, leaving the screen and its fields as they
                    // are for another entry.
                    builder.setPositiveButton(getString(R.string.jixu), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // "Done" returns result code 1 with an empty intent and closes the screen, the
                    // same as the toolbar back button.
                    builder.setNegativeButton(getString(R.string.wancheng), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent=new Intent();
                            //setResult方法的参数：第一个参数返回结果码;第二个参数表示用于传回数据的intent
                            setResult(1,intent);
                            //结束当前活动
                            finish();
                        }
                    });
                    builder.show();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run, which does nothing
            // for this plain Handler.
            return false;
        }
    });
}
