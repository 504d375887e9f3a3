package com.garralin.webstore.datamodel.entity;

import lombok.Data;

import java.util.Date;

/**
 * Record of one map frame imported into the spatial data catalogue: what it is, where it came
 * from and where it went. A frame is identified by data type, scale, year and map number.
 */
@Data
public class InputSpatialData {

    /**
     * Set by InputSpatialDataService.beginWriteInputInfo when the frame is registered for writing.
     */
    private Long id;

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

    /**
     * 1 写入中，2 已写入
     */
    private Integer status;

    private Date inputTime;
}
