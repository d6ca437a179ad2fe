// Stand-in for the ESPTouch v2 library: the provisioning request, built with Builder from the
// access point's SSID, BSSID and password. It only holds the bytes; the stand-in provisioner
// sends nothing on any network.
package com.espressif.iot.esptouch2.provision;

import android.content.Context;

public class EspProvisioningRequest {
    private final byte[] ssid;
    private final byte[] bssid;
    private final byte[] password;

    private EspProvisioningRequest(Builder builder) {
        this.ssid = builder.ssid;
        this.bssid = builder.bssid;
        this.password = builder.password;
    }

    public static class Builder {
        private byte[] ssid;
        private byte[] bssid;
        private byte[] password;

        public Builder(Context context) {
        }

        /** The access point's SSID; may be null. */
        public Builder setSSID(byte[] ssid) {
            this.ssid = ssid;
            return this;
        }

        /** The access point's 6-byte BSSID. */
        public Builder setBSSID(byte[] bssid) {
            this.bssid = bssid;
            return this;
        }

        /** The access point's password; null for an open network. */
        public Builder setPassword(byte[] password) {
            this.password = password;
            return this;
        }

        public EspProvisioningRequest build() {
            return new EspProvisioningRequest(this);
        }
    }
}
