// Stand-in for the maker's GIS engine: how a raster is stored; the code only hands it on, so it carries nothing.
package com.garralin.adf.gis.raster;

public class RasterStorageInfo {
}
