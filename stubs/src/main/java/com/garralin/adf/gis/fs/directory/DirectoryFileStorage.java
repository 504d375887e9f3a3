// Stand-in for the maker's file storage over a local folder: files are reached by absolute path or by a path relative to the root.
package com.garralin.adf.gis.fs.directory;

import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DirectoryFileStorage implements IFileStorage {

    private final String rootPath;

    // A local folder needs no credentials; the parameters are the maker's signature.
    public DirectoryFileStorage(String rootPath, String userName, String password) {
        this.rootPath = rootPath;
    }

    /**
     * 根目录存在时连接成功
     */
    public boolean connect() {
        return new File(rootPath).isDirectory();
    }

    /**
     * 绝对路径或已含根目录的路径原样使用，其余按根目录下的相对路径处理；路径不存在时返回 null
     */
    @Override
    public IFileset getFile(String path) {
        Path filePath = Paths.get(path);
        if (!filePath.isAbsolute() && !filePath.startsWith(Paths.get(rootPath))) {
            filePath = Paths.get(rootPath).resolve(filePath);
        }
        if (!filePath.toFile().exists()) {
            return null;
        }
        return new DirectoryFileset(this, filePath.toString());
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
