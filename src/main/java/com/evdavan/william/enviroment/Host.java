/*
 * Keeps the app's server hosts and the signed-in account's session values as process-wide static
 * fields, and turns them into request URLs. Most API getters pass a server method name to
 * getApiKeyUrl, which joins PROD_HTTP, the fixed query prefix, that name and the API key stored at
 * the moment of the call, so setApikey must run before those URLs are built. The login URL carries
 * no key, payment URLs are fixed paths on PAY_HTTP, and the push URL is GETUI_HTTP unchanged.
 * clearBuffer resets the account part of the state so a later login starts from known values.
 */
package com.evdavan.william.enviroment;

import com.evdavan.william.utils.UrlUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 存放后台域名
 */

public class Host {

    /**
     * Two entries, both empty strings at start; the array is public and its elements can be
     * overwritten by any caller without a setter.
     */
    public static String[] wxAppid = {"", ""};

    /**
     * Sits between the host and the server method name. The name is appended right after
     * "Method=", so it must be passed bare, and any further parameter must begin with "&", as
     * API_KEY_CODE does.
     */
    private final static String PREFIX = "/api.ashx?Method=";
    /**
     * Read once, when Host is first initialised, like the other System.getProperty values here, so
     * setting "evdavan.server" after that point changes none of the URLs. When set, the property
     * replaces only the host, and the fixed push path is still appended.
     */
    private final static String GETUI_HTTP = System.getProperty("evdavan.server", "https://www.appapi.example") + "/getui/getuiApi.ashx";
    public final static String PROD_HTTP = System.getProperty("evdavan.server", "https://www.appapi.example");
    /**
     * Host of the payment URLs. The system property "evdavan.server" points this, PROD_HTTP and
     * GETUI_HTTP at another server (the stand-in on this machine); unset, nothing changes.
     */
    private final static String PAY_HTTP = System.getProperty("evdavan.server", "https://www.zk.example");
    public static String ali_mini_id = "YOUR_ALI_MINI_ID";

    public static String wx_mini_id = "YOUR_WX_MINI_ID";

    //金点1 星辉2
    public static int guanggao_supplier = 1;
    public static int guanggao_show = 0;

    /**
     * A plain static field that is not persisted, so every new process starts with true again.
     */
    public static boolean isfirst_start = true;
    private static String nick; //用户昵称
    private static String tel;  //用户手机号
    public static Integer lanuage = 0;
    /**
     * Not assigned anywhere in this class; it stays null until other code stores the WeChat Open
     * SDK handle here, so readers must check for null or run after that point.
     */
    public static IWXAPI wxApi; //微信api
    /**
     * Starts at 1 and is left alone by clearBuffer, so the device type survives a reset of the
     * session.
     */
    private static int deviceType = 1;
    /**
     * Null both before the first setId and after clearBuffer; getId hands back the boxed value, so
     * code that unboxes it to int throws NullPointerException in either state.
     */
    private static Integer id; //服务器定的用户id
    /**
     * Not touched by clearBuffer, so a client id set earlier outlives a cleared session.
     */
    private static String clientid; //手机码
    private static String apikey;
    private static String ckv = "";
    /**
     * Primitive, so it reads 0 before any setter runs but -99 after clearBuffer; a test for "no
     * account type" sees a different value depending on whether the buffer was ever cleared.
     */
    private static int accType;
    /**
     * Follows the same pattern as accType, 0 at start and -99 after clearBuffer, and so does
     * alipayStatus.
     */
    private static int alipayType;
    private static String alipayAccount;
    private static String alipayRealName;
    private static int alipayStatus;
    /**
     * Null until setWxMerchIdx is first called, but clearBuffer stores 0 instead, so getWxMerchIdx
     * can return either null or 0 when login has not supplied a value.
     */
    private static Integer WxMerchIdx;
    private static String loginid;
    /**
     * Starts as "" and clearBuffer restores "", so getNoticeText returns null only if a caller
     * passed null to setNoticeText.
     */
    private static String noticeText = "";
    /**
     * Defaults to 0 and is not reset by clearBuffer, so the last stored fragment index survives
     * it.
     */
    private static int lastFragment;
    /**
     * Public and also wrapped by getWarmtag and setWarmtag, so writes through either path reach
     * the same field; it starts null and clearBuffer leaves it.
     */
    public static Integer warmtag;
    /**
     * Starts at 0 and is untouched by clearBuffer; like warmtag it is reachable both directly and
     * through accessors.
     */
    public static Integer ccid_showpay = 0; //显示支付按钮的商家
    private static boolean IsNewsLogin;
    public static boolean IsWxpayOk;
    /**
     * Starts at -1; no method of this class changes it.
     */
    public static int pastvalue = -1;
    /**
     * Totals are kept as strings starting at "0", not as numbers, so callers that compute with
     * them must parse them first.
     */
    public static String sumkwh = "0"; //用电总量
    public static String summ3 = "0"; //用水总量

