/*
 * Activity for reading and managing a meter's stored history over Bluetooth, then saving it as a
 * CSV file and uploading a reduced copy to the server. Each button builds a request frame, sends
 * it through the shared bluetooth object and sets posttype. The single notification callback from
 * initBLE_CallBack uses posttype to decide how to parse the next reply. History is fetched page by
 * page: every valid reply stores its records in his_list and asks for the next index until the
 * meter's count is reached. dealHisData then builds rows, onExportExcel writes the file, and
 * updateHistroyFromMeter posts the per-hour records. needstopreadhis carries the read/stop state
 * between button presses, replies and reconnects.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.utils.AESUtil;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Needs a MeterResponse under the "meterInfo" intent extra; every request frame and the upload
 * take the meter ID from it.
 */
public class ReadHistoryinmetActivity extends AppCompatActivity {
    private Spinner spinner_dtype;
    private TextView tv_setpf,tv_readpf,tv_clear,tv_showfile,tv_result,tv_filemsg,tv_metid,tv_metnam;
    private Button btn_read;
    private ProgressDialog waitingDialog;
    private MeterResponse meterInfo;
    /**
     * pfListselidx is the spinner position, which is also the interval index sent to and read from
     * the meter; posttype records the last request: 0 history page, 1 read interval, 2 set
     * interval, 3 clear history, 5 realtime data.
     */
    private int pfListselidx=0,posttype=0;
    /**
     * his_cnt is the total page count reported by the meter; his_idx is the index of the next page
     * to request, which sendReadHis puts into the frame.
     */
    int  his_idx=0,his_cnt=0;
    /**
     * One hex string per received page, holding only that page's 30-character records with the
     * frame header and tail removed.
     */
    List<String> his_list=new ArrayList<>();
    int needstopreadhis=-1; //-1 不扫描，0 扫描中，1 请求停止读取
    /**
     * Percentage shown in tv_result, stored in a field so the UI runnable can read it.
     */
    int progresscnt=0;

    /**
     * Spinner labels; their order must match the interval index used by the meter, because
     * positions are sent and received as raw numbers.
     */
    List<String> pfList = new ArrayList<>();

