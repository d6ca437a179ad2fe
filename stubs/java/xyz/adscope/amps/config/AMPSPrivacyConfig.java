// Stand-in for the AMPS ("beizi") ad SDK: what the app lets the ad SDK read; the app overrides
// these answers.
package xyz.adscope.amps.config;

public class AMPSPrivacyConfig {
    public boolean isCanUsePhoneState() {
        return false;
    }
}