    /**
     * Neither owner field is reset by clearBuffer, so values set before it remain readable
     * afterwards.
     */
    private static String OwnerLoginID;
    private static Integer OwnerID;

    /**
     * Null until setPersonLimit runs; clearBuffer does not touch it, so a value set earlier stays
     * readable until replaced.
     */
    private static PersonLimit personLimit;

    private static boolean searching; //是否已经开始搜索了


    /**
     * Sets apikey, loginid, nick, tel, alipayAccount, alipayRealName, ckv and noticeText to "",
     * accType, alipayType and alipayStatus to -99, IsNewsLogin to false, id to null and WxMerchIdx
     * to 0. clientid, deviceType, lastFragment, OwnerID, OwnerLoginID, personLimit and every
     * public field keep their values.
     */
    public static void clearBuffer() {
        apikey = "";
        loginid = "";
        accType = -99;
        nick = "";
        tel = "";
        alipayAccount = "";
        alipayRealName = "";
        alipayType = -99;
        ckv = "";
        alipayStatus = -99;
        noticeText = "";
        IsNewsLogin = false;
        id = null;
        WxMerchIdx = 0;

    }


    public static String getNoticeText() {
        return noticeText;
    }

    public static void setNoticeText(String noticeText) {
        Host.noticeText = noticeText;
    }


    public static int getLastFragment() {
        return lastFragment;
    }

    public static void setLastFragment(int lastFragment) {
        Host.lastFragment = lastFragment;
    }


    public static int getAlipayStatus() {
        return alipayStatus;
    }

    public static void setAlipayStatus(int alipayStatus) {
        Host.alipayStatus = alipayStatus;
    }


    public static Integer getId() {
        return id;
    }

    public static void setId(Integer id) {
        Host.id = id;
    }


    public static String getClientid() {
        return clientid;
    }

    public static void setClientid(String clientid) {
        Host.clientid = clientid;
    }

    public static String getCkv() {
        return ckv;
    }

    public static void setCkv(String ckv) {
        Host.ckv = ckv;
    }

    public static int getAlipayType() {
        return alipayType;
    }

    public static void setAlipayType(int alipayType) {
        Host.alipayType = alipayType;
    }

    public static String getAlipayAccount() {
        return alipayAccount;
    }

    public static void setAlipayAccount(String alipayAccount) {
        Host.alipayAccount = alipayAccount;
    }

    public static String getAlipayRealName() {
        return alipayRealName;
    }

    public static void setAlipayRealName(String alipayRealName) {
        Host.alipayRealName = alipayRealName;
    }

    public static String getApikey() {
        return apikey;
    }

    /**
     * Each later getApiKeyUrl call reads the new key, while URL strings built before this call
     * keep the key they were made with.
     */
    public static void setApikey(String apikey) {
        Host.apikey = apikey;
    }

    public static String getLoginid() {
        return loginid;
    }

    public static void setLoginid(String loginid) {
        Host.loginid = loginid;
    }

    public static int getAccType() {
        return accType;
    }

    public static void setAccType(int accType) {
        Host.accType = accType;
    }

    public static String getNick() {
        return nick;
    }

    public static void setNick(String nick) {
        Host.nick = nick;
    }

    public static String getTel() {
        return tel;
    }

    public static void setTel(String tel) {
        Host.tel = tel;
    }

    public static String getOwnerLoginID() {
        return OwnerLoginID;
    }

    public static void setOwnerLoginID(String ownerLoginID) {
        OwnerLoginID = ownerLoginID;
    }

    public static Integer getOwnerID() {
        return OwnerID;
    }

    public static void setOwnerID(Integer ownerID) {
        OwnerID = ownerID;
    }

    public static Integer getWxMerchIdx() {
        return WxMerchIdx;
    }

    public static void setWxMerchIdx(Integer wxMerchIdx) {
        WxMerchIdx = wxMerchIdx;
    }

    public static int getDeviceType() {
        return deviceType;
    }

    public static void setDeviceType(int deviceType) {
        Host.deviceType = deviceType;
    }

    public static PersonLimit getPersonLimit() {
        return personLimit;
    }

    public static void setPersonLimit(PersonLimit personLimit) {
        Host.personLimit = personLimit;
    }


    public static Integer getWarmtag() {
        return warmtag;
    }

    public static void setWarmtag(Integer warmtag) {
        Host.warmtag = warmtag;
    }

    public static Integer getCcid_showpay() {
        return ccid_showpay;
    }

    public static void setCcid_showpay(Integer ccid_showpay) {
        Host.ccid_showpay = ccid_showpay;
    }

    /**
     * False both before any setter runs and after clearBuffer.
     */
    public static boolean getIsNewsLogin() {
        return IsNewsLogin;
    }

    public static void setIsNewsLogin(boolean isNewsLogin) {
        IsNewsLogin = isNewsLogin;
    }


    /**
     * Joins the host and PREFIX on every call, so callers only need to append a method name.
     */
    public static String getBaseUrl() {
        return Host.PROD_HTTP + PREFIX;
    }

