// Stand-in for the maker's upload folder setting (webstore.upload-path); path resolution is a placeholder.
package com.garralin.adf.dms.common.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.nio.file.Path;
import java.nio.file.Paths;

@Component
public class UploadPathConfig {

    private static volatile Path uploadPath = Paths.get("./data/upload");

    @Value("${webstore.upload-path:./data/upload}")
    public void setUploadPath(String path) {
        UploadPathConfig.uploadPath = Paths.get(path);
    }

    public static Path getUploadPath() {
        return uploadPath;
    }

    public static String getFileFullPath(String path) {
        throw new UnsupportedOperationException("UploadPathConfig.getFileFullPath 尚未实现");
    }
}
