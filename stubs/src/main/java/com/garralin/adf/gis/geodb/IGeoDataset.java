// Stand-in for the maker's GIS engine: a dataset of a workspace.
package com.garralin.adf.gis.geodb;

public interface IGeoDataset {

    GeoDatasetType getType();
}
