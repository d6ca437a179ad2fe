/*
 * Edits a room's rental record, or rents the room out when the needRent extra is 1, and posts the
 * form to the server as one EditRoomRequest. onCreate reads the room from the intent, and initView
 * fills the form and fetches the user list. The submit button runs checkValue, which validates the
 * form and copies every field into the shared request; then either the agreement screen or
 * editRoom takes over. When the bound user changes, a chain of network calls gathers the
 * fingerprints, passcodes and IC cards on the room's locks, deletes the queued ones through
 * TTLockClient, then posts the room. Callbacks report back to the views only through uiHandler
 * message codes.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evdavan.william.adapter.feeOthListAdapter;
import com.evdavan.william.entity.bean.ResultBody;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.entity.bean.ttlockFingerResponse;
import com.evdavan.william.entity.bean.ttlockicResponse;
import com.evdavan.william.entity.bean.ttlocknumpswResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.SearchSpinner;
import com.evdavan.william.vo.EditRoomRequest;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.entity.LockError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * @brief 房间信息
 */
public class editRoomActivity extends AppCompatActivity {
    /**
     * Room being edited, passed in the "roomInfo" extra. Its values seed the form, and its ids,
     * original fees and agreement text are read again in checkValue and in the lock chain.
     */
    private RoomResponse roomInfo;

    /**
     * Shared progress dialog. It is shown before long steps and dismissed at the top of every
     * uiHandler message, so a chain of requests leaves it showing until some step posts a message.
     */
    private ProgressDialog waitingDialog;

    private EditText et_room_town;
    private EditText et_room_name;
    private TextView tv_room_outTime;
    /**
     * Total rent field, always rewritten by oth_onchange as base rent plus extras; checkValue
     * sends its value as the request fee.
     */
    private EditText et_room_fee;
    private EditText et_room_period;
    private EditText et_room_pledge;
    private TextView tv_s_userid;
    private Spinner spinner_unit;
    /**
     * Searchable picker for the bound user. It starts with an empty map and is filled by
     * fillSpinnerUser once the user list arrives; its keys are user ids as text.
     */
    SearchSpinner userSpinner;
    /**
     * Id picked in userSpinner; the value that gets posted is the one copied into the request's
     * userid.
     */
    private long userIDC;
    private Button btn_edit_room;
    private TextView tv_t;
    private CheckBox cb_canpay;
    private CheckBox cb_dueon;
    private CheckBox cb_dueoff;
    private CheckBox cb_agreement;
    private LinearLayout ll_agreement;
    private LinearLayout ll_room_inDate;
    private TextView tv_room_inDate;
    private TextView unit_fee;
    private TextView unit_period;
    /**
     * Unit labels indexed like spinner_unit positions and rent_unit values, 0 to 3, so one
     * position picks both labels.
     */
    List<String> unit_ary;
    /**
     * Options for spinner_usefor; the chosen position is what agreements store under "use".
     */
    List<String> use_ary;
    private Spinner spinner_usefor;
    private EditText et_room_userName;
    private EditText et_room_userCard;
    private EditText et_room_userTel;
    private EditText et_room_userAddr;
    private EditText et_room_sT;
    private EditText et_room_sN;
    private EditText et_room_sA;
    private EditText et_room_sC;
    private EditText et_room_rArea;
    private EditText et_room_warm;
    private EditText et_room_warmcnt;
    ImageView img_question;
    ImageView img_question0;
    ImageView img_question1;
    /**
     * Base rent input; the total in et_room_fee is derived from it and from the extra fee rows.
     */
    private EditText et_fee0;
    /**
     * Single request object shared by the listeners, checkValue, the agreement screen and
     * postRoom. Some fields are set as the user edits (rent_unit, isread, userid), and checkValue
     * overwrites most of the others just before submit.
     */
    private EditRoomRequest editRoomRequest = new EditRoomRequest();
    /**
     * Users returned by getUsers; replaced by GetUsersCallback and read by fillSpinnerUser.
     */
    private List<TenantInfoResponse> tenantInfoList = new ArrayList<TenantInfoResponse>();
    /**
     * 1 means renting the room out, which shows the move-in row and asks for an extra
     * confirmation; any other value means a plain edit.
     */
    int needrent = 0;
    /**
     * Latest agreement values by key, built from the stored agreement and then patched with each
     * recorded change. checkValue compares the form against it to log changes.
     */
    JSONObject agreementDic = new JSONObject();

    /**
     * Stays null until a room is loaded; it shares feeOthList, so row edits appear after
     * notifyDataSetChanged.
     */
    private feeOthListAdapter feeothadapter = null;
    ListView lv_feeoth;
    private LinearLayout ll_feeoth_add;
    /**
     * Extra fee rows as JSON objects with "n" for the name and "v" for the amount. "v" may hold an
     * int or a string, and an empty "v" marks an unused row that totals and submission skip.
     */
    private List<JSONObject> feeOthList = new ArrayList<JSONObject>();
    /**
     * Base rent at load time: the room's total fee minus its extra fees. For example, a fee of
     * 1200 with extras of 100 and 50 gives 1050. It is used to rebuild the old fee list for change
     * logging.
     */
    private int room_fee0 = 0;
    /**
     * Cursors into the three deletion queues and into the lock list. Each async step advances one
     * cursor and re-enters its method, so a new pass must reset them first, as GetLocksCallback
     * does.
     */
    private int deletelock_finger_idx = 0;
    private int deletelock_ic_idx = 0;
    private int deletelock_kb_idx = 0;
    private int delete_locksList_idx = 0;
    /**
     * Credentials queued for deletion, filled while walking delete_locksList and drained in the
     * order fingerprints, passcodes, IC cards.
     */
    private  List<ttlockFingerResponse> deletelock_finger = new ArrayList<ttlockFingerResponse>();
    private  List<ttlockicResponse> deletelock_ic = new ArrayList<ttlockicResponse>();
    private  List<ttlocknumpswResponse> deletelock_kb = new ArrayList<ttlocknumpswResponse>();
    /**
     * Locks of this room fetched by getLocks. Each queued credential's lockId is matched against
     * this list to find the lock data and MAC that TTLockClient needs.
     */
    private List<ttlocksResponse> delete_locksList = new ArrayList<ttlocksResponse>();

