/*
 * Lists nearby Bluetooth locks, then sets up the one the user taps: it initializes the lock,
 * registers it on the server for the room passed in the intent, sets its clock and opens the
 * naming screen. The list is redrawn every second from the static lists in LocksNearAdapter. A tap
 * runs initLock, then setNBServerInfo for locks with feature 16, then upload2Server. The Bluetooth
 * and HTTP callbacks report back by posting a code to uiHandler, which dismisses the waiting
 * dialog and picks the next step. init_lockData and init_lockMac carry the initialized lock from
 * the tap to the later time-setting and reset steps.
 */
package com.evdavan.william.evdavan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.LocksNearAdapter;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.callback.SetNBServerCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.util.FeatureValueUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class LocksAddActivity extends AppCompatActivity {
    /**
     * Passed to requestPermissions in startScan and checked again in onRequestPermissionsResult.
     */
    protected static final int REQUEST_PERMISSION_REQ_CODE = 11;
    private ListView lv_locks;
    /**
     * Read from the "roomInfo" extra in onCreate. Its idx is sent as rid, and the object itself is
     * forwarded to LockEditNameActivity. If the extra is missing, getIdx throws inside
     * upload2Server's try block, and the upload ends with the code 0 alert.
     */
    private RoomResponse roomInfo;
    /**
     * Set in onInitLockSuccess together with init_lockMac. Only the most recently initialized lock
     * is held, and setLockTime and the reset in case 2 both use it.
     */
    private String init_lockData ;
    private String init_lockMac ;
    private ProgressDialog waitingDialog;
    /**
     * Stays null until updateTable first runs, then is replaced every second. Scan results that
     * arrive while it is null are dropped.
     */
    private LocksNearAdapter adapter_lock = null;
    private List<ExtendedBluetoothDevice> locksInfoList = new ArrayList<>();
    /**
     * Drives the one-second refresh loop of updateTable; onDestroy clears it.
     */
    private final Handler tableHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_add);
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 100, such as one set by LockEditNameActivity, is passed back to this
        // screen's caller and closes this screen as well.
        if (resultCode == 100) {
            setResult(100, null);
            finish();
        }
    }
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pd);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created here and configured by setWaitingDialog. It is shown on a tap and dismissed by
        // uiHandler codes 0, 1, 2 and 4.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        lv_locks = findViewById(R.id.lv_locks);

        lv_locks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                runOnUiThread(()->waitingDialog.show());
                // The position indexes the static mDataList that the current adapter was built
                // from. Both the rebuild and the click run on the main thread, so the index refers
                // to the list last set on the view.
                ExtendedBluetoothDevice extendedBluetoothDevice = LocksNearAdapter.mDataList.get(position);
                ClickLockList(extendedBluetoothDevice);
            }
        });
        runOnUiThread(()->{
            // Called from onCreate on the main thread, so runOnUiThread runs this at once, before
            // startScan.
            TTLockClient.getDefault().prepareBTService(getApplicationContext());
            boolean isBLEEnabled = TTLockClient.getDefault().isBLEEnabled(LocksAddActivity.this);

            if (!isBLEEnabled) {
                // Only asks the user to turn Bluetooth on; scanning and the refresh loop start
                // either way.
                TTLockClient.getDefault().requestBleEnable(LocksAddActivity.this);
            }
        });
        // Scanning must be set up before the loop starts, but results are only shown once
        // updateTable has installed an adapter.
        startScan();
        updateTable();
    }
    private void startScan() {
        // Only fine location and Bluetooth scan are checked, but all four permissions are
        // requested together. The answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {

            // 若没有则弹出对话框请求权限
            String[] needPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            ActivityCompat.requestPermissions(this, needPermissionList, REQUEST_PERMISSION_REQ_CODE);
        } else {
            // 已有权限则开始扫描
            getScanLockCallback();
        }
    }
    private void getScanLockCallback(){
        // 其他Permission已得到授权，则立即开始扫描
        runOnUiThread(()->TTLockClient.getDefault().startScanLock(new ScanLockCallback() {
            @Override
            public void onScanLockSuccess(ExtendedBluetoothDevice device) {
                // Each found device goes to the newest adapter. The table itself is rebuilt from
                // mAddStatusList.
                if (adapter_lock != null) {
                    adapter_lock.updateData(device);

                    // No obj is set, so case 3 of uiHandler finds null and shows no toast.
                    Message message = uiHandler.obtainMessage();
                    message.what = 3;
                    uiHandler.sendMessage(message);
                }

            }

            @Override
            public void onFail(LockError error) {
            }
        }));

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result means the request was cancelled, so nothing is started.
        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == REQUEST_PERMISSION_REQ_CODE) {
            // Scanning starts if the first permission was granted and, on newer devices, the
            // Bluetooth scan and connect permissions are held as well.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED))) {
                // 已得到授权，则立即开始扫描
                getScanLockCallback();
            } else if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // 申请定位权限被拒绝


            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updateTable from posting itself again after the screen is gone.
        tableHandler.removeCallbacksAndMessages(null);
        // Stops the Bluetooth service prepared in initView.
        runOnUiThread(()->TTLockClient.getDefault().stopBTService());
    }

    void ClickLockList(ExtendedBluetoothDevice extendedBluetoothDevice){
        // Only a lock in setting mode can be initialized. For any other lock, three strings are
        // joined with "，" and code 0 shows them in an alert.
        if (!extendedBluetoothDevice.isSettingMode()) {
            Message message = uiHandler.obtainMessage();
            String failmessage = "";
            failmessage += getString(R.string.qingmoliangbingmu);
            failmessage +="，";
            failmessage += getString(R.string.huozhesuoyibeijitare);
            failmessage +="，";
            failmessage += getString(R.string.qingxianjiebang);
            message.obj = failmessage;
            message.what = 0;
            uiHandler.sendMessage(message);
        } else {

            runOnUiThread(()->TTLockClient.getDefault().initLock(extendedBluetoothDevice, new InitLockCallback() {

                @Override
                public void onInitLockSuccess(String lockData) {
                    // Stored before the next step because setLockTime and the reset in uiHandler
                    // case 2 read these fields, not parameters.
                    init_lockData = lockData;
                    init_lockMac = extendedBluetoothDevice.getAddress();
                    // A lock with feature 16 must get its server set first, and it is uploaded
                    // only after that succeeds.
                    if (FeatureValueUtil.isSupportFeature(lockData, 16)) {//判断是否属于NB锁
                        setNBServerForNBLock(lockData, extendedBluetoothDevice.getAddress(),extendedBluetoothDevice.getName());//设置NB服务器
                    } else {
                        upload2Server(lockData,extendedBluetoothDevice.getName());
                    }
                }

                @Override
                public void onFail(LockError error) {
                    Message message = uiHandler.obtainMessage();
                    // ErrorCodeUtils turns the SDK error code and description into the text shown
                    // by code 0.
                    message.obj = ErrorCodeUtils.getTTLockError(LocksAddActivity.this,error.getIntErrorCode(),error.getDescription());
                    message.what = 0;
                    uiHandler.sendMessage(message);
                }
            }));
        }
    }

    //NB锁设置服务器
    private void setNBServerForNBLock(String lockData, String lockMac,String lockname) {
        // The port and server address are fixed constants. Success continues to upload2Server;
        // failure ends the flow with a code 0 alert.
        runOnUiThread(()->TTLockClient.getDefault().setNBServerInfo((short) 8011, "203.0.113.11", lockData, new SetNBServerCallback() {
            @Override
            public void onSetNBServerSuccess(int i) {
                upload2Server(lockData,lockname);
            }

            @Override
            public void onFail(LockError error) {
                Message message = uiHandler.obtainMessage();
                message.obj =  ErrorCodeUtils.getTTLockError(LocksAddActivity.this,error.getIntErrorCode(),error.getDescription());
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }));
    }

    /**
     * Only account types 1 and 3 set the clock. Success and failure both post code 1, so the
     * naming screen opens either way. Other account types close this screen without opening it.
     */
    protected void setLockTime(int init_lockId) {
        //判断是否管理员和管理员授权账号
        if (Host.getAccType() == 1 || Host.getAccType() == 3) {
            long timestamp = System.currentTimeMillis();
            TTLockClient.getDefault().setLockTime(timestamp, init_lockData, init_lockMac, new SetLockTimeCallback() {
                @Override
                public void onSetTimeSuccess() {
                    Message message = uiHandler.obtainMessage();
                    message.what = 1;
                    message.obj = init_lockId;
                    uiHandler.sendMessage(message);
                }
                @Override
                public void onFail(LockError error) {
                    Message message = uiHandler.obtainMessage();
                    message.what = 1;
                    message.obj = init_lockId;
                    uiHandler.sendMessage(message);
                }
            });

        } else {
            finish();
        }
    }
    /**
     * Handles the upload response. Every outcome is posted to uiHandler instead of touching views
     * here.
     */
    public class upload2ServerActivityCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int arg1) throws Exception{
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            Map resultin = null;
            try {
                String result = response.body().string();
                response.headers().toString();
                resultin = JSONObject.parseObject(result);
                // Result 200 posts code 4 with the "value" text, which case 4 parses for lockId.
                // Any other result posts code 2, which also resets the lock. A missing "result"
                // key fails the Integer unboxing and falls to the catch block.
                if((Integer) resultin.get("result") == 200){
                    message.what = 4;
                    message.obj = resultin.get("value").toString();
                    uiHandler.sendMessage(message);
                }else{
                    message.what = 2;
                    message.obj = ErrorCodeUtils.getError(LocksAddActivity.this,(Integer) resultin.get("result"),resultin.get("value"));
                    uiHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // message.what is still 0 from its initialization, so a parsing error shows an
                // alert without resetting the lock.
                message.obj = getString(R.string.requesterror)+e.getMessage();
                uiHandler.sendMessage(message);
            }

            // Returns null if parsing failed before the assignment.
            return resultin;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            // A network failure posts code 0. Unlike a rejected upload (code 2), the lock is not
            // reset.
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
            Log.e("TAG", "2131757028" + e.getMessage());
        }

        @Override
        public void onResponse(Map res, int arg1) {
            // Only logs; all the real handling happens in parseNetworkResponse.
            Log.e("TAG", "onResponse：complete");
        }
    }

    //将锁数据上传到服务器
    protected void upload2Server(String lockData,String lockAlias) {
        try {
            JSONObject params = new JSONObject();
            params.put("loginid", Host.getLoginid());
            // lockData and lockAlias are URL-encoded as UTF-8 before going into the JSON body.
            params.put("lockData", URLEncoder.encode(lockData,"UTF-8"));
            params.put("rid", roomInfo.getIdx());
            params.put("lockAlias",URLEncoder.encode(lockAlias,"UTF-8"));
            // groupId 0 and nbInitSuccess 1 are sent for every lock, including locks that skipped
            // the NB step.
            params.put("groupId", 0);
            params.put("nbInitSuccess", 1);
            //异步请求
            OkHttpUtils.postString()
                    .url(Host.tt_getLock_initUrl())
                    .content(params.toJSONString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                    .execute(new upload2ServerActivityCallback());
        } catch (Exception e) {
            // Any exception while building the request, such as a null alias or a missing
            // roomInfo, becomes a code 0 alert.
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.shujushurucuowu);
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    }
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //提示信息
                case 0:
                    waitingDialog.dismiss();
                    String arg0 = (String) msg.obj;
                    if (arg0 != null)
                        showproblem(arg0);
                    break;
                case 1:
                    waitingDialog.dismiss();
                    Intent it =new Intent(LocksAddActivity.this, LockEditNameActivity.class);
                    it.putExtra("lockId",((Integer)msg.obj).intValue());
                    it.putExtra("roomInfo", roomInfo);
                    it.putExtra("isfromadd", true);
                    LocksAddActivity.this.startActivityForResult(it, 0);
                    break;
                case 2:
                    waitingDialog.dismiss();
                    // The server refused the lock, so the lock just initialized is reset using the
                    // stored data and MAC. The reset result is ignored, and the server error is
                    // shown.
                    TTLockClient.getDefault().resetLock(init_lockData, init_lockMac, new ResetLockCallback() {
                        @Override
                        public void onResetLockSuccess() {

                        }

                        @Override
                        public void onFail(LockError error) {

                        }
                    });
                    String arg2 = (String) msg.obj;
                    if (arg2 != null)
                        showproblem(arg2);
                    break;
                case 3:
                    String message = (String) msg.obj;
                    if (message != null)
                        Toast.makeText(LocksAddActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    waitingDialog.dismiss();
                    JSONObject jsonvalue = JSONObject.parseObject((String)msg.obj);
                    // getIntValue yields 0 when lockId is absent, and that 0 then goes on to
                    // setLockTime.
                    int index = jsonvalue.getIntValue("lockId");
                    setLockTime(index);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    //等待动画效果
    protected void setWaitingDialog(){
        // Shows an indeterminate spinner. Back can cancel it, but a touch outside cannot.
        waitingDialog.setMessage(getString(R.string.loading));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only hides the dialog. A running Bluetooth or HTTP step continues,
                // and its later codes still reach uiHandler.
                dialog.dismiss();

            }
        });
        waitingDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
    }

    /**
     * Any exception while building or showing the alert is ignored, so a failed alert does not end
     * the flow.
     */
    public void showproblem(String problem) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(LocksAddActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode),null);
            builder.setMessage(problem);
            builder.show();
        } catch (Exception e) {
        }

    }

    /**
     * Rebuilds the visible list from a snapshot of LocksNearAdapter.mAddStatusList, then posts
     * itself again after 1000 ms, so it keeps running until the screen is destroyed. Each pass
     * installs a new adapter, and adapter_lock always points at the latest one.
     */
    private void updateTable() {
        // mDataList is shared and static, so it is emptied and refilled in place on each pass.
        if(!LocksNearAdapter.mDataList.isEmpty()){
            LocksNearAdapter.mDataList.clear();
        }

        // Working on a clone leaves mAddStatusList untouched while sorting. The cast requires
        // mAddStatusList to be a LinkedList.
        LinkedList<ExtendedBluetoothDevice> mDataList_in = (LinkedList<ExtendedBluetoothDevice>) LocksNearAdapter.mAddStatusList.clone();
        List<ExtendedBluetoothDevice> settingMode = new ArrayList<>();
        List<ExtendedBluetoothDevice> unSettingMode = new ArrayList<>();
        Collections.sort(mDataList_in, new Comparator<ExtendedBluetoothDevice>() {
            @Override
            public int compare(ExtendedBluetoothDevice data1, ExtendedBluetoothDevice data2) {
                if (data1.getRssi() == data2.getRssi()) {
                    return 0;
                } else {
                    // Sorts by signal strength, strongest first: comparing -50 with -70 gives -1,
                    // so -50 comes first.
                    return (data1.getRssi() < data2.getRssi() ? 1 : -1);
                }
            }
        });
        for (ExtendedBluetoothDevice device : mDataList_in) {
            // Drops devices last seen 5000 ms or more ago. A device seen 4999 ms ago stays listed;
            // one seen 5000 ms ago is skipped.
            if (System.currentTimeMillis() - device.getDate() >= 5 * 1000) {
                continue;
            } else {
                if (device.isSettingMode()) {
                    // contains uses equals, so a repeated device is kept only once, at its first
                    // and strongest position, in whichever group it first joined.
                    if (!settingMode.contains(device)) {
                        if (!unSettingMode.contains(device)) {
                            settingMode.add(device);
                        }
                    }
                } else {
                    if (!settingMode.contains(device)) {
                        if (!unSettingMode.contains(device)) {
                            unSettingMode.add(device);
                        }
                    }
                }
            }
        }

        // Setting-mode locks, which are the only ones that can be initialized, go to the top, and
        // the rest follow, each group still in signal order.
        LocksNearAdapter.mDataList.addAll(0, settingMode);
        LocksNearAdapter.mDataList.addAll(unSettingMode);

        adapter_lock = new LocksNearAdapter(this,R.layout.lock_near_list_item,LocksNearAdapter.mDataList);
        lv_locks.setAdapter(adapter_lock);
        adapter_lock.notifyDataSetChanged();
        // Reposts itself every 1000 ms; only onDestroy's removeCallbacksAndMessages stops the
        // loop.
        tableHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTable();
            }
        }, 1000L);
    }


}
