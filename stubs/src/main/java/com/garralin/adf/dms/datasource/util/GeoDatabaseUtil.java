// Stand-in for the maker's geodatabase openers: geodatabases and file workspaces opened by path through the GeoPackage engine; rasters are not supported.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;
import com.garralin.adf.gis.fs.directory.DirectoryFileStorage;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.raster.IRasterDataset;

public class GeoDatabaseUtil {

    /**
     * 打开文件存储中的数据文件（相对路径相对于存储目录）；文件不存在时抛出异常
     */
    public static IFeatureWorkspace openFileGeoDatabase(DataSourceDTO dataSource, String path) {
        IFeatureWorkspace workspace = openFileGeoDatabase(new DirectoryFileStorage(dataSource.getUrl(), null, null), path);
        if (workspace == null) {
            throw new RuntimeException("数据文件不存在：" + path);
        }
        return workspace;
    }

    /**
     * 文件不存在时返回 null
     */
    public static IFeatureWorkspace openFileGeoDatabase(IFileStorage fileStorage, String path) {
        IFileset fileset = fileStorage.getFile(path);
        if (fileset == null) {
            return null;
        }
        return WorkspaceUtil.openLocalFileGeodatabase(fileset.getFullPath());
    }

    /**
     * 打开空间数据库（url 为 .gpkg 文件，不存在时新建）；数据源为 null 时返回 null
     */
    public static IFeatureWorkspace openGeoDatabase(DataSourceDTO dataSource) {
        if (dataSource == null) {
            return null;
        }
        return WorkspaceUtil.openLocalFileGeodatabase(dataSource.getUrl());
    }

    public static IRasterDataset openRasterDataset(DataSourceDTO dataSource, String path) {
        throw new UnsupportedOperationException("暂不支持栅格数据：" + path);
    }
}
