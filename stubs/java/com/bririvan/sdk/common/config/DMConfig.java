// Stand-in for the outside part of the bririvan ad SDK: the SDK-wide settings handed to each
// channel when it is initialised.
package com.bririvan.sdk.common.config;

public class DMConfig {
}
