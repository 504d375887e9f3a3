// Stand-in for the maker's upload folder setting (webstore.upload-path): relative file paths are taken as under that folder.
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

    /**
     * 绝对路径原样返回，相对路径视为上传目录下的路径
     */
    public static String getFileFullPath(String path) {
        Path filePath = Paths.get(path);
        if (filePath.isAbsolute() || filePath.startsWith(uploadPath)) {
            return filePath.toString();
        }
        return uploadPath.resolve(filePath).toString();
    }
}
