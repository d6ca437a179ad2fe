/*
 * Keeps one OneClickUtil per string key and passes each call to the matching one, creating and
 * storing it on the first call for that key. The key is the tag's toString(), or the calling
 * method's name when the tag is null.
 */
package com.evdavan.william.utils;

import java.util.ArrayList;
import java.util.List;

public class AntiShake {
    private List<OneClickUtil> utils = new ArrayList<>();

    public AntiShake() {

    }

    public boolean check(Object tag) {
        String mName;
        if (tag == null) {
            // Stack index 0 is getStackTrace and index 1 is check(Object), so index 2 is whatever
            // called check(Object) directly.
            mName = Thread.currentThread().getStackTrace()[2].getMethodName();
        } else {
            mName = tag.toString();
        }
        // A linear search by key, so a repeated key reuses the stored instance; the shown code
        // never removes entries, so the list grows by one per distinct key.
        for (OneClickUtil u : utils) {
            if (u.getMethodName().equals(mName)) {
                return u.check();
            }
        }
        OneClickUtil mUtil = new OneClickUtil(mName);
        utils.add(mUtil);
        return mUtil.check();
    }

    public boolean check() {
        return check(null);
    }
}