    public static String getApiKeyUrl(String api) {
        return Host.getBaseUrl() + api + API_KEY_CODE + UrlUtils.getURLEncoderString(getApikey());
    }

    /**
     * Starts with "&" because it always follows a method name in the query; its value is fixed, so
     * every key URL carries the same api parameter.
     */
    public static final String API_KEY_CODE = "&api=mycn&apikey=";

    /*****登陆相关***********/
    public static String getLoginUrl() {
        // Built from getBaseUrl alone, with no key part, so it can be fetched before setApikey has
        // stored anything.
        return Host.getBaseUrl() + "login";
    }

    //获取电表列表
    public static String getMeterListUrl() {
        // Like every getter below that calls getApiKeyUrl, the string must match the server method
        // name exactly, and the result changes with the stored key.
        return Host.getApiKeyUrl("getMetList");
    }

    //获取电表简单列表
    public static String getMeterLisSimpletUrl() {
        return Host.getApiKeyUrl("getMetList_Simple");
    }

    //获取表具实时状态
    public static String getMetStatusByMetIdUrl() {
        return Host.getApiKeyUrl("getMetStatusByMetId");
    }

    //获取当前登录用户信息
    public static String getLoginerMsgUrl() {
        return Host.getApiKeyUrl("getLoginerMsg");
    }

    //编辑登录用户的排序
    public static String getEditSortUrl() {
        return Host.getApiKeyUrl("editSort");
    }

    //获取组信息
    public static String getMetsGroup_CntUrl() {
        return Host.getApiKeyUrl("getMetsGroup_Cnt");
    }

    //删除组
    public static String getDeleteGroupUrl() {
        return Host.getApiKeyUrl("deleteGroup");
    }

    //添加组
    public static String getAddGroupUrl() {
        return Host.getApiKeyUrl("addGroup");
    }

    //编辑组
    public static String getEditGroupUrl() {
        return Host.getApiKeyUrl("editGroup");
    }

/**********消息推送********************/

    public static String getGetuiUrl() {
        // Returns the push address as is, with no PREFIX, method name or key; by default it is the
        // API host plus its fixed push path.
        return GETUI_HTTP;
    }

/***************************用户信息相关************************/

    //编辑用户手机号及昵称
    public static String getEditLoginUrl() {
        return Host.getApiKeyUrl("editLogin");
    }

    //修改密码
    public static String getEditPsw() {
        return Host.getApiKeyUrl("editPsw");
    }

/****************************电价相关*************************/

    //获取电价
    public static String getPricesUrl() {
        return Host.getApiKeyUrl("getPrices");
    }

    //获取电价变价信息
    public static String getNewsUrl() {
        return Host.getApiKeyUrl("getNews2");
    }

    //删除电价
    public static String getDeletePriceUrl() {
        return Host.getApiKeyUrl("deletePrice");
    }

    //添加电价
    public static String getAddPriceUrl() {
        return Host.getApiKeyUrl("addPrice");
    }

    //编辑电价
    public static String getEditPriceUrl() {
        return Host.getApiKeyUrl("editPrice");
    }

    //编辑登录用户的绑定支付宝账号
    public static String getEditPayUrl() {
        // Unlike getAlipayBindPayUrl, this goes to the API host with the key attached, under the
        // method name "bindPay".
        return Host.getApiKeyUrl("bindPay");
    }

/*****************用户维护***********************/

    //获取用户
    public static String getUsersUrl() {
        return Host.getApiKeyUrl("getUsers");
    }

    public static String getEditUserUrl() {
        return Host.getApiKeyUrl("editUser");
    }

    //获取电表分配列表
    public static String getLink2MetersListUrl() {
        return Host.getApiKeyUrl("link2MetersList");
    }

    //会话载入情况下分配/取消分配指定电表
    public static String getLink2MeterUrl() {
        return Host.getApiKeyUrl("link2Meter");
    }

    //增加用户
    public static String getAddUserUrl() {
        return Host.getApiKeyUrl("addUser");
    }

    //删除用户
    public static String getDeleteUserUrl() {
        return Host.getApiKeyUrl("deleteUser");
    }

    //重置用户密码
    public static String getRstPswUrl() {
        return Host.getApiKeyUrl("rstPsw");
    }

/******************表计维护*************************/
    //编辑表计
    public static String getEditMeterUrl() {
        return Host.getApiKeyUrl("editMeter");
    }

    //新增表计
    public static String getAddMeterUrl() {
        return Host.getApiKeyUrl("addMeter");
    }

    //删除表计
    public static String getDeleteMeterUrl() {
        return Host.getApiKeyUrl("deleteMeter");
    }

    //清裸电
    public static String getClearKwhUrl() {
        return Host.getApiKeyUrl("clearKwh");
    }

    //清零窃电
    public static String getClearStealUrl() {
        return Host.getApiKeyUrl("clearSteal");
    }


    //设置掉电告警参数
    public static String getSetPowerGatelUrl() {
        return Host.getApiKeyUrl("setPowerGate");
    }

