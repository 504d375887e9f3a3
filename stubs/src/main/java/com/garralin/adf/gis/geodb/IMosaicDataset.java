// Stand-in for the maker's GIS engine: a mosaic dataset (rasters catalogued in a feature class).
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.adf.gis.raster.RasterStorageInfo;

public interface IMosaicDataset extends IGeoDataset {

    IFeatureClass getCatalog();

    IEnvelope getExtent();

    ISpatialReferenceSystem getSpatialReferenceSystem();

    /**
     * 添加栅格，返回目录要素的 OID，失败时返回负值
     *
     * @param options 入库选项，调用方均传 null
     */
    int addRaster(IRasterDataset rasterDataset, Object options, boolean calculateStatistics);

    void updateRasterStorageInfo(RasterStorageInfo storageInfo);

    void changeExtent(IEnvelope extent);

    void calculateCellSizeRanges();

    void updateExtent();
}
