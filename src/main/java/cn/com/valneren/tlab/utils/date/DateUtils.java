/*
 * Formats the current wall-clock time as a string, using a caller-supplied SimpleDateFormat
 * pattern such as the two constants below.
 */
package cn.com.valneren.tlab.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {

    /**
     * 时间格式 yyyyMMddHHmmss
     */
    public static final String FORMAT_YMD ="yyyyMMddHHmmss";

    /**
     * 时间格式 yyyy/MM/dd HH:mm:ss
     */
    public final static String FORMAT_YMD2 = "yyyy/MM/dd HH:mm:ss";

    /**
     * 取得当前时间字符串
     * @param timeFormt 时间格式
     * @return 当前时间字符串
     */
    public static String currentTime(String timeFormt){
        Date currentTime = new Date(System.currentTimeMillis());
        // Each call builds its own formatter, so no instance is shared across threads; an invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormt);
        return sdf.format(currentTime);
    }
}
