/*
 * Holds the state of one meter as a flat bean: ids and names, price fields, reading fields, status
 * text, device and SIM settings, and link fields. Most members are plain getter/setter pairs that
 * store values unchanged. The constructor gives four Integer fields a starting 0. setdata fills a
 * block of reading fields in one call and then derives MeterType from the meter id through
 * MeterTypeUtils. Any field that setdata does not receive keeps its prior value unless its own
 * setter is called.
 */
package com.evdavan.william.entity.bean;

import com.evdavan.william.utils.MeterTypeUtils;

import java.io.Serializable;
import java.util.Date;

public class MeterResponse implements Serializable {
    /**
     * Fixed at 1L; keep it unchanged so serialized copies stay readable after compatible field
     * edits.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Besides identifying the meter, this value decides MeterType when setdata runs, because the
     * id is checked as text.
     */
    private Long MeterID;//主键id
    private Long UserID;//所属用户
    private String Name;//仪表名
    private String Tel;
    private String Note;
    private String priceN;
    private Float warmKwh;

    private Integer PriceMul;//统计模式
    private Integer PriceID;
    private Integer pmtp;
    private String pmnm;
    private Integer iswifimeter;
    private Integer powerGate;

    private String PriceName;//统计模式 名
    /**
     * Price and the two PriceOth values are Float, so they carry single-precision rounding: 0.1f
     * is stored as roughly 0.100000001, which matters when totals are summed or compared exactly.
     */
    private Float Price;//统计模式 价
    private Float PriceOth;//统计模式 价
    private Float PriceOth2;//统计模式 价
    private String PriceOthN;//统计模式 名
    private String PriceOthN2;//统计模式 名
    private Float s_enablekwh;//仪表走字读数
    private Float s_totalkwh;//仪表剩余电量
    /**
     * A java.util.Date kept by reference; setS_datetime stores the caller's object, so later
     * changes to it show through getS_datetime.
     */
    private Date s_datetime;//仪表最近上报时间
    private Integer s_rs;//仪表继电器状态（0为断开,1位闭合）
    private String userName;
    private Integer type;//仪表类型
    private Integer result;
    private Integer T_Status;//仪表表状态（0为正常）
    private String met_status;//仪表表状态
    private String met_timespan;//上报周期
    private String typeName;//仪表类型名
    /**
     * setdata writes only 0 or 1 here, from the id check; setMeterType stores whatever it is
     * given, null included.
     */
    private Integer MeterType;//仪表类型 0水表1电表2燃气表
    /**
     * Kept as text rather than a number, so no parsing or range check happens in this class.
     */
    private String SellMin;//售电下限,售水下限
    private Integer meterModel;//仪表型号
    private Integer st;// 0为普通，1为启用长流水提醒
    /**
     * Primitive boolean, so it starts false and cannot be null, unlike the Integer flags around
     * it.
     */
    private boolean checked;//选中状态（批量操作用到）
    /**
     * A nullable Float with no range check here.
     */
    private Float precent;//透支百分比
    private Integer group;
    /**
     * Starts at 0 from the constructor, but setIsLovest accepts null, so a reader cannot rely on a
     * non-null value after a set.
     */
    private Integer isLovest;
    private Integer ratio;
    private Float temper;//取暖器温度
    private Integer priceInMet;// 1为启用仪表价格（仪表上有时）

    private Integer gtOn;//只在用户卡费充值记录使用 用gtOn当互备注册表id
    private Integer gtOff;//只在用户卡费充值记录使用 用gtOff当互备默认合表id,
    private Float tom;// 透支金额
    private Float enm;// 远程控制功能启用 为1,
    /**
     * Starts at 0. Its accessors are named getWifi_set and setWifi_set, so bean introspection sees
     * the property as wifi_set rather than wifiset; keep both accessor names paired when renaming.
     */
    private Integer wifiset;// wifi走向历史没意义，（需要当作查询）
    /**
     * Starts at 0 from the constructor, while unset Integer fields without an initializer start
     * null.
     */
    private Integer hisinmet;
    private Integer s;// 0为普通，1为闭阀启用,2为印花税
    private Integer steal;// 梯度电价 1为启用
    private Integer tswitch;// 温控器开关
    private String ccid;// sim卡ccid
    private Integer xinhao;// sim卡信号
    private Integer othflag;

    /**
     * metcon and metconn, like metsub and metsubn, pair a Long with a String that are set
     * independently; nothing here keeps each pair in step.
     */
    private Long metcon;//联机时用
    private String metconn;//联机时用
    private Long metsub;
    private String metsubn;
    private Integer canBlue;//是否支持蓝牙 0、支 1、不支
    /**
     * volH and volL are independent Float values; nothing here checks that volH stays above volL.
     */
    private Float volH;//超压电压
    private Float volL;//欠压电压
    private Float mprice;//电表总金额 隶属于metname,这里为方便JSON合用
    private Integer gateway;//对仪表路由器设置 0 - 正常仪表 1 - ESP8266路由器 2 - ESP8266-上传通用继电器协议 50－周指无线网关 51的奇数倍－子设备 可再用 52的偶数倍－预留  100－NB直连透传模式 150～150 - WIFI可变platformID