    /**
     * Last CSV written by onExportExcel; stays null until a write succeeds and is reset to null
     * when a write fails, which blocks sharing.
     */
    File file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readhistoryinmet);
        waitingDialog = new ProgressDialog(this);
        setWaitingDialog();

        initView();

    }

    /**
     * The reply callback is registered before the realtime request so that the first reply already
     * reaches the posttype dispatcher; that reply then starts the interval read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initBLE_CallBack();
        offlineReadInstant();//读取实时数据
    }

    /**
     * Cancelling or pressing the negative button only hides the dialog; nothing here stops the
     * upload request.
     */
    protected  void setWaitingDialog(){
        waitingDialog.setMessage(getString(R.string.数据上传中请等待));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
            }
        });
        waitingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString( R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
    }

    /**
     * Binds the views, fills the meter labels from the intent extra, and wires the toolbar, the
     * buttons and the interval spinner.
     */
    private void initView() {
        spinner_dtype=findViewById(R.id.spinner_dtype);
        tv_setpf=findViewById(R.id.tv_setpf);
        tv_readpf=findViewById(R.id.tv_readpf);
        tv_clear=findViewById(R.id.tv_clear);
        tv_showfile=findViewById(R.id.tv_showfile);
        tv_result=findViewById(R.id.tv_result);
        tv_filemsg=findViewById(R.id.tv_filemsg);
        tv_metid=findViewById(R.id.tv_metid);
        tv_metnam=findViewById(R.id.tv_metnam);
        btn_read=findViewById(R.id.btn_read);

        meterInfo=(MeterResponse) getIntent().getSerializableExtra("meterInfo");
        tv_metid.setText(meterInfo.getMeterID().toString());
        tv_metnam.setText(meterInfo.getName());

        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.backw);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("toolbar clicked...");

                Intent returnIntent = new Intent();
                // Result code 11 is used for every exit from this screen: back, the not-connected
                // dialogs and handler message 0.
                setResult(11,returnIntent);
                finish();
            }
        });

        tv_readpf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readpf();
            }
        });

        btn_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readhistory();
            }
        });

        tv_setpf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setpf();
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendClearHis();
            }
        });

        tv_showfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShowFile();
            }
        });


        //设定下拉列表的内容
        pfList.add(getString(R.string.five分钟));
        pfList.add(getString(R.string.ten分钟));
        pfList.add(getString(R.string.fif分钟));
        pfList.add(getString(R.string.one小时));

        //设定下拉内容的视图
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, pfList);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner_dtype.setAdapter(adapter);
        spinner_dtype.setSelection(0);

        // Only stores the position; nothing is sent until tv_setpf is tapped and the confirmation
        // dialog is accepted.
        spinner_dtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                pfListselidx = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }




    /**
     * Cancels the timer held by tcpclient, then registers two callbacks. The first handles hex
     * replies from the meter, branching on posttype. The second handles reconnection: it either
     * resumes an interrupted history read or starts again with realtime data.
     */
    void initBLE_CallBack(){

        //关闭服务器读取实时数据
        tcpclient.timer.cancel();

        //接收到了蓝牙发过来的数据
        bluetooth.onBLECharacteristicValueChange(value -> {
            // Replies are handled as uppercase-agnostic hex text, so every offset below counts hex
            // characters, two per byte.
            String strdata=bluetooth.bytesToHexString(value);
            Log.e("",strdata);
            //处理指令数据
            if (strdata.length()<4) return;
            // A reply without the expected prefix ends any running history read and restores the
            // read button label.
            if (!strdata.startsWith("")) {//数据不合法 -
                needstopreadhis=-1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_read.setText(getString(R.string.读取历史数据));
                    }
                });
                return;
            }
            // A 184-character reply with the realtime marker arrives unsolicited during other
            // requests, so it is dropped unless a realtime read is pending.
            if (strdata.length()==184 && strdata.startsWith("",16)
                    && posttype!=5) {//非实时数据请求时忽略实时数据包
                return;
            }
            if (posttype==5){//实时数据
                needstopreadhis=-1;
                //还原按钮功能
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_read.setText(getString(R.string.读取历史数据));
                    }
                });
                // A valid realtime reply is not displayed; it only triggers readpf, so the screen
                // opens by fetching the meter's current interval.
                if (strdata.length()!=184 || !strdata.startsWith("",16)){//数据返回错误
                    showProblem(getString(R.string.数据返回错误请重新读取));
                    return;
                }
                //获取表计设定的采样间隔
                readpf();
            }
            else if (posttype==1){//表计设定的采样间隔
                // A 60-character reply carries the interval index in byte 24 (hex characters
                // 48–49). The index is used directly as the spinner position, so values 0 to 3
                // select the four entries.
                if (strdata.length()==60 && strdata.startsWith("",16)){
                    pfListselidx=Integer.parseInt(strdata.substring(48,50),16);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spinner_dtype.setSelection(pfListselidx);
                        }
                    });
                    Message message = uiHandler.obtainMessage();
                    message.obj =getString(R.string.dqcg);
                    message.what = 1;
                    uiHandler.sendMessage(message);
                }else{//数据返回错误
                    showProblem(getString(R.string.数据返回错误请重新读取));
                }
            }else if (posttype==2){//修改间隔
                // Set-interval and clear-history replies are both 126 characters long; the marker
                // at character 48 separates success from failure.
                if (strdata.length()==126 && strdata.startsWith("",16)){
                    if (strdata.startsWith("",48)){
                        showProblem(getString(R.string.记录间隔设置成功));
                    }else{
                        showProblem(getString(R.string.记录间隔设置失败));
                    }
                }else{//数据返回错误
                    showProblem(getString(R.string.数据返回错误请重新读取)+" !");
                }
            }else if (posttype==3){//清空历史数据
                if (strdata.length()==126 && strdata.startsWith("",16)){
                    if (strdata.startsWith("",48)){
                        showProblem(getString(R.string.历史数据清空成功));
                    }else{
                        showProblem(getString(R.string.历史数据清空失败));
                    }
                }else{//数据返回错误
                    showProblem(getString(R.string.数据返回错误请重新读取)+"!");
                }
            }else if (posttype==0){//扫描历史数据
                // A stop request takes effect here when the next page arrives: the page is
                // discarded and the state returns to idle. A later read starts again from index 0.
                if (needstopreadhis==1){//停止读取历史数据了
                    needstopreadhis = -1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_read.setText(getString(R.string.读取历史数据));
                        }
                    });
                    return;
                }
                // Byte 28 (characters 56–57) gives the record count n, and each record is 30
                // characters. For n = 3 the reply must be 68 + 90 = 158 characters long, made of
                // 58 header characters, 90 record characters and 10 trailing characters.
                if (strdata.length()!=(68+Integer.parseInt(strdata.substring(56,58),16)*30)
                        ||!strdata.startsWith("",20)){//数据返回错误
                    showProblem(getString(R.string.数据返回错误请重新读取)+".");
                    needstopreadhis = -1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_read.setText(getString(R.string.读取历史数据));
                        }
                    });
                    return;
                }
                // Bytes 24–25 give the meter's total page count and bytes 26–27 give the index of
                // this page, both big-endian.
                his_cnt=Integer.parseInt(strdata.substring(48,52),16);
                his_idx=Integer.parseInt(strdata.substring(52,56),16);
                // Only the record block is kept, from character 58 to 58 + n*30, which is what
                // dealHisData slices into 30-character records.
                his_list.add(strdata.substring(58,58+Integer.parseInt(strdata.substring(56,58),16)*30));
                // his_idx becomes the next page to request. With his_cnt = 40 and page 9 just
                // received, progress is 10*100/40 = 25%. Math.max avoids a division by zero when
                // the meter reports 0 pages.
                progresscnt=(++his_idx)*100/Math.max(his_cnt,1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_result.setText(getString(R.string.当前进度)+":"+progresscnt+"%");
                    }
                });

                // Each page triggers the next request, so only one request is outstanding at a
                // time. Once the index reaches the count, the collected pages are processed.
                if (his_idx<his_cnt){
                    sendReadHis();
                }else{
                    //处理历史数据
                    dealHisData();
                }
            }
        });
        //蓝牙连接成功后
        bluetooth.onBLEConcenedToDO(() -> {
            // After a reconnect during a read, sendReadHis resumes from the stored his_idx instead
            // of starting over, so pages already in his_list are kept.
            if (needstopreadhis==0 && his_idx>0)//继续读取历史数据
            {
                needstopreadhis = 0;
                sendReadHis();
            }else
                offlineReadInstant();//读取实时数据

        });
    }

    //读取实时数据
    protected  void  offlineReadInstant(){
        // Byte positions 14–19 carry the phone's current time, second first and two-digit year
        // last. A CRC of the first 24 bytes fills bytes 24–25.
        posttype = 5;
        byte[] metid = Utils.GetByteAddr(String.format("",meterInfo.getMeterID()));
        byte[] senddata={};
        Calendar c = Calendar.getInstance();
        senddata[14]=(byte) c.get(Calendar.SECOND);
        senddata[15]=(byte)c.get(Calendar.MINUTE);
        senddata[16]=(byte)c.get(Calendar.HOUR_OF_DAY);
        senddata[17]=(byte)c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so March gives 2 and is sent as 3.
        senddata[18]=(byte)(c.get(Calendar.MONTH)+1);
        senddata[19]=(byte)(c.get(Calendar.YEAR)%100);
        int[] crc = Utils.crc16(senddata,0,24);;
        senddata[24]=(byte) crc[0];
        senddata[25]=(byte) crc[1];
        bluetooth.easySendData(bluetooth.bytesToHexString(senddata), true);
    }

    //读取表计当前的采样间隔
    protected  void  readpf() {
        // Without a connection, the dialog's button closes this screen with result 11 instead of
        // only dismissing.
        if (!bluetooth.isconnect()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(ReadHistoryinmetActivity.this);
            dialog.setTitle(getString(R.string.dishi));
            dialog.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent returnIntent = new Intent();
                    setResult(11,returnIntent);
                    finish();
                }
            });
            dialog.setMessage(getString(R.string.请先连接设备蓝牙));
            dialog.show();
            return;
       }
        // posttype must be set before sending so that the reply is parsed as an interval answer.
        // The CRC of bytes 0–20 goes into bytes 21–22.
        posttype = 1;
        byte[] metid = Utils.GetByteAddr(String.format("",meterInfo.getMeterID()));
        byte[] senddata={};
        //crc16
        int[] crc = Utils.crc16(senddata,0,21);;
        senddata[21]=(byte) crc[0];
        senddata[22]=(byte) crc[1];

        bluetooth.easySendData(bluetooth.bytesToHexString(senddata), true);
        Message message = uiHandler.obtainMessage();
        message.obj =getString(R.string.请等待结果返回);
        message.what = 1;
        uiHandler.sendMessage(message);
    }

    //设定采样间隔
    protected  void  setpf(){
        //需要打开蓝牙功能
        if (!bluetooth.isconnect()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(ReadHistoryinmetActivity.this);
            dialog.setTitle(getString(R.string.dishi));
            dialog.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent returnIntent = new Intent();
                    setResult(11,returnIntent);
                    finish();
                }
            });
            dialog.setMessage(getString(R.string.请先连接设备蓝牙));
            dialog.show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(ReadHistoryinmetActivity.this);
        dialog.setTitle(getString(R.string.修改采样间隔));
        // The confirmation shows the label at pfListselidx, the same index that will be encrypted
        // and sent.
        dialog.setMessage(getString(R.string.确定修改为)+""+pfList.get(pfListselidx)+"?");
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // posttype is set before the frame is built, so if encryption fails the dialog
                // closes with nothing sent and no message, but posttype stays 2.
                posttype = 2;
                byte[] metid = Utils.GetByteAddr(String.format("",meterInfo.getMeterID()));
                // Frame layout: 2 start bytes, the 6 address bytes from GetByteAddr, 6 command
                // bytes, 4 zero bytes, the encrypted payload, then the 2 CRC bytes computed over
                // everything before them.
                ByteArrayOutputStream bos=new ByteArrayOutputStream();
                try {
                    bos.write(new byte[]{0x2f, 0x6f,
                            metid[0], metid[1], metid[2], metid[3], metid[4], metid[5],
                            0x18, 0x18,0x31,0x30,0x39,0x38    });
                    bos.write(new byte[]{0x00,0x00, 0x00, 0x00});
                    // 加密数据部分
                    String tobeseend = AESUtil.aesEncrypt2Meter(""+pfListselidx, meterInfo.getMeterID().toString());
                    // Converts the hex text back to raw bytes two characters at a time, for
                    // example "1A" becomes 26. An odd trailing character would be ignored.
                    for (int i = 0; i < tobeseend.length()/2; i++) {
                        bos.write( (byte)(int)Integer.valueOf(tobeseend.substring(i * 2,i * 2+2), 16) );
                    }
                    bos.write(new byte[]{});
                }catch (Exception e){
                    return;
                }
                //crc16
                int[] crc = Utils.crc16(bos.toByteArray(),0,bos.size());
                // The CRC is appended after all payload bytes because it covers bos.size() bytes
                // written so far.
                bos.write((byte) crc[0]);
                bos.write((byte) crc[1]);
                bluetooth.easySendData(bluetooth.bytesToHexString(bos.toByteArray()), true);
                Message message = uiHandler.obtainMessage();
                message.obj =getString(R.string.请等待结果返回);
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        });
        dialog.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    //清除所有历史记录
    protected  void  sendClearHis(){
        if (!bluetooth.isconnect()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(ReadHistoryinmetActivity.this);
            dialog.setTitle(getString(R.string.dishi));
            dialog.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent returnIntent = new Intent();
                    setResult(11,returnIntent);
                    finish();
                }
            });
            dialog.setMessage(getString(R.string.请先连接设备蓝牙));
            dialog.show();
            return;
        }
        // Same confirm-then-send pattern as setpf; the frame differs only in its last command byte
        // and its encrypted payload.
        AlertDialog.Builder dialog = new AlertDialog.Builder(ReadHistoryinmetActivity.this);
        dialog.setTitle(getString(R.string.清空数据));
        dialog.setMessage(getString(R.string.确定清空表内的所有历史记录)+"?");
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                posttype = 3;
                byte[] metid = Utils.GetByteAddr(String.format("",meterInfo.getMeterID()));
                ByteArrayOutputStream bos=new ByteArrayOutputStream();
                try {
                    bos.write(new byte[]{0x2f, 0x6f,
                            metid[0], metid[1], metid[2], metid[3], metid[4], metid[5],
                            0x18, 0x18,0x31,0x30,0x39,0x39    });
                    bos.write(new byte[]{0x00,0x00, 0x00, 0x00});
                    // 加密数据部分
                    String tobeseend = AESUtil.aesEncrypt2Meter("", meterInfo.getMeterID().toString());
                    for (int i = 0; i < tobeseend.length()/2; i++) {
                        bos.write( (byte)(int)Integer.valueOf(tobeseend.substring(i * 2,i * 2+2), 16) );
                    }
                    bos.write(new byte[]{});
                }catch (Exception e){
                    return;
                }
                //crc16
                int[] crc = Utils.crc16(bos.toByteArray(),0,bos.size());
                bos.write((byte) crc[0]);
                bos.write((byte) crc[1]);
                bluetooth.easySendData(bluetooth.bytesToHexString(bos.toByteArray()), true);
                Message message = uiHandler.obtainMessage();
                message.obj =getString(R.string.请等待结果返回);
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        });
        dialog.setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    //读取历史数据
    protected  void  readhistory(){
        // The read button toggles: a press while reading only requests a stop, which the reply
        // handler honours when the next page arrives.
        if (needstopreadhis==0){//读取中再次点击说明需要停止
            needstopreadhis = 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_showfile.setVisibility(View.GONE);
                    tv_filemsg.setText("");
                }
            });
            return;
        }

        if (!bluetooth.isconnect()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ReadHistoryinmetActivity.this);
                    dialog.setTitle(getString(R.string.dishi));
                    dialog.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent returnIntent = new Intent();
                            setResult(11,returnIntent);
                            finish();
                        }
                    });
                    dialog.setMessage(getString(R.string.请先连接设备蓝牙));
                    dialog.show();
                }
            });
            return;
        }

        // A fresh read clears all page state and starts at index 0, unlike the reconnect path,
        // which resumes from his_idx.
        posttype = 0;
        his_idx=0;
        his_cnt=0;
        his_list.clear();
        posttype = 0;
        needstopreadhis = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_read.setText(getString(R.string.停止));
            }
        });
        sendReadHis();

        Message message = uiHandler.obtainMessage();
        message.obj =getString(R.string.请等待结果返回);
        message.what = 1;
        uiHandler.sendMessage(message);
    }


    protected  void  sendReadHis(){
        byte[] metid = Utils.GetByteAddr(String.format("",meterInfo.getMeterID()));
        // Request frame for one history page: 2 start bytes, 6 address bytes, command bytes, 4
        // zero bytes, the 2-byte page index and 3 tail bytes. Bytes 23–24 receive the CRC of the
        // first 23 bytes.
        byte[] senddata=new byte[25];
        senddata[0]=0x2f;
        senddata[1]=0x6f;
        senddata[2]=metid[0];
        senddata[3]=metid[1];
        senddata[4]=metid[2];
        senddata[5]=metid[3];
        senddata[6]=metid[4];
        senddata[7]=metid[5];
        senddata[8]=0x18;
        senddata[9]=0x0a;
        senddata[10]=0x30;
        senddata[11]=0x30;
        senddata[12]=0x39;
        senddata[13]=0x39;
        senddata[14]=0x00;
        senddata[15]=0x00;
        senddata[16]=0x00;
        senddata[17]=0x00;
        //增加sn起始序列号
        int sn=his_idx;
        // The page index is stored big-endian in two bytes; for example his_idx = 300 gives 0x01
        // then 0x2C. Values above 65535 do not fit.
        senddata[18]=(byte)(sn/256);
        senddata[19]=(byte)(sn%256);
        senddata[20]=0x21;
        senddata[21]=0x0d;
        senddata[22]=0x0a;
        senddata[23]=0x00;
        senddata[24]=0x00;
        //crc16
        int[] crc = Utils.crc16(senddata,0,23);;
        senddata[23]=(byte) crc[0];
        senddata[24]=(byte) crc[1];
        bluetooth.easySendData(bluetooth.bytesToHexString(senddata), true);
    }

    //内嵌式异步回调类
    public class updateHistroyFromMeterCallback extends Callback<Map> {
        /**
         * Hides the waiting dialog and reads the server's JSON. A result of 200 shows a success
         * text; any other code is turned into a message by ErrorCodeUtils. Each UI change goes
         * through runOnUiThread.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            //jsonObject来获取服务器返回的result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitingDialog.dismiss();
                }
            });
            Map resobj = null;
            // If reading or parsing throws, including a missing "result" value, this default text
            // is shown and resobj may still be null.
            String showret=getString(R.string.qingqiushibai);
            try{
                String ret = response.body().string();
                response.headers().toString();
                resobj = JSONObject.parseObject(ret);
                showret=((Integer)resobj.get("result")==200)
                        ? getString(R.string.上传成功):
                        ErrorCodeUtils.getError(ReadHistoryinmetActivity.this, (Integer) resobj.get("result"),resobj.get("value"));
            }catch (Exception e){
            }
            String finalShowret = showret;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ReadHistoryinmetActivity.this);
                    dialog.setTitle(getString(R.string.dishi));
                    dialog.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the upload result opens the share sheet for the CSV
                            // written just before the upload.
                            onClickShowFile();
                        }
                    });
                    dialog.setMessage(finalShowret);
                    dialog.show();
                }
            });
            return resobj;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Failures reach the user as a what = 2 message, shown as a toast by uiHandler.
            waitingDialog.dismiss();
            Message message = uiHandler.obtainMessage();
            message.obj = getString(R.string.requestfailed)+e.getMessage();
            message.what = 2;
            uiHandler.sendMessage(message);
            Log.e("TAG", getString(R.string.requestfailed)+e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id)
        {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Turns the collected pages into CSV rows, one per 30-character record, and keeps the first
     * record of each hour for the upload. The file and upload happen only when at least one record
     * exists.
     */
    private void dealHisData(){
        // 表头
        List<List<String>> realData=new ArrayList<>();
        realData.add(new ArrayList<>(Arrays.asList(getString(R.string.包数),getString(R.string.时间),getString(R.string.表号), getString(R.string.电量)+"", getString(R.string.电压)+"", getString(R.string.电流)+"", getString(R.string.频率)+"", getString(R.string.功率)+"")));
        String tm1="",tm2="";
        //按小时去重后上传的记录
        List<String> hisDateList=new ArrayList<>();
        List<String> hisDateConuter=new ArrayList<>();
        // Each entry of his_list holds every record of one page, so integer division gives that
        // page's record count.
        for (String hhh :his_list){//每一次大循环是一整个大数据块
            int pagecnt=hhh.length()/30;
            for (int i=0;i<pagecnt;i++){//中循环是每一次数据块内的数据量
                List<String> oneBody=new ArrayList<>();
                // The record fields are, by hex offset: minute 0–1, hour 2–3, day 4–5, month 6–7,
                // two-digit year 8–9. These are followed by three 2-byte and one 1-byte values and
                // a 3-byte value at 24–29.
                String yyyy="20"+String.format("",Integer.parseInt(hhh.substring(30*i+8,30*i+10),16));
                String MM=String.format("",Integer.parseInt(hhh.substring(30*i+6,30*i+8),16));
                String dd=String.format("",Integer.parseInt(hhh.substring(30*i+4,30*i+6),16));
                String hh=String.format("",Integer.parseInt(hhh.substring(30*i+2,30*i+4),16));
                String mm=String.format("",Integer.parseInt(hhh.substring(30*i+0,30*i+2),16));
                // The first column repeats the meter's reported page count on every row, not the
                // record's own position.
                oneBody.add(his_cnt+"");
                oneBody.add(yyyy+"-"+MM+"-"+dd+" "+hh+":"+mm+":00");
                oneBody.add(tv_metid.getText()+"");
                // The 3-byte value and the first two 2-byte values are divided by 100, for example
                // hex 0898 = 2200 becomes 22.0. The 1-byte value and the last 2-byte value are
                // written unscaled.
                oneBody.add(Integer.parseInt(hhh.substring(30*i+24,30*i+30),16)/100d+"");
                oneBody.add(Integer.parseInt(hhh.substring(30*i+10,30*i+14),16)/100d+"");
                oneBody.add(Integer.parseInt(hhh.substring(30*i+14,30*i+18),16)/100d+"");
                oneBody.add(Integer.parseInt(hhh.substring(30*i+18,30*i+20),16)+"");
                oneBody.add(Integer.parseInt(hhh.substring(30*i+20,30*i+24),16)+"");
                realData.add(oneBody);
                // tm1 and tm2 are overwritten for every page, so the summary shows the first and
                // last record times of the last page. A last page with a single record leaves tm2
                // from an earlier page, or empty.
                if (i==0){//first
                    tm1=yyyy+"-"+MM+"-"+dd+" "+hh+":"+mm+":00";
                }
                else if (i==pagecnt-1){//last
                    tm2=yyyy+"-"+MM+"-"+dd+" "+hh+":"+mm+":00";
                }
                //每小时只保留第一条数据
                if (!hisDateConuter.contains(yyyy+MM+dd+hh)){
                    // The hour key is built from the year, month, day and hour strings. The raw
                    // 30-character record is uploaded, not the formatted row, and later records in
                    // the same hour are dropped.
                    hisDateConuter.add(yyyy+MM+dd+hh);
                    hisDateList.add(hhh.substring(30*i+0,30*i+30));
                }
            }
        }
        // Size 1 means only the header row exists, in which case no file, message or upload is
        // produced and the read button keeps its stop label.
        if (realData.size()>1){
            // 创建文件名
            Calendar c = Calendar.getInstance();
            // The file name is built from the current date and time fields followed by ".csv".
            String filername=""+String.format("",c.get(Calendar.YEAR))+String.format("",c.get(Calendar.MONTH)+1)+String.format("",c.get(Calendar.DAY_OF_MONTH))
                    +String.format("",c.get(Calendar.HOUR_OF_DAY))
                    +String.format("",c.get(Calendar.MINUTE))
                    +String.format("",c.get(Calendar.SECOND))+".csv";
            // The row count subtracts one for the header row.
            String msg=tm1+" "+getString(R.string.到)+" "+tm2+" "+ getString(R.string.共)+" "+(realData.size()-1)+" "+getString(R.string.行数据);

            //更新UI 再传数据
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resetting needstopreadhis here returns the read button to idle once the data
                    // is complete.
                    needstopreadhis = -1;
                    btn_read.setText(getString(R.string.读取历史数据));
                    tv_showfile.setVisibility(View.VISIBLE);
                    tv_filemsg.setText(getString(R.string.生成文件成功)+": "+filername);
                    tv_result.setText(msg);
                }
            });
            //保存文件并更新服务器数据
            onExportExcel(realData,filername,hisDateList);
        }
    }

    /**
     * 导出csv文件
     * List<List<String >>
     */
    public void onExportExcel(List<List<String>> realData,String filename,List<String>  hisDateList) {
        // Writes one line per row into the app's external files directory. Values are joined with
        // commas without quoting, so a comma inside a value would shift columns.
        try {
            File fpath = getExternalFilesDir(null);
            file = new File(fpath, filename);
            FileWriter writer = new FileWriter(file);



            // 向文件写入内容
            for (List<String> row : realData) {
                writer.append(String.join(",", row));
                writer.append("\n");
            }
            writer.flush();
            writer.close();
            // The upload starts only after the file is written and closed; an IOException skips
            // the upload.
            updateHistroyFromMeter(hisDateList);
        } catch (IOException e) {
            // 异常处理
            file=null;
            // On failure the share link and file message are cleared, so onClickShowFile reports
            // that no records have been read.
            tv_showfile.setVisibility(View.GONE);
            tv_filemsg.setText("");
            showProblem( getString(R.string.保存失败));
        }
    }

    /**
     * Shows the waiting dialog and posts the login ID, meter ID and the hourly record list as
     * JSON. The reply is handled by updateHistroyFromMeterCallback.
     */
    protected  void  updateHistroyFromMeter(final List<String>  hisDateList){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingDialog.show();
            }
        });
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("metid",meterInfo.getMeterID().toString());
        jsonObject.put("hists", hisDateList);
        // The connect, read and write timeouts are each 30000 ms.
        OkHttpUtils.postString()
                .url(Host.updateHistroyFromMeterUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().connTimeOut(30000).readTimeOut(30000)
                .writeTimeOut(30000)
                .execute(new updateHistroyFromMeterCallback());
    }


    // 弹出分享
    public void onClickShowFile() {
        // Sharing needs a file from a successful export; otherwise the user is asked to read
        // records first.
        if (file==null){
            showProblem( getString(R.string.请先读取记录));
            return;
        }
        //拿到uri
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        //分享
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The read grant lets the app chosen in the chooser open the content URI that FileProvider
        // created for the CSV file.
        intent.setType( "application/*");

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, getString(R.string.保存文件)));
    }

    /**
     * Wraps dialog creation in runOnUiThread so that the Bluetooth and HTTP callbacks can call it.
     */
    private  void showProblem(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ReadHistoryinmetActivity.this);
                dialog.setTitle(getString(R.string.dishi));
                dialog.setPositiveButton(getString(R.string.haode),null);
                dialog.setMessage(message);
                dialog.show();
            }
        });
    }

    /**
     * Created as a field, so it is bound to the thread that constructs the activity; messages
     * posted from callbacks are handled there.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // what = 0 shows the text and closes the screen with result 11; what = 1 and what
                // = 2 only show a toast.
                case 0: {
                    String obj = (String) message.obj;
                    if (obj != null)
                        Toast.makeText(ReadHistoryinmetActivity.this, obj, Toast.LENGTH_SHORT).show();

                    Intent returnIntent = new Intent();
                    setResult(11,returnIntent);
                    finish();
                }
                break;
                case  1:{
                    String obj = (String) message.obj;
                    if (obj != null)
                        Toast.makeText(ReadHistoryinmetActivity.this, obj, Toast.LENGTH_SHORT).show();
                }
                break;
                case 2: {
                    String obj = (String) message.obj;
                    if (obj != null)
                        Toast.makeText(ReadHistoryinmetActivity.this, obj, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Returning false lets Handler also run its own handleMessage after this callback.
            return false;
        }
    });
}
