/*
 * Shows the account page: a bottom navigation bar, a name header, two meter totals and a long menu
 * of rows whose visibility is decided once in initView from the account type, per-feature limit
 * flags and other values read from Host. onCreate inflates the layout and calls initView, which
 * binds the views, hides rows the account may not use and sends all row clicks to onClick. In
 * onClick, section headers toggle a child panel and its arrow icon, and other rows open another
 * activity, some with an int extra. The exit row goes through logout's confirmation dialog to
 * postGtui, which posts a JSON report. Every outcome of that request sends message 0 to uiHandler,
 * which clears Host's buffer and returns to the login screen; the back key needs two presses
 * within two seconds before an exit dialog appears.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.GTuiUtils;
import com.evdavan.william.vo.GetuiRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Single activity that both renders the menu and acts as the click listener for every registered
 * row, so adding a row means binding it in initView, registering it there and adding a case to
 * onClick.
 */
public class PersonPageActivity extends AppCompatActivity  implements View.OnClickListener {

    private TextView tv_name;
    private LinearLayout ll_exit,ll_editMy,ll_price_mange,ll_pricechild,ll_price_e,ll_price_sj,ll_price_w,ll_price_mul;
    private LinearLayout ll_tenant,ll_tenant2,ll_tenantchild,ll_tenantuser,ll_tenantsaler,ll_groupSort,ll_groupchild,ll_group;
    private LinearLayout ll_Sort2,ll_search,ll_searchchild,ll_sellHis,ll_roomRecord,ll_sellroomorder,ll_gsort,ll_sort;
    private LinearLayout ll_somequestion,ll_update,ll_concen,ll_shared,ll_sms,ll_smsmain,ll_smslog,ll_smsorder,ll_smsset;
    private LinearLayout ll_sim,ll_simmain,ll_simlog,ll_simset;
    private LinearLayout ll_kwh,ll_m3,ll_sellHis2,ll_freezenew,ll_freezenewchild,ll_freeze_user,ll_freeze_rf,ll_freeze_openid;
    private LinearLayout ll_freeze_presell,ll_freeze_usercut,ll_advert;
    private TextView tv_setmy;
    /**
     * Views whose names start with v_ are hidden together with their row in initView, so a hidden
     * row leaves no stray view behind; the img_ views are the arrow icons swapped when a section
     * is opened or closed.
     */
    View v_price_mange,v_tenant,v_tenant2,v_groupSort,v_search,v_concen,v_sellHis2,v_Sort2,v_shared,v_somequestion,v_sms,v_sim,v_freezenew,v_advert;
    ImageView img_price_mange,img_tenant,img_groupSort,img_search,img_sms,img_sim,img_freezenew;
    TextView tv_kwh,tv_m3,tv_exit;
    BottomNavigationView bottomNavigationView;

    /**
     * One request object reused by postGtui; each call overwrites all five fields it sets before
     * serializing, so repeated logouts do not carry values over.
     */
    private GetuiRequest getuiRequest=new GetuiRequest();

