/*
 * Static helpers that turn numeric codes into display text through Android string resources, plus
 * a check that a string is a plain decimal number. recordType2Str maps a record type and a value
 * to a label and a value text, and chooses m³ or kWh from MeterTypeUtils.isOnlineWater.
 * getLockHistType maps a lock history code to one line of text. Both read the Context only for
 * resources and keep no state. The code tables live in their switch statements, so supporting a
 * new code means adding a case.
 */
package com.evdavan.william.utils;

import android.content.Context;

import com.evdavan.william.evdavan.R;

import java.util.Locale;

public class CommonUtils {

    public CommonUtils() {
    }

    /**
     * The whole string must match: digits, then optionally a dot and more digits. So
     * "12" and "12.5" pass, while "", "-1" and ".5" fail. A null str throws NullPointerException.
     */
    public static boolean isNumber(String str) {
        if (str.matches("^[0-9]+(\\.[0-9]+)?$")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns a two-element array: index 0 is the label and index 1 is the value text. A slot
     * stays null when its case does not set it, so callers must handle null. Unlisted record
     * types, such as 2, 11, 31 or 36, fall to default and return both slots null.
     */
    public static String[] recordType2Str(Context context, int recordType, String type, float val) {
        String[] strings = new String[2];
        switch (recordType) {
            case 1:
                strings[0] = context.getString(R.string.sellkwh);
                // The type string only chooses the unit. The number is val as Java prints a float,
                // so 12.5f gives "12.5 kWh" and 12f gives "12.0 kWh".
                if (MeterTypeUtils.isOnlineWater(type)) {
                    strings[1] = val + " m³";
                } else {
                    strings[1] = val + " kWh";
                }
                break;
            case 3:
                // Unlike case 1, the meter type here picks the label as well as the unit.
                if (MeterTypeUtils.isOnlineWater(type)) {
                    strings[1] = val + " m³";
                    strings[0] = context.getString(R.string.clearm3);
                } else {
                    strings[1] = val + " kWh";
                    strings[0] = context.getString(R.string.clearkwh);
                }
                break;
            // Cases 4, 5 and 9 carry no value text and leave strings[1] null rather than "-".
            case 4:
                strings[0] = context.getString(R.string.changekey);
                break;
            case 5:
                strings[0] = context.getString(R.string.clearsteal);
                break;
            case 6:
                strings[0] = context.getString(R.string.pwgt);
                // Plain float text with no unit, so 3.5f gives "3.5".
                strings[1] = "" + val;
                break;
            case 7:
                strings[0] = context.getString(R.string.setstdio);
                // The separator is a full-width colon, so val 20f yields "20.0：5".
                strings[1] = val + "：5";
                break;
            case 8:
                strings[0] = context.getString(R.string.setmodel);
                // The cast drops the fraction, then the remainder by 16 selects the mode. For
                // example, 19f gives 19 % 16 = 3, 32f gives 0 and 20f gives 4. A negative num
                // gives a negative remainder and lands in default.
                int num = (int) val;
                switch (num % 16) {
                    case 0:
                        strings[1] = context.getString(R.string.sheweiyufufei);
                        break;
                    case 3:
                        if (MeterTypeUtils.isOnlineWater(type)) {
                            strings[1] = context.getString(R.string.设为公用水);
                        } else {
                            strings[1] = context.getString(R.string.设为充电桩);
                        }
                        break;
                    case 4:
                        strings[1] = context.getString(R.string.设为充时间);
                        break;
                    default:
                        strings[1] = context.getString(R.string.sheweihoufufei);
                        break;
                }
                break;
            case 9:
                strings[0] = context.getString(R.string.zhuce);
                break;
            case 10:
                strings[0] = context.getString(R.string.pubcut);
                if (MeterTypeUtils.isOnlineWater(type)) {
                    strings[1] = val + " m³";
                } else {
                    strings[1] = val + " kWh";
                }
                break;
            case 12:
                // Codes 11 and 21 both give the off label, and 12 and 22 both give the on label;
                // the meter type chooses the water or electric wording. Any other value leaves
                // both slots null, and this case never sets strings[1].
                final String eleOff = context.getString(R.string.eleoff);
                final String eleOn = context.getString(R.string.eleon);
                String waterOff = context.getString(R.string.wateroff);
                String waterOn = context.getString(R.string.wateron);
                // val is truncated first, so 11.9f still matches case 11.
                switch ((int) val) {
                    case 11:
                        if (MeterTypeUtils.isOnlineWater(type)) {
                            strings[0] = waterOff;
                        } else {
                            strings[0] = eleOff;
                        }
                        break;
                    case 12:
                        if (MeterTypeUtils.isOnlineWater(type)) {
                            strings[0] = waterOn;
                        } else {
                            strings[0] = eleOn;
                        }
                        break;
                    case 21:
                        if (MeterTypeUtils.isOnlineWater(type)) {
                            strings[0] = waterOff;
                        } else {
                            strings[0] = eleOff;
                        }
                        break;
                    case 22:
                        if (MeterTypeUtils.isOnlineWater(type)) {
                            strings[0] = waterOn;
                        } else {
                            strings[0] = eleOn;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                // The int is appended to the label text, so case 13 gives the label followed by
                // "1". Cases 13 to 16 and 26 to 29 number the tables 1 to 8.
                strings[0] = context.getString(R.string.duofeilvshiduanbiao) + 1;
                strings[1] = "-";
                break;
            case 14:
                strings[0] = context.getString(R.string.duofeilvshiduanbiao) + 2;
                strings[1] = "-";
                break;
            case 15:
                strings[0] = context.getString(R.string.duofeilvshiduanbiao) + 3;
                strings[1] = "-";
                break;
            case 16:
                strings[0] = context.getString(R.string.duofeilvshiduanbiao) + 4;
                strings[1] = "-";
                break;
            case 17:
                strings[0] = context.getString(R.string.dflszjr);
                strings[1] = "-";
                break;
            case 18:
                strings[0] = context.getString(R.string.dflszjg);
                strings[1] = "-";
                break;
            case 19:
                strings[0] = context.getString(R.string.ctrly);
                // num is declared in case 8 but shares the whole switch block's scope, so this
                // case must assign it before reading it; it uses the same truncation.
                num = (int) val;
                // Only zero after truncation picks the first string, so 0.7f counts as zero and 1f
                // does not.
                if (num == 0) {
                    strings[1] = context.getString(R.string.sheweichangkai);
                } else {
                    strings[1] = context.getString(R.string.sheweichangbi);
                }
                break;
            case 20:
                strings[0] = context.getString(R.string.daikou);
                if (MeterTypeUtils.isOnlineWater(type)) {
                    strings[1] = val + " m³";
                } else {
                    strings[1] = val + " kWh";
                }
                break;
            case 21:
                strings[0] = context.getString(R.string.metdaikou);
                if (MeterTypeUtils.isOnlineWater(type)) {
                    strings[1] = val + " m³";
                } else {
                    strings[1] = val + " kWh";
                }
                break;
            case 22:
                strings[0] = context.getString(R.string.dfljtms);
                num = (int) val;
                // Same zero test after truncation as case 19.
                if (num == 0) {
                    strings[1] = context.getString(R.string.sheweiyuejieti);
                } else {
                    strings[1] = context.getString(R.string.sheweinianjieti);
                }
                break;
            case 23:
                strings[0] = context.getString(R.string.gongtanlixianbuchang);
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
                // The value is rounded to two decimals, so 3.456f gives "3.46".
                strings[1] = String.format(Locale.ENGLISH, "%.2f", val);
                break;
            case 24:
                strings[0] = context.getString(R.string.shikongshezhi);
                strings[1] = "-";
                break;
            case 25:
                strings[0] = context.getString(R.string.shezhidianyayuzhi);
                strings[1] = "-";
                break;
            case 26:
                strings[0] = context.getString(R.string.duofeilvshiduanbiao) + 5;
                strings[1] = "-";
                break;
            case 27:
                strings[0] = context.getString(R.string.duofeilvshiduanbiao) + 6;
                strings[1] = "-";
                break;
            case 28:
                strings[0] = context.getString(R.string.duofeilvshiduanbiao) + 7;
                strings[1] = "-";
                break;
            case 29:
                strings[0] = context.getString(R.string.duofeilvshiduanbiao) + 8;
                strings[1] = "-";
                break;
            case 30:
                strings[0] = context.getString(R.string.duofeilvshiou);
                strings[1] = "-";
                break;
            case 32:
                strings[0] = context.getString(R.string.duofeilvzhoumojiaris);
                strings[1] = "-";
                break;
            case 33:
                strings[0] = context.getString(R.string.shezhiputongjiage);
                strings[1] = "-";
                break;
            case 34:
                strings[0] = context.getString(R.string.gaojingshijian);
                strings[1] = "-";
                break;
            case 35:
                strings[0] = context.getString(R.string.shezhilanyawangguan);
                num = (int) val;
                // Same zero test as case 19: zero picks R.string.guanbi, anything else picks
                // R.string.dakai.
                if (num == 0) {
                    strings[1] = context.getString(R.string.guanbi);
                } else {
                    strings[1] = context.getString(R.string.dakai);
                }
                break;
            case 37:
                strings[0] = context.getString(R.string.shezhichonghezhacanshu);
                strings[1] = "-";
                break;
            case 38:
                strings[0] = context.getString(R.string.shezhizongshiyongliang);
                strings[1] = "-";
                break;
            case 39:
                strings[0] = context.getString(R.string.shezhichongzhimoshi);
                strings[1] = "-";
                break;
            case 40:
                strings[0] = context.getString(R.string.shezhiip);
                strings[1] = "-";
                break;
            case 41:
                strings[0] = context.getString(R.string.jietichongzhi);
                strings[1] = "-";
                break;
            case 42:
                strings[0] = context.getString(R.string.bangdingzibiao);
                strings[1] = "-";
                break;
            // Codes 91 and 92 sit apart from the 1 to 42 range but follow the same label-and-dash
            // pattern.
            case 91:
                strings[0] = context.getString(R.string.chogndianzhuangchongzhi);
                strings[1] = "-";
                break;
            case 92:
                strings[0] = context.getString(R.string.chongdianzhangtuikuai);
                strings[1] = "-";
                break;
            // Unknown record types arrive here, and the array is returned with both entries null.
            default:
                break;
        }
        return strings;
    }

    /**
     * Maps a lock history code to one display string, and any unlisted code gives R.string.weizhi.
     * The switch unboxes lockType, so a null Integer throws NullPointerException.
     */
    public static String getLockHistType(Context context, Integer lockType) {
        String string;
        switch (lockType) {
            case 1:
                string = context.getString(R.string.lanyakaisuo);
                break;
            case 4:
                string = context.getString(R.string.mimakaisuo);
                break;
            case 5:
                string = context.getString(R.string.cheweisuosheng);
                break;
            case 6:
                string = context.getString(R.string.cheweisuojiang);
                break;
            case 7:
                // The "IC" prefix is fixed text that is not read from resources; case 35 does the
                // same.
                string = "IC" + context.getString(R.string.kakaisuo);
                break;
            case 8:
                string = context.getString(R.string.zhiwenkaisuo);
                break;
            case 9:
                string = context.getString(R.string.shouhuankaisuo);
                break;
            case 10:
                string = context.getString(R.string.jixieyaochikaisuo);
                break;
            case 11:
                string = context.getString(R.string.lanyaguansuo);
                break;
            case 12:
                string = context.getString(R.string.wangguankaisuo);
                break;
            case 29:
                string = context.getString(R.string.feifakaisuo);
                break;
            case 30:
                // Full-width parentheses wrap the second resource, in line with the full-width
                // commas in cases 58 and 62.
                string = context.getString(R.string.mencigeshang) + "（" + context.getString(R.string.guanmen) + "）";
                break;
            case 31:
                string = context.getString(R.string.mencidakai) + "（" + context.getString(R.string.kaimen) + "）";
                break;
            case 32:
                string = context.getString(R.string.congneibudakaimen);
                break;
            case 33:
                string = context.getString(R.string.zhiwenguansuo);
                break;
            case 34:
                string = context.getString(R.string.mimaguansuo);
                break;
            case 35:
                string = "IC" + context.getString(R.string.kaguansuo);
                break;
            case 36:
                string = context.getString(R.string.jixieyaochiguansuo);
                break;
            case 37:
                string = context.getString(R.string.yaokongqianjian);
                break;
            case 42:
                string = context.getString(R.string.youjubendeyoujian);
                break;
            case 43:
                string = context.getString(R.string.youjuwaideyoujian);
                break;
            case 44:
                string = context.getString(R.string.fangqiaobaojing);
                break;
            case 45:
                // Cases 45, 48 and 62 end with a trailing space, which callers comparing or
                // trimming the text will see.
                string = context.getString(R.string.chaoshizidongguansuo) + " ";
                break;
            case 46:
                string = context.getString(R.string.kaisuoanjiankaisuo);
                break;
            case 47:
                string = context.getString(R.string.guansuoanjianguansuo);
                break;
            case 48:
                string = context.getString(R.string.jitongbeisuoding) + " ";
                break;
            case 49:
                string = context.getString(R.string.jiudiankakaisuo);
                break;
            case 50:
                string = context.getString(R.string.gaowenkaisuo);
                break;
            case 52:
                // "APP" is fixed text placed between two resources.
                string = context.getString(R.string.yong) + "APP" + context.getString(R.string.suodingsuo);
                break;
            case 53:
                string = context.getString(R.string.yongmimasuodingsuo);
                break;
            case 54:
                string = context.getString(R.string.chelikai);
                break;
            case 55:
                string = context.getString(R.string.moxianyaochianjian);
                break;
            case 57:
                string = context.getString(R.string.erweimakaisuochenggo);
                break;
            case 58:
                // A full-width comma joins the two parts; case 62 shares this first resource but
                // has a different second one.
                string = context.getString(R.string.erweimakaisuoshibai) + "，" + context.getString(R.string.guoji);
                break;
            case 59:
                string = context.getString(R.string.kaiqifansuo);
                break;
            case 60:
                string = context.getString(R.string.guanbifansuo);
                break;
            case 61:
                string = context.getString(R.string.erweimaguansuochengg);
                break;
            case 62:
                string = context.getString(R.string.erweimakaisuoshibai) + "，" + context.getString(R.string.menyifansuo) + " ";
                break;
            case 63:
                string = context.getString(R.string.changkaishijianduanz);
                break;
            default:
                string = context.getString(R.string.weizhi);
                break;
        }
        return string;
    }
}
