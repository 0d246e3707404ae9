/*
 * Reads the current time in the device's default time zone and formats or compares parts of it. It
 * returns a formatted string, the zone offset in whole hours, a month label, a weekday label for a
 * yyyy-MM-dd date and the day of the month. It also tells whether a given HH:mm time of day has
 * already passed today. Each method builds its own Calendar or SimpleDateFormat, except
 * formatTime, which uses the one the caller passes.
 */
package com.talnolin.stormtool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 有关日期的工具类
 */
public class DateUtil {

    public static String formatCurrentTime(String pattern) {
        Date date = new Date(System.currentTimeMillis());
        // A new SimpleDateFormat is made on each call, so pattern must be valid or the constructor
        // throws IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    public static String formatTime(SimpleDateFormat format) {
        Date date = new Date(System.currentTimeMillis());
        // The caller's format object is used as is, including its own time zone and locale.
        return format.format(date);
    }

    /**
     * 获取时区差(单位是小时)
     */
    public static String getTimezoneOffsetHours() {
        // 第1步：取得本地时间：
        Calendar cal = Calendar.getInstance();
        // 第2步：取得时间偏移量：
        cal.add(Calendar.MILLISECOND, -cal.get(Calendar.ZONE_OFFSET));
        // 第3步：从UTC时间秒中减掉
        Long utcTime = cal.getTimeInMillis();
        // Subtracting ZONE_OFFSET makes utcTime that much earlier than now, so the difference is
        // the raw zone offset. Dividing by one hour truncates: +8:00 gives 8 and +5:30 gives 5.
        // DST_OFFSET is not subtracted, so daylight saving does not change the result.
        Long diff = (System.currentTimeMillis() - utcTime) / (60 * 60 * 1000);
        System.out.println(diff.intValue());

        return String.valueOf(diff);
    }

    /**
     * 获得当前月份的缩写
     */
    public static String getMonthAbbr() {
        Date date = new Date(System.currentTimeMillis());// 当前时间
        String monthAbbr = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, so 1 is added to match the cases 1 to 12 below.
        int month = calendar.get(Calendar.MONTH) + 1;// 获取当前月份
        switch (month) {
            case 1:
                monthAbbr = "";
                break;
            case 2:
                monthAbbr = "";
                break;
            case 3:
                monthAbbr = "";
                break;
            case 4:
                monthAbbr = "";
                break;
            case 5:
                monthAbbr = "May";
                break;
            case 6:
                monthAbbr = "June";
                break;
            case 7:
                monthAbbr = "July";
                break;
            case 8:
                monthAbbr = "";
                break;
            case 9:
                monthAbbr = "Sept";
                break;
            case 10:
                monthAbbr = "";
                break;
            case 11:
                monthAbbr = "";
                break;
            case 12:
                monthAbbr = "Dec";
                break;

            default:
                break;
        }
        return monthAbbr;
    }

    /**
     * 获取日期是星期几
     *
     * @param date
     * @return
     */
    public static String getWeekdayName(String date) {// 日期格式为 yyyy-MM-dd
        String zhouName = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 格式化,转换模式
        Calendar cal = Calendar.getInstance();

        try {
            // If parsing fails, the stack trace is printed and the calendar keeps the current
            // time, so the method returns the label for today's weekday.
            cal.setTime(sdf.parse(date));// 指定日期
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 判断日期是礼拜几
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            zhouName += "";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
            zhouName += "";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
            zhouName += "";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
            zhouName += "";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
            zhouName += "";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
            zhouName += "";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            zhouName += "";
        }
        return zhouName;
    }

    /**
     * 获取当前时间是这个月的第几天
     */
    public static int getDayOfMonth() {
        Date date = new Date(System.currentTimeMillis());// 当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Counted from 1, in the default time zone.
        return calendar.get(Calendar.DAY_OF_MONTH);// 获取当前日在这个月中为第几天
    }

    /**
     * 判断当前时间是够超过规定时间
     */
    public static boolean isHourPassed(String time) throws ParseException {
        boolean isPassed = false;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // parse throws ParseException for text that does not match HH:mm. The parsed date falls on
        // the epoch day, so only its hour and minute are used.
        Date date = format.parse(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int datehour = calendar.get(Calendar.HOUR_OF_DAY);
        int datemintue = calendar.get(Calendar.MINUTE);

        calendar.setTime(new Date());
        int nowhour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowminute = calendar.get(Calendar.MINUTE);

        // Hours are compared first, and minutes only when the hours are equal; seconds are
        // ignored. So at 14:30:59 the time 14:30 has not passed yet, and from 14:31 it counts as
        // passed.
        if (nowhour > datehour) {
            isPassed = true;
        } else if (nowhour == datehour) {
            if (nowminute > datemintue) {
                isPassed = true;
            } else {
                isPassed = false;
            }
        } else {
            isPassed = false;
        }

        return isPassed;
    }
}
