// Stand-in for the outside part of the bririvan ad SDK: one ad network ("channel") the SDK
// loads ads through. The app adds none; each network's own SDK would subclass this.
package com.bririvan.sdk.platform.base;

import android.app.Activity;
import android.content.Context;

import com.bririvan.sdk.common.config.DMConfig;

public abstract class AbstractChannel {
    public abstract String name();

    public abstract void initChannelSdk(Context context, DMConfig config);

    public abstract void requestPermissions(Activity activity);
}
