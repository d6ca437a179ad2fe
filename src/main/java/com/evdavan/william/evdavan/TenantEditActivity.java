/*
 * Lets the user edit one account passed in the launching intent and, if chosen, change which
 * meters are linked to it. On creation the form is filled from the intent's TenantInfoResponse. A
 * request then loads linked ("s") and unlinked ("us") entries into linkMetersList, which a
 * User2MeterAdapter shows and the local search filters. The edit button validates the form and
 * posts the account changes. After a 200 result, and only when the link box is ticked, it also
 * posts the linked/unlinked split of the adapter's list. All network callbacks report through
 * uiHandler with code 0 (toast), 1 (toast and close) or 2 (show the loaded list).
 */
package com.evdavan.william.evdavan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.User2MeterAdapter;
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.EditUserRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class TenantEditActivity extends AppCompatActivity {

    private EditText et_nick, et_account, et_tel, et_psw1, et_psw2, et_search;
    private Button btnEdit;

    private CheckBox cb_setpsw, cb_linkmet;
    private LinearLayout ll_psw, ll_linkmet, ll_lkhead;
    private TextView tv_type, tv_search, tv_cancel, tv_nomet, tv_linkmet;

    /**
     * Rebuilt on every load and every search. Its linkMetersList is the list currently shown, and
     * setLinkMeters sends that list, so entries hidden by a search are left out of that request.
     */
    private User2MeterAdapter adapter;
    private ListView lv_linkmet;

    /**
     * The account being edited, taken from the "tenantInfo" intent extra. Both requests read its
     * station index, so the activity needs that extra to be present.
     */
    private TenantInfoResponse tenantInfo;
    /**
     * Full list from the last load: linked entries first with "is" set to 1, then unlinked ones
     * with "is" set to 0. searchOffline always filters starting from this list.
     */
    private  List<JSONObject> linkMetersList = new ArrayList<JSONObject>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tenant_edit);
        // initView must run first because it sets tenantInfo, which getLinkMeters reads for the
        // user id.
        initView();
        getLinkMeters();
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, showing one toast and
     * returning false. Password rules apply only while cb_setpsw is ticked. The mismatch test runs
     * before the empty test, so two empty password fields pass the first check and fail the
     * second.
     */
    protected boolean checkValid() {
        String nick = et_nick.getText().toString();
        String account = et_account.getText().toString();
        String tel = et_tel.getText().toString();

        if (cb_setpsw.isChecked()) {
            String psw = et_psw1.getText().toString();
            if (!et_psw1.getText().toString().equals(et_psw2.getText().toString())) {
                Toast.makeText(this, getString(R.string.mimashurubuyizhi) +"!", Toast.LENGTH_SHORT).show();
                return false;
            }
            else if ((psw == null) || psw.trim().equals("")) {
                Toast.makeText(this, getString(R.string.mimabunengweikong)+"!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if ((nick == null) || nick.trim().equals("")) {
            Toast.makeText(this, getString(R.string.nichenbunengweikong)+"!", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if ((account == null) || account.trim().equals("")) {
            Toast.makeText(this, getString(R.string.zhanghaobunengweikon)+"!", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if ( account.trim().length()<6) {
            Toast.makeText(this, R.string.userleng, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if ((tel == null) || tel.trim().equals("")) {
            Toast.makeText(this,  getString(R.string.shoujihaomabunengwei)+"!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Binds the widgets, fills the form from the intent extra and wires the listeners. The
     * password and link sections are then shown or hidden only by their check boxes.
     */
    private void initView() {

        et_nick = (EditText)findViewById(R.id.et_nick);
        et_account = (EditText)findViewById(R.id.et_account);
        et_tel = (EditText)findViewById(R.id.et_tel);
        btnEdit = (Button)findViewById(R.id.btn_edit_tenant);
        cb_setpsw = (CheckBox) findViewById(R.id.cb_setpsw);
        ll_psw = (LinearLayout) findViewById(R.id.ll_psw);
        et_psw1 = (EditText)findViewById(R.id.et_psw1);
        et_psw2 =(EditText)findViewById(R.id.et_psw2);
        tv_type = (TextView) findViewById(R.id.tv_type);
        cb_linkmet = (CheckBox) findViewById(R.id.cb_linkmet);
        ll_linkmet = (LinearLayout) findViewById(R.id.ll_linkmet);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_linkmet = (ListView) findViewById(R.id.lv_linkmet);
        tv_linkmet = (TextView) findViewById(R.id.tv_linkmet);
        ll_lkhead = (LinearLayout) findViewById(R.id.ll_lkhead);
        tv_nomet = (TextView) findViewById(R.id.tv_nomet);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_tenant_edit);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                finish();
            }
        });

        Intent intent = getIntent();
        tenantInfo = (TenantInfoResponse) intent.getSerializableExtra("tenantInfo");
        if (tenantInfo != null) {
            et_nick.setText(tenantInfo.getName());
            et_account.setText(tenantInfo.getAdminID().toString());
            et_tel.setText(tenantInfo.getTel());
            // A user type of "3" hides the ll_lkhead section; any other type shows it.
            if (tenantInfo.getUserType().toString().equals("3")) {
                tv_type.setText(getString(R.string.shoudianyuan));
                ll_lkhead.setVisibility(View.GONE);
            }
            else {
                tv_type.setText(getString(R.string.yonghu));
                ll_lkhead.setVisibility(View.VISIBLE);
            }
        }

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every field passes checkValid.
                if (checkValid()) {
                    editUser();
                }
            }
        });

        cb_setpsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The password fields are visible exactly while the box is ticked, which is the
                // same condition checkValid and editUser test.
                if (b) {
                    ll_psw.setVisibility(View.VISIBLE);
                }
                else {
                    ll_psw.setVisibility(View.GONE);
                }
            }
        });

        cb_linkmet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking shows the link list. The same box decides in EditUserCallback whether
                // setLinkMeters runs after the account update.
                if (b) {
                    ll_linkmet.setVisibility(View.VISIBLE);
                }
                else {
                    ll_linkmet.setVisibility(View.GONE);
                }
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOffline();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and searching again restores every entry, since every name
                // contains the empty string.
                et_search.setText("");
                searchOffline();
            }
        });

    }

    /**
     * Hides the keyboard and shows the cancel button only while there is search text. It then
     * rebuilds the shown list from linkMetersList, but stops before that step until a load has
     * created the adapter.
     */
    private void searchOffline() {

        InputMethodManager mInputMethodManager = (InputMethodManager)(et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        mInputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

        if (et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.GONE);
        }
        else {
            tv_cancel.setVisibility(View.VISIBLE);
        }

        if (adapter == null) {
            return;
        }
        // The adapter's current list holds the latest "is" state of each shown row, which must
        // carry over into the filtered result.
        List<JSONObject> linkList = adapter.linkMetersList;
        List<JSONObject> searchList = new ArrayList<>();

        // Linked meters are always kept; other meters are kept only if their name matches the search text
        for (JSONObject obj2:linkMetersList) {
            boolean isAddToList = false;
            for (JSONObject obj1:linkList) {
                if (obj1.get("mI").toString().equals(obj2.get("mI").toString())) {
                    if (obj1.get("is").toString().equals("1")) {
                        searchList.add(obj1);
                        isAddToList = true;
                    }
                    // From here on the displayed copy stands in for the loaded one, so the state
                    // it carries is what gets kept or dropped.
                    obj2 = obj1;
                }
            }
            // Example: loaded entries A (linked), B and C, searched with "B". A stays because its
            // shown copy has "is" 1, B matches and gets "is" 0, and C is dropped.
            if (!isAddToList) {
                if (obj2.get("mN").toString().contains(et_search.getText().toString())) {
                    obj2.put("is", 0);
                    searchList.add(obj2);
                }
            }
        }

        if (searchList.size() == 0) {
            tv_nomet.setVisibility(View.VISIBLE);
            lv_linkmet.setVisibility(View.GONE);
        }
        else {
            tv_nomet.setVisibility(View.GONE);
            lv_linkmet.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams layoutParams = lv_linkmet.getLayoutParams();
        // Height is in pixels: 60 per row plus 60, so 3 entries give 240.
        layoutParams.height = searchList.size() * 60 + 60;
        lv_linkmet.setLayoutParams(layoutParams);
        // A new adapter is made for each search, so afterwards adapter.linkMetersList holds only
        // the filtered rows.
        adapter = new User2MeterAdapter(this, R.layout.user2meter_item, searchList);
        lv_linkmet.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Receives results posted by the network callbacks. It is built with the looper of the thread
     * that creates the activity, so the widgets are touched only on that thread.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    JSONObject array = (JSONObject) msg.obj;
                    JSONArray linkArray = (JSONArray) array.get("s");
                    JSONArray unlinkArray = (JSONArray) array.get("us");
                    // Cleared before refilling so that a repeated load does not duplicate entries.
                    linkMetersList.clear();
                    String linkname=new String("");
                    for (Object obj:linkArray) {
                        JSONObject temp = (JSONObject) obj;
                        temp.put("is", 1);
                        linkMetersList.add(temp);
                        // Linked names are joined with a trailing ";", so "A" and "B" give "A;B;".
                        // With no linked entries the string stays empty and selects the
                        // placeholder text.
                        linkname += temp.get("mN").toString() + ";";
                    }
                    if (linkname.equals("")) {
                        tv_linkmet.setText(getString(R.string.weibangdingshebei));
                    }
                    else {
                        tv_linkmet.setText(linkname);
                    }
                    // Unlinked entries are appended after the linked ones, so linked entries lead
                    // the list.
                    for (Object obj:unlinkArray) {
                        JSONObject temp = (JSONObject) obj;
                        temp.put("is", 0);
                        linkMetersList.add(temp);
                    }

                    if (linkMetersList.size() == 0) {
                        tv_nomet.setVisibility(View.VISIBLE);
                        lv_linkmet.setVisibility(View.GONE);
                    }
                    else {
                        tv_nomet.setVisibility(View.GONE);
                        lv_linkmet.setVisibility(View.VISIBLE);
                    }
                    ViewGroup.LayoutParams layoutParams = lv_linkmet.getLayoutParams();
                    layoutParams.height = linkMetersList.size() * 60 + 60;
                    lv_linkmet.setLayoutParams(layoutParams);
                    adapter = new User2MeterAdapter(TenantEditActivity.this, R.layout.user2meter_item, linkMetersList);
                    lv_linkmet.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    break;
                case 1:
                    String msg1 = (String) msg.obj;
                    Toast.makeText(TenantEditActivity.this,msg1, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 0:
                    String msg0 = (String) msg.obj;
                    Toast.makeText(TenantEditActivity.this,msg0, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * Sends the edited name, account and phone for the account at tenantInfo's station index. The
     * password is set only while cb_setpsw is ticked. The reply goes to EditUserCallback, which
     * may chain setLinkMeters.
     */
    private void editUser() {
        EditUserRequest vo = new EditUserRequest();
        vo.setLoginid(Host.getLoginid());
        vo.setId(tenantInfo.getStation_index().toString());
        vo.setUN(et_nick.getText().toString());
        vo.setUI(et_account.getText().toString());
        vo.setTel(et_tel.getText().toString());

        if (cb_setpsw.isChecked()) {
            vo.setPsw(et_psw1.getText().toString());
        }
        JSONObject json = (JSONObject) JSON.toJSON(vo);
        OkHttpUtils.postString().url(Host.getEditUserUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000) //链接超时
                .readTimeOut(5000) //读取超时
                .writeTimeOut(5000) //写入超时
                .execute(new EditUserCallback());

    }

    /**
     * Asks for the linked and unlinked lists of this account. getLinkMetersCallback hands the
     * result to uiHandler as code 2.
     */
    private void getLinkMeters() {
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("userid", tenantInfo.getStation_index().toString());
        OkHttpUtils.postString().url(Host.getLink2MetersListUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000) //链接超时
                .readTimeOut(5000) //读取超时
                .writeTimeOut(5000) //写入超时
                .execute(new getLinkMetersCallback());
    }

    /**
     * Splits the adapter's current list by "is": 1 goes into "s" and anything else into "us". Each
     * "mI" is cut to its first 11 characters and parsed as a long, so "123456789012" is sent as
     * 12345678901. This runs inside EditUserCallback's try block, so an exception here is caught
     * there and reported as code 0.
     */
    private void setLinkMeters() {
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("uI", tenantInfo.getStation_index().toString());
        JSONArray addArray = new JSONArray();
        JSONArray delArray = new JSONArray();
        for (JSONObject obj:adapter.linkMetersList) {
            if (obj.get("is").toString().equals("1")) {
                addArray.add(Long.parseLong(obj.get("mI").toString().substring(0, 11)));
            }
            else {
                delArray.add(Long.parseLong(obj.get("mI").toString().substring(0,11)));
            }
        }
        json.put("s", addArray);
        json.put("us", delArray);
        OkHttpUtils.postString().url(Host.getLink2MeterUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000) //链接超时
                .readTimeOut(5000) //读取超时
                .writeTimeOut(5000) //写入超时
                .execute(new setLinkMetersCallback());
    }

    /**
     * Handles the reply to setLinkMeters, the last step of a save with linking. A 200 result sends
     * code 1 so the screen closes; any other result sends code 0 with the reason from
     * ErrorCodeUtils.
     */
    public class setLinkMetersCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map s = null;
            try {
                String temp = response.body().string();
                String headers = response.headers().toString();
                s = JSONObject.parseObject(temp);
                // The unboxing cast needs "result" to be an Integer. A missing or differently
                // typed value throws and falls to the catch, which reports code 0.
                if ((int) s.get("result") == 200) {
                    msg.what = 1;
                    msg.obj = getString(R.string.xiugaiyonghuchenggon) + "! ";
                    uiHandler.sendMessage(msg);
                }
                else {
                    String reason = ErrorCodeUtils.getError(TenantEditActivity.this, (Integer) s.get("result"), s.get("value"));
                    msg.obj = getString(R.string.xiugaiyonghuqingqius) + "! " + reason;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                msg.obj = getString(R.string.xiugaiyonghuqingqiuy) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return s;
        }

        /**
         * A transport failure is reported as code 0, so the form stays open for another attempt.
         */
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
     * Handles the list load. Its default code is 1, so a non-200 result, a parse error or a
     * transport failure shows the message and closes the screen.
     */
    public class getLinkMetersCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1;
            JSONObject s = null;
            try {
                String temp = response.body().string();
                String headers = response.headers().toString();
                s = JSONObject.parseObject(temp);
                if ((int) s.get("result") == 200) {
                    msg.what = 2;
                    // The "value" object must hold the "s" and "us" arrays that uiHandler reads
                    // for code 2.
                    msg.obj = s.get("value");
                    uiHandler.sendMessage(msg);
                }
                else {
                    String reason = ErrorCodeUtils.getError(TenantEditActivity.this, (Integer) s.get("result"), s.get("value"));
                    msg.obj = getString(R.string.jiazaishujushibai) + "! " + reason;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                msg.obj = getString(R.string.jiazaishujuyichang) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return s;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map map, int i) {
        }
    }

    /**
     * Handles the account update. On 200 it either chains setLinkMeters or, when cb_linkmet is not
     * ticked, sends code 1 itself. Failures send code 0 and keep the form open.
     */
    public class EditUserCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map s = null;
            try {
                String temp = response.body().string();
                String headers = response.headers().toString();
                s = JSONObject.parseObject(temp);
                if ((int) s.get("result") == 200) {
                    if (cb_linkmet.isChecked()) {
                        // No message is sent on this path, so the screen closes only after the
                        // link request succeeds.
                        setLinkMeters();
                    }
                    else {
                        msg.what = 1;
                        msg.obj = getString(R.string.xiugaiyonghuchenggon) + "! ";
                        uiHandler.sendMessage(msg);
                    }
                }
                else {
                    String reason = ErrorCodeUtils.getError(TenantEditActivity.this, (Integer) s.get("result"), s.get("value"));
                    msg.obj = getString(R.string.xiugaiyonghuqingqius) + "! " + reason;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                msg.obj = getString(R.string.xiugaiyonghuqingqiuy) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return s;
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
