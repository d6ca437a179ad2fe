/*
 * Fetches and shows a list of OwnerwxListResponse entries and the totals of pending payment-error
 * amounts, and lets one entry be closed through a server request. onCreate builds the views and
 * then posts JSON requests that carry the login id: one for payment errors, and one for the list
 * only when Host.getWxMerchIdx() is 0. Each callback parses the response body in
 * parseNetworkResponse and posts a Message to uiHandler, whose what code picks the UI update: 0
 * shows an error dialog, 2 refills the list, 4 totals the amounts and 5 confirms a close and then
 * refetches. The callbacks and the handler share the results through the fields ownerwxList and
 * payerrstr.
 */
package com.evdavan.william.evdavan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.OwnerWxListAdapter;
import com.evdavan.william.entity.bean.OwnerwxListResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class MyPaywxActivity extends AppCompatActivity {

    private EditText et_realname, et_password;
    private Button btn_edit;
    private TextView tv_has;

    private TextView tv_payerr, tv_payerrwx;

    private ProgressDialog waitingDialog;

    /**
     * Built in initView over ownerwxList; on each successful list fetch, case 2 of uiHandler
     * replaces its rows.
     */
    private OwnerWxListAdapter adapter = null;
    /**
     * The list callback replaces this reference with a freshly parsed list, so read it through the
     * field, not through a saved copy.
     */
    private List<OwnerwxListResponse> ownerwxList = new ArrayList<>();
    ListView lv_b;
    ScrollView sv_b;
    private TextView tv_b;

    /**
     * Raw JSON text of the payment-error response value. An empty string means there is nothing to
     * show, and both click handlers and case 4 test for that.
     */
    private String payerrstr = "";
    String payidx = "0";
    private String wxPayValue = "";

    AntiShake onlyClickOne = new AntiShake();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pay_wx);

        initView();

        // Requested before the branch below, so the error totals load whether or not the list
        // section is shown.
        loadPayError();

        // A merchant index of 0 shows the list section and fetches its contents; any other value
        // shows tv_b instead and sends no list request.
        if (Host.getWxMerchIdx() == 0) {
            sv_b.setVisibility(View.VISIBLE);
            tv_b.setVisibility(View.GONE);
            getOwnerwxList();
        } else {
            sv_b.setVisibility(View.GONE);
            tv_b.setVisibility(View.VISIBLE);
        }
    }//onCreate

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the dialog is built, so the success notice appears only once
        // even if onResume runs again.
        if(Host.IsWxpayOk){
            Host.IsWxpayOk = false;

            Toast.makeText(MyPaywxActivity.this, getString(R.string.zhifuchenggong) + "! ", Toast.LENGTH_SHORT).show();

            AlertDialog.Builder builder0 = new AlertDialog.Builder(MyPaywxActivity.this);
            builder0.setTitle(getString(R.string.zhuyi));
            // Not cancelable, so the dialog can be left only through its positive button, which
            // clears Host's buffer and opens LoginActivityEx.
            builder0.setCancelable(false);
            builder0.setMessage(getString(R.string.qingchongxindengruji) + "，" + getString(R.string.chaxunjieguo) + "!");
            builder0.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MyPaywxActivity.this, LoginActivityEx.class);
                    Host.clearBuffer();
                    startActivity(intent);
                }
            });
            builder0.show();
        }
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        waitingDialog = new ProgressDialog(this);

        et_realname = findViewById(R.id.et_realname);
        et_password = findViewById(R.id.et_password);
        btn_edit = findViewById(R.id.btn_edit);
        tv_has = findViewById(R.id.tv_has);
        lv_b = findViewById(R.id.lv_b);
        tv_payerr = findViewById(R.id.tv_payerr); //支付宝掉单
        tv_payerrwx = findViewById(R.id.tv_payerrwx); //微信掉单
        sv_b = findViewById(R.id.sv_b);
        tv_b = findViewById(R.id.tv_b);

        // The adapter also receives this activity, alongside the layout and the backing list.
        adapter = new OwnerWxListAdapter(this, R.layout.ownerwx_list_item, ownerwxList, this);
        lv_b.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        tv_payerr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payerrstr is reset to empty when loadPayError starts, so a click before a
                // successful response hides the view instead of opening PayErrorActivity with no
                // data.
                if (payerrstr.equals("")) {
                    tv_payerr.setVisibility(View.GONE);
                } else {
                    Intent intent0 = new Intent(MyPaywxActivity.this, PayErrorActivity.class);
                    // Both handlers pass the whole payerrstr JSON; only the tp extra tells
                    // PayErrorActivity which part to use.
                    intent0.putExtra("payerr", payerrstr);
                    intent0.putExtra("tp", 1); //1:支付宝 2:微信
                    startActivity(intent0);
                }
            }
        });

        tv_payerrwx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payerrstr.equals("")) {
                    tv_payerrwx.setVisibility(View.GONE);
                } else {
                    Intent intent0 = new Intent(MyPaywxActivity.this, PayErrorActivity.class);
                    intent0.putExtra("payerr", payerrstr);
                    intent0.putExtra("tp", 2); //1:支付宝 2:微信
                    startActivity(intent0);
                }
            }
        });

        setWaitingDialog();
    }

    /**
     * Sets the list's height to the sum of every row plus dividers and padding, so all rows are
     * laid out at full size instead of scrolling inside the list. Example: three 100px rows, a 2px
     * divider and 10px top and bottom padding give 300 + 2*2 + 20 = 324. With no list or no rows
     * the height is left unchanged.
     */
    private void setListViewAutoHeight(ListView listView) {
        if (listView != null && listView.getCount() > 0) {
            int totalHeight = 0;
            for (int i = 0; i < listView.getCount(); i++) {
                // Each row is inflated fresh with a null convertView only to measure it; these
                // views are not kept.
                View listItem = listView.getAdapter().getView(i, null, listView);
                listItem.measure(0, 0);// 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows, hence count - 1 of them.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listView.getCount() - 1))
                    + listView.getPaddingTop() + listView.getPaddingBottom();
            listView.setLayoutParams(params);

        }
    }

    /**
     * The name field must be non-empty as typed, while the password is trimmed first, so a
     * password of only spaces is rejected but a name of only spaces passes. On failure a dialog
     * explains the problem and false is returned.
     */
    protected boolean checkValidData() {
        if (et_realname.getText() == null || et_realname.getText().toString().equals("")) {
            showQuestion(getString(R.string.weixinzhanghubunengw) + "! ");
            return false;
        }
        if (et_password.getText() == null || et_password.getText().toString().trim().equals("")) {
            showQuestion(getString(R.string.mimabunengweikong) + "! ");
            return false;
        }

        return true;
    }

    protected void getOwnerwxList() {
        JSONObject obj = new JSONObject();
        obj.put("loginid", Host.getLoginid());

        // The response is handled by GetOwnerwxCallback; all three timeouts are 5 seconds.
        OkHttpUtils
                .postString()
                .url(Host.getOwnerwxList())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetOwnerwxCallback());
    }

    protected void loadPayError() {
        // Cleared before the request, so stale error data cannot be shown while the new response
        // is pending or if it fails.
        payerrstr = "";
        JSONObject obj = new JSONObject();
        obj.put("loginid", Host.getLoginid());

        OkHttpUtils
                .postString()
                .url(Host.getPayErrorUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new loadPayErrorCallback());
    }

    /**
     * Asks for confirmation before closing the given entry; only the positive button sends
     * closeWxpay with that entry's idx, and the negative button just dismisses.
     */
    public void onclickDelete(OwnerwxListResponse concenInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyPaywxActivity.this);
        builder.setTitle(getString(R.string.guanbishoukuan));
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.quedingguanbiweixins) + "？");
        builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeWxpay(concenInfo.getIdx());
            }
        });
        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Posts the login id and the entry idx with 15-second timeouts, longer than the 5 seconds used
     * for the fetches; the result arrives as what 5 on success or what 0 on failure.
     */
    protected void closeWxpay(long idx) {
        JSONObject obj = new JSONObject();
        obj.put("loginid", Host.getLoginid());
        obj.put("idx", idx);

        OkHttpUtils
                .postString()
                .url(Host.getCloseWxpayUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(15000)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new closeWxpayCallback());
    }

    /**
     * The dialog can be cancelled with the back key or its negative button, but not by touching
     * outside it.
     */
    protected void setWaitingDialog() {
        waitingDialog.setTitle(getString(R.string.chongzhi));
        waitingDialog.setMessage(getString(R.string.qingdengdai) + "...");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface paramDialogInterface) {
                paramDialogInterface.dismiss();
            }
        });
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void showQuestion(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyPaywxActivity.this);
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.zhidaole), null);
        builder.setMessage(msg);
        // Replies can arrive after the activity is destroyed, and showing a dialog then would fail
        // because its window no longer exists.
        if (!isDestroyed()) builder.show();
    }

    /**
     * Created while the activity is constructed, so its callback runs on the main thread; the
     * network callbacks send it messages instead of touching views themselves.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0: //request error
                    String des0 = (String) msg.obj;
                    // A what-0 message with no text is dropped silently.
                    if (des0 != null) {
                        showQuestion(des0);
                    }
                    break;
                case 2:
                    // The adapter's rows are replaced with the newest ownerwxList, then the text
                    // and the list height are updated to match.
                    adapter.clear();
                    adapter.addAll(ownerwxList);
                    adapter.notifyDataSetChanged();

                    if (ownerwxList.size() == 0) {
                        tv_has.setText(getString(R.string.zanmobangdingweixins));
                    } else {
                        tv_has.setText(getString(R.string.weixinshoukuanzhangh));
                    }

                    // Called after the data change, because the height is measured from the rows
                    // now in the adapter.
                    setListViewAutoHeight(lv_b);
                    break;
                case 4:
                    if (payerrstr.equals("")) {
                        tv_payerr.setVisibility(View.GONE); //支付宝
                        tv_payerrwx.setVisibility(View.GONE); //微信
                    } else {
                        // payerrstr is expected to be a JSON object with optional arrays "ali" and
                        // "wx", each item having a trans_fee field; a missing or empty array hides
                        // its view.
                        JSONObject obj = JSONObject.parseObject(payerrstr);
                        JSONArray ali = (JSONArray) obj.get("ali");
                        JSONArray wx = (JSONArray) obj.get("wx");
                        BigDecimal aliVal = BigDecimal.ZERO;
                        BigDecimal wxVal = BigDecimal.ZERO;
                        if (ali == null || ali.size() == 0) {
                            tv_payerr.setVisibility(View.GONE);
                        } else {
                            for (Object element : ali) {
                                JSONObject item = (JSONObject) element;
                                // trans_fee values are summed as BigDecimal. Example: "1.5" and "2"
                                // give 3.5.
                                aliVal = aliVal.add(new BigDecimal(item.get("trans_fee").toString()));
                            }
                            // toPlainString keeps the total out of exponent notation, so a sum
                            // held as 1E+3 is shown as 1000.
                            tv_payerr.setText(getString(R.string.zhifubaobufenzijinzh) + "：" + aliVal.toPlainString() + getString(R.string.yuan) + "，" + getString(R.string.dianjichakan)); //支付宝
                            tv_payerr.setVisibility(View.VISIBLE);
                        }
                        if (wx == null || wx.size() == 0) {
                            tv_payerrwx.setVisibility(View.GONE);
                        } else {
                            for (Object element : wx) {
                                JSONObject item = (JSONObject) element;
                                // Summed the same way as the ali items above.
                                wxVal = wxVal.add(new BigDecimal(item.get("trans_fee").toString()));
                            }
                            tv_payerrwx.setText(getString(R.string.weixinbufenzijinzhua) + "：" + wxVal.toPlainString() + getString(R.string.yuan) + "，"
                                    + getString(R.string.dianjichakan) + "("
                                    + getString(R.string.weixingongzhonghao) + "/"
                                    + getString(R.string.wangxiebangding) + ")"); //weixin
                            tv_payerrwx.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 5:
                    Toast.makeText(MyPaywxActivity.this, getString(R.string.guanbishoukuanchengg), Toast.LENGTH_SHORT).show();
                    // Refetching after a successful close lets the list reflect the server's
                    // current entries.
                    getOwnerwxList();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    /**
     * Handles the list response: parseNetworkResponse turns the body into ownerwxList and a what
     * code, onError reports transport failures, and onResponse only logs.
     */
    public class GetOwnerwxCallback extends Callback<Map> {
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg0 = uiHandler.obtainMessage();
            // The error text is the requestfailed string followed by the exception message;
            // uiHandler shows it in a dialog.
            msg0.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            msg0.what = 0;
            uiHandler.sendMessage(msg0);

            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Emptied before parsing, so after a failed or malformed response the field is empty,
            // while the rows on screen stay as they were because no what-2 message is sent.
            ownerwxList.clear();
            Message msg0 = uiHandler.obtainMessage();
            msg0.what = 0;

            String string = "";
            Map jsonObj = null;

            try {
                string = response.body().string();
                String headers = response.headers().toString();
                jsonObj = JSONObject.parseObject(string);

                // The server signals success with a result of 200; any other code and its value go
                // to ErrorCodeUtils.getError to build the message text.
                if (((int) jsonObj.get("result")) == 200) {
                    JSONArray jsonarray = (JSONArray) jsonObj.get("value");
                    // The value array is reserialized and parsed again with a TypeReference, so
                    // each element becomes an OwnerwxListResponse.
                    ownerwxList = JSON.parseObject(jsonarray.toJSONString(), new TypeReference<List<OwnerwxListResponse>>() {
                    });
                    msg0.what = 2;
                    msg0.obj = getString(R.string.requestsucceed);
                } else { //请求失败
                    String errsrr = ErrorCodeUtils.getError(MyPaywxActivity.this, (Integer) jsonObj.get("result"), jsonObj.get("value"));
                    msg0.obj = getString(R.string.requestfailed) + errsrr;
                }
                uiHandler.sendMessage(msg0);
            } catch (Exception e) {
                msg0.obj = getString(R.string.ulerror) + e.getMessage();
                uiHandler.sendMessage(msg0);
            }

            // May be null when parsing failed; onResponse gets this value but does not use it.
            return jsonObj;
        }
    }

    /**
     * Handles the payment-error response by storing its value in payerrstr and posting what 4, or
     * posting what 0 with error text.
     */
    public class loadPayErrorCallback extends Callback<Map> {
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg0 = uiHandler.obtainMessage();
            msg0.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg0.what = 0;
            uiHandler.sendMessage(msg0);

            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg0 = uiHandler.obtainMessage();
            msg0.what = 0;

            String string = "";
            Map jsonObj = null;

            try {
                string = response.body().string();
                String headers = response.headers().toString();
                jsonObj = JSONObject.parseObject(string);

                if (((int) jsonObj.get("result")) == 200) {
                    // The value is kept as JSON text and parsed again in case 4 of uiHandler.
                    payerrstr = jsonObj.get("value").toString();
                    msg0.what = 4;
                    uiHandler.sendMessage(msg0);
                } else { //请求失败
                    String errsrr = ErrorCodeUtils.getError(MyPaywxActivity.this, (Integer) jsonObj.get("result"), jsonObj.get("value"));
                    msg0.obj = getString(R.string.qingqiushibai) + "! " + errsrr;
                    uiHandler.sendMessage(msg0);
                }
            } catch (Exception e) {
                // The exception message is appended to the qingqiuyichang text.
                msg0.obj = getString(R.string.qingqiuyichang) + "! " + e.getMessage();
                uiHandler.sendMessage(msg0);
            }
            return jsonObj;
        }
    }

    /**
     * Handles the close response: a 200 result posts what 5, which refetches the list; any other
     * result or exception posts what 0.
     */
    public class closeWxpayCallback extends Callback<Map> {
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg0 = uiHandler.obtainMessage();
            msg0.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg0.what = 0;
            uiHandler.sendMessage(msg0);
        }

        @Override
        public void onResponse(Map response, int id) {
        }

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg0 = uiHandler.obtainMessage();
            msg0.what = 0;

            String string = "";
            Map jsonObj = null;

            try {
                string = response.body().string();
                String headers = response.headers().toString();
                jsonObj = JSONObject.parseObject(string);

                if (((int) jsonObj.get("result")) == 200) {
                    msg0.what = 5;
                    uiHandler.sendMessage(msg0);
                } else { //请求失败
                    // The server's result code and value are turned into message text by
                    // ErrorCodeUtils, as in the other two callbacks.
                    String errsrr = ErrorCodeUtils.getError(MyPaywxActivity.this, (Integer) jsonObj.get("result"), jsonObj.get("value"));
                    msg0.obj = getString(R.string.qingqiushibai) + "! " + errsrr;
                    uiHandler.sendMessage(msg0);
                }
            } catch (Exception e) {
                msg0.obj = getString(R.string.qingqiuyichang) + "! " + e.getMessage();
                uiHandler.sendMessage(msg0);
            }
            // May be null when parsing failed; onResponse ignores it, since the what-5 message has
            // already been posted.
            return jsonObj;
        }
    }
}