    /**
     * A String, not a Date, so the stored text is returned unchanged with no date handling.
     */
    private String ccid_duetime;//nb流量截止日期
    private Integer ccid_ispay;//是否已付流量卡费，已付为1，

    /**
     * Sets isLovest, ccid_ispay, wifiset and hisinmet to 0 so these four read as 0 rather than
     * null on a new object. Every other wrapper field, MeterType included, stays null until set.
     */
    public MeterResponse() {
        this.isLovest = 0;
        this.ccid_ispay = 0;
        this.wifiset = 0;
        this.hisinmet=0;
    }

    public Long getMeterID() {
        return MeterID;
    }

    public void setMeterID(Long meterID) {
        MeterID = meterID;
    }

    public Integer getPriceMul() {
        return PriceMul;
    }

    public void setPriceMul(Integer priceMul) {
        PriceMul = priceMul;
    }

    public Integer getPriceID() {
        return PriceID;
    }

    public void setPriceID(Integer priceID) {
        PriceID = priceID;
    }

    public Integer getPmtp() {
        return pmtp;
    }

    public void setPmtp(Integer pmtps) {
        pmtp = pmtps;
    }

    public String getPmnm() {
        return pmnm;
    }

    public void setPmnm(String pmnms) {
        pmnm = pmnms;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public Integer getIswifimeter() {
        return iswifimeter;
    }

    public void setIswifimeter(Integer iswifimeter) {
        this.iswifimeter = iswifimeter;
    }

    public Float getWarmKwh() {
        return warmKwh;
    }

    public void setWarmKwh(Float warmKwh) {
        this.warmKwh = warmKwh;
    }

    public Integer getPowerGate() {
        return powerGate;
    }

    public void setPowerGate(Integer powerGate) {
        this.powerGate = powerGate;
    }

    public Long getUserID() {
        return UserID;
    }

    public void setUserID(Long userID) {
        UserID = userID;
    }

    public String getPriceN() {
        return priceN;
    }

    public void setPriceN(String priceN) {
        this.priceN = priceN;
    }

    public String getPriceName() {
        return PriceName;
    }

    public void setPriceName(String priceName) {
        PriceName = priceName;
    }

    public Float getPrice() {
        return Price;
    }

    public void setPrice(Float price) {
        Price = price;
    }

    public Float getPriceOth() {
        return PriceOth;
    }

    public void setPriceOth(Float priceOth) {
        PriceOth = priceOth;
    }

    public Float getPriceOth2() {
        return PriceOth2;
    }

    public void setPriceOth2(Float priceOth2) {
        PriceOth2 = priceOth2;
    }

    public String getPriceOthN() {
        return PriceOthN;
    }

    public void setPriceOthN(String priceOthN) {
        PriceOthN = priceOthN;
    }

    public String getPriceOthN2() {
        return PriceOthN2;
    }

    public void setPriceOthN2(String priceOthN2) {
        PriceOthN2 = priceOthN2;
    }

    public Float getS_enablekwh() {
        return s_enablekwh;
    }

    public void setS_enablekwh(Float s_enablekwh) {
        this.s_enablekwh = s_enablekwh;
    }

    public Float getS_totalkwh() {
        return s_totalkwh;
    }

    public void setS_totalkwh(Float s_totalkwh) {
        this.s_totalkwh = s_totalkwh;
    }

    public Date getS_datetime() {
        return s_datetime;
    }

    public void setS_datetime(Date s_datetime) {
        this.s_datetime = s_datetime;
    }

    public Integer getS_rs() {
        return s_rs;
    }

    public void setS_rs(Integer s_rs) {
        this.s_rs = s_rs;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Integer getT_Status() {
        return T_Status;
    }

    public void setT_Status(Integer t_Status) {
        T_Status = t_Status;
    }

    public String getMet_status() {
        return met_status;
    }

    public void setMet_status(String met_status) {
        this.met_status = met_status;
    }

    public String getMet_timespan() {
        return met_timespan;
    }

    public void setMet_timespan(String met_timespan) {
        this.met_timespan = met_timespan;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Integer getMeterType() {
        return MeterType;
    }

    public void setMeterType(Integer meterType) {
        MeterType = meterType;
    }

    public String getSellMin() {
        return SellMin;
    }

    public void setSellMin(String sellMin) {
        SellMin = sellMin;
    }

    public Integer getMeterModel() {
        return meterModel;
    }

    public void setMeterModel(Integer meterModel) {
        this.meterModel = meterModel;
    }

    /**
     * Uses the is-prefix for the primitive boolean, so bean introspection reads it as the property
     * checked.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Float getPrecent() {
        return precent;
    }

    public void setPrecent(Float precent) {
        this.precent = precent;
    }

    public Integer getGroup() {
        return group;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }

    public Integer getIsLovest() {
        return isLovest;
    }

    public void setIsLovest(Integer lovest) {
        isLovest = lovest;
    }

    public Integer getRatio() {
        return ratio;
    }

    public void setRatio(Integer ratio) {
        this.ratio = ratio;
    }

    public Float getTemper() {
        return temper;
    }

    public void setTemper(Float temper) {
        this.temper = temper;
    }

    public Long getMetsub() {
        return metsub;
    }

    public void setMetsub(Long metsub) {
        this.metsub = metsub;
    }

    public String getMetsubn() {
        return metsubn;
    }

    public void setMetsubn(String metsubn) {
        this.metsubn = metsubn;
    }

    public Long getMetcon() {
        return metcon;
    }

    public void setMetcon(Long metcon) {
        this.metcon = metcon;
    }

    public String getMetconn() {
        return metconn;
    }

    public void setMetconn(String metconn) {
        this.metconn = metconn;
    }

    public Integer getXinhao() {
        return xinhao;
    }

    public void setXinhao(Integer xinhao) {
        this.xinhao = xinhao;
    }

    public Integer getS() {
        return s;
    }

    public void setS(Integer s) {
        this.s = s;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public Integer getGtOn() {
        return gtOn;
    }

    public void setGtOn(Integer gtOn) {
        this.gtOn = gtOn;
    }

    public Integer getGtOff() {
        return gtOff;
    }

    public void setGtOff(Integer gtOff) {
        this.gtOff = gtOff;
    }

    public Integer getSt() {
        return st;
    }

    public void setSt(Integer st) {
        this.st = st;
    }

    public Integer getSteal() {
        return steal;
    }

    public void setSteal(Integer steal) {
        this.steal = steal;
    }

    public Integer getTswitch() {
        return tswitch;
    }

    public void setTswitch(Integer tswitch) {
        this.tswitch = tswitch;
    }

    public Integer getOthflag() {
        return othflag;
    }

    public void setOthflag(Integer othflag) {
        this.othflag = othflag;
    }

    public Float getVolH() {
        return volH;
    }

    public void setVolH(Float volH) {
        this.volH = volH;
    }

    public Float getVolL() {
        return volL;
    }

    public void setVolL(Float volL) {
        this.volL = volL;
    }

    public Float getTom() {
        return tom;
    }

    public void setTom(Float tom) {
        this.tom = tom;
    }

    public Float getEnm() {
        return enm;
    }

    public void setEnm(Float enm) {
        this.enm = enm;
    }

    public Integer getPriceInMet() {
        return priceInMet;
    }

    public void setPriceInMet(Integer priceInMet) {
        this.priceInMet = priceInMet;
    }

    public Float getMprice() {
        return mprice;
    }

    public void setMprice(Float mprice) {
        this.mprice = mprice;
    }

    public Integer getCanBlue() {
        return canBlue;
    }

    public void setCanBlue(Integer canBlue) {
        this.canBlue = canBlue;
    }

    public Integer getGateway() {
        return gateway;
    }

    public void setGateway(Integer gateway) {
        this.gateway = gateway;
    }

    public String getCcid_duetime() {
        return ccid_duetime;
    }

    public void setCcid_duetime(String ccid_duetime) {
        this.ccid_duetime = ccid_duetime;
    }

    public void setCcid_ispay(Integer isPayccid_) {
        ccid_ispay = isPayccid_;
    }

    public Integer getCcid_ispay() {
        return ccid_ispay;
    }

    public Integer getWifi_set() {
        return wifiset;
    }

    public Integer getHisinmet() {
        return hisinmet;
    }

    public void setHisinmet(Integer hisinmet) {
        this.hisinmet = hisinmet;
    }

    public void setWifi_set(Integer wifi_set) {
        wifiset = wifi_set;
    }

    /**
     * Fills twelve reading-related fields in one call (id, name, warmKwh, model, group, the two
     * kWh readings, relay state, steal, tom, enm and priceInMet) and then derives MeterType. Every
     * other field keeps its current value, so on a fresh object the price, status, SIM and link
     * fields stay null apart from the constructor's four zeros. All parameters except MeterID_ are
     * stored as given, null included.
     */
    public void setdata(Long MeterID_, String name,Float warmKwh_,Integer meterModel_,
                        Integer group_, Float enablekwh,
                        Float totalkwh_, Integer rs,Integer steal_,
                        Float tom_,Float enm_,Integer priceInMet_
                        ) {
        this.MeterID = MeterID_;
        this.Name = name;
        this.warmKwh = warmKwh_;// 自身可能当作剩余使用（这个可能没用）
        this.meterModel = meterModel_;
        this.group = group_;
        this.s_enablekwh = enablekwh;// 走字
        this.s_totalkwh = totalkwh_;// 余额+透支
        this.s_rs = rs;
        this.steal = steal_;
        this.tom =tom_;
        this.enm =enm_;
        this.priceInMet =priceInMet_;

        // 0 为水表，1 为电表
        if (MeterTypeUtils.isOnlineWater(MeterID_.toString())) {
            this.MeterType = 0;
        } else {
            this.MeterType = 1;
        }
    }
}