    //设置合闸通电
    public static String getSetRelayUrl() {
        return Host.getApiKeyUrl("setRelay");
    }

    //按表计出售裸电
    public static String getSellKwhUrl() {
        return Host.getApiKeyUrl("sellKwh");
    }

    //从用户余额出售裸电
    public static String getSellKwhUserUrl() {
        return Host.getApiKeyUrl("sellKwhByUser");
    }

    //获取账单数据
    public static String getBillDataUrl() {
        return Host.getApiKeyUrl("getBillData");
    }

    //分配用户
    public static String getLink2UserUrl() {
        return Host.getApiKeyUrl("link2User");
    }

/******************电表报表相关*********************/

    //读瞬时
    public static String getReadInstantUrl() {
        return Host.getApiKeyUrl("readInstant");
    }

    //读取当月面板信息
    public static String getTkStaUrl() {
        return Host.getApiKeyUrl("getTkSta");
    }

    //读表历史数据
    public static String getHistUrl() {
        return Host.getApiKeyUrl("getHist");
    }

    //读表历史数据
    public static String getHistsUrl() {
        // Differs from getHistUrl only by the trailing "s" of the server method name, so the two
        // reach different server methods.
        return Host.getApiKeyUrl("getHists");
    }

    //读充值/清零记录
    public static String getRecordUrl() {
        return Host.getApiKeyUrl("getRecord");
    }

    //读汇总数据
    public static String getSummUrl() {
        return Host.getApiKeyUrl("getSumm");
    }

    //查询用电公示列表
    public static String getPublicHisListUrl() {
        return Host.getApiKeyUrl("getPublicHisList");
    }

    //读公示数据
    public static String getPublicHisMesUrl() {
        return Host.getApiKeyUrl("getPublicHisMes");
    }

    public static String getPublicHisOutUrl() {
        return Host.getApiKeyUrl("getPublicHisOut");
    }


    //读取设定信息
    public static String getPublicLinkUrl() {
        return Host.getApiKeyUrl("getPublicLink");
    }

    //读取该客户名下表计
    public static String getMets2PublicUrl() {
        return Host.getApiKeyUrl("getMets2Public");
    }

    public static String getSetPublicLinksUrl() {
        return Host.getApiKeyUrl("setPublicLink");
    }


    public static String getPublicGTUrl() {
        return Host.getApiKeyUrl("getPublicGT");
    }

    public static String getPublicGTMeterListUrl() {
        return Host.getApiKeyUrl("getPublicGTMeterList");
    }

    /**
     * Named like a setter but takes no argument and changes no state; it only returns the URL.
     */
    public static String setPublicGTUrl() {
        return Host.getApiKeyUrl("setPublicGT");
    }

    public static String getSetVolHLUrl() {
        return Host.getApiKeyUrl("setVolHL");
    }

    //设置蓝牙网关
    public static String getBlueGatewayUrl() {
        return Host.getApiKeyUrl("setBlueGateway");
    }

    public static String updateHistroyFromMeterUrl() {
        return Host.getApiKeyUrl("updateHistroyFromMeter");
    }

    /*****************************支付宝支付************************/
    public static String getAlipayUrl() {
        return PAY_HTTP + "/alipay/alipayMainapi.ashx?typ=app&api=tradepay2";
    }

    //获取绑定支付宝模拟分账的地址
    public static String getAlipayBindPayUrl() {
        return PAY_HTTP + "/alipay/alipayMainapi.ashx?typ=app&api=bindpay";
    }

    //支付宝购买短信
    public static String getAlipaySmsPayUrl() {
        return PAY_HTTP + "/alipay/alipayMainapi.ashx?typ=app&api=smspay";
    }

    /*****************************微信支付************************/

    public static String getWxpayUrl() {
        // Same scheme as the Alipay URLs but on the /wxpay/Mainapi.ashx path; on each path only
        // the api value tells the endpoints apart.
        return PAY_HTTP + "/wxpay/Mainapi.ashx?typ=app&api=tradepay2";
    }

    /**
     * The only payment URL in this class whose typ is not "app"; it shares the /wxpay path with
     * the WeChat getters.
     */
    public static String getAdapayBindPayUrl() {
        return PAY_HTTP + "/wxpay/Mainapi.ashx?typ=adapay&api=bindbank";
    }

    //微信购买短信
    public static String getWxpaySmsPayUrl() {
        return PAY_HTTP + "/wxpay/Mainapi.ashx?typ=app&api=smspay";
    }

    public static String getAbcpayUrl() {
        return PAY_HTTP + "/wxpay/Mainapi.ashx?typ=app&api=abcpay";
    }

    public static String getCcbsbpayUrl() {
        return PAY_HTTP + "/wxpay/Mainapi.ashx?typ=app&api=ccbsbpay";
    }

    /**
     * Served from the /alipay path; getZrub2payUrl below uses the same path with a different api
     * value.
     */
    public static String getZrubpayUrl() {
        return PAY_HTTP + "/alipay/alipayMainapi.ashx?typ=app&api=zrubpay";
    }