    /**
     * Created on the main thread, so network callbacks post here to touch views. Code 0 shows obj
     * in a dialog, 1 toasts and fills the user picker, 2 toasts and closes the screen, 3 refreshes
     * the fee rows and the total, and 14 means every lock has been scanned.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissed for every code, which ends whatever wait led here; the save path of code
            // 14 shows it again.
            waitingDialog.dismiss();
            String obj;
            switch (msg.what) {
                case 3:
                    // The total is recomputed first so that the fee field matches the rows before
                    // the list redraws and is resized to fit them.
                    oth_onchange();
                    feeothadapter.notifyDataSetChanged();
                    setListViewAutoHeight(lv_feeoth);
                    break;
                case 0:
                    obj = (String) msg.obj;
                    if (obj != null) {
                        // Error and notice text from any step arrives here; a null obj shows
                        // nothing.
                        showQuestion(obj);
                    }
                    break;
                case 1:
                    obj = (String) msg.obj;
                    if (obj != null) {
                        Toast.makeText(editRoomActivity.this, obj, Toast.LENGTH_SHORT).show();
                    }
                    // tenantInfoList is filled by now. A failed user request arrives as code 0
                    // instead, so the picker keeps its empty map.
                    fillSpinnerUser();
                    break;
                case 2:
                    obj = (String) msg.obj;
                    if (obj != null) {
                        Toast.makeText(editRoomActivity.this, obj, Toast.LENGTH_SHORT).show();
                    }
                    // Only postRoomCallback sends this code, after the server accepted the save.
                    finish();
                    break;
                case 14:
                    // If any credential is queued, deletion waits for the user's confirmation;
                    // with none queued, the room is posted at once.
                    if (deletelock_finger.size()>0||deletelock_ic.size()>0||deletelock_kb.size()>0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(editRoomActivity.this);
                        builder.setTitle(getString(R.string.dishi));
                        builder.setMessage(getString(R.string.xiugaiyonghuzhanghao) + "，" + getString(R.string.huishanchuyonghuchua));
                        builder.setPositiveButton(getString(R.string.xiugai), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts the serial delete chain: fingerprints, then passcodes,
                                // then IC cards, then postRoom.
                                deleteLock_finger();
                            }
                        });
                        // Cancelling leaves the room unsaved and the queues filled; a later submit
                        // that reaches getLocks clears and rebuilds them.
                        builder.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 取消
                            }
                        });
                        builder.show();
                    } else {
                        waitingDialog.setMessage(getString(R.string.chulizhong));
                        waitingDialog.show();
                        postRoom();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, and by default
            // that does nothing.
            return false;
        }
    });

    /**
     * The agreement screen, opened with request code 0, reports back here. A true "back" extra
     * closes this screen too, while a missing intent or a false extra keeps the form open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        Boolean value = data.getBooleanExtra("back", false);
        if (value) {
            finish();
        }
    }


    /**
     * The form is filled only when the "roomInfo" extra is present; "needRent" defaults to 0, a
     * plain edit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_edit);
        roomInfo = (RoomResponse) this.getIntent().getSerializableExtra("roomInfo");
        needrent = (int) this.getIntent().getIntExtra("needRent", 0);
        initView();
    }


    /**
     * @brief 展示界面元素
     */
    private void initView() {
        // Order must match the list given to spinner_unit so that one position selects both the
        // rent label and this unit label.
        unit_ary =  new ArrayList<String>() {
            {
                add(getString(R.string.ri));
                add(getString(R.string.yue));
                add(getString(R.string.jidu));
                add(getString(R.string.nian));
            }
        };

        // Saved agreements hold the position, so reordering this list would map their stored "use"
        // values to other options.
        use_ary = new ArrayList<String>() {
            {
                add(getString(R.string.bangongyongfang));
                add(getString(R.string.shangpu));
                add(getString(R.string.gongan));
                add(getString(R.string.juzhu));
            }
        };


        tv_t = (TextView) findViewById(R.id.tv_t);
        cb_canpay = (CheckBox) findViewById(R.id.cb_canpay);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        cb_dueon = (CheckBox) findViewById(R.id.cb_dueon);
        cb_dueoff = (CheckBox) findViewById(R.id.cb_dueoff);

        lv_feeoth = (ListView) findViewById(R.id.lv_feeoth);

        et_room_town = (EditText) findViewById(R.id.et_room_town);
        et_room_name = (EditText) findViewById(R.id.et_room_name);
        tv_room_outTime = (TextView) findViewById(R.id.tv_room_outTime);
        tv_room_inDate = (TextView) findViewById(R.id.tv_room_inDate);
        et_room_fee = ((EditText) findViewById(R.id.et_room_fee));
        et_room_period = ((EditText) findViewById(R.id.et_room_period));
        et_room_pledge = ((EditText) findViewById(R.id.et_room_pledge));
        tv_s_userid = ((TextView) findViewById(R.id.tv_s_userid));
        spinner_unit = ((Spinner) findViewById(R.id.spinner_unit));
        btn_edit_room = (Button) findViewById(R.id.btn_edit_room);
        ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);
        ll_room_inDate = (LinearLayout) findViewById(R.id.ll_room_inDate);
        unit_fee = (TextView) findViewById(R.id.unit_fee);
        unit_period = (TextView) findViewById(R.id.unit_period);
        spinner_usefor = (Spinner) findViewById(R.id.spinner_usefor);
        et_room_userName = (EditText) findViewById(R.id.et_room_userName);
        et_room_userCard = (EditText) findViewById(R.id.et_room_userCard);
        et_room_userTel = (EditText) findViewById(R.id.et_room_userTel);
        et_room_userAddr = (EditText) findViewById(R.id.et_room_userAddr);
        et_room_sT = (EditText) findViewById(R.id.et_room_sT);
        et_room_sN = (EditText) findViewById(R.id.et_room_sN);
        et_room_sA = (EditText) findViewById(R.id.et_room_sA);
        et_room_sC = (EditText) findViewById(R.id.et_room_sC);
        et_room_rArea = (EditText) findViewById(R.id.et_room_rArea);
        et_room_warm = (EditText) findViewById(R.id.et_room_warm);
        et_room_warmcnt = (EditText) findViewById(R.id.et_room_warmcnt);
        img_question = (ImageView) findViewById(R.id.img_question);
        img_question0 = (ImageView) findViewById(R.id.img_question0);
        img_question1 = (ImageView) findViewById(R.id.img_question1);
        ll_feeoth_add = (LinearLayout) findViewById(R.id.ll_feeoth_add);

        et_fee0 = (EditText) findViewById(R.id.et_fee0);

