// Stand-in for the maker's file storage: one file or folder of a local-folder storage.
package com.garralin.adf.gis.fs.directory;

import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DirectoryFileset implements IFileset {

    private final DirectoryFileStorage fileStorage;

    // Kept as built from the storage root, so that callers may cut the storage url off its front.
    private final String fullPath;

    DirectoryFileset(DirectoryFileStorage fileStorage, String fullPath) {
        this.fileStorage = fileStorage;
        this.fullPath = fullPath;
    }

    @Override
    public String getName() {
        return Paths.get(fullPath).getFileName().toString();
    }

    @Override
    public String getFullPath() {
        return fullPath;
    }

    @Override
    public boolean getIsDirectory() {
        return new File(fullPath).isDirectory();
    }

    @Override
    public IFileset getParentFile() {
        return new DirectoryFileset(fileStorage, Paths.get(fullPath).getParent().toString());
    }

    @Override
    public IFileStorage getFileStorage() {
        return fileStorage;
    }

    @Override
    public List<IFileset> listFiles() {
        File[] files = new File(fullPath).listFiles();
        if (files == null) {
            return null;
        }
        // 按名称排序，使扫描顺序不随文件系统变化
        Arrays.sort(files, Comparator.comparing(File::getName));
        List<IFileset> result = new ArrayList<>(files.length);
        for (File file : files) {
            result.add(new DirectoryFileset(fileStorage, fileStorage.combinePaths(fullPath, file.getName())));
        }
        return result;
    }

    @Override
    public InputStream openFileStream() throws IOException {
        return new FileInputStream(fullPath);
    }

    @Override
    public String toString() {
        return fullPath;
    }
}
