// Stand-in for the maker's GIS engine: a dataset of a workspace.
package com.garralin.adf.gis.geodb;

public interface IGeoDataset {

    /**
     * 数据集名称（GeoPackage 中即表名）
     */
    String getName();

    GeoDatasetType getType();
}