    public static String getZrub2payUrl() {
        return PAY_HTTP + "/alipay/alipayMainapi.ashx?typ=app&api=zrub2pay";
    }

    //支付宝购买物联网卡
    public static String getAlipaySimcardUrl() {
        return PAY_HTTP + "/alipay/alipayMainapi.ashx?typ=app&api=simcardpay";
    }

    //微信购买物联网卡
    public static String getWxpaySimcardUrl() {
        return PAY_HTTP + "/wxpay/Mainapi.ashx?typ=app&api=simcardpay";
    }

    //支付宝购买广告会员
    public static String getAlipayGgvipUrl() {
        return PAY_HTTP + "/alipay/alipayMainapi.ashx?typ=app&api=ggvippay";
    }

    //微信购买广告会员
    public static String getWxpayGgvipUrl() {
        return PAY_HTTP + "/wxpay/Mainapi.ashx?typ=app&api=ggvippay";
    }

    //支付宝营销
    public static String getAlipayMarketingUrl() {
        return PAY_HTTP + "/alipay/alipayMainapi.ashx?typ=app&api=alipayMarketing";
    }


    /*******************金点微信************************* */
    //获取用户微信分账信息
    public static String getOwnerwxList() {
        return Host.getApiKeyUrl("getOwnerwxList");
    }

/**************************分账*************************/

    //设置分账比例
    public static String getSetRatioUrl() {
        return Host.getApiKeyUrl("setRatio");
    }

    /*****************************租赁和客栈***********************/
    public static String getRoomsListUrl() {
        return Host.getApiKeyUrl("getRoomsList"); //获取房间列表
    }

    public static String getRoomMsgByIdUrl() {
        return Host.getApiKeyUrl("getRoomMsgById");  //获取指定房间信息
    }

    public static String getRoomOrderUrl() {
        return Host.getApiKeyUrl("getRoomOrder");  //获取房间记录
    }

    public static String getAddRoomUrl() {
        return Host.getApiKeyUrl("addRoom");  //添加房间
    }

    public static String getSetCheckInOutUrl() {
        return Host.getApiKeyUrl("setCheckInOut");  //更新房间状态 1：退房;3：续租 4：续房 5：换房
    }

    public static String getRentSellUrl() {
        return Host.getApiKeyUrl("rentSell");
    }

    public static String getRentSellByUserUrl() {
        return Host.getApiKeyUrl("rentSellByUser");
    }


    public static String getRoomDevicesUrl() {
        return Host.getApiKeyUrl("getRoomDevices");  //获取房间设备
    }

    public static String getRoomDevicesSetUrl() {
        return Host.getApiKeyUrl("getRoomDevicesSet");  //获取房间设备设置
    }

    public static String setRoomDevicesSetUrl() {
        return Host.getApiKeyUrl("setRoomDevicesSet");  //设置房间设备
    }

    public static String getEditRoomUrl() {
        return Host.getApiKeyUrl("editRoom");  //编辑房间
    }

    /**
     * Produces the same string as getRoomDelUrl, since both pass "deleteRoom".
     */
    public static String getDeleteRoomUrl() {
        return Host.getApiKeyUrl("deleteRoom");  //删除房间
    }

    public static String getSetRoomRelayUrl() {
        return Host.getApiKeyUrl("setRoomRelay");  //设置房间通断
    }

    public static String getRoomRecordUrl() {
        return Host.getApiKeyUrl("getRoomRecord");  //获取房间记录
    }

    public static String getRoomRecordMsgUrl() {
        return Host.getApiKeyUrl("getRoomRecordMsg");  //获取房间记录详情
    }

    /**
     * Gives an identical result to getDeleteRoomUrl, so either getter reaches the same server
     * method.
     */
    public static String getRoomDelUrl() {
        return Host.getApiKeyUrl("deleteRoom");  //删除房间
    }

    public static String getUserAgreeMentUrl() {
        return Host.getApiKeyUrl("userAgreeMent");
    }


    public static String getPersonLimitUrl() {
        return Host.getApiKeyUrl("getPersonLimit");  //获取人员权限
    }

    public static String setPersonLimitUrl() {
        return Host.getApiKeyUrl("setPersonLimit");  //设置人员权限
    }

    public static String getRoomSellHisUrl() {
        return Host.getApiKeyUrl("getRoomSellHis");  //获取房间充值记录
    }

    public static String getPayErrorUrl() {
        return Host.getApiKeyUrl("getPayError");  //获取未试图关闭的单号
    }

    public static String getCloseAlipayUrl() {
        return Host.getApiKeyUrl("removePayAli");  //关闭支付宝订单
    }

    public static String getCloseWxpayUrl() {
        return Host.getApiKeyUrl("removePayWx");  //关闭微信订单
    }

    public static String getMetForWatUrl() {
        return Host.getApiKeyUrl("getMetForWat");  //获取关联气阀的水表
    }

    public static String getSetCtRlyUrl() {
        return Host.getApiKeyUrl("setCtRelay");  //设置关联水表的就近阀
    }

