/*
 * Callback contract that delivers a list of string results.
 */
package com.evdavan.william.evdavan;

import java.util.List;

interface GetServicesCallback {

    void callback(List<String> response);

}
