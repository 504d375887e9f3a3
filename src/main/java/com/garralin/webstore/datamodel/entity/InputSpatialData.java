package com.garralin.webstore.datamodel.entity;

import lombok.Data;

/**
 * Record of one map frame imported into the spatial data catalogue: what it is, where it came
 * from and where it went.
 */
@Data
public class InputSpatialData {

    private String dataType;

    /**
     * The frame import stores the target map-frame key here.
     */
    private String scale;

    private String spatialRef;

    /**
     * Four-digit year, or a yyyy-MM-dd date.
     */
    private String year;

    private String mapNo;

    private String dataPath;

    private String metadataPath;

    private String dbKey;

    private String physicalDatasetName;
}
