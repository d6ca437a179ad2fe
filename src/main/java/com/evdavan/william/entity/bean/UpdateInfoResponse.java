/*
 * A plain serializable bean holding one set of values as boxed Integer and String fields, each
 * with a matching getter and setter and no other logic. The accessor names keep the all-capital
 * field names. Each name starts with two capitals, so JavaBeans introspection reports the property
 * names unchanged, such as VID or WHATSNEW_EN.
 */
package com.evdavan.william.entity.bean;

import java.io.Serializable;

public class UpdateInfoResponse implements Serializable {
    /**
     * Integer fields are boxed, so each stays null until set, and unboxing an unset value into an
     * int throws NullPointerException.
     */
    private Integer VID;
    private Integer VERSIONTPE;
    private String VERSION;
    /**
     * Both time values are kept as plain strings, with no parsing or format check in this class.
     */
    private String CREATETIME;
    private String BUILDTIME;
    private String URL;
    private String WHATSNEW;
    private String REMAEK;
    private Integer UPDATEID;
    private Integer UPDATEFORCE;
    /**
     * Stored apart from WHATSNEW; neither getter falls back to the other when its own value is
     * null.
     */
    private String WHATSNEW_EN;
    private Integer DEVICETYPE;
    /**
     * VERSIONCODE is an Integer while VERSION is a String, so the two are set separately and
     * nothing here keeps them consistent.
     */
    private Integer VERSIONCODE;

    public Integer getVID() {
        return VID;
    }

    public void setVID(Integer VID) {
        this.VID = VID;
    }

    public Integer getVERSIONTPE() {
        return VERSIONTPE;
    }

    public void setVERSIONTPE(Integer VERSIONTPE) {
        this.VERSIONTPE = VERSIONTPE;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }

    public void setCREATETIME(String CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public String getBUILDTIME() {
        return BUILDTIME;
    }

    public void setBUILDTIME(String BUILDTIME) {
        this.BUILDTIME = BUILDTIME;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getWHATSNEW() {
        return WHATSNEW;
    }

    public void setWHATSNEW(String WHATSNEW) {
        this.WHATSNEW = WHATSNEW;
    }

    public String getREMAEK() {
        return REMAEK;
    }

    public void setREMAEK(String REMAEK) {
        this.REMAEK = REMAEK;
    }

    public Integer getUPDATEID() {
        return UPDATEID;
    }

    public void setUPDATEID(Integer UPDATEID) {
        this.UPDATEID = UPDATEID;
    }

    public Integer getUPDATEFORCE() {
        return UPDATEFORCE;
    }

    public void setUPDATEFORCE(Integer UPDATEFORCE) {
        this.UPDATEFORCE = UPDATEFORCE;
    }

    public String getWHATSNEW_EN() {
        return WHATSNEW_EN;
    }

    public void setWHATSNEW_EN(String WHATSNEW_EN) {
        this.WHATSNEW_EN = WHATSNEW_EN;
    }

    public Integer getDEVICETYPE() {
        return DEVICETYPE;
    }

    public void setDEVICETYPE(Integer DEVICETYPE) {
        this.DEVICETYPE = DEVICETYPE;
    }

    public Integer getVERSIONCODE() {
        return VERSIONCODE;
    }

    public void setVERSIONCODE(Integer VERSIONCODE) {
        this.VERSIONCODE = VERSIONCODE;
    }
}
