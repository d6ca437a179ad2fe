/*
 * Shows a lease agreement built from a JSON string plus a list of amendment records, and lets one
 * side confirm it. onCreate picks the mode. With an EditRoomRequest extra it previews unsaved room
 * edits and offers bt_ownerSub. Otherwise it shows the saved RoomResponse and may offer the
 * checkbox and bt_userSub. When the owner confirms and the tenant id has changed, a chain of HTTP
 * callbacks walks every lock of the room, collects fingerprints, passcodes and IC cards, deletes
 * each on the lock through TTLockClient and then on the server, and only then posts the edit;
 * callbacks talk back only through uiHandler messages.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.evdavan.william.vo.EditRoomRequest;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * The activity keeps the progress of the multi-step lock cleanup in its own fields, so only one
 * confirmation chain should run at a time; starting a second one would reset and share the same
 * lists and indexes.
 */
public class roomAgreeMentActivity extends AppCompatActivity {
    /**
     * Filled only by loadMsg: party lines get a label string plus the matching agreement value,
     * the tv_lb views get the numbered clause paragraphs, and tv_date gets the signing date taken
     * from the "dt" key.
     */
    TextView tv_sname,tv_saddr,tv_stel,tv_scard,
            tv_bname,tv_baddr,tv_btel,tv_bcard,
            tv_lb1_1,tv_lb1_2,tv_lb2_1,tv_lb3_1,tv_lb3_2,tv_date;
    /**
     * Indexed by a rent unit number: rent_unit, the agreement's "unit" key and amendment od/nd
     * values for type "unit" are used as indexes, so they must be 0 to 3 or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] unit_ary;
    /**
     * Indexed by the agreement's "use" value and by od/nd of "use" amendments; those values must
     * be 0 to 3 for the same reason as unit_ary.
     */
    String[] use_ary;

    Button bt_ownerSub,bt_userSub;
    LinearLayout ll_agreementnew;

    /**
     * Shared by every step: shown before network or lock work and dismissed by uiHandler at the
     * start of each handled message, so any success or failure message also clears it.
     */
    private ProgressDialog waitingDialog;
    /**
     * Non-null only in edit mode; it is both the data the preview is drawn from and the exact body
     * that postRoom sends.
     */
    EditRoomRequest editRoomRequest;
    /**
     * Supplies the room's data in view mode and its idx for getLocks and setUserAgree, so those
     * requests need it even in edit mode.
     */
    RoomResponse roomInfo;
    /**
     * Maps the "ty" key of an amendment record to the label printed before "was changed from ...
     * to ..."; a type missing from the map prints as null.
     */
    Map<String,String> whatstp;

    /**
     * Each deletion index points at the next record to remove from its list; it is advanced only
     * by the matching server callback after a successful delete, so after a failure it still
     * points at the record that failed.
     */
    private int deletelock_finger_idx = 0;
    private int deletelock_ic_idx = 0;
    private int deletelock_kb_idx = 0;
    /**
     * Position in delete_locksList during the collection phase; getLock_finger, getLockPsws_kb and
     * getLockPsws_ic all read the lock at this index, and only getLockPsws_icCallback advances it.
     */
    private int delete_locksList_idx = 0;
    /**
     * Filled across all locks by the three list callbacks with records whose name tag does not
     * match the owner id; cleared only when GetLocksCallback gets a non-empty lock list.
     */
    private List<ttlockFingerResponse> deletelock_finger = new ArrayList<>();
    private List<ttlockicResponse> deletelock_ic = new ArrayList<>();
    private List<ttlocknumpswResponse> deletelock_kb = new ArrayList<>();
    /**
     * Holds lockData, MAC and alias for each lock; the deleters look up these values by lockId, so
     * a record whose lock is not in this list cannot be deleted.
     */
    private List<ttlocksResponse> delete_locksList = new ArrayList<>();

