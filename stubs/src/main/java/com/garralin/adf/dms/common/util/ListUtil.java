// Stand-in for the maker's list helpers.
package com.garralin.adf.dms.common.util;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ListUtil {

    private ListUtil() {
    }

    public static <T, R> List<R> convertAll(List<T> list, Function<? super T, ? extends R> converter) {
        return list.stream().map(converter).collect(Collectors.<R>toList());
    }

    /**
     * 返回第一个满足条件的元素，没有时返回 null
     */
    public static <T> T find(List<T> list, Predicate<? super T> predicate) {
        return list.stream().filter(predicate).findFirst().orElse(null);
    }

    public static <T> List<T> findAll(List<T> list, Predicate<? super T> predicate) {
        return list.stream().filter(predicate).collect(Collectors.toList());
    }
}
