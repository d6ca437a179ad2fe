/*
 * Runs a payment page in a WebView, loading the "weburl" extra with JavaScript on, and watches
 * navigation to decide the outcome. WebViewClientDemo intercepts three kinds of URL: a cancel
 * return and an index or list page each show a dialog through goback that closes the screen, and
 * the bill page opens RechargeSuccessActivity with the "billData" extra. When that activity
 * finishes with result 1, onActivityResult passes result 1 to this screen's caller and finishes as
 * well.
 */
package com.evdavan.william.evdavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class RechargeRmbActivity extends AppCompatActivity {
    WebView web_view;
    String billData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_webview);
        billData = getIntent().getStringExtra("billData");

        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1, which RechargeSuccessActivity sets from its finish button, closes
        // this screen; any other result leaves the WebView showing.
        if (resultCode==1){
            setResult(1,null);
            finish();
        }
    }

    private void initView() {
        Toolbar toolbar_pd  = (Toolbar) this.findViewById(R.id.toolbar_pd);
        toolbar_pd.setNavigationIcon(R.mipmap.back);
        toolbar_pd.setTitle("");
        toolbar_pd.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar_pd.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        web_view = (WebView)findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.loadUrl(getIntent().getStringExtra("weburl"));
        web_view.setWebViewClient(new WebViewClientDemo());
    }
    public class WebViewClientDemo extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.toLowerCase().contains("third_ccb/return_url.aspx?t=c")) {
                goback(getString(R.string.zfyjqx));
                return true;
            }else  if (url.toLowerCase().contains("wap/indexweb.aspx")||url.contains("wap/listmet.aspx")||
                    url.contains("wap/listroom.aspx")){
                goback(getString(R.string.zfsb));
                return true;
            }else if (url.toLowerCase().contains("metsellbill2.aspx")){
                Intent intent = new Intent(RechargeRmbActivity.this,RechargeSuccessActivity.class);
                intent.putExtra("billData",billData);
                intent.putExtra("newbill",true);
                // The request code 0 is not checked in onActivityResult; only the result code
                // decides what happens.
                startActivityForResult(intent,0);

                return true;
            }
            return false;
        }
    }
    public void goback(final String msg) {
        try{
            // runOnUiThread lets goback be called from any thread; the dialog's positive button
            // finishes this activity.
            runOnUiThread(() -> {
                AlertDialog.Builder  message = new AlertDialog.Builder(RechargeRmbActivity.this);
                message.setTitle(getString(R.string.dishi));
                message.setPositiveButton(getString(R.string.haode), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                message.setMessage(msg);
                message.show();
            });
        } catch (Exception e){
        }
    }
}
