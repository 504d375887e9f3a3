// Stand-in for the maker's file storage over a local folder; file access is not yet implemented.
package com.garralin.adf.gis.fs.directory;

import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;

import java.io.File;
import java.nio.file.Paths;

public class DirectoryFileStorage implements IFileStorage {

    private final String rootPath;
    private final String userName;
    private final String password;

    public DirectoryFileStorage(String rootPath, String userName, String password) {
        this.rootPath = rootPath;
        this.userName = userName;
        this.password = password;
    }

    /**
     * 根目录存在时连接成功
     */
    public boolean connect() {
        return rootPath != null && new File(rootPath).isDirectory();
    }

    @Override
    public IFileset getFile(String path) {
        throw new UnsupportedOperationException("DirectoryFileStorage.getFile 尚未实现");
    }

    @Override
    public String combinePaths(String path1, String path2) {
        return Paths.get(path1, path2).toString();
    }

    @Override
    public void close() {
        // 本地文件夹无连接需要释放
    }
}
