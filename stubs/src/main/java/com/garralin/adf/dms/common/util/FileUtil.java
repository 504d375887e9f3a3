// Stand-in for the maker's file name helpers: plain string work on paths with either separator, and a GBK/UTF-8 guess for text files.
package com.garralin.adf.dms.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * 上级目录；无上级时返回空串
     */
    public static String getDirectoryName(String path) {
        String trimmed = trimEndSeparators(path);
        int index = lastSeparatorIndex(trimmed);
        return index < 0 ? "" : trimmed.substring(0, index);
    }

    public static String getFileName(String path) {
        String trimmed = trimEndSeparators(path);
        return trimmed.substring(lastSeparatorIndex(trimmed) + 1);
    }

    /**
     * 扩展名带前导点，如 ".txt"；无扩展名时返回空串
     */
    public static String getExtension(String path) {
        String fileName = getFileName(path);
        int index = fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index);
    }

    public static String getFileNameWithoutExtension(String path) {
        String fileName = getFileName(path);
        int index = fileName.lastIndexOf('.');
        return index < 0 ? fileName : fileName.substring(0, index);
    }

    /**
     * 文本内容的编码：能按 UTF-8 完整解码的为 UTF-8，否则按 GBK
     */
    public static String getFileCharset(byte[] data) {
        try {
            StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        }
    }

    private static String trimEndSeparators(String path) {
        int end = path.length();
        while (end > 1 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) {
            end--;
        }
        return path.substring(0, end);
    }

    private static int lastSeparatorIndex(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }
}