    public static String getPriceMulUrl() {
        return Host.getApiKeyUrl("getPriceMul");  //根据组获取阶梯电价
    }

    public static String getPriceMulMsgUrl() {
        return Host.getApiKeyUrl("getPriceMulMsg");  //根据阶梯电价id获取具体信息
    }

    /**
     * Only builds the URL; the deletion happens when some caller sends a request to it.
     */
    public static String deletePriceMulUrl() {
        return Host.getApiKeyUrl("deletePriceMul");  //删除阶梯电价
    }

    public static String addPriceMulUrl() {
        return Host.getApiKeyUrl("addPriceMul");  //添加阶梯电价
    }

    public static String editPriceMulUrl() {
        return Host.getApiKeyUrl("editPriceMul");  //编辑阶梯电价
    }

    public static String getMonthBillUrl() {
        return Host.getApiKeyUrl("getMonthBill");  //获取月结算列表
    }


    public static String getMonthBillAllMetsUrl() {
        return Host.getApiKeyUrl("getMonthBillAllMets");  //所有表计上月表底
    }

    public static String getFreezeSellUrl() {
        return Host.getApiKeyUrl("freezeSell");  //获取冻结表计购电
    }

    public static String getFreezeClearUrl() {
        return Host.getApiKeyUrl("freezeClear");  //获取冻结表计清零
    }

    public static String getFreezeHisUrl() {
        return Host.getApiKeyUrl("freezeHis");  //获取冻结表计时间段的历史数据
    }

    /**
     * Returns a URL despite lacking the Url suffix, as several getters from here on do; none of
     * them send anything.
     */
    public static String getConcensList() {
        return Host.getApiKeyUrl("getConcensList"); //获取集中器列表
    }

    public static String getConcensIdsUrl() {
        return Host.getApiKeyUrl("getConcensIds");  //获取组内集中器编号
    }

    public static String getMetForConcens() {
        return Host.getApiKeyUrl("getMetForConcens");  //获取指定段集中器里的电表
    }

    public static String setMetToConcens() {
        return Host.getApiKeyUrl("setMetToConcens");  //分配电表到集中器
    }

    public static String concenAdd() {
        return Host.getApiKeyUrl("concenAdd");  //添加集中器
    }

    public static String concenEdit() {
        return Host.getApiKeyUrl("concenEdit");  //编辑集中器
    }

    public static String concenDelete() {
        return Host.getApiKeyUrl("concenDelete");  //删除集中器
    }

    public static String getSmsUrl() {
        return Host.getApiKeyUrl("smsLoad");  //获取短信设置
    }

    public static String getSmsEditUrl() {
        return Host.getApiKeyUrl("smsEdit");  //编辑短信设置
    }

    public static String getSmsSellUrl() {
        return Host.getApiKeyUrl("smsSell");  //短信充值
    }

    public static String getSmsClearUrl() {
        return Host.getApiKeyUrl("smsClear");  //清零
    }

    public static String getSmsLogUrl() {
        return Host.getApiKeyUrl("smsLog");  //短信记录
    }

    public static String getSmsOrderUrl() {
        return Host.getApiKeyUrl("smsOrder");  //获取订单
    }

    public static String getSmsGetyzmUrl() {
        return Host.getApiKeyUrl("smsGetyzm");  //获取短信验证码
    }

    public static String getSmsCkyzmUrl() {
        return Host.getApiKeyUrl("smsCkyzm");  //验证
    }

    public static String getEdit_YzmUrl() {
        return Host.getApiKeyUrl("getEdit_Yzm");  //获取个人信息短信验证码
    }

    public static String getNewTel_YzmUrl() {
        return Host.getApiKeyUrl("getNewTel_Yzm");  //验证短信验证码
    }

    public static String getTimeSwitchUrl() {
        return Host.getApiKeyUrl("getTimeSwitch");  //获取表计定时开关阀
    }

    public static String setTimeSwitchUrl() {
        return Host.getApiKeyUrl("setTimeSwitch");  //添加,修改，删除表计定时开关阀
    }



    /***********************************************************售电员**********************************************/
    public static String getGroupForSalerUrl() {
        return Host.getApiKeyUrl("getGroupForSaler");  //获取售电员的组
    }

    public static String setGroupForSalerUrl() {
        return Host.getApiKeyUrl("setGroupForSaler");  //设置售电员的组
    }

    public static String getAllSalerUrl() {
        return Host.getApiKeyUrl("getAllSaler");  //获取所有售电员
    }

    public static String getSalerForGroupUrl() {
        return Host.getApiKeyUrl("getSalerForGroup");  //获取组的售电员
    }

    public static String setSalerForGroupUrl() {
        return Host.getApiKeyUrl("setSalerForGroup");  //设置组的售电员
    }


/********************************************************************AdaPay***********************************/

    public static String getdownTokenAtOnceUrl() {
        return Host.getApiKeyUrl("downTokenAtOnce");  //获取会员token
    }

