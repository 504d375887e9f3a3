// Stand-in for the maker's quiet-close helper: closes anything closeable, logging instead of throwing.
package com.garralin.adf.dms.common.util;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ObjectCloseUtil {

    private ObjectCloseUtil() {
    }

    public static void close(AutoCloseable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            log.warn("关闭对象失败：{}", e.getMessage());
        }
    }
}