    /**
     * Unchecking disables bt_userSub again, so the tenant can only submit while this box is
     * ticked.
     */
    CheckBox cb_userAgree;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, or every findViewById returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roomagreement);

        // Runs before loadMsg because loadMsg reads unit_ary, use_ary, whatstp and all the views
        // that initView sets up.
        initView();

        // Both extras are read as Serializable; either may be absent, and loadMsg closes the
        // screen when the one its mode needs is null.
        editRoomRequest=(EditRoomRequest)getIntent().getSerializableExtra("editRoomRequest");
        roomInfo=(RoomResponse)getIntent().getSerializableExtra("roomInfo");

        // The presence of editRoomRequest alone decides the mode; roomInfo may also be present in
        // edit mode and is then used only for its idx.
        if(editRoomRequest !=null){
            loadMsg(true);
        }
        else{
            loadMsg(false);
        }
    }
    private void initView(){
        // The toolbar's back arrow simply finishes the activity without setting a result.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Order matters: index 0 to 3 here must match the numbers the server stores for the rent
        // unit.
        unit_ary=new String[]{
                getString(R.string.ri),
                getString(R.string.yue),
                getString(R.string.jidu),
                getString(R.string.nian)
        };
        // Same ordering rule as unit_ary, applied to the stored "use" number.
        use_ary=new String[]{
                getString(R.string.bangongyongfang),
                getString(R.string.shangpu),
                getString(R.string.gongan),
                getString(R.string.juzhu)
        };
        // Built as an anonymous HashMap subclass so getString can be called inside the
        // initializer; the keys match both the agreement JSON keys and the amendment "ty" values.
        whatstp=new HashMap<String,String>() {
            {
                put("sN", getString(R.string.chuzufangxingming));
                put("sA", getString(R.string.chuzufangdezhi));
                put("sT", getString(R.string.chuzufangdianhua));
                put("sC", getString(R.string.chuzufangtongyishehu)+"/"+getString(R.string.shenfenzhenghao));

                put("bN", getString(R.string.chengzufangxingming));
                put("bA", getString(R.string.chengzufangdezhi));
                put("bT", getString(R.string.chengzufangdianhua));
                put("bC", getString(R.string.chuzufangtongyishehu)+"/"+getString(R.string.shenfenzhenghao));

                put("addr", getString(R.string.zulinwudezhi));
                put("area", getString(R.string.zulinwumianji));
                put("use", getString(R.string.benzulinwudegongneng));
                put("fm", getString(R.string.qizuri));
                put("to", getString(R.string.geyaodaojiri));
                put("unit", getString(R.string.chuzufangshi));
                put("pledge", getString(R.string.yajin));
                put("period", getString(R.string.fukuanzhouji));
                put("fee", getString(R.string.zujin));
                put("warm", getString(R.string.diqiantianshuxiangji));
            }
        };
        ll_agreementnew=(LinearLayout)findViewById(R.id.ll_agreementnew);

        bt_userSub=(Button)findViewById(R.id.bt_userSub);
        bt_ownerSub=(Button)findViewById(R.id.bt_ownerSub);
        cb_userAgree=findViewById(R.id.cb_userAgree);
        tv_sname=(TextView)findViewById(R.id.tv_sname);
        tv_saddr=(TextView)findViewById(R.id.tv_saddr);
        tv_stel=(TextView)findViewById(R.id.tv_stel);
        tv_scard=(TextView)findViewById(R.id.tv_scard);
        tv_bname=(TextView)findViewById(R.id.tv_bname);
        tv_baddr=(TextView)findViewById(R.id.tv_baddr);
        tv_btel=(TextView)findViewById(R.id.tv_btel);
        tv_bcard=(TextView)findViewById(R.id.tv_bcard);
        tv_lb1_1=(TextView)findViewById(R.id.tv_lb1_1);
        tv_lb1_2=(TextView)findViewById(R.id.tv_lb1_2);
        tv_lb2_1=(TextView)findViewById(R.id.tv_lb2_1);
        tv_lb3_1=(TextView)findViewById(R.id.tv_lb3_1);
        tv_lb3_2=(TextView)findViewById(R.id.tv_lb3_2);
        tv_date=(TextView)findViewById(R.id.tv_date);

        // The dialog is created once and reused; callers change only its message before showing
        // it.
        waitingDialog = new ProgressDialog(this);//waiting
        this.setWaitingDialog();

        // The submit button's enabled state and label always follow the checkbox, so the tenant
        // must tick it before setUserAgree can be reached.
        cb_userAgree.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if(isOn){
                    bt_userSub.setEnabled(true);
                    bt_userSub.setText(getString(R.string.tongyigetongneirong));
                }
                else{
                    bt_userSub.setEnabled(false);
                    bt_userSub.setText(getString(R.string.qingyuedoubinggoushu));
                }
            }
        });
        // Tenant path: sends the agreement confirmation for roomInfo's room, and message 2 closes
        // the screen on success.
        bt_userSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserAgree();
            }
        });
        // Owner path: starts editRoom, which either posts directly or first runs the lock cleanup
        // chain.
        bt_ownerSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editRoom();
            }
        });
    }

    /**
     * Configures the shared dialog: Back cancels it, outside touches do not, and both cancel and
     * the negative button only dismiss it, so any request or lock operation already started keeps
     * running.
     */
    protected void setWaitingDialog() {

        waitingDialog.setMessage(getString(R.string.loading));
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
     * Built on the thread that creates the activity, the UI thread, so network callbacks can hand
     * results to it and every case can touch views and dialogs safely.
     */
    public Handler uiHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissed before the switch so every message type, including errors from anywhere in
            // the chain, clears the progress dialog.
            waitingDialog.dismiss();
            String msg_s;
            switch (msg.what){
                // Error or info message: shows the text if present and leaves the screen open,
                // which is how every failure in the lock chain ends.
                case 0:
                    msg_s=(String) msg.obj;
                    if(msg_s!=null)Toast.makeText(roomAgreeMentActivity.this,msg_s,Toast.LENGTH_SHORT).show();
                    break;

                // Sent by getLockPsws_icCallback once every lock has been scanned; if any record
                // was queued the owner must confirm before deleting, otherwise the edit is posted
                // straight away.
                case 14:    //  下面是 业主可能需要 处理租客密码的情况
                    if(deletelock_finger.size()>0 || deletelock_ic.size()>0 || deletelock_kb.size()>0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(roomAgreeMentActivity.this);
                        builder.setTitle(getString(R.string.dishi));
                        builder.setMessage(getString(R.string.xiugaiyonghuzhanghao)+"，"+getString(R.string.huishanchuyonghuchua));
                        builder.setPositiveButton(getString(R.string.jinhangxiugai), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts the delete chain with fingerprints; deleteLock_finger
                                // moves on to passcodes, then IC cards, then postRoom.
                                deleteLock_finger();
                            }
                        });
                        // Declining only closes the dialog: the room is not posted and the queued
                        // lists remain, so pressing confirm again rebuilds them through getLocks.
                        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                    else{
                        // The dialog was dismissed at the top of handleMessage, so it is shown
                        // again while postRoom runs.
                        waitingDialog.setMessage(getString(R.string.chulizhong));
                        waitingDialog.show();
                        postRoom();
                    }
                    break;
                // Tenant agreement saved: show the text and close the screen.
                case 2:
                    msg_s=(String) msg.obj;
                    if(msg_s!=null)Toast.makeText(roomAgreeMentActivity.this,msg_s,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Room edit saved: tell the caller through a result before closing.
                case 3:
                    msg_s=(String) msg.obj;
                    if(msg_s!=null)Toast.makeText(roomAgreeMentActivity.this,msg_s,Toast.LENGTH_SHORT).show();
                    //  将房东修改结果返回
                    Intent data = new Intent();
                    data.putExtra( "back",true);
                    // The caller receives result code 0 together with the "back" extra set to
                    // true.
                    setResult(0, data);


                    finish();
                    break;
            }
            // Returning false means the Handler.Callback has not claimed the message, so the
            // handler's own handleMessage would also be called.
            return false;
        }
    });

    /**
     * Renders the agreement into the views. Each value has a default from the request or room
     * record, and the agreement JSON overrides it when it has the key. Example: if the JSON has
     * "pledge":500 the text shows 500 even when the record's pledge differs; without the key the
     * record's pledge is used.
     */
    private void loadMsg(boolean editroom) {
        String agreemenstring;
        String aNew;    //  协议补充新内容
        JSONObject tmpj,tmpjo;
        JSONArray tmpja;
        String bname="";
        String btel="";
        String bcard="";
        String baddr="";
        // Default values filled from the record below; each may later be replaced by the matching
        // agreement key.
        int pledge_need=0;  //agree里的字段
        String frdtname="";
        String tptname="";
        String fee_ttl_name="";
        String fee_oth_name="";   //固定费用明细
        String in_date="";
        String out_date="";
        int fee_delt=0;   //固定费用合计
        int fee_need=0;     //租金单价
        int period=0;     //付款周期
        //  editroom 为 true 时使用尚未保存的房间修改信息
        if(editroom){
            // Edit mode without a request cannot render anything, so the screen closes; return
            // stops the rest of the method from touching null data.
            if(editRoomRequest==null){
                finish();
                return;
            }
            // Only the owner button is shown in this mode; its label depends on whether needRent
            // is 1.
            if(editRoomRequest.getNeedRent()==1)
                bt_ownerSub.setText(getString(R.string.querengetongbingchuz));
            else
                bt_ownerSub.setText(getString(R.string.querengetong));
            bt_userSub.setVisibility(View.GONE);
            cb_userAgree.setVisibility(View.GONE);
            bt_ownerSub.setVisibility(View.VISIBLE);
            // An empty agreement string closes the screen, because parseObject would return null
            // and the lines below would fail.
            if(editRoomRequest.getAgreeMent().equals("")) {
                finish();
                return;
            }
            else {
                agreemenstring = editRoomRequest.getAgreeMent();
                // tmpj is the agreement JSON object; keys sN, sT, sC, sA, dt, area, use and warm
                // are read from it without checking, so a missing key prints as null or, for
                // "use", throws.
                tmpj = JSONObject.parseObject(agreemenstring);
                aNew = editRoomRequest.getAgreeMentNew();
                bname = editRoomRequest.getUserNam();
                btel = editRoomRequest.getUserTel();
                bcard = editRoomRequest.getUserCard();
                baddr = editRoomRequest.getUserAddr();
                //房间原租期或入住时间
                in_date = editRoomRequest.getInDate().toString().substring(0, 10);
                out_date = editRoomRequest.getOutTime().toString().substring(0, 10);
                // rent_unit selects the label from unit_ary and must be in range 0 to 3.
                fee_ttl_name = unit_ary[editRoomRequest.getRent_unit()];
                fee_need = editRoomRequest.getFee();
                period = editRoomRequest.getPeriod();
                pledge_need = editRoomRequest.getPledge();
            }
        }
        else {
            // View mode needs roomInfo; without it the screen closes before any view is filled.
            if(roomInfo==null){
                finish();
                return;
            }
            bt_ownerSub.setVisibility(View.GONE);
            // The tenant confirmation controls appear only when the account type is 6 and the
            // room's isRead flag is 0; in all other cases the screen is read-only.
            if ((Host.getAccType() == 6) && (roomInfo.getIsRead() == 0)) {
                bt_userSub.setVisibility(View.VISIBLE);
                cb_userAgree.setVisibility(View.VISIBLE);
            } else {
                bt_userSub.setVisibility(View.GONE);
                cb_userAgree.setVisibility(View.GONE);
            }
            // Same empty-agreement guard as edit mode.
            if (roomInfo.getAgreeMent().equals("")) {
                finish();
                return;
            } else {
                agreemenstring = roomInfo.getAgreeMent();
                tmpj = JSONObject.parseObject(agreemenstring);
                aNew = roomInfo.getAgreeMentNew();
                bname = roomInfo.getUserNam();
                btel = roomInfo.getUserTel();
                bcard = roomInfo.getUserCard();
                baddr = roomInfo.getUserAddr();
                //房间原租期或入住时间
                in_date = roomInfo.getInDate().toString().substring(0, 10);
                // View mode takes the end date from getCkout, while edit mode takes it from
                // getOutTime.
                out_date = roomInfo.getCkout().toString().substring(0, 10);
                fee_ttl_name=unit_ary[roomInfo.getRent_unit()];
                fee_need=roomInfo.getFee();
                period=roomInfo.getPeriod();
                pledge_need=roomInfo.getPledge_need();
            }
        }
        // Lessor lines always come from the agreement JSON, with no fallback to the record.
        tv_sname.setText(getString(R.string.lessor)+tmpj.getString("sN")+getString(R.string.jianchen));
        tv_stel.setText(getString(R.string.phone)+tmpj.getString("sT"));
        tv_scard.setText(getString(R.string.tongyi_id)+tmpj.getString("sC"));
        tv_saddr.setText(getString(R.string.address)+tmpj.getString("sA"));
        // For each lessee field the agreement value wins when present; otherwise the value from
        // the request or room record is used.
        if(tmpj.containsKey("bN"))
            tv_bname.setText(getString(R.string.leasee)+tmpj.getString("bN")+getString(R.string.jianchengyifang));
        else
            tv_bname.setText(getString(R.string.leasee)+bname+getString(R.string.jianchengyifang));
        if(tmpj.containsKey("bT"))
            tv_btel.setText(getString(R.string.phone)+tmpj.getString("bT"));
        else
            tv_btel.setText(getString(R.string.phone)+btel);
        if(tmpj.containsKey("bC"))
            tv_bcard.setText(getString(R.string.tongyi_id)+tmpj.getString("bC"));
        else
            tv_bcard.setText(getString(R.string.tongyi_id)+bcard);
        if(tmpj.containsKey("bA"))
            tv_baddr.setText(getString(R.string.address)+tmpj.getString("bA"));
        else
            tv_baddr.setText(getString(R.string.address)+baddr);
        // Clause 1.1 builds its location from the "sA" key and its size from "area".
        tv_lb1_1.setText("\t\t1.1 "
                +getString(R.string.jiafangjiangweiyu)+ tmpj.getString("sA")+getString(R.string.dezulinwuzulinyuyifa)+"。"
                +getString(R.string.zulinwumianjijingjia)+ tmpj.getString("area")+getString(R.string.pingfangmi)+"。"
        );

        // "use" is stored as text, parsed to an int and used as an index into use_ary; a missing
        // or non-numeric value throws.
        tv_lb1_2.setText("\t\t1.2 "
                +getString(R.string.benzulinwudegongneng)+
                use_ary[Integer.parseInt(tmpj.getString("use").toString())]+", "
                +getString(R.string.zulingeiyifangshiyon)+"。"
                +getString(R.string.weijingjiafanghuke)+"，"+getString(R.string.yifangbudeshanzigaib)+ "。"
                +getString(R.string.ruyifangxuzhuaibians)+"，"+getString(R.string.xujingjiafangshumian)+"。"
        );

        tv_date.setText(getString(R.string.qianshuriji)+"："+tmpj.getString("dt"));
        // "fm" and "to" override the dates taken from the record, so an agreement can show a lease
        // period different from the room's stored dates.
        if(tmpj.containsKey("fm"))
            frdtname=tmpj.getString("fm").toString();
        else{
            frdtname=in_date;
        }
        if(tmpj.containsKey("to"))
            tptname=tmpj.getString("to").toString();
        else{
            tptname=out_date;
        }

        tv_lb2_1.setText("\t\t2.1 "
                +getString(R.string.zulinjixiancong)
                +frdtname+getString(R.string.qizhi)
                +tptname+getString(R.string.zhi)+"。"
        );

        // getIntValue is only called after containsKey, so the record's pledge stays when the key
        // is absent.
        if(tmpj.containsKey("pledge")){
            pledge_need=tmpj.getIntValue("pledge");
        }
        tv_lb3_2.setText("\t\t3.2 "
                +getString(R.string.bengetongyaodingdeya)+
                pledge_need+getString(R.string.yuan)+"。"
                +getString(R.string.zulinjijian)+"，"+getString(R.string.ruyinyifangweifanben)+"，"+getString(R.string.geijiafangzaochengca)+"，"
                +getString(R.string.jiafangyouquancongga)+"、"+getString(R.string.jiafangyoucizaoshous)+"。"+getString(R.string.jiafangkouhuahoujian)+"。"
                +getString(R.string.zulinjiman)+"，"+getString(R.string.yifangjieqingfangzuj)+"，"+getString(R.string.jiafangyingjiangzufa)+"。"
        );

        // "unit" replaces the unit label chosen from the record and must also be 0 to 3.
        if(tmpj.containsKey("unit")){
            fee_ttl_name=unit_ary[tmpj.getIntValue("unit")];
        }
        if(tmpj.containsKey("period")){
            period=tmpj.getIntValue("period");
        }
        // Sums every "v" in feeoth into fee_delt and lists only the non-zero items. Example:
        // [{n:"A",v:100},{n:"B",v:0}] gives fee_delt 100 and fee_oth_name "，A100" plus the yuan
        // string; B adds nothing to the text.
        if(tmpj.containsKey("feeoth")) {
            tmpja = tmpj.getJSONArray("feeoth");
            tmpjo = null;
            for (Object obj : tmpja) {
                tmpjo = (JSONObject) obj;
                fee_delt = fee_delt + tmpjo.getIntValue("v");
                if (tmpjo.getIntValue("v") != 0)
                    fee_oth_name = fee_oth_name + "，" + tmpjo.getString("n") +
                            tmpjo.getIntValue("v") + getString(R.string.yuan);
            }
        }
        if(tmpj.containsKey("fee")){
            fee_need=tmpj.getIntValue("fee");
        }
        /////////////////    是否有  固定费用 的相关条款   /////////
        if(fee_delt==0){
            // No fixed extra fees: the clause shows the unit, the full fee, the payment period in
            // units and the "warm" days without any breakdown.
            tv_lb3_1.setText("\t\t3.1 "
                    +getString(R.string.zujinbiaozhunjizhi)+getString(R.string.fu)+getString(R.string.fangshi)+"："+fee_ttl_name+getString(R.string.fu)+"。"
                    +getString(R.string.feiyongwei)
                    +getString(R.string.mei) +fee_ttl_name
                    +fee_need + getString(R.string.yuan)+"。"
                    +(getString(R.string.mei)) +period+fee_ttl_name +getString(R.string.yi)
                    +getString(R.string.fu) + "，" +getString(R.string.以后乙方)
                    + getString(R.string.mei)+ getString(R.string.cidiqian)+tmpj.getIntValue("warm")+getString(R.string.tianxiangjiafangzhi) + getString(R.string.fu)+getString(R.string.租赁费用)+" ，"
                    +  getString(R.string.fangzudaojiweijishix)+"，"+ getString(R.string.jiafangkeshiweiyifan) + "，"
                    +getString(R.string.jiafangkesuishishouf)+ "。"
            );
        }
        else{
            // With fixed fees the total is split. Example: fee_need 1000 and fee_delt 100 print
            // 1000, then in brackets the rent part 900 followed by fee_oth_name, whose leading "，"
            // separates it from the rent part.
            tv_lb3_1.setText("\t\t3.1 "
                    +getString(R.string.zujinbiaozhunjizhi)+getString(R.string.fu)+getString(R.string.fangshi)+"："+fee_ttl_name+getString(R.string.fu)+"。"
                    +getString(R.string.feiyongwei)
                    +getString(R.string.mei) +fee_ttl_name
                    +fee_need + getString(R.string.yuan)
                    +"（"
                    +getString(R.string.jizhongfangzu) +(fee_need-fee_delt) + getString(R.string.yuan)
                    +fee_oth_name +"）。"
                    +getString(R.string.mei) +period + fee_ttl_name + getString(R.string.yi)
                    + getString(R.string.fu) + "，" + getString(R.string.以后乙方)
                    + getString(R.string.mei)+ getString(R.string.cidiqian)+tmpj.getIntValue("warm")+getString(R.string.tianxiangjiafangzhi) + getString(R.string.fu)+getString(R.string.租赁费用)+" ，"
                    +  getString(R.string.fangzudaojiweijishix)+"，"+ getString(R.string.jiafangkeshiweiyifan) + "，"
                    +getString(R.string.jiafangkesuishishouf)+ "。"
            );
        }
        // aNew is a JSON array of clauses, each an array of change records with keys st, ty, od
        // and nd; every non-empty clause becomes one inflated item view.
        if(!(aNew.equals("")) ){
            String tmpc="";
            int i=0,k=0;
            JSONArray tmparry=JSONObject.parseArray(aNew);
            for (Object item : tmparry) {
                JSONArray ttt=(JSONArray)item;
                // Empty clauses are skipped before k is incremented, so clause numbers stay
                // consecutive: [[],[x],[y]] shows clauses 1 and 2.
                if(ttt.size()==0)continue;
                k++;
                // Inflated with attachToRoot false so the returned view is the item itself; it is
                // added to ll_agreementnew explicitly after its text is built.
                View view = LayoutInflater.from(this).inflate(R.layout.activity_roomagreement_item, ll_agreementnew, false);
                TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
                TextView tv_body=(TextView)view.findViewById(R.id.tv_body);
                // This local tv_date hides the activity field of the same name and belongs to the
                // item view only.
                TextView tv_date=(TextView)view.findViewById(R.id.tv_date);

                tv_title.setText(getString(R.string.buchongtiaokuan)+k);
                // tmpc and i restart for each clause, so items are numbered 1, 2, ... within their
                // clause.
                tmpc="";
                i=0;
                for (Object obj : ttt) {
                    i++;
                    JSONObject tmpo=(JSONObject)obj;
                    // Set for every record, so the item shows the "st" date of the last record in
                    // the clause.
                    tv_date.setText(getString(R.string.qianshuriji)+":"+tmpo.getString("st"));
                    // For "use" records, od and nd are indexes into use_ary, so the old and new
                    // purposes print as labels instead of numbers.
                    if(tmpo.getString("ty").toString().equals("use")){
                        tmpc+=i+"."+getString(R.string.cong)+tmpo.getString("st") + getString(R.string.qi)+"，"+whatstp.get(tmpo.getString("ty"))+getString(R.string.youyuanlaide) +" "
                                +use_ary[tmpo.getIntValue("od")]+" "+getString(R.string.gaiwei)+" "+use_ary[tmpo.getIntValue("nd")]
                                +" 。\n";
                    }else if(tmpo.getString("ty").toString().equals("unit")){
                        // For "unit" records, od and nd index unit_ary in the same way.
                        tmpc+=i+"."+getString(R.string.cong)+tmpo.getString("st") + getString(R.string.qi)+"，"+whatstp.get(tmpo.getString("ty"))+getString(R.string.youyuanlaide) +" "
                                +unit_ary[tmpo.getIntValue("od")]+" "+getString(R.string.gaiwei)+" "+unit_ary[tmpo.getIntValue("nd")]
                                +" 。\n";
                    }else if(tmpo.getString("ty").toString().equals("fee")){
                        // Fee values are either a plain number or an array of named parts; the
                        // text is checked for "[" to tell which form is stored.
                        String tmpod = "", tmpnd = "";
                        // A plain value is printed with the yuan string. An array is summed, and
                        // when it has two or more parts the breakdown follows in brackets.
                        // Example: [{n:"A",v:800},{n:"B",v:200}] gives tmpod "，A800，B200" (with
                        // yuan), then "1000" yuan plus the bracketed breakdown with the leading
                        // "，" removed by substring(1).
                        if (!(tmpo.getString("od").contains("["))) {
                            tmpod = (tmpo.getString("od")) + getString(R.string.yuan);
                        } else {
                            int zongx = 0;
                            for (Object chb : tmpo.getJSONArray("od")) {
                                zongx = zongx + ((JSONObject) chb).getIntValue("v");
                                tmpod = tmpod + "，" + ((JSONObject) chb).getString("n")
                                        + ((JSONObject) chb).getIntValue("v") + getString(R.string.yuan);
                            }
                            // With zero or one part only the total is shown, since a one-item
                            // breakdown would repeat the total.
                            if (tmpo.getJSONArray("od").size() < 2)
                                tmpod = zongx + getString(R.string.yuan);
                            else
                                tmpod = zongx + getString(R.string.yuan) + "（" + getString(R.string.jizhong)
                                        + tmpod.substring(1) + "）";
                        }
                        // Same rule applied to the new value nd.
                        if (!(tmpo.getString("nd").contains("["))) {
                            tmpnd = (tmpo.getString("nd")) + getString(R.string.yuan);
                        } else {
                            int zongx = 0;
                            for (Object chb : tmpo.getJSONArray("nd")) {
                                zongx = zongx + ((JSONObject) chb).getIntValue("v");
                                tmpnd = tmpnd + "，" + ((JSONObject) chb).getString("n")
                                        + ((JSONObject) chb).getIntValue("v") + getString(R.string.yuan);
                            }

                            if (tmpo.getJSONArray("nd").size() < 2)
                                tmpnd = zongx + getString(R.string.yuan);
                            else
                                tmpnd = zongx + getString(R.string.yuan) + "（" + getString(R.string.jizhong)
                                        + tmpnd.substring(1) + "）";
                        }
                        // Fee records use the formatted tmpod and tmpnd texts rather than the raw
                        // od/nd values.
                        tmpc += i + "." + getString(R.string.cong) + tmpo.getString("st") + getString(R.string.qi) + "，" + whatstp.get(tmpo.getString("ty")) + getString(R.string.youyuanlaide) + " "
                                + tmpod + " " + getString(R.string.gaiwei) + " " + tmpnd
                                + " 。\n";
                    }else{
                        // Any other type prints od and nd as stored, labelled through whatstp; a
                        // type not in the map shows null as its label.
                        tmpc+=i+"."+getString(R.string.cong)+tmpo.getString("st") + getString(R.string.qi)+"，"+whatstp.get(tmpo.getString("ty"))+getString(R.string.youyuanlaide) +" "
                                +tmpo.getString("od")+" "+getString(R.string.gaiwei)+" "+tmpo.getString("nd")
                                +" 。\n";
                    }
                }
                // The body holds one numbered line per change record, each ending in a newline.
                tv_body.setText(tmpc);
                ll_agreementnew.addView(view);
            }
        }
    }

    /**
     * Entry for the owner button. If the tenant id changed and the old id is positive, the old
     * tenant's credentials are cleaned from the locks first; otherwise the edit is posted at once.
     * Example: old id 5, new id 8 runs getLocks; old id 0 posts directly.
     */
    protected void editRoom() {
        // Called from a click handler, so this already runs on the UI thread and runOnUiThread
        // executes it immediately.
        runOnUiThread(() -> {
            waitingDialog.setMessage(getString(R.string.chulizhong));
            waitingDialog.show();
        });
        // Objects.equals compares the two boxed ids by value; the greater-than check then unboxes
        // the old id.
        if (!Objects.equals(editRoomRequest.getUserIdOld(), editRoomRequest.getUserid())
                &&(editRoomRequest.getUserIdOld()>0)){
            //  租户变更时，先删除原租户在门锁上的指纹、密码和IC卡
            getLocks();
        }
        else{
            postRoom();
        }
    }

    /**
     * First step of the cleanup: asks the server for all locks of roomInfo's room;
     * GetLocksCallback resets the chain state and continues.
     */
    protected void getLocks() {
        runOnUiThread(() -> {
            waitingDialog.setMessage(getString(R.string.chulizhong));
            waitingDialog.show();
        });
        // The body carries the current login id and the room idx; every request in this class
        // sends loginid.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("rid",roomInfo.getIdx());
        OkHttpUtils.postString().url(Host.tt_getLock_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetLocksCallback());
    }

    /**
     * Lists fingerprints of the lock at delete_locksList_idx; its callback adds the ones to
     * delete, then goes on to passcodes for the same lock.
     */
    protected void getLock_finger() {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("lockId", delete_locksList.get(delete_locksList_idx).getLockId());
        OkHttpUtils.postString().url(Host.tt_getLock_finger_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getLock_fingerCallback());
    }

    /**
     * Lists passcodes of the same current lock; its callback continues with IC cards.
     */
    protected void getLockPsws_kb() {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("lockId", delete_locksList.get(delete_locksList_idx).getLockId());
        OkHttpUtils.postString().url(Host.tt_getLock_keyboardPwd_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getLockPsws_kbCallback());
    }

    /**
     * Lists IC cards of the current lock; its callback moves to the next lock or, after the last
     * one, sends message 14.
     */
    protected void getLockPsws_ic() {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("lockId", delete_locksList.get(delete_locksList_idx).getLockId());
        OkHttpUtils.postString().url(Host.tt_getLock_ic_listUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new getLockPsws_icCallback());
    }

    /**
     * Deletes one fingerprint per call; the server callback advances the index and calls this
     * method again until the list is used up, then passcode deletion starts. Deletion on the lock
     * must succeed before the server record is removed.
     */
    private void deleteLock_finger() {
        // Also covers an empty list, so the chain still reaches passcodes and IC cards when no
        // fingerprints were queued.
        if(deletelock_finger.size()<=deletelock_finger_idx){
            deleteLockPsw_kb();
            return ;
        }

        int lid=deletelock_finger.get(deletelock_finger_idx).getLockId();
        String ldata="",lmac="",lname="";
        // Finds the lock data by lockId; if several entries share the id, the last one wins.
        for (ttlocksResponse x:
                delete_locksList) {
            if(x.getLockId()==lid){
                ldata=x.getLockData();
                lmac=x.getLockMac();
                lname=x.getLockAlias();
            }
        }
        // Without lock data the lock cannot be reached, so an error message is sent and the chain
        // stops here with the index unchanged.
        if(ldata.equals("")){
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.weizhaodaoxiangyingm);
            msg.what=0;
            uiHandler.sendMessage(msg);
            return ;
        }
        // Copied into effectively final locals so the lambda and the anonymous callback can
        // capture them.
        String _ldata=ldata;
        String _lmac=lmac;
        String _lname=lname;
        // The lock calls and dialog updates are posted to the UI thread because this method is
        // also reached from network callbacks.
        runOnUiThread(() -> {
            waitingDialog.setMessage(getString(R.string.zhengzaishanchuzhiwe));
            waitingDialog.show();
            // The record is read through the index field when the lambda runs, so the index must
            // not change between scheduling and running.
            TTLockClient.getDefault().deleteFingerprint(deletelock_finger.get(deletelock_finger_idx).getFingerprintNumber(), _ldata, _lmac, new DeleteFingerprintCallback() {

                @Override
                public void onDeleteFingerprintSuccess() {
                    // Runs only after the lock itself confirmed the delete; the server then
                    // removes the same fingerprint by fingerprintId.
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("loginid", Host.getLoginid());
                    jsonObject.put("lockId", deletelock_finger.get(deletelock_finger_idx).getLockId());
                    jsonObject.put("fingerprintId", deletelock_finger.get(deletelock_finger_idx).getFingerprintId());
                    // deleteType is sent as 1 for every deletion in this class.
                    jsonObject.put("deleteType",1);
                    OkHttpUtils.postString().url(Host.tt_deleteLock_fingerUrl())
                            .content(jsonObject.toJSONString())
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .connTimeOut(5000)
                            .readTimeOut(5000)
                            .writeTimeOut(5000)
                            .execute(new deleteLock_fingerCallback());
                }

                // Lock failure reports the lock alias with a translated error and stops the chain;
                // the server record and the index are left unchanged.
                @Override
                public void onFail(LockError error) {
                    Message msg=uiHandler.obtainMessage();
                    msg.obj=getString(R.string.mensuo)+"（"+_lname+"）"+ErrorCodeUtils.getTTLockError(roomAgreeMentActivity.this
                            ,error.getIntErrorCode(),error.getDescription());
                    msg.what=0;
                    uiHandler.sendMessage(msg);
                }
            });
        });
    }

    /**
     * Same pattern as deleteLock_finger for passcodes, identified on the lock by the passcode
     * value and on the server by keyboardPwdId; when done it hands over to IC cards.
     */
    private void deleteLockPsw_kb() {
        if(deletelock_kb.size()<=deletelock_kb_idx){
            deleteLockPsw_ic();
            return ;
        }

        int lid=deletelock_kb.get(deletelock_kb_idx).getLockId();
        String ldata="",lmac="",lname="";
        for (ttlocksResponse x:
                delete_locksList) {
            if(x.getLockId()==lid){
                ldata=x.getLockData();
                lmac=x.getLockMac();
                lname=x.getLockAlias();
            }
        }
        if(ldata.equals("")){
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.weizhaodaoxiangyingm);
            msg.what=0;
            uiHandler.sendMessage(msg);
            return ;
        }
        String _ldata=ldata;
        String _lmac=lmac;
        String _lname=lname;
        runOnUiThread(() -> {
            waitingDialog.setMessage(getString(R.string.zhengzaishanchushuzi));
            waitingDialog.show();

            TTLockClient.getDefault().deletePasscode(deletelock_kb.get(deletelock_kb_idx).getKeyboardPwd(), _ldata, _lmac, new DeletePasscodeCallback() {

                @Override
                public void onDeletePasscodeSuccess() {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("loginid", Host.getLoginid());
                    jsonObject.put("lockId", deletelock_kb.get(deletelock_kb_idx).getLockId());
                    jsonObject.put("keyboardPwdId", deletelock_kb.get(deletelock_kb_idx).getKeyboardPwdId());
                    jsonObject.put("deleteType", 1);
                    OkHttpUtils.postString().url(Host.tt_deleteLock_keyboardPwdUrl())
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
                    Message msg=uiHandler.obtainMessage();
                    msg.obj=getString(R.string.mensuo)+"（"+_lname+"）"+ErrorCodeUtils.getTTLockError(roomAgreeMentActivity.this
                            ,error.getIntErrorCode(),error.getDescription());
                    msg.what=0;
                    uiHandler.sendMessage(msg);
                }

            });
        });
    }

    /**
     * Last deletion stage, for IC cards; once every card is removed it calls postRoom, so the room
     * edit is sent only after all queued credentials are gone.
     */
    private void deleteLockPsw_ic() {
        if(deletelock_ic.size()<=deletelock_ic_idx){
            postRoom();
            return ;
        }

        int lid=deletelock_ic.get(deletelock_ic_idx).getLockId();
        String ldata="",lmac="",lname="";
        for (ttlocksResponse x:
                delete_locksList) {
            if(x.getLockId()==lid){
                ldata=x.getLockData();
                lmac=x.getLockMac();
                lname=x.getLockAlias();
            }
        }
        if(ldata.equals("")){
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.weizhaodaoxiangyingm);
            msg.what=0;
            uiHandler.sendMessage(msg);
            return ;
        }
        String _ldata=ldata;
        String _lmac=lmac;
        String _lname=lname;
        runOnUiThread(() -> {
            waitingDialog.setMessage(getString(R.string.zhengzaishanchu)+"IC"+getString(R.string.ka));
            waitingDialog.show();
            // The lock is given the card number, while the server request below uses cardId.
            TTLockClient.getDefault().deleteICCard(deletelock_ic.get(deletelock_ic_idx).getCardNumber(), _ldata, _lmac, new DeleteICCardCallback() {

                @Override
                public void onDeleteICCardSuccess() {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("loginid", Host.getLoginid());
                    jsonObject.put("lockId", deletelock_ic.get(deletelock_ic_idx).getLockId());
                    jsonObject.put("cardId", deletelock_ic.get(deletelock_ic_idx).getCardId());
                    jsonObject.put("deleteType", 1);
                    OkHttpUtils.postString().url(Host.tt_deleteLock_icUrl())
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
                    Message msg=uiHandler.obtainMessage();
                    msg.obj=getString(R.string.mensuo)+"（"+_lname+"）"+ErrorCodeUtils.getTTLockError(roomAgreeMentActivity.this
                            ,error.getIntErrorCode(),error.getDescription());
                    msg.what=0;
                    uiHandler.sendMessage(msg);
                }
            });
        });

    }

    /**
     * Sends the whole editRoomRequest converted to JSON by fastjson, so every field of the request
     * goes to the server as it stands.
     */
    protected void postRoom() {
        JSONObject jsonObject = (JSONObject)JSON.toJSON(editRoomRequest);
        OkHttpUtils.postString().url(Host.getEditRoomUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new postRoomCallback());
    }

    /**
     * Reads the edit reply: result 200 sends message 3, which returns the result and closes; any
     * other result, or a parse or cast failure, sends message 0 and leaves the screen open.
     */
    public class postRoomCallback extends Callback<Map>{
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            String string;
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            Map res=null;
            try {
                // The body is read once inside parseNetworkResponse; results reach the UI only
                // through uiHandler messages.
                string = response.body().string();
                Headers headers = response.headers();
                res= JSONObject.parseObject(string);
                // A missing "result" key makes this cast throw, which is caught below and reported
                // as a failure.
                if((int)res.get("result")==200){
                    msg.what=3;
                    msg.obj=getString(R.string.caozuochenggong)+"! ";
                    uiHandler.sendMessage(msg);
                }
                else{
                    // ErrorCodeUtils turns the numeric result and its "value" into readable text
                    // appended to the failure message.
                    String errorstr=ErrorCodeUtils.getError(roomAgreeMentActivity.this,(int)res.get("result"),res.get("value"));
                    msg.obj=getString(R.string.xiugaifangjianxinxiq)+"! "+errorstr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj=getString(R.string.xiugaifangjianxinxiq)+"! "+e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // The parsed map or null is handed to onResponse, which only logs.
            return res;
        }
        /**
         * Transport errors such as timeouts (5000 ms for connect, read and write) also send
         * message 0.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+", "+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }
    /**
     * Tenant confirmation: sends the login id and room idx; the callback closes the screen on
     * result 200.
     */
    protected void setUserAgree() {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("rid",roomInfo.getIdx());
        OkHttpUtils.postString().url(Host.getUserAgreeMentUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new setUserAgreeCallback());
    }
    /**
     * Same structure as postRoomCallback, except success sends message 2, which finishes without
     * setting a result.
     */
    protected class setUserAgreeCallback extends Callback<Map>{
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            String string;
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            Map res=null;
            try {
                string = response.body().string();
                Headers headers = response.headers();
                res= JSONObject.parseObject(string);
                if((int)res.get("result")==200){
                    msg.what=2;
                    msg.obj=getString(R.string.caozuochenggong)+"! ";
                    uiHandler.sendMessage(msg);
                }
                else{
                    String errorstr=ErrorCodeUtils.getError(roomAgreeMentActivity.this,(int)res.get("result"),res.get("value"));
                    msg.obj=getString(R.string.qingqiushibai)+"! "+errorstr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj=getString(R.string.qingqiushibai)+"! "+e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return res;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.qingqiushibai)+", "+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }

    }
    
    /**
     * Collects IC cards for the current lock, then either continues with the next lock's
     * fingerprints or ends collection with message 14; an error sends message 0 and stops
     * collection.
     */
    public class getLockPsws_icCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            String string;
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            Map map = null;
            try {
                string = response.body().string();
                Headers headers = response.headers();
                map = JSONObject.parseObject(string);
                if((int)map.get("result")==200){
                    // The body is parsed a second time with a TypeReference so the generic list of
                    // cards is typed.
                    ResultBody<List<ttlockicResponse>> s = JSON.parseObject(string, new TypeReference<ResultBody<List<ttlockicResponse>>>(){});
                    List<ttlockicResponse> tmplist = s.getValue();

                    String[] teamsfrom_alias;
                    for(ttlockicResponse _c:tmplist){
                        // The name's part before the first "_" is split on "t"; the first piece
                        // that starts with "u" holds a user id. Example: "u42t7_x" gives
                        // ["u42","7"], so id 42; the card is queued only if 42 differs from the
                        // owner id. Names without such a piece are never queued, and a non-numeric
                        // id throws and ends collection.
                        teamsfrom_alias=_c.getCardName_all().split("_")[0].split("t");
                        for(String _pa:teamsfrom_alias){
                            if(_pa.startsWith("u")) {
                                if(Integer.parseInt(_pa.substring(1))!=Host.getOwnerID())
                                    deletelock_ic.add(_c);
                                break;
                            }
                        }
                    }
                    // IC cards are the last list per lock, so the lock index advances here, after
                    // all three lists for that lock are done.
                    delete_locksList_idx++;
                    if(delete_locksList.size()<= delete_locksList_idx){
                        // Resets the fingerprint index so deletion starts at the first queued
                        // fingerprint.
                        deletelock_finger_idx=0;
                        msg.what=14;
                        uiHandler.sendMessage(msg);
                        return map;
                    }
                    else{
                        // More locks remain: restart the three-list sequence for the lock now at
                        // delete_locksList_idx.
                        getLock_finger();
                        return map;
                    }
                }
                else{
                    String errorstr=ErrorCodeUtils.getError(roomAgreeMentActivity.this,(int)map.get("result"),map.get("value"));
                    msg.obj=getString(R.string.requestfailed)+errorstr;
                }
            } catch (Exception e) {
                msg.obj=getString(R.string.requestfailed);
            }
            // Reached only on failure, since both success paths return early; it sends message 0
            // with the error text.
            uiHandler.sendMessage(msg);
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }
        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }

    /**
     * Collects passcodes for the current lock using the same name-tag rule as IC cards, then asks
     * for that lock's IC cards.
     */
    public class getLockPsws_kbCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            String string;
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            Map map = null;
            try {
                string = response.body().string();
                Headers headers = response.headers();
                map = JSONObject.parseObject(string);
                if((int)map.get("result")==200){
                    ResultBody<List<ttlocknumpswResponse>> s = JSON.parseObject(string, new TypeReference<ResultBody<List<ttlocknumpswResponse>>>(){});
                    List<ttlocknumpswResponse> tmplist = s.getValue();

                    String[] teamsfrom_alias;
                    for(ttlocknumpswResponse _c:tmplist){
                        // Same tag parsing as for IC cards, applied to the passcode name.
                        teamsfrom_alias=_c.getKeyboardPwdName_all().split("_")[0].split("t");
                        for(String _pa:teamsfrom_alias){
                            if(_pa.startsWith("u")) {
                                if(Integer.parseInt(_pa.substring(1))!=Host.getOwnerID())
                                    deletelock_kb.add(_c);
                                break;
                            }
                        }
                    }
                    // Returns without sending a message, so the progress dialog stays up while the
                    // next request runs.
                    getLockPsws_ic();
                    return map;
                }
                else{
                    String errorstr=ErrorCodeUtils.getError(roomAgreeMentActivity.this,(int)map.get("result"),map.get("value"));
                    msg.obj=getString(R.string.requestfailed)+errorstr;
                }
            } catch (Exception e) {
                msg.obj=getString(R.string.requestfailed);
            }
            uiHandler.sendMessage(msg);
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }
        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }

    /**
     * Collects fingerprints for the current lock with the same name-tag rule, then asks for its
     * passcodes.
     */
    public class getLock_fingerCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            String string;
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            Map map = null;
            try {
                string = response.body().string();
                Headers headers = response.headers();
                map = JSONObject.parseObject(string);
                if((int)map.get("result")==200){

                    ResultBody<List<ttlockFingerResponse>> s = JSON.parseObject(string, new TypeReference<ResultBody<List<ttlockFingerResponse>>>(){});
                    List<ttlockFingerResponse> tmplist = s.getValue();
                    String[] teamsfrom_alias;
                    for(ttlockFingerResponse _c:tmplist){
                        teamsfrom_alias = _c.getFingerprintName_all().split("_")[0].split("t");
                        for(String _pa:teamsfrom_alias){
                            if(_pa.startsWith("u")) {
                                if(Integer.parseInt(_pa.substring(1))!=Host.getOwnerID())
                                    deletelock_finger.add(_c);
                                break;
                            }
                        }

                    }
                    // Passcodes of the same lock come next; the lock index does not change until
                    // the IC card step.
                    getLockPsws_kb();
                    return map;
                }
                else{
                    String errorstr=ErrorCodeUtils.getError(roomAgreeMentActivity.this,(int)map.get("result"),map.get("value"));
                    msg.obj=getString(R.string.requestfailed)+errorstr;
                }
            } catch (Exception e) {
                msg.obj=getString(R.string.requestfailed);
            }
            uiHandler.sendMessage(msg);
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }
        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }

    /**
     * Starts collection. A non-empty lock list clears the three queues and their indexes and asks
     * for the first lock's fingerprints; an empty list posts the room at once, since nothing can
     * hold old credentials.
     */
    public class GetLocksCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Reset happens before parsing, so a failed reply still leaves the lock list empty and
            // the lock index at zero.
            delete_locksList.clear();
            delete_locksList_idx=0;
            String string;
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            Map res = null;
            try {
                string = response.body().string();
                Headers headers = response.headers();
                res= JSONObject.parseObject(string);
                if((int)res.get("result")==200){
                    ResultBody<List<ttlocksResponse>> s = JSON.parseObject(string, new TypeReference<ResultBody<List<ttlocksResponse>>>(){});
                    // The field is replaced by the server's list; if "value" is missing the size
                    // check throws and the error is reported as message 0.
                    delete_locksList= s.getValue();
                    // The queues are cleared only here, so they hold records from the current scan
                    // of this room only.
                    if(delete_locksList.size()>0){
                        deletelock_finger.clear();
                        deletelock_ic.clear();
                        deletelock_kb.clear();
                        deletelock_finger_idx=0;
                        deletelock_ic_idx=0;
                        deletelock_kb_idx=0;
                        getLock_finger();
                    }
                    else{
                        // postRoom is called from the network callback without a dialog update;
                        // postRoomCallback's message will dismiss the dialog shown by getLocks.
                        postRoom();
                    }
                }
                else{
                    String errorstr=ErrorCodeUtils.getError(roomAgreeMentActivity.this,(int)res.get("result"),res.get("value"));
                    msg.obj=getString(R.string.requestfailed)+errorstr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj=getString(R.string.requesterror)+e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return res;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }
        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }

    /**
     * After the server confirms a fingerprint delete, the index advances and deleteLock_finger
     * handles the next one; a failure sends message 0 and stops the chain.
     */
    public class deleteLock_fingerCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            String string;
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            Map map = null;
            try {
                string = response.body().string();
                Headers headers = response.headers();
                map = JSONObject.parseObject(string);

                if((int)map.get("result")==200){
                    // Advance first, because deleteLock_finger reads the record at the current
                    // index.
                    deletelock_finger_idx++;
                    deleteLock_finger();
                }
                else{
                    String errorstr=ErrorCodeUtils.getError(roomAgreeMentActivity.this,(int)map.get("result"),map.get("value"));
                    msg.obj=getString(R.string.requestfailed)+errorstr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj=getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }
        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }

    /**
     * Same step for passcodes: advance and continue, or report and stop.
     */
    public class deleteLockPsw_kbCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            String string;
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            Map map = null;
            try {
                string = response.body().string();
                Headers headers = response.headers();
                map = JSONObject.parseObject(string);
                if((int)map.get("result")==200){
                    deletelock_kb_idx++;
                    deleteLockPsw_kb();
                }
                else{
                    String errorstr=ErrorCodeUtils.getError(roomAgreeMentActivity.this,(int)map.get("result"),map.get("value"));
                    msg.obj=getString(R.string.requestfailed)+errorstr;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                msg.obj=getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }

    /**
     * Same step for IC cards; after the last card deleteLockPsw_ic calls postRoom.
     */
    public class deleteLockPsw_icCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            String string;
            Message msg=uiHandler.obtainMessage();
            msg.what=0;
            Map map = null;
            try {
                string = response.body().string();
                Headers headers = response.headers();
                map = JSONObject.parseObject(string);
                if((int)map.get("result")==200){
                    deletelock_ic_idx++;
                    // deleteLockPsw_ic either deletes the next card or, once the index reaches the
                    // list size, posts the room edit.
                    deleteLockPsw_ic();
                }
                else{
                    String errorstr=ErrorCodeUtils.getError(roomAgreeMentActivity.this,(int)map.get("result"),map.get("value"));
                    msg.obj=getString(R.string.requestfailed)+errorstr;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj=getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg=uiHandler.obtainMessage();
            msg.obj=getString(R.string.requestfailed)+e.getMessage();
            msg.what=0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }
        @Override
        public void onResponse(Map map, int id) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }

}
