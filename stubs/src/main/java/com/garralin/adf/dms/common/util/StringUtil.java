// Stand-in for the maker's string helpers.
package com.garralin.adf.dms.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmptyOrWhiteSpace(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 按分隔符拆分并逐项转换；空项跳过
     */
    public static <T> List<T> split(String str, String separator, Function<String, T> converter) {
        List<T> result = new ArrayList<>();
        for (String item : str.split(java.util.regex.Pattern.quote(separator))) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty()) {
                result.add(converter.apply(trimmed));
            }
        }
        return result;
    }
}
