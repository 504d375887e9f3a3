// Stand-in for the maker's pinyin helper; placeholder until pinyin4j is wired in.
package com.garralin.adf.dms.common.util;

public class PinyinUtil {

    private PinyinUtil() {
    }

    public static String convertToPinYin(String text) {
        throw new UnsupportedOperationException("PinyinUtil.convertToPinYin 尚未实现");
    }
}
