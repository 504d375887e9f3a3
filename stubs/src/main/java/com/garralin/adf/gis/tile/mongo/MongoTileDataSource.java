// Stand-in for the maker's MongoDB tile store (no MongoDB here): each url is a folder under webstore.tile-store-path, each dataset a folder in it.
package com.garralin.adf.gis.tile.mongo;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import lombok.extern.slf4j.Slf4j;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@Slf4j
public class MongoTileDataSource implements ITileDataSource {

    private final String url;
    private Path storeDir;

    /**
     * 替身不做认证，用户名和密码不使用
     */
    public MongoTileDataSource(String url, String userName, String password) {
        this.url = url;
    }

    @Override
    public boolean connect() {
        Path dir = Paths.get(MongoTileStoreConfig.getTileStorePath()).resolve(toFolderName(url));
        try {
            Files.createDirectories(dir);
            storeDir = dir;
            return true;
        } catch (IOException e) {
            log.error("瓦片库目录创建失败：" + dir, e);
            return false;
        }
    }

    /**
     * 与 MongoDB 的集合一样，数据集在首次写入时建立
     */
    @Override
    public ITileDataset getDataset(String name) {
        return new MongoTileDataset(name, storeDir.resolve(toFolderName(name)));
    }

    @Override
    public void close() {
        storeDir = null;
    }

    /**
     * 连接串、数据集名中不能做文件夹名的字符换成下划线
     */
    private static String toFolderName(String text) {
        return text.replaceAll("[^\\p{L}\\p{N}._-]", "_");
    }
}
