// Stand-in for the maker's file storage (a root under which files are reached by path).
package com.garralin.adf.gis.fs;

public interface IFileStorage {

    /**
     * 路径不存在时返回 null
     */
    IFileset getFile(String path);

    String combinePaths(String path1, String path2);

    void close();
}
