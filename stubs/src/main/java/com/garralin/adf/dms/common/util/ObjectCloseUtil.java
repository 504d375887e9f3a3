// Stand-in for the maker's quiet-close helper; placeholder for now.
package com.garralin.adf.dms.common.util;

public class ObjectCloseUtil {

    private ObjectCloseUtil() {
    }

    public static void close(AutoCloseable closeable) {
        throw new UnsupportedOperationException("ObjectCloseUtil.close 尚未实现");
    }
}
