/*
 * Static helpers with no shared state. calcMeterStatus turns a meter's online flag, its age since
 * onlinetime (from differentByMillisecond) and its device-status, child-send and relay codes into
 * a MeterStatusInfo of two labels and two colors. HisMeterStatus repeats the device-status ladder
 * without time or relay input. getPayBy builds a payment-source label from payment codes and ids.
 * The status and pay builders catch any Exception, log it and return whatever fields were set
 * before the failure. The rest are byte and string helpers: CRC-16, hex address parsing,
 * hex-to-text, a Luhn check digit and a download path.
 */
package com.evdavan.william.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.evdavan.william.entity.MeterStatusInfo;
import com.evdavan.william.evdavan.R;

import java.util.Date;

public class Utils {
    /**
     * Keeps the text after the last '/', or the whole string when there is none, under the
     * Download folder of external storage: "a/b/c.apk" ends in "/Download/c.apk". A null fileUrl
     * throws.
     */
    public static String getSaveFilePath(String fileUrl) {
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
        return Environment.getExternalStorageDirectory() + "/Download/" + fileName;
    }

    /**
     * Returns whole hours between the dates when timetype is 0, otherwise whole minutes, truncated
     * toward zero, and 99 when either date is null. Example: 10:00 to 12:30 gives 2 for timetype 0
     * and 150 otherwise. A date2 before date1 gives a negative count.
     */
    public static int differentByMillisecond(Date date1, Date date2, int timetype) {
        int hours = 99;
        if (date1 != null && date2 != null) {
            try {
                long timeLen = date2.getTime() - date1.getTime();// 结束时间减去开始时间，即为时间间隔毫秒数
                if (timetype == 0) {
                    hours = (int) (timeLen / (60 * 60 * 1000));
                } else {
                    hours = (int) (timeLen / (60 * 1000));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hours;
    }

    /**
     * The checks run in order. An online_stat other than 1 gives lxb. An age above 31 or below 0
     * gives offline; the age is in hours for timetype 0 and in minutes otherwise, and a null
     * onlinetime yields 99, so it shows offline. After that the device-status ladder runs, and the
     * relay state picks the on or off label.
     */
    public static MeterStatusInfo calcMeterStatus(Context context, int timetype, Integer dev_stat, Integer relay_stat, Integer childSnd, Date onlinetime, int online_stat) {
        MeterStatusInfo meterStatusInfo = new MeterStatusInfo();
        try {
            int hours = differentByMillisecond(onlinetime, new Date(), timetype);
            if (online_stat == 1) {
                if (hours > 31 || hours < 0) {
                    meterStatusInfo.setStat1(context.getString(R.string.offline));
                    meterStatusInfo.setStat2("");
                    meterStatusInfo.setColor1(Color.RED);
                    meterStatusInfo.setColor2(Color.parseColor("#006ab7"));
                } else {
                    // Codes outside null, 0, 1 and 2 skip the device checks and are shown by relay
                    // state alone.
                    if (dev_stat == null || dev_stat == 0 || dev_stat == 1 || dev_stat == 2) {
                        // A null dev_stat, or 2 with a childSnd of null or 2, is shown by relay
                        // state. dev_stat 2 with childSnd 1 fails here and in the next check, so
                        // it lands on waitsend.
                        if (dev_stat == null || (dev_stat == 2 && (childSnd == null || childSnd == 2))) {
                            // relay_stat 0 gives the on label with both colors #006ab7; any other
                            // value gives off with color2 red. timetype 0 picks the water labels,
                            // otherwise the ele labels. A null relay_stat throws on unboxing, and
                            // the catch returns the object with nothing set.
                            if (relay_stat == 0) {
                                meterStatusInfo.setStat1(context.getString(R.string.online));
                                if (timetype == 0) {
                                    meterStatusInfo.setStat2("(" + context.getString(R.string.wateron) + ")");
                                } else {
                                    meterStatusInfo.setStat2("(" + context.getString(R.string.eleon) + ")");
                                }
                                meterStatusInfo.setColor1(Color.parseColor("#006ab7"));
                                meterStatusInfo.setColor2(Color.parseColor("#006ab7"));
                            } else {
                                meterStatusInfo.setStat1(context.getString(R.string.online));
                                if (timetype == 0) {
                                    meterStatusInfo.setStat2("(" + context.getString(R.string.wateroff) + ")");
                                } else {
                                    meterStatusInfo.setStat2("(" + context.getString(R.string.eleoff) + ")");
                                }
                                meterStatusInfo.setColor1(Color.parseColor("#006ab7"));
                                meterStatusInfo.setColor2(Color.RED);
                            }
                        } else if (dev_stat == 0 || dev_stat == 1) {
                            meterStatusInfo.setStat1(context.getString(R.string.waitborn));
                            meterStatusInfo.setStat2("");
                            meterStatusInfo.setColor1(Color.RED);
                            meterStatusInfo.setColor2(Color.BLACK);
                        } else if (dev_stat == 2 && (childSnd == 0 || childSnd == 1)) {
                            meterStatusInfo.setStat1(context.getString(R.string.waitsend));
                            meterStatusInfo.setStat2("");
                            meterStatusInfo.setColor1(Color.RED);
                            meterStatusInfo.setColor2(Color.BLACK);
                        } else {
                            meterStatusInfo.setStat1(context.getString(R.string.czerror));
                            meterStatusInfo.setStat2("");
                            meterStatusInfo.setColor1(Color.RED);
                            meterStatusInfo.setColor2(Color.BLACK);
                        }
                    } else {
                        if (relay_stat == 0) {
                            meterStatusInfo.setStat1(context.getString(R.string.online));
                            if (timetype == 0) {
                                meterStatusInfo.setStat2("(" + context.getString(R.string.wateron) + ")");
                            } else {
                                meterStatusInfo.setStat2("(" + context.getString(R.string.eleon) + ")");
                            }
                            meterStatusInfo.setColor1(Color.parseColor("#006ab7"));
                            meterStatusInfo.setColor2(Color.parseColor("#006ab7"));
                        } else {
                            meterStatusInfo.setStat1(context.getString(R.string.online));
                            if (timetype == 0) {
                                meterStatusInfo.setStat2("(" + context.getString(R.string.wateroff) + ")");
                            } else {
                                meterStatusInfo.setStat2("(" + context.getString(R.string.eleoff) + ")");
                            }
                            meterStatusInfo.setColor1(Color.parseColor("#006ab7"));
                            meterStatusInfo.setColor2(Color.RED);
                        }
                    }
                }
            } else {
                meterStatusInfo.setStat1(context.getString(R.string.lxb));
                meterStatusInfo.setStat2("");
                meterStatusInfo.setColor1(Color.RED);
                meterStatusInfo.setColor2(Color.parseColor("#006ab7"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meterStatusInfo;
    }

    /**
     * Uses the same ladder as calcMeterStatus but sets only stat1, and the first case reads
     * finished. A dev_stat outside 0 to 2 reaches czerror without unboxing childSnd, because the
     * dev_stat == 2 test short-circuits.
     */
    public static MeterStatusInfo HisMeterStatus(Context context, Integer dev_stat, Integer childSnd) {
        MeterStatusInfo meterStatusInfo = new MeterStatusInfo();
        try {
            if (dev_stat == null || (dev_stat == 2 && (childSnd == null || childSnd == 2))) {
                meterStatusInfo.setStat1(context.getString(R.string.finished));
            } else {
                if (dev_stat == 0 || dev_stat == 1) {
                    meterStatusInfo.setStat1(context.getString(R.string.waitborn));
                } else {
                    if (dev_stat == 2 && (childSnd == 0 || childSnd == 1)) {
                        meterStatusInfo.setStat1(context.getString(R.string.waitsend));
                    } else {
                        meterStatusInfo.setStat1(context.getString(R.string.czerror));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meterStatusInfo;
    }

    /**
     * Sets stat1 only. For systype 1 the choice goes by paytype, then payer role, then payment
     * channel. For any other systype, paytype codes 6, 99, 7, 8, 9, 10 and 12 each map to one
     * string, and other codes fall to the payer role plus caozuo. A null systype or paytype throws
     * on unboxing, leaving stat1 unset.
     */
    public static MeterStatusInfo getPayBy(Context context, Integer paytype, Integer alipay, Integer wechat, Integer unionpay, Integer admin_id, Integer creator_id, Integer payer_id, Integer systype, String name) {
        MeterStatusInfo meterStatusInfo = new MeterStatusInfo();
        try {
            if (systype == 1) {
                if (paytype == 6) {
                    meterStatusInfo.setStat1(context.getString(R.string.bysys));
                } else if (paytype == 99) {
                    meterStatusInfo.setStat1(context.getString(R.string.定时器自动));
                } else {
                    if (payer_id == -1) {
                        meterStatusInfo.setStat1(context.getString(R.string.yh) + context.getString(R.string.sma) + context.getString(R.string.zf));
                    } else if (payer_id.equals(admin_id)) {
                        meterStatusInfo.setStat1(context.getString(R.string.mamaner) + context.getString(R.string.xuni) + context.getString(R.string.cz));
                    } else {
                        String payer;
                        // The payer is yh for a null, zero or creator payer_id; otherwise it is
                        // sdy followed by name in parentheses.
                        if (payer_id == null || payer_id == 0 || payer_id.equals(creator_id)) {
                            payer = context.getString(R.string.yh);
                        } else {
                            payer = context.getString(R.string.sdy) + "(" + name + ")";
                        }
                        // The first non-null channel wins, in the order alipay, wechat, unionpay;
                        // unionpay 1 maps to nonghangzhangyin and any other value to yinhangka.
                        // Example: payer_id 5, admin_id 1, creator_id 7, name "A", a null alipay
                        // and wechat 1 give sdy + "(A)" + wechat + zf.
                        if (alipay != null) {
                            meterStatusInfo.setStat1(payer + context.getString(R.string.alipay) + context.getString(R.string.zf));
                        } else if (wechat != null) {
                            meterStatusInfo.setStat1(payer + context.getString(R.string.wechat) + context.getString(R.string.zf));
                        } else if (unionpay != null) {
                            if (unionpay == 1) {
                                meterStatusInfo.setStat1(payer + context.getString(R.string.nonghangzhangyin) + context.getString(R.string.zf));
                            } else {
                                meterStatusInfo.setStat1(payer + context.getString(R.string.yinhangka) + context.getString(R.string.zf));
                            }
                        } else if (payer_id == null || payer_id == 0 || payer_id.equals(creator_id)) {
                            meterStatusInfo.setStat1(payer + context.getString(R.string.充电桩) + context.getString(R.string.cz));
                        } else {
                            meterStatusInfo.setStat1(payer + context.getString(R.string.xuni) + context.getString(R.string.cz));
                        }

                    }
                }
            } else {
                if (paytype == 6) {
                    meterStatusInfo.setStat1(context.getString(R.string.bysys));
                } else if (paytype == 99) {
                    meterStatusInfo.setStat1(context.getString(R.string.定时器自动));
                } else if (paytype == 7) {
                    meterStatusInfo.setStat1(context.getString(R.string.退房触发));
                } else if (paytype == 8) {
                    meterStatusInfo.setStat1(context.getString(R.string.yonghusaoma));
                } else if (paytype == 9) {
                    meterStatusInfo.setStat1(context.getString(R.string.fangzudaojiduandian));
                } else if (paytype == 10) {
                    meterStatusInfo.setStat1(context.getString(R.string.fangzujiaonatongdian));
                }else if (paytype == 12) {
                    meterStatusInfo.setStat1(context.getString(R.string.钱包余额触发));
                } else if (payer_id == 0) {
                    meterStatusInfo.setStat1(context.getString(R.string.bysys));
                } else if (payer_id.equals(admin_id)) {
                    meterStatusInfo.setStat1(context.getString(R.string.mamaner) + context.getString(R.string.caozuo));
                } else {
                    String payer;
                    if (payer_id.equals(creator_id)) {
                        payer = context.getString(R.string.yh);
                    } else {
                        payer = context.getString(R.string.sdy) + "(" + name + ")";
                    }
                    meterStatusInfo.setStat1(payer + context.getString(R.string.caozuo));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return meterStatusInfo;
    }

    /**
     * Computes CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001, least significant
     * bit first. len is an exclusive end index, not a count, so start 2 with len 6 covers four
     * bytes. Element 0 holds the low 8 bits and element 1 the high 8 bits: 0x1234 gives {0x34,
     * 0x12}.
     */
    public static int[] crc16(byte[] bytes, int start, int len) {
        int crc = 0xFFFF;
        int i;
        for (i = start; i < len; i++) {
            crc = crc ^ (bytes[i] & 0xFF);
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        int hi = crc % 256;
        int lo = crc / 256;
        int[] bufCRC = {hi, lo};
        return bufCRC;
    }

    /**
     * Needs at least 11 characters: five hex pairs from characters 0 to 9, then the single hex
     * digit at position 10. "0123456789A" gives 01 23 45 67 89 0A. Shorter or non-hex input
     * throws, uncaught.
     */
    public static byte[] GetByteAddr(String MeterAddr) {
        byte[] bytData = {(byte) Integer.parseInt(MeterAddr.substring(0, 2), 16), (byte) Integer.parseInt(MeterAddr.substring(2, 4), 16), (byte) Integer.parseInt(MeterAddr.substring(4, 6), 16), (byte) Integer.parseInt(MeterAddr.substring(6, 8), 16), (byte) Integer.parseInt(MeterAddr.substring(8, 10), 16), (byte) Integer.parseInt(MeterAddr.substring(10, 11), 16)};
        return bytData;
    }

    /**
     * Each pair of hex digits becomes one char, so "4142" gives "AB". An odd trailing digit is
     * dropped.
     */
    public static String asciiToString(String value) {
        StringBuffer sbu = new StringBuffer();
        for (int i = 0; i < value.length() / 2; i++) {
            sbu.append((char) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16));
        }
        return sbu.toString();
    }

    /**
     * Computes the Luhn check digit of the first ten digits; an 11th character is allowed but
     * never read. Other lengths return null, and null or non-digit input also returns null through
     * the empty catch.
     */
    public static String GetLuhn(String address) {
        String lunnh = null;
        try {
            if (address.length() != 10 && address.length() != 11) {
                return null;
            }
            int[] a = new int[10];
            for (int i = 0; i < a.length; i++) {
                a[i] = Integer.parseInt(address.substring(i, i + 1));
            }
            int[] b = new int[5];
            int sum = 0;
            // Odd positions are doubled and the digits of the result are added; even positions add
            // as they are. For "1234567890": 1+4 + 3+8 + 5+1+2 + 7+1+6 + 9+0 = 47.
            for (int i = 0; i < 5; i++) {
                b[i] = 2 * a[i * 2 + 1];
                sum += a[i * 2] + (b[i] / 10) + (b[i] % 10);
            }
            // The check digit is (10 - sum % 10) % 10, so a sum of 47 gives 3 and a sum ending in
            // 0 gives 0.
            sum = sum % 10;
            if (sum != 0) {
                sum = 10 - sum;
            }
            lunnh = sum + "";
        } catch (Exception e) {
        }
        return lunnh;
    }
}
