package com.valdavio.littleant.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** "今天", "昨天" or "yyyy-MM-dd", followed by " HH:mm" when withTime; "" for null. */
    public static String formatPretty(Date date, boolean withTime) {
        if (date == null) return "";
        long days = Math.round((startOfDay(new Date()) - startOfDay(date)) / (double) DAY);
        String text = days == 0 ? "今天" : days == 1 ? "昨天"
                : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        return withTime ? text + " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date) : text;
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Time between two instants in milliseconds, e.g. "1小时5分", "3分20秒", "8秒". */
    public static String getDiffTime(long from, long to) {
        long s = Math.abs(to - from) / 1000;
        long h = s / 3600, m = s % 3600 / 60;
        if (h > 0) return h + "小时" + m + "分";
        if (m > 0) return m + "分" + s % 60 + "秒";
        return s % 60 + "秒";
    }

    /** Milliseconds as "mm:ss". */
    public static String formatTime(long millis) {
        long s = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }
}
