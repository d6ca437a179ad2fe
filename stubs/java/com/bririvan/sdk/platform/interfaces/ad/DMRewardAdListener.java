// Stand-in for the outside part of the bririvan ad SDK: the answer of a reward video ad load.
package com.bririvan.sdk.platform.interfaces.ad;

import com.bririvan.sdk.common.code.ErrorResult;

public interface DMRewardAdListener {
    void onLoadFail(ErrorResult errorResult, String message);
}
