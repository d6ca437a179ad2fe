/*
 * Lets the user choose which meters are linked to one given meter, with a weight for each, and
 * sends that set to the server. initView reads the meter from the intent, wires the controls and
 * calls getMeterList. Each network callback parses its reply and reports to uiHandler through a
 * message code, which starts the next step: code 6 calls getPublicGT_new, code 7 either ends the
 * screen or calls getPublicLink, and code 3 merges the saved links into meterInfoList through
 * complexData. The list view is re-bound with a fresh adapter whenever the rows, the filter or the
 * mode change, and the submit button reads its rows from the current adapter; a successful save
 * (code 2) closes the screen.
 */
package com.evdavan.william.evdavan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.GTSet_oldAdapter;
import com.evdavan.william.entity.GTSetItem;
import com.evdavan.william.entity.GTSetItemPost;
import com.evdavan.william.entity.bean.GetMets2PublicResponse;
import com.evdavan.william.entity.bean.GetPublicLinkResponse;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AntiShake;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.GetMets2PublicRequest;
import com.evdavan.william.vo.GetPublicLinkRequest;
import com.evdavan.william.vo.SetPublicLinkRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class GtSet_oldActivity extends AppCompatActivity {
    private TextView tvGTSetMeter;
    private Button btnGTSet;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancel;
    private CheckBox cb_equal;

    private ListView meterListView;
    private GTSet_oldAdapter adapter;
    private TextView tv_gtset_radio;
    private ProgressDialog waitingDialog;


    /**
     * Every meter fetched from the server, plus the link-only meters that complexData adds. It is
     * replaced as a whole when a new list arrives, so an adapter or filtered list built earlier
     * keeps the old rows. searchOffline filters from this list, while the rows on screen live in
     * adapter.meterInfoList, which may be a subset of it.
     */
    private List<GetMets2PublicResponse> meterInfoList = new ArrayList<>();
    /**
     * Links already saved for this meter. GetpublicListCallback fills it and complexData reads it,
     * matching each link to a row by meter ID text.
     */
    private List<GetPublicLinkResponse> publicLinkInfoList = new ArrayList<>();
    private GetMets2PublicRequest getMets2PublicRequest = new GetMets2PublicRequest();
    private GetPublicLinkRequest getPublicLinkRequest = new GetPublicLinkRequest();
    /**
     * Holds the login ID and the edited meter's ID, both set in initView, plus the mts list that
     * the submit button rebuilds from the checked rows; setPublicLink converts mts into the posted
     * form.
     */
    private SetPublicLinkRequest setPublicLinkRequest = new SetPublicLinkRequest();
    /**
     * Each click handler that consults it drops the event when check() returns true, so a rapid
     * second tap is ignored.
     */
    AntiShake onlyClickOne = new AntiShake();

    /**
     * The meter whose links are edited, passed in the intent extra "meterInfo". Its ID is sent as
     * "public" in the read and write requests.
     */
    private MeterResponse meterInfo;


    private LinearLayout ll_question1,ll_question2,ll_question3;

    private RadioGroup rg_md;
    private RadioButton rb_fen, rb_zong,rb_hun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_set_old);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * True in mixed mode (rb_hun). It is passed to every new adapter and decides whether ll_out is
     * shown. Both the radio listener and handler code 3 set it.
     */
    private boolean ishun=false;

    private LinearLayout ll_out;
    private ImageView img_question00, img_question01;

    /**
     * The order of steps matters here: the request beans and the toolbar title need meterInfo, and
     * waitingDialog must exist before getMeterList shows it. The question-image listeners rely on
     * imgdia, which initimg creates before any tap can arrive.
     */
    private void initView() {
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        tv_cancel = findViewById(R.id.tv_cancel);
        cb_equal = findViewById(R.id.cb_equal);

        ll_question1 = findViewById(R.id.ll_question1);
        ll_question2 = findViewById(R.id.ll_question2);
        ll_question3 = findViewById(R.id.ll_question3);

        rg_md = (RadioGroup) findViewById(R.id.rg_md);
        rb_fen = (RadioButton) findViewById(R.id.rb_fen);
        rb_zong = (RadioButton) findViewById(R.id.rb_zong);
        rb_hun = (RadioButton) findViewById(R.id.rb_hun);
        rg_md.setOnCheckedChangeListener(listen);

        ll_out = (LinearLayout) findViewById(R.id.ll_out);
        img_question00 = findViewById(R.id.img_question00);
        img_question01 = findViewById(R.id.img_question01);

        et_search.setText("");
        // Built once and shown by every request method; uiHandler dismisses it for each message it
        // receives, success or failure.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_gtset);
        toolbar.inflateMenu(R.menu.operate_record_toolbar_menu);
        toolbar.setNavigationIcon(R.mipmap.back);

        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()) {
                    return;
                }
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Refresh reloads the meters, sending the current search text as ckv, and replays
                // the whole chain (codes 6, 7 and 3), so the saved links are merged into the fresh
                // rows again.
                if (item.getItemId() == R.id.action_refresh) {
                    if (onlyClickOne.check()) {
                        return false;
                    }
                    getMeterList();
                }
                return false;
            }
        });

        tvGTSetMeter = (TextView) findViewById(R.id.tv_gtset_meter);
        btnGTSet = (Button) findViewById(R.id.btn_gtset_set);
        tv_gtset_radio = (TextView) findViewById(R.id.tv_gtset_radio);
        // Set outside the try so the submit request carries the login ID even when the intent has
        // no meter.
        setPublicLinkRequest.setLoginid(Host.getLoginid());
        try {
            // If the extra is missing, meterInfo stays null and the request beans get no meter ID
            // or type. Any exception while reading it is printed, and initView carries on.
            meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo");
            if (meterInfo != null) {
                getMets2PublicRequest.setLoginid(Host.getLoginid());
                getPublicLinkRequest.setLoginid(Host.getLoginid());
                getPublicLinkRequest.setPublicx(meterInfo.getMeterID().toString());
                // The meter type goes into the list request as mettype.
                getMets2PublicRequest.setMettype(meterInfo.getMeterType().toString());
                setPublicLinkRequest.setPublicx(meterInfo.getMeterID().toString());
                tvGTSetMeter.setText(getString(R.string.gt) + meterInfo.getMeterID().toString() + "(" + meterInfo.getName() + ")");
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()) {
                    return;
                }
                searchOffline();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onlyClickOne.check()) {
                    return false;
                }
                // Only the keyboard's search action runs the filter; other actions fall through
                // unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOffline();
                    return true;
                }
                return false;
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()) {
                    return;
                }
                // Clearing the text and filtering again shows every row, because every string
                // contains the empty one. Checked rows are kept either way.
                et_search.setText("");
                searchOffline();
            }
        });

        cb_equal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ticking the box acts: every checked row gets weight 1, and the list is
                // re-bound so the new weights are drawn. Unticking leaves the weights as they are.
                if (cb_equal.isChecked()) {
                    setEqualbianbi();
                    // Reuses the current adapter's rows, so an active search filter stays in
                    // place.
                    adapter = new GTSet_oldAdapter(GtSet_oldActivity.this, R.layout.gtset_old_item, adapter.meterInfoList,ishun);
                    meterListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        ll_question1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestion(0);
            }
        });

        ll_question2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestion(1);
            }
        });

        ll_question3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestion(2);
            }
        });

        img_question00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the dialog picture to gt_fen and shows imgdia, which initimg creates
                // further down in initView.
                imgquestion.setBackgroundResource(R.mipmap.gt_fen);
                imgdia.show();
            }
        });

        img_question01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgquestion.setBackgroundResource(R.mipmap.gt_zong);
                imgdia.show();
            }
        });
        initimg();


        btnGTSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onlyClickOne.check()) {
                    return;
                }
                // mts is rebuilt on each press, so rows unchecked since an earlier press are not
                // sent.
                setPublicLinkRequest.getMts().clear();
                float szcont = 0;
                int tis = 0;
                // Only checked, non-null rows of the shown list are sent. searchOffline keeps
                // every checked row visible, so filtering does not drop a selection.
                for (GetMets2PublicResponse meterInfo : adapter.meterInfoList) {
                    if (meterInfo != null) {
                        if (meterInfo.isChecked()) {
                            GTSetItem item = new GTSetItem();
                            item.setPrecent(meterInfo.getPrecent());
                            item.setMeterID(meterInfo.getMeterID());
                            item.setChecked(meterInfo.isChecked());
                            item.setInuse(meterInfo.getInuse());
                            item.setIsout(meterInfo.getIsout());

                            setPublicLinkRequest.getMts().add(item);

                            try {
                                float cont = meterInfo.getPrecent();
                                // A negative weight stops the submit with a toast. The entries
                                // added to mts so far remain until the next press clears them.
                                if (cont < 0) {
                                    Toast.makeText(GtSet_oldActivity.this, getResources().getString(R.string.zbdy0), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                szcont += cont;
                                tis++;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The weights of the checked rows must add up to at most 10000: 5000 + 3000 + 2000
                // = 10000 passes, while 6000 + 5000 = 11000 shows the zbxy1000 toast. With nothing
                // checked the sum is 0, so an empty mts can still be submitted.
                if (szcont <= 10000 || tis ==0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GtSet_oldActivity.this);
                    builder.setTitle(getString(R.string.dishi));
                    builder.setMessage(getString(R.string.xiugaidangribujinhan) + "，" + getString(R.string.jiangcongcirikaishig) + "，" + getString(R.string.quedingjixudijiao) + "？");
                    builder.setPositiveButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The request starts only after the user confirms. Cancelling leaves
                            // mts filled, but it is rebuilt before any later send.
                            setPublicLink();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(GtSet_oldActivity.this, getResources().getString(R.string.zbxy1000), Toast.LENGTH_SHORT).show();
                }
            }
        });

        meterListView = (ListView) findViewById(R.id.lv_gtset);
        // Starts empty; case 3 replaces this adapter once the meters and links have loaded.
        adapter = new GTSet_oldAdapter(this, R.layout.gtset_old_item, meterInfoList,ishun);
        meterListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Starts the load chain. The ckv filter is empty here because the search box was cleared
        // above.
        getMeterList();

        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }



    /**
     * Changing mode re-binds the full meterInfoList, which drops any search filter. ishun must be
     * set before the adapter is built, because it is passed to the constructor. Code 3 checks a
     * radio button from code, which can trigger this listener as well, so both paths build an
     * adapter.
     */
    private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.rb_zong || checkedId == R.id.rb_fen) {
                ishun=false;
                ll_out.setVisibility(View.GONE);
                adapter = new GTSet_oldAdapter(GtSet_oldActivity.this, R.layout.gtset_old_item, meterInfoList,ishun);
                meterListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rb_hun) {
                ishun=true;
                ll_out.setVisibility(View.VISIBLE);
                adapter = new GTSet_oldAdapter(GtSet_oldActivity.this, R.layout.gtset_old_item, meterInfoList,ishun);
                meterListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    Dialog imgdia;
    ImageView imgquestion;
    /**
     * Builds the picture dialog once and reuses it for both question images. A tap on the picture
     * or outside it closes the dialog.
     */
    private void initimg(){
        imgdia=new Dialog(this,R.style.ImgDialog_style);
        imgdia.setContentView(R.layout.imgshow);
        imgquestion=(ImageView) imgdia.findViewById(R.id.img);
        imgdia.setCanceledOnTouchOutside(true);
        Window window=imgdia.getWindow();
        WindowManager.LayoutParams wl= window.getAttributes();
        wl.x=0;
        // Moves the dialog window 40 down on y from its gravity position, with no x offset.
        wl.y=40;
        imgdia.onWindowAttributesChanged(wl);
        imgquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgdia.dismiss();
            }
        });
    }




    /**
     * The back key or the Cancel button closes the spinner, but an outside tap does not. Closing
     * it does not stop the request, whose message still arrives and is handled.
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
     * Filters locally, without a request. A row of meterInfoList is kept if it is checked in the
     * shown list, or if its getMeterInfo text contains the search text. For example, with rows A
     * (checked), B holding "12" and C holding "34", searching "12" shows A and B.
     */
    private void searchOffline() {
        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        // The cancel link shows only while there is text to clear.
        if (et_search.getText().toString().equals("")) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
        }
        List<GetMets2PublicResponse> meterInfos;
        meterInfos = adapter.meterInfoList;
        List<GetMets2PublicResponse> tmpList = new ArrayList<>();
        for (GetMets2PublicResponse meterinfo : this.meterInfoList) {
            boolean isAdded = false;
            for (GetMets2PublicResponse tmpMeterInfo : meterInfos) {
                if (tmpMeterInfo.getMeterID().toString().equals(meterinfo.getMeterID().toString())) {
                    if (tmpMeterInfo.isChecked()) {
                        isAdded = true;
                        tmpList.add(tmpMeterInfo);
                    }
                    // From here on the shown row's object is used, so its weight and flags carry
                    // over even when it is unchecked.
                    meterinfo = tmpMeterInfo;
                }
            }
            if (!isAdded) {
                // Matching is a case-sensitive substring test, and empty text matches every row. A
                // matching row that is not checked in the shown list is added with checked forced
                // to false.
                if (meterinfo.getMeterInfo().contains(et_search.getText().toString())) {
                    meterinfo.setChecked(false);
                    tmpList.add(meterinfo);
                }
            }
        }
        // Builds a new adapter on the filtered list. The submit button and the weight helpers read
        // this list from now on.
        adapter = new GTSet_oldAdapter(GtSet_oldActivity.this, R.layout.gtset_old_item, tmpList,ishun);
        meterListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * When cb_equal is ticked, this sets every checked weight to 1 and asks uiHandler to redraw
     * (code 1). When it is unticked, it only recounts the summary.
     */
    public void cbOnclick() {
        if (cb_equal.isChecked()) {
            setEqualbianbi();
            Message msg = uiHandler.obtainMessage();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        } else {
            setTotalbianbidata();
        }
    }



    /**
     * Sets the weight of every checked row in the shown list to 1.0 and then recounts. The recount
     * reports code 4, because all weights now match.
     */
    public void setEqualbianbi() {
        for (GetMets2PublicResponse meterInfo : adapter.meterInfoList) {
            if (meterInfo != null) {
                if (meterInfo.isChecked()) {
                    meterInfo.setPrecent(1.0F);
                }
            }
        }
        setTotalbianbidata();
    }

    /**
     * Recounts the checked rows in the shown list and posts the summary to uiHandler: code 4 when
     * every checked weight equals the first one, which ticks cb_equal, otherwise code 5, which
     * unticks it. Only rows whose inuse is not 0 add to the in-use count and the weight total. For
     * weights 1, 1, 2 with inuse 1, 0, 1 it posts code 5 with 3 selected, 2 in use and a total of
     * 3.00.
     */
    public void setTotalbianbidata() {
        List<GetMets2PublicResponse> meterInfos;
        meterInfos = adapter.meterInfoList;
        Message msg1 = uiHandler.obtainMessage();
        msg1.what = 4;
        float m1 = 0;
        int tis = 0;
        float totalx_szxy = 0;
        int inuseTis=0;
        for (GetMets2PublicResponse meterInfo : meterInfos) {
            if (meterInfo != null) {
                if (meterInfo.isChecked()) {
                    try {
                        float cont1 = meterInfo.getPrecent();
                        // The first checked row sets the reference weight that every later row is
                        // compared with.
                        if (tis == 0) {
                            m1 = cont1;
                        }

                        if (m1 != cont1)
                            msg1.what = 5;

                        int ret = meterInfo.getInuse();	//0-停用,1-启用

                        if(ret !=0){
                            totalx_szxy = totalx_szxy + cont1;
                            inuseTis++;
                        }
                    } catch (Exception e) {
                        tv_gtset_radio.setText(R.string.dataerror);
                        return;
                    }
                    tis = tis + 1;
                }
            }
        }
        DecimalFormat df2 = new DecimalFormat("0.00");
        String dd = df2.format(totalx_szxy);
        msg1.obj = getString(R.string.xzbs) + tis + ", " + getString(R.string.usecnt) + ":" + inuseTis+", " + getString(R.string.quanzhongcnt) + ":" + dd;
        uiHandler.sendMessage(msg1);
    }

    /**
     * Performs the same count as setTotalbianbidata, but over all of meterInfoList, and writes the
     * result directly, because complexData calls it from inside uiHandler. cb_equal is ticked
     * first and unticked as soon as a checked weight differs from the first one.
     */
    public void setTotalbianbidataFirst() {
        cb_equal.setChecked(true);
        float m1 = 0;
        int tis = 0;
        float totalx_szxy = 0;
        int inuseTis=0;
        for (GetMets2PublicResponse meterInfo : meterInfoList) {
            if (meterInfo != null) {
                if (meterInfo.isChecked()) {
                    try {
                        float cont1 = meterInfo.getPrecent();
                        if (tis == 0) {
                            m1 = cont1;
                        }

                        if (m1 != cont1) {
                            cb_equal.setChecked(false);
                        }

                        int ret = meterInfo.getInuse();	//0-停用,1-启用
                        if(ret !=0){
                            totalx_szxy = totalx_szxy + cont1;
                            inuseTis++;
                        }
                    } catch (Exception e) {
                        tv_gtset_radio.setText(R.string.dataerror);
                        return;
                    }
                    tis = tis + 1;
                }
            }
        }
        DecimalFormat df2 = new DecimalFormat("0.00");
        String dd = df2.format(totalx_szxy);
        tv_gtset_radio.setText(getString(R.string.xzbs) + tis + ", " + getString(R.string.usecnt) + ":" + inuseTis+", " + getString(R.string.quanzhongcnt) + ":" + dd);
    }


    /**
     * Reads the links saved for this meter. Its reply posts code 3, whose handler merges the links
     * into the list.
     */
    protected void getPublicLink() {
        waitingDialog.show();
        JSONObject getPublicLinkJson = new JSONObject();

        getPublicLinkJson.put("loginid", getPublicLinkRequest.getLoginid());
        getPublicLinkJson.put("public", getPublicLinkRequest.getPublicx());

        OkHttpUtils.postString().url(Host.getPublicLinkUrl()).
                content(getPublicLinkJson.toJSONString()).
                mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetpublicListCallback());
    }

    /**
     * Reads this meter's shared settings; code 7 uses them to decide whether this screen can edit
     * them. It reads meterInfo directly, so it needs the meter from the intent.
     */
    protected void getPublicGT_new() {
        waitingDialog.show();

        JSONObject getPublicGTJson = new JSONObject();
        getPublicGTJson.put("loginid", Host.getLoginid());
        // Unlike the other requests, this one sends the ID value from meterInfo itself, not its
        // text.
        getPublicGTJson.put("public", meterInfo.getMeterID());

        OkHttpUtils.postString().url(Host.getPublicGTUrl()).
                content(getPublicGTJson.toJSONString()).
                mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new getPublicGT_newCallback());
    }

    /**
     * Loads the candidate meters, sending the current search text as ckv. The bean is converted to
     * JSON from its properties, including loginid, mettype and ckv.
     */
    protected void getMeterList() {
        waitingDialog.show();
        getMets2PublicRequest.setLoginid(Host.getLoginid());
        getMets2PublicRequest.setCkv(et_search.getText().toString());

        JSONObject getMeterListJson = (JSONObject) JSONObject.toJSON(getMets2PublicRequest);
        OkHttpUtils.postString().url(Host.getMets2PublicUrl()).
                content(getMeterListJson.toJSONString()).
                mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new GetMeterListCallback());
    }

    /**
     * Sends the rows collected in mts. The mode radio decides each row's isout: 0 for rb_fen, 1
     * for rb_zong, and the row's own value in mixed mode. For example, a row with isout 1 is sent
     * as 0 while rb_fen is checked.
     */
    protected void setPublicLink() {
        waitingDialog.show();
        JSONObject setPublicLinkJson = new JSONObject();
        setPublicLinkJson.put("loginid", setPublicLinkRequest.getLoginid());
        setPublicLinkJson.put("public", setPublicLinkRequest.getPublicx());

        List<GTSetItemPost> listPost = new ArrayList<>();
        listPost.clear();
        for (GTSetItem li : setPublicLinkRequest.getMts()) {
            GTSetItemPost itemPost = new GTSetItemPost();
            int isout = li.getIsout();
            if(rb_fen.isChecked()){
                isout = 0;
            }else if(rb_zong.isChecked()){
                isout = 1;
            }
            itemPost.setData(li.getMeterID(), li.getPrecent(), li.getInuse(), isout);
            listPost.add(itemPost);
        }
        setPublicLinkJson.put("mts", listPost);

        OkHttpUtils.postString().url(Host.getSetPublicLinksUrl()).
                content(setPublicLinkJson.toJSONString()).
                mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000)
                .execute(new SetPublicLinkCallback());
    }


    /**
     * On result 200 this posts code 7 with the value object. Any other result, or a reply that
     * fails to parse, posts code 0 with the gtfailed text, so only a toast shows and the chain
     * stops.
     */
    public class getPublicGT_newCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg1 = uiHandler.obtainMessage();
            msg1.what = 0;
            JSONObject jsonObject = null;
            try {
                String str = response.body().string();
                jsonObject = JSONObject.parseObject(str);
                // A missing result throws here and is caught below, which gives the plain gtfailed
                // text.
                if ((int) jsonObject.get("result") == 200) {
                    msg1.obj = jsonObject.getJSONObject("value");
                    msg1.what = 7;
                } else {
                    String errorStr = ErrorCodeUtils.getError(GtSet_oldActivity.this, (int) jsonObject.get("result"), jsonObject.get("value"));
                    msg1.obj = getString(R.string.gtfailed) + errorStr;
                }
            } catch (Exception e) {
                msg1.obj = getString(R.string.gtfailed);
            }
            uiHandler.sendMessage(msg1);
            return jsonObject;
        }

        /**
         * Transport failures such as a 5-second timeout become code 0: a toast with the exception
         * message, and the chain stops there.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg2 = uiHandler.obtainMessage();
            msg2.obj = getString(R.string.requestfailed) + e.getMessage();
            msg2.what = 0;
            uiHandler.sendMessage(msg2);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        /**
         * Nothing is left to do here; parseNetworkResponse has already handed the result to
         * uiHandler.
         */
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Only result 200 posts code 2, which shows a success toast and closes the screen. Errors post
     * code 0 and keep the screen open, so the user can try again.
     */
    public class SetPublicLinkCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg1 = uiHandler.obtainMessage();
            msg1.what = 0;
            String errorStr;
            Map map = null;
            try {
                String str = response.body().string();
                String name = response.headers().toString();
                map = JSONObject.parseObject(str);
                if ((int) map.get("result") == 200) {
                    msg1.what = 2;
                    msg1.obj = getString(R.string.success);
                    uiHandler.sendMessage(msg1);
                } else {
                    errorStr = ErrorCodeUtils.getError(GtSet_oldActivity.this, (int) map.get("result"), map.get("value"));
                    msg1.obj = getString(R.string.requestfailed) + errorStr;
                    uiHandler.sendMessage(msg1);
                }
            } catch (Exception e) {
                msg1.obj = getString(R.string.glgterror);
                uiHandler.sendMessage(msg1);

            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg2 = uiHandler.obtainMessage();
            msg2.obj = getString(R.string.requestfailed) + e.getMessage();
            msg2.what = 0;
            uiHandler.sendMessage(msg2);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Replaces publicLinkInfoList with the saved links and posts code 3. On a non-200 result or a
     * parse failure it posts code 0 with the gtfailed text instead.
     */
    public class GetpublicListCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Cleared first, so after a failed read the list holds no links from an earlier load.
            publicLinkInfoList.clear();
            Message msg1 = uiHandler.obtainMessage();
            msg1.what = 0;
            String errorStr;
            Map map = null;
            try {
                String str = response.body().string();
                String name = response.headers().toString();
                map = JSONObject.parseObject(str);
                if ((int) map.get("result") != 200) {
                    errorStr = ErrorCodeUtils.getError(GtSet_oldActivity.this, (int) map.get("result"), map.get("value"));
                    msg1.obj = getString(R.string.gtfailed) + errorStr;
                    uiHandler.sendMessage(msg1);
                    return map;
                } else {
                    // The body is parsed a second time into typed objects; the map parse above
                    // serves only to read the result code.
                    ResultBody<List<GetPublicLinkResponse>> resultResponse = JSON.parseObject(str, new TypeReference<ResultBody<List<GetPublicLinkResponse>>>() {
                    });
                    publicLinkInfoList = resultResponse.getValue();
                }
            } catch (Exception e) {
                msg1.obj = getString(R.string.gtfailed);
                uiHandler.sendMessage(msg1);
                return map;
            }
            msg1.what = 3;
            uiHandler.sendMessage(msg1);
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg2 = uiHandler.obtainMessage();
            msg2.obj = getString(R.string.requestfailed) + e.getMessage();
            msg2.what = 0;
            uiHandler.sendMessage(msg2);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    public class GetMeterListCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            // On success the list is replaced by a new one on the UI thread, just before case 6; a
            // failure keeps the previous list. The adapter keeps the previous list until case 3
            // rebuilds it. Success posts what 6 with a null obj, so no toast appears.
            Message msg1 = uiHandler.obtainMessage();
            msg1.what = 0;
            String errorStr;
            Map map = null;
            try {
                String str = response.body().string();
                String name = response.headers().toString();

                map = JSONObject.parseObject(str);
                if ((int) map.get("result") == 200) {
                    ResultBody<List<GetMets2PublicResponse>> resultResponse = JSON.parseObject(str, new TypeReference<ResultBody<List<GetMets2PublicResponse>>>() {
                    });
                    List<GetMets2PublicResponse> rows = resultResponse.getValue();
                    // Assigning through uiHandler keeps the writes to meterInfoList on the same
                    // thread as the code that reads it.
                    uiHandler.post(() -> meterInfoList = rows);
                    msg1.what = 6;
                } else {
                    errorStr = ErrorCodeUtils.getError(GtSet_oldActivity.this, (int) map.get("result"), map.get("value"));
                    msg1.obj = getString(R.string.requestfailed) + errorStr;
                }
            } catch (Exception e) {
                msg1.obj = getString(R.string.requestfailed);
            }
            uiHandler.sendMessage(msg1);
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg2 = uiHandler.obtainMessage();
            msg2.obj = getString(R.string.requestfailed) + e.getMessage();
            msg2.what = 0;
            uiHandler.sendMessage(msg2);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Merges the saved links into meterInfoList. A link whose meter is already in the list marks
     * that row checked and copies its weight, inuse and isout. A link with no matching row adds a
     * new checked row with inuse 1 and isout 0. The list is then sorted and the summary refreshed.
     */
    protected void complexData() {
        for (GetPublicLinkResponse publicLink : publicLinkInfoList) {
            boolean isExist = false;
            for (GetMets2PublicResponse gt : meterInfoList) {
                // IDs are compared as text, so the two ID types need not match. Only the first
                // matching row is updated.
                if (publicLink.getMetId().toString().equals(gt.getMeterID().toString())) {
                    isExist = true;
                    gt.setChecked(true);
                    gt.setPrecent(publicLink.getPrecent());
                    gt.setInuse(publicLink.getInuse());
                    gt.setIsout(publicLink.getIsout());
                    break;
                }
            }

            if (!isExist) {
                GetMets2PublicResponse gt = new GetMets2PublicResponse();
                gt.setMeterID(publicLink.getMetId());
                gt.setMeterInfo(publicLink.getMeterInfo());
                gt.setChecked(true);
                gt.setPrecent(publicLink.getPrecent());
                gt.setInuse(1);
                gt.setIsout(0);
                meterInfoList.add(gt);
            }
        }

        // checked meters first, then by meter id
        Collections.sort(meterInfoList, new Comparator<GetMets2PublicResponse>() {
            // Rows with the same checked state are ordered by the meter ID's compareTo. For
            // example, checked 7, checked 3 and unchecked 1 sort as 3, 7, 1.
            @Override
            public int compare(GetMets2PublicResponse r1, GetMets2PublicResponse r2) {
                if (r1.isChecked() == r2.isChecked()) {
                    return r1.getMeterID().compareTo(r2.getMeterID());
                }
                else {
                    if(r1.isChecked())
                        return -1;
                    return 1;
                }
            }
        });

        // Runs on the merged list before case 3 builds the adapter, so the summary and cb_equal
        // match the rows shown.
        setTotalbianbidataFirst();
    }


    /**
     * Every network callback reports here. The Handler is created together with the activity, so
     * it runs on that thread and may touch views. Each message first closes the spinner. The codes
     * are: 0 error toast, 1 redraw, 2 saved, 3 links loaded, 4 and 5 summary, 6 meters loaded, 7
     * settings loaded.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            waitingDialog.dismiss();
            String str;
            switch (msg.what) {
                case 0:
                    str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(GtSet_oldActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Posted by cbOnclick after the weights are set to 1; it redraws the current
                // adapter without rebuilding it.
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                // The save succeeded: show a toast, then close the screen.
                case 2:
                    str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(GtSet_oldActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                // The links have loaded: merge them, pick the mode from the checked rows' isout
                // values, and bind the merged list.
                case 3:
                    str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(GtSet_oldActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    complexData();

                    // A checked row with isout 0 sets isfen, and any other value sets iszong. Both
                    // together select rb_hun, iszong alone selects rb_zong, and anything else,
                    // including no checked rows, selects rb_fen.
                    boolean iszong = false;
                    boolean isfen = false;
                    for(GetMets2PublicResponse info : meterInfoList){
                        if(info.isChecked()){
                            if(info.getIsout()==0){
                                isfen = true;
                            }else{
                                iszong = true;
                            }
                        }
                    }

                    if(isfen && iszong){
                        rb_hun.setChecked(true);
                        ll_out.setVisibility(View.VISIBLE);
                        ishun=true;
                    }else if(iszong){
                        rb_zong.setChecked(true);
                        ll_out.setVisibility(View.GONE);
                        ishun=false;
                    }else{
                        rb_fen.setChecked(true);
                        ll_out.setVisibility(View.GONE);
                        ishun=false;
                    }

                    // Built after ishun is final, so the adapter gets the inferred mode; this also
                    // drops any search filter.
                    adapter = new GTSet_oldAdapter(GtSet_oldActivity.this, R.layout.gtset_old_item, meterInfoList,ishun);
                    meterListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                // Codes 4 and 5 come from setTotalbianbidata: 4 when all checked weights are
                // equal, 5 when they are not. Both show the summary text.
                case 4:
                    cb_equal.setChecked(true);
                    tv_gtset_radio.setText((String) msg.obj);
                    break;
                case 5:
                    cb_equal.setChecked(false);
                    tv_gtset_radio.setText((String) msg.obj);
                    break;

                case 6:
                    str = (String) msg.obj;
                    if (str != null) {
                        Toast.makeText(GtSet_oldActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    // The meter list is loaded, so the shared settings come next, unless the screen
                    // was closed meanwhile: its spinner and dialogs can no longer show.
                    if (!isDestroyed()) getPublicGT_new();
                    break;
                case 7:
                    if (isDestroyed()) break;
                    // the simple settings only apply when every link has a meter and every output meter is linked
                    boolean isIm = false;
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    JSONArray jsonArray = jsonObject.getJSONArray("link");
                    // A first link with precent_type 1 counts as complex; only the first link's
                    // type is checked.
                    if (!jsonArray.isEmpty() && jsonArray.getJSONObject(0).getIntValue("precent_type")==1) {
                        isIm = true;
                    }else{
                        // Otherwise a link with metId 0 is complex, and the link IDs are collected
                        // as text for the out check. For example, links 5 and 7 with out 5 pass,
                        // while out 9 fails. With no links but some out entries, every out entry
                        // fails.
                        List<String> meterList = new ArrayList<>();
                        for (JSONObject jType : jsonArray.toJavaList(JSONObject.class)) {
                            if(jType.getLongValue("metId")==0){
                                isIm = true;
                                break;
                            }
                            meterList.add(jType.getLong("metId").toString());
                        }

                        if(!isIm) {
                            JSONArray jsonArray1 = jsonObject.getJSONArray("out");
                            for (JSONObject jType : jsonArray1.toJavaList(JSONObject.class)) {
                                if (!meterList.contains(jType.getLong("outmetid").toString())) {
                                    isIm = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Returning here skips getPublicLink, so no links are merged; tapping OK
                    // closes the screen.
                    if(isIm) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GtSet_oldActivity.this);
                        builder.setTitle(getString(R.string.dishi));
                        builder.setMessage(getString(R.string.由于设置了复杂功能所以请使用设置公摊的高级设置));
                        builder.setPositiveButton(R.string.haode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                        return false;
                    }
                    // The settings are simple: continue the chain with the saved links (code 3).
                    getPublicLink();
                    break;
            }
            return false;
        }
    });


    /**
     * Shows one of three help texts for the question rows, chosen by 0, 1 or 2. Any other value
     * shows a dialog with only the title and the button.
     */
    private void showQuestion(int sign){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dishi));
        builder.setPositiveButton(getString(R.string.zhidaole), null);
        if(sign==0) {
            builder.setMessage(getString(R.string.gtgxuna));
        }else if(sign==1) {
            builder.setMessage(getString(R.string.gtzhanbi));
        }else if(sign==2) {
            builder.setMessage(getString(R.string.gtinuse));
        }
        builder.show();
    }


}