    public static String getUserFeeRateUrl() {
        return Host.getApiKeyUrl("getUserFeeRate");  //获取会员费率
    }

    public static String setUserFeeRateUrl() {
        return Host.getApiKeyUrl("setUserFeeRate");  //设置会员费率
    }

    public static String getpayWayUrl() {
        return Host.getApiKeyUrl("getpayWay");  //获取用户支付方式
    }

    public static String loadOwnerPayeeUrl() {
        return Host.getApiKeyUrl("loadOwnerPayee");
    }

    public static String loadAdapay_jsUrl() {
        return Host.getApiKeyUrl("loadAdapay_js");
    }

    public static String setAdapay_atonceUrl() {
        return Host.getApiKeyUrl("setAdapay_atonce");  //设置adapay立即结算
    }

    public static String loadAdapay_noOutUrl() {
        return Host.getApiKeyUrl("loadAdapay_noOut");  //获取结算日结算金额
    }

    /*****************************************************物联网卡相关*****************************************************/
    public static String getmetccidUrl() {
        return Host.getApiKeyUrl("getmetccid");  //获取用户物联网卡
    }

    public static String getmetccidlogUrl() {
        return Host.getApiKeyUrl("getmetccidlog");  //获取集团卡信息
    }

    public static String load_simcardsUrl() {
        return Host.getApiKeyUrl("load_simcards");  //获取物联网卡列表
    }

    public static String load_simcards_selllogUrl() {
        return Host.getApiKeyUrl("load_simcards_selllog");  //获取物联网卡购卡记录
    }

    /*******************************************电量电费拆分*****************************************/

    //获取分表表计
    public static String getSigmetSubUrl() {
        return Host.getApiKeyUrl("getSigmetSub");  //获取分表表计
    }

    //获取分表列表
    public static String getSigmetConcenUrl() {
        return Host.getApiKeyUrl("getSigmetConcen");
    }

    //设置分表
    public static String setSigmetConcenUrl() {
        return Host.getApiKeyUrl("setSigmetConcen");
    }

    //磁盘读表
    public static String readSigmetConcenUrl() {
        return Host.getApiKeyUrl("readSigmetConcen");
    }

    //重新发送失败的集中器命令
    public static String resendTaskUrl() {
        return Host.getApiKeyUrl("resendTask");
    }

    /**
     * The tt_ getters mirror their server method names, dropping only the Url suffix, and each
     * carries the key read at call time.
     */
    public static String tt_registerUrl() {
        return Host.getApiKeyUrl("tt_register");
    }

    public static String tt_getLock_initUrl() {
        return Host.getApiKeyUrl("tt_getLock_init");
    }

    public static String tt_getLock_listUrl() {
        return Host.getApiKeyUrl("tt_getLock_list");
    }

    public static String tt_getLock_allpswUrl() {
        return Host.getApiKeyUrl("tt_getLock_allpsw");
    }

    public static String tt_getLock_statusUrl() {
        return Host.getApiKeyUrl("tt_getLock_status");
    }

    public static String tt_setLock_relayUrl() {
        return Host.getApiKeyUrl("tt_setLock_relay");
    }

    public static String tt_deleteLockUrl() {
        return Host.getApiKeyUrl("tt_deleteLock");
    }

    public static String tt_updateLock_dataUrl() {
        return Host.getApiKeyUrl("tt_updateLock_data");
    }

    public static String tt_editLock_nameUrl() {
        return Host.getApiKeyUrl("tt_editLock_name");
    }

    public static String tt_editLock_adminPswUrl() {
        return Host.getApiKeyUrl("tt_editLock_adminPsw");
    }

    /**
     * The server string has a capital L in "autoLocktime" while the getter spells it lower case
     * and has no Url suffix, so a search by getter name will not match the string.
     */
    public static String tt_editLock_autolocktime() {
        return Host.getApiKeyUrl("tt_editLock_autoLocktime");
    }

    public static String tt_editLock_updateSetting() {
        return Host.getApiKeyUrl("tt_editLock_updateSetting");
    }

    public static String tt_getLock_record_listUrl() {
        return Host.getApiKeyUrl("tt_getLock_record_list");
    }

    public static String tt_updateLock_recordUrl() {
        return Host.getApiKeyUrl("tt_updateLock_record");
    }

    public static String tt_getLock_upgradeUrl() {
        return Host.getApiKeyUrl("tt_getLock_upgrade");
    }

    public static String tt_editLock_keyboardPwd_autoUrl() {
        return Host.getApiKeyUrl("tt_editLock_keyboardPwd_auto");
    }

    public static String tt_editLock_keyboardPwd_defUrl() {
        return Host.getApiKeyUrl("tt_editLock_keyboardPwd_def");
    }

    public static String tt_getLock_keyboardPwd_listUrl() {
        return Host.getApiKeyUrl("tt_getLock_keyboardPwd_list");
    }

    public static String tt_deleteLock_keyboardPwdUrl() {
        return Host.getApiKeyUrl("tt_deleteLock_keyboardPwd");
    }

