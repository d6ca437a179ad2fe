/*
 * Shows one gas meter's live readings and status, and offers the actions the current account may
 * perform on it. onCreate reads the meter id and room from the launching Intent. onStart inflates
 * the layout, wires the views and calls gasloadmsg, whose callback stores the reply's "value"
 * object in gasMsg and posts message 2 to uiHandler; the handler then rebuilds the action grid
 * (setPermission) and fills the text fields (initData). Each action tile opens a confirmation
 * dialog or another screen, and the confirmed requests are JSON POSTs whose callbacks parse the
 * reply and report back only by posting message codes to uiHandler. Nearly every action reads
 * gasMsg, so it relies on a load having completed.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.entity.bean.gasResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 燃气表详情
 * <p>
 * method: onCreate 创建数据
 * <p>
 * method: onStart 填充UI
 *
 */
public class GasDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Meter id taken from the launch extra's getI(); gasloadmsg sends it as "metid", so loading
     * does not depend on gasMsg.
     */
    private String metid;
    /**
     * Room passed in by the launcher; its idx is sent as "roomid" when loading, and the whole
     * object is forwarded to the edit screen.
     */
    private RoomResponse roomInfo;
    private int accType;
    /**
     * Latest "value" object from a successful load reply; null until then. The load callback
     * replaces it, and initData, setPermission, onClick and every post method read from it.
     */
    private JSONObject gasMsg;
    /**
     * Set by onClick just before the on/off dialog opens; SetRelayCallback reads it only to prefix
     * failure messages (1 gives the gasoff label, 2 the gason label, 0 gives no prefix).
     */
    private int relay = 0;//1: 关阀, 2: 开阀

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getSerializableExtra returns null when an extra is absent, so a launcher that omits
        // "gasInfo" fails at getI(); "roomInfo" must also be present, because gasloadmsg calls
        // getIdx on it.
        super.onCreate(savedInstanceState);
        //进入详情页挂载默认数据
        gasResponse dataResponse = (gasResponse) getIntent().getSerializableExtra("gasInfo");
        metid = dataResponse.getI().toString();
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");
    }


    @Override
    public void onStart() {
        // Runs every time the activity becomes visible again, for example on return from the
        // recharge or edit screens. The layout is therefore re-inflated, all view fields are
        // looked up again, and a fresh load request is sent each time.
        super.onStart();
        setContentView(R.layout.activity_gas_detail);
        initView();
        gasloadmsg();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super; the result of the operation-record screen, started with request
        // code 0, is not acted on here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Action tiles. setPermission places the tiles the account may use into gv_doMore after each
     * successful load.
     */
    private LinearLayout ll_recharge, ll_switchon, ll_switchoff, ll_clear, ll_edit, ll_chart, ll_operRcd, ll_jt;
    private LinearLayout ll_clearqd, ll_delete, ll_more, ll_more_btn, ll_qrcode;
    GridLayout gv_doMore;

    private TextView tv_more;
    private ImageView img_more;
    private TextView tv_nam, tv_meterid, tv_metertp, tv_enm, tv_tkwh2, tv_tom, tv_tok, tv_dt, tv_status, tv_rs, tv_xinhao;

    /**
     * Looks up all views, sets up the toolbar and points every action tile at this activity's
     * onClick. It finishes with an empty grid, so no action tile shows until the first load
     * succeeds.
     */
    private void initView() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same AntiShake guard as the menu handler; onlyClickOne is one shared instance,
                // so a back press and a refresh in quick succession are also filtered against each
                // other.
                if (onlyClickOne.check()) return;
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (onlyClickOne.check()) return false;//过滤重复点击
                int menuId = item.getItemId();
                // Refresh only sends the request; the fields and the grid change later, when
                // message 2 reaches uiHandler.
                if (menuId == R.id.action_refresh) {
                    gasloadmsg();
                }
                return false;
            }
        });
        tv_nam = findViewById(R.id.tv_nam);
        tv_meterid = findViewById(R.id.tv_meterid);
        tv_metertp = findViewById(R.id.tv_metertp);
        tv_enm = findViewById(R.id.tv_enm);
        tv_tkwh2 = findViewById(R.id.tv_tkwh2);
        tv_tom = findViewById(R.id.tv_tom);
        tv_tok = findViewById(R.id.tv_tok);
        tv_status = findViewById(R.id.tv_status);
        tv_rs = findViewById(R.id.tv_rs);
        tv_xinhao = findViewById(R.id.tv_xinhao);
        tv_dt = findViewById(R.id.tv_dt);

        tv_more = findViewById(R.id.tv_more);
        img_more = findViewById(R.id.img_more);
        ll_more = findViewById(R.id.ll_more);
        ll_more_btn = findViewById(R.id.ll_more_btn);
        ll_recharge = findViewById(R.id.ll_recharge);
        ll_switchon = findViewById(R.id.ll_switchon);
        ll_switchoff = findViewById(R.id.ll_switchoff);
        ll_clear = findViewById(R.id.ll_clear);
        ll_edit = findViewById(R.id.ll_edit);
        ll_chart = findViewById(R.id.ll_chart);
        ll_operRcd = findViewById(R.id.ll_operRcd);
        ll_jt = findViewById(R.id.ll_jt);
        ll_clearqd = findViewById(R.id.ll_clearqd);
        ll_delete = findViewById(R.id.ll_delete);
        ll_qrcode = findViewById(R.id.ll_qrcode);
        gv_doMore = findViewById(R.id.gv_doMore);

        // All twelve clickable views share one listener, and onClick tells them apart by view id.
        ll_more_btn.setOnClickListener(this);
        ll_recharge.setOnClickListener(this);
        ll_switchon.setOnClickListener(this);
        ll_switchoff.setOnClickListener(this);
        ll_clear.setOnClickListener(this);
        ll_edit.setOnClickListener(this);
        ll_chart.setOnClickListener(this);
        ll_operRcd.setOnClickListener(this);
        ll_jt.setOnClickListener(this);
        ll_clearqd.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_qrcode.setOnClickListener(this);

        // The grid stays empty until setPermission refills it after a load.
        gv_doMore.removeAllViews();
    }

    /**
     * Copies gasMsg fields into the text views, then picks the status text and colour from the
     * integer "s". fastjson's getIntValue returns 0 for a missing key, and 0 falls into the last
     * branch, which blanks both status views. The whole body sits in a try, so a field of the
     * wrong type stops the fill part way and leaves earlier views updated.
     */
    private void initData() {
        try {
            if (gasMsg != null) {
                tv_nam.setText(gasMsg.getString("nam"));
                tv_meterid.setText(gasMsg.getString("mid"));
                tv_metertp.setText(gasMsg.getString("tN"));
                tv_enm.setText(gasMsg.getString("enm"));
                tv_tkwh2.setText(gasMsg.getString("tkwh2"));
                tv_tok.setText(gasMsg.getString("tok"));
                tv_dt.setText(gasMsg.getString("dt"));
                tv_xinhao.setText(gasMsg.getString("x"));
                tv_tom.setText(gasMsg.getString("tom"));

                // Status 1: shows the lxb string in red and clears the relay label.
                if (gasMsg.getIntValue("s") == 1) {
                    tv_status.setText(getString(R.string.lxb));
                    tv_rs.setText("");
                    tv_status.setTextColor(Color.RED);
                } else if (gasMsg.getIntValue("s") == 2) {//不在线
                    // Status 2: offline text in red and no relay label.
                    tv_status.setText(getString(R.string.offline));
                    tv_rs.setText("");
                    tv_status.setTextColor(Color.RED);
                } else if (gasMsg.getIntValue("s") == 3 || gasMsg.getIntValue("s") == 4) {//3: 开, 4: 关
                    //报警
                    String alarmstr = "";
                    // Statuses 3 and 4 share the alarm check; they differ only in the relay label
                    // set further down.
                    boolean isalarm = false;
                    // Tests bits 0, 1, 5 and 6 of "a" through integer division and parity.
                    // Example: a = 35 gives 35 % 2 = 1 (cichang), 35 / 2 = 17, which is odd
                    // (kaigai), 35 / 32 = 1 (ranqilouqi) and 35 / 64 = 0 (not set), so the text
                    // becomes "cichang kaigai ranqilouqi " in red. Bits 2 to 4 and 7 upward never
                    // affect the text.
                    if (gasMsg.getIntValue("a") % 2 == 1) {
                        alarmstr += getString(R.string.cichang) + " ";
                        isalarm = true;
                    }
                    if ((gasMsg.getIntValue("a") / 2) % 2 == 1) {
                        alarmstr += getString(R.string.kaigai) + " ";
                        isalarm = true;
                    }
                    if ((gasMsg.getIntValue("a") / 32) % 2 == 1) {
                        alarmstr += getString(R.string.ranqilouqi) + " ";
                        isalarm = true;
                    }
                    if ((gasMsg.getIntValue("a") / 64) % 2 == 1) {
                        alarmstr += getString(R.string.ranqichuanganqihuai) + " ";
                        isalarm = true;
                    }
                    if (isalarm) {
                        //有报警 显示红色
                        tv_status.setTextColor(Color.RED);
                    } else {
                        // With no matching bit the status reads as online, in the opaque
                        // 0xff006ab7 colour also used for the open relay label.
                        alarmstr += getString(R.string.online);
                        tv_status.setTextColor(0xff006ab7);
                    }

                    tv_status.setText(alarmstr);


                    // Status 3 shows the "on" label in blue and status 4 the "off" label in red.
                    // The wording comes from the meter id: the water test runs first, then the gas
                    // test, and any other id falls back to the electric wording.
                    if (gasMsg.getIntValue("s") == 3) {
                        if (MeterTypeUtils.isOnlineWater(gasMsg.getString("mid"))) {
                            tv_rs.setText("(" + getString(R.string.wateron) + ")");
                        } else if (MeterTypeUtils.isGas_meter(gasMsg.getString("mid"))) {
                            tv_rs.setText("(" + getString(R.string.gason) + ")");
                        } else
                            tv_rs.setText("(" + getString(R.string.eleon) + ")");
                        tv_rs.setTextColor(0xff006ab7);
                    } else {
                        if (MeterTypeUtils.isOnlineWater(gasMsg.getString("mid"))) {
                            tv_rs.setText("(" + getString(R.string.wateroff) + ")");
                        } else if (MeterTypeUtils.isGas_meter(gasMsg.getString("mid"))) {
                            tv_rs.setText("(" + getString(R.string.gasoff) + ")");
                        } else
                            tv_rs.setText("(" + getString(R.string.eleoff) + ")");
                        tv_rs.setTextColor(Color.RED);
                    }
                } else if (gasMsg.getIntValue("s") == 5) {//从来没连接过
                    // Status 5 overwrites the readings filled in above with "-", so no stale
                    // values show for this meter.
                    tv_status.setText(R.string.neverconnected);
                    tv_status.setTextColor(Color.RED);
                    tv_rs.setText("");
                    tv_enm.setText("-");
                    tv_tkwh2.setText("-");
                    tv_tok.setText("-");
                    tv_dt.setText("-");
                    tv_xinhao.setText("-");
                    tv_tom.setText("-");
                } else if (gasMsg.getIntValue("s") == 6) {
                    //报警
                    String alarmstr = "";
                    // Status 6 runs the same four bit tests but counts the hits. With 0 hits the
                    // status shows online in blue, with exactly 1 it shows that alarm's name, and
                    // with 2 or more the list is replaced by the duogebaojing string. Example: a =
                    // 3 sets bits 0 and 1, so the count is 2 and duogebaojing is shown in red.
                    int alarmnum = 0;
                    if (gasMsg.getIntValue("a") % 2 == 1) {
                        alarmstr += getString(R.string.cichang) + " ";
                        tv_status.setTextColor(Color.RED);
                        alarmnum++;
                    }
                    if ((gasMsg.getIntValue("a") / 2) % 2 == 1) {
                        alarmstr += getString(R.string.kaigai) + " ";
                        tv_status.setTextColor(Color.RED);
                        alarmnum++;
                    }
                    if ((gasMsg.getIntValue("a") / 32) % 2 == 1) {
                        alarmstr += getString(R.string.ranqilouqi) + " ";
                        tv_status.setTextColor(Color.RED);
                        alarmnum++;
                    }
                    if ((gasMsg.getIntValue("a") / 64) % 2 == 1) {
                        alarmstr += getString(R.string.ranqichuanganqihuai) + " ";
                        tv_status.setTextColor(Color.RED);
                        alarmnum++;
                    }
                    if (alarmnum == 0) {
                        alarmstr = getString(R.string.online);
                        tv_status.setTextColor(0xff006ab7);
                    } else if (alarmnum != 1) {
                        alarmstr = getString(R.string.duogebaojing);
                    }
                    tv_status.setText(alarmstr);
                    tv_rs.setText("");
                } else if (gasMsg.getIntValue("s") == 7) {//错误状态
                    // Status 7 shows the czerror string in red.
                    tv_status.setText(getString(R.string.czerror));
                    tv_rs.setText("");
                    tv_status.setTextColor(Color.RED);
                } else {
                    // Any other status, including 0 from a missing "s", blanks both views and
                    // leaves their previous colours unchanged.
                    tv_status.setText("");
                    tv_rs.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按账号权限设置可用操作
     */
    private void setPermission() {
        // Rebuilds the grid from scratch on each load: all eleven tiles are added, then rules
        // remove some of them. Example: an account of type 3 on a meter with mm = 0, whose
        // PersonLimit has home_chart = 1 and every other flag 0, keeps only chart, jt, clearqd and
        // qrcode.
        gv_doMore.removeAllViews();
        gv_doMore.addView(ll_recharge);
        gv_doMore.addView(ll_switchon);
        gv_doMore.addView(ll_switchoff);
        gv_doMore.addView(ll_clear);
        gv_doMore.addView(ll_edit);
        gv_doMore.addView(ll_chart);
        gv_doMore.addView(ll_operRcd);
        gv_doMore.addView(ll_jt);
        gv_doMore.addView(ll_clearqd);
        gv_doMore.addView(ll_delete);
        gv_doMore.addView(ll_qrcode);
        try {
            // Recharge is removed for meters with mm = 1 whatever the account type, and otherwise
            // only for type 3 accounts.
            if (gasMsg.getIntValue("mm") == 1) {
                gv_doMore.removeView(ll_recharge);
            } else {

                if (Host.getAccType() == 3) {
                    gv_doMore.removeView(ll_recharge);
                }
            }

            // Relay switching and editing stay only for account type 1.
            if (Host.getAccType() != 1) {
                gv_doMore.removeView(ll_switchon);
                gv_doMore.removeView(ll_switchoff);
                gv_doMore.removeView(ll_edit);
            }

            // For type 3 accounts, chart, operation record and delete each need their own
            // PersonLimit flag to equal 1; the inner repeat of the type test is always true at
            // this point.
            if (Host.getAccType() == 3) {
                if (!(Host.getAccType() == 3 && Host.getPersonLimit().home_chart == 1)) {
                    gv_doMore.removeView(ll_chart);
                }
                if (!(Host.getAccType() == 3 && Host.getPersonLimit().ele_orderhis == 1)) {
                    gv_doMore.removeView(ll_operRcd);
                }
                if (!(Host.getAccType() == 3 && Host.getPersonLimit().ele_del == 1)) {
                    gv_doMore.removeView(ll_delete);
                }
            }

            // Clearing the remaining amount needs mm = 0 (a missing mm also reads as 0) and either
            // account type 1, or type 3 with ele_clear = 1.
            if (gasMsg.getIntValue("mm") == 0) {
                if (!(Host.getAccType() == 1 || (Host.getAccType() == 3 && Host.getPersonLimit().ele_clear == 1)))
                    gv_doMore.removeView(ll_clear);
            } else {
                gv_doMore.removeView(ll_clear);
            }

            // Type 6 accounts lose the qrcode, clearqd and jt tiles whatever the earlier rules
            // allowed.
            if (Host.getAccType() == 6) {
                gv_doMore.removeView(ll_qrcode);
                gv_doMore.removeView(ll_clearqd);
                gv_doMore.removeView(ll_jt);
            }
        } catch (Exception e) {
            // An exception in any rule hides the whole grid, including tiles already added,
            // instead of showing a partly filtered set.
            gv_doMore.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every case except the "more" toggle reads gasMsg, so these actions require a completed
        // load.
        switch (v.getId()) {
            case R.id.ll_more_btn:
                // Toggles the extra panel between GONE and VISIBLE and swaps its label and arrow
                // to match; VISIBLE and INVISIBLE both count as open here.
                if (ll_more.getVisibility() == View.GONE) {//展开更多
                    ll_more.setVisibility(View.VISIBLE);
                    tv_more.setText(R.string.shouqi);
                    img_more.setImageResource(R.mipmap.up2);
                } else {
                    ll_more.setVisibility(View.GONE);
                    tv_more.setText(R.string.gengduo);
                    img_more.setImageResource(R.mipmap.down2);
                }
                break;
            // Packs the meter into a MeterResponse for RechargeCenterActivity. When "p0" exists,
            // priceID becomes -1 and p0 is used as the price; otherwise priceID is 0 and no price
            // is set. getFloatValue yields 0 for a missing enm or enk.
            case R.id.ll_recharge: {//充值
                MeterResponse meterResponse = new MeterResponse();
                meterResponse.setName(gasMsg.getString("nam"));
                meterResponse.setMeterID(gasMsg.getLong("mid"));

                if (gasMsg.containsKey("p0")) {
                    meterResponse.setPriceID(-1);
                    meterResponse.setPrice(gasMsg.getFloatValue("p0"));
                } else {
                    meterResponse.setPriceID(0);
                }
                meterResponse.setEnm(gasMsg.getFloatValue("enm"));
                meterResponse.setS_enablekwh(gasMsg.getFloatValue("enk"));

                // The secondary price slots are always zeroed and left unnamed; only the single
                // price and the fields below describe the meter.
                meterResponse.setPriceOth(0.0F);
                meterResponse.setPriceOthN("");
                meterResponse.setPriceOth2(0.0F);
                meterResponse.setPriceOthN2("");
                meterResponse.setSellMin(gasMsg.getString("sellmin"));
                meterResponse.setIswifimeter(1);
                meterResponse.setXinhao(gasMsg.getIntValue("x"));
                meterResponse.setMeterModel(gasMsg.getIntValue("mm"));

                meterResponse.setPriceInMet(1);//单价在表内

                Intent intent = new Intent(GasDetailActivity.this, RechargeCenterActivity.class);
                intent.putExtra("meterInfo", meterResponse);
                startActivity(intent);
            }
            break;
            // relay is set before the dialog opens, so it keeps the new value even if the user
            // answers no.
            case R.id.ll_switchon:
                relay = 2;
                switchOn();
                break;
            case R.id.ll_switchoff:
                relay = 1;
                switchOff();
                break;
            // Only opens a confirmation dialog; the request is sent from that dialog's yes button.
            case R.id.ll_clear://清除余量
                clearKwh();
                break;
            // Hands the full meter JSON as a string, plus the room, to the edit screen; onStart
            // reloads the meter when this screen returns.
            case R.id.ll_edit: {//修改
                Intent intent = new Intent(GasDetailActivity.this, GasToAddActivity.class);
                intent.putExtra("roomInfo", roomInfo);
                intent.putExtra("gasMsg", gasMsg.toJSONString());
                startActivity(intent);
            }
            break;
            // The history and QR code screens receive only the name and the numeric meter id.
            case R.id.ll_chart: {//历史曲线
                MeterResponse meterResponse = new MeterResponse();
                meterResponse.setName(gasMsg.getString("nam"));
                meterResponse.setMeterID(gasMsg.getLong("mid"));
                Intent intent = new Intent(GasDetailActivity.this, HistoryActivity.class);
                intent.putExtra("meterInfo", meterResponse);
                startActivity(intent);
            }
            break;
            case R.id.ll_qrcode: {//二维码
                MeterResponse meterResponse = new MeterResponse();
                meterResponse.setName(gasMsg.getString("nam"));
                meterResponse.setMeterID(gasMsg.getLong("mid"));
                Intent intent = new Intent(GasDetailActivity.this, QrCodeActivity.class);
                intent.putExtra("meterInfo", meterResponse);
                startActivity(intent);
            }
            break;
            case R.id.ll_delete:
                deleteMeterShow();
                break;
            // Started for a result with request code 0 and canBlue = 0; onActivityResult does
            // nothing with the result.
            case R.id.ll_operRcd: {//操作记录
                MeterResponse meterResponse = new MeterResponse();
                meterResponse.setName(gasMsg.getString("nam"));
                meterResponse.setMeterID(gasMsg.getLong("mid"));
                meterResponse.setCanBlue(0);
                Intent intent = new Intent(GasDetailActivity.this, OperateRecordActivity.class);
                intent.putExtra("meterInfo", meterResponse);
                startActivityForResult(intent, 0);
            }
            break;
            // Both the theft-clear and tier-reset tiles go through a yes/no dialog before any
            // request is sent.
            case R.id.ll_clearqd://盗用解除
                clearQd();
                break;
            case R.id.ll_jt://解除阶梯
                jtReset();
                break;

        }
    }

    /**
     * 清除余量
     */
    private void clearKwh() {
        // Asks for confirmation; yes calls postClearKwh and no closes the dialog without a
        // request. The title and message are built from the same string, the message with the
        // shifou prefix.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.qingshengyuliang) + "?");
        dialog.setIcon(R.drawable.ic_error);
        String message = getString(R.string.shifou) + getString(R.string.qingshengyuliang) + "?";
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                postClearKwh();
            }
        });
        dialog.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.show();
    }

    /**
     * 解除阶梯
     */
    private void jtReset() {
        // Same yes/no pattern as clearKwh; yes calls postJtRest.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.jietichongzhi) + "?");
        dialog.setIcon(R.drawable.ic_error);
        String message = getString(R.string.shifou) + getString(R.string.jietichongzhi) + "?";
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                postJtRest();
            }
        });
        dialog.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.show();
    }

    /**
     * 清除盗用
     */
    private void clearQd() {
        // Same yes/no pattern; yes calls postClearQd.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.qingchuyichang) + "?");
        dialog.setIcon(R.drawable.ic_error);
        String message = getString(R.string.shifou) + getString(R.string.qingchuyichang) + "?";
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                postClearQd();
            }
        });
        dialog.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.show();
    }

    /**
     * 着闸
     */
    private void switchOn() {
        // yes posts relay value "2", the same code onClick stores in relay for this tile.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.gason) + "?");
        dialog.setIcon(R.drawable.ic_error);
        String message = getString(R.string.shifou) + getString(R.string.gason) + "?";
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                postSetRelay("2");
            }
        });
        dialog.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.show();
    }

    /**
     * 闭阀
     */
    private void switchOff() {
        // yes posts relay value "1", matching relay = 1 set by onClick for this tile.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.gasoff) + "?");
        dialog.setIcon(R.drawable.ic_error);
        String message = getString(R.string.shifou) + getString(R.string.gasoff) + "?";
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                postSetRelay("1");
            }
        });
        dialog.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.show();
    }

    /**
     * 确定删除
     */
    private void deleteMeterShow() {
        // For status 6 the message gets the youdengdai prefix and loses the trailing question
        // mark; every other status uses the plain question.
        String message = getString(R.string.shifousc) + "?";
        if (gasMsg.getIntValue("s") == 6) {
            message = getString(R.string.youdengdai) + getString(R.string.shifousc);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.shanchu));
        dialog.setIcon(R.drawable.ic_error);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                deleteMeter();
            }
        });
        dialog.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.show();
    }

    /**
     * 删除燃气表
     */
    protected void deleteMeter() {
        // Sends the meter id as a one-element JSON array; DeleteMeterCallback then looks up the
        // per-meter result under that same id in the reply's "value" object.
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        JSONArray meterid = new JSONArray();
        meterid.add(gasMsg.getString("mid"));
        params.put("MeterID", meterid);

        // Like the other requests here, it uses 5000 ms limits for connecting, reading and
        // writing, and any failure comes back through the callback's onError.
        OkHttpUtils.postString().url(Host.getDeleteMeterUrl())
                .content(params.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new DeleteMeterCallback());
    }

    /**
     * One shared repeat-click guard for the toolbar's back and menu handlers.
     */
    AntiShake onlyClickOne = new AntiShake();

    /**
     * 清除余量
     */
    protected void postClearKwh() {
        // Body: login id, the meter id from gasMsg and iswifi = 1, the same shape as the relay,
        // tier and theft requests; the relay request adds "Val".
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        params.put("MetID", gasMsg.getString("mid"));
        params.put("iswifi", 1);
        // Prints the full request body, including the login id, to standard output.
        System.out.println("Clear kwh:>" + ">" + params.toJSONString());

        OkHttpUtils.postString().url(Host.getClearKwhUrl())
                .content(params.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000) // 设置连接超时
                .readTimeOut(5000)// 设置读取时间
                .writeTimeOut(5000)//设置写入时间
                .execute(new ClearKwhCallback());
    }

    /**
     * 设置继电器
     */
    protected void postSetRelay(String relayStatus) {
        // relayStatus is sent as a string under "Val"; callers pass "1" or "2".
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        params.put("MetID", gasMsg.getString("mid"));
        params.put("Val", relayStatus);
        params.put("iswifi", 1);

        OkHttpUtils.postString().url(Host.getSetRelayUrl())
                .content(params.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000) // 设置连接超时
                .readTimeOut(5000)// 设置读取时间
                .writeTimeOut(5000)//设置写入时间
                .execute(new SetRelayCallback());
    }

    /**
     * 解除阶梯
     */
    protected void postJtRest() {
        // Same body as postClearKwh, sent to the tier-reset address.
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        params.put("MetID", gasMsg.getString("mid"));
        params.put("iswifi", 1);

        OkHttpUtils.postString().url(Host.gas_clearJtUrl())
                .content(params.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000) // 设置连接超时
                .readTimeOut(5000)// 设置读取时间
                .writeTimeOut(5000)//设置写入时间
                .execute(new postJtRestCallback());
    }

    /**
     * 清除盗用
     */
    protected void postClearQd() {
        // Same body again, sent to the theft-clear address.
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        params.put("MetID", gasMsg.getString("mid"));
        params.put("iswifi", 1);

        OkHttpUtils.postString().url(Host.getClearStealUrl())
                .content(params.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000) // 设置连接超时
                .readTimeOut(5000)// 设置读取时间
                .writeTimeOut(5000)//设置写入时间
                .execute(new postClearQdCallback());
    }

    /**
     * 获取燃气表实时信息
     */
    protected void gasloadmsg() {
        // Uses metid from the Intent rather than gasMsg, so it works for the first load and for
        // every refresh after it.
        JSONObject params = new JSONObject();
        params.put("loginid", Host.getLoginid());
        params.put("roomid", roomInfo.getIdx());
        params.put("metid", metid);

        OkHttpUtils.postString().url(Host.gas_getmsgbyidUrl())
                .content(params.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new gasloadmsgCallback());
    }

    /**
     * 获取燃气表信息
     */
    public class gasloadmsgCallback extends Callback<Map> {
        public gasloadmsgCallback() {
        }

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // msg.what starts at 0, so every path that does not reach the success branch ends in
            // the error dialog.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map respMap = null;
            try {
                String responseString = response.body().string();
                String responseHeader = response.headers().toString();
                respMap = JSONObject.parseObject(responseString);
                // Casting and unboxing "result" throws when it is missing or not an Integer; the
                // catch then reports the exception text.
                if ((Integer) respMap.get("result") == 200) {
                    //成功
                    msg.what = 2;
                    // gasMsg is replaced here before the message is sent, so the handler sees the
                    // new object when it runs case 2.
                    gasMsg = (JSONObject) respMap.get("value");
                } else {
                    // Non-200 results are turned into text by ErrorCodeUtils from the result code
                    // and the "value" payload.
                    String errMess = ErrorCodeUtils.getError(GasDetailActivity.this, (Integer) respMap.get("result"), respMap.get("value"));
                    msg.obj = getString(R.string.requestfailed) + " " + errMess;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // The returned map reaches onResponse, which only logs.
            return respMap;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            // Transport failures such as timeouts also show the error dialog, with the exception
            // message appended.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * 删除表Callback
     */
    public class DeleteMeterCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Delete replies are judged at two levels: the top-level result, then the code stored
            // for this meter inside "value".
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map respMap = null;
            try {
                String responseString = response.body().string();
                String responseHeader = response.headers().toString();
                respMap = JSONObject.parseObject(responseString);
                if ((Integer) respMap.get("result") == 200) {
                    // A 200 with no "value" counts as a successful delete (message 3, which closes
                    // the screen).
                    if (respMap.get("value") != null) {
                        String codeStr;
                        try {
                            // A "value" that is not an object, or a gasMsg without "mid", lands in
                            // the catch and reports fanhuishujucuowu.
                            codeStr = ((JSONObject) respMap.get("value")).getString(gasMsg.getString("mid"));
                        } catch (Exception e) {
                            msg.obj = getString(R.string.fanhuishujucuowu);
                            uiHandler.sendMessage(msg);
                            return respMap;
                        }
                        try {
                            // A missing or "200" per-meter code counts as success. "5014" reports
                            // zhengzaishiyongzhong. Codes containing "#" are split on it, and only
                            // the "4403" prefix is handled: its second part goes to the
                            // bound-meter dialog (message 9). Example: "4403#X" puts X in the
                            // dialog. A bare "4403#" leaves no second element, so temp[1] throws
                            // and the inner catch reports fanhuishujucuowu.
                            if (codeStr != null && !codeStr.equals("200")) {
                                if (codeStr.equals("5014")) {
                                    msg.obj = getString(R.string.zhengzaishiyongzhong) + "! ";
                                    uiHandler.sendMessage(msg);
                                } else if (codeStr.contains("#")) {
                                    String[] temp = codeStr.split("#");
                                    if (temp[0].equals("4403")) {
                                        msg.obj = temp[1];
                                        msg.what = 9;
                                        uiHandler.sendMessage(msg);
                                    } else {
                                        msg.obj = getString(R.string.fanhuishujucuowu) + "! ";
                                        uiHandler.sendMessage(msg);
                                    }
                                } else {
                                    // Other per-meter codes are described through ErrorCodeUtils
                                    // from the top-level result and the whole "value" object, not
                                    // from codeStr.
                                    String errMess = ErrorCodeUtils.getError(GasDetailActivity.this, (Integer) respMap.get("result"), respMap.get("value"));
                                    msg.obj = getString(R.string.shanchushibai) + "! " + errMess;
                                    uiHandler.sendMessage(msg);
                                }
                            } else {
                                msg.obj = getString(R.string.shanchucg) + "! ";
                                msg.what = 3;
                                uiHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            msg.obj = getString(R.string.fanhuishujucuowu) + "! ";
                            uiHandler.sendMessage(msg);
                        }
                    } else {
                        msg.obj = getString(R.string.shanchucg) + "! ";
                        msg.what = 3;
                        uiHandler.sendMessage(msg);
                    }
                } else if ((Integer) respMap.get("result") == 5014) {
                    msg.obj = getString(R.string.zhengzaishiyongzhong) + "! ";
                    uiHandler.sendMessage(msg);
                } else {
                    String errMess = ErrorCodeUtils.getError(GasDetailActivity.this, (Integer) respMap.get("result"), respMap.get("value"));
                    msg.obj = getString(R.string.shanchushibai) + "! " + errMess;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Parse failures are reported with the exception message after the shanchushibai
                // prefix.
                msg.obj = getString(R.string.shanchushibai) + ", " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return respMap;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            // Network failures show a fixed message; the exception text goes only to the log.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + "," + getString(R.string.wanglaocuowu) + " ";
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * 清除余量
     */
    public class ClearKwhCallback extends Callback<Map> {
        public ClearKwhCallback() {
        }

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Every outcome, success included, is sent with what = 0, so success is also shown in
            // the showProblem dialog rather than as a toast.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map respMap = null;
            try {
                String responseString = response.body().string();
                String responseHeader = response.headers().toString();
                respMap = JSONObject.parseObject(responseString);
                // With result 200, a non-null "value" reports qinglingchenggong and a null "value"
                // reports dianliangqinglingshi; neither reloads the meter.
                if ((Integer) respMap.get("result") == 200) {
                    if (respMap.get("value") != null) {
                        msg.what = 0;
                        msg.obj = getString(R.string.qinglingchenggong) + "! ";
                        uiHandler.sendMessage(msg);
                    } else {
                        String codeStr = "";
                        try {
                            codeStr = getString(R.string.dianliangqinglingshi) + "! ";
                        } catch (Exception e) {
                        }
                        msg.obj = codeStr;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    // Non-200 results report dianliangqinglingqin followed by the ErrorCodeUtils
                    // text.
                    String errMess = ErrorCodeUtils.getError(GasDetailActivity.this, (Integer) respMap.get("result"), respMap.get("value"));
                    msg.obj = getString(R.string.dianliangqinglingqin) + "! " + errMess;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Parse failures report dianliangqinglingqin alone, without the exception message.
                msg.obj = getString(R.string.dianliangqinglingqin) + "! ";
                uiHandler.sendMessage(msg);
            }
            return respMap;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", ," + getString(R.string.wanglaocuowu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");

        }
    }

    /**
     * 设置继电器
     */
    public class SetRelayCallback extends Callback<Map> {
        public SetRelayCallback() {
        }

        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Picks the failure prefix from relay, which onClick set: 1 gives the gasoff label, 2
            // the gason label, anything else an empty prefix.
            String relayStr = "";
            if (relay == 1) {
                relayStr = getString(R.string.gasoff);
            } else if (relay == 2) {
                relayStr = getString(R.string.gason);
            }
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map respMap = null;
            try {
                String responseString = response.body().string();
                String responseHeader = response.headers().toString();
                respMap = JSONObject.parseObject(responseString);
                // With result 200, a non-null "value" is shown as requestfailed plus the
                // ErrorCodeUtils text, and only a null "value" shows caozuochenggong. Both go
                // through message 0, and neither reloads the status.
                if ((Integer) respMap.get("result") == 200) {
                    if (respMap.get("value") != null) {
                        String codeStr = "";
                        try {
                            codeStr = getString(R.string.requestfailed) + ErrorCodeUtils.getError(GasDetailActivity.this, (Integer) respMap.get("result"), respMap.get("value"));
                        } catch (Exception e) {
                        }
                        msg.obj = codeStr;
                        uiHandler.sendMessage(msg);
                    } else {

                        msg.obj = getString(R.string.caozuochenggong) + "! ";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    // Example: relay = 1 and result 5014 give the gasoff label, then
                    // qingqiushibai, "! " and the ErrorCodeUtils text.
                    String errMess = ErrorCodeUtils.getError(GasDetailActivity.this, (Integer) respMap.get("result"), respMap.get("value"));
                    msg.obj = relayStr + getString(R.string.qingqiushibai) + "! " + errMess;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Parse failures keep the same prefix and append the exception message.
                msg.obj = relayStr + getString(R.string.qingqiushibai) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return respMap;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", ," + getString(R.string.wanglaocuowu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());

        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * 清除阶梯
     */
    public class postJtRestCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Any result of 200 counts as success here, whatever "value" holds; the reply is shown
            // through message 0.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map respMap = null;
            try {
                String responseString = response.body().string();
                String responseHeader = response.headers().toString();
                respMap = JSONObject.parseObject(responseString);
                if ((Integer) respMap.get("result") == 200) {
                    msg.what = 0;
                    msg.obj = getString(R.string.caozuochenggong) + "! ";
                    uiHandler.sendMessage(msg);

                } else {
                    // Non-200 results show qingqiushibai with the ErrorCodeUtils text; parse
                    // failures show qingqiushibai alone.
                    String errMess = ErrorCodeUtils.getError(GasDetailActivity.this, (Integer) respMap.get("result"), respMap.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + errMess;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai) + "! ";
                uiHandler.sendMessage(msg);
            }
            return respMap;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", ," + getString(R.string.wanglaocuowu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * 清除盗用
     */
    public class postClearQdCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            // Same handling as postJtRestCallback: 200 means success in any case, and every
            // outcome is shown as a dialog through message 0.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map respMap = null;
            try {
                String responseString = response.body().string();
                String responseHeader = response.headers().toString();
                respMap = JSONObject.parseObject(responseString);
                if ((Integer) respMap.get("result") == 200) {
                    msg.what = 0;
                    msg.obj = getString(R.string.caozuochenggong) + "! ";
                    uiHandler.sendMessage(msg);

                } else {
                    String errMess = ErrorCodeUtils.getError(GasDetailActivity.this, (Integer) respMap.get("result"), respMap.get("value"));
                    msg.obj = getString(R.string.qingqiushibai) + "! " + errMess;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai) + "! ";
                uiHandler.sendMessage(msg);
            }
            return respMap;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", ," + getString(R.string.wanglaocuowu);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());

        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there; the callbacks
     * reach the UI only through this handler. Message codes not listed below are ignored.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 carries a ready-made text in obj and shows it in the showProblem dialog,
                // for failures and plain success notices alike.
                case 0: {//错误提示
                    String errMess = (String) msg.obj;
                    showProblem(errMess);
                }
                break;
                // Case 9 carries the text after "#" from a 4403 delete reply in obj and shows it
                // in a close-only dialog.
                case 9: {//设备被绑定了
                    AlertDialog.Builder dialog = new AlertDialog.Builder(GasDetailActivity.this);
                    dialog.setTitle(getString(R.string.mofashanchu));
                    dialog.setIcon(R.drawable.ic_error);
                    dialog.setMessage(" " + getString(R.string.benbiaobangdingzaile) + "：" + msg.obj);
                    dialog.setPositiveButton(getString(R.string.guanbi), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // Skipped once the activity is destroyed, because a dialog cannot be shown on
                    // a destroyed activity's window.
                    if (!isDestroyed()) dialog.show();
                }
                break;
                // Case 2 follows a successful load: the grid is rebuilt, then the fields are
                // filled from the new gasMsg, then a short toast confirms.
                case 2: {
                    setPermission();
                    initData();
                    Toast.makeText(GasDetailActivity.this, R.string.jiazaiwanc, Toast.LENGTH_SHORT).show();
                }
                break;
                // Case 3 follows a successful delete: the success text shows as a toast and the
                // screen closes.
                case 3: {//删除表,退出当前页
                    String errMess = (String) msg.obj;
                    Toast.makeText(GasDetailActivity.this, errMess, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            return false;
        }
    });

    /**
     * Shows errMsg in a dialog with a single button. runOnUiThread runs the block at once when
     * already on the UI thread (as it is when called from uiHandler) and posts it there otherwise.
     */
    public void showProblem(final String errMsg){
        runOnUiThread(()->{
            AlertDialog.Builder dialog = new AlertDialog.Builder(GasDetailActivity.this);
            dialog.setTitle(getString(R.string.dishi));
            // A null listener means the button only dismisses the dialog.
            dialog.setPositiveButton(getString(R.string.haode), null);
            dialog.setMessage(errMsg);
            // The same destroyed-activity check as case 9, since a reply can arrive after the
            // screen has closed.
            if (!isDestroyed()) dialog.show();
        });
    }
}
