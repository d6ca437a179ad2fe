// Stand-in for the outside part of the bririvan ad SDK: the answer of a template ad load (info
// flow, banner, interstitial).
package com.bririvan.sdk.platform.interfaces.ad;

import com.bririvan.sdk.common.code.ErrorResult;

public interface DMLoadTemplateAdListener {
    void onFailed(ErrorResult errorResult, String message);
}
