// Stand-in for the outside part of the bririvan ad SDK: the settings of one ad request; its code
// id names the ad slot.
package com.bririvan.sdk.common.config;

public class DMAdConfig {
    private final String codeId;

    public DMAdConfig(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }
}
