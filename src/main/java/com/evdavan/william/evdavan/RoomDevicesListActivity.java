/*
 * Shows the devices of one room under three tabs: meters, locks and gas devices. The room is
 * passed in as the "roomInfo" intent extra. A tab tap, resume or pull-to-refresh posts the login
 * id and room index as JSON to that tab's endpoint. The matching callback parses the reply and
 * sends a Message to uiHandler, which swaps in the new list, builds a fresh adapter and updates
 * the counts. No field stores the active tab: it is read from whether tv_meter_cnt or tv_lock_cnt
 * is visible, gas being the fallback, and every handler, click listener and refresh path branches
 * on that same test.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.GasAdapter;
import com.evdavan.william.adapter.LocksAdapter;
import com.evdavan.william.adapter.MeterRoomAdapter;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.entity.bean.gasResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.swipeflushview.SwipeFlushView;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class RoomDevicesListActivity
        extends AppCompatActivity
{
    private SwipeFlushView swiperefreshlayout_list;
    private ListView lv_list;

    /**
     * Read once in onCreate and forwarded to the add and detail screens. Its getIdx() is the "rid"
     * sent in every request.
     */
    private RoomResponse roomInfo;

    /**
     * Meter-tab summary counters, filled in message case 3 from the water/electric split.
     */
    private TextView tv_watercnt,tv_elecnt,tv_allcnt;
    /**
     * Each stays null until the first successful response for its tab; uiHandler then builds a new
     * one for every reply.
     */
    private MeterRoomAdapter adapter_meter = null;
    private LocksAdapter adapter_lock = null;
    private GasAdapter adapter_gas = null;

    /**
     * Their visibility doubles as the tab selector. The tab whose count view is VISIBLE is the
     * current one, and each tab click makes exactly one of them visible.
     */
    private TextView tv_lock_cnt,tv_meter_cnt,tv_gas_cnt;
    /**
     * These start as empty lists and are later replaced, not filled, by the list object carried in
     * each success message.
     */
    private List<MeterResponse> meterInfoList = new ArrayList<>();
    private List<ttlocksResponse> locksInfoList = new ArrayList<>();
    private List<gasResponse> gasInfoList = new ArrayList<>();
    private TextView tv_meter,tv_lock,tv_gas;
    private RelativeLayout rl_meter,rl_lock,rl_gas;
    ImageView img_meter,img_lock,img_gas;
    LinearLayout ll_meter_cnt;
    /**
     * Guards the three tab headers. When check() reports true, the tap is dropped before any view
     * or request changes.
     */
    AntiShake onlyClickOne = new AntiShake();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_devices);
        // Every request calls roomInfo.getIdx(), so this screen relies on its caller setting this
        // extra.
        this.roomInfo = (RoomResponse) getIntent().getSerializableExtra("roomInfo");
        // Only views and listeners are set up here. The first load happens in onResume, which runs
        // after onCreate.
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloads the current tab each time the screen comes back into view, including when the
        // detail and add screens started from here return. The visible rows are cleared first, so
        // stale data does not stay on screen while the request is in flight.
        if (tv_meter_cnt.getVisibility() == View.VISIBLE) {
            // A list only becomes non-empty in the uiHandler branch that also creates its adapter.
            // The size check therefore keeps notifyDataSetChanged from reaching an adapter that
            // was never created.
            if (meterInfoList!=null && meterInfoList.size() != 0) {
                meterInfoList.clear();
                adapter_meter.notifyDataSetChanged();
            }
            getDevices();
        } else {
            if (tv_lock_cnt.getVisibility() == View.VISIBLE) {
                if (locksInfoList!=null&&locksInfoList.size() != 0) {
                    locksInfoList.clear();
                    adapter_lock.notifyDataSetChanged();
                }
                getLocks();
            } else {
                if (gasInfoList!=null&&gasInfoList.size() != 0) {
                    gasInfoList.clear();
                    adapter_gas.notifyDataSetChanged();
                }
                getGasList();
            }
        }
    }

    /**
     * Handles the meter list response. The parse step passes the parsed list to uiHandler, which
     * installs it in meterInfoList and is the only place that updates the views.
     */
    public class GetDevicesCallback
            extends Callback<Map>
    {
        @Override
        public Map parseNetworkResponse(Response response, int id)
                throws Exception
        {
            // Stays null if reading or parsing the body throws. The returned map only reaches
            // onResponse, which just logs.
            Map resultMap = null;
            // msg.what starts at 0, so every branch that only sets obj becomes an error toast.
            // Only the success branch overrides it.
            Message msg = RoomDevicesListActivity.this.uiHandler.obtainMessage();
            msg.what = 0;
            try
            {
                // The body is read into a string once and parsed twice from that string. The first
                // parse reads "result" loosely; the second uses a TypeReference so "value" becomes
                // MeterResponse objects rather than generic JSON maps.
                String responseDataString = response.body().string();
                response.headers().toString();
                resultMap = JSONObject.parseObject(responseDataString);

                // A missing or non-integer "result" throws here and ends in the catch below as a
                // request-error toast.
                if (((Integer) resultMap.get("result")).intValue() == 200)
                {
                    ResultBody resultValue = JSON.parseObject(responseDataString, new TypeReference<ResultBody<List<MeterResponse>>>(){});
                    // The handler replaces the field with this new list rather than filling it in
                    // place, and binds a new adapter to it.
                    msg.what = 3;
                    msg.obj = resultValue.getValue();
                    uiHandler.sendMessage(msg);
                }
                else
                {
                    // Any code other than 200 is turned into text by ErrorCodeUtils from the code
                    // and the "value" field, then prefixed with the request-failed string.
                    String err =  ErrorCodeUtils.getError(RoomDevicesListActivity.this,(Integer)resultMap.get("result"),resultMap.get("value"));
                    msg.obj = (getString(R.string.requestfailed) + err);
                    uiHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                msg.obj = (getString(R.string.requesterror) + e.getMessage());
                uiHandler.sendMessage(msg);
            }
            return resultMap;
        }

        @Override
        public void onError(Call call, Exception e, int id)
        {
            Message msg = RoomDevicesListActivity.this.uiHandler.obtainMessage();
            msg.obj = (getString(R.string.requestfailed) + e.getMessage());
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", "2131757028" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id)
        {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Same flow as GetDevicesCallback, for the lock list. It sends message code 4 on success and
     * handles one extra server code.
     */
    public class GetLocksCallback
            extends Callback<Map>
    {
        @Override
        public Map parseNetworkResponse(Response response, int id)
                throws Exception
        {
            Map resultMap = null;
            Message msg = RoomDevicesListActivity.this.uiHandler.obtainMessage();
            msg.what = 0;
            try
            {
                String responseDataString = response.body().string();
                response.headers().toString();
                resultMap = JSONObject.parseObject(responseDataString);

                if (((Integer) resultMap.get("result")).intValue() == 200)
                {
                    ResultBody resultValue = JSON.parseObject(responseDataString, new TypeReference<ResultBody<List<ttlocksResponse>>>(){});
                    msg.what = 4;
                    msg.obj = resultValue.getValue();
                    uiHandler.sendMessage(msg);
                } else if(((Integer) resultMap.get("result")).intValue() == 4016){
                    msg.obj = RoomDevicesListActivity.this.getString(R.string.zanweikaitongmensuog);
                    uiHandler.sendMessage(msg);
                }else
                {
                    String err =  ErrorCodeUtils.getError(RoomDevicesListActivity.this,(Integer)resultMap.get("result"),resultMap.get("value"));
                    msg.obj = (getString(R.string.requestfailed) + err);
                    uiHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                msg.obj = (getString(R.string.requesterror) + e.getMessage());
                uiHandler.sendMessage(msg);
            }
            return resultMap;
        }

        @Override
        public void onError(Call call, Exception e, int id)
        {
            Message msg = RoomDevicesListActivity.this.uiHandler.obtainMessage();
            msg.obj = (getString(R.string.requestfailed) + e.getMessage());
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", "2131757028" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id)
        {
            Log.e("TAG", "onResponse：complete");
        }
    }
    /**
     * Same flow for the gas list. It sends message code 5 on success, and every non-200 result
     * goes through ErrorCodeUtils.
     */
    public class GetGasCallback
            extends Callback<Map>
    {
        @Override
        public Map parseNetworkResponse(Response response, int id)
                throws Exception
        {
            Map resultMap = null;
            Message msg = RoomDevicesListActivity.this.uiHandler.obtainMessage();
            msg.what = 0;
            try
            {
                String responseDataString = response.body().string();
                response.headers().toString();
                resultMap = JSONObject.parseObject(responseDataString);

                if (((Integer) resultMap.get("result")).intValue() == 200)
                {
                    ResultBody resultValue = JSON.parseObject(responseDataString, new TypeReference<ResultBody<List<gasResponse>>>(){});
                    msg.what = 5;
                    msg.obj = resultValue.getValue();
                    uiHandler.sendMessage(msg);
                }
                else
                {
                    String err =  ErrorCodeUtils.getError(RoomDevicesListActivity.this,(Integer)resultMap.get("result"),resultMap.get("value"));
                    msg.obj = (getString(R.string.requestfailed) + err);
                    uiHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                msg.obj = (getString(R.string.requesterror) + e.getMessage());
                uiHandler.sendMessage(msg);
            }
            return resultMap;
        }

        @Override
        public void onError(Call call, Exception e, int id)
        {
            Message msg = RoomDevicesListActivity.this.uiHandler.obtainMessage();
            msg.obj = (getString(R.string.requestfailed) + e.getMessage());
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", "2131757028" + e.getMessage());
        }

        @Override
        public void onResponse(Map map, int id)
        {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Binds views and installs every listener. The tab, refresh and item handlers all choose what
     * to act on by the same count-view visibility test.
     */
    private void initView()
    {
        this.swiperefreshlayout_list = ((SwipeFlushView)findViewById(R.id.swiperefreshlayout_list));
        this.tv_watercnt=(TextView)findViewById(R.id.tv_watercnt);
        this.tv_elecnt=(TextView)findViewById(R.id.tv_elecnt);
        this.tv_allcnt=(TextView)findViewById(R.id.tv_allcnt);
        this. rl_meter=(RelativeLayout)findViewById(R.id.rl_meter);
        this. rl_lock=(RelativeLayout)findViewById(R.id.rl_lock);
        this.rl_gas=(RelativeLayout)findViewById(R.id.rl_gas);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_lock=(ImageView)findViewById(R.id.img_lock);
        this.img_gas=(ImageView)findViewById(R.id.img_gas);
        this.tv_meter=(TextView)findViewById(R.id.tv_meter);
        this.tv_lock=(TextView)findViewById(R.id.tv_lock);
        this.tv_gas=(TextView)findViewById(R.id.tv_gas);
        this.tv_meter_cnt=(TextView)findViewById(R.id.tv_meter_cnt);
        this.tv_lock_cnt=(TextView)findViewById(R.id.tv_lock_cnt);
        this.tv_gas_cnt=(TextView)findViewById(R.id.tv_gas_cnt);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        this.img_meter=(ImageView)findViewById(R.id.img_meter);
        ll_meter_cnt=(LinearLayout)findViewById(R.id.ll_meter_cnt);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // In Java, && binds tighter than ||. The add menu therefore appears for account type 1, or
        // for type 3 only when room_devset is 1. A type-3 account with room_devset 0 gets no menu,
        // so the item listener below never fires for it.
        if(Host.getAccType() == 1 || Host.getAccType()==3 && Host.getPersonLimit().room_devset==1) {
            toolbar.inflateMenu(R.menu.device_list_toolbar_menu);
        }
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closes the screen without setting a result.
                RoomDevicesListActivity.this.finish();
            }
        });
        this.lv_list = ((ListView)findViewById(R.id.lv_list));

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                // The add screen depends on the active tab. Meters open RoomDeviceSetActivity with
                // a plain start; locks and gas open their add screens for a result with request
                // code 0. Returning false leaves the item unconsumed.
                if (item.getItemId() == R.id.action_add_device) {
                    if(tv_meter_cnt.getVisibility()==View.VISIBLE){
                        Intent intent = new Intent(RoomDevicesListActivity.this, RoomDeviceSetActivity.class);
                        intent.putExtra("roomInfo", RoomDevicesListActivity.this.roomInfo);
                        RoomDevicesListActivity.this.startActivity(intent);
                    }
                    else{
                        if(tv_lock_cnt.getVisibility()==View.VISIBLE){
                            Intent intent = new Intent(RoomDevicesListActivity.this, LocksToAddActivity.class);
                            intent.putExtra("roomInfo", RoomDevicesListActivity.this.roomInfo);
                            RoomDevicesListActivity.this.startActivityForResult(intent,0);
                        }else{
                            Intent intent = new Intent(RoomDevicesListActivity.this, GasToAddActivity.class);
                            intent.putExtra("roomInfo", RoomDevicesListActivity.this.roomInfo);
                            RoomDevicesListActivity.this.startActivityForResult(intent,0);
                        }
                    }
                }
                return false;
            }
        });

        this.swiperefreshlayout_list.setOnFlushListener(new SwipeFlushView.OnFlushListener()
        {
            public void onFlush()
            {

                // Mirrors onResume: clear the active tab's rows, then fetch again.
                if (tv_meter_cnt.getVisibility() == View.VISIBLE) {
                    if (meterInfoList!=null&&meterInfoList.size() != 0) {
                        meterInfoList.clear();
                        adapter_meter.notifyDataSetChanged();
                    }
                    getDevices();
                } else {
                    if (tv_lock_cnt.getVisibility() == View.VISIBLE) {
                        if (locksInfoList!=null && locksInfoList.size() != 0) {
                            locksInfoList.clear();
                            adapter_lock.notifyDataSetChanged();
                        }
                        getLocks();
                    } else {
                        if ( gasInfoList!=null&&gasInfoList.size() != 0) {
                            gasInfoList.clear();
                            adapter_gas.notifyDataSetChanged();
                        }
                        getGasList();
                    }
                }
                // The indicator stops as soon as the request is queued, not when the reply
                // arrives. Results come in later through uiHandler.
                swiperefreshlayout_list.setFlushing(false);
            }
        });

        this.swiperefreshlayout_list.setOnLoadListener(new SwipeFlushView.OnLoadListener()
        {
            // There is no paging: a load-more gesture only resets the loading indicator.
            public void onLoad()
            {
                swiperefreshlayout_list.setLoading(false);
            }
        });

        this.lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent,View view,int position,long id)
            {
                // position indexes the active tab's list. This works because a tab click hides
                // lv_list until uiHandler attaches that tab's adapter, so rows of the previous tab
                // cannot be tapped against the new tab's list.
                if(tv_meter_cnt.getVisibility()==View.VISIBLE){
                    MeterResponse meterInfo = meterInfoList.get(position);
                    MeterResponseSimple meterInfoSimple = new MeterResponseSimple();
                    // Copies seventeen meter fields into a MeterResponseSimple, which is what the
                    // detail screen receives instead of the full MeterResponse.
                    meterInfoSimple.setdata(
                            meterInfo.getMeterID(),
                            meterInfo.getName(),
                            meterInfo.getWarmKwh(),
                            meterInfo.getMeterModel(),
                            meterInfo.getGroup(),
                            meterInfo.getS_enablekwh(),
                            meterInfo.getS_totalkwh(),  // 총 킬로와트시
                            meterInfo.getTemper(),
                            meterInfo.getXinhao(),       // 신호
                            meterInfo.getS(),
                            meterInfo.getIsLovest(),
                            meterInfo.getPriceID(),
                            meterInfo.getS_rs(),
                            meterInfo.getSteal(),
                            meterInfo.getTom(),
                            meterInfo.getEnm(),
                            meterInfo.getPriceInMet()

                            );

                    Intent intent = new Intent(RoomDevicesListActivity.this, DeviceDetailActivity.class);
                    intent.putExtra("meterInfoSimple", meterInfoSimple);
                    intent.putExtra("position", position);
                    RoomDevicesListActivity.this.startActivityForResult(intent,0);
                }else
                {
                    if(tv_lock_cnt.getVisibility()==View.VISIBLE){
                        // The lock detail screen gets the lock, the room and the row position.
                        ttlocksResponse lockInfoSimple = locksInfoList.get(position);
                        Intent intent = new Intent(RoomDevicesListActivity.this, LockDetailActivity.class);
                        intent.putExtra("lockInfo", lockInfoSimple);
                        intent.putExtra("roomInfo", RoomDevicesListActivity.this.roomInfo);
                        intent.putExtra("position", position);
                        RoomDevicesListActivity.this.startActivityForResult(intent,0);
                    }else{
                        // Unlike the meter and lock branches, the gas detail intent carries no
                        // "position" extra.
                        gasResponse gasInfo = gasInfoList.get(position);
                        Intent intent = new Intent(RoomDevicesListActivity.this, GasDetailActivity.class);
                        intent.putExtra("gasInfo", gasInfo);
                        intent.putExtra("roomInfo", RoomDevicesListActivity.this.roomInfo);
                        RoomDevicesListActivity.this.startActivityForResult(intent,0);
                    }
                }

            }
        });

        rl_meter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab tap restyles the headers and shows only its own count view, which switches
                // the active tab for every other branch. It then hides the list and requests that
                // tab's devices.
                if(onlyClickOne.check()){
                    return;
                }
                    img_meter.setImageResource(R.mipmap.line);
                    img_lock.setImageResource(R.mipmap.wline);
                    img_gas.setImageResource(R.mipmap.wline);
                    tv_meter.setTextColor(Color.parseColor("#2574FF"));
                    tv_lock.setTextColor(Color.parseColor("#4F4F4F"));
                tv_gas.setTextColor(Color.parseColor("#4F4F4F"));
                    // The water/electric/total summary row belongs to the meter tab only; the lock
                    // and gas taps hide it.
                    ll_meter_cnt.setVisibility(View.VISIBLE);
                    tv_meter_cnt.setVisibility(View.VISIBLE);
                    tv_lock_cnt.setVisibility(View.GONE);
                    tv_gas_cnt.setVisibility(View.GONE);
                    // The list stays INVISIBLE if the request fails, since only the success
                    // branches in uiHandler show it again.
                    lv_list.setVisibility(View.INVISIBLE);
                    getDevices();
            }
        });
        rl_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()){
                    return;
                }
                    img_meter.setImageResource(R.mipmap.wline);
                    img_lock.setImageResource(R.mipmap.line);
                img_gas.setImageResource(R.mipmap.wline);
                    tv_lock.setTextColor(Color.parseColor("#2574FF"));
                    tv_meter.setTextColor(Color.parseColor("#4F4F4F"));
                tv_gas.setTextColor(Color.parseColor("#4F4F4F"));
                    tv_meter_cnt.setVisibility(View.GONE);
                    tv_lock_cnt.setVisibility(View.VISIBLE);
                tv_gas_cnt.setVisibility(View.GONE);
                    ll_meter_cnt.setVisibility(View.GONE);
                    lv_list.setVisibility(View.INVISIBLE);
                    getLocks();
            }
        });
        rl_gas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()){
                    return;
                }
                img_meter.setImageResource(R.mipmap.wline);
                img_lock.setImageResource(R.mipmap.wline);
                img_gas.setImageResource(R.mipmap.line);
                tv_lock.setTextColor(Color.parseColor("#4F4F4F"));
                tv_meter.setTextColor(Color.parseColor("#4F4F4F"));
                tv_gas.setTextColor(Color.parseColor("#2574FF"));
                tv_meter_cnt.setVisibility(View.GONE);
                tv_lock_cnt.setVisibility(View.GONE);
                tv_gas_cnt.setVisibility(View.VISIBLE);
                ll_meter_cnt.setVisibility(View.GONE);
                lv_list.setVisibility(View.INVISIBLE);
                getGasList();
            }
        });
    }

    /**
     * Posts {"loginid","rid"} as UTF-8 JSON with 5-second connect, read and write timeouts, and
     * hands the reply to a new GetDevicesCallback. getLocks and getGasList differ only in URL and
     * callback class.
     */
    protected void getDevices()
    {
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("rid", this.roomInfo.getIdx());
        OkHttpUtils.postString().url(Host.getRoomDevicesUrl()).content(json.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000L).readTimeOut(5000L).writeTimeOut(5000L).execute(new RoomDevicesListActivity.GetDevicesCallback());
    }
    protected void getLocks()
    {

        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("rid", this.roomInfo.getIdx());
        OkHttpUtils.postString().url(Host.tt_getLock_listUrl()).content(json.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000L).readTimeOut(5000L).writeTimeOut(5000L).execute(new RoomDevicesListActivity.GetLocksCallback());
    }
    protected void getGasList()
    {
        JSONObject json = new JSONObject();
        json.put("loginid", Host.getLoginid());
        json.put("rid", this.roomInfo.getIdx());
        OkHttpUtils.postString().url(Host.gas_listUrl()).content(json.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000L).readTimeOut(5000L).writeTimeOut(5000L).execute(new RoomDevicesListActivity.GetGasCallback());
    }
    /**
     * Created in a field initializer without an explicit Looper, so it is bound to the thread that
     * constructs the activity, the main thread, and all view updates run there. Code 0 carries
     * toast text; codes 3, 4 and 5 carry the meter, lock and gas lists.
     */
    public Handler uiHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    String str0 = (String)msg.obj;
                    if (str0 != null) {
                        Toast.makeText(RoomDevicesListActivity.this, str0, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // A reply for a tab the user has already left is dropped. A slow meter
                    // response therefore cannot overwrite the lock or gas list now on screen.
                    if (tv_meter_cnt.getVisibility() != View.VISIBLE) {
                        break;
                    }
                    meterInfoList = (List<MeterResponse>) msg.obj;
                    int elecnt =0;
                    int watercnt =0;
                    // Each meter is classed by its ID string: isOnlineWater true counts as water,
                    // anything else as electric. For three meters of which one is water, tv_allcnt
                    // and tv_meter_cnt show 3, tv_elecnt shows 2 and tv_watercnt shows 1.
                    for(MeterResponse meterInfo:meterInfoList) {
                        if(MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString())){
                            watercnt++;
                        }else{
                            elecnt++;
                        }
                    }
                    tv_meter_cnt.setText(String.valueOf(elecnt+watercnt));
                    tv_allcnt.setText(String.valueOf(elecnt+watercnt));
                    tv_elecnt.setText(String.valueOf(elecnt));
                    tv_watercnt.setText(String.valueOf(watercnt));
                    lv_list.setVisibility(View.VISIBLE);
                    // A new adapter is made each time because meterInfoList was replaced above
                    // with a new list object.
                    adapter_meter = new MeterRoomAdapter(RoomDevicesListActivity.this, R.layout.device_list_item,  meterInfoList);
                    lv_list.setAdapter(RoomDevicesListActivity.this.adapter_meter);
                    adapter_meter.notifyDataSetChanged();
                    // A success toast appears on every successful load, including the automatic
                    // one from onResume.
                    String str1 = RoomDevicesListActivity.this.getString(R.string.requestsucceed);
                    if (str1 != null) {
                        Toast.makeText(RoomDevicesListActivity.this, str1, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    if (tv_lock_cnt.getVisibility() != View.VISIBLE) {
                        break;
                    }
                    locksInfoList = (List<ttlocksResponse>) msg.obj;
                    // The lock and gas tabs show only a total, the size of the received list.
                    RoomDevicesListActivity.this.tv_lock_cnt.setText("" + RoomDevicesListActivity.this.locksInfoList.size());
                    RoomDevicesListActivity.this.lv_list.setVisibility(ListView.VISIBLE);
                    // As with meters, a new adapter is bound because locksInfoList now points at
                    // the list from the message.
                    adapter_lock = new LocksAdapter(RoomDevicesListActivity.this, R.layout.lock_list_item, locksInfoList);
                    RoomDevicesListActivity.this.lv_list.setAdapter(adapter_lock);
                    adapter_lock.notifyDataSetChanged();
                    String str4 = RoomDevicesListActivity.this.getString(R.string.requestsucceed);
                    if (str4 != null) {
                        Toast.makeText(RoomDevicesListActivity.this, str4, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    if (tv_gas_cnt.getVisibility() != View.VISIBLE) {
                        break;
                    }
                    gasInfoList = (List<gasResponse>) msg.obj;
                    RoomDevicesListActivity.this.tv_gas_cnt.setText("" + RoomDevicesListActivity.this.gasInfoList.size());
                    RoomDevicesListActivity.this.lv_list.setVisibility(ListView.VISIBLE);
                    // Same swap as the lock case, for the gas list and its row layout.
                    adapter_gas = new GasAdapter(RoomDevicesListActivity.this, R.layout.gas_list_item, gasInfoList);
                    RoomDevicesListActivity.this.lv_list.setAdapter(adapter_gas);
                    adapter_gas.notifyDataSetChanged();
                    String str5 = RoomDevicesListActivity.this.getString(R.string.requestsucceed);
                    if (str5 != null) {
                        Toast.makeText(RoomDevicesListActivity.this, str5, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; it is not overridden
            // here.
            return false;
        }
    });

}
