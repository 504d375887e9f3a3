// Stand-in for the maker's GIS engine: a raster dataset (raster data is not supported by the stand-in engine).
package com.garralin.adf.gis.raster;

import org.gdal.gdal.Dataset;

public interface IRasterDataset {

    RasterInfo getRasterInfo();

    Dataset getRaster();

    void closeRaster();
}
