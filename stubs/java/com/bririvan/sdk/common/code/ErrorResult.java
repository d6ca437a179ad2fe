// Stand-in for the outside part of the bririvan ad SDK: the error code an ad listener gets.
package com.bririvan.sdk.common.code;

public class ErrorResult {
    private static final int FAILED = -1;

    private final int code;

    private ErrorResult(int code) {
        this.code = code;
    }

    /** The general failure: the ad could not be requested or loaded. */
    public static ErrorResult failed() {
        return new ErrorResult(FAILED);
    }
}
