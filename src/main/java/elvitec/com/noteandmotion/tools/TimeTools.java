/*
 * Formatting helpers: turn a duration in milliseconds into an HH:MM:SS string, and give today's
 * date as yyyy-MM-dd.
 */
package elvitec.com.noteandmotion.tools;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTools {


    public static String getCountTimeByLong(long finishTime) {
        // Integer division truncates, so 1999 ms becomes 1 s and 2999 ms becomes 2 s.
        int totalTime = (int) (finishTime / 1000);//秒
        Log.i("ContentValues", "second = " + totalTime);
        // Durations above 0 and up to 1000 ms show as one second instead of zero; 0 or a negative
        // value takes no part in this rule.
        if (finishTime <= 1000 && finishTime > 0) {
            totalTime = 1;
        }
        int hour = 0;
        int minute = 0;
        int second = 0;

        // For example, 3725000 ms is 3725 s, which gives hour 1; the remaining 125 s gives minute
        // 2 and second 5, so the result is "01:02:05".
        if (3600 <= totalTime) {
            hour = totalTime / 3600;
            totalTime = totalTime - 3600 * hour;
        }
        if (60 <= totalTime) {
            minute = totalTime / 60;
            totalTime = totalTime - 60 * minute;
        }
        second = totalTime;
        StringBuilder sb = new StringBuilder();
        // Each part is padded to two digits; hours of 100 or more print in full, for example
        // "123:00:00".
        if (hour < 10) {
            sb.append("0").append(hour).append(":");
        } else {
            sb.append(hour).append(":");
        }
        if (minute < 10) {
            sb.append("0").append(minute).append(":");
        } else {
            sb.append(minute).append(":");
        }
        if (second < 10) {
            sb.append("0").append(second);
        } else {
            sb.append(second);
        }
        return sb.toString();
    }

    /**
     * 得到当前日期(yyyy-MM-dd)
     */
    public static String getDayTime() {
        // Uses the default locale and time zone, so the date follows the device settings.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        return s.format(new Date());
    }


}
