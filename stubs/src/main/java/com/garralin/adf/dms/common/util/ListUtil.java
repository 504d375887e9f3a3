// Stand-in for the maker's list helpers.
package com.garralin.adf.dms.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class ListUtil {

    private ListUtil() {
    }

    /**
     * 逐项转换；null 输入得到空列表（调用方直接取 size）
     */
    public static <T, R> List<R> convertAll(List<T> list, Function<? super T, ? extends R> converter) {
        List<R> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            result.add(converter.apply(item));
        }
        return result;
    }

    /**
     * 返回第一个满足条件的元素，没有时返回 null
     */
    public static <T> T find(List<T> list, Predicate<? super T> predicate) {
        if (list == null) {
            return null;
        }
        for (T item : list) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    public static <T> List<T> findAll(List<T> list, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
