/*
 * Puts a device onto the phone's current Wi-Fi with the ESPTouch v2 provisioner. onCreate builds
 * the views and the provisioner and may ask for the location permission. showWifi runs on every
 * resume and after each permission answer: it refreshes ssid and bssid and decides whether the
 * confirm button can be used. startProvisioning turns those fields and the typed password into a
 * request. Its listener writes progress into tvResult through runOnUiThread, and onDestroy stops
 * any run still in progress.
 */
package com.evdavan.william.esptouch;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.espressif.iot.esptouch2.provision.EspProvisioner;
import com.espressif.iot.esptouch2.provision.EspProvisioningListener;
import com.espressif.iot.esptouch2.provision.EspProvisioningRequest;
import com.espressif.iot.esptouch2.provision.IEspProvisioner;
import com.evdavan.william.evdavan.R;

import java.nio.charset.StandardCharsets;

/**
 * ESPTouch (SmartConfig) Wi-Fi setup of a device, reached from DeviceConnActivity. It shows the
 * Wi-Fi the phone is on, takes that network's password and hands both to the provisioner, then
 * shows the provisioner's answers under the button. Devices only join 2.4 GHz networks, so a
 * 5 GHz connection is refused.
 */
public class EspTouchActivity extends AppCompatActivity {
    private TextView tvSsid;
    private TextView tvBssid;
    private TextView tvResult;
    private EditText edtPsw;
    private Button btnConfirm;
    /** SSID of the phone's current Wi-Fi without quotes, or null when there is none. */
    private String ssid;
    /**
     * Read together with ssid in showWifi and turned into bytes by bssidBytes; it is null whenever
     * ssid is null.
     */
    private String bssid;
    /**
     * Created once in onCreate. While it reports isProvisioning, showWifi leaves the status text
     * and the button alone.
     */
    private IEspProvisioner provisioner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esptouch);
        initView();
        // Must exist before the first onResume, because showWifi asks it isProvisioning.
        provisioner = new EspProvisioner(getApplicationContext());
        // From Android 8.1 on the SSID reads "<unknown ssid>" without the location permission.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which ignores request code 0 and
            // simply reruns showWifi, so a newly granted permission shows the real SSID.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because the user may have switched networks while the screen was
        // hidden.
        showWifi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showWifi();
    }

    @Override
    protected void onDestroy() {
        // The provisioner is created in onCreate, so it is never null here.
        provisioner.stopProvisioning();
        super.onDestroy();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_esptouch);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle(getString(R.string.esptouch_title));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSsid = (TextView) findViewById(R.id.tv_esptouch_ssid);
        tvBssid = (TextView) findViewById(R.id.tv_esptouch_bssid);
        edtPsw = (EditText) findViewById(R.id.edt_esptouch_psw);
        btnConfirm = (Button) findViewById(R.id.btn_esptouch_confirm);
        tvResult = (TextView) findViewById(R.id.tv_result);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProvisioning();
            }
        });
    }

    /** Reads the current Wi-Fi; the button works only on a 2.4 GHz network. */
    private void showWifi() {
        // Cleared first, so Wi-Fi being off, no network (network id -1) or an unreadable SSID all
        // leave ssid null and disable the button below.
        ssid = null;
        bssid = null;
        int frequency = 0;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
                String s = wifiInfo.getSSID();
                if (s != null && !s.equals("<unknown ssid>")) {
                    // getSSID wraps a UTF-8 name in double quotes.
                    if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
                        // For example "Home" is 6 characters, and substring(1, 5) gives Home.
                        s = s.substring(1, s.length() - 1);
                    }
                    ssid = s;
                    bssid = wifiInfo.getBSSID();
                    frequency = wifiInfo.getFrequency();
                }
            }
        }
        tvSsid.setText(getString(R.string.esptouch_ssid, ssid == null ? "" : ssid));
        tvBssid.setText(getString(R.string.esptouch_bssid, bssid == null ? "" : bssid));
        // During a run, the status text and the disabled button belong to the provisioning
        // listener, so only the network labels are refreshed.
        if (provisioner.isProvisioning()) {
            return;
        }
        if (ssid == null) {
            tvResult.setText(getString(R.string.esptouch_no_wifi));
            btnConfirm.setEnabled(false);
        } else if (frequency > 4900 && frequency < 5900) {
            tvResult.setText(getString(R.string.esptouch_wifi_5g));
            btnConfirm.setEnabled(false);
        } else {
            tvResult.setText("");
            btnConfirm.setEnabled(true);
        }
    }

    private void startProvisioning() {
        // Guards against a click after the network vanished or while a run is in progress; in both
        // cases showWifi normally keeps the button disabled.
        if (ssid == null || provisioner.isProvisioning()) {
            return;
        }
        String password = edtPsw.getText().toString();
        // An empty password field is sent as a null password. The SSID goes as UTF-8 bytes, and
        // the BSSID as the 6 bytes from bssidBytes, or null when it cannot be parsed.
        EspProvisioningRequest request = new EspProvisioningRequest.Builder(getApplicationContext())
                .setSSID(ssid.getBytes(StandardCharsets.UTF_8))
                .setBSSID(bssidBytes(bssid))
                .setPassword(password.isEmpty() ? null : password.getBytes(StandardCharsets.UTF_8))
                .build();
        // Stays disabled until the listener's onStop enables it again.
        btnConfirm.setEnabled(false);
        provisioner.startProvisioning(request, new EspProvisioningListener() {
            @Override
            public void onStart() {
                // Listener calls may come from the provisioner's own threads, so every view update
                // goes through runOnUiThread.
                runOnUiThread(() -> tvResult.setText(getString(R.string.esptouch_started)));
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(() -> tvResult.setText(getString(R.string.esptouch_error, e.getMessage())));
            }

            @Override
            public void onStop() {
                runOnUiThread(() -> {
                    // Appended rather than set, so an earlier start or error message stays visible
                    // above the stop notice.
                    tvResult.append("\n" + getString(R.string.esptouch_stopped));
                    btnConfirm.setEnabled(true);
                });
            }
        });
    }

    /** "aa:bb:cc:dd:ee:ff" as 6 bytes; null when it is not in that form. */
    private static byte[] bssidBytes(String bssid) {
        if (bssid == null) {
            return null;
        }
        // Anything other than exactly 6 colon-separated parts gives null, such as an empty string
        // or a dash-separated address, which splits into 1 part.
        String[] parts = bssid.split(":");
        if (parts.length != 6) {
            return null;
        }
        byte[] out = new byte[6];
        try {
            for (int i = 0; i < 6; i++) {
                // Each part is parsed as base 16: aa gives 170, which is stored as the byte -86.
                out[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        } catch (NumberFormatException e) {
            // One non-hex part makes the whole address null, so the request is built with a null
            // BSSID and not a partial one.
            return null;
        }
        return out;
    }
}
