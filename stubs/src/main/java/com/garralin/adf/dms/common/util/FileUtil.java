// Stand-in for the maker's file name helpers: names through hutool (either separator), and a GBK/UTF-8 guess for text files.
package com.garralin.adf.dms.common.util;

import cn.hutool.core.io.file.FileNameUtil;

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
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return index < 0 ? "" : path.substring(0, index);
    }

    public static String getFileName(String path) {
        return FileNameUtil.getName(path);
    }

    /**
     * 扩展名带前导点，如 ".txt"；无扩展名时返回空串
     */
    public static String getExtension(String path) {
        String extension = FileNameUtil.extName(path);
        return extension.isEmpty() ? "" : "." + extension;
    }

    public static String getFileNameWithoutExtension(String path) {
        return FileNameUtil.mainName(path);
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
}
