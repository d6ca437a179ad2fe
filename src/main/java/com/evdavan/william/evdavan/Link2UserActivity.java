/*
 * Binds a meter, passed in as the "meterInfo" extra, to a user picked from a searchable list. On
 * open it shows the meter's ID and name and requests the user list. GetUsersCallback stores the
 * reply in tenantInfoList and signals uiHandler with what 1, which builds the picker entries and
 * preselects the meter's current user. The bind button posts loginid, MeterID and UserID, and
 * Link2UserCallback reports the outcome with what 0, which toasts and closes the screen. Both
 * callbacks also report failures through what 0, so a failed user-list load closes the screen too.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.SearchSpinner;
import com.evdavan.william.vo.Link2UserRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class Link2UserActivity extends AppCompatActivity {
    private EditText edtMeterID;
    private EditText edtName;
    private TextView tv_s_userid;
    private Button btnBind;
    private MeterResponse meterInfo;
    /**
     * Replaced wholesale by each successful user-list reply; read by fillSpinnerUser and
     * getTenantIndex.
     */
    private List<TenantInfoResponse> tenantInfoList=new ArrayList<>();

    /**
     * Only UserID is used from this object; link2Meter builds its JSON by hand from it, the meter
     * and the login ID.
     */
    private Link2UserRequest link2UserRequest=new Link2UserRequest();
    SearchSpinner userSpinner;
    /**
     * what 0 is the closing path: it toasts any text and finishes the activity. what 1 toasts any
     * text and rebuilds the picker from tenantInfoList.
     */
    public Handler uiHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String info;
            switch (msg.what) {
                case 0:
                    info = (String) msg.obj;
                    if (info != null) {
                        Toast.makeText(Link2UserActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                case 1:
                    info = (String) msg.obj;
                    if (info != null) {
                        Toast.makeText(Link2UserActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                    //更新spinnerUser
                    fillSpinnerUser();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link2_user);

        initView();
    }

    private void initView() {
        this.edtMeterID =(EditText) findViewById(R.id.et_lu_meterno);
        this.edtName =(EditText) findViewById(R.id.et_lu_metername);
        this.tv_s_userid =(TextView) findViewById(R.id.tv_s_userid);
        this.btnBind =(Button) findViewById(R.id.btn_link_user);

        Intent intent = getIntent();
        this.meterInfo = (MeterResponse)intent.getSerializableExtra("meterInfo");
        if (this.meterInfo != null) {
            this.edtMeterID.setText(meterInfo.getMeterID().toString());
            this.edtName.setText(meterInfo.getName());
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_link_user);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("toolbar clicked...");
                finish();
            }
        });

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                link2Meter();
            }
        });

        userSpinner=new SearchSpinner(this);
        userSpinner.setTitle(getString(R.string.yonghushuaze));
        // Starts empty so the picker can be opened before the user list arrives; fillSpinnerUser
        // replaces the map later.
        userSpinner.setMap(new LinkedHashMap<String, String>());
        userSpinner.setListen(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tv_s_userid.setText( adapterView.getAdapter().getItem(i).toString());
                // The user ID is read from ValListShow at the clicked position i, so that list
                // must stay in the same order as the adapter items; the label comes from the
                // adapter item itself.
                link2UserRequest.setUserID(Long.valueOf(userSpinner.ValListShow.get(i)));
                userSpinner.dismiss();
            }
        });
        tv_s_userid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSpinner.show();
            }
        });

        // The picker entries and the default UserID both depend on this reply. Until it arrives,
        // link2Meter sends nothing because UserID is still null.
        getUsers();
    }

    /**
     * Nothing is sent until UserID is set, either by fillSpinnerUser after the list loads or by a
     * pick from the list. IDs are sent as strings. Timeouts here and in getUsers are 5000 ms.
     */
    protected void link2Meter() {
        if (this.link2UserRequest.getUserID() == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("MeterID", this.meterInfo.getMeterID().toString());
        jsonObject.put("UserID", this.link2UserRequest.getUserID().toString());
        System.out.println("Link 2 User:>>" + jsonObject.toJSONString());

        OkHttpUtils
                .postString()
                .url(Host.getLink2UserUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new Link2UserCallback());
    }

    /**
     * Asks for the user list with typ 6. The reply goes to GetUsersCallback, which triggers
     * fillSpinnerUser on success.
     */
    protected void getUsers() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("typ", 6);
        OkHttpUtils
                .postString()
                .url(Host.getUsersUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetUsersCallback());
    }

    /**
     * Keys are station indexes as strings and values are "name: adminID" labels, kept in insertion
     * order by LinkedHashMap. Key "0" is put first with the R.string.mo label, and tenants with
     * index 0 are skipped so that entry is not overwritten. Example: tenants (3, A, a1) and (0, B,
     * b1) give {"0": mo, "3": "A: a1"}.
     */
    protected void fillSpinnerUser(){
        Map<String,String> mapSpinner1 = new LinkedHashMap<String, String>();
        mapSpinner1.put("0", getString(R.string.mo));
        for (TenantInfoResponse tenantInfo: tenantInfoList) {
            if (tenantInfo.getStation_index()!=0)
                mapSpinner1.put(tenantInfo.getStation_index().toString(), tenantInfo.getName() + ": " + tenantInfo.getAdminID());
        }
        userSpinner.setMap(mapSpinner1);
        // Shows the entry for the meter's current user. If that ID has no entry, get returns null
        // and the text view shows no label.
        tv_s_userid.setText((String)mapSpinner1.get(meterInfo.getUserID().toString()));
        // Preselecting the current user makes UserID non-null, which lets link2Meter send even if
        // nothing is picked.
        this.link2UserRequest.setUserID(meterInfo.getUserID());

    }

    /**
     * Returns the 1-based position in tenantInfoList of the tenant whose station index equals the
     * meter's user ID, or 0 when none matches. Example: indexes [5, 7, 9] with user ID 7 give 2,
     * and user ID 4 gives 0. Tenants with index 0 are counted here, unlike in fillSpinnerUser.
     */
    protected int getTenantIndex(){
        int mIndex = 0;
        int index1 = meterInfo.getUserID().intValue();
        for (TenantInfoResponse tenantInfo: tenantInfoList) {
            mIndex++;
            if (index1 == tenantInfo.getStation_index().intValue()){
                return mIndex;
            }
        }
        return 0;
    }

    public class Link2UserCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception{
            Message msg = uiHandler.obtainMessage();
            // what stays 0 on all paths, so success, a server error and a parse failure all toast
            // and then close the screen.
            msg.what = 0;
            String result;
            String header;
            Map mapResult = null;
            //解析返回报文
            try {
                result = response.body().string();
                header = response.headers().toString();
                mapResult = JSONObject.parseObject(result);
                // A missing or non-integer "result" throws here and is reported through the catch
                // with the exception message.
                if((Integer)mapResult.get("result")==200){
                    msg.obj = getString(R.string.bangdingyonghuchengg) + "! ";
                    uiHandler.sendMessage(msg);
                } else {
                    String errinfo=ErrorCodeUtils.getError(Link2UserActivity.this,(int) mapResult.get("result"),mapResult.get("value"));
                    msg.obj = getString(R.string.bangdingyonghuqingqi) +"! " + errinfo;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                msg.obj = getString(R.string.bangdingyonghuqingqi) +"! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return mapResult;

        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");//本行代码用于调试观察进度
        }
    }

    public class GetUsersCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception{
            // Cleared before parsing, so after any failure the list is empty. On success the
            // reference is replaced by the parsed list rather than filled.
            tenantInfoList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            String result;
            Map mapResult = null;
            try {
                result = response.body().string();
                String header = response.headers().toString();
                mapResult = JSONObject.parseObject(result);
                if((Integer)mapResult.get("result")==200){
                    ResultBody<List<TenantInfoResponse>> resultBody = JSON.parseObject(result, new TypeReference<ResultBody<List<TenantInfoResponse>>>() {});
                    tenantInfoList = resultBody.getValue();
                    // Only this path uses what 1, and it sets no obj, so the handler shows no
                    // toast and just rebuilds the picker.
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                } else {
                    // ErrorCodeUtils.getError turns the server's result code and value into text
                    // for the toast.
                    String errinfo = ErrorCodeUtils.getError(Link2UserActivity.this,(int) mapResult.get("result"), mapResult.get("value"));
                    msg.what = 0;
                    msg.obj = getString(R.string.zhanghuliebiaoqingqi)+"! " + errinfo;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what = 0;
                msg.obj = getString(R.string.zhanghuliebiaoqingqi)+"! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return mapResult;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Failures reported by the library take the same what 0 path as a bad reply, closing
            // the screen after the toast.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");//本行代码用于调试观察进度
        }
    }
}
