package com.evdavan.william.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Date helpers of the record screens, in the device time zone. Ass adds and Reduce subtracts one
 * month or year; Date2Str* format as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy-MM" and "yyyy";
 * the dateFormat*Month helpers step a "yyyy-MM" text (a longer "yyyy-MM-dd" text is read by its
 * month) and always return "yyyy-MM". Texts use Locale.ENGLISH digits, as the server reads them.
 */
public class DateUtils {

    private static final Random RANDOM = new Random();

    public static Date AssMonth(Date date) {
        return add(date, Calendar.MONTH, 1);
    }

    public static Date ReduceMonth(Date date) {
        return add(date, Calendar.MONTH, -1);
    }

    public static Date AssYear(Date date) {
        return add(date, Calendar.YEAR, 1);
    }

    public static Date ReduceYear(Date date) {
        return add(date, Calendar.YEAR, -1);
    }

    /**
     * "pre" gives the day before, "next" the day after; any other option returns date unchanged.
     */
    public static Date checkOption(String option, Date date) {
        if ("pre".equals(option)) {
            return add(date, Calendar.DAY_OF_MONTH, -1);
        } else if ("next".equals(option)) {
            return add(date, Calendar.DAY_OF_MONTH, 1);
        }
        return date;
    }

    /**
     * A null date gives "", so a record without a time shows blank.
     */
    public static String Date2Str(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String Date2StrDay(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String Date2StrMonth(Date date) {
        return format(date, "yyyy-MM");
    }

    public static String Date2StrYear(Date date) {
        return format(date, "yyyy");
    }

    /**
     * "2024-12" or "2024-12-05" gives "2025-01". Unreadable text is returned unchanged.
     */
    public static String dateFormatAssMonth(String month) {
        return stepMonth(month, 1);
    }

    /**
     * "2024-01" or "2024-01-31" gives "2023-12". Unreadable text is returned unchanged.
     */
    public static String dateFormatReduceMonth(String month) {
        return stepMonth(month, -1);
    }

    /**
     * Number of days of the month of a "yyyy-MM" (or "yyyy-MM-dd") text, e.g. 29 for "2024-02".
     * Unreadable text gives 31.
     */
    public static int getMonthMaxDay(String month) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).parse(month));
            return c.getActualMaximum(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            return 31;
        }
    }

    /**
     * New order number: the time to the second (yyyyMMddHHmmss) and six random digits, 20 digits.
     */
    public static String genTradeNO() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date())
                + String.format(Locale.ENGLISH, "%06d", RANDOM.nextInt(1000000));
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    private static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static String stepMonth(String month, int amount) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
            return f.format(add(f.parse(month), Calendar.MONTH, amount));
        } catch (ParseException e) {
            return month;
        }
    }
}
