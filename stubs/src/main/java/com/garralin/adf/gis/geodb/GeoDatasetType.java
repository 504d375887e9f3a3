// Stand-in for the maker's GIS engine: kinds of datasets in a workspace.
package com.garralin.adf.gis.geodb;

public enum GeoDatasetType {
    FeatureClass,
    Table
}
