package com.bririvan.sdk.lifecycle;

import android.content.Context;

import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.platform.base.AbstractChannel;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.util.Logger;

import java.util.List;

/**
 * Loads a banner ad for AdLoaderManager. AbstractChannel offers no call that loads an ad, so no
 * channel can fill the request: it ends at once in the listener's onFailed with
 * ErrorResult.failed() and a message naming the code id and the number of channels.
 */
public class BannerAdLoader {

    public void load(Context context, DMAdConfig config, List<AbstractChannel> channels, DMLoadTemplateAdListener listener) {
        String codeId = config == null ? null : config.getCodeId();
        int count = channels == null ? 0 : channels.size();
        String message = "banner ad " + codeId + ": no channel filled (" + count + " channels)";
        Logger.info(message);
        if (listener != null) {
            listener.onFailed(ErrorResult.failed(), message);
        }
    }
}
