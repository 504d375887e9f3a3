// Stand-in for the maker's archive environment of a file model: zip packages extracted (java.util.zip) into temporary folders, removed on dispose.
package com.garralin.adf.dms.config.filemodel;

import cn.hutool.core.io.FileUtil;
import com.garralin.adf.gis.fs.IFileset;
import lombok.extern.slf4j.Slf4j;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Slf4j
public class ArchiveEnvironment {

    /** 未标记 UTF-8 的条目名按 GBK 解码（Windows 下生成的压缩包） */
    static final Charset ENTRY_NAME_CHARSET = Charset.forName("GBK");

    /** 数据包主文件路径 -> 为其解压的临时目录 */
    private final Map<String, List<File>> copies = new LinkedHashMap<>();

    /**
     * 将压缩包解压到临时目录，记在数据包主文件名下，返回该目录
     */
    public File extract(IFileset mainFile, IFileset archive) {
        try {
            Path folder = Files.createTempDirectory("filemodel-");
            copies.computeIfAbsent(mainFile.getFullPath(), k -> new ArrayList<>()).add(folder.toFile());
            try (InputStream inputStream = archive.openFileStream();
                 ZipInputStream zipStream = new ZipInputStream(inputStream, ENTRY_NAME_CHARSET)) {
                ZipEntry entry;
                while ((entry = zipStream.getNextEntry()) != null) {
                    Path target = folder.resolve(entry.getName());
                    if (entry.isDirectory()) {
                        Files.createDirectories(target);
                    } else {
                        Files.createDirectories(target.getParent());
                        Files.copy(zipStream, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            return folder.toFile();
        } catch (IOException e) {
            throw new UncheckedIOException("压缩包解压失败：" + archive.getFullPath(), e);
        }
    }

    /**
     * 删除所有解压副本
     */
    public void dispose() {
        for (List<File> folders : copies.values()) {
            folders.forEach(this::delete);
        }
        copies.clear();
    }

    /**
     * 删除为一个数据包解压的副本
     */
    public void dispose(IFileset keyPath, IFileset folder, DataCompactPackage compactPackage) {
        List<File> folders = copies.remove(keyPath.getFullPath());
        if (folders != null) {
            folders.forEach(this::delete);
        }
    }

    private void delete(File folder) {
        if (!FileUtil.del(folder)) {
            log.warn("压缩包副本删除失败：{}", folder);
        }
    }
}
