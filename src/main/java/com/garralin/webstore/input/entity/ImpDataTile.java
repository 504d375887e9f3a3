/*
 * Holds one tile bundle part for a task and unit: its name, source path, level and the world
 * extent of the part, with plain getters and setters and no logic.
 */
package com.garralin.webstore.input.entity;

/**
 * Tile data item (one bundle part of one level) kept by a plugin; the extent is kept as decimal text.
 */
public class ImpDataTile {
    private Long id;

    private Long taskId;

    private Long unitId;

    private String name;

    private String path;

    /**
     * Level at which the bundle part was cut; the same bundle grid covers a different world extent
     * on each level.
     */
    private Integer levelId;

    /**
     * Corners come in the order minX, minY, maxX, maxY, unlike the xmin, xmax, ymin, ymax of the
     * vector, raster and datum items, and as text they must be turned back into numbers before any
     * geometric use.
     */
    private String minX;

    private String minY;

    private String maxX;

    private String maxY;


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

    public Integer getLevelId() {
        return levelId;
    }

    public void setLevelId(Integer levelId) {
        this.levelId = levelId;
    }

    public String getMinX() {
        return minX;
    }

    public void setMinX(String minX) {
        this.minX = minX;
    }

    public String getMinY() {
        return minY;
    }

    public void setMinY(String minY) {
        this.minY = minY;
    }

    public String getMaxX() {
        return maxX;
    }

    public void setMaxX(String maxX) {
        this.maxX = maxX;
    }

    public String getMaxY() {
        return maxY;
    }

    public void setMaxY(String maxY) {
        this.maxY = maxY;
    }
}
