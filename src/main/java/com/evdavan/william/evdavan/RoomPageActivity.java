/*
 * Shows the user's rooms grouped by town in an expandable list, with two tabs chosen by
 * HaveRentModel, a search box and pull-to-refresh. Every reload goes through getRoomsList, which
 * posts the login id, tab value and search text as JSON. GetRoomsListCallback parses the reply off
 * the main thread and sends a Message to uiHandler, which regroups the rooms into gData/iData and
 * attaches a fresh RoomAdapter. onStart reloads each time the page becomes visible, except when
 * onActivityResult has just handled a result from the detail or add screen. Two back presses
 * within two seconds open an exit confirmation.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evdavan.william.adapter.RoomAdapter;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.swipeflushview.SwipeFlushView;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.RoomListRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class RoomPageActivity extends AppCompatActivity {

    /**
     * Last room list received from the server; case 0 of uiHandler replaces it and regroups it
     * into gData and iData.
     */
    private List<RoomResponse> roomsInfoList = new ArrayList<>();
    /**
     * One request object reused by every load; its fields are overwritten on each call, and
     * uiHandler reads getT() back to decide which count label to fill.
     */
    private RoomListRequest roomsListRequest = new RoomListRequest();
    ImageButton ib_add;
    ImageButton ib_searchcancel;
    ImageButton ib_search;
    EditText et_search;
    private SwipeFlushView swiperefreshlayout_eplist;
    private RelativeLayout ll_pre;
    private RelativeLayout ll_back;
    private ImageView img_pre;
    private ImageView img_back;
    private TextView tv_out_cnt;
    private TextView tv_unout_cnt;
    private TextView tv_unout;
    private TextView tv_out;
    private ExpandableListView exlist_lol;
    BottomNavigationView bottomNavigationView;

    /**
     * gData holds group titles (town names) and iData the rooms of each group at the same index;
     * child clicks index iData by the adapter's group and child positions, so both lists must stay
     * parallel.
     */
    ArrayList<String> gData = new ArrayList<>();
    /**
     * Collects every town seen across all loads and is never cleared; being a HashSet, it holds no
     * duplicates and has no order when passed to the add screen.
     */
    Set<String> townForAdd = new HashSet<>();
    ArrayList<ArrayList<RoomResponse>> iData = new ArrayList<>();
    /**
     * 1 selects the ll_pre tab and 0 the ll_back tab; it is sent as the request's t field and
     * turned into the adapter's boolean flag.
     */
    private int HaveRentModel = 1;

    private RoomAdapter myAdapter = null;

    /**
     * A single guard shared by most listeners; when check() returns true the handler returns
     * without acting.
     */
    AntiShake onlyClickOne = new AntiShake();

    /**
     * Set when onActivityResult has already reloaded or patched the list, so the onStart that
     * follows skips a second fetch; onStart clears it again.
     */
    private boolean haveActivityResult = false;

    private ProgressDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_room);

        // 其他控件实例化
        initView();
    }

    private void initView() {
        ib_add = findViewById(R.id.ib_add);
        ib_searchcancel = findViewById(R.id.ib_searchcancel);
        ib_search = findViewById(R.id.ib_search);
        et_search = findViewById(R.id.et_search);
        swiperefreshlayout_eplist = findViewById(R.id.swiperefreshlayout_eplist);
        ll_pre = findViewById(R.id.ll_pre);
        ll_back = findViewById(R.id.ll_back);
        img_pre = findViewById(R.id.img_pre);
        img_back = findViewById(R.id.img_back);
        tv_out_cnt = findViewById(R.id.tv_out_cnt);
        tv_unout_cnt = findViewById(R.id.tv_unout_cnt);
        tv_unout = findViewById(R.id.tv_unout);
        tv_out = findViewById(R.id.tv_out);
        exlist_lol = findViewById(R.id.exlist_lol);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Marks the menu item at index 3 as the current page.
        bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(3).getItemId());
        // For account type 3, each menu item whose matching person-limit field is 0 is hidden.
        if (Host.getAccType() ==3 && Host.getPersonLimit().ele  ==0 ){//只有水表
            bottomNavigationView.getMenu().findItem(R.id.navigation_device).setVisible(false);
        }
        if (Host.getAccType() ==3 && Host.getPersonLimit().wat  ==0 ){//只有电表
            bottomNavigationView.getMenu().findItem(R.id.navigation_water).setVisible(false);
        }
        if (Host.getAccType() ==3 && Host.getPersonLimit().room  ==0 ){
            bottomNavigationView.getMenu().findItem(R.id.navigation_room).setVisible(false);
        }
        // Each branch clears Host's ckv, records the last-page index (and the device type where
        // set), starts the target activity and finishes this one; choosing the room item restarts
        // this same activity.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Intent intent;
            Host.setCkv("");
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    Host.setLastFragment(0);
                    intent = new Intent(this, HomePageActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                case R.id.navigation_device:
                    Host.setDeviceType(1);
                    Host.setLastFragment(1);
                    intent = new Intent(this, DevicePageActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                case R.id.navigation_water:
                    Host.setDeviceType(0);
                    Host.setLastFragment(2);
                    intent = new Intent(this, DevicePageActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                case R.id.navigation_room:
                    Host.setDeviceType(3);
                    Host.setLastFragment(3);
                    intent = new Intent(this, RoomPageActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                case R.id.navigation_person:
                    Host.setLastFragment(4);
                    intent = new Intent(this, PersonPageActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
            }
            // Unknown item ids return false, so the selection is not shown.
            return false;
        });
        ib_searchcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the search text and reloads the unfiltered list; the keyboard is only
                // hidden when the field had focus.
                if (onlyClickOne.check()) return;

                et_search.setText("");
                if (et_search.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) et_search.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(),
                            0);
                    et_search.clearFocus();

                }
                getRoomsList();
            }
        });

        // Works as a toggle: with the field focused it submits the search, otherwise the first tap
        // only focuses the field and opens the keyboard without loading.
        ib_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                if (et_search.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) et_search.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(),
                            0);
                    et_search.clearFocus();
                    getRoomsList();
                } else {
                    et_search.requestFocus();

                    InputMethodManager imm = (InputMethodManager) et_search.getContext(). getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_search, 0);
                }
            }
        });
        // Defines the one method for the interface, which is called when the Action is performed
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A click rejected by the guard returns false, so the editor falls back to its
                // default action handling.
                if (onlyClickOne.check()) return false;

                // 3 is the value of EditorInfo.IME_ACTION_SEARCH; returning true consumes the
                // keyboard's search action, and any other action is left to the default handling.
                if (actionId == 3) {
                    InputMethodManager imm = (InputMethodManager) et_search.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(),
                            0);
                    et_search.clearFocus();
                    getRoomsList();
                    return true;
                }
                return false;
            }
        });

        swiperefreshlayout_eplist.setOnFlushListener(new SwipeFlushView.OnFlushListener() {
            @Override
            public void onFlush() {
                if (onlyClickOne.check()) return;
                // Both lists are emptied before the fetch; the flushing indicator is turned off at
                // once, before the asynchronous reply, and the waiting dialog shows progress
                // instead.
                iData.clear();
                gData.clear();
                getRoomsList();
                swiperefreshlayout_eplist.setFlushing(false);
            }
        });
        swiperefreshlayout_eplist.setOnLoadListener(new SwipeFlushView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more has no paging; the indicator is turned off straight away.
                swiperefreshlayout_eplist.setLoading(false);
            }
        });

        //无出租
        if (Host.getAccType() ==3 && Host.getPersonLimit().room_out  ==0 ){
            // Account type 3 without the room_out permission loses the ll_pre tab.
            ll_pre.setVisibility(View.GONE);
        }
        //无空闲
        if (Host.getAccType() ==6 || (Host.getAccType() ==3 && Host.getPersonLimit().room_unout  ==0)){
            // Account type 6 always loses the ll_back tab, and type 3 loses it without the
            // room_unout permission.
            ll_back.setVisibility(View.GONE);
        }


        // Moves the underline image and the highlight color to this tab, sets HaveRentModel to 1
        // and reloads.
        ll_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                img_pre.setImageResource(R.mipmap.line);
                img_back.setImageResource(R.mipmap.wline);
                tv_out.setTextColor(Color.parseColor("#2574FF"));
                tv_unout.setTextColor(Color.parseColor("#4F4F4F"));
                HaveRentModel = 1;
                getRoomsList();
            }
        });

        // Mirror of the ll_pre handler: highlights this tab, sets HaveRentModel to 0 and reloads.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyClickOne.check()) return;
                img_pre.setImageResource(R.mipmap.wline);
                img_back.setImageResource(R.mipmap.line);
                tv_unout.setTextColor(Color.parseColor("#2574FF"));
                tv_out.setTextColor(Color.parseColor("#4F4F4F"));
                HaveRentModel = 0;
                getRoomsList();
            }
        });


        exlist_lol.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(RoomPageActivity.this, RoomDetailActivity.class);
                // The positions are passed along with the room so onActivityResult can patch this
                // exact entry when the detail screen returns result code 2.
                RoomResponse roomInfo = iData.get(groupPosition).get(childPosition);
                intent.putExtra("roomInfo", roomInfo);
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                startActivityForResult(intent, 0);
                return true;
            }
        });

        // The add button is shown for account type 1, or for account type 3 when the person
        // limit's ele field is 1.
        if (Host.getAccType() == 1 || (Host.getAccType() ==3 && Host.getPersonLimit().ele  ==1) ){
            ib_add.setVisibility(View.VISIBLE);
        }else {
            ib_add.setVisibility(View.GONE);
        }
        ib_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoomPageActivity.this, RoomAddActivity.class);
                // The town set is copied into an ArrayList so it can be put into the Intent as a
                // list extra; request code 1 marks the add screen.
                ArrayList<String> arrayList = new ArrayList<>(townForAdd);
                intent.putExtra("group", arrayList); // ArrayList<String>
                startActivityForResult(intent, 1);
            }
        });



        // The dialog must exist before onStart runs, because getRoomsList shows it on the first
        // load.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();
        Host.pastvalue =-1;
        // This adapter is not attached to the list; the list only gets an adapter in uiHandler
        // case 0, which builds a new one.
        myAdapter = new RoomAdapter(gData, iData, this,HaveRentModel ==1?true:false);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==1){
            haveActivityResult =true;
            getRoomsList();
        }else if (resultCode==2){
            haveActivityResult =true;
            if (myAdapter !=null){
                int groupPosition =data.getIntExtra("groupPosition", 0);
                int childPosition= data.getIntExtra("childPosition", 0);
                if (groupPosition>-1 && childPosition >-1) {
                    RoomResponse roomInfo =(RoomResponse)data.getSerializableExtra("roomInfo");
                    // The returned idx must match the room now at those positions; if the list
                    // changed meanwhile, the flag is reset so onStart refetches instead. For
                    // example, group 1, child 2 with matching idx is replaced and redrawn without
                    // any request.
                    if (!roomInfo.getIdx().equals(iData.get(groupPosition).get(childPosition).getIdx())){
                        haveActivityResult =false;
                        return;
                    }
                    if (resultCode ==1){
                        iData.get(groupPosition).remove(childPosition);
                    }else {
                        iData.get(groupPosition).set(childPosition, roomInfo);}
                    myAdapter.iData =iData;
                    myAdapter.notifyDataSetChanged();
                }else {haveActivityResult =false;}
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!haveActivityResult ){
            getRoomsList();
        }
        haveActivityResult =false;
    }

    /**
     * ib_searchcancel is null until initView has run, so no load is started before the views
     * exist; the click guard also throttles repeated calls.
     */
    public void reloadView() {
        if (ib_searchcancel != null) {
            if (onlyClickOne.check()) return;
            getRoomsList();
        }
    }


    /**
     * The dialog can be closed with back or its Cancel button but not by an outside touch;
     * cancelling only hides it, and the request keeps running.
     */
    protected void setWaitingDialog() {


        waitingDialog.setMessage(this.getString(R.string.zhengzaijiazai));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows the dialog, shows the cancel icon only when there is search text, fills the request
     * and posts it as JSON with 5-second connect, read and write timeouts.
     */
    protected void getRoomsList() {
        waitingDialog.show();

        if (et_search != null ){
        if (et_search.getText().toString().equals("")) {
            ib_searchcancel.setVisibility(View.GONE);
        } else {ib_searchcancel.setVisibility(View.VISIBLE);}
        }

        roomsListRequest.setLoginid(Host.getLoginid());
        roomsListRequest.setT(HaveRentModel);
        roomsListRequest.setCkv(et_search.getText().toString());
        // fastjson turns the bean into a JSONObject through its getters.
        JSONObject jsonRequest = (JSONObject) JSON.toJSON(roomsListRequest);
        System.out.println("meterListRequest: >>> " + jsonRequest.toJSONString());
        OkHttpUtils
                .postString()
                .url(Host.getRoomsListUrl())
                .content(jsonRequest.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new RoomPageActivity.GetRoomsListCallback());
    }


    /**
     * Built as a field while the activity is created on the main thread, so the Handler uses the
     * main looper and every message runs on the UI thread. what 0 carries a room list, 2 an error
     * text, and 3 swaps the tab highlight.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // obj is either a String shown as a toast or a List that replaces
                    // roomsInfoList; with any other obj, the current roomsInfoList is regrouped.
                    String toast = msg.obj instanceof String ? (String) msg.obj : null;
                    if (msg.obj instanceof List) {
                        roomsInfoList = (List<RoomResponse>) msg.obj;
                    }
                    if (toast !=null) {
                        Toast.makeText(RoomPageActivity.this, toast, Toast.LENGTH_SHORT).show();
                    }

                    gData = new ArrayList<>();
                    iData = new ArrayList<>();
                    // LinkedHashMap keeps towns in order of first appearance; rooms in towns A, B,
                    // A give groups [A, B], with A holding the first and third room.
                    Map<String, ArrayList<RoomResponse>> eleUserMap = new LinkedHashMap<>();
                    for (RoomResponse roomInfo : roomsInfoList) {
                        String town = roomInfo.getTown().toString();
                        if (!eleUserMap.containsKey(town)) {
                            eleUserMap.put(town, new ArrayList<RoomResponse>());
                        }
                        eleUserMap.get(town).add(roomInfo);
                    }
                    for (Map.Entry<String, ArrayList<RoomResponse>> stringSetEntry : eleUserMap.entrySet()) {
                        townForAdd.add(stringSetEntry.getKey());
                        gData.add(stringSetEntry.getKey());
                        iData.add(stringSetEntry.getValue());
                    }
                    //显示出租中
                    if (roomsListRequest.getT() ==1){
                        // The label is the room count followed by the jian2 string; 5 rooms give
                        // "5" plus that string.
                        tv_out_cnt.setText(String.valueOf(roomsInfoList.size())+RoomPageActivity.this.getString(R.string.jian2));
                        tv_unout_cnt.setVisibility(View.GONE);
                        tv_out_cnt.setVisibility(View.VISIBLE);
                    }else{
                        tv_unout_cnt.setText(String.valueOf(roomsInfoList.size())+RoomPageActivity.this.getString(R.string.jian2));
                        tv_out_cnt.setVisibility(View.GONE);
                        tv_unout_cnt.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built for each reply because gData and iData were just
                    // replaced with new lists.
                    myAdapter = new RoomAdapter(gData, iData, RoomPageActivity.this,HaveRentModel ==1 ? true: false);
                    exlist_lol.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();

                    // The dialog is closed only by cases 0 and 2.
                    waitingDialog.dismiss();

                    break;
                case 2:
                    Toast.makeText(RoomPageActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    waitingDialog.dismiss();
                    break;
                case 3:
                    // Case 3 sets the tab underline images and text colors according to
                    // HaveRentModel.
                    if (HaveRentModel ==0){
                        img_pre.setImageResource(R.mipmap.line);
                        img_back.setImageResource(R.mipmap.wline);
                        tv_out.setTextColor(Color.parseColor("#2574FF"));
                        tv_unout.setTextColor(Color.parseColor("#4F4F4F"));
                    }else{
                        img_back.setImageResource(R.mipmap.line);
                        img_pre.setImageResource(R.mipmap.wline);
                        tv_unout.setTextColor(Color.parseColor("#2574FF"));
                        tv_out.setTextColor(Color.parseColor("#4F4F4F"));
                    }
            }
            return false;
        }
    });


    /**
     * Only parseNetworkResponse does real work: it parses the reply and hands the result to
     * uiHandler as a Message, so onResponse has nothing left to do.
     */
    public class GetRoomsListCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            // Runs on the network thread, so it only passes the parsed list in a message;
            // uiHandler updates roomsInfoList and does all view work on the main thread.
            uiHandler.post(() -> roomsInfoList.clear());
            // The clear was posted to the same handler first, so it runs on the main thread before
            // this message is handled.
            Message msg = uiHandler.obtainMessage();
            Map resultBody = null;
            try {
                // The body can be read only once, so the text is kept and parsed twice: first
                // untyped to check result, then typed into ResultBody.
                String res = response.body().string();
                response.headers().toString();
                resultBody = JSONObject.parseObject(res, Feature.OrderedField);
                // Code 200 sends the typed value list with what 0; any other code becomes an error
                // text built by ErrorCodeUtils from result and value, sent with what 2.
                if((int) resultBody.get("result") == 200) {

                    ResultBody<List<RoomResponse>> result = JSON.parseObject(res, new TypeReference<ResultBody<List<RoomResponse>>>() {
                    });
                    msg.obj = result.getValue();
                    msg.what = 0;
                } else {
                    String errCode = ErrorCodeUtils.getError(RoomPageActivity.this, (Integer) resultBody.get("result"), resultBody.get("value"));
                    msg.obj = RoomPageActivity.this.getString(R.string.dianbiaoliebiaoqingq)+"! " + errCode;
                    msg.what = 2;
                }
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception while reading or parsing, such as a body that is not JSON or has
                // no result field, sends a generic error with what 2.
                msg.obj = RoomPageActivity.this.getString(R.string.dianbiaoliebiaoqingq)+"! " ;
                msg.what = 2;
                uiHandler.sendMessage(msg);
            }
            // The returned map is handed to onResponse, which ignores it; it is null when the body
            // could not be parsed.
            return resultBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = RoomPageActivity.this.getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 2;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Map map, int id) {

        }
    }


    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;


    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // At t=10000 with exitTime 0 the gap exceeds 2000, so the toast shows and exitTime becomes
        // 10000; a press at 11500 (gap 1500) opens exit(); one at 13000 shows the toast again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            if ((System.currentTimeMillis() - exitTime) > 2000) {

                Toast.makeText(getApplicationContext(), RoomPageActivity.this.getString(R.string.zaianyicituichucheng), Toast.LENGTH_SHORT).show();

                exitTime = System.currentTimeMillis();

            } else {

                exit();

            }

            // 不再执行后续操作
            return true;

        } else {
            //重写onKeyDown，当不是按下的返回键时，仍然执行原来的方法
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Asks before leaving: the positive button sends the task to the background and finishes, the
     * negative one only closes the dialog.
     */
    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RoomPageActivity.this);
        builder.setTitle(RoomPageActivity.this.getString(R.string.shifoutuichu) + "?");
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(RoomPageActivity.this.getString(R.string.shifouzhendexuyaocan) + "? ");


        builder.setPositiveButton(RoomPageActivity.this.getString(R.string.tuichu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(RoomPageActivity.this.getString(R.string.quedingtuichu)+" clicked: ");
                // moveTaskToBack(true) moves the whole task to the background before this activity
                // finishes, so no earlier screen of the task is shown.
                moveTaskToBack(true);
                RoomPageActivity.this.finish();
            }
        });

        builder.setNegativeButton(RoomPageActivity.this.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(RoomPageActivity.this.getString(R.string.quxiaoshanchu)+" clicked: ");
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
