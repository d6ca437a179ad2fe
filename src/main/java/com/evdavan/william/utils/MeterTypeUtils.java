/*
 * Classifies meters and concentrators by the leading digits of their serial number, each method
 * returning true when the prefix is on its fixed list. Most methods take fixed-length substrings,
 * so a serial shorter than the prefix being read throws StringIndexOutOfBoundsException, and a
 * null serial throws NullPointerException. Some checks build on others: isOnlyBlueTooth and
 * isNoRealyWater combine isSigmet_meter with isOnlineWater, and isOnlineWater consults
 * isConcenChild_Differ. The prefix sets overlap, so one serial can satisfy several methods.
 */
package com.evdavan.william.utils;

public class MeterTypeUtils {

    /**
     * 是否是集中器
     * @param sn
     * @return
     */
    public static  boolean isConcentrators(String sn) {
   // Matches any serial starting with 10. That includes the 1050 and 1060 serials that
   // isConcenChild_485 also accepts.
   if ("10".equals(sn.substring(0, 2))) {
       return true;
   }else {
       return false;
   }
    }
    /**
     * 是否是lora集中器
     * @param sn
     * @return
     */
    public static  boolean isConcentrators_LoRa(String sn) {
        String type = sn.substring(0, 3);
        if ( "100".equals(type)|| "102".equals(type))  {
            return true;
        }else {
            return false;
        }
    }
    /**
     * 是否是485集中器
     * @param sn
     * @return
     */
    public static  boolean isConcentrators_485(String sn) {
        String type = sn.substring(0, 3);
        if ( "101".equals(type))  {
            return true;
        }else {
            return false;
        }
    }
    /**
     * 锐沣能流集中器
     * @param sn
     * @return
     */
    public static  boolean isConcentrators_differ(String sn) {
        String type = sn.substring(0, 3);
        if ( "107".equals(type))  {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 是否是lora子表
     * @param sn
     * @return
     */
    public static  boolean isConcenChild_LoRa(String sn) {
        // Both substrings are taken before any comparison, so a three-character serial such as 177
        // throws here even though its prefix would match.
        String type4 = sn.substring(0, 4);
        String type3 = sn.substring(0, 3);
        if ("3880".equals(type4)||"3890".equals(type4)|| "177".equals(type3)|| "193".equals(type3)|| "502".equals(type3)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * 是否是485子表
     * @param sn
     * @return
     */
    public static  boolean isConcenChild_485(String sn) {
        String type4 = sn.substring(0, 4);
        String type3 = sn.substring(0, 3);
        // 3991 also satisfies isRatio_meter, and 1060 also makes isOnlineWater true.
        if ("3881".equals(type4)||"3891".equals(type4)||"3990".equals(type4)
                ||"3991".equals(type4)||"3992".equals(type4)||"1050".equals(type4)||
                "1060".equals(type4)||"176".equals(type3)|| "196".equals(type3)|| "186".equals(type3)|| "506".equals(type3)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * 是否是锐沣能流子表
     * @param sn
     * @return
     */
    public static  boolean isConcenChild_Differ(String sn) {
            String type3 = sn.substring(0, 3);
            if("207".equals(type3)){
                return true;
            }else {
                return false;
            }
    }

    /**
     * 是否是生米75型
     * @param sn
     * @return
     */
    public static boolean isBlueTooth(String sn){
        // The substrings are evaluated left to right, so the two-character serial 15 throws at the
        // first substring(0, 3). isOnlyBlueTooth uses startsWith for the same prefixes and returns
        // true for it.
        return   sn.substring(0, 3).equals("505")||sn.substring(0, 3).equals("515")  || sn.substring(0, 3).equals("525")|| sn.substring(0, 2).equals("15") ;
    }

    /**
     * 是否是只能生米75型 不带485接口
     * @param sn
     * @return
     */
    public static boolean isOnlyBlueTooth(String sn){
        boolean datatype;
        // Other serials are tested as Sigmet meters (first digit 4, 6 or 7). Among those,
        // isOnlineWater is true only for the 4 prefix.
        if (sn.startsWith("505")||sn.startsWith("515")  || sn.startsWith("525")|| sn.startsWith("15")  ) {
            datatype = true;
        }else {
            // 否则是思凯表号 ，二氧化碳8，电能0，水能5
            if (isSigmet_meter(sn)) {
                // Example: for 41270 the prefix is 4, so index 3 (7) decides and the result is
                // true. For 61107, index 4 (7) decides, also true.
                if (isOnlineWater(sn)) {
                    //4，5,6位  电表： %145**　水表：%15**
                    if(sn.charAt(3)=='7'){
                        datatype = true;
                    }else {
                        datatype= false;
                    }
                }else {
                    //4，5,6位  电表： %145**　水表：%15**
                    if(sn.charAt(4)=='7'){
                        datatype = true;
                    }else {
                        datatype= false;
                    }
                }
            }else {
                datatype= false;
            }
        }
        return datatype;
    }

    /**
     * 是否是可下载数据的生米75型
     * @param sn
     * @return
     */
    public static boolean isNoRealyWater(String sn){
        boolean datatype;
        // Only a 4-prefixed serial can pass the fallback, and only when index 4 is 1, for example
        // 40001.
        if (sn.startsWith("501") || sn.startsWith("511") || sn.startsWith("521")) {
            datatype = true;
        }else {
            // 否则是思凯表号 ，二氧化碳8，电能0，水能5
            if (isSigmet_meter(sn)) {
                if (isOnlineWater(sn)) {
                    //4，5,6位  电表： %145**　水表：%15**
                    if(sn.charAt(4)=='1'){
                        datatype = true;
                    }else {
                        datatype= false;
                    }
                }else {
                    datatype= false;
                }
            }else {
                datatype= false;
            }
        }
        return datatype;
    }


    /**
     * 是否是锐联水表
     * @param sn
     * @return
     */
    public static boolean isWater_ruiLian(String sn){
            if (sn.substring(0, 2).equals("52")) {
                return true;
            } else {
                return false;
            }
    }
    /**
     * 是否是清松水表
     * @param sn
     * @return
     */
    public static boolean isWater_qingSong(String sn){
            if (sn.substring(0, 2).equals("51")) {
                return true;
            }else {
                return false;
            }
    }
    /**
     * 是否是智能跌倒重合器
     * @param sn
     * @return
     */
    public static boolean isReclose_meter(String sn){
        if (sn.substring(0, 3).equals("200")) {
            return true;
        }else {
            return false;
        }
    }
    /**
     * 是否是智能来远重合器
     * @param sn
     * @return
     */
    public static boolean isRecloseLaiYuan_meter(String sn){
        if ("201".equals(sn.substring(0, 3))) {
            return true;
        }else {
            return false;
        }
    }

    //*是否是网络水表
    public static boolean isOnlineWater(String sn) {

        // substring(0, 4) runs first, so serials shorter than four characters throw even when they
        // start with 4 or 5.
        boolean isOnlineMeter=false;
        if(sn.substring(0,4).equals("1060")||sn.substring(0,1).equals("5")||sn.substring(0,1).equals("4")){
            isOnlineMeter = true;
        }
        // For 207 serials the fourth character alone decides: 2075 gives true and 2071 gives
        // false.
        if(isConcenChild_Differ(sn)){
            if(sn.substring(3, 4).equals("5")){
                isOnlineMeter = true;
            }else {
                isOnlineMeter = false;
            }
        }
        return isOnlineMeter;
    }


    //是否是思凯表
    public static boolean isSigmet_meter(String sn){
        boolean isSigmetMeter=false;
        String type1 = sn.substring(0, 1);
        if ("6".equals(type1)||"7".equals(type1)||"4".equals(type1)){
            isSigmetMeter=true;
        }else {
            isSigmetMeter=false;
        }
        return isSigmetMeter;
    }


    /**
     * 是否是燃气表
     * @param sn
     * @return
     */
    public static  boolean isGas_meter(String sn) {
        // 110 starts with 11 and not 10, so gas meters never satisfy isConcentrators.
        if ("110".equals(sn.substring(0, 3))) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 是否是变比表
     * @param sn
     * @return
     */
    public static  boolean isRatio_meter(String sn) {
        // The three-digit list covers every odd value from 381 to 391; even values such as 382
        // return false.
        if (   "3991".equals(sn.substring(0,4))||
                "381".equals(sn.substring(0, 3))
                ||"383".equals(sn.substring(0, 3))
                ||"385".equals(sn.substring(0, 3))
                ||"387".equals(sn.substring(0, 3))
                ||"389".equals(sn.substring(0, 3))
                ||"391".equals(sn.substring(0, 3))){
            return true;
        }else {
            return false;
        }
    }
    /**
     * Gives the same answer as isRatio_meter for every serial, including the same exceptions on
     * short input.
     */
    public static  boolean isCTRelayMeter(String sn) {
        if (  isRatio_meter(sn)){
            return true;
        }else {
            return false;
        }
    }



    /**
     * 是否是二次冻结
     * @param sn
     * @return
     */
    public static  boolean isDoubleFreeze_meter(String sn) {
            if ("202".equals(sn.substring(0, 3))) {
                return true;
            }else {
                return false;
            }
    }
}
