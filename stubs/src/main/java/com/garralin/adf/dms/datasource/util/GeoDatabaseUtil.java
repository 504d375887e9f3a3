// Stand-in for the maker's geodatabase openers; placeholder until the registry round.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.raster.IRasterDataset;

public class GeoDatabaseUtil {

    public static IFeatureWorkspace openFileGeoDatabase(DataSourceDTO dataSource, String path) {
        throw new UnsupportedOperationException("GeoDatabaseUtil.openFileGeoDatabase 尚未实现");
    }

    public static IFeatureWorkspace openFileGeoDatabase(IFileStorage fileStorage, String path) {
        throw new UnsupportedOperationException("GeoDatabaseUtil.openFileGeoDatabase 尚未实现");
    }

    public static IFeatureWorkspace openGeoDatabase(DataSourceDTO dataSource) {
        throw new UnsupportedOperationException("GeoDatabaseUtil.openGeoDatabase 尚未实现");
    }

    public static IRasterDataset openRasterDataset(DataSourceDTO dataSource, String path) {
        throw new UnsupportedOperationException("GeoDatabaseUtil.openRasterDataset 尚未实现");
    }
}
