// Stand-in for the TTLock SDK: what the stand-in lock answers to controlLock (the action it
// carried out, its battery level and the time it did so).
package com.ttlock.bl.sdk.entity;

public class ControlLockResult {
    private final int controlAction;
    private final int battery;
    private final long lockTime;

    public ControlLockResult(int controlAction, int battery, long lockTime) {
        this.controlAction = controlAction;
        this.battery = battery;
        this.lockTime = lockTime;
    }

    public int getBattery() {
        return battery;
    }
}
