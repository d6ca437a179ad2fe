/*
 * Builds the share screen. A store-page link made from the app's package name is shown as text and
 * as a QR code, and the share button sends the app name plus that link through a chooser.
 */
package com.evdavan.william.evdavan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shares the app: shows a QR code of its store page, the same page UpdateAppActivity opens, and
 * hands the link to the system's share sheet.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_shared);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The package name comes from getPackageName, so each build shares the page of its own
        // application id.
        final String link = "http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName();
        ((TextView) findViewById(R.id.tv_til)).setText(link);
        // The QR code is square, with a side of half the screen width; a screen 1080 pixels wide
        // gives a 540 by 540 bitmap.
        int size = getResources().getDisplayMetrics().widthPixels / 2;
        ((ImageView) findViewById(R.id.img_qr)).setImageBitmap(QrCodeActivity.createQRCodeBitmap(link, size, size,
                "UTF-8", "H", "1", Color.BLACK, Color.WHITE, null, 0.2f));
        ((Button) findViewById(R.id.btn_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain offers the message to any app that takes plain text,
                // and the chooser shows the fenxiangapp title.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + link);
                startActivity(Intent.createChooser(intent, getString(R.string.fenxiangapp)));
            }
        });
    }
}
