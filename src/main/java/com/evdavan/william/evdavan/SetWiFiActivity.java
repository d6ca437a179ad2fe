/*
 * Sends WiFi credentials to a meter over Bluetooth and waits for the device's acknowledgement.
 * initView fills the meter id and name from the intent and pre-fills the SSID from the phone's
 * current connection when WiFi is on and the frequency is outside 4900–5900 MHz. The bind button
 * runs setwifi, which validates input, frames the text between a fixed header and tail, appends a
 * CRC and sends it through bluetooth. initBLE_CallBack, run in each onResume, watches incoming
 * notifications; a matching success reply reaches uiHandler as code 0, which toasts and closes the
 * screen.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SetWiFiActivity extends AppCompatActivity {
    private EditText edtwifinam;
    private EditText edtwifipsw;
    private TextView metid;
    private TextView metnam;
    private Button btnBind;
    /**
     * Required: initView calls getMeterID on it, so starting the screen without the meterInfo
     * extra throws.
     */
    private MeterResponse meterInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwifi);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callbacks are set here rather than in onCreate, so they are set again each time the
        // screen returns to the foreground.
        initBLE_CallBack();
    }

    /**
     * Code 0 marks the device's success reply: toast, then finish. Code 1 is the progress toast
     * from setwifi and keeps the screen open.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    if (data != null) {
                        Toast.makeText(SetWiFiActivity.this, data, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                case 1:
                    data = (String) msg.obj;
                    if (data != null) {
                        Toast.makeText(SetWiFiActivity.this, data, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
            }
            return false;
        }
    });

    private void initView() {
        edtwifinam = (EditText) findViewById(R.id.edtwifinam);
        edtwifipsw = (EditText) findViewById(R.id.edtwifipsw);
        metid = (TextView) findViewById(R.id.et_metid);
        metnam = (TextView) findViewById(R.id.et_metnam);
        btnBind = (Button) findViewById(R.id.btn_link_user);
        meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo");
        metid.setText(meterInfo.getMeterID().toString());
        metnam.setText(meterInfo.getName());
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_link_user);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("toolbar clicked...");
                finish();
            }
        });
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setwifi();
            }
        });
        // Each failure to read the current network only shows a hint; the SSID field stays
        // editable for manual entry.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager == null) {
            showProblem(getString(R.string.请开启手机WiFi也可手工输入WiFi名称));
        }else {
            if (!wifiManager.isWifiEnabled()) {
                showProblem(getString(R.string.请开启手机WiFi也可手工输入WiFi名称));
            } else {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                int frequency = wifiInfo.getFrequency();
                if (ssid != null) {
                    // Android reports the SSID wrapped in double quotes, which are stripped before
                    // it is shown.
                    ssid = ssid.replace("\"", "");
                    // 5G频段的WiFi需手工输入
                    if (frequency > 4900 && frequency < 5900) {
                        showProblem(getString(R.string.esptouch1_wifi_5g_shoudong));
                    } else {
                        edtwifinam.setText(ssid);
                    }
                }
            }
        }
    }

    /**
     * Registers two bluetooth listeners: one parses notifications looking for the success reply,
     * the other reacts when the device connects.
     */
    void initBLE_CallBack(){
        bluetooth.onBLECharacteristicValueChange(res -> {
            String msg = bluetooth.bytesToHexString(res);
            // Only 38-character hex strings, i.e. 19-byte replies, whose first two bytes match the
            // first two bytes of the frame setwifi sends are considered; anything else is ignored
            // without a message.
            if (msg.length() != 38 || !msg.substring(0, 4).equals("2F3F")) {
                return;
            }
            // Characters 16 to 33 are bytes 8 through 16 of the reply, nine bytes compared as hex
            // text with the expected reply.
            String code = msg.substring(16, 34);
            String commonReplyHex = "080431303031210D0A";//设置成功的应答
            if (code.equals(commonReplyHex)) {
                Message msg2 = uiHandler.obtainMessage();
                msg2.obj = getString(R.string.设置成功);
                msg2.what = 0;
                uiHandler.sendMessage(msg2);
            }
        });

        //监听手机与设备连接的回调
        bluetooth.onBLEConcenedToDO(() -> {
            // Each time the phone connects to the device, this static method of
            // DeviceDetailActivity is invoked.
            DeviceDetailActivity.offlineReadInstant();
        });
    }
    protected void setwifi() {
        // Without a connection nothing can be sent, so the dialog's OK button closes the screen.
        if (!bluetooth.isconnect()) {
            AlertDialog.Builder ab = new AlertDialog.Builder(SetWiFiActivity.this);
            ab.setTitle(getString(R.string.dishi));
            ab.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });

            ab.setMessage(getString(R.string.请先连接设备蓝牙));
            ab.show();
            return;
        }

        // Each field is capped at 30 characters; with 30 and 30 the payload is 76 characters and
        // the length byte becomes 80, which fits in a byte.
        if ((edtwifinam.getText().length() > 30) || (edtwifipsw.getText().length() > 30)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(SetWiFiActivity.this);
            ab.setTitle(getString(R.string.dishi));
            ab.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });

            ab.setMessage(getString(R.string.数据长度最多输入30位));
            ab.show();
            return;
        }

        if (edtwifinam.getText().toString().equals("")) {
            AlertDialog.Builder ab = new AlertDialog.Builder(SetWiFiActivity.this);
            ab.setTitle(getString(R.string.dishi));
            ab.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });

            ab.setMessage(getString(R.string.请输入WiFi账号));
            ab.show();
            return;
        }

        // Every SSID character must be printable ASCII, 32 (space) through 126; tabs, newlines and
        // non-ASCII letters are rejected, which keeps the later one-byte-per-char cast lossless.
        for (char data : edtwifinam.getText().toString().toCharArray()) {
            if ((data <= 126) && (data >= 32)) {
                continue;
            } else {
                AlertDialog.Builder ab = new AlertDialog.Builder(SetWiFiActivity.this);
                ab.setTitle(getString(R.string.dishi));
                ab.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                ab.setMessage(getString(R.string.WiFi账号不能包含特殊字符));
                ab.show();
                return;
            }
        }
        if (edtwifipsw.getText().toString().equals("")) {
            AlertDialog.Builder ab = new AlertDialog.Builder(SetWiFiActivity.this);
            ab.setTitle(getString(R.string.dishi));
            ab.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            ab.setMessage(getString(R.string.请输入WiFi密码));
            ab.show();
            return;
        }

        // The same printable-ASCII rule as the SSID, applied to the password.
        for (char data : edtwifipsw.getText().toString().toCharArray()) {
            if ((data <= 126) && (data >= 32)) {
                continue;
            } else {
                AlertDialog.Builder ab = new AlertDialog.Builder(SetWiFiActivity.this);
                ab.setTitle(getString(R.string.dishi));
                ab.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                ab.setMessage(getString(R.string.WiFi密码不能包含特殊字符));
                ab.show();
                return;
            }
        }

        List<Byte> Data = new ArrayList<>();
        // Fixed 14-byte header; the byte at index 9 is overwritten below with a length.
        byte[] HeadHex = new byte[]{0x2F, 0x3F, -0x56, -0x56, -0x56, -0x56, -0x56, -0x56, 0x08, 0x78, 0x31, 0x30, 0x30, 0x31};
        // Index 9 holds the payload length plus 4. For SSID "ab" and password "cd" the payload
        // "ssid:ab,password:cd," has 20 characters, so the byte is 24.
        HeadHex[9] = (byte) ((String.format("ssid:%s,password:%s,", edtwifinam.getText(), edtwifipsw.getText())).length() + 4);
        for (int i = 0; i < 14; i++) {
            Data.add(HeadHex[i]);
        }

        // Each character becomes one byte; the range check above guarantees it fits.
        for (char item : (String.format("ssid:%s,password:%s,", edtwifinam.getText(), edtwifipsw.getText())).toCharArray()) {
            Data.add((byte) item);
        }

        // Three fixed tail bytes followed by two zero placeholders that the CRC overwrites.
        byte[] TailHex = new byte[]{0x21, 0x0D, 0x0A, 0x00, 0x00};
        for (int i = 0; i < 5; i++) {
            Data.add(TailHex[i]);
        }
        // For the example above the frame is 14 + 20 + 5 = 39 bytes.
        byte[] DataByte = new byte[Data.size()];
        for (int i = 0; i < Data.size(); i++) {
            DataByte[i] = Data.get(i);
        }
        // 最后两字节为CRC校验
        int[] crc = Utils.crc16(DataByte, 0, DataByte.length - 2);
        DataByte[DataByte.length - 2] = (byte) crc[0];
        DataByte[DataByte.length - 1] = (byte) crc[1];
        bluetooth.easySendData(bluetooth.bytesToHexString(DataByte),true);
        // Sending does not confirm success; this only shows a waiting toast, and completion
        // arrives later through the listener set in initBLE_CallBack.
        Message msg = uiHandler.obtainMessage();
        msg.obj = getString(R.string.请等待结果返回);
        msg.what = 1;
        uiHandler.sendMessage(msg);
    }
    /**
     * The OK button has no listener, so pressing it only dismisses the dialog and the screen stays
     * open.
     */
    private void showProblem(String msg) {
        AlertDialog.Builder ab = new AlertDialog.Builder(SetWiFiActivity.this);
        ab.setTitle(getString(R.string.dishi));
        ab.setPositiveButton(getString(R.string.haode), null);
        ab.setMessage(msg);
        ab.show();
    }

}
