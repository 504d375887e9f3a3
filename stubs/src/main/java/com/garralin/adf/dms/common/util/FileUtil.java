// Stand-in for the maker's file name helpers; placeholder for now.
package com.garralin.adf.dms.common.util;

public class FileUtil {

    private FileUtil() {
    }

    public static String getDirectoryName(String path) {
        throw new UnsupportedOperationException("FileUtil.getDirectoryName 尚未实现");
    }

    public static String getFileName(String path) {
        throw new UnsupportedOperationException("FileUtil.getFileName 尚未实现");
    }

    /**
     * 扩展名带前导点，如 ".txt"
     */
    public static String getExtension(String path) {
        throw new UnsupportedOperationException("FileUtil.getExtension 尚未实现");
    }

    public static String getFileNameWithoutExtension(String path) {
        throw new UnsupportedOperationException("FileUtil.getFileNameWithoutExtension 尚未实现");
    }

    public static String getFileCharset(byte[] data) {
        throw new UnsupportedOperationException("FileUtil.getFileCharset 尚未实现");
    }
}
