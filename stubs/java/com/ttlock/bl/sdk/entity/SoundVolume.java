// Stand-in for the TTLock SDK: the lock sound settings setLockSoundWithSoundVolume takes, each
// with its value: -1 sound on, 0 sound off, 1 to 5 the volume level.
package com.ttlock.bl.sdk.entity;

public enum SoundVolume {
    ON(-1),
    OFF(0),
    FIRST_LEVEL(1),
    SECOND_LEVEL(2),
    THIRD_LEVEL(3),
    FOUTH_LEVEL(4),
    FIFTH_LEVEL(5);

    private final int value;

    SoundVolume(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
