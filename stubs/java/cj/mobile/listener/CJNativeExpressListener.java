// Stand-in for the CJ ("lingye") ad SDK: the events of a native express ad. The stand-in has no
// ads, so a load only ever ends in onError, on the main looper.
package cj.mobile.listener;

import android.view.View;

public interface CJNativeExpressListener {
    void onShow(View view);

    void onError(String code, String message);

    void onClick(View view);

    void onClose(View view);

    void loadSuccess(View view);
}