    /**
     * Created while the activity is being constructed on the main thread, so messages are handled
     * on the main thread even when they are sent from the network callback's worker thread.
     */
    public Handler uiHandler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Only what is read here; every sender in GTuiCallback uses 0, so success, error and
            // exception all end the session the same way.
            if(msg.what==0){

                Intent it=new Intent(PersonPageActivity.this, LoginActivityEx.class);
                // The buffer is cleared before the login screen starts, so the login screen does
                // not begin with values from this session.
                Host.clearBuffer();
                startActivity(it);
                finish();

            }

            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_person);

        // All setup happens once here; onResume adds nothing, so returning to this screen does not
        // re-evaluate visibility against changed Host values.
        initView();
    }


    /**
     * Binds views, configures the bottom bar, registers click listeners, fills the header and then
     * applies the visibility rules in order. Later rules can only hide more rows, because nothing
     * in this method sets a row back to VISIBLE.
     */
    private void initView() {

        tv_name=(TextView)findViewById(R.id.tv_name);

        ll_exit=(LinearLayout)findViewById(R.id.ll_exit);
        ll_editMy=(LinearLayout)findViewById(R.id.ll_editMy);
        tv_setmy=(TextView)findViewById(R.id.tv_setmy);

        ll_price_mange=(LinearLayout)findViewById(R.id.ll_price_mange);
        ll_pricechild=(LinearLayout)findViewById(R.id.ll_pricechild);
        ll_price_e=(LinearLayout)findViewById(R.id.ll_price_e);
        ll_price_sj=(LinearLayout)findViewById(R.id.ll_price_sj);
        ll_price_w=(LinearLayout)findViewById(R.id.ll_price_w);
        ll_price_mul=(LinearLayout)findViewById(R.id.ll_price_mul);

        ll_tenant=(LinearLayout)findViewById(R.id.ll_tenant);
        ll_tenant2=(LinearLayout)findViewById(R.id.ll_tenant2);
        ll_tenantchild=(LinearLayout)findViewById(R.id.ll_tenantchild);
        ll_tenantuser=(LinearLayout)findViewById(R.id.ll_tenantuser);
        ll_tenantsaler=(LinearLayout)findViewById(R.id.ll_tenantsaler);

        ll_groupSort=(LinearLayout)findViewById(R.id.ll_groupSort);
        ll_groupchild=(LinearLayout)findViewById(R.id.ll_groupchild);
        ll_group=(LinearLayout)findViewById(R.id.ll_group);
        ll_sort=(LinearLayout)findViewById(R.id.ll_sort);
        ll_gsort=(LinearLayout)findViewById(R.id.ll_gsort);
        ll_Sort2=(LinearLayout)findViewById(R.id.ll_Sort2);

        ll_search=(LinearLayout)findViewById(R.id.ll_search);
        ll_searchchild=(LinearLayout)findViewById(R.id.ll_searchchild);
        ll_sellHis=(LinearLayout)findViewById(R.id.ll_sellHis);
        ll_roomRecord=(LinearLayout)findViewById(R.id.ll_roomRecord);
        ll_sellroomorder=(LinearLayout)findViewById(R.id.ll_sellroomorder);
        ll_sellHis2=(LinearLayout)findViewById(R.id.ll_sellHis2);

        ll_shared=(LinearLayout)findViewById(R.id.ll_shared);
        ll_somequestion=(LinearLayout)findViewById(R.id.ll_somequestion);
        ll_update=(LinearLayout)findViewById(R.id.ll_update);
        ll_concen=(LinearLayout)findViewById(R.id.ll_concen);

        ll_sms=(LinearLayout)findViewById(R.id.ll_sms);
        ll_smsmain=(LinearLayout)findViewById(R.id.ll_smsmain);
        ll_smslog=(LinearLayout)findViewById(R.id.ll_smslog);
        ll_smsorder=(LinearLayout)findViewById(R.id.ll_smsorder);
        ll_smsset=(LinearLayout)findViewById(R.id.ll_smsset);
        ll_sim=(LinearLayout)findViewById(R.id.ll_sim);
        ll_simmain=(LinearLayout)findViewById(R.id.ll_simmain);
        ll_simlog=(LinearLayout)findViewById(R.id.ll_simlog);
        ll_simset=(LinearLayout)findViewById(R.id.ll_simset);

        ll_freezenew=(LinearLayout)findViewById(R.id.ll_freezenew);
        ll_freezenewchild=(LinearLayout)findViewById(R.id.ll_freezenewchild);
        ll_freeze_user=(LinearLayout)findViewById(R.id.ll_freeze_user);
        ll_freeze_rf=(LinearLayout)findViewById(R.id.ll_freeze_rf);
        ll_freeze_openid=(LinearLayout)findViewById(R.id.ll_freeze_openid);
        ll_freeze_presell=(LinearLayout)findViewById(R.id.ll_freeze_presell);
        ll_freeze_usercut=(LinearLayout)findViewById(R.id.ll_freeze_usercut);

        ll_advert=(LinearLayout)findViewById(R.id.ll_advert);

        v_price_mange=findViewById(R.id.v_price_mange);
        v_tenant=findViewById(R.id.v_tenant);
        v_tenant2=findViewById(R.id.v_tenant2);
        v_groupSort=findViewById(R.id.v_groupSort);
        v_search=findViewById(R.id.v_search);
        v_sellHis2=findViewById(R.id.v_sellHis2);
        v_Sort2=findViewById(R.id.v_Sort2);
        v_concen=findViewById(R.id.v_concen);
        v_shared=findViewById(R.id.v_shared);
        v_somequestion=findViewById(R.id.v_somequestion);
        v_sms=findViewById(R.id.v_sms);
        v_sim=findViewById(R.id.v_sim);
        v_freezenew=findViewById(R.id.v_freezenew);
        v_advert=findViewById(R.id.v_advert);

        img_price_mange=(ImageView)findViewById(R.id.img_price_mange);
        img_tenant=(ImageView)findViewById(R.id.img_tenant);
        img_groupSort=(ImageView)findViewById(R.id.img_groupSort);
        img_search=(ImageView)findViewById(R.id.img_search);
        img_sms=(ImageView)findViewById(R.id.img_sms);
        img_sim=(ImageView)findViewById(R.id.img_sim);

        ll_kwh=(LinearLayout)findViewById(R.id.ll_kwh);
        ll_m3=(LinearLayout)findViewById(R.id.ll_m3);
        tv_kwh=(TextView) findViewById(R.id.tv_kwh);
        tv_m3=(TextView) findViewById(R.id.tv_m3);

        img_freezenew=(ImageView)findViewById(R.id.img_freezenew);

        v_price_mange=findViewById(R.id.v_price_mange);
        v_tenant=findViewById(R.id.v_tenant);
        v_tenant2=findViewById(R.id.v_tenant2);
        v_groupSort=findViewById(R.id.v_groupSort);
        v_search=findViewById(R.id.v_search);
        v_sellHis2=findViewById(R.id.v_sellHis2);

        tv_exit=(TextView)findViewById(R.id.tv_exit);

        //底部菜单
        bottomNavigationView = (BottomNavigationView)findViewById(R.id.bottom_navigation);
        // Marks the fifth menu item as current. This runs before the selection listener is
        // attached, so it does not trigger the navigation code below and start this activity
        // again.
        bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(4).getItemId());

        // For account type 3, each bottom tab is kept only if the matching limit flag is non-zero;
        // other account types see every tab.
        if(Host.getAccType()==3){
            if (Host.getPersonLimit().ele==0){
                bottomNavigationView.getMenu().findItem(R.id.navigation_device).setVisible(false);
            }
            if (Host.getPersonLimit().wat==0){
                bottomNavigationView.getMenu().findItem(R.id.navigation_water).setVisible(false);
            }
            if (Host.getPersonLimit().room==0){
                bottomNavigationView.getMenu().findItem(R.id.navigation_room).setVisible(false);
            }
        }

        // Each tab clears Ckv, records its index with setLastFragment, starts the target activity
        // and finishes this one, so the back stack never piles up page activities.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {

            Host.setCkv("");

            switch (item.getItemId()) {
                case R.id.navigation_home:

                    Host.setLastFragment(0);
                    Intent intent_h = new Intent(this, HomePageActivity.class);
                    startActivity(intent_h);
                    this.finish();
                    return true;

                case R.id.navigation_device:

                    // Device and water tabs open the same activity and differ only in the device
                    // type set beforehand: 1 for the device tab, 0 for water; the room tab sets 3.
                    Host.setDeviceType(1);
                    Host.setLastFragment(1);
                    Intent intent_1 = new Intent(this, DevicePageActivity.class);
                    startActivity(intent_1);
                    this.finish();
                    return true;

                case R.id.navigation_water:

                    Host.setDeviceType(0);
                    Host.setLastFragment(2);
                    Intent intent_w = new Intent(this, DevicePageActivity.class);
                    startActivity(intent_w);
                    this.finish();
                    return true;

                case R.id.navigation_room:

                    Host.setDeviceType(3);
                    Host.setLastFragment(3);
                    Intent intent_r = new Intent(this, RoomPageActivity.class);
                    startActivity(intent_r);
                    this.finish();
                    return true;

                // Selecting this page's own tab recreates it rather than doing nothing, which
                // re-runs initView with fresh Host values.
                case R.id.navigation_person:

                    Host.setLastFragment(4);
                    Intent intent_p = new Intent(this, PersonPageActivity.class);
                    startActivity(intent_p);
                    this.finish();
                    return true;
            }
            // Returning false for an unknown item id leaves the bottom bar's selection unchanged.
            return false;
        });

        // The child rows ll_smsmain, ll_simmain and ll_freezenewchild are not registered; only
        // their header rows and the child entries inside them receive clicks.
        ll_exit.setOnClickListener(this);
        ll_editMy.setOnClickListener(this);
        tv_setmy.setOnClickListener(this);
        ll_price_mange.setOnClickListener(this);
        ll_pricechild.setOnClickListener(this);
        ll_price_e.setOnClickListener(this);
        ll_price_sj.setOnClickListener(this);
        ll_price_w.setOnClickListener(this);
        ll_price_mul.setOnClickListener(this);

        ll_tenant.setOnClickListener(this);
        ll_tenant2.setOnClickListener(this);
        ll_tenantchild.setOnClickListener(this);
        ll_tenantuser.setOnClickListener(this);
        ll_tenantsaler.setOnClickListener(this);

        ll_groupSort.setOnClickListener(this);
        ll_groupchild.setOnClickListener(this);
        ll_group.setOnClickListener(this);
        ll_sort.setOnClickListener(this);
        ll_gsort.setOnClickListener(this);
        ll_Sort2.setOnClickListener(this);

        ll_search.setOnClickListener(this);
        ll_searchchild.setOnClickListener(this);
        ll_sellHis.setOnClickListener(this);
        ll_roomRecord.setOnClickListener(this);
        ll_sellroomorder.setOnClickListener(this);
        ll_sellHis2.setOnClickListener(this);

        ll_shared.setOnClickListener(this);
        ll_somequestion.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        ll_concen.setOnClickListener(this);

        ll_sms.setOnClickListener(this);
        ll_smslog.setOnClickListener(this);
        ll_smsorder.setOnClickListener(this);
        ll_smsset.setOnClickListener(this);

        ll_sim.setOnClickListener(this);
        ll_simlog.setOnClickListener(this);
        ll_simset.setOnClickListener(this);

        ll_kwh.setOnClickListener(this);
        ll_m3.setOnClickListener(this);

        ll_freezenew.setOnClickListener(this);
        ll_freeze_user.setOnClickListener(this);
        ll_freeze_rf.setOnClickListener(this);
        ll_freeze_openid.setOnClickListener(this);
        ll_freeze_presell.setOnClickListener(this);
        ll_freeze_usercut.setOnClickListener(this);

        ll_advert.setOnClickListener(this);

        // Totals are read from Host fields once at creation; they do not refresh while this page
        // stays open.
        tv_kwh.setText(Host.sumkwh);
        tv_m3.setText(Host.summ3);

        // Header shows the login id followed by the nickname in full-width parentheses.
        tv_name.setText(Host.getLoginid()+"（"+Host.getNick()+"）");

        // Price section is hidden for account type 6, and for type 3 when the price limit is 0.
        if(Host.getAccType()==6||
                (Host.getAccType()==3&&Host.getPersonLimit().price==0))
        {
            ll_price_mange.setVisibility(View.GONE);
            ll_pricechild.setVisibility(View.GONE);
            v_price_mange.setVisibility(View.GONE);
        }

        // Tenant rows: type 1 keeps the collapsible tenant section and hides the single ll_tenant2
        // row; type 3 with user limit 1 keeps only ll_tenant2; every other case hides all tenant
        // rows. Example: type 3 with user limit 0 falls to the last branch and shows no tenant
        // entry.
        if(Host.getAccType()==1)
        {
            ll_tenant2.setVisibility(View.GONE);
            v_tenant2.setVisibility(View.GONE);
        } else if(Host.getAccType()==3&&Host.getPersonLimit().user==1)
        {
            ll_tenantchild.setVisibility(View.GONE);
            ll_tenant.setVisibility(View.GONE);
            v_tenant.setVisibility(View.GONE);
        } else {
            ll_tenant2.setVisibility(View.GONE);
            ll_tenant.setVisibility(View.GONE);
            ll_tenantchild.setVisibility(View.GONE);
            v_tenant.setVisibility(View.GONE);
            v_tenant2.setVisibility(View.GONE);
        }

        // Group section is shown only for type 1, or type 3 with group limit 1; in that case the
        // standalone sort row ll_Sort2 is hidden instead, so exactly one of the two forms appears.
        if(Host.getAccType()!=1&&
                        (Host.getAccType()!=3||Host.getPersonLimit().group!=1))
        {
            ll_groupchild.setVisibility(View.GONE);
            ll_groupSort.setVisibility(View.GONE);
            v_groupSort.setVisibility(View.GONE);
        } else {
            ll_Sort2.setVisibility(View.GONE);
            v_Sort2.setVisibility(View.GONE);
        }

        // For type 3, room_recod and home_selhis choose between the search section and the single
        // ll_sellHis2 row. Example: room_recod=1, home_selhis=0 hides the sales history entries
        // and collapses the search panel, leaving its header; room_recod=0, home_selhis=1 removes
        // the search section and keeps ll_sellHis2; both 0 removes both.
        if(Host.getAccType()==3)
        {
            // Hides the price section again for type 3 with both limits 0; the price==0 check
            // above already covers this case.
            if(Host.getPersonLimit().room_recod==0&&Host.getPersonLimit().price==0) {
                ll_price_mange.setVisibility(View.GONE);
                ll_pricechild.setVisibility(View.GONE);
                v_price_mange.setVisibility(View.GONE);
            }
            if(Host.getPersonLimit().room_recod==0&&Host.getPersonLimit().home_selhis==0) {
                ll_sellHis2.setVisibility(View.GONE);
                ll_searchchild.setVisibility(View.GONE);
                ll_search.setVisibility(View.GONE);
                v_sellHis2.setVisibility(View.GONE);
                v_search.setVisibility(View.GONE);

            } else if(Host.getPersonLimit().room_recod==0) {
                ll_searchchild.setVisibility(View.GONE);
                ll_search.setVisibility(View.GONE);
                v_search.setVisibility(View.GONE);
            } else if(Host.getPersonLimit().home_selhis==0) {
                ll_searchchild.setVisibility(View.GONE);
                ll_sellHis.setVisibility(View.GONE);
                ll_sellHis2.setVisibility(View.GONE);
                v_sellHis2.setVisibility(View.GONE);
            } else {
                ll_sellHis2.setVisibility(View.GONE);
                v_sellHis2.setVisibility(View.GONE);
            }

        } else {
            ll_sellHis2.setVisibility(View.GONE);
            v_sellHis2.setVisibility(View.GONE);
        }

        // Row ll_concen is hidden for type 6, and for type 3 when ele_edit is 0.
        if(Host.getAccType()==6||
                (Host.getAccType()==3&&Host.getPersonLimit().ele_edit==0))
        {
            ll_concen.setVisibility(View.GONE);
            v_concen.setVisibility(View.GONE);
        }
        // Rows ll_somequestion, ll_freezenew and ll_advert appear only for account type 1;
        // ll_shared also appears when getId() returns 2.
        if(Host.getAccType()!=1)
        {
            ll_somequestion.setVisibility(View.GONE);
            v_somequestion.setVisibility(View.GONE);
            ll_freezenew.setVisibility(View.GONE);
            v_freezenew.setVisibility(View.GONE);
            if(Host.getId()!=2)
            {
                ll_shared.setVisibility(View.GONE);
                v_shared.setVisibility(View.GONE);
            }
            ll_advert.setVisibility(View.GONE);
            v_advert.setVisibility(View.GONE);
        }

        // SIM section is shown only when Host.ccid_showpay equals 1.
        if(Host.ccid_showpay!=1){
            ll_sim.setVisibility(View.GONE);
            v_sim.setVisibility(View.GONE);
        }

        // When getId() returns 2, the SMS and update rows are hidden and the exit row's label is
        // replaced; logout also picks a different dialog for this case.
        if(Host.getId()==2){
            ll_sms.setVisibility(View.GONE);
            ll_update.setVisibility(View.GONE);
            tv_exit.setText(getString(R.string.注销账号));
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Section headers flip their child panel between VISIBLE and GONE and swap the arrow icon to
     * match, down when open and left when closed; every other id opens an activity, and unknown
     * ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_freeze_user:
                startActivity (new Intent(this, FreezeNewUserActivity.class));
                break;
            case R.id.ll_freeze_rf:
                startActivity (new Intent(this, FreezeNewUserRfActivity.class));
                break;
            case R.id.ll_freeze_openid:
                startActivity (new Intent(this, FreezeNewUserQrActivity.class));
                break;
            case R.id.ll_freeze_presell:
                startActivity (new Intent(this, FreezeNewUserPresellActivity.class));
                break;
            case R.id.ll_freeze_usercut:
                startActivity (new Intent(this, FreezeNewUserCutActivity.class));
                break;
            case R.id.ll_freezenew:
                if(ll_freezenewchild.getVisibility()==View.VISIBLE){
                    ll_freezenewchild.setVisibility(View.GONE);
                    img_freezenew.setImageResource(R.mipmap.left);
                } else {
                    ll_freezenewchild.setVisibility(View.VISIBLE);
                    img_freezenew.setImageResource(R.mipmap.down);
                }
                break;
            // Both chart rows open the same activity; the kWh row passes no extra while the m3 row
            // passes mtp=0, so the chart activity tells them apart by whether mtp is present or by
            // its value.
            case R.id.ll_kwh:
                startActivity (new Intent(this, MyChartActivity.class));
                break;
            case R.id.ll_m3:
                Intent itm3 = new Intent (this, MyChartActivity.class);
                itm3.putExtra("mtp",0);
                startActivity (itm3);
                break;

            case R.id.ll_exit:
                logout();
                break;

            case R.id.ll_editMy:
            case R.id.tv_setmy:
                startActivity (new Intent(this, PersonInfActivity.class));
                break;

            case R.id.ll_price_mange:
                if(ll_pricechild.getVisibility()==View.VISIBLE){
                    ll_pricechild.setVisibility(View.GONE);
                    img_price_mange.setImageResource(R.mipmap.left);
                } else {
                    ll_pricechild.setVisibility(View.VISIBLE);
                    img_price_mange.setImageResource(R.mipmap.down);
                }
                break;
            // Electricity, water and the ll_price_sj row share PriceListActivity and differ only
            // by tp: 1, 2 and 3 respectively.
            case R.id.ll_price_e:
                Intent it = new Intent (this, PriceListActivity.class);
                it.putExtra("tp",1);
                startActivity (it);
                break;
            case R.id.ll_price_w:
                Intent it1 = new Intent (this, PriceListActivity.class);
                it1.putExtra("tp",2);
                startActivity (it1);
                break;
            case R.id.ll_price_sj:
                Intent it2 = new Intent (this, PriceListActivity.class);
                it2.putExtra("tp",3);
                startActivity (it2);
                break;
            case R.id.ll_price_mul:
                startActivity (new Intent(this, PriceMulListActivity.class));
                break;

            // Both ll_tenant2 and ll_tenantuser open the tenant list with userType 6;
            // ll_tenantsaler uses userType 3.
            case R.id.ll_tenant2:
            case R.id.ll_tenantuser:
                Intent it3 = new Intent (this, TenantListActivity.class);
                it3.putExtra("userType",6);
                startActivity (it3);
                break;
            case R.id.ll_tenantsaler:
                Intent it4 = new Intent (this, TenantListActivity.class);
                it4.putExtra("userType",3);
                startActivity (it4);
                break;
            case R.id.ll_tenant:
                if(ll_tenantchild.getVisibility()==View.VISIBLE){
                    ll_tenantchild.setVisibility(View.GONE);
                    img_tenant.setImageResource(R.mipmap.left);
                } else {
                    ll_tenantchild.setVisibility(View.VISIBLE);
                    img_tenant.setImageResource(R.mipmap.down);
                }
                break;

            case R.id.ll_groupSort:

                if(ll_groupchild.getVisibility()==View.VISIBLE){
                    ll_groupchild.setVisibility(View.GONE);
                    img_groupSort.setImageResource(R.mipmap.left);
                } else {
                    ll_groupchild.setVisibility(View.VISIBLE);
                    img_groupSort.setImageResource(R.mipmap.down);
                }
                break;
            case R.id.ll_group:
                startActivity (new Intent(this, GroupListActivity.class));
                break;
            case R.id.ll_sort:
            case R.id.ll_Sort2:
                startActivity (new Intent(this, SortActivity.class));
                break;
            case R.id.ll_gsort:
                startActivity (new Intent(this, SortGroupActivity.class));
                break;

            case R.id.ll_search:
                if(ll_searchchild.getVisibility()==View.VISIBLE){
                    ll_searchchild.setVisibility(View.GONE);
                    img_search.setImageResource(R.mipmap.left);
                } else {
                    ll_searchchild.setVisibility(View.VISIBLE);
                    img_search.setImageResource(R.mipmap.down);
                }
                break;
            case R.id.ll_sellHis:
            case R.id.ll_sellHis2:
                startActivity (new Intent(this, HistActivity.class));
                break;
            case R.id.ll_roomRecord:
                startActivity (new Intent(this, RoomRecordActivity.class));
                break;
            case R.id.ll_sellroomorder:
                startActivity (new Intent(this, RoomOrderActivity.class));
                break;

            case R.id.ll_shared:
                startActivity (new Intent(this, ShareActivity.class));
                break;
            case R.id.ll_somequestion:
                startActivity (new Intent(this, SomequestionActivity.class));
                break;
            case R.id.ll_update:
                startActivity (new Intent(this, UpdateAppActivity.class));
                break;
            case R.id.ll_concen:
                startActivity (new Intent(this, ConcenListActivity.class));
                break;

            case R.id.ll_sms:
                if(ll_smsmain.getVisibility()==View.VISIBLE){
                    ll_smsmain.setVisibility(View.GONE);
                    img_sms.setImageResource(R.mipmap.left);
                } else {
                    ll_smsmain.setVisibility(View.VISIBLE);
                    img_sms.setImageResource(R.mipmap.down);
                }
                break;
            case R.id.ll_smsset:
                startActivity (new Intent(this, SmsActivity.class));
                break;
            case R.id.ll_smsorder:
                startActivity (new Intent(this, SmsOrderActivity.class));
                break;
            case R.id.ll_smslog:
                startActivity (new Intent(this, SmsLogActivity.class));
                break;

            case R.id.ll_sim:
                if(ll_simmain.getVisibility()==View.VISIBLE){
                    ll_simmain.setVisibility(View.GONE);
                    img_sim.setImageResource(R.mipmap.left);
                } else {
                    ll_simmain.setVisibility(View.VISIBLE);
                    img_sim.setImageResource(R.mipmap.down);
                }
                break;
            case R.id.ll_simlog:
                startActivity (new Intent(this, SimcardLogActivity.class));
                break;
            case R.id.ll_simset:
                startActivity (new Intent(this, SimcardActivity.class));
                break;

            case R.id.ll_advert:
                startActivity (new Intent(this, AdvertActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows a confirmation dialog whose title and message depend on whether getId() returns 2. In
     * both cases only the positive button continues, by calling postGtui; the logout itself
     * happens later in uiHandler, after the request completes.
     */
    private void logout() {

        if (Host.getId()==2){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(
                    getString(R.string.注销账号)+ "?" );
            builder.setIcon( R.drawable.ic_error);
            builder.setMessage( getString(R.string.是否注销账号)+"? ");

            builder.setPositiveButton(
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                            postGtui();
                        }
                    });

            builder.setNegativeButton(
                    getString(R.string.fou),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                            dialog.dismiss();
                        }
                    });

            builder.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(
                    getString(R.string.shifoutuichu) + "?");
            builder.setIcon( R.drawable.ic_error);
            builder.setMessage( getString(R.string.shifoutuichujitong)+"? "+ getString(R.string.tuichujitongjiangjie)+"!");

            builder.setPositiveButton(
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                            postGtui();
                        }
                    });

            builder.setNegativeButton(
                    getString(R.string.fou),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                            dialog.dismiss();
                        }
                    });

            builder.show();
        }
    }

    /**
     * Fills the shared request with the push client id, idx 999, the Host id and the string "0"
     * for both device type and status. It serializes the request to JSON and posts it with
     * 5-second connect, read and write timeouts. The session is not cleared here; GTuiCallback
     * does that once the request ends, whatever the result.
     */
    protected void postGtui() {

        getuiRequest.setClientid(GTuiUtils.getClientid());
        getuiRequest.setIdx(999);
        getuiRequest.setId(Host.getId());
        getuiRequest.setDeviceType("0");
        getuiRequest.setStatus("0");

        // Converts the bean to a JSONObject via its getters, then sends it as a UTF-8 JSON string
        // body.
        JSONObject obj= (JSONObject) JSON.toJSON(getuiRequest);

        OkHttpUtils
                .postString()
                .url(Host.getGetuiUrl())
                .content(obj.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GTuiCallback());

    }

    /**
     * Time of the last back press that showed the hint toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down half of the back key is handled; returning true consumes it, so the
        // default back behaviour never closes this page.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // Example: a press at t=10000 ms is more than 2000 ms after the previous hint, so it
            // shows the toast and stores 10000. A second press at 11500 ms is 1500 ms later and
            // opens the exit dialog.
            if((System.currentTimeMillis() - exitTime) > 2000){

                Toast.makeText(getApplicationContext(),
                        getString(R.string.zaianyicituichucheng), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                exit();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirms leaving the app. On confirm, the task moves to the background first and this
     * activity then finishes; cancel only dismisses the dialog.
     */
    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(
                getString(R.string.shifoutuichu) + "?");
        builder.setIcon( R.drawable.ic_error);
        builder.setMessage( getString(R.string.shifouzhendexuyaocan)+"? ");


        builder.setPositiveButton(
                getString(R.string.tuichu),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {

                        System.out.println( getString(R.string.quedingtuichu)+" clicked: ");

                        moveTaskToBack(true);
                        finish();
                    }
                });

        builder.setNegativeButton(
                getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {

                        System.out.println( getString(R.string.quxiaoshanchu)+" clicked: ");
                        dialog.dismiss();
                    }
                });

        builder.show();

    }

    /**
     * Handles the logout report reply. In this HTTP library parseNetworkResponse runs on a
     * background thread, so it reports back only through uiHandler messages; onError covers
     * transport failures; onResponse only logs.
     */
    public class GTuiCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response,int id)
                throws Exception {

            Map map = null;

            try{

                // The body is read once here; OkHttp response bodies can only be consumed once, so
                // any later reading must use str_json.
                String str_json = response.body().string();
                String res_head= response.headers().toString();

                map = JSONObject.parseObject(str_json);

                // A missing or non-integer result throws here and lands in the catch, which still
                // ends the session.
                int result = (int) map.get("result");

                // A null value object throws when idx is read below, which also goes to the catch.
                if(result == 200){
                    // Even with result 200, a value without "idx" is treated as a failed report.
                    // The user is still logged out, but setHasPush(false) is skipped.
                    if(((JSONObject) map.get("value")).get("idx")==null){
                        Message msg = uiHandler.obtainMessage();
                        msg.obj ="clientid"+ getString(R.string.shangbaocuowu)+"! " ;
                        msg.what=0;
                        uiHandler.sendMessage(msg);
                    } else {
                        GTuiUtils.setHasPush(false);
                        Message msg = uiHandler.obtainMessage();
                        msg.obj =getString(R.string.zhengchangtuichu)+"! " ;
                        msg.what=0;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    int err = (int) map.get("result");
                    Object param=(map.get("value"));
                    // Turns the server's error code and value into a message; that text is stored
                    // in msg.obj, which uiHandler never reads.
                    String def=ErrorCodeUtils.getError(PersonPageActivity.this,err,param);

                    Message msg = uiHandler.obtainMessage();
                    msg.obj ="clientid"+ getString(R.string.shangbaocuowu)+"! "+def ;
                    msg.what=0;
                    uiHandler.sendMessage(msg);

                }
            } catch (Exception e){
                // Any parsing or cast failure still sends message 0, so the user is logged out
                // even when the reply cannot be read.
                Message msg = uiHandler.obtainMessage();
                msg.obj ="clientid"+ getString(R.string.shangbaocuowuyichang)+"! "+e.getMessage();
                msg.what=0;
                uiHandler.sendMessage(msg);
            }

            // Returns null when the body could not be parsed; onResponse does not use the value.
            return map;
        }

        /**
         * Called for network failures and timeouts; it also sends message 0, so a logout never
         * stalls for lack of a server reply.
         */
        @Override
        public void onError(Call call, Exception e,int id) {

            Message msg = uiHandler.obtainMessage();
            msg.obj =getString(R.string.qingqiucuowu)+" "+e.getMessage() ;
            msg.what=0;
            uiHandler.sendMessage(msg);

        }

        @Override
        public void onResponse(Map response,int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }
}