        // Created before any request starts, so the handler's dismiss always has a dialog to act
        // on.
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        // Rent mode also sets needRent on the request, which postRoom sends along.
        if (needrent == 1) {
            tv_t.setText(getString(R.string.chuzuxinxi));
            btn_edit_room.setText(getString(R.string.querenchuzu));
            editRoomRequest.setNeedRent(1);
            ll_room_inDate.setVisibility(View.VISIBLE);
        } else {
            tv_t.setText(getString(R.string.fangjianxinxi));
            btn_edit_room.setText(getString(R.string.dijiaoxiugai));
            editRoomRequest.setNeedRent(0);
            ll_room_inDate.setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //左上角图标时间
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        //左上角的图标点击时间
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Changes only the label; checkValue reads the checked state.
        cb_canpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked == true) {
                    cb_canpay.setText(getString(R.string.qiyong)+"，"+getString(R.string.zukekeweixinzhifubao));
                } else {
                    cb_canpay.setText(getString(R.string.jinyong)+"，"+getString(R.string.zhinengyoufangdongba));
                }
            }
        });
        // isread 0 makes btn_edit_roomOnClick open the agreement screen, while -1 saves directly.
        // Unchecking also restores the button text for the current mode.
        cb_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked == true) {
                    ll_agreement.setVisibility(View.VISIBLE);
                    editRoomRequest.setIsread(0);
                    btn_edit_room.setText(getString(R.string.yulangetong));
                } else {
                    ll_agreement.setVisibility(View.GONE);
                    editRoomRequest.setIsread(-1);
                    if (needrent == 1){
                        btn_edit_room.setText(getString(R.string.querenchuzu));
                    } else {
                        btn_edit_room.setText(getString(R.string.dijiaoxiugai));
                    }
                }
            }
        });

        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.rizu));
        list.add(getString(R.string.yuezu));
        list.add(getString(R.string.jiduzu));
        list.add(getString(R.string.nianzu));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner_unit.setAdapter(adapter);
        // The position is written to rent_unit right away, so the request follows the spinner
        // without waiting for checkValue.
        spinner_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editRoomRequest.setRent_unit(position);
                unit_fee.setText(getString(R.string.yuan)+"/" + unit_ary.get(position));
                unit_period.setText(unit_ary.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });//设置一个监听器

        // A null roomInfo or a rent_unit outside 0 to 3 throws here. The exception is swallowed
        // and the labels stay as the selection listener set them.
        try {
            spinner_unit.setSelection(roomInfo.getRent_unit());
            unit_fee.setText(getString(R.string.yuan)+"/" + unit_ary.get(roomInfo.getRent_unit()));
            unit_period.setText(unit_ary.get(roomInfo.getRent_unit()));
        } catch (Exception ex) {

        }

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, use_ary);
        adapter1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner_usefor.setAdapter(adapter1);
        // Starts on the first option; a stored agreement may select another one below.
        spinner_usefor.setSelection(0);

        btn_edit_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkValue also fills editRoomRequest, so it must run before any dialog hands
                // the request on.
                if (!checkValue()) return;
                if (needrent == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(editRoomActivity.this);
                    builder.setTitle(getString(R.string.ruzhuqianqueren));
                    // Rent mode shows the check-out date and asks the user to confirm it before
                    // saving.
                    builder.setMessage(getString(R.string.geyaodaojirishifouzh)+"," + getString(R.string.riji) + "：" + tv_room_outTime.getText().toString());
                    builder.setPositiveButton(getString(R.string.querenzhengque), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btn_edit_roomOnClick();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.fanhuixiugai), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 取消
                        }
                    });
                    builder.show();
                } else {
                    btn_edit_roomOnClick();
                }
            }
        });
        tv_room_outTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCheckOutTime();
            }
        });

        img_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three help icons map to showQuestion cases 0, 1 and 2.
                showQuestion(0);
            }
        });

        img_question0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuestion(1);
            }
        });

        img_question1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuestion(2);
            }
        });

        tv_room_inDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInDate();
            }
        });

        ll_feeoth_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More than nine rows means ten exist already, which is the limit that
                // showQuestion(3) reports.
                if (feeOthList.size()>9) {
                    showQuestion(3);
                    return;
                }
                // A new row starts with empty strings, which totals and submission skip until it
                // is filled in.
                JSONObject item = new JSONObject();
                item.put("v", "");
                item.put("n", "");
                feeOthList.add(item);
                // The refresh is queued through the handler as code 3 rather than run inside this
                // click.
                Message msg = uiHandler.obtainMessage();
                msg.what = 3;
                uiHandler.sendMessage(msg);
            }
        });

        et_room_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total field is derived from the base rent and the extras, so tapping it
                // moves focus to the base rent field instead.
                et_fee0.requestFocus();
                et_fee0.requestFocusFromTouch();
            }
        });

        et_fee0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // An empty base rent shows a total of 0; any other text is validated and summed by
                // oth_onchange.
                String s = editable.toString();
                if (s.length()>0)
                    oth_onchange();
                else
                    et_room_fee.setText("0");
            }
        });

        //初始化
        userSpinner = new SearchSpinner(this);
        userSpinner.setTitle(getString(R.string.yonghushuaze));
        //为查询框架的spinner绑定信息集合
        userSpinner.setMap(new LinkedHashMap<String, String>());
        //下拉选项的点击监听
        userSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // ValListShow is read at the clicked position to get the map key, which is the
                // user id as text. That id becomes the request's userid.
                tv_s_userid.setText(adapterView.getAdapter().getItem(i).toString());
                userIDC = Integer.parseInt(userSpinner.ValListShow.get(i));
                editRoomRequest.setUserid((int) userIDC);
                userSpinner.dismiss();
            }
        });

        //点用户文本框弹出下拉选项选择
        tv_s_userid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userSpinner.show();
            }
        });

        // Everything below needs a room; without one the form stays blank and only the user list
        // loads.
        if (roomInfo != null) {
            et_room_town.setText(roomInfo.getTown());
            et_room_name.setText(roomInfo.getNam());
            // Takes the first ten characters, the yyyy-MM-dd part that the date pickers also use;
            // a shorter string throws.
            tv_room_outTime.setText(roomInfo.getCkout().substring(0,10));
            tv_room_inDate.setText(roomInfo.getInDate().substring(0,10));
            // Fee and pledge are shown as whole numbers because intValue drops any fraction,
            // matching the parseInt calls in checkValue.
            et_room_fee.setText(String.valueOf(roomInfo.getFee().intValue()));
            et_room_period.setText(String.valueOf(roomInfo.getPeriod()));
            et_room_pledge.setText(String.valueOf(roomInfo.getPledge_need().intValue()));
            if (roomInfo.getCanpay().intValue() == 1) {
                cb_canpay.setChecked(true);
                cb_canpay.setText(getString(R.string.qiyong)+"，"+getString(R.string.zukekeweixinzhifubao));
            } else {
                cb_canpay.setChecked(false);
                cb_canpay.setText(getString(R.string.jinyong)+"，"+getString(R.string.zhinengyoufangdongba));
            }
            if (roomInfo.getDueOn().intValue() == 1) {
                cb_dueon.setChecked(true);
            } else {
                cb_dueon.setChecked(false);
            }
            if (roomInfo.getDueOff().intValue() == 1) {
                cb_dueoff.setChecked(true);
            } else {
                cb_dueoff.setChecked(false);
            }

            et_room_warmcnt.setText(""+roomInfo.getWarmDayCnt());

            // Default for the agreement's sA field, replaced below if a stored agreement exists.
            et_room_sA.setText(String.valueOf(roomInfo.getTown()));
            // Tenant name and phone come from user_n and user_t first. The userNam, userTel,
            // userCard and userAddr values then replace them when their text is not empty.
            et_room_userName.setText(roomInfo.getUser_n() == null ? "" : String.valueOf(roomInfo.getUser_n()));
            et_room_userTel.setText(roomInfo.getUser_t() == null ? "" : String.valueOf(roomInfo.getUser_t()));
            if (!String.valueOf(roomInfo.getUserNam()).equals(""))
                et_room_userName.setText(String.valueOf(roomInfo.getUserNam()));
            if (!String.valueOf(roomInfo.getUserTel()).equals(""))
                et_room_userTel.setText(String.valueOf(roomInfo.getUserTel()));
            if (!String.valueOf(roomInfo.getUserCard()).equals(""))
                et_room_userCard.setText(String.valueOf(roomInfo.getUserCard()));
            if (!String.valueOf(roomInfo.getUserAddr()).equals(""))
                et_room_userAddr.setText(String.valueOf(roomInfo.getUserAddr()));

            // Landlord name and phone default to the logged-in account's values.
            et_room_sN.setText(Host.getNick());
            et_room_sT.setText(Host.getTel());

            // A stored agreement overrides the defaults above and seeds agreementDic for change
            // logging. area is read with toString, so a missing area key throws.
            if (!String.valueOf(roomInfo.getAgreeMent()).equals("")) {
                agreementDic = JSONObject.parseObject(String.valueOf(roomInfo.getAgreeMent()));
                et_room_sN.setText(String.valueOf(agreementDic.get("sN")));
                et_room_sT.setText(String.valueOf(agreementDic.get("sT")));
                et_room_sA.setText(String.valueOf(agreementDic.get("sA")));
                et_room_sC.setText(String.valueOf(agreementDic.get("sC")));
                et_room_rArea.setText(agreementDic.get("area").toString());
                // "use" is stored as text and parsed back into a spinner position.
                spinner_usefor.setSelection(Integer.valueOf(String.valueOf(agreementDic.get("use"))));
                et_room_warm.setText(String.valueOf(agreementDic.get("warm")));
            }

            // Room already rented. isRead -1 means there is no agreement yet, so the box is
            // offered unchecked; otherwise the agreement is live and its recorded changes are
            // replayed.
            if (roomInfo.getHaveRent() == 1) {
                if (roomInfo.getIsRead() == -1) {
                    cb_agreement.setVisibility(View.VISIBLE);
                    cb_agreement.setChecked(false);
                    ll_agreement.setVisibility(View.GONE);
                    editRoomRequest.setIsread(-1);
                    editRoomActivity.this.btn_edit_room.setText(getString(R.string.dijiaoxiugai));
                } else {
                    cb_agreement.setVisibility(View.VISIBLE);
                    cb_agreement.setChecked(true);
                    ll_agreement.setVisibility(View.VISIBLE);
                    editRoomRequest.setIsread(0);
                    editRoomActivity.this.btn_edit_room.setText(getString(R.string.yulangetong));
                    // AgreeMentNew is an array of change batches, each an array of records with
                    // "ty" as the key and "nd" as the new value. Batches are replayed in stored
                    // order, so the last change for each key wins, both in the form and in
                    // agreementDic.
                    if (!String.valueOf(roomInfo.getAgreeMentNew()).equals("")) {
                        List<Object> jsonArrays = JSONObject.parseArray(String.valueOf(roomInfo.getAgreeMentNew()));
                        for (Object agreeInfo : jsonArrays) {
                            JSONArray agreeArray = (JSONArray)agreeInfo;

                            for (JSONObject jsonObject : agreeArray.toJavaList(JSONObject.class)) {
                                if (jsonObject.getString("ty").equals("sN")) {
                                    et_room_sN.setText(jsonObject.get("nd").toString());
                                } else if (jsonObject.getString("ty").equals("sC")) {
                                    et_room_sC.setText(jsonObject.get("nd").toString());
                                } else if (jsonObject.getString("ty").equals("sA")) {
                                    et_room_sA.setText(jsonObject.get("nd").toString());
                                } else if (jsonObject.getString("ty").equals("sT")) {
                                    et_room_sT.setText(jsonObject.get("nd").toString());
                                } else if (jsonObject.getString("ty").equals("area")) {
                                    et_room_rArea.setText(jsonObject.get("nd").toString());
                                } else if (jsonObject.getString("ty").equals("use")) {
                                    spinner_usefor.setSelection(Integer.valueOf(String.valueOf(jsonObject.get("nd"))));
                                } else if (jsonObject.getString("ty").equals("warm")) {
                                    et_room_warm.setText(String.valueOf(jsonObject.get("nd")));
                                }
                                // Keeping agreementDic at the newest value makes the next
                                // checkValue compare against the latest state, not the original
                                // agreement.
                                agreementDic.put(String.valueOf(jsonObject.get("ty")), jsonObject.get("nd"));
                            }
                        }

                    }
                }
            } else {
                // Renting a vacant room: both dates start at today, and the agreement is offered
                // but left off.
                if (needrent == 1) {
                    Date nowTime = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    tv_room_outTime.setText(formatter.format(nowTime));
                    tv_room_inDate.setText(formatter.format(nowTime));
                    cb_agreement.setVisibility(View.VISIBLE);
                    cb_agreement.setChecked(false);
                    ll_agreement.setVisibility(View.GONE);
                    editRoomRequest.setIsread(-1);
                    btn_edit_room.setText(getString(R.string.querenchuzu));
                } else {
                    // Editing a vacant room: the agreement option is hidden entirely.
                    cb_agreement.setVisibility(View.GONE);
                    cb_agreement.setChecked(false);
                    ll_agreement.setVisibility(View.GONE);
                    editRoomRequest.setIsread(-1);
                    btn_edit_room.setText(getString(R.string.dijiaoxiugai));
                }
            }

            // Extras are copied into feeOthList with v as an int and summed, and the base rent is
            // the remainder. For example, a fee of 1200 with extras of 100 and 50 leaves a base of
            // 1050.
            int  roomFee = 0;
            if (!roomInfo.getFeeOth().equals("")) {
                List<JSONObject> _feeOthList = (List) JSONObject.parseArray(roomInfo.getFeeOth());
                for (JSONObject item:_feeOthList) {
                    JSONObject item0 = new JSONObject();
                    item0.put("v", item.getIntValue("v"));
                    item0.put("n", item.getString("n"));
                    feeOthList.add(item0);
                    roomFee = roomFee+item.getIntValue("v");
                }
            }

            room_fee0 = roomInfo.getFee().intValue() - roomFee;

            // Setting this text fires et_fee0's watcher, which calls oth_onchange. feeOthList is
            // already filled, so the recomputed total equals base plus extras, 1050 + 150 = 1200
            // in the example above.
            et_fee0.setText(""+(roomInfo.getFee().intValue() - roomFee));
            feeothadapter = new feeOthListAdapter(editRoomActivity.this, R.layout.feeoth_list_item, feeOthList);
            lv_feeoth.setAdapter(feeothadapter);
            feeothadapter.notifyDataSetChanged();
            setListViewAutoHeight(lv_feeoth);

        }

        // Runs even without a room; the result comes back as handler code 1.
        getUsers();
    }

    /**
     * Back-press and the negative button both just hide the dialog. Neither touches a request in
     * flight, so its result still arrives and is handled later.
     */
    protected void setWaitingDialog() {
        this.waitingDialog.setMessage(getString(R.string.loading));
        this.waitingDialog.setIndeterminate(true);
        this.waitingDialog.setCancelable(true);
        this.waitingDialog.setCanceledOnTouchOutside(false); // 设置在点击Dialog外是否取消Dialog进度条
        this.waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        this.waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Runs after checkValue, so both fields are known to be filled. A zero fee or pledge needs an
     * extra yes, with a message naming each zero field. After that, isread 0 opens the agreement
     * screen with the room and the request, and any other isread value saves through editRoom.
     */
    private void btn_edit_roomOnClick() {
        // Parsing as float makes "0" and "0.0" both count as zero.
        float fee = Float.valueOf(et_room_fee.getText().toString());
        float pledge = Float.valueOf(et_room_pledge.getText().toString());
        if (fee == 0 || pledge == 0) {
            String msg = getString(R.string.dangqian) + " ";
            if (fee == 0) msg += getString(R.string.fangzuwei) + "0 ";
            if (pledge == 0) msg += getString(R.string.yajinwei) + "0 ";
            String agreeMessage = getString(R.string.shifoujixuchuzu) ;
            // The dialog title depends on the mode: renting out or plain edit.
            if (needrent == 0) agreeMessage = getString(R.string.shifoujixudijiaoxiug) ;

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(editRoomActivity.this);
            builder.setTitle(agreeMessage);
            builder.setMessage(msg);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editRoomRequest.getIsread() == 0) {
                        Intent mIntent = new Intent(editRoomActivity.this, roomAgreeMentActivity.class);
                        mIntent.putExtra("roomInfo", roomInfo);
                        mIntent.putExtra("editRoomRequest", editRoomRequest);
                        // Request code 0; onActivityResult closes this screen when the agreement
                        // screen returns back=true.
                        startActivityForResult(mIntent, 0);
                    } else {
                        editRoom();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //取消
                }
            });
            builder.show();
        } else {
            if (editRoomRequest.getIsread() == 0) {
                Intent mIntent = new Intent(this, roomAgreeMentActivity.class);
                mIntent.putExtra("roomInfo", roomInfo);
                mIntent.putExtra("editRoomRequest", editRoomRequest);
                startActivityForResult(mIntent, 0);
            } else {
                editRoom();
            }
        }
    }

    /**
     * Opens the picker at the date already shown; text that does not parse leaves the calendar at
     * the current date.
     */
    private void updateCheckOutTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(tv_room_outTime.getText().toString()));
        } catch (Exception ex) {
        }//设置当前日期
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's months start at 0, hence month+1. %02d pads month and day,
                        // so month index 0 and day 5 become "01" and "05".
                        tv_room_outTime.setText(String.format("%02d", year) + "-" + String.format("%02d", month+1) + "-" + String.format("%02d", dayOfMonth));  //更新日期
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setTitle(getString(R.string.geyaodaojirishezhi));
        datePickerDialog.show();
    }


    /**
     * Same as updateCheckOutTime, but for the move-in date field.
     */
    private void updateInDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(tv_room_inDate.getText().toString()));
        } catch (Exception ex) {
        }//设置当前日期
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_room_inDate.setText(String.format("%02d", year) + "-" + String.format("%02d", month+1) + "-" + String.format("%02d", dayOfMonth));  //更新日期
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setTitle(getString(R.string.ruzhurijishezhi));
        datePickerDialog.show();
    }

    /**
     * Validates the form in field order and stops at the first problem with a dialog; the warm day
     * count check only takes focus. It then copies every field into editRoomRequest. With the
     * agreement box checked, it builds either a new agreement or a batch of change records.
     * Returns true only when the request is ready to send.
     */
    protected boolean checkValue() {
        if (et_room_town.getText().toString().equals("")) {
            showQuestion(getString(R.string.zubiebunengweikong)+"，" + getString(R.string.yibanyixiaooumingche));
            return false;
        }

        if (et_room_name.getText().toString().equals("")) {
            showQuestion(getString(R.string.fangjianmingchenbune));
            return false;
        }

        if (tv_room_outTime.getText().toString().equals("")) {
            showQuestion(getString(R.string.geyaodaojiribunengwe));
            return false;
        }

        if (et_room_fee.getText().toString().equals("")) {
            showQuestion(getString(R.string.fangzubunengweikong));
            return false;
        }

        if (et_fee0.getText().toString().equals("")) {
            showQuestion(getString(R.string.fangzubunengweikong));
            return false;
        }

        if (et_room_period.getText().toString().equals("")) {
            showQuestion(getString(R.string.fukuanzhoujibunengwe));
            return false;
        }

        if (et_room_pledge.getText().toString().equals("")) {
            showQuestion(getString(R.string.yajinbunengweikong));
            return false;
        }

        // An empty warm day count only moves focus to that field, with no dialog.
        if (et_room_warmcnt.getText().toString().equals("")) {
            et_room_warmcnt.requestFocus();
            return false;
        }

        //费用集合
        JSONArray feeArray = new JSONArray();
        // feeArray is the full fee list: the base rent first under R.string.fangzu, then each
        // extra that has an amount. It is used only for agreement change logging; the extras-only
        // list built below is what the request carries.
        JSONObject feeItem = new JSONObject();
        feeItem.put("n", getString(R.string.fangzu));
        feeItem.put("v", Integer.parseInt(et_fee0.getText().toString()));
        feeArray.add(feeItem);
        for (JSONObject item : feeOthList) {
            // Rows without an amount are dropped silently even if named, while a row with an
            // amount but no name blocks submit.
            if (item.getString("v").equals("")) continue;
            if (item.getString("n").equals("")) {
                showQuestion(getString(R.string.zujinzhongdejitafeiy));
                return false;
            }
            JSONObject _feeItem = new JSONObject();
            _feeItem.put("n", item.getString("n"));
            _feeItem.put("v", Integer.parseInt(item.getString("v")));
            feeArray.add(_feeItem);
        }
        // Second pass builds the extras-only list for the request from the same rows, since the
        // first pass has already returned on any unnamed row that has an amount.
        JSONArray feeOthArray = new JSONArray();
        for (JSONObject item : feeOthList) {
            if (item.getString("v").equals("")) continue;
            JSONObject _feeItem = new JSONObject();
            _feeItem.put("n", item.getString("n"));
            _feeItem.put("v", Integer.parseInt(item.getString("v")));
            feeOthArray.add(_feeItem);
        }
        editRoomRequest.setFeeoth(feeOthArray);

        // The old user id lets editRoom decide whether lock credentials must be cleared first.
        editRoomRequest.setUserIdOld(roomInfo.getUserid());
        editRoomRequest.setLoginid(Host.getLoginid());
        editRoomRequest.setTown(et_room_town.getText().toString());
        editRoomRequest.setRN(et_room_name.getText().toString());
        editRoomRequest.setOutTime(tv_room_outTime.getText().toString());
        editRoomRequest.setInDate(tv_room_inDate.getText().toString());
        // The fee sent is the total in et_room_fee, base plus extras, not the base rent alone.
        editRoomRequest.setFee(Integer.parseInt(et_room_fee.getText().toString()));
        editRoomRequest.setPeriod(Integer.parseInt(et_room_period.getText().toString()));
        editRoomRequest.setPledge(Integer.parseInt(et_room_pledge.getText().toString()));
        editRoomRequest.setRI(roomInfo.getIdx());
        if (cb_canpay.isChecked() == true) {
            editRoomRequest.setCanpay(1);
        } else {
            editRoomRequest.setCanpay(0);
        }

        if (cb_dueon.isChecked() == true) {
            editRoomRequest.setDueon(1);
        } else {
            editRoomRequest.setDueon(0);
        }

        if (cb_dueoff.isChecked() == true) {
            editRoomRequest.setDueoff(1);
        } else {
            editRoomRequest.setDueoff(0);
        }

        editRoomRequest.setWarmdaycnt(Integer.parseInt(et_room_warmcnt.getText().toString()));
        editRoomRequest.setUserNam(et_room_userName.getText().toString());
        editRoomRequest.setUserAddr(et_room_userAddr.getText().toString());
        editRoomRequest.setUserCard(et_room_userCard.getText().toString());
        editRoomRequest.setUserTel(et_room_userTel.getText().toString());
        // With the agreement on, all ten landlord, tenant, area and warm fields are required.
        if (cb_agreement.isChecked() == true) {
            if (et_room_sN.getText().toString().equals("")
                    || et_room_sA.getText().toString().equals("")
                    || et_room_sT.getText().toString().equals("")
                    || et_room_sC.getText().toString().equals("")
                    || et_room_userName.getText().toString().equals("")
                    || et_room_userAddr.getText().toString().equals("")
                    || et_room_userTel.getText().toString().equals("")
                    || et_room_userCard.getText().toString().equals("")
                    || et_room_rArea.getText().toString().equals("")
                    || et_room_warm.getText().toString().equals("")
            ) {
                showQuestion(getString(R.string.qiandinggetongzhongd));
                return false;
            }
            // Today's date stamps a new agreement and every change record made in this submit.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date nowTime = new Date();
            String agreeTime = formatter.format(nowTime);
            editRoomRequest.setIsread(0);
            // No agreement yet, so a full snapshot is stored as AgreeMent. "use" is the spinner
            // item id, which for an ArrayAdapter equals the position; "addr" repeats sA; fee
            // fields come from the request filled above.
            if (roomInfo.getIsRead() == -1) {
                JSONObject agreeMent = new JSONObject();
                agreeMent.put("sN",  et_room_sN.getText().toString());
                agreeMent.put("sA",  et_room_sA.getText().toString());
                agreeMent.put("sT",  et_room_sT.getText().toString());
                agreeMent.put("sC",  et_room_sC.getText().toString());
                agreeMent.put("bN",  et_room_userName.getText().toString());
                agreeMent.put("bA",  et_room_userAddr.getText().toString());
                agreeMent.put("bT",  et_room_userTel.getText().toString());
                agreeMent.put("bC",  et_room_userCard.getText().toString());
                agreeMent.put("addr",  et_room_sA.getText().toString());
                agreeMent.put("area",  et_room_rArea.getText().toString());
                agreeMent.put("use",  spinner_usefor.getSelectedItemId());
                agreeMent.put("fm",  tv_room_inDate.getText().toString());
                agreeMent.put("to",  tv_room_outTime.getText().toString());
                agreeMent.put("pledge",  Integer.parseInt(et_room_pledge.getText().toString()));
                agreeMent.put("period",  Integer.parseInt(et_room_period.getText().toString()));
                agreeMent.put("feeoth",  editRoomRequest.getFeeoth());
                agreeMent.put("fee",  editRoomRequest.getFee());
                agreeMent.put("unit", editRoomRequest.getRent_unit());
                agreeMent.put("warm",  et_room_warm.getText().toString());
                agreeMent.put("dt", agreeTime);
                editRoomRequest.setAgreeMent(agreeMent.toJSONString());
            } else {
                // Existing agreement: the original text is kept, and only a new batch of change
                // records is appended to AgreeMentNew.
                editRoomRequest.setAgreeMent(roomInfo.getAgreeMent());
                JSONArray agreementNew = new JSONArray();

                // A null or empty history starts a fresh array.
                if (roomInfo.getAgreeMentNew() == null||String.valueOf(roomInfo.getAgreeMentNew()).equals("")) {
                    agreementNew = new JSONArray();
                } else {
                    agreementNew = JSONArray.parseArray(roomInfo.getAgreeMentNew());
                }
                // Each record holds st (today), ty (the key), od (old value), nd (new value) and
                // rd 0. Only keys present in agreementDic are compared.
                JSONArray agreementNew0 = new JSONArray();

                // Text fields are compared as strings, so any edit, even whitespace, logs a
                // change.
                if (agreementDic.containsKey("sN") && !et_room_sN.getText().toString().equals(agreementDic.getString("sN"))) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "sN");
                    jsonOb.put("od", agreementDic.get("sN"));
                    jsonOb.put("nd", et_room_sN.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("sT") && !et_room_sT.getText().toString().equals(agreementDic.getString("sT"))) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "sT");
                    jsonOb.put("od", agreementDic.get("sT"));
                    jsonOb.put("nd", et_room_sT.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("sA") && !et_room_sA.getText().toString().equals(agreementDic.getString("sA"))) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "sA");
                    jsonOb.put("od", agreementDic.get("sA"));
                    jsonOb.put("nd", et_room_sA.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("sC") && !et_room_sC.getText().toString().equals(agreementDic.getString("sC"))) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "sC");
                    jsonOb.put("od", agreementDic.get("sC"));
                    jsonOb.put("nd", et_room_sC.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("bN") && !et_room_userName.getText().toString().equals(agreementDic.getString("bN"))) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "bN");
                    jsonOb.put("od", agreementDic.get("bN"));
                    jsonOb.put("nd", et_room_userName.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("bT") && !et_room_userTel.getText().toString().equals(agreementDic.getString("bT"))) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "bT");
                    jsonOb.put("od", agreementDic.get("bT"));
                    jsonOb.put("nd", et_room_userTel.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }

                if (agreementDic.containsKey("bA") && !et_room_userAddr.getText().toString().equals(agreementDic.getString("bA"))) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "bA");
                    jsonOb.put("od", agreementDic.get("bA"));
                    jsonOb.put("nd", et_room_userAddr.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("bC") && !et_room_userCard.getText().toString().equals(agreementDic.getString("bC"))) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "bC");
                    jsonOb.put("od", agreementDic.get("bC"));
                    jsonOb.put("nd", et_room_userCard.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                // unit and use compare the spinner item id with the stored number. For example, a
                // stored unit of 1 with the spinner on position 2 logs od "1" and nd "2".
                if (agreementDic.containsKey("unit") && spinner_unit.getSelectedItemId() != agreementDic.getLongValue("unit")) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "unit");
                    jsonOb.put("od", agreementDic.get("unit").toString());
                    jsonOb.put("nd",   String.valueOf(spinner_unit.getSelectedItemId()));
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("to") && !tv_room_outTime.getText().toString().equals(agreementDic.getString("to"))) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "to");
                    jsonOb.put("od", agreementDic.getString("to"));
                    jsonOb.put("nd", tv_room_outTime.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                // pledge, period, area and warm are compared as floats, so "500" against a stored
                // 500 logs nothing, while "600" logs od "500" and nd "600".
                if (agreementDic.containsKey("pledge") && Float.parseFloat(et_room_pledge.getText().toString()) != agreementDic.getFloatValue("pledge")) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "pledge");
                    jsonOb.put("od", agreementDic.getString("pledge"));
                    jsonOb.put("nd", et_room_pledge.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("period") && Float.parseFloat(et_room_period.getText().toString()) != agreementDic.getFloatValue("period")) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "period");
                    jsonOb.put("od",agreementDic.get("period").toString());
                    jsonOb.put("nd", et_room_period.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("use") && spinner_usefor.getSelectedItemId() != agreementDic.getLongValue("use")) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "use");
                    jsonOb.put("od",agreementDic.get("use").toString());
                    jsonOb.put("nd", String.valueOf(spinner_usefor.getSelectedItemId()));
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("area") && Float.parseFloat(et_room_rArea.getText().toString()) != agreementDic.getFloatValue("area")) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "area");
                    jsonOb.put("od", agreementDic.get("area"));
                    jsonOb.put("nd", et_room_rArea.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                if (agreementDic.containsKey("warm") && Float.parseFloat(et_room_warm.getText().toString()) != agreementDic.getFloatValue("warm")) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "warm");
                    jsonOb.put("od", agreementDic.get("warm"));
                    jsonOb.put("nd", et_room_warm.getText().toString());
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }

                // The old fee list is rebuilt the way feeArray was: the original extras with the
                // load-time base rent inserted at index 0. The two lists are compared as
                // serialized JSON text, so a change in any amount, name or row count logs one
                // "fee" record that holds both full arrays.
                JSONArray oFeeArray = new JSONArray();
                if (!roomInfo.getFeeOth().equals("")) {
                    oFeeArray = JSONObject.parseArray(roomInfo.getFeeOth());
                }
                JSONObject feeItem0 = new JSONObject();
                feeItem0.put("n", getString(R.string.fangzu));
                feeItem0.put("v", room_fee0);
                oFeeArray.add(0, feeItem0);
                if (!feeArray.toJSONString().equals(oFeeArray.toJSONString())) {
                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("st", agreeTime);
                    jsonOb.put("ty", "fee");
                    jsonOb.put("od", oFeeArray);
                    jsonOb.put("nd", feeArray);
                    jsonOb.put("rd", 0);
                    agreementNew0.add(jsonOb);
                }
                // An empty batch is not appended, so a submit with no differences leaves the
                // history as it was.
                if (agreementNew0.size()>0) {
                    agreementNew.add(agreementNew0);
                }
                editRoomRequest.setAgreeMentNew(agreementNew.toJSONString());
            }
        }
        return true;
    }

    /**
     * runOnUiThread runs the block at once when already on the main thread and posts it otherwise,
     * so this works from dialog clicks and from background callbacks alike.
     */
    protected void editRoom() {
        runOnUiThread(()->{
            this.waitingDialog.setMessage(getString(R.string.chulizhong));
            this.waitingDialog.show();
        });

        // When the old and new user ids fail this != test and the old id is above zero, the room's
        // locks are scanned for credentials to remove before posting; otherwise the room is posted
        // directly.
        if (editRoomRequest.getUserIdOld() != editRoomRequest.getUserid() && editRoomRequest.getUserIdOld().intValue()>0) {
            getLocks();
        } else {
            postRoom();
        }
    }

    /**
     * Starts the scan by listing the room's locks by loginid and room idx, and GetLocksCallback
     * continues the chain. Every request in this class uses 5-second connect, read and write
     * timeouts.
     */
    protected void getLocks() {
        runOnUiThread(()->{
            this.waitingDialog.setMessage(getString(R.string.chulizhong));
            this.waitingDialog.show();
        });

        JSONObject jbParam = new JSONObject();
        jbParam.put("loginid", Host.getLoginid());
        jbParam.put("rid", roomInfo.getIdx());
        OkHttpUtils.postString().url(Host.tt_getLock_listUrl()).content(jbParam.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new editRoomActivity.GetLocksCallback());
    }

    /**
     * Lists fingerprints on the lock at delete_locksList_idx; callers only reach this while that
     * index is inside the list.
     */
    protected void getLock_finger() {
        JSONObject jb = new JSONObject();
        jb.put("loginid", Host.getLoginid());
        jb.put("lockId", delete_locksList.get(this.delete_locksList_idx).getLockId());
        OkHttpUtils.postString().url(Host.tt_getLock_finger_listUrl()).content(jb.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new editRoomActivity.getLock_fingerCallback());
    }

    /**
     * Second listing for the current lock; its callback then moves on to IC cards.
     */
    protected void getLockPsws_kb() {
        JSONObject jb = new JSONObject();
        jb.put("loginid", Host.getLoginid());
        jb.put("lockId", delete_locksList.get(this.delete_locksList_idx).getLockId());
        OkHttpUtils.postString().url(Host.tt_getLock_keyboardPwd_listUrl()).content(jb.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new editRoomActivity.getLockPsws_kbCallback());
    }

    /**
     * Third listing for the current lock; its callback advances to the next lock or ends the scan.
     */
    protected void getLockPsws_ic() {
        JSONObject jb = new JSONObject();
        jb.put("loginid", Host.getLoginid());
        jb.put("lockId", delete_locksList.get(this.delete_locksList_idx).getLockId());
        OkHttpUtils.postString().url(Host.tt_getLock_ic_listUrl()).content(jb.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new editRoomActivity.getLockPsws_icCallback());
    }

    /**
     * Deletes one queued fingerprint per call and hands over to passcodes once the cursor passes
     * the end. The lock is looked up by lockId in delete_locksList, and the last match wins. An
     * empty lockData stops the chain with a dialog, and the room is not posted.
     */
    private void deleteLock_finger() {
        if (deletelock_finger.size()<=deletelock_finger_idx) {
            deleteLockPsw_kb();
            return;
        }
        String lockData = "";
        String lockMac = "";
        String lname = "";
        int lockId = deletelock_finger.get(deletelock_finger_idx).getLockId();
        for (ttlocksResponse lock:delete_locksList) {
            if (lock.getLockId() == lockId) {
                lockData = lock.getLockData();
                lockMac = lock.getLockMac();
                lname = lock.getLockAlias();
            }
        }
        if (lockData.equals("")) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.weizhaodaoxiangyingm);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }

        final String finalLockMac = lockMac;
        final String finalLockData = lockData;
        final String finalLname = lname;
        // On lock success the server is told with deleteType 1, and only a 200 answer to that
        // request advances the cursor and re-enters this method. A lock failure shows the lock
        // alias with the mapped error and stops the chain.
        runOnUiThread(() -> {
            this.waitingDialog.setMessage(getString(R.string.zhengzaishanchuzhiwe));
            this.waitingDialog.show();
            TTLockClient.getDefault().deleteFingerprint(deletelock_finger.get(deletelock_finger_idx).getFingerprintNumber(), finalLockData, finalLockMac, new DeleteFingerprintCallback() {
                @Override
                public void onDeleteFingerprintSuccess() {
                    JSONObject jb = new JSONObject();
                    jb.put("loginid", Host.getLoginid());
                    jb.put("lockId", deletelock_finger.get(deletelock_finger_idx).getLockId());
                    jb.put("fingerprintId", deletelock_finger.get(deletelock_finger_idx).getFingerprintId());
                    jb.put("deleteType", 1);
                    OkHttpUtils.postString().url(Host.tt_deleteLock_fingerUrl()).content(jb.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new editRoomActivity.deleteLock_fingerCallback());
                }

                @Override
                public void onFail(LockError error) {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = getString(R.string.mensuo)+"（"+finalLname+"）"+ErrorCodeUtils.getTTLockError(editRoomActivity.this,error.getIntErrorCode(),error.getDescription());
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            });
        });
    }

    /**
     * Same pattern as deleteLock_finger, applied to passcodes, and it hands over to IC cards when
     * done.
     */
    private void deleteLockPsw_kb() {
        if (deletelock_kb.size()<=deletelock_kb_idx) {
            deleteLockPsw_ic();
            return;
        }
        String lockData = "";
        String lockMac = "";
        String lname = "";
        int lockId = deletelock_kb.get(deletelock_kb_idx).getLockId();
        for (ttlocksResponse lock:delete_locksList) {
            if (lock.getLockId() == lockId) {
                lockData = lock.getLockData();
                lockMac = lock.getLockMac();
                lname = lock.getLockAlias();
            }
        }
        if (lockData.equals("")) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.weizhaodaoxiangyingm);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }

        final String finalLockMac = lockMac;
        final String finalLockData = lockData;
        final String finalLname = lname;
        runOnUiThread(() -> {
            this.waitingDialog.setMessage(getString(R.string.zhengzaishanchushuzi));
            this.waitingDialog.show();
            // The passcode text itself is what the lock deletes, while the server is told by
            // keyboardPwdId.
            TTLockClient.getDefault().deletePasscode(deletelock_kb.get(deletelock_kb_idx).getKeyboardPwd(), finalLockData, finalLockMac, new DeletePasscodeCallback() {
                @Override
                public void onDeletePasscodeSuccess() {
                    JSONObject jb = new JSONObject();
                    jb.put("loginid", Host.getLoginid());
                    jb.put("lockId", deletelock_kb.get(deletelock_kb_idx).getLockId());
                    jb.put("keyboardPwdId", deletelock_kb.get(deletelock_kb_idx).getKeyboardPwdId());
                    jb.put("deleteType", 1);
                    OkHttpUtils.postString().url(Host.tt_deleteLock_keyboardPwdUrl()).content(jb.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new editRoomActivity.deleteLockPsw_kbCallback());
                }

                @Override
                public void onFail(LockError error) {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = getString(R.string.mensuo)+"（"+finalLname+"）"+ErrorCodeUtils.getTTLockError(editRoomActivity.this,error.getIntErrorCode(),error.getDescription());
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            });
        });
    }

    /**
     * Last stage: once every queued IC card is gone, the room is finally posted.
     */
    private void deleteLockPsw_ic() {
        if (deletelock_ic.size()<=deletelock_ic_idx) {
            postRoom();
            return;
        }
        String lockData = "";
        String lockMac = "";
        String lname = "";
        int lockId = deletelock_ic.get(deletelock_ic_idx).getLockId();
        for (ttlocksResponse lock:delete_locksList) {
            if (lock.getLockId() == lockId) {
                lockData = lock.getLockData();
                lockMac = lock.getLockMac();
                lname = lock.getLockAlias();
            }
        }
        if (lockData.equals("")) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.weizhaodaoxiangyingm);
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }

        final String finalLockMac = lockMac;
        final String finalLockData = lockData;
        final String finalLname = lname;
        runOnUiThread(() -> {
            this.waitingDialog.setMessage(getString(R.string.zhengzaishanchu)+"IC"+getString(R.string.ka));
            this.waitingDialog.show();
            TTLockClient.getDefault().deleteICCard(deletelock_ic.get(deletelock_ic_idx).getCardNumber(), finalLockData, finalLockMac, new DeleteICCardCallback() {
                @Override
                public void onDeleteICCardSuccess() {
                    JSONObject jb = new JSONObject();
                    jb.put("loginid", Host.getLoginid());
                    jb.put("lockId", deletelock_ic.get(deletelock_ic_idx).getLockId());
                    jb.put("cardId", deletelock_ic.get(deletelock_ic_idx).getCardId());
                    jb.put("deleteType", 1);
                    OkHttpUtils.postString().url(Host.tt_deleteLock_icUrl()).content(jb.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new editRoomActivity.deleteLockPsw_icCallback());
                }

                @Override
                public void onFail(LockError error) {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = getString(R.string.mensuo)+"（"+finalLname+"）"+ErrorCodeUtils.getTTLockError(editRoomActivity.this,error.getIntErrorCode(),error.getDescription());
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            });
        });
    }

    /**
     * Converts the whole editRoomRequest to JSON with fastjson's bean conversion and posts it.
     * postRoomCallback turns the result into handler code 2 on success or code 0 on failure.
     */
    protected void postRoom() {
        JSONObject jbParam = (JSONObject) JSON.toJSON(editRoomRequest);
        OkHttpUtils.postString().url(Host.getEditRoomUrl()).content(jbParam.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new editRoomActivity.postRoomCallback());
    }

    /**
     * Result 200 closes the screen through code 2; any other result, or a body that fails to
     * parse, shows an error through code 0.
     */
    public class postRoomCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resBody = null;
            try {
                String resStr = response.body().string();
                Headers resHeader = response.headers();
                String resHeaderStr = resHeader.toString();
                resBody = JSONObject.parseObject(resStr);
                // A missing "result" key makes this cast throw, so the catch shows the exception
                // message.
                if ((int) resBody.get("result") == 200) {
                    msg.what = 2;
                    msg.obj = getString(R.string.caozuochenggong)+"! ";
                    uiHandler.sendMessage(msg);
                } else {
                    String error = ErrorCodeUtils.getError(editRoomActivity.this, (int) resBody.get("result"), resBody.get("value"));
                    msg.obj = getString(R.string.xiugaifangjianxinxiq)+"! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.xiugaifangjianxinxiq)+"! "+e.getMessage();
                uiHandler.sendMessage(msg);
            }
            // The parsed body goes on to onResponse, which only logs.
            return resBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"："+ e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }

    /**
     * Posts the login id with typ 6. GetUsersCallback fills tenantInfoList and sends code 1.
     */
    protected void getUsers() {
        JSONObject jbParam = new JSONObject();
        jbParam.put("loginid", Host.getLoginid());
        jbParam.put("typ", 6);
        OkHttpUtils.postString().url(Host.getUsersUrl()).content(jbParam.toJSONString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new editRoomActivity.GetUsersCallback());
    }

    public class GetUsersCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Cleared before parsing, so a failed reload leaves no stale users behind.
            tenantInfoList.clear();
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resBody = null;
            try {
                String resStr = response.body().string();
                Headers resHeader = response.headers();
                String resHeaderStr = resHeader.toString();
                resBody = JSONObject.parseObject(resStr);
                if ((int) resBody.get("result") == 200) {
                    ResultBody<List<TenantInfoResponse>> usersBack = JSON.parseObject(resStr, new TypeReference<ResultBody<List<TenantInfoResponse>>>() {
                    });
                    // The list is replaced before code 1 is sent, so fillSpinnerUser sees the full
                    // result.
                    tenantInfoList = usersBack.getValue();
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                } else {
                    String error = ErrorCodeUtils.getError(editRoomActivity.this, (int) resBody.get("result"), resBody.get("value"));
                    msg.obj = getString(R.string.zhanghuliebiaoqingqi)+"! " + error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.zhanghuliebiaoqingqi)+"! "+e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return resBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.qingqiushibai)+", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.qingqiushibai)+"：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }

    /**
     * Resets the lock list and its cursor. A room with no locks is posted at once; otherwise the
     * three queues and their cursors are cleared and the per-lock scan starts with fingerprints.
     */
    public class GetLocksCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            delete_locksList.clear();
            delete_locksList_idx = 0;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resBody = null;
            try {
                String resStr = response.body().string();
                Headers resHeader = response.headers();
                String resHeaderStr = resHeader.toString();
                resBody = JSONObject.parseObject(resStr);
                if ((int) resBody.get("result") == 200) {
                    ResultBody<List<ttlocksResponse>> locksBack = JSON.parseObject(resStr, new TypeReference<ResultBody<List<ttlocksResponse>>>() {
                    });
                    delete_locksList = locksBack.getValue();
                    if (delete_locksList.size()>0) {
                        deletelock_finger.clear();
                        deletelock_ic.clear();
                        deletelock_kb.clear();
                        deletelock_finger_idx = 0;
                        deletelock_ic_idx = 0;
                        deletelock_kb_idx = 0;
                        getLock_finger();
                    } else{
                        // No locks, so there is nothing to delete and the save goes ahead.
                        postRoom();
                    }
                } else {
                    String error = ErrorCodeUtils.getError(editRoomActivity.this, (int) resBody.get("result"), resBody.get("value"));
                    msg.obj = getString(R.string.requestfailed)+ error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requesterror) +e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return resBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }

    /**
     * Server confirmation that one fingerprint was deleted. A 200 advances the cursor and deletes
     * the next one; anything else stops the chain with code 0.
     */
    public class deleteLock_fingerCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resBody = null;
            try {
                String resStr = response.body().string();
                Headers resHeader = response.headers();
                String resHeaderStr = resHeader.toString();
                resBody = JSONObject.parseObject(resStr);
                if ((int) resBody.get("result") == 200) {
                    // The increment must come before the call, because deleteLock_finger reads the
                    // cursor to pick its item.
                    deletelock_finger_idx++;
                    deleteLock_finger();
                } else {
                    String error = ErrorCodeUtils.getError(editRoomActivity.this, (int) resBody.get("result"), resBody.get("value"));
                    msg.obj = getString(R.string.requestfailed)+ error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return resBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }

    /**
     * Server confirmation for one passcode, same flow as the fingerprint callback.
     */
    public class deleteLockPsw_kbCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resBody = null;
            try {
                String resStr = response.body().string();
                Headers resHeader = response.headers();
                String resHeaderStr = resHeader.toString();
                resBody = JSONObject.parseObject(resStr);
                if ((int) resBody.get("result") == 200) {
                    deletelock_kb_idx++;
                    deleteLockPsw_kb();
                } else {
                    String error = ErrorCodeUtils.getError(editRoomActivity.this, (int) resBody.get("result"), resBody.get("value"));
                    msg.obj = getString(R.string.requestfailed)+ error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return resBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }
    
    /**
     * Server confirmation for one IC card; after the last card, deleteLockPsw_ic posts the room.
     */
    public class deleteLockPsw_icCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resBody = null;
            try {
                String resStr = response.body().string();
                Headers resHeader = response.headers();
                String resHeaderStr = resHeader.toString();
                resBody = JSONObject.parseObject(resStr);
                if ((int) resBody.get("result") == 200) {
                    deletelock_ic_idx++;
                    deleteLockPsw_ic();
                } else {
                    String error = ErrorCodeUtils.getError(editRoomActivity.this, (int) resBody.get("result"), resBody.get("value"));
                    msg.obj = getString(R.string.requestfailed)+ error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return resBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }

    /**
     * Queues this lock's passcodes whose parsed user id differs from Host.getOwnerID(), then
     * requests the same lock's IC cards.
     */
    public class getLockPsws_kbCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resBody = null;
            try {
                String resStr = response.body().string();
                Headers resHeader = response.headers();
                String resHeaderStr = resHeader.toString();
                resBody = JSONObject.parseObject(resStr);
                if ((int) resBody.get("result") == 200) {
                    ResultBody<List<ttlocknumpswResponse>> lockpswsBack = JSON.parseObject(resStr, new TypeReference<ResultBody<List<ttlocknumpswResponse>>>() {
                    });
                    List<ttlocknumpswResponse> lockpswsList = lockpswsBack.getValue();
                    for (ttlocknumpswResponse item:lockpswsList) {
                        // The first "_" segment is split on "t", and the first piece starting with
                        // "u" is read as a number after the u. For example, "u12t5_x" gives the
                        // pieces "u12" and "5", so 12 is compared with the owner id. Items with no
                        // such piece are never queued, and a non-numeric tail throws, which stops
                        // the scan through the catch.
                        String[] itemLs = item.getKeyboardPwdName_all().split("_");
                        String[] itemLs0 = itemLs[0].split("t");
                        for (String pid:itemLs0) {
                            if (pid.startsWith("u")) {
                                int ownid = Integer.parseInt(pid.substring(1));
                                if (ownid!=Host.getOwnerID()) deletelock_kb.add(item);
                                break;
                            }
                        }
                    }
                    getLockPsws_ic();
                } else {
                    String error = ErrorCodeUtils.getError(editRoomActivity.this, (int) resBody.get("result"), resBody.get("value"));
                    msg.obj = getString(R.string.requestfailed)+ error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return resBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }

    
    /**
     * Queues IC cards with the same name rule, then moves to the next lock. After the last lock it
     * sends code 14 so that the UI thread can ask before deleting.
     */
    public class getLockPsws_icCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resBody = null;
            try {
                String resStr = response.body().string();
                Headers resHeader = response.headers();
                String resHeaderStr = resHeader.toString();
                resBody = JSONObject.parseObject(resStr);
                if ((int) resBody.get("result") == 200) {
                    ResultBody<List<ttlockicResponse>> icsBack = JSON.parseObject(resStr, new TypeReference<ResultBody<List<ttlockicResponse>>>() {
                    });
                    List<ttlockicResponse> icsList = icsBack.getValue();
                    for (ttlockicResponse item:icsList) {
                        String[] itemLs = item.getCardName_all().split("_");
                        String[] itemLs0 = itemLs[0].split("t");
                        for (String pid:itemLs0) {
                            if (pid.startsWith("u")) {
                                int ownid = Integer.parseInt(pid.substring(1));
                                if (ownid!=Host.getOwnerID()) deletelock_ic.add(item);
                                break;
                            }
                        }
                    }
                    // With two locks, the index goes from 0 to 1 and fingerprints are scanned for
                    // the second lock; it then goes to 2, which ends the scan.
                    delete_locksList_idx++;
                    if (delete_locksList.size()<=delete_locksList_idx) {
                        deletelock_finger_idx = 0;
                        // Ensures the deletion pass starts at the first queued fingerprint.
                        msg.what = 14;
                        uiHandler.sendMessage(msg);
                    } else {
                        getLock_finger();
                    }
                } else {
                    String error = ErrorCodeUtils.getError(editRoomActivity.this, (int) resBody.get("result"), resBody.get("value"));
                    msg.obj = getString(R.string.requestfailed)+ error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return resBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }


    /**
     * First stage for each lock: queues fingerprints by the name rule, then requests passcodes.
     */
    public class getLock_fingerCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Map resBody = null;
            try {
                String resStr = response.body().string();
                Headers resHeader = response.headers();
                String resHeaderStr = resHeader.toString();
                resBody = JSONObject.parseObject(resStr);
                if ((int) resBody.get("result") == 200) {

                    ResultBody<List<ttlockFingerResponse>> fingersBack = JSON.parseObject(resStr, new TypeReference<ResultBody<List<ttlockFingerResponse>>>() {
                    });
                    List<ttlockFingerResponse> fingersList = fingersBack.getValue();
                    for (ttlockFingerResponse item:fingersList) {
                        String[] itemLs = item.getFingerprintName_all().split("_");
                        String[] itemLs0 = itemLs[0].split("t");
                        for (String pid:itemLs0) {
                            if (pid.startsWith("u")) {
                                int ownid = Integer.parseInt(pid.substring(1));
                                if (ownid!=Host.getOwnerID()) deletelock_finger.add(item);
                                break;
                            }
                        }
                    }
                    getLockPsws_kb();

                } else {
                    String error = ErrorCodeUtils.getError(editRoomActivity.this, (int) resBody.get("result"), resBody.get("value"));
                    msg.obj = getString(R.string.requestfailed)+ error;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.obj = getString(R.string.requestfailed);
                uiHandler.sendMessage(msg);
            }
            return resBody;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = getString(R.string.requestfailed)+ e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            Log.e("TAG", getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：" + "complete");
        }
    }
    
    /**
     * Sizes the list to show every row at once. Each row is built by the adapter and measured, the
     * heights are summed, and then the dividers between rows and the padding are added. For
     * example, three rows of 100 px with a 2 px divider and no padding give 304.
     */
    private void setListViewAutoHeight(ListView lv) {
        if ( lv == null ) return;
        int totalHeight = 0;
        for ( int i =0 ,len = lv.getCount(); i < len; i ++) {
            View listItem = lv.getAdapter().getView(i, null, lv );
            // A measure spec of 0 means unspecified, so each row reports its natural height.
            listItem.measure( 0,0 );
            totalHeight +=listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight + ( lv.getDividerHeight() *(lv.getCount()- 1)) + lv.getPaddingTop() + lv.getPaddingBottom();


        lv.setLayoutParams( params );
    }

    /**
     * Builds the picker map with key "0" as the unbound choice first, since a LinkedHashMap keeps
     * insertion order. Each user follows, keyed by station_index and labelled "name: adminID";
     * users with station_index 0 are skipped so they cannot overwrite that entry. The room's
     * current user is then shown and copied into the request as the starting userid.
     */
    protected void fillSpinnerUser() {
        Map<String, String> DataList = new LinkedHashMap<>();
        DataList.put("0", getString(R.string.bubangding)+"(" + getString(R.string.fangkejiangmofadengr)+ ")");

        for (TenantInfoResponse tenantItem : tenantInfoList) {
            if (tenantItem.getStation_index() == 0) continue;
            DataList.put(tenantItem.getStation_index().toString(), tenantItem.getName()+": "+tenantItem.getAdminID());
        }
        //为查询框架的spinner绑定信息集合
        this.userSpinner.setMap(DataList);

        userIDC = roomInfo.getUserid();
        tv_s_userid.setText(DataList.get(roomInfo.getUserid().toString()));
        editRoomRequest.setUserid(roomInfo.getUserid());
    }

    /**
     * Fixed help dialogs: 0 for the first help icon, 1 and 2 for the other two icons, and 3 when
     * the ten-row fee limit is hit. Any other value shows a dialog with only the button.
     */
    private void showQuestion(int ty) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(editRoomActivity.this);
        builder.setPositiveButton(getString(R.string.zhidaole), null);
        if (ty == 0) {
            builder.setTitle(getString(R.string.zhuyi));
            builder.setMessage(getString(R.string.qingqianwang)+" " + getString(R.string.wode) + "->" + getString(R.string.duanxinyuyinshezhi) +" " +getString(R.string.zhongtianjiafangzuda));
        } else if (ty == 1) {
            builder.setTitle(getString(R.string.dishi));
            builder.setMessage(getString(R.string.fangzubujiaoyihou)+"，" + getString(R.string.huichufatongdian)+"/"+getString(R.string.shuigongneng));
        } else if (ty == 2) {
            builder.setTitle(getString(R.string.dishi));
            builder.setMessage(getString(R.string.fangzudaojiciride) + "14" + getString(R.string.dianzhongzuoyou)+"，" + getString(R.string.huichufaduankaidian)+"/"+getString(R.string.shuigongneng));
        } else if (ty == 3) {
            builder.setTitle(getString(R.string.dishi));
            builder.setMessage(getString(R.string.mofatianjia)+"，" + getString(R.string.zuiduoshezhi) + "10"+getString(R.string.gejitafeiyong));
        }
        builder.show();
    }

    /**
     * Generic one-button message dialog used for validation and request errors; any exception
     * while building or showing it is swallowed.
     */
    private void showQuestion(String _message) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(editRoomActivity.this);
            builder.setTitle(getString(R.string.dishi));
            builder.setPositiveButton(getString(R.string.haode), null);
            builder.setMessage(_message);
            builder.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Public entry point that removes a fee row by position. The refresh goes through code 3,
     * which recomputes the total and resizes the list.
     */
    public void onclickDelete(int pos) {
        feeOthList.remove(pos);
        Message msg = uiHandler.obtainMessage();
        msg.what = 3;
        uiHandler.sendMessage(msg);
    }

    /**
     * Stores the new amount as an int and updates the total at once, without redrawing the rows.
     */
    public void onChangeFeeV(int pos, int vint) {
        feeOthList.get(pos).put("v", vint);
        oth_onchange();
    }

    /**
     * Names do not affect the total, so nothing is recomputed.
     */
    public void onChangeFeeN(int pos, String vstring) {
        feeOthList.get(pos).put("n", vstring);
    }
    /**
     * Recomputes the total as the base rent plus every valid extra amount. Valid means a plain
     * non-negative integer under the regex: "0" and "15" pass, while "015", "-3" and "1.5" fail.
     * An invalid base is cleared and the total shows 0; an invalid extra is reset to "" and
     * skipped. For example, a base of 1000 with extras "200" and "abc" gives 1200 and clears
     * "abc".
     */
    public void oth_onchange() {
        if (!et_fee0.getText().toString().equals("")){
            String regex="^(0|([1-9][0-9]*))$";
            Pattern pattern= Pattern.compile(regex);
            if (!pattern.matcher(et_fee0.getText().toString()).matches()) {
                // Clearing fires et_fee0's watcher, which also sets the total to 0. Empty text
                // does not call back here, so there is no loop.
                et_fee0.setText("");
                et_room_fee.setText("0");
            } else {
                int val = 0;
                for (JSONObject item:feeOthList){
                    if (item.getString("v").equals("")) continue;
                    if (!pattern.matcher(item.getString("v")).matches()) {
                        item.put("v","");
                        continue;
                    }
                    val += item.getIntValue("v");
                }
                // Setting et_room_fee does not fire et_fee0's watcher, so this cannot re-enter.
                et_room_fee.setText(""+(val+Integer.parseInt(et_fee0.getText().toString())));
            }
        } else {
            // Empty base rent: the total shows 0 whatever the extras hold.
            et_fee0.setText("");
            et_room_fee.setText("0");
        }
    }
}
