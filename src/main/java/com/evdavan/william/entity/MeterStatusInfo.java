package com.evdavan.william.entity;

/**
 * Status label of a meter in two parts (for example "online" and "(power on)") with a text
 * colour for each part, as built by Utils.
 */
public class MeterStatusInfo {

    private String stat1;
    private String stat2;
    private int color1;
    private int color2;

    public String getStat1() {
        return stat1;
    }

    public void setStat1(String stat1) {
        this.stat1 = stat1;
    }

    public void setStat2(String stat2) {
        this.stat2 = stat2;
    }

    public void setColor1(int color1) {
        this.color1 = color1;
    }

    public void setColor2(int color2) {
        this.color2 = color2;
    }
}
