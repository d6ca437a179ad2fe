/*
 * Shows the meters of the device type stored in Host, with three tabs chosen by MeterModel (0, 1
 * or 3), a search box, pull-to-refresh and a bottom bar that restarts pages. Loading runs in two
 * steps: getMetsGroup posts for groups and tab counts, and its callback picks a tab that has
 * meters and calls getMeterList. That callback fills meterInfoList and nosell_mets and posts
 * message 5 to uiHandler, which builds the views. metersGroupJar is read at every step: exactly
 * two entries means a flat ListView, and any other size means meters are grouped in an
 * ExpandableListView. Results from the detail page patch the shown lists in memory instead of
 * reloading them.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evdavan.william.adapter.DeviceListAdapter;
import com.evdavan.william.adapter.MeterAdapter;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.swipeflushview.SwipeFlushView;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.evdavan.william.vo.MeterListRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class DevicePageActivity extends AppCompatActivity {

    ImageButton ib_add;
    private ImageView img_device_pre;
    private ImageView img_device_back;
    private ImageView img_device_freeze;
    private TextView tv_device_pre;
    private TextView tv_device_back;
    private TextView tv_device_freeze;
    TextView tv_pre_cnt;
    TextView tv_back_cnt;
    TextView tv_freeze_cnt;
    private TextView tv_title;
    private SwipeFlushView swiperefreshlayout_eplist;
    private SwipeFlushView swiperefreshlayout_list;
    private ExpandableListView exlist_lol;
    private ListView meterListView;
    BottomNavigationView bottomNavigationView;
    private RelativeLayout ll_device_pre;
    private RelativeLayout ll_device_back;
    private RelativeLayout ll_device_freeze;
    private ProgressDialog waitingDialog;
    EditText et_search;
    ImageButton ib_search,ib_searchcancel;
    /**
     * Meters from the last list response. GetMetsGroupCallback's partner replaces it with a newly
     * parsed list, message 5 builds both view modes from it, and onActivityResult patches it in
     * flat mode.
     */
    private List<MeterResponseSimple> meterInfoList = new ArrayList<MeterResponseSimple>();
    /**
     * The request body is reused across calls, so its ckv and model keep the values of the last
     * getMeterList call. uiHandler and onActivityResult read them back to learn which tab was
     * requested and whether a search was active.
     */
    private MeterListRequest meterListRequest = new MeterListRequest();
    /**
     * Group rows from the last group response, each read through its "i" and "n" keys. Its size
     * picks the view: exactly 2 gives the flat list, and any other size gives the grouped list.
     */
    private JSONArray metersGroupJar = new JSONArray();
    /**
     * gData and iData are parallel lists: gData.get(k) titles the meters in iData.get(k). Any
     * removal must hit both at the same index to keep them aligned.
     */
    ArrayList<String> gData = new ArrayList<String>();
    ArrayList<ArrayList<MeterResponseSimple>> iData = new ArrayList<ArrayList<MeterResponseSimple>>();
    /**
     * Values from the optional "s" array of the last list response. Each meter whose getI value is
     * in this list also goes into the "-10" group.
     */
    ArrayList<Long> nosell_mets = new ArrayList<Long>();
    /**
     * Selected tab: 0 for pre, 1 for back, 3 for freeze. GetMetsGroupCallback may change it when
     * that tab is empty, and getMeterList sends it as the request model.
     */
    private int MeterModel = 0;
    /**
     * Tab counts from the group response. In message 5, a count of zero hides that tab.
     */
    private int preCnt = 0;
    private int backCnt = 0;
    private int freezeCnt = 0;
    /**
     * Both adapters are first built in initView and then replaced by fresh instances on every
     * successful list load in message 5.
     */
    private DeviceListAdapter myAdapter = null;
    private MeterAdapter adapter = null;
    /**
     * One instance gates the tab, search, refresh and reload handlers together. Each handler
     * returns early when check() reports true.
     */
    AntiShake onlyClickOne = new AntiShake();
    /**
     * No data is requested here; onStart starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_device);
        initView();
    }

    /**
     * Binds every view, applies the navigation and permission state from Host, and installs all
     * listeners. The adapters built at the end hold empty lists until the first list response
     * arrives.
     */
    private void initView() {
        ib_add = (ImageButton) findViewById(R.id.ib_add);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_searchcancel = (ImageButton)findViewById(R.id.ib_searchcancel);
        ib_search =(ImageButton)findViewById(R.id.ib_search);
        et_search =(EditText)findViewById(R.id.et_search);
        swiperefreshlayout_eplist = (SwipeFlushView) findViewById(R.id.swiperefreshlayout_eplist);
        swiperefreshlayout_list = (SwipeFlushView) findViewById(R.id.swiperefreshlayout_list);
        meterListView = (ListView) findViewById(R.id.lv_meter);
        ll_device_pre = (RelativeLayout) findViewById(R.id.ll_device_pre);
        ll_device_back = (RelativeLayout) findViewById(R.id.ll_device_back);
        ll_device_freeze = (RelativeLayout) findViewById(R.id.ll_device_freeze);
        img_device_pre = (ImageView) findViewById(R.id.img_device_pre);
        img_device_back = (ImageView) findViewById(R.id.img_device_back);
        img_device_freeze = (ImageView) findViewById(R.id.img_device_freeze);
        tv_device_pre = (TextView) findViewById(R.id.tv_device_pre);
        tv_device_back = (TextView) findViewById(R.id.tv_device_back);
        tv_device_freeze = (TextView) findViewById(R.id.tv_device_freeze);
        tv_pre_cnt = (TextView) findViewById(R.id.tv_pre_cnt);
        tv_back_cnt = (TextView) findViewById(R.id.tv_back_cnt);
        tv_freeze_cnt = (TextView) findViewById(R.id.tv_freeze_cnt);
        exlist_lol = (ExpandableListView) findViewById(R.id.exlist_lol);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // device type 0 is water, 1 is electricity
        if(Host.getDeviceType() == 0) {
            // Menu item 2 is selected for device type 0 and item 1 for type 1. Any other type
            // leaves the default selection.
            bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(2).getItemId());
        } else if (Host.getDeviceType() == 1) {
            bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(1).getItemId());
        }
        // account type 3 is limited by its person permissions
        if(Host.getAccType()== 3&&Host.getPersonLimit().ele == 0) {
            // For account type 3, each person limit that is 0 hides the matching bottom-bar entry.
            bottomNavigationView.getMenu().findItem(R.id.navigation_device).setVisible(false);
        }
        if(Host.getAccType()== 3&&Host.getPersonLimit().wat == 0) {
            bottomNavigationView.getMenu().findItem(R.id.navigation_water).setVisible(false);
        }
        if(Host.getAccType()== 3&&Host.getPersonLimit().room == 0) {
            bottomNavigationView.getMenu().findItem(R.id.navigation_room).setVisible(false);
        }
        // Each entry clears the search key in Host, records its index with setLastFragment, starts
        // the target page and finishes this one. The device and water entries restart this same
        // activity after setting device type 1 or 0. Unlisted IDs return false, so the bar does
        // not mark them selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Host.setCkv("");
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    Host.setLastFragment(0);
                    startActivity(new Intent(DevicePageActivity.this, HomePageActivity.class));
                    DevicePageActivity.this.finish();
                    return true;
                case R.id.navigation_device:
                    Host.setDeviceType(1);
                    Host.setLastFragment(1);
                    startActivity(new Intent(DevicePageActivity.this, DevicePageActivity.class));
                    DevicePageActivity.this.finish();
                    return true;
                case R.id.navigation_water:
                    Host.setDeviceType(0);
                    Host.setLastFragment(2);
                    startActivity(new Intent(DevicePageActivity.this, DevicePageActivity.class));
                    DevicePageActivity.this.finish();
                    return true;
                case R.id.navigation_room:
                    Host.setDeviceType(3);
                    Host.setLastFragment(3);
                    startActivity(new Intent(DevicePageActivity.this, RoomPageActivity.class));
                    DevicePageActivity.this.finish();
                    return true;
                case R.id.navigation_person:
                    Host.setLastFragment(4);
                    startActivity(new Intent(DevicePageActivity.this, PersonPageActivity.class));
                    DevicePageActivity.this.finish();
                    return true;
            }
            return false;
        });
        // The text is cleared before the reload, so getMeterList sends an empty ckv and
        // getMetsGroup hides this button again.
        ib_searchcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()) return;
                et_search.setText("");
                if (et_search.hasFocus()){
                    InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    et_search.clearFocus();
                }
                getMetsGroup();
            }
        });
        // Acts as a toggle. While the box has focus, it closes the keyboard and searches with the
        // current text; otherwise it only focuses the box and opens the keyboard, with no request.
        ib_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()) return;
                if (et_search.hasFocus()){
                    InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    et_search.clearFocus();
                    getMetsGroup();
                }else {
                    et_search.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_search, 0);
                }
            }
        });
        // The keyboard's search action behaves like the search button. Other actions return false,
        // so the editor's default handling still runs.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(onlyClickOne.check()) return false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    et_search.clearFocus();
                    getMetsGroup();
                    return true;
                }
                return false;
            }
        });
        // Flat-list refresh empties meterInfoList and then reloads. setFlushing(false) runs right
        // after the request is sent, so waitingDialog, not the spinner, shows progress.
        swiperefreshlayout_list.setOnFlushListener(new SwipeFlushView.OnFlushListener() {
            @Override
            public void onFlush() {
               if(onlyClickOne.check()) return;
                if (meterInfoList != null&&meterInfoList.size() != 0) {
                    meterInfoList.clear();
                }
                getMetsGroup();
                swiperefreshlayout_list.setFlushing(false);
            }
        });
        // Loading more is not done here; the load indicator is switched off at once.
        swiperefreshlayout_list.setOnLoadListener(new SwipeFlushView.OnLoadListener() {
            @Override
            public void onLoad() {
                swiperefreshlayout_list.setLoading(false);
            }
        });
        // Same refresh for the grouped view, clearing gData and iData before the request.
        swiperefreshlayout_eplist.setOnFlushListener(new SwipeFlushView.OnFlushListener() {
            @Override
            public void onFlush() {
               if(onlyClickOne.check()) return;
                    iData.clear();
                    gData.clear();
                getMetsGroup();
                swiperefreshlayout_eplist.setFlushing(false);
            }
        });
        swiperefreshlayout_eplist.setOnLoadListener(new SwipeFlushView.OnLoadListener() {
            @Override
            public void onLoad() {
                swiperefreshlayout_eplist.setLoading(false);
            }
        });
        // For water (type 0) the third tab gets its own label; every other type uses freezelist.
        if(Host.getDeviceType() == 0){
            tv_device_freeze.setText(getString(R.string.公用水));
        }else {
            tv_device_freeze.setText(getString(R.string.freezelist));
        }

        // Each tab handler highlights its tab, shows only its count label, sets MeterModel and
        // reloads. Message 3 reapplies the same styling when the group callback changes
        // MeterModel.
        ll_device_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()) return;
                img_device_pre.setImageResource(R.mipmap.line);
                img_device_back.setImageResource(R.mipmap.wline);
                img_device_freeze.setImageResource(R.mipmap.wline);
                MeterModel = 0;
                tv_device_pre.setTextColor(Color.parseColor("#2574FF"));
                tv_device_back.setTextColor(Color.parseColor("#4F4F4F"));
                tv_device_freeze.setTextColor(Color.parseColor("#4F4F4F"));
                tv_pre_cnt.setVisibility(View.VISIBLE);
                tv_back_cnt.setVisibility(View.GONE);
                tv_freeze_cnt.setVisibility(View.GONE);
                getMetsGroup();
            }
        });

        ll_device_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()) return;
                img_device_pre.setImageResource(R.mipmap.wline);
                img_device_back.setImageResource(R.mipmap.line);
                img_device_freeze.setImageResource(R.mipmap.wline);
                MeterModel = 1;
                tv_device_back.setTextColor(Color.parseColor("#2574FF"));
                tv_device_pre.setTextColor(Color.parseColor("#4F4F4F"));
                tv_device_freeze.setTextColor(Color.parseColor("#4F4F4F"));
                tv_pre_cnt.setVisibility(View.GONE);
                tv_back_cnt.setVisibility(View.VISIBLE);
                tv_freeze_cnt.setVisibility(View.GONE);

                getMetsGroup();
            }
        });

        ll_device_freeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()) return;
                img_device_pre.setImageResource(R.mipmap.wline);
                img_device_back.setImageResource(R.mipmap.wline);
                img_device_freeze.setImageResource(R.mipmap.line);
                // The third tab is model 3, not 2, and GetMetsGroupCallback and message 3 test for
                // 3 as well.
                MeterModel = 3;
                tv_device_back.setTextColor(Color.parseColor("#4F4F4F"));
                tv_device_pre.setTextColor(Color.parseColor("#4F4F4F"));
                tv_device_freeze.setTextColor(Color.parseColor("#2574FF"));
                tv_pre_cnt.setVisibility(View.GONE);
                tv_back_cnt.setVisibility(View.GONE);
                tv_freeze_cnt.setVisibility(View.VISIBLE);
                getMetsGroup();
            }
        });

        // Both indexes go to the detail page so that onActivityResult can find the same child
        // again. The page is started for a result with request code 0.
        exlist_lol.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MeterResponseSimple meterInfoSimple = iData.get(groupPosition).get(childPosition);
                Intent intent = new Intent(DevicePageActivity.this, DeviceDetailActivity.class);
                intent.putExtra("meterInfoSimple", meterInfoSimple);
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                startActivityForResult(intent, 0);
                return true;
            }
        });

        // In the flat view only "position" is sent. onActivityResult reads it back when
        // metersGroupJar has two entries.
        meterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MeterResponseSimple meterInfoSimple = meterInfoList.get(position);
                Intent intent = new Intent(DevicePageActivity.this,DeviceDetailActivity.class);
                intent.putExtra("meterInfoSimple",meterInfoSimple);
                intent.putExtra("position",position);
                startActivityForResult(intent,0);
            }
        });
        // The add button shows for account type 1, or for type 3 with ele equal to 1.
        if(Host.getAccType() ==1 || (Host.getAccType() ==3&&Host.getPersonLimit().ele==1)){
            ib_add.setVisibility(View.VISIBLE);
        }else{
            ib_add.setVisibility(View.GONE);
        }
        if(Host.getDeviceType() == 0){
            tv_title.setText(R.string.title_water);
        }else{
            tv_title.setText(R.string.title_device);
        }
        ib_add.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {

                                          Intent intent = new Intent(DevicePageActivity.this, DeviceAddActivity.class);
                                          // The device type is sent as a string, for example "0"
                                          // for water.
                                          intent.putExtra("metType", String.valueOf(Host.getDeviceType()));
                                          startActivity(intent);
                                      }
                                  }
        );
        // The dialog is configured once here and reused by every getMetsGroup call.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        myAdapter = new DeviceListAdapter(gData,iData,DevicePageActivity.this);
        adapter = new MeterAdapter(DevicePageActivity.this,R.layout.device_list_item, meterInfoList);
    }
    /**
     * Set by onActivityResult and read by onStart, which skips its reload while the flag is true
     * and then clears it. Paths that cannot apply a result set it back to false, so the next
     * onStart reloads.
     */
    private boolean haveActivityResult = false;
    /**
     * Applies the detail page's result to the lists in memory. Result code 1 removes the meter,
     * and any other code replaces it with the returned "meterInfo" object. The branch follows the
     * current size of metersGroupJar, so it matches the view built by the last load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        haveActivityResult = true;
        if(metersGroupJar.size() == 2) {
            if(adapter != null) {
                // A missing "position" reads as -1, which skips the patch and lets onStart reload
                // instead.
                int index = data.getIntExtra("position",-1);
                if(index>-1) {
                    MeterResponseSimple meterInfoSimple = (MeterResponseSimple) data.getSerializableExtra("meterInfo");
                    // the returned meter must still be the one at this position
                    if(!meterInfoSimple.getI().equals(meterInfoList.get(index).getI())) {haveActivityResult = false;return;}
                    // result code 1 means the meter was deleted
                    if(resultCode ==  1){
                        // a double freeze meter is listed twice under the same 10-character prefix
                        if (MeterTypeUtils.isDoubleFreeze_meter(meterInfoSimple.getI().toString())) {
                            // Example: if two shown entries share the same first 10 characters of
                            // getI().toString(), both are removed. The loop stops after two
                            // matches, so any further entry with that prefix stays.
                            String mets_ps = meterInfoSimple.getI().toString().substring(0, 10);
                            int cnt = 0;
                            Iterator<MeterResponseSimple> it  = meterInfoList.iterator();
                            while (cnt<2 && it.hasNext()) {
                                MeterResponseSimple sit = it.next();
                                if(sit.getI().toString().substring(0, 10).equals(mets_ps)) {
                                    it.remove();
                                    cnt ++;
                                }
                            }
                        }else {
                            // remove(int) drops the entry at that index, here the one the detail
                            // page was opened from.
                            meterInfoList.remove(index);
                        }
                    }else {
                        // Any other result code puts the returned object at the same position.
                        meterInfoList.set(index, meterInfoSimple);
                    }
                    // The adapter receives the patched list and redraws it.
                    adapter.meterInfoList = meterInfoList;
                    adapter.notifyDataSetChanged();
                }else {
                    haveActivityResult = false;
                }
            }
        }else {
            if(myAdapter!=null){
                // Missing extras read as 0 here, so the bounds test passes for them. The getI
                // comparison below then decides whether the patch applies.
                int groupPosition = data.getIntExtra("groupPosition",0);
                int childPosition = data.getIntExtra("childPosition",0);
                if(groupPosition>-1&&childPosition>-1) {
                    MeterResponseSimple meterInfoSimple = (MeterResponseSimple) data.getSerializableExtra("meterInfo");
                    // The item at the saved indexes must still carry the same getI value.
                    // Otherwise the list changed while the detail page was open, the patch is
                    // dropped and onStart reloads.
                    if (!meterInfoSimple.getI().equals(iData.get(groupPosition).get(childPosition).getI())) {
                        haveActivityResult = false;
                        return;
                    }
                    if (resultCode == 1) {
                        if (MeterTypeUtils.isDoubleFreeze_meter(meterInfoSimple.getI().toString())) {
                            String mets_ps = meterInfoSimple.getI().toString().substring(0, 10);
                            int cnt = 0;
                            Iterator<MeterResponseSimple> it = iData.get(groupPosition).iterator();
                            while (cnt < 2 && it.hasNext()) {
                                MeterResponseSimple sit = it.next();
                                if (sit.getI().toString().substring(0, 10).equals(mets_ps)) {
                                    it.remove();
                                    cnt++;
                                }
                            }
                        } else {
                            // Removes the meter from the group it was opened from; the shared
                            // groups are handled below.
                            iData.get(groupPosition).remove(childPosition);
                        }
                        // also drop the meter from the first two groups; while searching, empty
                        // groups may have been hidden, so the list is reloaded instead
                        if (!meterListRequest.getCkv().equals("")) {
                            getMetsGroup();
                        } else if (!MeterTypeUtils.isDoubleFreeze_meter(meterInfoSimple.getI().toString())) {
                            // In the first group a single entry is removed, matched on the full
                            // getI string, and the loop stops at the first match.
                            String metsidStr = meterInfoSimple.getI().toString();
                            Iterator<MeterResponseSimple> it = iData.get(0).iterator();
                            while (it.hasNext()) {
                                MeterResponseSimple sit = it.next();
                                if (sit.getI().toString().equals(metsidStr)) {
                                    it.remove();
                                    break;
                                }
                            }
                            Iterator<MeterResponseSimple> it2 = iData.get(1).iterator();
                            while (it2.hasNext()) {
                                MeterResponseSimple sit = it2.next();
                                if (sit.getI().toString().substring(0, 10).equals(metsidStr)) {
                                    it2.remove();
                                    break;
                                }
                            }
                        } else {
                            // For a double freeze meter, up to two prefix matches are removed from
                            // each of the first two groups. cnt is reset in between, so each group
                            // gets its own limit of two.
                            String mets_ps = meterInfoSimple.getI().toString().substring(0, 10);
                            int cnt = 0;
                            Iterator<MeterResponseSimple> it = iData.get(0).iterator();
                            while (cnt < 2 && it.hasNext()) {
                                MeterResponseSimple sit = it.next();
                                if (sit.getI().toString().substring(0, 10).equals(mets_ps)) {
                                    it.remove();
                                    cnt++;
                                }
                            }
                            Iterator<MeterResponseSimple> it2 = iData.get(1).iterator();
                            cnt = 0;
                            while (cnt < 2 && it2.hasNext()) {
                                MeterResponseSimple sit = it2.next();
                                if (sit.getI().toString().substring(0, 10).equals(mets_ps)) {
                                    it2.remove();
                                    cnt++;
                                }
                            }
                        }
                    } else {
                        // Replaced at the same indexes, so the group keeps its order.
                        iData.get(groupPosition).set(childPosition, meterInfoSimple);
                    }
                    // The adapter receives the patched lists and redraws.
                    myAdapter.iData = iData;
                    myAdapter.notifyDataSetChanged();
                }else {
                    haveActivityResult = false;
                }
            }
        }
    }
    /**
     * Reloads only when the last recorded tab is 1 or 2 and no result was just applied. The flag
     * is cleared either way, so the next start reloads normally.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!haveActivityResult&&(Host.getLastFragment()== 1||Host.getLastFragment()==2))
            getMetsGroup();
        haveActivityResult = false;
    }

    /**
     * Stops the bluetooth and tcpclient helpers whenever this page comes back. Any exception they
     * throw is swallowed, so resuming goes on regardless.
     */
    @Override
    public void onResume(){
        super.onResume();
        try{
            bluetooth.bluetoothName = "";
            bluetooth.stopBluetoothDevicesDiscovery();
            bluetooth.offBLEConnectionStateChange();
            bluetooth.closeBLEConnection();
        }catch (Exception e){
        }
        try {
            tcpclient.isstart = false;
            tcpclient.sharedCenter().disconnect();
        }catch (Exception e){}
    }
    /**
     * Public refresh of the title and the list. The tv_title check skips the refresh before
     * initView has run.
     */
    public void reloadView() {
        if (tv_title != null) {
            if(onlyClickOne.check()) return;
            if(Host.getDeviceType() == 0){
                tv_title.setText(R.string.title_water);
            }else{
                tv_title.setText(R.string.title_device);
            }
            getMetsGroup();
        }
    }
    /**
     * Cancelling, by back press or by the button, only dismisses the dialog. A request already
     * sent keeps running, and its message still updates the views.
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
     * Handles what codes 0 (dismiss, with an optional toast), 1 (refill the flat adapter), 3
     * (restyle the tabs for MeterModel) and 5 (build the views after a list load). The network
     * callbacks send messages here instead of changing views themselves.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Ends loading on an error path. A toast appears only when obj carries text.
                case 0:
                    waitingDialog.dismiss();
                    if ((String) msg.obj != null)
                        Toast.makeText(DevicePageActivity.this, String.valueOf((String) msg.obj), Toast.LENGTH_LONG).show();
                    break;
                // Refills the current flat adapter from meterInfoList without rebuilding it.
                case 1:
                    adapter.clear();
                    adapter.addAll(meterInfoList);
                    adapter.notifyDataSetChanged();
                    break;
                // Sent after the group response, because MeterModel may have changed there. It
                // repeats the styling of the tab click handlers.
                case 3:
                    if (MeterModel == 0) {
                        img_device_pre.setImageResource(R.mipmap.line);
                        img_device_back.setImageResource(R.mipmap.wline);
                        img_device_freeze.setImageResource(R.mipmap.wline);
                        tv_device_pre.setTextColor(Color.parseColor("#2574FF"));
                        tv_device_back.setTextColor(Color.parseColor("#4F4F4F"));
                        tv_device_freeze.setTextColor(Color.parseColor("#4F4F4F"));
                        tv_pre_cnt.setVisibility(View.VISIBLE);
                        tv_back_cnt.setVisibility(View.GONE);
                        tv_freeze_cnt.setVisibility(View.GONE);
                    } else if (MeterModel == 1) {
                        img_device_back.setImageResource(R.mipmap.line);
                        img_device_pre.setImageResource(R.mipmap.wline);
                        img_device_freeze.setImageResource(R.mipmap.wline);
                        tv_device_back.setTextColor(Color.parseColor("#2574FF"));
                        tv_device_pre.setTextColor(Color.parseColor("#4F4F4F"));
                        tv_device_freeze.setTextColor(Color.parseColor("#4F4F4F"));
                        tv_pre_cnt.setVisibility(View.GONE);
                        tv_back_cnt.setVisibility(View.VISIBLE);
                        tv_freeze_cnt.setVisibility(View.GONE);
                    } else {
                        img_device_back.setImageResource(R.mipmap.wline);
                        img_device_pre.setImageResource(R.mipmap.wline);
                        img_device_freeze.setImageResource(R.mipmap.line);
                        tv_device_back.setTextColor(Color.parseColor("#4F4F4F"));
                        tv_device_pre.setTextColor(Color.parseColor("#4F4F4F"));
                        tv_device_freeze.setTextColor(Color.parseColor("#2574FF"));
                        tv_pre_cnt.setVisibility(View.GONE);
                        tv_back_cnt.setVisibility(View.GONE);
                        tv_freeze_cnt.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    // Only the requested tab's count label is set, from the loaded list size. For
                    // example, 12 meters for model 1 sets tv_back_cnt to 12 followed by the tai
                    // string, and the other labels keep their earlier text.
                    if (meterListRequest.getModel() == 0) {
                        tv_pre_cnt.setText(meterInfoList.size()+getString(R.string.tai));
                    } else if(meterListRequest.getModel() == 1){
                        tv_back_cnt.setText(meterInfoList.size()+getString(R.string.tai));
                    }else {
                        tv_freeze_cnt.setText(meterInfoList.size()+getString(R.string.tai));
                    }
                    // Tab visibility follows the server counts, not the loaded list.
                    if(backCnt==0){
                        ll_device_back.setVisibility(View.GONE);
                    }else{
                        ll_device_back.setVisibility(View.VISIBLE);
                    }
                    if(preCnt==0){
                        ll_device_pre.setVisibility(View.GONE);
                    }else{
                        ll_device_pre.setVisibility(View.VISIBLE);
                    }
                    if(freezeCnt==0){
                        ll_device_freeze.setVisibility(View.GONE);
                    }else{
                        ll_device_freeze.setVisibility(View.VISIBLE);
                    }
                    String errorMsg = (String) msg.obj;
                    if (errorMsg != null)
                        Toast.makeText(DevicePageActivity.this,errorMsg,Toast.LENGTH_SHORT).show();
                    // Two group rows means flat mode: a new MeterAdapter is bound and the grouped
                    // view is hidden.
                    if(metersGroupJar.size() == 2) {
                        adapter = new MeterAdapter(DevicePageActivity.this,R.layout.device_list_item, meterInfoList);
                        meterListView.setAdapter(adapter);
                        swiperefreshlayout_list.setVisibility(View.VISIBLE);
                        swiperefreshlayout_eplist.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }else {
                        // Groups are keyed by their "i" value. group_typei fixes the display
                        // order, which is the response order.
                        LinkedHashMap<String,ArrayList<MeterResponseSimple>> meterGroups = new LinkedHashMap<String,ArrayList<MeterResponseSimple>>();
                        LinkedHashMap<String,String> groupNames = new LinkedHashMap<String,String>();
                        ArrayList<String> group_typei = new ArrayList<String>();
                        for(Object row_o:metersGroupJar){
                            JSONObject row = (JSONObject)row_o;
                            meterGroups.put(row.getString("i"),new ArrayList<MeterResponseSimple>());
                            groupNames.put(row.getString("i"),row.getString("n"));
                            group_typei.add(row.getString("i"));
                        }
                        // extra group for meters without a recharge in the last month
                        meterGroups.put("-10",new ArrayList<MeterResponseSimple>());
                        groupNames.put("-10",getString(R.string.近一个月未充值));
                        // Inserted at index 1. With rows "0", "-1", "5" the order becomes "0",
                        // "-10", "-1", "5", which puts "-10" at iData index 1, where
                        // onActivityResult expects it.
                        group_typei.add(1,"-10");
                        // A meter can land in several groups: its own, "-1" when getL is 1 or 2,
                        // and "-10" when its getI value is in nosell_mets.
                        List<MeterResponseSimple> meterInfoSimple_tl2 = new ArrayList<MeterResponseSimple>();
                        List<MeterResponseSimple> meterInfoSimple_tl1 = new ArrayList<MeterResponseSimple>();
                        List<MeterResponseSimple> meterInfoSimple_nodata = new ArrayList<MeterResponseSimple>();
                        // sort meters into their groups; unknown groups fall back to group "0"
                        for(MeterResponseSimple m:meterInfoList) {
                            String g = m.getG().toString();
                            if (meterGroups.containsKey(g)){
                                meterGroups.get(g).add(m);
                            }else{
                                meterGroups.get("0").add(m);
                            }
                            if("1".equals(m.getL().toString())){
                                meterInfoSimple_tl1.add(m);
                            }else if("2".equals(m.getL().toString())){
                                meterInfoSimple_tl2.add(m);
                            }
                            if(nosell_mets.contains(m.getI())) {
                                meterInfoSimple_nodata.add(m);
                            }
                        }
                        // Entries with getL "2" are appended before those with "1", so in "-1" all
                        // of the 2s come first.
                        for(MeterResponseSimple m:meterInfoSimple_tl2){
                            meterGroups.get("-1").add(m);
                        }
                        for(MeterResponseSimple m:meterInfoSimple_tl1){
                            meterGroups.get("-1").add(m);
                        }
                        for(MeterResponseSimple m:meterInfoSimple_nodata){
                            meterGroups.get("-10").add(m);
                        }
                        // New lists replace gData and iData instead of being cleared, so the old
                        // adapter keeps its old lists; a new adapter is bound below.
                        gData = new ArrayList<String>();
                        iData = new ArrayList<ArrayList<MeterResponseSimple>>();
                        // Each id in group_typei yields a title and a list at the same index,
                        // keeping gData and iData aligned. The fallbacks apply to an id missing
                        // from either map.
                        for(String gi:group_typei) {
                            if(groupNames.containsKey(gi)) {
                                gData.add(groupNames.get(gi));
                            }else {
                                gData.add(getString(R.string.其他分组));
                            }
                            if(meterGroups.containsKey(gi)){
                                iData.add(meterGroups.get(gi));
                            }else{
                                iData.add(new ArrayList<MeterResponseSimple>());
                            }
                        }
                        // while searching, hide empty groups
                        if (!meterListRequest.getCkv().equals("")) {
                            // The loop walks backwards so that removing index i does not shift
                            // entries still to be checked.
                            for (int i = iData.size() - 1; i >= 0; i--) {
                                if (iData.get(i).size() == 0) {
                                    iData.remove(i);
                                    gData.remove(i);
                                }
                            }
                        }
                        myAdapter = new DeviceListAdapter(gData,iData,DevicePageActivity.this);
                        exlist_lol.setAdapter(myAdapter);
                        swiperefreshlayout_list.setVisibility(View.GONE);
                        swiperefreshlayout_eplist.setVisibility(View.VISIBLE);
                        myAdapter.notifyDataSetChanged();
                    }
                    // Reached in both view modes, so a successful load always ends the dialog
                    // here.
                    waitingDialog.dismiss();
                    break;
            }
            return false;
        }
    });
    /**
     * Requests the meter list for the current type, tab and search text.
     * */
    protected void getMeterList(){
        // Fields are filled at call time, so the request carries the tab chosen by
        // GetMetsGroupCallback and the current search text.
        meterListRequest.setLoginid(Host.getLoginid());
        meterListRequest.setMt(Host.getDeviceType());
        meterListRequest.setModel(MeterModel);
        meterListRequest.setCkv(et_search.getText().toString());
        // Nosell is 1 only in grouped mode, the mode that fills the "-10" group from the "s"
        // array. This relies on the group response having set metersGroupJar first.
        if(metersGroupJar.size() == 2) {
            meterListRequest.setNosell(0);
        }else {
            meterListRequest.setNosell(1);
        }
        // The request bean is turned into JSON by fastjson. The post uses 5000 ms connect, read
        // and write timeouts.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(meterListRequest);
        System.out.println("meterListRequest: >>> "+jsonObject.toJSONString());
        OkHttpUtils.postString()
                .url(Host.getMeterLisSimpletUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetMeterListCallback());
    }
    /**
     * Requests the meter groups and tab counts, then loads the meter list.
     * **/
    protected void getMetsGroup(){
        // The dialog shown here stays up through both requests. Message 0 or message 5 dismisses
        // it.
        waitingDialog.show();
        // The cancel button shows only while the search box holds text.
        if(et_search!=null) {
            if (et_search.getText().toString().equals("")) {
                ib_searchcancel.setVisibility(View.GONE);
            } else {
                ib_searchcancel.setVisibility(View.VISIBLE);
            }
        }
        // The body carries just loginid and isJob 0.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid",Host.getLoginid());
        jsonObject.put("isJob",0);
        OkHttpUtils.postString()
                .url(Host.getMetsGroup_CntUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetMetsGroupCallback());

    }
    /**
     * All work happens in parseNetworkResponse, and onResponse is empty. On success it sends
     * message 3 and starts getMeterList; on a non-200 result or a parse failure it sends message 0
     * with error text and makes no list request.
     */
    public class GetMetsGroupCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Cleared first, so a failed response leaves the group rows empty.
            metersGroupJar.clear();
            Message msg = uiHandler.obtainMessage();
            JSONObject respObject2 = null;
            try {
                String respstr = response.body().string();
                // Feature.OrderedField keeps the object's keys in document order.
                respObject2 = JSONObject.parseObject(respstr, Feature.OrderedField);
                int respCode = (Integer) respObject2.get("result");
                if (respCode == 200) {
                    JSONObject value_o = JSONObject.parseObject(respObject2.get("value").toString(), Feature.OrderedField);
                    // Replaced by a newly parsed array rather than filled in place.
                    metersGroupJar = JSONArray.parseArray(value_o.get("group_ary").toString());
                    JSONObject cnt_value = JSONObject.parseObject(value_o.get("cnt").toString());
                    // The counts come from different keys by device type: cntw, cntwp and cntwf
                    // for type 0, and cntm, cntmp and cntmf otherwise. getIntValue yields 0 for a
                    // missing key, which hides that tab.
                    if(Host.getDeviceType()==0){
                        preCnt = cnt_value.getIntValue("cntw");
                        backCnt = cnt_value.getIntValue("cntwp");
                        freezeCnt = cnt_value.getIntValue("cntwf");
                    }else{
                        preCnt = cnt_value.getIntValue("cntm");
                        backCnt = cnt_value.getIntValue("cntmp");
                        freezeCnt = cnt_value.getIntValue("cntmf");
                    }
                    // if the selected tab has no meters, switch to one that has
                    if(MeterModel==0) {
                        // Example: model 0 with preCnt 0, backCnt 4 and freezeCnt 2 becomes 1,
                        // because back is tried before freeze. When all three counts are 0, the
                        // model falls back to 0.
                        if(preCnt==0) {
                            if(backCnt ==0) {
                                if(freezeCnt ==0) {
                                    MeterModel =0;
                                }else {
                                    MeterModel =3;
                                }
                            }else {
                                MeterModel =1;
                            }
                        }else {
                            MeterModel =0;
                        }
                    }else if(MeterModel==1) {
                        // From tab 1 the order tried is back, then pre, then freeze.
                        if(backCnt ==0) {
                            if(preCnt ==0) {
                                if(freezeCnt ==0) {
                                    MeterModel =0;
                                }else {
                                    MeterModel =3;
                                }
                            }else {
                                MeterModel =0;
                            }
                        }else {
                            MeterModel =1;
                        }
                    }else if(MeterModel==3) {
                        // From tab 3 the order is freeze, then pre, then back. For example,
                        // freezeCnt 0, preCnt 0 and backCnt 2 gives 1.
                        if(freezeCnt ==0) {
                            if(preCnt ==0) {
                                if(backCnt ==0) {
                                    MeterModel =0;
                                }else {
                                    MeterModel =1;
                                }
                            }else {
                                MeterModel =0;
                            }
                        }else {
                            MeterModel =3;
                        }
                    }
                    // The restyle message is sent before the list request, so the highlighted tab
                    // matches the model getMeterList will send.
                    msg.what = 3;
                    uiHandler.sendMessage(msg);
                    getMeterList();
                } else {
                    // ErrorCodeUtils turns the result code and value into text, which is appended
                    // to the grouplistfailed string.
                    String error = com.evdavan.william.utils.ErrorCodeUtils.getError(DevicePageActivity.this, (Integer) respObject2.get("result"), respObject2.get("value"));
                    msg.obj =  getString(R.string.grouplistfailed)+ error;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // case 0 dismisses the dialog and shows the failure message.
                msg.obj = getString(R.string.grouplistfailed);
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
            // Returns the parsed object, or null if the body could not be parsed; onResponse
            // ignores it.
            return respObject2;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {

        }
    }
    /**
     * Works like the group callback: parsing happens in parseNetworkResponse, which sends message
     * 5 on success and otherwise message 0 with error text.
     */
    public class GetMeterListCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Cleared first; on success it is then replaced by the parsed list.
            meterInfoList.clear();
            Message msg = uiHandler.obtainMessage();
            // The code defaults to 0, so every failure path ends with a dismiss and a toast. Only
            // a full parse sets it to 5.
            msg.what = 0;
            JSONObject respObject = null;
            try {
                String respstr = response.body().string();
                response.headers().toString();
                respObject = JSONObject.parseObject(respstr,Feature.OrderedField);
                int respCode = (Integer) respObject.get("result");
                if (respCode == 200) {
                    // "d" holds the meters as MeterResponseSimple objects. Assigning a new list
                    // means adapters holding the old one see it only after message 5 rebuilds
                    // them.
                    meterInfoList = JSONObject.parseArray(((JSONObject) respObject.get("value")).get("d").toString(),MeterResponseSimple.class);
                    // "s" is optional. Without it nosell_mets is emptied, so the "-10" group stays
                    // empty.
                    if(((JSONObject) respObject.get("value")).containsKey("s")) {
                        nosell_mets = (ArrayList<Long>) JSONObject.parseArray(((JSONObject) respObject.get("value")).get("s").toString(), Long.class);
                    }else {
                        nosell_mets = new ArrayList<Long>();
                    }
                    msg.what = 5;
                } else {
                    String error = ErrorCodeUtils.getError(DevicePageActivity.this, (Integer) respObject.get("result"), respObject.get("value"));
                    msg.obj =  getString(R.string.elistfailed)+ error;
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.elistfailed);
            }

            // Sent once on every path, after the try.
            uiHandler.sendMessage(msg);
            return respObject;
        }

        /**
         * Covers transport failures and sends message 0 with the exception text.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed) + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse\uff1acomplete");
        }
    }
    /**
     * Time of the last back press that showed the hint. Starting at 0 makes the first press show
     * it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // press back twice within two seconds to ask for exit
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10,000 ms shows the hint and stores 10,000. A press at 11,500 is
            // 1,500 ms later, not over 2000, so exit() opens the dialog; a press at 12,500 would
            // show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.zaianyicituichucheng),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.exit();
            }
            // The back press is consumed, so the activity is not finished by the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Asks for confirmation. The positive button moves the task to the back and then finishes this
     * activity; the negative button only dismisses the dialog.
     */
    private void exit() {
        AlertDialog.Builder alterDialog = new AlertDialog.Builder(this);
        alterDialog.setTitle(getString(R.string.shifoutuichu)+"?");
        alterDialog.setIcon(R.drawable.ic_error);
        alterDialog.setMessage(getString(R.string.shifouzhendexuyaocan)+"? ");
        alterDialog.setPositiveButton(getString(R.string.tuichu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(getString(R.string.quedingtuichu)+" clicked: ");
                moveTaskToBack(true);
                finish();
            }
        });
        alterDialog.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(getString(R.string.quxiaoshanchu) + " clicked: ");
                dialog.dismiss();
            }
        });
        alterDialog.show();
    }
}
