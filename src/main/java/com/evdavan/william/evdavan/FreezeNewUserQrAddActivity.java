/*
 * Shows a form for a QR record (name, note, maxsell value and bound user) and posts it as JSON to
 * a create or an edit endpoint. When a create succeeds, the returned text is drawn as a QR image
 * with a centred logo, and that image can be saved as a JPEG. onCreate reads the optional qrInfo
 * and userInfo JSON extras, then initView wires the views and calls getList, whose reply fills the
 * user picker. Both network callbacks parse the reply and post a Message to uiHandler, where the
 * what code picks the UI step: 0 shows a toast, 1 shows a toast and closes, 2 fills the picker, 3
 * shows the QR. select_user is the shared state that links the picker choice to the userid sent on
 * submit.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.SearchSpinner;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class FreezeNewUserQrAddActivity extends AppCompatActivity {
    private EditText et_qrnam;
    private Button btn_submit;
    private EditText et_note;
    private EditText et_sellmax;

    private TextView tv_s_user;
    private TextView tv_tp;
    LinearLayout ll_tp;
    LinearLayout ll_qr;
    LinearLayout ll_body;
    private ImageView img_qr;
    private Button btn_load;
    LinearLayout ll_load;
    /**
     * qrInfo为空时新增二维码，否则修改
     **/
    private JSONObject qrInfo;
    /**
     * Optional user passed by the caller; when qrInfo is absent, its idx preselects the bound user
     * in fillSpinneruser.
     */
    private JSONObject userInfo;
    /**
     * Holds the users from the last list reply. getListCallback replaces it wholesale and only
     * fillSpinneruser reads it, so the picker shows whatever the latest reply held.
     */
    private List<JSONObject> userDetailList = new ArrayList<>();
    SearchSpinner userSpinner;
    private TextView tv_t;
    /**
     * Id of the user to bind, sent as userid on submit; 0 is the "no binding" entry that
     * fillSpinneruser always puts first.
     */
    private int select_user=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezenew_user_qr_add);
        // Both extras arrive as JSON text. A missing extra leaves its field null, which decides
        // add or edit mode and the picker's starting choice.
        if(getIntent().hasExtra("qrInfo")){
            qrInfo = JSONObject.parseObject(getIntent().getStringExtra("qrInfo"));
        }
        if(getIntent().hasExtra("userInfo")){
            userInfo = JSONObject.parseObject(getIntent().getStringExtra("userInfo"));
        }


        initView();
    }

    private void initView() {
        et_qrnam=findViewById(R.id.et_qrnam);
        et_note=findViewById(R.id.et_note);
        et_sellmax=findViewById(R.id.et_sellmax);
        btn_submit=findViewById(R.id.btn_submit);
        tv_t=findViewById(R.id.tv_t);
        tv_s_user=findViewById(R.id.tv_s_user);
        tv_tp=findViewById(R.id.tv_tp);
        ll_tp=findViewById(R.id.ll_tp);
        ll_qr=findViewById(R.id.ll_qr);
        ll_body=findViewById(R.id.ll_body);

        img_qr=findViewById(R.id.img_qr);

        btn_load=findViewById(R.id.btn_load);
        ll_load=findViewById(R.id.ll_load);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Edit mode prefills the form from qrInfo and shows the type row read-only. tp equal to 1
        // picks one label; any other value, including a missing tp that getIntValue reads as 0,
        // picks the other.
        if(qrInfo!= null){
            tv_t.setText(getString(R.string.修改充电桩二维码));
            ll_tp.setVisibility(View.VISIBLE);
            et_qrnam.setText(qrInfo.getString("nam"));
            et_note.setText(qrInfo.getString("note"));
            et_sellmax.setText(qrInfo.getString("maxsell"));


            if(qrInfo.getIntValue("tp")==1){
                tv_tp.setText(getString(R.string.微信));
            }
            else {
                tv_tp.setText(getString(R.string.支付宝));
            }

        }
        else {
            tv_t.setText(getString(R.string.新增充电桩二维码));
            ll_tp.setVisibility(View.GONE);

        }


        // Nothing is sent unless checkValid passes, and checkValid shows its own toast when it
        // fails.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkValid())
                {
                    editUser();
                }
            }
        });

        tv_s_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSpinner.show();
            }
        });
        // The picker starts with an empty map, so tapping the user field before the list reply
        // arrives opens an empty list; fillSpinneruser replaces the map later.
        userSpinner=new SearchSpinner(this);
        userSpinner.setTitle(getString(R.string.选择充电桩用户));
        userSpinner.setMap(new LinkedHashMap<String, String>());
        userSpinner.setListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_s_user.setText(parent.getAdapter().getItem(position).toString());
                // Reads ValListShow at the clicked position and parses it as the user id; a
                // non-numeric entry there makes parseInt throw inside the click handler.
                select_user=Integer.parseInt(userSpinner.ValListShow.get(position));
                userSpinner.dismiss();
            }
        });

        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures ll_load as it is currently drawn, so the saved picture holds a QR only
                // after uiHandler case 3 has set img_qr.
                Bitmap bitmap = createViewBitmap(ll_load);
                // A millisecond timestamp names the file so successive saves get distinct files;
                // two saves in the same millisecond share a name and the second overwrites the
                // first.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String format = simpleDateFormat.format(new Date());
                saveImage(format, bitmap);
            }
        });
        // Runs on every start; the reply arrives asynchronously and reaches fillSpinneruser
        // through uiHandler message 2.
        getList();
    }






    /**
     * The LinkedHashMap keeps insertion order, so the "no binding" entry under key "0" is listed
     * first and users follow in reply order. A repeated idx overwrites the earlier name in place,
     * and a user whose idx is 0 would replace the no-binding label.
     */
    protected void fillSpinneruser() {
        LinkedHashMap<String,String> map=new LinkedHashMap<>();

        map.put("0",getString(R.string.不绑定));
        for (JSONObject obj:userDetailList)
        {
            map.put(obj.getString("idx"),obj.getString("Nam"));
        }

        userSpinner.setMap(map);
        // The starting choice is the edited record's f_userid, else the passed user's idx, else 0.
        // If that id is not a key, map.get returns null and the label is cleared while select_user
        // still holds the id, so a submit keeps that binding.
        if(qrInfo!=null)
        {
            select_user= qrInfo.getIntValue("f_userid");
            tv_s_user.setText(map.get(""+select_user));
        }
        else if(userInfo!=null)
        {
            select_user= userInfo.getIntValue("idx");
            tv_s_user.setText(map.get(""+select_user));
        }
        else
        {
            select_user=0;
            tv_s_user.setText(map.get(""+select_user));
        }
    }

    protected boolean checkValid() {
        String qrnam = et_qrnam.getText().toString();
        if (qrnam == null || qrnam.trim().equals("")) {
            Toast.makeText(this, getString(R.string.请输入IC卡名称) + "!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only blankness is checked; the text is sent as a string without numeric parsing, so
        // input like "abc" passes here.
        String sellmax = et_sellmax.getText().toString();
        if (sellmax.trim().equals("")) {
            Toast.makeText(this, getString(R.string.请输入最大划拨金额) + "!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    private void editUser() {
        // Example body: {"loginid":…,"nam":"A1","note":"","maxsell":"50","userid":0}, plus "idx"
        // in edit mode.
        JSONObject head = new JSONObject();
        head.put("loginid", Host.getLoginid());
        head.put("nam", et_qrnam.getText().toString());
        head.put("note", et_note.getText().toString());
        head.put("maxsell", et_sellmax.getText().toString());
        head.put("userid", select_user);

        String url;
        // Without qrInfo the create URL is used, and a successful reply's value becomes the QR
        // content. In edit mode the record's idx is added so the server can match the record, and
        // success closes the screen.
        if (qrInfo == null) {
            url = Host.freezenew_openid_getqrUrl();
        } else {
            url = Host.freezenew_openid_editUrl();
            head.put("idx", qrInfo.getIntValue("idx"));
        }

        String content = head.toJSONString();
        // The connect, read and write phases each time out after 5 seconds; EditUserCallback
        // handles the reply.
        OkHttpUtils.postString()
                .url(url)
                .content(content)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new EditUserCallback());
    }

    protected void getList() {

        JSONObject head = new JSONObject();
        head.put("loginid", Host.getLoginid());
        head.put("ckv", "");
        String content = head.toJSONString();

        String url = Host.freezeNew_user_listUrl();
        OkHttpUtils.postString()
                .url(url)
                .content(content)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new getListCallback());
    }

    /**
     * 在二维码中间添加logo图片
     *
     * @param qrCode 二维码图片
     * @param logo   logo图片
     * @param logopercent logo占二维码的比例，超出0~1时取0.2
     * @return 合成后的图片
     */
    private static Bitmap addLogo(Bitmap qrCode, Bitmap logo, float logopercent) {
        float percent = logopercent;
        if (qrCode == null) {
            return null;
        }
        if (null == logo) {
            return qrCode;
        }
        // An out-of-range ratio falls back to 0.2; exactly 0 is kept and shrinks the logo to
        // nothing.
        if (percent < 0 || percent > 1) {
            percent = 0.2f;
        }
        int qrCodeWidth = qrCode.getWidth();
        int qrCodeHeight = qrCode.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        Bitmap result = Bitmap.createBitmap(qrCodeWidth, qrCodeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(qrCode, 0, 0, null);
        // Scaling about the centre makes the logo's drawn size a fixed share of the QR, whatever
        // the logo's own size. For a 780×780 QR, a 192×192 logo and 0.2, the factor is 0.2*780/192
        // = 0.8125. The logo placed at 294..486 around the centre 390 therefore ends up 156 px
        // wide, which is 0.2 of 780.
        canvas.scale(percent * qrCodeWidth / logoWidth, percent * qrCodeHeight / logoHeight, qrCodeWidth / 2, qrCodeHeight / 2);//在中间添加
        // Uses integer halves, so an odd width or height shifts the logo by up to half a pixel
        // before scaling.
        canvas.drawBitmap(logo, qrCodeWidth / 2 - logoWidth / 2, qrCodeHeight / 2 - logoHeight / 2, null);
        return result;
    }

    /**
     * 生成二维码
     *
     * @param url    要转换的地址或字符串，可以是中文
     * @param w      生成二维码的宽
     * @param h      生成二维码的高
     * @param cst    字符集
     * @param chl_ct 容错级别
     * @param level  空白边距
     * @param colorBlack 黑色块颜色
     * @param colorWhite 白色块颜色
     * @param logoBm logo图片，可为空
     * @param lope   logo占二维码的比例
     * @return 二维码图像对象，失败时为空
     */
    public static Bitmap createQRCodeBitmap(String url, int w, int h, String cst, String chl_ct, String level, int colorBlack, int colorWhite, Bitmap logoBm, float lope) {
        Bitmap qrBm;
        BitMatrix matrix;
        // Blank text or a negative size returns null at once; a zero size passes this check and is
        // left to the encoder.
        if (TextUtils.isEmpty(url) || w < 0 || h < 0)
            return null;
        try {
            // A hint is added only when its text is non-blank, so otherwise the encoder's defaults
            // apply. uiHandler passes "UTF-8", "H" for error correction and "1" for the margin.
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            if (!TextUtils.isEmpty(cst))
                hst.put(EncodeHintType.CHARACTER_SET, cst);
            if (!TextUtils.isEmpty(chl_ct))
                hst.put(EncodeHintType.ERROR_CORRECTION, chl_ct);
            if (!TextUtils.isEmpty(level))
                hst.put(EncodeHintType.MARGIN, level);
            // The matrix is requested at w by h, so the encoder scales modules to fill that area.
            // Content too large for a QR code raises WriterException, and the catch then returns
            // null.
            matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, w, h, hst);
            int[] pixels = new int[w * h];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y))
                        pixels[y * w + x] = colorBlack;
                    else
                        pixels[y * w + x] = colorWhite;
                }
            }
            // 生成二维码图片的格式
            qrBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            qrBm.setPixels(pixels, 0, w, 0, 0, w, h);
            // The logo covers the centre modules; the high error correction requested in uiHandler
            // case 3 lets the code still be read with that area hidden.
            if (logoBm != null)
                qrBm = addLogo(qrBm, logoBm, lope);
        } catch (WriterException e) {
            qrBm = null;
        }
        return qrBm;
    }

    public void saveImage(String filename, Bitmap bitmap) {

        // Targets the Pictures folder under the external storage root; mkdir creates only that
        // last level.
        File appDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator);
        if (!appDir.exists())
        {
            appDir.mkdir();
        }

        String fname = filename +".jpg";
        File file = new File(appDir, fname);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100; JPEG has no alpha, so the capture's transparency is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(this,getString(R.string.baocunchenggong),Toast.LENGTH_SHORT).show();
            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            // Tells the media scanner about the new file so gallery apps list it.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            // On any write failure the stack trace is logged and a failure toast is shown; the
            // scanner is not notified.
            e.printStackTrace();
            Toast.makeText(this,getString(R.string.保存失败),Toast.LENGTH_SHORT).show();
        }
    }

    public Bitmap createViewBitmap(View v) {
        // Uses the view's laid-out size. Before layout the width or height is 0, and createBitmap
        // then throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Built in a field initialiser, so it binds to the looper of the thread that constructs the
     * activity. The callbacks route all toasts and view changes through here. Returning false lets
     * Handler.handleMessage run afterwards.
     */
    public Handler uiHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String message1 = (String) msg.obj;
                    Toast.makeText(FreezeNewUserQrAddActivity.this, message1, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String message2 = (String) msg.obj;
                    Toast.makeText(FreezeNewUserQrAddActivity.this, message2, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    fillSpinneruser();
                    break;
                case 3:
                    // Swaps the form for the QR panel before drawing, so if drawing fails the
                    // panel stays shown with no image.
                    ll_qr.setVisibility(View.VISIBLE);
                    ll_body.setVisibility(View.GONE);

                    try{
                        // The square side is the screen width less 300 px, so a 1080 px display
                        // gives a 780×780 QR. Any exception in this block is swallowed and the
                        // image is left unset.
                        int width=getWindowManager().getDefaultDisplay().getWidth();
                        String temp= (String) msg.obj;
                        Bitmap qrCodeBitmap = createQRCodeBitmap(temp, width-300, width-300, "UTF-8", "H", "1", Color.BLACK, Color.WHITE,
                                BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo), 0.2F);
                        img_qr.setImageBitmap(qrCodeBitmap);
                    }
                    catch (Exception err){

                    }

                    break;
            }
            return false;
        }
    });

    /**
     * Turns the user list reply into userDetailList and asks uiHandler to refresh the picker;
     * every failure ends as a what 0 toast.
     */
    public class getListCallback extends Callback<Map>
    {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Cleared before parsing, so a failed or malformed reply leaves the picker data empty.
            userDetailList.clear();
            String str;
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            JSONObject jsonObject = null;
            try {

                str = response.body().string();
                response.headers().toString();

                jsonObject = JSONObject.parseObject(str);
                // The cast needs result to be an Integer; a missing key or another type throws and
                // lands in the catch below.
                int code = (Integer) jsonObject.get("result");
                if (code == 200) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("value");
                    JSONArray jsonArray = jsonObject1.getJSONArray("user");
                    userDetailList = JSONObject.parseArray(jsonArray.toJSONString(),JSONObject.class);

                    // what 2 makes uiHandler call fillSpinneruser; that case does not use the text
                    // in obj.
                    message.what = 2;
                    message.obj = getString(R.string.requestsucceed);

                } else {
                    // For any code other than 200, ErrorCodeUtils builds the message from the code
                    // and value, and it is shown as a toast.
                    String error = ErrorCodeUtils.getError(FreezeNewUserQrAddActivity.this, (Integer) jsonObject.get("result"), jsonObject.get("value"));
                    message.obj = getString(R.string.requestfailed) + error;

                }

                uiHandler.sendMessage(message);


            } catch (Exception e) {
                message.obj = (getString(R.string.ulerror)) + e.getMessage();
                uiHandler.sendMessage(message);

            }

            // Returned as a Map, since fastjson's JSONObject implements Map. It is null if the
            // body failed to parse; onResponse only logs.
            return jsonObject;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message message = uiHandler.obtainMessage();

            message.obj = getResources().getString(R.string.requestfailed) + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);

            Log.e("TAG", getResources().getString(R.string.requestfailed) + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");

        }


    }


    /**
     * Handles the submit reply: in create mode it shows the QR, in edit mode it closes the screen,
     * and errors become toasts.
     */
    public class EditUserCallback extends Callback<Map>
    {

        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            String str;
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            JSONObject jsonObject = null;
            try {

                str = response.body().string();
                response.headers().toString();

                jsonObject = JSONObject.parseObject(str);
                int code = (Integer) jsonObject.get("result");
                if (code == 200) {
                    // qrInfo still decides the mode here: create sends what 3 with value as the QR
                    // text, and edit sends what 1, which toasts and finishes.
                    if (qrInfo == null) {
                        message.what = 3;
                        message.obj = jsonObject.getString("value");
                        uiHandler.sendMessage(message);

                    } else {
                        message.what = 1;
                        message.obj = getString(R.string.caozuochenggong) + "! ";
                        uiHandler.sendMessage(message);

                    }
                } else {
                    // A code other than 200 keeps what 0, so the form stays open for another try.
                    String error = ErrorCodeUtils.getError(FreezeNewUserQrAddActivity.this, (Integer) jsonObject.get("result"), jsonObject.get("value"));
                    message.obj = getString(R.string.qingqiushibai) + "! " + error;
                    uiHandler.sendMessage(message);
                }

            } catch (Exception e) {
                // Parsing errors, such as a missing result, produce the same toast with the
                // exception text.
                message.obj = getString(R.string.qingqiushibai) + "! " + e.getMessage();
                uiHandler.sendMessage(message);

            }

            return jsonObject;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            Message message = uiHandler.obtainMessage();

            // Transport failure; the screen stays open and the form keeps its input.
            message.obj = getString(R.string.qingqiushibai) + ", " + e.getMessage();
            message.what = 0;
            uiHandler.sendMessage(message);

            Log.e("TAG", getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int i) {
            Log.e("TAG", "onResponse：complete");

        }


    }
}
