/*
 * Holds one vector item's links to its task and unit, its name, source path and dataset name, and
 * its bounding box, with plain getters and setters and no logic.
 */
package com.garralin.webstore.input.entity;

/**
 * Vector data item kept by a plugin; its id is the id of the matching task data row.
 */
public class ImpDataVector {
    private Long id;

    /**
     * Task the item belongs to; with unitId it places the item under its unit in the task tree.
     */
    private Long taskId;

    private Long unitId;

    private String name;

    private String path;

    private String datasetName;

    /**
     * xmin, xmax, ymin and ymax form the bounding box, x pair before y pair as in the raster and
     * datum items; boxed Double, so a layer without features can leave them null instead of 0.
     */
    private Double xmin;

    private Double xmax;

    private Double ymin;

    private Double ymax;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public Double getXmin() {
        return xmin;
    }

    public void setXmin(Double xmin) {
        this.xmin = xmin;
    }

    public Double getXmax() {
        return xmax;
    }

    public void setXmax(Double xmax) {
        this.xmax = xmax;
    }

    public Double getYmin() {
        return ymin;
    }

    public void setYmin(Double ymin) {
        this.ymin = ymin;
    }

    public Double getYmax() {
        return ymax;
    }

    public void setYmax(Double ymax) {
        this.ymax = ymax;
    }
}
