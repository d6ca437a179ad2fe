/*
 * Adds nothing of its own to Utils; its only constructor just calls the superclass constructor.
 */
package com.evdavan.william.utils;

public class BaseUtils extends Utils {
    public BaseUtils() {
        super();
    }
}
