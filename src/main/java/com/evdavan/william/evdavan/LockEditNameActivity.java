/*
 * Renames a lock: the user types a name, and the activity posts it together with the lock ID and
 * room index taken from the intent. The reply callback sends a message to uiHandler. what 1 closes
 * the screen, and what 0 shows the text in an alert and leaves the screen open for another try.
 * The "isfromadd" flag decides whether result code 100 is returned on close, both after success
 * and on back navigation.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class LockEditNameActivity extends AppCompatActivity{

    RoomResponse roomInfo;
    /**
     * Read from the intent in onCreate; defaults to 0 when the extra is absent.
     */
    int lockId;
    Button btn_save;
    EditText et_name;

    /**
     * Case 1 is the last case, so it needs no break. Its obj, the server's value text, is never
     * shown.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String info = (String) msg.obj;
                    if (info != null) {
                        showProblem(info);
                    }
                    break;
                case 1:
                    if (getIntent().getBooleanExtra("isfromadd",false)){
                        // Result code 100 with no data is set only when the screen was opened from
                        // the add flow; otherwise it closes with the default result.
                        setResult(100,null);
                        finish();
                    }else{
                        finish();
                    }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_editname);
        this.lockId = getIntent().getIntExtra("lockId", 0);
        this.roomInfo = (RoomResponse)getIntent().getSerializableExtra("roomInfo");
        initView();
    }

    private void initView() {
        Toolbar toolbar_pd = (Toolbar)findViewById(R.id.toolbar_pd);
        toolbar_pd.setNavigationIcon(R.mipmap.back);
        toolbar_pd.setTitle("");
        toolbar_pd.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar_pd.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent().getBooleanExtra("isfromadd",false)){
                    setResult(100,null);
                    finish();
                }else{
                    finish();
                }
            }
        });
        btn_save=findViewById(R.id.btn_save);
        et_name=findViewById(R.id.et_name);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; a name made of spaces is sent as is.
                // The warning goes through uiHandler so it uses the same alert as server errors.
                if (et_name.getText().toString().equals("")){
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = getString(R.string.suomingchenbunengwei);
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }else{
                    editName(et_name.getText().toString());
                }
            }
        });
    }

    /**
     * roomInfo must be non-null here, because getIdx is called on it directly to fill rid.
     */
    protected void editName(String name) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("lockId", this.lockId);
        jsonObject.put("rid", this.roomInfo.getIdx());
        jsonObject.put("lockAlias", name);

        OkHttpUtils
                .postString()
                .url(Host.tt_editLock_nameUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new editNameActivityCallback());
    }

    public class editNameActivityCallback extends Callback<Map>{
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception{
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            String result;
            String header;
            Map mapResult = null;
            //解析返回报文
            try {
                result = response.body().string();
                header = response.headers().toString();
                mapResult = JSONObject.parseObject(result);
                // Casting the Object to int unboxes it, so a missing or non-Integer "result"
                // throws and is reported by the catch as a request error.
                if((int)mapResult.get("result")==200){
                    msg.what = 1;//修改成功
                    // If a success reply has no "value", toString throws and the catch shows a
                    // request error instead of closing the screen.
                    msg.obj = mapResult.get("value").toString();
                    uiHandler.sendMessage(msg);
                }else{
                    String errinfo=ErrorCodeUtils.getError(LockEditNameActivity.this,(int) mapResult.get("result"),mapResult.get("value"));
                    msg.obj = getString(R.string.requestfailed)+ errinfo;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requesterror) + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return mapResult;

        }
        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }
        @Override
        public void onResponse(Map map, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * The alert has a title and an OK button that only closes it. It is shown only while the
     * activity is not destroyed, since a dialog cannot attach to a destroyed activity's window.
     */
    private void showProblem(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(LockEditNameActivity.this);
        dialog.setTitle(getString(R.string.dishi));
        dialog.setPositiveButton(getString(R.string.haode), null);
        dialog.setMessage(msg);
        if (!isDestroyed()) dialog.show();
    }
}
