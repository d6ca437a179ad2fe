// Stand-in for the outside part of the bririvan ad SDK: an ad session; whoever wants to know how
// long the app was in the background implements DurationReceiver (AppMonitor hands it over).
package com.bririvan.sdk.core;

public class AdSession {
    public interface DurationReceiver {
        void setDuration(long duration);
    }
}
