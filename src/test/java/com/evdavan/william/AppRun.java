/*
 * Runs the app end to end under Robolectric with native graphics, printing and capturing each
 * screen it reaches. launch() opens the launcher and waits for the log-in screen. show() prints
 * every visible text of the window, or its hint in brackets, and does the same for each showing
 * dialog. It then renders the window into a 1080 by 1920 PNG under target/screens, named after the
 * activity class. Only when the account system property is set does run() log in, wait for the
 * home screen and for the server log to hold a getSumm request, and show that screen too.
 */
package com.evdavan.william;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.LoginActivityEx;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app from its launcher against the server stand-in,
 * printing each screen's text and saving a screenshot of it in target/screens. With
 * -Daccount=NAME -Dpassword=PSW it logs in and shows the home screen too.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTest {

    @Test
    public void run() throws Exception {
        System.out.println("server stand-in at " + server.baseUrl());
        LoginActivityEx login = launch();
        show(login);
        String account = System.getProperty("account");
        // Without the account property the run stops after the log-in screen, so no credentials
        // are sent.
        if (account == null) {
            return;
        }
        submitLogin(login, account, System.getProperty("password", ""), true);
        HomePageActivity home = waitForNext(login, HomePageActivity.class);
        waitUntil("home summary", () -> server.log.stream().anyMatch(l -> l.startsWith("getSumm")));
        Thread.sleep(300);
        idle();
        show(home);
    }

    /** Prints the texts of the activity and of a dialog over it, and saves a screenshot. */
    static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("=== " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("--- dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // The decor view is measured and laid out at exactly the bitmap's 1080 by 1920 pixels
        // before drawing, so the drawn content fills the whole bitmap at that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with their whole subtree, because the
        // recursion below is never reached for them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
