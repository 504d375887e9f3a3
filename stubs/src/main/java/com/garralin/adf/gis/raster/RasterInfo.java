// Stand-in for the maker's GIS engine: the description of a raster (path, extent, spatial reference, storage).
package com.garralin.adf.gis.raster;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import lombok.Data;

@Data
public class RasterInfo {

    private String rasterPath;
    private IEnvelope extent;
    private ISpatialReferenceSystem spatialReferenceSystem;
    private RasterStorageInfo storageInfo;
}
