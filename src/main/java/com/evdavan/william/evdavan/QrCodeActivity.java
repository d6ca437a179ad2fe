/*
 * Shows a QR code for the meter passed in the "meterInfo" intent extra and lets the user save the
 * code area as a JPEG. initView fills the name and ID labels, picks a title string and a URL form
 * from MeterTypeUtils checks on the meter ID and model, and passes that URL to createQRCodeBitmap.
 * That static method turns a ZXing BitMatrix into a pixel array and, when a logo is given, hands
 * the result to addLogo, which draws the logo scaled at the centre. The save button renders
 * rl_load through createViewBitmap and writes it with saveImage under a timestamp name.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.utils.AESUtil;
import com.evdavan.william.utils.MeterTypeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class QrCodeActivity extends AppCompatActivity {
    private TextView tv_name;
    private TextView tv_mid;
    private ImageView img_qr;
    private Button btn_load;
    private RelativeLayout rl_load;
    private TextView tv_til;
    private TextView tv_warm;
    private MeterResponse meterInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_qrcode);
        initView();
    }
    private void initView() {
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_mid = (TextView)findViewById(R.id.tv_mid);
        img_qr = (ImageView)findViewById(R.id.img_qr);
        btn_load = (Button)findViewById(R.id.btn_load);
        rl_load = (RelativeLayout)findViewById(R.id.rl_load);
        tv_til = (TextView)findViewById(R.id.tv_til);
        tv_warm =(TextView)findViewById(R.id.tv_warm);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_about);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Precondition: the caller must put a MeterResponse under "meterInfo". The two label lines
        // below dereference it outside the try block, so a missing extra ends onCreate with an
        // exception rather than a toast.
        meterInfo = (MeterResponse) getIntent().getSerializableExtra("meterInfo");
        // The "isfromsell" extra is both flag and text: when present its string is shown in
        // tv_warm, otherwise the view is set to GONE so it takes no layout space.
        if (getIntent().hasExtra("isfromsell")){
            tv_warm.setText(getIntent().getStringExtra("isfromsell"));
            tv_warm.setVisibility(View.VISIBLE);
        }else {
            tv_warm.setText("");
            tv_warm.setVisibility(View.GONE);
        }
        tv_name.setText(meterInfo.getName());
        tv_mid.setText("("+meterInfo.getMeterID()+")");
        // save the QR code area as an image
        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures rl_load as drawn on screen at its laid-out size, not the raw qr_bit.
                Bitmap bitmap = QrCodeActivity.this.createViewBitmap(rl_load);
                // The pattern runs down to milliseconds, giving a 17-digit name, so saves made
                // within the same second still get distinct files.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String date_str = simpleDateFormat.format(new Date());
                saveImage(date_str,bitmap);
            }
        });
        // Any exception while building the code, from encoding, encryption or a null model, leaves
        // img_qr empty and shows the failure as a toast.
        try {
        Bitmap qr_bit = null;
        // The code is a square of the window width minus 300 pixels: a 1080-pixel-wide window
        // gives 780 by 780. A window narrower than 300 gives a negative size, which
        // createQRCodeBitmap answers with null.
        int sindow_width = QrCodeActivity.this.getWindowManager().getDefaultDisplay().getWidth();
        // Branch order matters: the Bluetooth check is tried first, then the Sigmet check, and any
        // other meter falls to the last branch. Bluetooth meters and Sigmet meters other than
        // model 3 put the URL-encoded plain meter ID into the URL; model-3 Sigmet meters and the
        // last branch put an AES-encrypted ID under the id parameter instead.
        if (MeterTypeUtils.isBlueTooth(meterInfo.getMeterID().toString())){
            tv_til.setText(getString(R.string.weixinsaomazhifu));
            String qr_code_str = "http://www.wap.meterpay.example/nat/nat.aspx?tp=blue&fm=qr&metid=";
            qr_code_str= qr_code_str + URLEncoder.encode(meterInfo.getMeterID().toString(),"UTF-8");
            Bitmap logo = BitmapFactory.decodeResource(QrCodeActivity.this.getResources(), R.mipmap.app_logo);
            // Error correction "H" keeps enough redundancy for the code to scan with the centre
            // logo, which covers 0.2 of each side, painted over it. Margin "1" keeps a one-module
            // quiet zone.
            qr_bit = QrCodeActivity.createQRCodeBitmap(qr_code_str, sindow_width-300,sindow_width-300, "UTF-8", "H", "1", Color.BLACK, Color.WHITE,logo, 0.2f);
        }else {
            if (MeterTypeUtils.isSigmet_meter(meterInfo.getMeterID().toString())){
                // Model 3 selects the encrypted-ID URL, and isOnlineWater picks between its two
                // titles; every other Sigmet model uses the plain-ID URL.
                if (meterInfo.getMeterModel().intValue()==3){
                    if (MeterTypeUtils.isOnlineWater(meterInfo.getMeterID().toString())){
                        tv_til.setText(getString(R.string.gonggongyongshuierweima));
                    }else {
                        tv_til.setText(getString(R.string.chongdianzhuangerweima));
                    }
                    String qr_code_str = "http://www.wap.meterpay.example/nat/nat.aspx?id=";
                    // The cipher text is URL-encoded next so that whatever characters it holds
                    // survive as a single query value.
                    String enstr = AESUtil.aesEncrypt(meterInfo.getMeterID().toString(),"YOUR_AES_KEY");
                    qr_code_str= qr_code_str + URLEncoder.encode(enstr,"UTF-8");
                    Bitmap logo = BitmapFactory.decodeResource(QrCodeActivity.this.getResources(), R.mipmap.app_logo);
                    qr_bit = QrCodeActivity.createQRCodeBitmap(qr_code_str, sindow_width-300,sindow_width-300, "UTF-8", "H", "1", Color.BLACK, Color.WHITE,logo, 0.2f);
                }else {
                    tv_til.setText(getString(R.string.weixinsaomazhifu));
                    String qr_code_str = "http://www.wap.meterpay.example/nat/nat.aspx?tp=sigmet&fm=qr&metid=";
                    qr_code_str= qr_code_str + URLEncoder.encode(meterInfo.getMeterID().toString(),"UTF-8");
                    // This branch passes no logo, so createQRCodeBitmap skips addLogo and returns
                    // the plain code.
                    qr_bit = QrCodeActivity.createQRCodeBitmap(qr_code_str, sindow_width-300,sindow_width-300, "UTF-8", "H", "1", Color.BLACK, Color.WHITE, null, 0.2f);
                }
            }else{
                tv_til.setText(getString(R.string.saomiaoerweimazhifu));
                String qr_code_str = "http://www.wap.meterpay.example/nat/nat.aspx?id=";
                String enstr = AESUtil.aesEncrypt(meterInfo.getMeterID().toString(),"YOUR_AES_KEY");
                qr_code_str= qr_code_str + URLEncoder.encode(enstr,"UTF-8");
                Bitmap logo = BitmapFactory.decodeResource(QrCodeActivity.this.getResources(), R.mipmap.app_logo);
                qr_bit = QrCodeActivity.createQRCodeBitmap(qr_code_str, sindow_width-300,sindow_width-300, "UTF-8", "H", "1", Color.BLACK, Color.WHITE,logo, 0.2f);
            }
        }
            // Reached only when every step above succeeded; a null qr_bit from createQRCodeBitmap
            // clears the image without any toast.
            img_qr.setImageBitmap(qr_bit);
        }catch (Exception e){
            Toast.makeText(QrCodeActivity.this, getString(R.string.caozuoshibai) + "! " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns a new ARGB_8888 bitmap with src copied in and logo drawn centred, scaled to span
     * ratio of src's width and ratio of src's height; src itself is not drawn on. A null src gives
     * null and a null logo returns src as is.
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo, float ratio) {
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        // fall back to the default logo size for an out-of-range ratio
        if (ratio <0 || ratio>1) {
            ratio = 0.2f;
        }

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(src, 0, 0, null);
        float sx = ratio * srcWidth  / logoWidth;
        float sy = ratio * srcHeight / logoHeight;
        // Scaling about the centre and then drawing the logo at its unscaled centred position
        // keeps it centred after scaling. Example: a 780 square code, a 100 square logo and ratio
        // 0.2 give sx = sy = 1.56, so the logo ends up 156 pixels wide around (390, 390).
        canvas.scale(sx, sy, srcWidth / 2, srcHeight / 2);
        canvas.drawBitmap(logo, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);
        return newBitmap;
    }
    /**
     * Encodes content with ZXing at the requested size and paints each true cell as color_black
     * and each false cell as color_white into a new ARGB_8888 bitmap, then adds the logo if one is
     * given. Returns null on empty content, a negative width or height, or a WriterException;
     * other runtime exceptions reach the caller. Hints passed as empty strings are left out, so
     * ZXing uses its own defaults for them.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String character_set, String error_correction, String margin,
                                            int color_black, int color_white,Bitmap logo,float logo_percent) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 宽和高>=0
        if (width < 0 || height < 0) {
            return null;
        }
        try {
            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(character_set)) {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(error_correction)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,BarcodeFormat.QR_CODE, width, height, hst);
            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_black;// 黑色色块像素设置
                    } else {
                        pixels[y * width + x] = color_white;// 白色色块像素设置
                    }
                }
            }

            /**
             * 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象
             */
            Bitmap qr_bit = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // The stride equals width because the array has no padding between rows.
            qr_bit.setPixels(pixels, 0, width, 0, 0, width, height);
            if(null != logo) {
                qr_bit = addLogo(qr_bit, logo, logo_percent);
            }
            return qr_bit;
        } catch (WriterException e) {
            return null;
        }
    }
    /**
     * Writes into the shared Pictures folder. mkdir creates only that last level. On IOException
     * the error is logged and a failure toast is shown.
     */
    public void saveImage(String fileName, Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_PICTURES + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        // FileOutputStream truncates an existing file, so a name already in use is overwritten.
        file = new File(file, fileName + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(this, getString(R.string.baocunchenggong), Toast.LENGTH_SHORT).show();
            Uri uri = Uri.fromFile(file);
            // The media-scanner broadcast asks the system to index the new file so gallery apps
            // list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.保存失败), Toast.LENGTH_SHORT).show();
        } finally {
            // Closes the stream on the path where an IOException came before the close inside the
            // try block.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    /**
     * Draws view into a new bitmap of its current laid-out size, so it must run after layout; a
     * view still sized 0 makes Bitmap.createBitmap throw.
     */
    public Bitmap createViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

}
