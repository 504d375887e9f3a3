// Stand-in for the maker's workspace helpers: opens a local path as a workspace of the GeoPackage engine stand-in.
package com.garralin.adf.dms.common.gis;

import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.gis.geodb.FileWorkspace;
import com.garralin.adf.gis.geodb.FolderWorkspace;
import com.garralin.adf.gis.geodb.GpkgWorkspace;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WorkspaceUtil {

    private WorkspaceUtil() {
    }

    /**
     * 按路径打开：.gpkg 文件（不存在时新建空的 GeoPackage）；.csv、.xls、.xlsx、.mdb 文件（只读表）；
     * 文件夹（其中这些文件的全部数据集）。Shapefile、FileGDB、S57 和栅格数据不支持
     */
    public static IFeatureWorkspace openLocalFileGeodatabase(String path) {
        File file = new File(path);
        String ext = FileUtil.getExtension(path).toLowerCase(Locale.ROOT);
        if (".gpkg".equals(ext)) {
            return GpkgWorkspace.open(path);
        }
        // A FileGDB is a folder, which would otherwise open as an empty folder workspace.
        if (".gdb".equals(ext)) {
            throw new UnsupportedOperationException("GIS引擎替身不支持FileGDB数据：" + path);
        }
        if (!file.exists()) {
            throw new IllegalArgumentException("路径不存在：" + path);
        }
        if (file.isDirectory()) {
            return openFolder(file);
        }
        IFeatureWorkspace workspace = openFile(file);
        if (workspace == null) {
            throw new UnsupportedOperationException(String.format("GIS引擎替身不支持该格式的数据：%s", path));
        }
        return workspace;
    }

    /**
     * 不是支持的文件时返回 null
     */
    private static IFeatureWorkspace openFile(File file) {
        switch (FileUtil.getExtension(file.getName()).toLowerCase(Locale.ROOT)) {
            case ".gpkg":
                return GpkgWorkspace.open(file.getPath());
            case ".csv":
                return FileWorkspace.openCsv(file);
            case ".xls":
            case ".xlsx":
                return FileWorkspace.openWorkbook(file);
            case ".mdb":
                return FileWorkspace.openMdb(file);
            default:
                return null;
        }
    }

    private static IFeatureWorkspace openFolder(File folder) {
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        List<IFeatureWorkspace> children = new ArrayList<>();
        boolean hasShapefile = false;
        try {
            for (File file : files) {
                hasShapefile |= file.getName().toLowerCase(Locale.ROOT).endsWith(".shp");
                IFeatureWorkspace child = openFile(file);
                if (child != null) {
                    children.add(child);
                }
            }
        } catch (RuntimeException e) {
            children.forEach(IFeatureWorkspace::close);
            throw e;
        }
        if (children.isEmpty() && hasShapefile) {
            throw new UnsupportedOperationException(String.format("GIS引擎替身不支持Shapefile数据：%s", folder.getPath()));
        }
        return new FolderWorkspace(folder.getPath(), children);
    }
}
