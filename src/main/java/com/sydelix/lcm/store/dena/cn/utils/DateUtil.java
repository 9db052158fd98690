package com.sydelix.lcm.store.dena.cn.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间处理工具类。
 */
public class DateUtil {

    public static final String DATE_FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";

    public static final String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";



    /**
     * Util方法。
     * <p>
     * 格式化日期。如1990年5月1日，格式化后显示为1990-05-01。
     *
     * @param year       年
     * @param monthOfYear 月（0-11）
     * @param dayOfMonth 日
     *
     * @return 格式化后的日期字符串
     */
    public static String formatDate(int year, int monthOfYear, int dayOfMonth) {
        // The month is 0-based and the year is not padded, e.g. formatDate(1990, 4, 1) gives
        // "1990-05-01".
        return String.valueOf(year) + "-" + formatMonth(monthOfYear) + "-" + formatDay(dayOfMonth);
    }

    /**
     * Util方法。
     * <p>
     * 格式化时间。格式化后显示为00-23:00-59。
     *
     * @param hourOfDay 小时
     * @param minuteOfHour 分钟
     *
     * @return 格式化后的时间字符串
     */
    public static String formatTime(int hourOfDay, int minuteOfHour) {
        return formatHour(hourOfDay) + ":" + formatMinute(minuteOfHour);
    }

    /**
     * Util方法。
     * <p>
     * 格式化月份。传入的月份值是0-11，格式化后则显示为01-12。
     *
     * @param month 月份数值
     *
     * @return 格式化后的月份字符串
     */
    public static String formatMonth(int month) {
        // Adds 1, then pads every result except 10 to 12. So 4 gives "05" and 11 gives "12", but
        // an out-of-range 12 gives "013".
        String str = String.valueOf(month + 1);
        if (month + 1 != 10 && month + 1 != 11 && month + 1 != 12) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Util方法。
     * <p>
     * 格式化天数。传入的天数值是1-31，格式化后则显示为01-31。
     *
     * @param day 天数
     *
     * @return 格式化后的天数字符串
     */
    public static String formatDay(int day) {
        String str = String.valueOf(day);
        // Only 1 to 9 are padded, so 0 stays "0" and 7 becomes "07".
        if (day >= 1 && day <= 9) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Util方法。
     * <p>
     * 格式化小时数。传入的小时值是0-23，格式化后则显示为00-23。
     *
     * @param hourOfDay 小时数
     *
     * @return 格式化后的小时数字符串
     */
    public static String formatHour(int hourOfDay) {
        String str = String.valueOf(hourOfDay);
        // 0 to 9 are padded, e.g. 7 gives "07". Values of 24 or more pass through unchanged.
        if (hourOfDay >= 0 && hourOfDay <= 9) {
            str = "0" + hourOfDay;
        }
        return str;
    }

    /**
     * Util方法。
     * <p>
     * 格式化分钟数。传入的分钟值是0-59，格式化后则显示为00-59。
     *
     * @param minute 分钟数
     *
     * @return 格式化后的分钟数字符串
     */
    public static String formatMinute(int minute) {
        String str = String.valueOf(minute);
        // Same rule as formatHour: 5 gives "05" and negative values are left as they are.
        if (minute >= 0 && minute <= 9) {
            str = "0" + minute;
        }
        return str;
    }

    /**
     * Util方法。
     * long类型转为Date类型日期。
     *
     * @param date long类型格式的日期
     *
     * @return 转换格式后的Date类型日期
     */
    public static Date parseDate(long date) {
        // Milliseconds since the epoch.
        return new Date(date);
    }

    /**
     * Util方法。
     * 字符串转为Date类型日期。
     *
     * @param sdfPattern 期望解析成Date的日期的格式，
     *                   如 "yyyy-MM-dd HH:mm" 对应 "2017-08-01 12:30" ,
     * "yyyy年MM月dd日 HH:mm" 对应 "2017年08月01日 12:30" 以此类推。
     * @param date      待转换为Date类型的日期
     *
     * @return 转换格式后的Date类型日期
     */
    public static Date parseDate(String sdfPattern, String date) throws ParseException {
        // A null date gives null. Malformed text throws ParseException, and since SimpleDateFormat
        // is lenient by default, "2017-13-01" rolls over into the next year.
        if (date == null) {
            return null;
        }
        // A new formatter is created on every call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat(sdfPattern, Locale.getDefault());
        return df.parse(date);
    }

    /**
     * Util方法。
     * 字符串转为Date类型日期。
     *
     * @param date 待转换为Date类型的日期，格式对应"yyyy-MM-dd HH:mm:ss"
     *
     * @return 转换格式后的Date类型日期
     */
    public static Date parseDateDefault(String date) throws ParseException {
        return parseDate(DATE_FORMAT_YYYY_MM_DD_HH_MM_SS, date);
    }

    /**
     * Util方法。
     * 字符串转为Date类型日期。
     *
     * @param date 待转换为Date类型的日期，格式对应"yyyyMMddHHmmss"
     *
     * @return 转换格式后的Date类型日期
     */
    public static Date parseDateNumberOnly(String date) throws ParseException {
        return parseDate(DATE_FORMAT_YYYYMMDDHHMMSS, date);
    }

    /**
     * Util方法。
     * 将Date日期转换为long类型日期。
     *
     * @param date 待转换的Date日期
     *
     * @return 转换后的long类型日期
     */
    public static long date2Long(Date date) {
        // Throws NullPointerException on null, unlike date2String.
        return date.getTime();
    }

    /**
     * Util方法。
     * 将Date日期转换为字符串类型日期。
     *
     * @param sdfPattern 转换日期的格式，如 "yyyy-MM-dd HH:mm" ,
     * "yyyy年MM月dd日 HH:mm" 以此类推。
     * @param date      待转换的Date日期
     *
     * @return 转换后的字符串类型日期
     */
    public static String date2String(String sdfPattern, Date date) {
        // Null in, null out.
        if (date == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(sdfPattern, Locale.getDefault());
        return df.format(date);
    }

    /**
     * Util方法。
     * 将Date日期转换为字符串类型日期。转换日期格式为"yyyy-MM-dd HH:mm:ss"
     *
     * @param date 待转换的Date日期
     *
     * @return 转换后的字符串类型日期
     */
    public static String date2StringDefault(Date date) {
        return date2String(DATE_FORMAT_YYYY_MM_DD_HH_MM_SS, date);
    }

    /**
     * Util方法。
     * 比较两个Date日期大小，返回 0,1,-1，表示相等，大于，小于。
     *
     * @param targetDate 目标日期
     * @param compareDate 比较日期
     *
     * @return 比较的标识结果 0，表示相等；1，表示大于；-1，表示小于。
     */
    public static int compare(Date targetDate, Date compareDate) {
        // Throws NullPointerException if either date is null.
        return targetDate.compareTo(compareDate);
    }

}