    public static String tt_addLock_icUrl() {
        return Host.getApiKeyUrl("tt_addLock_ic");
    }

    public static String tt_getLock_ic_listUrl() {
        return Host.getApiKeyUrl("tt_getLock_ic_list");
    }

    public static String tt_deleteLock_icUrl() {
        return Host.getApiKeyUrl("tt_deleteLock_ic");
    }

    public static String tt_clearLock_icUrl() {
        return Host.getApiKeyUrl("tt_clearLock_ic");
    }

    public static String tt_addLock_fingerUrl() {
        return Host.getApiKeyUrl("tt_addLock_finger");
    }

    public static String tt_getLock_finger_listUrl() {
        return Host.getApiKeyUrl("tt_getLock_finger_list");
    }

    public static String tt_deleteLock_fingerUrl() {
        return Host.getApiKeyUrl("tt_deleteLock_finger");
    }

    public static String tt_clearLock_fingerUrl() {
        return Host.getApiKeyUrl("tt_clearLock_finger");
    }


    /**
     * The gas_ getters follow the same pattern, name equal to the server string plus Url.
     */
    public static String gas_listUrl() {
        return Host.getApiKeyUrl("gas_list");
    }

    public static String gas_getmsgbyidUrl() {
        return Host.getApiKeyUrl("gas_getmsgbyid");
    }

    public static String gas_addUrl() {
        return Host.getApiKeyUrl("gas_add");  //添加
    }

    public static String gas_editUrl() {
        return Host.getApiKeyUrl("gas_edit");  //编辑
    }

    public static String gas_clearJtUrl() {
        return Host.getApiKeyUrl("gas_clearJt");  //清零集团卡
    }

    public static String reclose2ReadUrl() {
        return Host.getApiKeyUrl("reclose2Read");  //读重合闸参数
    }

    public static String reclose2SetUrl() {
        return Host.getApiKeyUrl("reclose2Set");  //设置重合闸参数
    }


    public static String reclose2EventUrl() {
        return Host.getApiKeyUrl("reclose2Event");  //读重合闸事件
    }

    /**
     * Server names in this group mix "freezeNew" and "freezenew"; each getter copies the exact
     * case of its own string, so a getter's casing tells which form it sends.
     */
    public static String freezeNew_user_listUrl() {
        return Host.getApiKeyUrl("freezeNew_user_list");
    }

    public static String freezenew_user_addUrl() {
        return Host.getApiKeyUrl("freezenew_user_add");
    }

    public static String freezenew_user_editUrl() {
        return Host.getApiKeyUrl("freezenew_user_edit");
    }

    public static String freezenew_user_deleteUrl() {
        return Host.getApiKeyUrl("freezenew_user_delete");
    }

    public static String freezenew_user_bindmetlistUrl() {
        return Host.getApiKeyUrl("freezenew_user_bindmetlist");
    }

    public static String freezenew_user_bindmetUrl() {
        return Host.getApiKeyUrl("freezenew_user_bindmet");
    }

    public static String freezeNew_user_ownersellUrl() {
        return Host.getApiKeyUrl("freezeNew_user_ownersell");
    }

    public static String freezeNew_rf_listUrl() {
        return Host.getApiKeyUrl("freezeNew_rf_list");
    }

    public static String freezenew_rf_addUrl() {
        return Host.getApiKeyUrl("freezenew_rf_add");
    }

    public static String freezenew_rf_editUrl() {
        return Host.getApiKeyUrl("freezenew_rf_edit");
    }

    public static String freezenew_rf_deleteUrl() {
        return Host.getApiKeyUrl("freezenew_rf_delete");
    }

    public static String freezeNew_presellUrl() {
        return Host.getApiKeyUrl("freezeNew_presell");
    }

    public static String freezeNew_openid_listUrl() {
        return Host.getApiKeyUrl("freezeNew_openid_list");
    }

    public static String freezenew_openid_getqrUrl() {
        return Host.getApiKeyUrl("freezenew_openid_getqr");
    }

    public static String freezenew_openid_editUrl() {
        return Host.getApiKeyUrl("freezenew_openid_edit");
    }

    public static String freezenew_openid_deleteUrl() {
        return Host.getApiKeyUrl("freezenew_openid_delete");
    }

    /**
     * Like the rest, it reads the key only when called, not when the class loads.
     */
    public static String load_ggvipUrl() {
        return Host.getApiKeyUrl("load_ggvip");  //获取广告会员列表
    }

    public static String getWalletSellHisUrl() {
        return Host.getApiKeyUrl("getWalletSellHis");
    }

    public static String metConcenDifmetlogUrl() {
        return Host.getApiKeyUrl("metConcenDifmetlog");  //查询集中器表足表
    }


    /**
     * Built from whatever getApikey returns at that moment, so calling it after clearBuffer and
     * before a new setApikey gives a URL without the earlier key.
     */
    public static String concenAdddifmetUrl() {
        return Host.getApiKeyUrl("concenAdddifmet");  //设置集中器表足表
    }
}
