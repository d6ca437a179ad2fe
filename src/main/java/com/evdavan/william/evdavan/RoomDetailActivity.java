/*
 * Shows one rental room's details and fee breakdown, and offers the actions the account may use.
 * Each start re-fetches the room; network callbacks parse the replies and post typed messages to
 * uiHandler, which re-inflates the layout, prunes the action tiles and fills the fields. Check-out
 * scans every lock of the room for fingerprints, passcodes and IC cards whose names carry an owner
 * id other than Host.getOwnerID(). It deletes each one on the lock and then on the server, and
 * only then posts the check-out. Room deletion likewise resets and unregisters each lock first,
 * advancing through shared list and index fields.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.entity.bean.ttlockFingerResponse;
import com.evdavan.william.entity.bean.ttlockicResponse;
import com.evdavan.william.entity.bean.ttlocknumpswResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Serves as the click listener for every action tile and the extra-fee label. Which tiles stay
 * visible depends on the room's rent state and on the account type read from Host.
 */
public class RoomDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One progress dialog is reused by every request. Each uiHandler message dismisses it, and
     * chains that run several steps show it again for each step.
     */
    private ProgressDialog waitingDialog;
    /**
     * The launching intent supplies this only for its index. LoadDataCallback then replaces it
     * with the server copy, and that copy is what child screens receive and what is returned as
     * the result.
     */
    private RoomResponse roomInfo;
    private String fromUnbindMet;

    //签发缴费完成后的返回信息
    private String billData = "";
    //返回所需要的父选项id
    private int back_groupPosition = -1;
    //返回所需要的子选项id
    private int back_childPosition = -1;
    /**
     * Four period labels filled in initView. The room's rent_unit indexes this array wherever a
     * period is printed, so only values 0 to 3 work; any other value throws inside initData's try
     * block.
     */
    String[] unit_ary;//周期单位

    /**
     * Detail text views, bound again by initView after every re-inflation, so they always point
     * into the layout currently on screen.
     */
    private TextView tv_town_detail;
    private TextView tv_name_detail;
    private TextView tv_fee_detail;
    private TextView tv_rentEndDate_detail;
    /**
     * Countdown labels beside the lease end and check-out dates. initData writes a remaining or
     * overdue day count into them.
     */
    private TextView tv_rentEndDate_cnt;
    private TextView tv_buyfee_detail;
    private TextView tv_pledge_detail;
    private TextView tv_period_detail;
    private TextView tv_ckout_detail;
    private TextView tv_user_detail;
    private TextView tv_ckout_cnt;
    /**
     * Shows the room's warm-day count between the R.string.diqian and R.string.tian labels.
     */
    private TextView tv_warmcnt;
    private TextView tv_indate_detail;
    private TextView tv_unit_detail;//租期单位
    private TextView tv_feeoth;//附加费
    private TextView tv2;//入住/退房按钮文字

    /**
     * Grid of action tiles. setPermission removes children from it, and a removed tile does not
     * come back in that layout, so a fresh layout is inflated before each pruning.
     */
    private GridLayout gv_doMore;//签发、退房、编辑、删除

    private LinearLayout ll_ckout_detail;
    private LinearLayout ll_rentEndDate_detail;
    private LinearLayout ll_indate_detail;
    private ImageView img2;//入住/退房图标
    private LinearLayout ll_rent;//签发
    private LinearLayout ll_inout;//入住
    private LinearLayout ll_manage;//管理
    private LinearLayout ll_sendNotice;//发送通知
    private LinearLayout ll_edit;//编辑
    private LinearLayout ll_delete;//删除
    private LinearLayout ll_agreement;//协议
    private LinearLayout ll_sellHis;//签发历史
    private LinearLayout ll_dueon;//通电/水
    private LinearLayout ll_dueoff;//断电/水

    /**
     * Read from Host on each start. setPermission uses it to hide the notice and power/water tiles
     * for type 6.
     */
    private int accType;//账号类型


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and loading are done in onStart instead, so they repeat every time the screen
        // becomes visible again.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Inflating here means that returning from editing, recharge or any other child screen
        // rebuilds this screen and reloads the room.
        setContentView(R.layout.activity_room_detail);

        accType = Host.getAccType();
        // Must follow setContentView, because it looks up views in the layout that was just set.
        initView();
        // Only the index of the passed room is used here; the displayed fields come from the fresh
        // copy fetched next. A missing extra makes the next line throw.
        roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");
        //获取最新房间信息
        LoadData(roomInfo.getIdx().toString());
    }

    @Override
    public void onBackPressed() {
        //点击系统返回按钮触发
        Intent intent = new Intent();
        // Hands the latest room copy and the list positions back to the caller under result code
        // 0x2. A successful deletion returns 0x1 instead.
        intent.putExtra("roomInfo", roomInfo);
        intent.putExtra("groupPosition", back_groupPosition);
        intent.putExtra("childPosition", back_childPosition);
        this.setResult(0x2, intent);
        this.finish();
    }

    /**
     * Sets up toolbar behaviour, creates the waiting dialog once, and binds every view and click
     * listener. It runs from onStart and again after each successful load, because both re-inflate
     * the layout and leave the earlier view references detached.
     */
    private void initView() {
        //周期单位组
        unit_ary = new String[]{getString(R.string.ri), getString(R.string.yue), getString(R.string.jidu), getString(R.string.nian)};
        //*********************顶部导航基本设置*****************************/
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);//设置导航栏图标
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);//设置右上角的填充菜单
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
        // The navigation arrow returns the same result as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("roomInfo", roomInfo);
                intent.putExtra("groupPosition", back_groupPosition);
                intent.putExtra("childPosition", back_childPosition);
                setResult(0x2, intent);
                finish();
            }

        });

        //**********************右上角的填充菜单**********************
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // A refresh reloads the data. The layout is re-inflated when the load succeeds, so
                // the menu follows the room's current state.
                if (item.getItemId() == R.id.action_refresh) {
                    LoadData(roomInfo.getIdx().toString());
                }

                // Returns false for every item, so the click is reported as not consumed.
                return false;
            }
        });


        // The dialog is built once and kept across starts, although initView runs from onStart.
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(RoomDetailActivity.this);//等待动画
            setWaitingDialog();//等待动画设置
        }

        //按钮设置
        gv_doMore = findViewById(R.id.gv_doMore);
        // Each lookup below targets the layout just inflated, and each runs again whenever that
        // layout is replaced.
        img2 = findViewById(R.id.img_2);
        tv2 = findViewById(R.id.tv_2);
        tv_town_detail = findViewById(R.id.tv_town_detail);
        tv_name_detail = findViewById(R.id.tv_name_detail);
        tv_fee_detail = findViewById(R.id.tv_fee_detail);//租金
        tv_feeoth = findViewById(R.id.tv_feeoth);//附加费
        tv_rentEndDate_detail = findViewById(R.id.tv_rentEndDate_detail);//租约结束日期
        tv_buyfee_detail = findViewById(R.id.tv_buyfee_detail);
        tv_pledge_detail = findViewById(R.id.tv_pledge_detail);
        tv_period_detail = findViewById(R.id.tv_period_detail);
        tv_ckout_detail = findViewById(R.id.tv_ckout_detail);
        tv_user_detail = findViewById(R.id.tv_user_detail);
        tv_indate_detail = findViewById(R.id.tv_indate_detail);
        tv_unit_detail = findViewById(R.id.tv_unit_detail);  //租期单位
        tv_ckout_cnt = findViewById(R.id.tv_ckout_cnt);
        tv_rentEndDate_cnt = findViewById(R.id.tv_rentEndDate_cnt);
        tv_warmcnt = findViewById(R.id.tv_warmcnt);
        ll_ckout_detail = findViewById(R.id.ll_ckout_detail);
        ll_rentEndDate_detail = findViewById(R.id.ll_rentEndDate_detail);
        ll_indate_detail = findViewById(R.id.ll_indate_detail);
        ll_rent = findViewById(R.id.ll_rent);//签发
        ll_inout = findViewById(R.id.ll_inout);//入住退房
        ll_manage = findViewById(R.id.ll_manage);//管理
        ll_sendNotice = findViewById(R.id.ll_sendNotice);//发送通知
        ll_edit = findViewById(R.id.ll_edit);//编辑
        ll_delete = findViewById(R.id.ll_delete);//删除
        ll_agreement = findViewById(R.id.ll_agreement);//协议
        ll_sellHis = findViewById(R.id.ll_sellHis);//签发租金历史
        ll_dueon = findViewById(R.id.ll_dueon);//通电/水
        ll_dueoff = findViewById(R.id.ll_dueoff);//断电/水
        // Every action tile and the extra-fee label share this activity's onClick, which
        // dispatches on the view id.
        ll_rent.setOnClickListener(this);
        ll_inout.setOnClickListener(this);
        ll_manage.setOnClickListener(this);
        ll_sendNotice.setOnClickListener(this);
        ll_edit.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_agreement.setOnClickListener(this);
        ll_sellHis.setOnClickListener(this);
        ll_dueon.setOnClickListener(this);
        ll_dueoff.setOnClickListener(this);
        // Tapping the extra-fee label opens a dialog showing feeOthStr, the text built in
        // initData.
        tv_feeoth.setOnClickListener(this);
    }

    /**
     * 展示数据
     * **/
    private void initData() {
        // Fills the fields from roomInfo inside one try block. The first failure stops the filling
        // and leaves the remaining views as the layout defines them. Failures include a date
        // shorter than ten characters, a rent_unit outside 0 to 3, or a null field.
        try {
            // Nothing is filled while no room has been loaded.
            if (roomInfo != null) {
                tv_town_detail.setText(roomInfo.getTown().toString());
                tv_name_detail.setText(roomInfo.getNam().toString());
                // For example, rent_unit 1 picks the second label of unit_ary, followed by
                // R.string.zu.
                tv_unit_detail.setText(unit_ary[roomInfo.getRent_unit()] + getString(R.string.zu));//按周期单位租
                tv_fee_detail.setText(roomInfo.getFee().toString() + getString(R.string.yuan) + "/" + unit_ary[roomInfo.getRent_unit()]);//比如xxx元/月
                // Only the first ten characters, the yyyy-MM-dd part, are shown. The same trimming
                // is applied to the check-out and move-in dates.
                tv_rentEndDate_detail.setText(roomInfo.getRentDue().toString().substring(0, 10));
                tv_buyfee_detail.setText(roomInfo.getBuyfee().toString());
                tv_period_detail.setText(roomInfo.getPeriod().toString());
                tv_ckout_detail.setText(roomInfo.getCkout().toString().substring(0, 10));

                // The warm-day count is shown between two label strings.
                tv_warmcnt.setText(getString(R.string.diqian) + roomInfo.getWarmDayCnt() + getString(R.string.tian));

                //判断到期过期
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                // Today is formatted and then parsed back, so both sides of each difference are
                // midnight dates and the gap is a whole number of days.
                Date currentTime = new Date();//当前时间
                String date = formatter.format(currentTime);//格式化时间，去掉多余的时分秒
                Date today = formatter.parse(date);//的到当前时间
                Date rentDate = formatter.parse(roomInfo.getRentDue().substring(0, 10));//租约到期时间
                Date ckDate = formatter.parse(roomInfo.getCkout().substring(0, 10));//退房到期时间

                // The millisecond gap divided by 86,400,000 gives days. A due date three days
                // after today yields 3; one two days before yields -2.
                long rentDateIntervalDays = (rentDate.getTime() - today.getTime()) / (24 * 60 * 60 * 1000);
                long ckDateIntervalDays = (ckDate.getTime() - today.getTime()) / (24 * 60 * 60 * 1000);
                //租期
                if (rentDateIntervalDays > 0) {
                    // Only a positive gap counts as remaining. A due date of today gives 0 and
                    // takes the red overdue branch, showing 0 days.
                    tv_rentEndDate_cnt.setText("(" + getString(R.string.shengyu) + rentDateIntervalDays + getString(R.string.tian) + ")");
                    tv_rentEndDate_cnt.setTextColor(Color.parseColor("#8A000000"));
                } else {
                    // The negative gap is flipped so the overdue count prints as positive; for
                    // example, -2 shows as 2.
                    tv_rentEndDate_cnt.setText("(" + getString(R.string.yuqi) + (rentDateIntervalDays * -1) + getString(R.string.tian) + ")");
                    tv_rentEndDate_cnt.setTextColor(Color.RED);
                }

                //有效期
                if (ckDateIntervalDays > 0) {
                    // The check-out date follows the same rule as the lease end date.
                    tv_ckout_cnt.setText("(" + getString(R.string.shengyu) + ckDateIntervalDays + getString(R.string.tian) + ")");
                    tv_ckout_cnt.setTextColor(Color.parseColor("#8A000000"));
                } else {
                    tv_ckout_cnt.setText("(" + getString(R.string.yuqi) + (ckDateIntervalDays * -1) + getString(R.string.tian) + ")");
                    tv_ckout_cnt.setTextColor(Color.RED);
                }

                // A user id of 0 means no tenant is bound, and the R.string.weibangding text is
                // shown instead of a name.
                if (roomInfo.getUserid() == 0)
                    tv_user_detail.setText(getString(R.string.weibangding));//未绑定
                else
                    tv_user_detail.setText(roomInfo.getUserN().toString());

                //房间已出租，显示退房
                if (roomInfo.getHaveRent() == 1) {
                    // haveRent 1 shows check-out wording and reveals the lease dates; any other
                    // value shows check-in wording and hides them. Pledge example: pledge_need
                    // 1000 with pledge 600 shows 1000 followed by R.string.haiqian and 400. When
                    // the paid pledge reaches or exceeds the required amount, the paid amount is
                    // shown with R.string.yijiaona.
                    if (roomInfo.getPledge_need() > roomInfo.getPledge())
                        tv_pledge_detail.setText(roomInfo.getPledge_need().toString() + "(" + getString(R.string.haiqian) + (roomInfo.getPledge_need() - roomInfo.getPledge()) + ")");//押金
                    else
                        tv_pledge_detail.setText(roomInfo.getPledge().toString() + "(" + getString(R.string.yijiaona) + ")");//押金
                    img2.setImageResource(R.mipmap.checkout);
                    tv2.setText(R.string.checkout);
                    ll_ckout_detail.setVisibility(View.VISIBLE);
                    ll_rentEndDate_detail.setVisibility(View.VISIBLE);
                    ll_indate_detail.setVisibility(View.VISIBLE);
                    // The move-in date exists only for a rented room, so it is filled only in this
                    // branch.
                    tv_indate_detail.setText(roomInfo.getInDate().toString().substring(0, 10));

                } else {
                    tv_pledge_detail.setText(roomInfo.getPledge_need().toString());//押金
                    img2.setImageResource(R.mipmap.checkin);
                    tv2.setText(R.string.checkin);
                    ll_ckout_detail.setVisibility(View.GONE);
                    ll_rentEndDate_detail.setVisibility(View.GONE);
                    ll_indate_detail.setVisibility(View.GONE);

                }

                //附加值明细
                String tmp = "";
                // Sum of all extra fees. It is subtracted from the total fee to get the base rent
                // shown in the breakdown.
                float feeOth_sumV = 0;
                // feeOth holds JSON array text of objects with a numeric v and a name n. An empty
                // string means there are no extras, while a null value throws and ends initData.
                if (!roomInfo.getFeeOth().equals("")) {
                    JSONArray jsonArray = JSONObject.parseArray(roomInfo.getFeeOth());
                    // Each entry adds its amount to the sum and appends a segment of the form " +
                    // 100.0", followed by the currency, the unit and the entry name in brackets.
                    for (JSONObject j : jsonArray.toJavaList(JSONObject.class)) {
                        feeOth_sumV += j.getFloatValue("v");
                        tmp = tmp + " + " + j.getFloatValue("v") + getString(R.string.yuan) + "/" + unit_ary[roomInfo.getRent_unit()] + "(" + j.getString("n") + ")";
                    }
                }
                // With no extras the label stays hidden, so its breakdown dialog cannot be opened.
                if (tmp.length() == 0) {
                    tv_feeoth.setVisibility(View.GONE);
                } else {
                    // Worked example: fee 1200 with extras 100 and 50 gives a sum of 150. The text
                    // reads 1200 labelled R.string.zujin = 1050.0 labelled R.string.fangzu + 100.0
                    // (first name) + 50.0 (second name), with each amount followed by the currency
                    // and period unit.
                    feeOthStr = roomInfo.getFee().toString() + getString(R.string.yuan) + "/" + unit_ary[roomInfo.getRent_unit()]
                            + "(" + getString(R.string.zujin) + ") = "
                            + (roomInfo.getFee() - feeOth_sumV) + getString(R.string.yuan) + "/" + unit_ary[roomInfo.getRent_unit()]
                            + "(" + getString(R.string.fangzu) + ")" + tmp + " ";
                    tv_feeoth.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed to the log; the screen keeps whatever was filled before
            // the failure.
            e.printStackTrace();
        }
    }

    /***
     * 根据权限，设置页面菜单
     **/
    private void setPermission() {
        // Removes the action tiles that the room state and the account may not use. For account
        // type 3 it reads Host.getPersonLimit(), where a flag of 0 withholds the matching action;
        // type 6 loses most actions outright. removeView on a tile that is already gone changes
        // nothing.
        try {
            // Unrented room: the issuing and billing-history tiles always go. Delete and check-in
            // stay only for accounts that are allowed them.
            if (roomInfo.getHaveRent() == 0) {//未出租
                gv_doMore.removeView(ll_rent);//移出签发
                gv_doMore.removeView(ll_sellHis);//移出签发账单历史
                if (Host.getAccType() == 6 || (Host.getAccType() == 3 && Host.getPersonLimit().room_del == 0)) {//无删除房间权限
                    gv_doMore.removeView(ll_delete);
                }
                if (Host.getAccType() == 6 || (Host.getAccType() == 3 && Host.getPersonLimit().room_checkin == 0)) {//无入住权限
                    gv_doMore.removeView(ll_inout);
                }
            } else {
                // Rented room: type 6 keeps issuing only while the room's canpay flag is non-zero,
                // and type 3 only with room_sell. The delete tile is never offered for a rented
                // room.
                if (Host.getAccType() == 6 && roomInfo.getCanpay() == 0) {//不可缴费
                    gv_doMore.removeView(ll_rent);
                } else if (Host.getAccType() == 3 && Host.getPersonLimit().room_sell == 0) {
                    gv_doMore.removeView(ll_rent);
                }
                gv_doMore.removeView(ll_delete);//不显示删除
                // The check-out tile stays only for accounts other than type 6 and, for type 3,
                // only when room_checkout is set.
                if (Host.getAccType() == 6 || (Host.getAccType() == 3 && Host.getPersonLimit().room_checkout == 0)) {
                    gv_doMore.removeView(ll_inout);//不显示退房
                }
                if (Host.getAccType() == 3 && Host.getPersonLimit().room_sell == 0) {
                    gv_doMore.removeView(ll_sellHis);//移出签发账单历史
                }
            }
            // The edit and manage rules below apply in both rent states.
            if (Host.getAccType() == 6 || (Host.getAccType() == 3 && Host.getPersonLimit().room_edit == 0)) {//没有房间编辑权限
                gv_doMore.removeView(ll_edit);//不显示编辑
            }
            if (Host.getAccType() == 3 && Host.getPersonLimit().room_dev == 0) {//无权限管理房间设备
                gv_doMore.removeView(ll_manage);//不显示管理
            }
            //账号类型为6时隐藏不可用的功能
            if (accType == 6) {
                // Type 6 also loses the notice and power/water tiles.
                gv_doMore.removeView(ll_sendNotice);
                gv_doMore.removeView(ll_dueon);
                gv_doMore.removeView(ll_dueoff);
            }
            //未出租或无合同时隐藏合同
            if (roomInfo.getHaveRent() != 1 || roomInfo.getIsRead() == -1) {
                // The agreement tile needs a rented room whose isRead is not -1.
                gv_doMore.removeView(ll_agreement);
            }

        } catch (Exception e) {
            // Any exception hides the whole grid rather than leaving it partly pruned.
            gv_doMore.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Configures the shared dialog. The back key cancels it, outside touches do not, and the extra
     * cancel button only dismisses it. Neither stops a request already running; that request's
     * later message still reaches uiHandler.
     */
    protected void setWaitingDialog() {
        waitingDialog.setMessage(getString(R.string.chulizhong));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 界面配置和跳转
     */
    @Override
    public void onClick(View view) {
        // Every tile that opens another screen passes the current roomInfo under the roomInfo
        // extra.
        Intent intent;
        // Dispatches on the clicked view's id. Ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.ll_agreement:
                intent = new Intent(RoomDetailActivity.this, roomAgreeMentActivity.class);
                intent.putExtra("roomInfo", roomInfo);
                startActivity(intent);
                break;
            case R.id.ll_delete:
                // Deletion starts by listing the room's locks; uiHandler asks for confirmation
                // once the list arrives.
                getLocks2();
                break;
            case R.id.ll_dueoff:
                // Value 1 selects the R.string.duan wording and is sent as val; the ll_dueon tile
                // sends 2.
                relayRoom(1);
                break;
            case R.id.ll_dueon:
                relayRoom(2);
                break;
            case R.id.ll_edit:
                intent = new Intent(RoomDetailActivity.this, editRoomActivity.class);
                intent.putExtra("roomInfo", roomInfo);
                startActivity(intent);
                break;
            case R.id.ll_inout:
                // Depending on the rent state, this either opens check-in editing or starts the
                // check-out chain.
                checkinoutShow();
                break;
            case R.id.ll_manage://房间设备管理
                intent = new Intent(RoomDetailActivity.this, RoomDevicesListActivity.class);
                intent.putExtra("roomInfo", roomInfo);
                startActivity(intent);
                break;
            case R.id.ll_rent:
                intent = new Intent(RoomDetailActivity.this, RoomRechargeActivity.class);
                intent.putExtra("roomInfo", roomInfo);
                startActivity(intent);
                break;
            case R.id.ll_sellHis:
                intent = new Intent(RoomDetailActivity.this, RoomSellHisActivity.class);
                intent.putExtra("roomInfo", roomInfo);
                startActivity(intent);
                break;
            case R.id.ll_sendNotice:
                // Notice sending only shows a toast.
                Toast.makeText(this, getString(R.string.jianshezhong) + "，" + getString(R.string.jingqingjidai) + "!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_feeoth:
                AlertDialog.Builder builder = new AlertDialog.Builder(RoomDetailActivity.this);
                builder.setTitle(getString(R.string.xiangqing));
                builder.setPositiveButton(getString(R.string.zhidaole), null);
                // feeOthStr comes from the last initData run that found extras.
                builder.setMessage(feeOthStr);
                builder.show();
                break;
        }
    }

    /***
     * 网络请求
     **/


    //获取房间信息
    protected void LoadData(String idx) {
        // Posts loginid and the room index as rI. LoadDataCallback replaces roomInfo and triggers
        // a redraw through message 2. No waiting dialog is shown for this request.
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("rI", idx);
        // Every request in this class uses 5000 ms connect, read and write timeouts and a JSON
        // body.
        OkHttpUtils
                .postString()
                .url(Host.getRoomMsgByIdUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new RoomDetailActivity.LoadDataCallback());
    }

    /***
     * 更改状态
     **/
    //更改房间状态为退房(判断是入住还是退房)
    private void checkinoutShow() {
        // An unrented room opens editRoomActivity with needRent 1; check-in is not posted from
        // this screen.
        if (roomInfo.getHaveRent() == 0) {//还没签发过的房间，进入编辑界面
            Intent intent = new Intent(RoomDetailActivity.this, editRoomActivity.class);
            intent.putExtra("roomInfo", roomInfo);
            intent.putExtra("needRent", 1);
            startActivity(intent);

        } else {//退房的话，先获取锁的列表
            // Check-out needs confirmation. Yes starts getLocks, the first step of a credential
            // cleanup chain that ends in postChekinout.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RoomDetailActivity.this);
            builder.setTitle(getString(R.string.quedingtuifang) + "?");
            builder.setMessage(getString(R.string.tuifanghoushengcheng));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getLocks();
                }
            });
            // Declining leaves everything unchanged.
            builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();


        }
    }

    //获取房间锁的列表Locks_List(删除)
    protected void getLocks2() {
        // First step of room deletion. The dialog is shown before posting, and message 15 or an
        // error message dismisses it again.
        runOnUiThread(() -> {
            waitingDialog.setMessage(getString(R.string.chulizhong));
            waitingDialog.show();
        });
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        // The lock list is keyed by rid, while LoadData sends the same index as rI.
        jsonObject.put("rid", roomInfo.getIdx());
        OkHttpUtils
                .postString()
                .url(Host.tt_getLock_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetLocks2Callback());
    }

    /**
     * Walks delete_locksList starting at delete_locksList_idx. It resets the current lock through
     * the SDK and, on success, removes that lock on the server. The server callback advances the
     * index and calls back here. Example with two locks: reset 0, remove 0, index 1, reset 1,
     * remove 1, index 2, then postDeleteRoom.
     */
    private void deleteLock() {
        // Once the index reaches the list size, the loop ends and the room itself is deleted.
        if (delete_locksList.size() <= delete_locksList_idx) {
            postDeleteRoom();
        } else {
            ttlocksResponse linfo = delete_locksList.get(delete_locksList_idx);
            // deleteLock is also reached from deleteLockCallback's parsing, so the SDK call is
            // posted to the main thread.
            runOnUiThread(() -> {
                TTLockClient.getDefault().resetLock(linfo.getLockData(), linfo.getLockMac(), new ResetLockCallback() {
                    @Override
                    public void onResetLockSuccess() {
                        // The server removal happens only after the lock itself reports a
                        // successful reset.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("loginid", Host.getLoginid());
                        jsonObject.put("lockId", linfo.getLockId());
                        OkHttpUtils
                                .postString()
                                .url(Host.tt_deleteLockUrl())
                                .content(jsonObject.toJSONString())
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .connTimeOut(5000)
                                .readTimeOut(5000)
                                .writeTimeOut(5000)
                                .execute(new deleteLockCallback());

                    }

                    // A failed reset stops the loop with a toast naming the lock alias. The index
                    // stays where it is; a later delete tap fetches the list again and starts over
                    // at the first lock.
                    @Override
                    public void onFail(LockError error) {
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = getString(R.string.mensuo) + "（" + linfo.getLockAlias() + "）" + ErrorCodeUtils.getTTLockError(RoomDetailActivity.this, error.getIntErrorCode(), error.getDescription());
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                });
            });

        }
    }

    //获取房间锁的列表Locks_List
    protected void getLocks() {
        // First step of check-out. GetLocksCallback stores the room's locks and then collects
        // credentials lock by lock.
        runOnUiThread(() -> {
            waitingDialog.setMessage(getString(R.string.chulizhong));
            waitingDialog.show();
        });
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("rid", roomInfo.getIdx());
        OkHttpUtils
                .postString()
                .url(Host.tt_getLock_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetLocksCallback());
    }

    //获取房间锁上指纹的列表
    protected void getLock_finger() {
        // Lists the fingerprints of the lock at delete_locksList_idx. For each lock the three
        // lists are requested in order: fingerprints, then passcodes, then IC cards.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        // The shared index names the lock being scanned; callers must keep it within the list.
        jsonObject.put("lockId", delete_locksList.get(delete_locksList_idx).getLockId());
        OkHttpUtils
                .postString()
                .url(Host.tt_getLock_finger_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getLock_fingerCallback());
    }

    //获取房间锁上的数字密码列表
    protected void getLockPsws_kb() {
        // Uses the same lock as the preceding fingerprint request, because the index only moves
        // after the IC card list arrives.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("lockId", delete_locksList.get(delete_locksList_idx).getLockId());
        OkHttpUtils
                .postString()
                .url(Host.tt_getLock_keyboardPwd_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getLockPsws_kbCallback());
    }

    //获取房间锁上的ic密码列表
    protected void getLockPsws_ic() {
        // Last of the three per-lock lists. Its callback either moves to the next lock or sends
        // message 14.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("lockId", delete_locksList.get(delete_locksList_idx).getLockId());
        OkHttpUtils
                .postString()
                .url(Host.tt_getLock_ic_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getLockPsws_icCallback());
    }

    /**
     * Deletes the collected fingerprints one at a time: first on the lock through the SDK, then on
     * the server with deleteType 1. The server callback increments deletelock_finger_idx and calls
     * back here. After the last fingerprint, control passes to passcodes, then IC cards, then the
     * check-out.
     */
    private void deleteLock_finger() {
        // Once the index reaches the size, control passes to the passcode stage, so an empty
        // fingerprint list is skipped at once.
        if (deletelock_finger.size() <= deletelock_finger_idx) {
            deleteLockPsw_kb();
        } else {
            int lockId = deletelock_finger.get(deletelock_finger_idx).getLockId();
            String lname = "";
            String lockData = "";
            String lockMac = "";
            // Looks up the lock by id in delete_locksList. The loop does not stop at the first
            // match, so with duplicate ids the last match supplies the alias, data and MAC.
            for (ttlocksResponse l : delete_locksList) {
                if (l.getLockId() == lockId) {
                    lname = l.getLockAlias();
                    lockData = l.getLockData();
                    lockMac = l.getLockMac();
                }
            }
            // If no lock matches, lockData stays empty; the chain stops with a toast and no
            // check-out is posted.
            if (lockData.equals("")) {//未找到锁
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.weizhaodaoxiangyingm);
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            String finalLname = lname;
            String finalLockData = lockData;
            String finalLockMac = lockMac;
            runOnUiThread(() -> {
                waitingDialog.setMessage(getString(R.string.zhengzaishanchuzhiwe));
                waitingDialog.show();

                // The fingerprint number comes from the same entry whose ids are posted on
                // success; the index only moves after the server confirms.
                TTLockClient.getDefault().deleteFingerprint(deletelock_finger.get(deletelock_finger_idx).getFingerprintNumber(), finalLockData, finalLockMac, new DeleteFingerprintCallback() {
                    @Override
                    public void onDeleteFingerprintSuccess() {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("loginid", Host.getLoginid());
                        jsonObject.put("lockId", deletelock_finger.get(deletelock_finger_idx).getLockId());
                        jsonObject.put("fingerprintId", deletelock_finger.get(deletelock_finger_idx).getFingerprintId());
                        jsonObject.put("deleteType", 1);
                        OkHttpUtils
                                .postString()
                                .url(Host.tt_deleteLock_fingerUrl())
                                .content(jsonObject.toJSONString())
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .connTimeOut(5000)
                                .readTimeOut(5000)
                                .writeTimeOut(5000)
                                .execute(new deleteLock_fingerCallback());
                    }

                    // An SDK failure ends the chain with the lock alias and the mapped error text;
                    // nothing is posted to the server for this entry.
                    @Override
                    public void onFail(LockError error) {
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = getString(R.string.mensuo) + "（" + finalLname + "）" + ErrorCodeUtils.getTTLockError(RoomDetailActivity.this, error.getIntErrorCode(), error.getDescription());
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                });
            });


        }
    }

    /**
     * Second stage, following the fingerprint pattern. Each passcode is removed from the lock by
     * its keyboardPwd value and from the server by keyboardPwdId. When the list is used up,
     * control passes to IC cards.
     */
    private void deleteLockPsw_kb() {
        if (deletelock_kb.size() <= deletelock_kb_idx) {
            deleteLockPsw_ic();
        } else {
            int lockId = deletelock_kb.get(deletelock_kb_idx).getLockId();
            String lname = "";
            String lockData = "";
            String lockMac = "";
            // The lock lookup matches the fingerprint stage, including last-match-wins.
            for (ttlocksResponse l : delete_locksList) {
                if (l.getLockId() == lockId) {
                    lname = l.getLockAlias();
                    lockData = l.getLockData();
                    lockMac = l.getLockMac();
                }
            }
            if (lockData.equals("")) {//未找到锁
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.weizhaodaoxiangyingm);
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            String finalLname = lname;
            String finalLockData = lockData;
            String finalLockMac = lockMac;
            runOnUiThread(() -> {
                waitingDialog.setMessage(getString(R.string.zhengzaishanchushuzi));
                waitingDialog.show();
                // The SDK removes a passcode by its text, so the entry's keyboardPwd is passed
                // along with the lock's data and MAC.
                TTLockClient.getDefault().deletePasscode(deletelock_kb.get(deletelock_kb_idx).getKeyboardPwd(), finalLockData, finalLockMac, new DeletePasscodeCallback() {
                    @Override
                    public void onDeletePasscodeSuccess() {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("loginid", Host.getLoginid());
                        jsonObject.put("lockId", deletelock_kb.get(deletelock_kb_idx).getLockId());
                        jsonObject.put("keyboardPwdId", deletelock_kb.get(deletelock_kb_idx).getKeyboardPwdId());
                        jsonObject.put("deleteType", 1);
                        OkHttpUtils
                                .postString()
                                .url(Host.tt_deleteLock_keyboardPwdUrl())
                                .content(jsonObject.toJSONString())
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .connTimeOut(5000)
                                .readTimeOut(5000)
                                .writeTimeOut(5000)
                                .execute(new deleteLockPsw_kbCallback());
                    }

                    @Override
                    public void onFail(LockError error) {
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = getString(R.string.mensuo) + "（" + finalLname + "）" + ErrorCodeUtils.getTTLockError(RoomDetailActivity.this, error.getIntErrorCode(), error.getDescription());
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                });
            });


        }
    }

    /**
     * Final stage. IC cards are removed from the lock by card number and from the server by
     * cardId. Once all are done, postChekinout submits the check-out.
     */
    private void deleteLockPsw_ic() {
        // An empty card list also lands here, so the check-out is posted at once.
        if (deletelock_ic.size() <= deletelock_ic_idx) {
            postChekinout();
        } else {
            int lockId = deletelock_ic.get(deletelock_ic_idx).getLockId();
            String lname = "";
            String lockData = "";
            String lockMac = "";
            for (ttlocksResponse l : delete_locksList) {
                if (l.getLockId() == lockId) {
                    lname = l.getLockAlias();
                    lockData = l.getLockData();
                    lockMac = l.getLockMac();
                }
            }
            if (lockData.equals("")) {//未找到锁
                Message msg = uiHandler.obtainMessage();
                msg.obj = getString(R.string.weizhaodaoxiangyingm);
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            String finalLname = lname;
            String finalLockData = lockData;
            String finalLockMac = lockMac;
            runOnUiThread(() -> {
                // The dialog text is assembled from two strings around the literal IC.
                waitingDialog.setMessage(getString(R.string.zhengzaishanchu) + "IC" + getString(R.string.ka));
                waitingDialog.show();
                TTLockClient.getDefault().deleteICCard(deletelock_ic.get(deletelock_ic_idx).getCardNumber(), finalLockData, finalLockMac, new DeleteICCardCallback() {
                    @Override
                    public void onDeleteICCardSuccess() {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("loginid", Host.getLoginid());
                        jsonObject.put("lockId", deletelock_ic.get(deletelock_ic_idx).getLockId());
                        jsonObject.put("cardId", deletelock_ic.get(deletelock_ic_idx).getCardId());
                        jsonObject.put("deleteType", 1);
                        OkHttpUtils
                                .postString()
                                .url(Host.tt_deleteLock_icUrl())
                                .content(jsonObject.toJSONString())
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .connTimeOut(5000)
                                .readTimeOut(5000)
                                .writeTimeOut(5000)
                                .execute(new deleteLockPsw_icCallback());
                    }

                    @Override
                    public void onFail(LockError error) {
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = getString(R.string.mensuo) + "（" + finalLname + "）" + ErrorCodeUtils.getTTLockError(RoomDetailActivity.this, error.getIntErrorCode(), error.getDescription());
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                });
            });


        }
    }

    //请求入住/退房网络接口
    protected void postChekinout() {
        // Posts the rent change for rI: rent 1 for an unrented room, otherwise rent 0 together
        // with vs_lock 1. chekinoutCallback turns success into message 4 carrying the server's
        // value.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("rI", roomInfo.getIdx());
        if (roomInfo.getHaveRent() == 0)//房间未出租
            jsonObject.put("rent", 1);//入住
        else {
            jsonObject.put("rent", 0);//退房
            jsonObject.put("vs_lock", 1);
        }

        OkHttpUtils
                .postString()
                .url(Host.getSetCheckInOutUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new chekinoutCallback());
    }

    //删除房间
    protected void postDeleteRoom() {
        // Deletes the room, sending its index as id. This is reached after every lock has been
        // reset, or directly when the room has none. Success becomes message 8.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("id", roomInfo.getIdx());
        OkHttpUtils
                .postString()
                .url(Host.getDeleteRoomUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new DeleteRoomCallback());
    }

    /**
     * 房间通断电/水
     **/

    private void relayRoom(int i) {
        // Confirms a power/water switch. i of 1 uses the R.string.duan wording and any other value
        // uses R.string.tong; the same i is later sent unchanged as val.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RoomDetailActivity.this);
        String r = getString(R.string.tong);
        if (i == 1) r = getString(R.string.duan);
        builder.setTitle(getString(R.string.queding) + r + getString(R.string.dian) + "/" + getString(R.string.shui));

        builder.setMessage(getString(R.string.fangjiansuoyoushebei) + r + getString(R.string.dian) + "/" + getString(R.string.shui) + "?");
        int finalI = i;
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postRelayRoomRoom(finalI);
            }
        });
        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    //设置房间设备通断
    protected void postRelayRoomRoom(int val) {
        // Posts rid and val. RelayRoomCallback reports both success and failure through message 0,
        // as a toast only.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("rid", roomInfo.getIdx());
        jsonObject.put("val", val);

        OkHttpUtils
                .postString()
                .url(Host.getSetRoomRelayUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new RelayRoomCallback());
    }

    /**
     * 消息提示、管理与更新
     **/

    //删除指纹后续
    public class deleteLock_fingerCallback extends Callback<Map> {

        /**
         * Runs after a fingerprint's server delete, in the library's worker thread. Result 200
         * advances the fingerprint index and calls deleteLock_finger, which handles the next entry
         * or the next stage.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                // The body is read once here, and the parsed map is returned so that onResponse
                // receives it.
                String str = response.body().string();
                String head = response.headers().toString();

                map = JSONObject.parseObject((String) str);
                // Result 200 means success. A missing result unboxes null and lands in the catch
                // as a generic failure.
                if ((Integer) map.get("result") == 200) {
                    deletelock_finger_idx++;//删除指纹
                    deleteLock_finger();
                } else {
                    // ErrorCodeUtils turns other codes into text using the result and value, and
                    // the chain stops here.
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            // A transport failure also stops the chain; message 0 shows the text and dismisses the
            // dialog.
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            // Only logs, because all the work already happened during parsing.
            Log.e("TAG", "onResponse：complete");
        }
    }

    //删除密码后续
    public class deleteLockPsw_kbCallback extends Callback<Map> {

        /**
         * Server confirmation for one passcode. On 200 the passcode index moves, and
         * deleteLockPsw_kb handles the next entry or passes control to IC cards.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();

                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    deletelock_kb_idx++;//删除电子密码
                    deleteLockPsw_kb();
                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Exceptions thrown by the next step, which is started inside the try, also end in
                // this generic toast.
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //删除IC卡后续
    public class deleteLockPsw_icCallback extends Callback<Map> {

        /**
         * Server confirmation for one IC card. On 200 the next card is processed; after the last
         * one, deleteLockPsw_ic posts the check-out.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();

                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    deletelock_ic_idx++;//删除IC卡
                    deleteLockPsw_ic();
                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //删除锁后续
    public class deleteLockCallback extends Callback<Map> {

        /**
         * Server confirmation that a reset lock was removed. On 200 the shared lock index
         * advances, and deleteLock resets the next lock or deletes the room.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();

                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    delete_locksList_idx++;
                    deleteLock();
                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Cursors for the three credential stages. They are reset to 0 when GetLocksCallback receives
     * a non-empty lock list, and each one is advanced only by its stage's server callback.
     */
    private int deletelock_finger_idx = 0;
    private int deletelock_ic_idx = 0;
    private int deletelock_kb_idx = 0;
    /**
     * Cursor into delete_locksList, shared by two flows. The check-out scan uses it to track which
     * lock is being listed; room deletion uses it to track which lock is being reset. Both
     * lock-list callbacks set it to 0.
     */
    private int delete_locksList_idx = 0;
    /**
     * Credentials collected from every lock of the room during the check-out scan. Entries from
     * several locks share one list and are matched back to their lock by lockId.
     */
    private List<ttlockFingerResponse> deletelock_finger = new ArrayList<>();
    private List<ttlockicResponse> deletelock_ic = new ArrayList<>();
    private List<ttlocknumpswResponse> deletelock_kb = new ArrayList<>();
    /**
     * The room's locks as last returned by either lock-list request; the parsed value replaces the
     * whole list.
     */
    private List<ttlocksResponse> delete_locksList = new ArrayList<>();

    //先获取锁的列表列表，后删除
    public class GetLocks2Callback extends Callback<Map> {

        /**
         * Clears the previous lock list first, so a failed request leaves none behind. It then
         * stores the parsed list and sends message 15 so the handler can ask for confirmation.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            delete_locksList.clear();
            delete_locksList_idx = 0;
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();

                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    // The body is parsed a second time with a TypeReference, so the value becomes
                    // a typed list of lock entries.
                    ResultBody<List<ttlocksResponse>> rb = JSON.parseObject(str, new TypeReference<ResultBody<List<ttlocksResponse>>>() {
                    });
                    delete_locksList_idx = 0;
                    delete_locksList = rb.getValue();
                    // Message 15 is sent even for an empty list; the handler then offers a plain
                    // room delete.
                    msg.what = 15;
                    uiHandler.sendMessage(msg);
                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // A malformed body ends here, with the R.string.requesterror text and the
                // exception message.
                msg.obj = getString(R.string.requesterror) + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //获取锁的列表
    public class GetLocksCallback extends Callback<Map> {

        /**
         * Lock list for check-out. A non-empty list resets all credential lists and cursors and
         * starts the scan at lock 0; an empty list posts the check-out at once.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            delete_locksList.clear();
            delete_locksList_idx = 0;
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();

                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    ResultBody<List<ttlocksResponse>> rb = JSON.parseObject(str, new TypeReference<ResultBody<List<ttlocksResponse>>>() {
                    });
                    // The scan reads this list through the shared index, which was zeroed above.
                    delete_locksList = rb.getValue();
                    if (delete_locksList.size() > 0) {
                        deletelock_finger.clear();
                        deletelock_ic.clear();
                        deletelock_kb.clear();
                        deletelock_finger_idx = 0;
                        deletelock_ic_idx = 0;
                        deletelock_kb_idx = 0;

                        //从第一把锁开始获取指纹
                        getLock_finger();
                    } else {
                        // With no locks there are no credentials to remove.
                        postChekinout();
                    }
                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requesterror) + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //获取锁上的指纹
    public class getLock_fingerCallback extends Callback<Map> {

        /**
         * Queues only the fingerprints whose name encodes an owner id different from
         * Host.getOwnerID(), then requests the passcode list of the same lock.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();

                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    ResultBody<List<ttlockFingerResponse>> rb = JSON.parseObject(str, new TypeReference<ResultBody<List<ttlockFingerResponse>>>() {
                    });

                    for (ttlockFingerResponse f : rb.getValue()) {
                        // The name is parsed like this: take the part before the first underscore,
                        // split it on t, and read the first piece that starts with u as an owner
                        // id. Example: "u12t5_x" gives "u12t5", split into "u12" and "5", so the
                        // owner is 12. If Host.getOwnerID() is 7 the fingerprint is queued; if it
                        // is 12 it is kept.
                        String fname = f.getFingerprintName_all().split("_")[0];
                        String[] f_arr = fname.split("t");
                        // Names with no piece starting with u are never queued. A non-numeric tail
                        // after the u throws, and the scan stops with a failure toast.
                        for (String fm : f_arr) {
                            if (fm.startsWith("u")) {
                                int ownerid = Integer.parseInt(fm.substring(1));
                                if (ownerid != Host.getOwnerID())
                                    deletelock_finger.add(f);
                                break;
                            }
                        }
                    }
                    // 获取当前锁上的数字密码列表
                    getLockPsws_kb();

                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //获取锁上的数字密码
    public class getLockPsws_kbCallback extends Callback<Map> {

        /**
         * Applies the same owner filter to passcode names, then requests the IC cards of the same
         * lock.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();

                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    ResultBody<List<ttlocknumpswResponse>> rb = JSON.parseObject(str, new TypeReference<ResultBody<List<ttlocknumpswResponse>>>() {
                    });

                    for (ttlocknumpswResponse f : rb.getValue()) {
                        String fname = f.getKeyboardPwdName_all().split("_")[0];
                        String[] f_arr = fname.split("t");
                        for (String fm : f_arr) {
                            if (fm.startsWith("u")) {
                                int ownerid = Integer.parseInt(fm.substring(1));
                                if (ownerid != Host.getOwnerID())
                                    deletelock_kb.add(f);
                                break;
                            }
                        }
                    }
                    // 获取当前锁上的ic卡列表
                    getLockPsws_ic();

                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //获取锁上的ic卡密码
    public class getLockPsws_icCallback extends Callback<Map> {

        /**
         * Applies the owner filter to IC card names, then moves the shared lock cursor. With two
         * locks, the index becomes 1 after lock 0 and the fingerprint request repeats for lock 1.
         * After lock 1 it becomes 2, equal to the size, and message 14 starts the deletion step.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();

                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    ResultBody<List<ttlockicResponse>> rb = JSON.parseObject(str, new TypeReference<ResultBody<List<ttlockicResponse>>>() {
                    });

                    for (ttlockicResponse f : rb.getValue()) {
                        String fname = f.getCardName_all().split("_")[0];
                        String[] f_arr = fname.split("t");
                        for (String fm : f_arr) {
                            if (fm.startsWith("u")) {
                                int ownerid = Integer.parseInt(fm.substring(1));
                                if (ownerid != Host.getOwnerID())
                                    deletelock_ic.add(f);
                                break;
                            }
                        }
                    }
                    //下一把锁
                    delete_locksList_idx++;
                    if (delete_locksList.size() <= delete_locksList_idx) {
                        // The fingerprint cursor is rewound before deletion begins.
                        deletelock_finger_idx = 0;
                        msg.what = 14;//开始删除
                        uiHandler.sendMessage(msg);
                    } else {
                        getLock_finger();//获取下一把锁上的指纹
                    }

                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.requestfailed) + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //请求删除房间回调函数
    public class DeleteRoomCallback extends Callback<Map> {

        /**
         * Success becomes message 8, which closes this screen with result 0x1. Failures show
         * R.string.shibai or R.string.qingqiushibai together with the detail.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();
                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    msg.what = 8;

                    uiHandler.sendMessage(msg);
                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.shibai) + "! " + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //请求入住/退房回调函数
    public class chekinoutCallback extends Callback<Map> {

        /**
         * On success the server's value travels to the handler as message 4. When the room was
         * rented, the handler reads it as the bill.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();
                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    msg.what = 4;//换状态
                    // The value is kept as fastjson parsed it, so a JSON object arrives here as a
                    // JSONObject.
                    msg.obj = map.get("value");
                    uiHandler.sendMessage(msg);
                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.shibai) + "! " + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //请求通断电/水
    public class RelayRoomCallback extends Callback<Map> {

        /**
         * Both outcomes go out as message 0, so the only feedback is a toast and the room is not
         * reloaded.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            try {
                String str = response.body().string();
                String head = response.headers().toString();
                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    msg.what = 0;
                    msg.obj = getString(R.string.caozuochenggong) + "! ";
                    uiHandler.sendMessage(msg);
                } else {
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.shibai) + "! " + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.qingqiushibai) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    //房间详细信息回调函数
    public class LoadDataCallback extends Callback<Map> {

        /**
         * Replaces roomInfo with the server copy and then, normally, sends message 2 to redraw.
         * For account type 6 with isRead 0 it opens the agreement screen instead and does not
         * redraw; returning from that screen runs onStart and a new load.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map map = null;
            Message msg = uiHandler.obtainMessage();
            try {
                String str = response.body().string();
                String head = response.headers().toString();
                map = JSONObject.parseObject((String) str);
                if ((Integer) map.get("result") == 200) {
                    // A 200 reply without a value is reported as a load failure, and roomInfo is
                    // left unchanged.
                    if (map.get("value") != null) {
                        roomInfo = JSON.parseObject(map.get("value").toString(), RoomResponse.class);
                        //房客未签协议，直接跳转到协议界面
                        if (Host.getAccType() == 6 && roomInfo.getIsRead() == 0) {
                            Intent intent = new Intent(RoomDetailActivity.this, roomAgreeMentActivity.class);
                            intent.putExtra("roomInfo", roomInfo);
                            startActivity(intent);
                        } else {
                            msg.what = 2;
                            uiHandler.sendMessage(msg);
                        }
                    } else {//返回数据异常
                        msg.what = 0;
                        msg.obj = getString(R.string.huoqushujushibai) + "! ";
                        uiHandler.sendMessage(msg);
                    }
                } else {//请求成功，但未返回正常数据
                    msg.what = 0;
                    String sr = ErrorCodeUtils.getError(RoomDetailActivity.this, (Integer) map.get("result"), map.get("value"));
                    msg.obj = getString(R.string.huoqushujushibai) + "! " + sr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {//解析失败
                msg.what = 0;
                msg.obj = getString(R.string.huoqushujushibai) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return map;
        }

        // 请求失败执行该函数
        @Override
        public void onError(Call request, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.shujuqingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.shujuqingqiushibai) + "：" + e.getMessage());
        }

        // 请求成功执行该函数
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }


    /**
     * Breakdown text for the extra-fee dialog, kept from the last load that found extras.
     */
    String feeOthStr = "";


    /***
     * UI界面更新
     **/

    //通过handler对页面进行更新
    public Handler uiHandler = new Handler(new Handler.Callback() {
        // The handler is created while this activity is constructed on the main thread, so
        // messages are delivered to the main looper. Every network and SDK callback reports here
        // by message type. Returning false also lets Handler's own handleMessage run, which adds
        // nothing.
        @Override
        public boolean handleMessage(Message msg) {
            // Every message type dismisses the dialog first, so steps that keep working afterwards
            // must show it again.
            waitingDialog.dismiss();
            switch (msg.what) {
                // Type 0 carries display text in obj and is used for errors and for plain notices
                // alike.
                case 0:
                    //提示信息
                    String MsgInfo11 = (String) msg.obj;
                    Toast.makeText(RoomDetailActivity.this, MsgInfo11, Toast.LENGTH_SHORT).show();
                    break;
                // A fresh layout restores every tile before setPermission prunes them for the
                // current state. initView must run first to bind the new views, and initData last
                // to fill them.
                case 2:
                    //网络请求结束并成功后，更新界面
                    setContentView(R.layout.activity_room_detail);
                    initView();
                    setPermission();
                    initData();
                    Toast.makeText(RoomDetailActivity.this, R.string.jiazaiwanc, Toast.LENGTH_SHORT).show();
                    break;
                // Type 3 expects text in obj, then opens the recharge result screen with billData.
                case 3:
                    //网络请求结束并成功后，展示结果信息，同时跳转页面
                    String tmp = (String) msg.obj;
                    Toast.makeText(RoomDetailActivity.this, tmp, Toast.LENGTH_SHORT).show();
                    gotoRechargeSuccessActivicity();
                    break;
                // roomInfo still holds the state from before the request, so haveRent 1 means a
                // check-out just finished and the returned value is the bill. Any other value
                // means a check-in, and the room is reloaded.
                case 4:
                    //入住/退房完成
                    if (roomInfo.getHaveRent() == 1) {
                        //原先已出租，说明是退房成功
                        JSONObject tmp4 = (JSONObject) msg.obj;
                        Intent intent = new Intent(RoomDetailActivity.this, roomBillActivity.class);
                        intent.putExtra("billData", tmp4.toJSONString());
                        intent.putExtra("roomname", roomInfo.getNam());
                        startActivity(intent);

                    } else {
                        //入住后刷新房间信息
                        LoadData(roomInfo.getIdx().toString());
                    }
                    break;
                case 8:
                    //删除成功提示,并跳转到房间列表
                    Toast.makeText(RoomDetailActivity.this, R.string.shanchucg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("roomInfo", roomInfo);
                    intent.putExtra("groupPosition", back_groupPosition);
                    intent.putExtra("childPosition", back_childPosition);
                    // Result 0x1 tells the caller the room was deleted; the extras match those
                    // sent on the back path.
                    setResult(0x1, intent);
                    finish();
                    finish();
                    break;
                // Type 14 arrives once the check-out scan has listed every lock. If any credential
                // is queued, the user must confirm its removal before the chain starts.
                case 14:
                    if (deletelock_finger.size() > 0 || deletelock_ic.size() > 0 || deletelock_kb.size() > 0) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RoomDetailActivity.this);
                        builder.setTitle(getString(R.string.dishi));
                        builder.setMessage(getString(R.string.tuifangzhiqian) + "，"
                                + getString(R.string.xuyaoshanchuyonghuch) + "，"
                                + getString(R.string.shifoujixutuifang));
                        // Confirming starts with fingerprints; each stage passes control to the
                        // next even when its own list is empty.
                        builder.setPositiveButton(getString(R.string.tuifang), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //删除指纹
                                deleteLock_finger();
                            }
                        });
                        // Cancelling abandons the check-out; the queued lists stay until the next
                        // scan resets them.
                        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        // With nothing to delete, the dialog dismissed above is shown again for
                        // the check-out request.
                        waitingDialog.setMessage(getString(R.string.chulizhong));
                        waitingDialog.show();
                        //没有指纹、密码、ic卡，直接请求退房
                        postChekinout();
                    }
                    break;
                // Type 15 follows the lock list for deletion. If the room has locks, confirming
                // resets each lock before the room is deleted; otherwise a simple confirmation
                // deletes the room.
                case 15:
                    if (delete_locksList.size() > 0) {//房间有锁
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RoomDetailActivity.this);
                        builder.setTitle(getString(R.string.dishi));
                        builder.setMessage(getString(R.string.shanchuzhiqian) + "，"
                                + getString(R.string.xuyaoshanchufangjian) + "，"
                                + getString(R.string.shifoujixushanchu));
                        builder.setPositiveButton(getString(R.string.shanchu), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                waitingDialog.setMessage(getString(R.string.chulizhong));
                                waitingDialog.show();

                                // GetLocks2Callback already set delete_locksList_idx to 0, so
                                // resetting starts at the first lock.
                                deleteLock();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {//房间无锁
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RoomDetailActivity.this);
                        builder.setTitle(getString(R.string.shanchu));
                        builder.setMessage(getString(R.string.quedingshanchufangji) + "?");
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No dialog is shown for this request, but its result message
                                // still dismisses any dialog that is open.
                                postDeleteRoom();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                    break;
            }
            return false;
        }
    });


    /***
     * 界面跳转
     **/

    //缴费完成后，跳转支付成功画面
    private void gotoRechargeSuccessActivicity() {
        // Passes billData unchanged to RechargeSuccessActivity.
        Intent intent = new Intent(RoomDetailActivity.this, RechargeSuccessActivity.class);
        intent.putExtra("billData", billData);
        startActivity(intent);


    }

}
