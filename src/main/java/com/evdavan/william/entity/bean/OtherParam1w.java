/*
 * Declares an empty Serializable class whose instances hold no state.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class OtherParam1w implements Serializable {}
