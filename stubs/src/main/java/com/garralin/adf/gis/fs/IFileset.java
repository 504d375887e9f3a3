// Stand-in for the maker's file storage: one file or folder of a storage.
package com.garralin.adf.gis.fs;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface IFileset {

    String getName();

    String getFullPath();

    boolean getIsDirectory();

    IFileset getParentFile();

    IFileStorage getFileStorage();

    /**
     * 不是文件夹或无法读取时可能返回 null
     */
    List<IFileset> listFiles();

    // Every caller reads the stream inside try/catch or @SneakyThrows, so the checked exception stays.
    InputStream openFileStream() throws IOException;
}
