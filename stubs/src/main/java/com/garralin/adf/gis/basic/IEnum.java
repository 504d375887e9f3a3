// Stand-in for the maker's coded-enum contract: a value, a description and lookup by value.
package com.garralin.adf.gis.basic;

import java.util.Arrays;
import java.util.Optional;

public interface IEnum {

    int getValue();

    String getDesc();

    /**
     * 按编码值查找枚举常量，找不到（或 value 为 null）时返回空
     */
    static <T extends IEnum> Optional<T> getByValue(Class<T> enumClass, Integer value) {
        if (value == null) {
            return Optional.empty();
        }
        return Arrays.stream(enumClass.getEnumConstants())
                .filter(item -> item.getValue() == value)
                .findFirst();
    }
}
