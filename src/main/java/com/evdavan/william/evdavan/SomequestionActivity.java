/*
 * Plays help clips and shows a help picture in place of a scrolling list of questions. Each tap on
 * one of the five play labels calls showvideo or showimg with a fixed number. That method loads
 * the matching raw resource and then swaps visibility so that only one of three panels shows: the
 * question scroll view, the video panel or the image panel. The two close labels reverse that
 * swap, and closing the video also stops playback.
 */
package com.evdavan.william.evdavan;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SomequestionActivity extends AppCompatActivity {

    /**
     * These views are looked up once in initView and read by every handler below, so initView must
     * run after setContentView and before any click can arrive.
     */
    VideoView videoView;
    ImageView img_view;
    TextView tv_closevideo, tv_closeimg;
    LinearLayout ll_showvideo, ll_showimg;
    ScrollView sl_showquestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_somequestion);
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_view);
        img_view = findViewById(R.id.img_view);
        tv_closevideo = findViewById(R.id.tv_closevideo);
        tv_closeimg = findViewById(R.id.tv_closeimg);
        ll_showvideo = findViewById(R.id.ll_showvideo);
        ll_showimg = findViewById(R.id.ll_showimg);
        sl_showquestion = findViewById(R.id.sl_showquestion);

        // The toolbar has an empty title, and its back arrow only finishes the activity, which
        // returns to the previous screen.
        Toolbar mToolBar = findViewById(R.id.toolbar_shared);
        mToolBar.setNavigationIcon(R.mipmap.back);
        mToolBar.setTitle("");
        mToolBar.setTitleTextColor(getResources().getColor(android.R.color.white));
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SomequestionActivity.this.finish();
            }
        });

        tv_closevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is stopped before the panel is hidden, so the clip does not keep
                // running while its panel is gone.
                videoView.stopPlayback();
                ll_showimg.setVisibility(View.GONE);
                ll_showvideo.setVisibility(View.GONE);
                sl_showquestion.setVisibility(View.VISIBLE);
            }
        });

        tv_closeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_showimg.setVisibility(View.GONE);
                ll_showvideo.setVisibility(View.GONE);
                sl_showquestion.setVisibility(View.VISIBLE);
            }
        });

        // Labels 1, 2, 4 and 5 open a clip, while label 3 opens the picture instead, so its number
        // goes to showimg.
        findViewById(R.id.tv_play1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showvideo(1);
            }
        });
        findViewById(R.id.tv_play2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showvideo(2);
            }
        });
        findViewById(R.id.tv_play3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showimg(3);
            }
        });
        findViewById(R.id.tv_play4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showvideo(4);
            }
        });
        findViewById(R.id.tv_play5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showvideo(5);
            }
        });
    }

    /**
     * Maps the label number to a raw video resource, addressed by an android.resource URI built
     * from the package name and the resource id. It then starts playback and shows only the video
     * panel. Only 1, 2, 4 and 5 set a URI, and any other value keeps whatever URI the view already
     * held.
     */
    private void showvideo(int i) {
        //创建媒体控制器
        MediaController mediaController = new MediaController(this);
        // A new controller is attached on each call and replaces the one from the previous clip.
        videoView.setMediaController(mediaController);

        if (i == 1) {
            //设置视频文件的地址
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fan);
            videoView.setVideoURI(uri);
        } else if (i == 2) {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.installchangliu);
            videoView.setVideoURI(uri);
        } else if (i == 4) {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.iccluster);
            videoView.setVideoURI(uri);
        } else if (i == 5) {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.screenimg);
            videoView.setVideoURI(uri);
        }

        // start() comes right after setVideoURI, because VideoView holds the start request until
        // the media is prepared.
        videoView.start();
        ll_showimg.setVisibility(View.GONE);
        ll_showvideo.setVisibility(View.VISIBLE);
        sl_showquestion.setVisibility(View.GONE);
    }

    /**
     * Only 3 sets a picture, and any other value shows the image panel with whatever image it last
     * held.
     */
    private void showimg(int i) {
        if (i == 3) {
            img_view.setImageResource(R.raw.showwatervol);
        }
        ll_showimg.setVisibility(View.VISIBLE);
        ll_showvideo.setVisibility(View.GONE);
        sl_showquestion.setVisibility(View.GONE);
    }
}
