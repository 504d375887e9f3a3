// Stand-in for the maker's date and time helpers.
package com.garralin.adf.dms.common.util;

import java.util.Date;

public class DateTimeUtil {

    private DateTimeUtil() {
    }

    /**
     * 两个时间的间隔，形如“1小时2分3秒”；不足一秒时给出毫秒
     */
    public static String getTimeIntervalStr(Date start, Date end) {
        long millis = Math.abs(end.getTime() - start.getTime());
        if (millis < 1000) {
            return millis + "毫秒";
        }
        long seconds = millis / 1000;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        sb.append(secs).append("秒");
        return sb.toString();
    }
}
