/*
 * Shows one smart lock's detail screen: it takes the lock and room records from the launching
 * Intent, shows the lock name and battery, and fills a grid with action tiles chosen from the
 * lock's feature data and the account type. Remote open or close goes through a confirmation
 * dialog and then a signed JSON POST to the relay endpoint. The server's encrypted reply is
 * checked for age, nonce and lock id before the TTLock SDK drives the lock, after which the lock
 * clock is set and its operation log is uploaded. OkHttp callbacks run on worker threads and
 * report back by posting Messages to uiHandler, whose what code picks the UI reaction. The fields
 * relay and relayIndex are set before a request and read again when its reply arrives.
 */
package com.evdavan.william.evdavan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.entity.bean.ttlockStatusResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AESUtil;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.util.FeatureValueUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.security.SecureRandom;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class LockDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both records are replaced by Intent extras in onCreate; these initial empty objects only
     * matter until then.
     */
    private ttlocksResponse lockInfo = new ttlocksResponse();
    private RoomResponse roomInfo = new RoomResponse();
    /**
     * Stays null until LoadDataCallback parses a successful status reply, and is passed as-is to
     * LockEditActivity, so opening settings before the load finishes sends null.
     */
    private ttlockStatusResponse lockStatusInfo;
    /**
     * Set in onClick before the confirmation dialog and read by SetRelayCallback to pick the label
     * and the SDK control type; it keeps the last tapped value even if the dialog is declined.
     */
    private int relay = 0;  // 1关 2开
    /**
     * Random nonce from 0 to 9999, drawn anew in each postSetRelay call; the server reply must
     * echo it, so a reply to an earlier request fails the check once a newer request has replaced
     * it.
     */
    private int relayIndex = 0;
    private ProgressDialog waitingDialog;

    /**
     * List positions read from the Intent (-1 when absent) and sent back unchanged in every result
     * Intent, so the caller can find the entry that this screen showed.
     */
    private int back_groupPosition = -1, back_childPosition = -1, back_position = -1;

    private int accType;

    private TextView tv_name, tv_vol, tv6, tv7;
    private LinearLayout ll_numpsw, ll_finger, ll_iccard, ll_history, ll_set, ll_switchon, ll_switchoff;
    GridLayout gv_doMore;

    /**
     * Shared by every click path; when check() returns true the handler ignores the event.
     */
    AntiShake onlyClickOne = new AntiShake();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tcpclient.isstart = false;
        lockInfo = (ttlocksResponse) getIntent().getSerializableExtra("lockInfo");
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");

        // One dialog is created here and reused by every request; it is dismissed by message 0 or
        // 4 and again in onDestroy.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The layout is inflated in onStart rather than onCreate, so each return from a child
        // screen rebuilds the views, re-reads the extras, rebuilds the tile grid and reloads the
        // lock status.
        setContentView(R.layout.activity_lock_detail);

        accType = Host.getAccType();
        initView();
        // Re-reading the extra discards in-memory changes such as the battery level set after a
        // lock operation, until LoadData's reply updates the alias again.
        lockInfo = (ttlocksResponse) getIntent().getSerializableExtra("lockInfo");
        back_groupPosition = getIntent().getIntExtra("groupPosition", -1);
        back_childPosition = getIntent().getIntExtra("childPosition", -1);
        back_position = getIntent().getIntExtra("position", -1);
        initData();
        // Must run after initView, which finds the tiles, and after lockInfo is read, because it
        // tests the lock's feature data.
        setPermission();

        // Asynchronous; LoadDataCallback posts message 2, and that handler case refreshes the name
        // and battery.
        LoadData();

        requestPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 comes back from a child screen started for a result (here only
        // LockEditActivity); it is passed on to this screen's caller and this screen closes.
        if (resultCode == 100) {
            setResult(100, null);
            finish();
        }
    }

    //事件处理程序，按下返回键时调用
    @Override
    public void onBackPressed() {
        // Returns result 0 with the lock under the key "meterInfo", while the toolbar's back arrow
        // stores the same object under "lockInfo".
        Intent intent = new Intent();
        intent.putExtra("meterInfo", lockInfo);
        intent.putExtra("groupPosition", back_groupPosition);
        intent.putExtra("childPosition", back_childPosition);
        intent.putExtra("position", back_position);
        setResult(0, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (waitingDialog != null) waitingDialog.dismiss(); // avoid window leaks

        super.onDestroy();
    }

    private void requestPermission() {
        // Requested on every onStart; the answer arrives in onRequestPermissionsResult.
        String[] LOCATION_PERMS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        ActivityCompat.requestPermissions(this, LOCATION_PERMS, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first two results, the two location permissions, are checked; a result array
        // with fewer than two entries is also treated as refused.
        if ((grantResults.length <= 1) || (grantResults[0] != PackageManager.PERMISSION_GRANTED) || (grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
            showProblem(getString(R.string.weikaiqilanyaquanxia));
        }
    }

    protected void setWaitingDialog() {
        // The dialog cannot be dismissed by back or outside touch, only by its negative button,
        // whose empty listener relies on the default dismiss; the request in flight keeps running
        // and its message still arrives later.
        waitingDialog.setMessage(getString(R.string.jiazaizhong));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }


    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns result 0 with the lock and the list positions so the caller can update
                // the matching entry.
                if (onlyClickOne.check()) return;

                Intent intent = new Intent();
                intent.putExtra("lockInfo", lockInfo);
                intent.putExtra("groupPosition", back_groupPosition);
                intent.putExtra("childPosition", back_childPosition);
                intent.putExtra("position", back_position);
                setResult(0, intent);
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false in both branches leaves the menu event unconsumed; only the
                // refresh item does anything, by reloading the status.
                if (onlyClickOne.check()) return false;

                if (menuItem.getItemId() == R.id.action_refresh) {
                    LoadData();
                }

                return false;
            }
        });

        gv_doMore = findViewById(R.id.gv_doMore);
        tv6 = findViewById(R.id.tv_6);
        tv7 = findViewById(R.id.tv_7);

        tv_name = findViewById(R.id.tv_name);
        tv_vol = findViewById(R.id.tv_vol);

        ll_numpsw = findViewById(R.id.ll_numpsw);
        ll_switchon = findViewById(R.id.ll_switchon);
        ll_switchoff = findViewById(R.id.ll_switchoff);
        ll_finger = findViewById(R.id.ll_finger);
        ll_iccard = findViewById(R.id.ll_iccard);
        ll_history = findViewById(R.id.ll_history);
        ll_set = findViewById(R.id.ll_set);

        ll_numpsw.setOnClickListener(this);
        ll_switchon.setOnClickListener(this);
        ll_switchoff.setOnClickListener(this);
        ll_finger.setOnClickListener(this);
        ll_iccard.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        ll_set.setOnClickListener(this);

        // Detaches every tile from the grid while the fields still hold them, so setPermission can
        // re-add only the allowed ones in its own order.
        gv_doMore.removeAllViews();
    }

    private void initData() {
        try {
            if (lockInfo != null) {
                tv_name.setText(lockInfo.getLockAlias());
                // Battery is shown as a percentage, for example 85 becomes "85%"; any exception
                // here is printed and the previous text stays.
                tv_vol.setText(lockInfo.getElectricQuantity() + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the grid in a fixed order: open, close, then fingerprint, password and IC card when
     * the lock's feature data supports each, then history and settings. Account type 1 always gets
     * history and settings; type 3 gets them only when its room_dev limit is 1; any other type
     * gets neither.
     */
    private void setPermission() {
        //初始化
        gv_doMore.removeAllViews();
        gv_doMore.addView(ll_switchon);
        gv_doMore.addView(ll_switchoff);
        //支持指纹
        if (FeatureValueUtil.isSupportFeature(lockInfo.getLockData(), 2)) {
            gv_doMore.addView(ll_finger);
        }
        //支持密码
        if (FeatureValueUtil.isSupportFeature(lockInfo.getLockData(), 0)) {
            gv_doMore.addView(ll_numpsw);
        }
        //支持IC卡
        if (FeatureValueUtil.isSupportFeature(lockInfo.getLockData(), 1)) {
            gv_doMore.addView(ll_iccard);
        }
        // 管理员权限
        if (Host.getAccType() == 1) {
            //----------显示---------
            gv_doMore.addView(ll_history);
            gv_doMore.addView(ll_set);
        } else if (Host.getAccType() == 3) {  // 账户是有单独权限的账户
            if (Host.getPersonLimit().room_dev == 1) {  // 账户权限 Host.getPersonLimit()   人的权限
                //----------显示---------
                gv_doMore.addView(ll_history);
                gv_doMore.addView(ll_set);
            }
        }
    }

    // 所有动作的分发
    @Override
    public void onClick(View view) {
        // One debounce check covers all tiles; each case then either opens a confirmation dialog
        // or starts a child screen with the lock record.
        if (onlyClickOne.check()) return;

        switch (view.getId()) {
            case R.id.ll_switchon: {
                // relay must be set here, before the dialog, because SetRelayCallback reads it
                // when the reply arrives.
                relay = 2;
                switchOn();
            }
            break;
            case R.id.ll_switchoff: {
                relay = 1;
                switchOff();
            }
            break;
            case R.id.ll_finger: {
                Intent intent = new Intent(LockDetailActivity.this, LockFingerListActivity.class);
                intent.putExtra("lockInfo", lockInfo);
                LockDetailActivity.this.startActivity(intent);
            }
            break;
            case R.id.ll_numpsw: {
                Intent intent = new Intent(LockDetailActivity.this, LockNumPswListActivity.class);
                intent.putExtra("lockInfo", lockInfo);
                LockDetailActivity.this.startActivity(intent);
            }
            break;
            case R.id.ll_iccard: {
                Intent intent = new Intent(LockDetailActivity.this, LockIcListActivity.class);
                intent.putExtra("lockInfo", lockInfo);
                LockDetailActivity.this.startActivity(intent);
            }
            break;
            case R.id.ll_history: {
                Intent intent = new Intent(LockDetailActivity.this, LockHistoryActivity.class);
                intent.putExtra("lockInfo", lockInfo);
                LockDetailActivity.this.startActivity(intent);
            }
            break;
            case R.id.ll_set: {
                Intent intent = new Intent(LockDetailActivity.this, LockEditActivity.class);
                intent.putExtra("lockInfo", lockInfo);
                intent.putExtra("roomInfo", roomInfo);
                intent.putExtra("lockStatusInfo", lockStatusInfo);
                // Started for a result so that result code 100 from the settings screen can close
                // this screen too.
                LockDetailActivity.this.startActivityForResult(intent, 0);
            }
            break;
        }
    }

    // 开远程延时锁
    private void switchOn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog text reuses the tile label tv6, so its wording follows whatever the layout
        // shows.
        builder.setTitle(tv6.getText().toString() + "?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.shifou) + tv6.getText().toString() + "?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The confirm button shares the debounce check, so a double tap sends at most one
                // request while the check holds.
                if (onlyClickOne.check()) return;
                postSetRelay("2");
            }
        });
        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    // 关远程延时锁
    private void switchOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(tv7.getText().toString() + "?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(R.string.shifou) + tv7.getText().toString() + "?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onlyClickOne.check()) return;
                postSetRelay("1");
            }
        });
        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    // 远程开关锁请求（带签名）
    protected void postSetRelay(String val) {
        try {
            // A fresh nonce for each attempt; SetRelayCallback compares the reply against this
            // field.
            relayIndex = new SecureRandom().nextInt(10000);
            JSONObject jo = new JSONObject();
            jo.put("loginid", Host.getLoginid());
            jo.put("rid", roomInfo.getIdx());
            jo.put("lockId", lockInfo.getLockId());
            jo.put("val", val);
            // The signed plaintext is hex time, nonce, lock id and value joined by underscores;
            // for hex time "1a2b", nonce 42, lock 7 and value "2" it is "1a2b_42_7_2".
            String un = Long.toHexString(System.currentTimeMillis()) + "_" + relayIndex + "_" + lockInfo.getLockId() + "_" + val;
            String mm = AESUtil.aesEncrypt(un, "<RELAY_SIGN_KEY>");
            jo.put("sign", mm);
            // This method is called from a dialog button on the UI thread, where runOnUiThread
            // shows the dialog at once, before the request starts.
            runOnUiThread(() -> waitingDialog.show());
            String strContent = jo.toJSONString();
            // Each phase has a 5-second timeout; on expiry OkHttp reports to
            // SetRelayCallback.onError.
            OkHttpUtils
                    .postString()
                    .url(Host.tt_setLock_relayUrl())
                    .content(strContent)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .connTimeOut(5000)
                    .readTimeOut(5000)
                    .writeTimeOut(5000)
                    .execute(new SetRelayCallback());
        } catch (Exception e) {
            // Any exception while building or signing the request, for example from AESUtil,
            // becomes message 0, which dismisses the dialog and shows the error.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.shujuqingqiucuowu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    protected void setLockTime(String prefixMes) {
        final Message msg = uiHandler.obtainMessage();
        // Account types other than 1 and 3 skip the SDK clock call and report success directly,
        // which still starts the log upload through message 4.
        if (!(Host.getAccType() == 1 || Host.getAccType() == 3)) {
            msg.what = 4;
            msg.obj = prefixMes + getString(R.string.chenggong);
            uiHandler.sendMessage(msg);
            return;
        }
        long timestamp = System.currentTimeMillis();
        // The phone's current time is written to the lock over the SDK; both callbacks post
        // message 4 with the same success text, so the log upload and the toast follow either
        // outcome.
        TTLockClient.getDefault().setLockTime(timestamp, lockInfo.getLockData(), lockInfo.getLockMac(), new SetLockTimeCallback() {
            @Override
            public void onSetTimeSuccess() {
                msg.what = 4;
                msg.obj = prefixMes + getString(R.string.chenggong);
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onFail(LockError error) {
                msg.what = 4;
                msg.obj = prefixMes + getString(R.string.chenggong);
                uiHandler.sendMessage(msg);
            }
        });
    }

    // 查询 锁状态
    protected void LoadData() {
        // Sends the login id and lock id; the reply sets lockStatusInfo and the lock alias through
        // LoadDataCallback.
        JSONObject jo = new JSONObject();
        jo.put("loginid", Host.getLoginid());
        jo.put("lockId", lockInfo.getLockId());
        String strContent = jo.toJSONString();
        OkHttpUtils
                .postString()
                .url(Host.tt_getLock_statusUrl())
                .content(strContent)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new LoadDataCallback());
    }

    // 查询设备操作日志，并上报给服务器更新本地记录
    private void updateLocksHist() {
        // The operation log string from the SDK is forwarded unchanged as "records", together with
        // the battery level that the preceding lock operation just stored in lockInfo; an SDK
        // failure sends nothing.
        runOnUiThread(() -> TTLockClient.getDefault().getOperationLog(0, lockInfo.getLockData(), lockInfo.getLockMac(), new GetOperationLogCallback() {
            @Override
            public void onGetLogSuccess(String s) {
                JSONObject jo = new JSONObject();
                jo.put("loginid", Host.getLoginid());
                jo.put("lockId", lockInfo.getLockId());
                jo.put("records", s);
                jo.put("battery", lockInfo.getElectricQuantity());
                String strContent = jo.toJSONString();
                OkHttpUtils
                        .postString()
                        .url(Host.tt_updateLock_recordUrl())
                        .content(strContent)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .connTimeOut(5000)
                        .readTimeOut(5000)
                        .writeTimeOut(5000)
                        .execute(new updateLocksHistCallback());
            }

            @Override
            public void onFail(LockError lockError) {

            }
        }));
    }

    /**
     * Built during construction on the main thread, so messages posted from OkHttp worker threads
     * are handled on the main thread. Case 0 shows an error, 2 refreshes after a status load, 4
     * finishes a lock operation and 8 closes with result 1.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Dismissing is done before the error dialog so the loading dialog never stays
                    // under it.
                    waitingDialog.dismiss();
                    String mgs17 = (String) (msg.obj);
                    showProblem(mgs17);
                    break;
                case 2: {  // 查询
                    String mes = (String) msg.obj;
                    if (mes != null) {
                        Toast.makeText(LockDetailActivity.this, mes, Toast.LENGTH_SHORT).show();
                    }
                    // LoadDataCallback sends no text with this message, so only the refreshed name
                    // and battery appear.
                    initData();
                }
                ;
                break;
                case 4: {  // setLockTime
                    waitingDialog.dismiss();
                    // The log upload runs after every completed lock operation, whether or not the
                    // lock clock was set.
                    updateLocksHist();
                    String mes = (String) msg.obj;
                    if (mes != null) {
                        Toast.makeText(LockDetailActivity.this, mes, Toast.LENGTH_SHORT).show();
                    }
                }
                ;
                break;
                case 8: {
                    Intent intent = new Intent();
                    intent.putExtra("meterInfo", lockInfo);
                    intent.putExtra("groupPosition", back_groupPosition);
                    intent.putExtra("childPosition", back_childPosition);
                    intent.putExtra("position", back_position);
                    // Result 1 differs from the back paths' result 0, with the same extras under
                    // the key "meterInfo".
                    setResult(1, intent);
                    finish();
                }
                ;
                break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Runs on OkHttp's worker thread; every failure becomes message 0, and only a verified reply
     * goes on to the SDK call and then to setLockTime.
     */
    public class SetRelayCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            String mgs = "";
            // The label of the tapped action prefixes failure texts; it stays empty if relay is
            // neither 1 nor 2.
            if (relay == 1) {
                mgs = tv7.getText().toString();
            } else {
                if (relay == 2) {
                    mgs = tv6.getText().toString();
                }
            }
            Map jo = null;
            try {
                String jsonResponse = response.body().string(); // 返回结果
                String header = response.headers().toString();
                jo = JSONObject.parseObject(jsonResponse);
                // A missing or non-integer "result" throws here and is caught below, which gives
                // the generic failure text.
                int rc = (int) jo.get("result");
                if (rc == 200) { // 执行操作
                    String decryptval = jo.get("value").toString();
                    // The decrypted value must split on "_" into hex time, nonce and lock id; too
                    // few parts or non-numeric parts throw and reach the generic failure.
                    String mm = AESUtil.aesDecrypt(decryptval, "<RELAY_RESPONSE_KEY>");
                    String[] ret = mm.split("_");
                    long lt = Long.parseLong(ret[0], 16);
                    long ct = System.currentTimeMillis();
                    // Replies stamped more than 30000 ms before the phone's clock are rejected;
                    // for example 31000 ms old is refused and 29000 ms is accepted.
                    if ((ct - lt) > 1000 * 30) { // 30 seconds
                        msg.obj = getString(R.string.qingqiuchaoshi) + "，" + getString(R.string.qingchongxincaozuo);
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                        return jo;
                    }
                    int ri = Integer.parseInt(ret[1]);
                    int lk = Integer.parseInt(ret[2]);
                    // Both the nonce and the lock id must match the request now in progress, so a
                    // late reply to an older request is refused here.
                    if (ri != relayIndex || lk != lockInfo.getLockId()) {
                        msg.obj = getString(R.string.qingqiushujuchucuo) + "，" + getString(R.string.qingchongxindengliu);
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                        return jo;
                    }
                    // 3: 开锁, 6: 关锁
                    int controlType = 3;
                    if (relay == 1) {
                        controlType = 6;
                    }
                    final int finalControlType = controlType;
                    // The SDK call is started on the UI thread because this method runs on the
                    // worker thread.
                    runOnUiThread(() -> TTLockClient.getDefault().controlLock(finalControlType, lockInfo.getLockData(), lockInfo.getLockMac(), new ControlLockCallback() {
                        @Override
                        public void onControlLockSuccess(ControlLockResult controlLockResult) {
                            String prefixMes = "";
                            if (relay == 1) {
                                prefixMes = (String) tv7.getText().toString();
                            } else if (relay == 2) {
                                prefixMes = (String) tv6.getText().toString();
                            }
                            int e_q = controlLockResult.getBattery();
                            // The battery reported by the lock is stored before setLockTime so the
                            // log upload sends the new value.
                            lockInfo.setElectricQuantity(e_q);
                            setLockTime(prefixMes);
                        }

                        @Override
                        public void onFail(LockError lockError) {
                            String prefixMes = "";
                            if (relay == 1) {
                                prefixMes = (String) tv7.getText().toString();
                            } else if (relay == 2) {
                                prefixMes = (String) tv6.getText().toString();
                            }
                            // This failure path reuses the outer message, which was not sent on
                            // the success branch; the inner getTTLockError result is passed as the
                            // third argument of the outer call.
                            msg.what = 0;
                            msg.obj = getString(R.string.mensuo) + "（" + lockInfo.getLockAlias() + "）"
                                    + ErrorCodeUtils.getTTLockError(LockDetailActivity.this, lockError.getIntErrorCode(), ErrorCodeUtils.getTTLockError(LockDetailActivity.this, lockError.getIntErrorCode(), lockError.getDescription()));
                            uiHandler.sendMessage(msg);
                        }
                    }));
                } else {
                    // A non-200 result is passed to ErrorCodeUtils.getError with the raw "value",
                    // and its text is appended to the action label.
                    String mgs0 = ErrorCodeUtils.getError(LockDetailActivity.this, (Integer) jo.get("result"), jo.get("value"));
                    msg.obj = mgs + getString(R.string.qingqiushibai) + "! " + mgs0;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = mgs + getString(R.string.qingqiushibai) + "! ";
                uiHandler.sendMessage(msg);
            }
            return jo;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            // Reached on connection failure or timeout; the loading dialog is dismissed by message
            // 0.
            msg.obj = getString(R.string.qingqiushibai) + ", ," + getString(R.string.wanglaocuowu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * On a 200 reply with a value, the status is stored for the settings screen and its combined
     * alias replaces the lock alias before message 2 refreshes the view; a null value, a non-200
     * result or a parse failure becomes message 0.
     */
    public class LoadDataCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            Map jo = null;
            try {
                String jsonResponse = response.body().string(); // 返回结果
                String header = response.headers().toString();
                jo = JSONObject.parseObject(jsonResponse);
                int rc = (int) jo.get("result");
                if (rc == 200) { // 执行操作
                    if (jo.get("value") != null) {
                        lockStatusInfo = JSONObject.parseObject(jo.get("value").toString(), ttlockStatusResponse.class);
                        lockInfo.setLockAlias(lockStatusInfo.getLockAlias_all());
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                    } else {
                        msg.what = 0;
                        msg.obj = getString(R.string.huoqushujushibai) + "! ";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    msg.what = 0;
                    String mgs0 = ErrorCodeUtils.getError(LockDetailActivity.this, (Integer) jo.get("result"), jo.get("value"));
                    msg.obj = getString(R.string.huoqushujushibai) + "! " + mgs0;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what = 0;
                // The exception message may be null, which is then appended as the text "null".
                msg.obj = getString(R.string.huoqushujushibai) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return jo;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.shujuqingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.shujuqingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * The upload reply is parsed and discarded, and no message is posted on any outcome, so upload
     * failures do not reach the user.
     */
    public class updateLocksHistCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            Map jo = null;
            try {
                String jsonResponse = response.body().string(); // 返回结果
                String header = response.headers().toString();
                jo = JSONObject.parseObject(jsonResponse);
                int rc = (int) jo.get("result");
            } catch (Exception e) {
            }
            return jo;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Map response, int id) {
        }
    }

    /**
     * Posts to the UI thread, so it can be called from worker threads; the positive button has no
     * listener and only closes the dialog.
     */
    public void showProblem(String mgs) {
        try {
            runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(LockDetailActivity.this);
                builder.setTitle(getString(R.string.dishi));
                builder.setPositiveButton(getString(R.string.haode), null);
                builder.setMessage(mgs);
                builder.show();
            });
        } catch (Exception x) {
        }
    }
}
