// Stand-in for the yzq zxing QR scanner library: there is no camera here, so this screen lets
// the code be typed instead of scanned. OK returns RESULT_OK with the text in the extra
// "codedContent", as a scan does; Back returns RESULT_CANCELED. Built in code, no layout.
package com.yzq.zxinglibrary.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class CaptureActivity extends AppCompatActivity {
    private static final String CODED_CONTENT = "codedContent";

    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("QR code");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        codeText = new EditText(this);
        codeText.setHint("QR code content");
        codeText.setSingleLine(true);
        layout.addView(codeText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(CODED_CONTENT, codeText.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(okButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }
}
