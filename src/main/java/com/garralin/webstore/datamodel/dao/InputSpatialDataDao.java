package com.garralin.webstore.datamodel.dao;

import com.garralin.webstore.datamodel.entity.InputSpatialData;

/**
 * Registry of imported map frames (tbimp_spatialdata).
 */
public interface InputSpatialDataDao {

    /**
     * The frame with the same data type, scale, year and map number (nulls compare equal), or
     * null when none is recorded.
     */
    InputSpatialData selectByFrame(InputSpatialData record);

    /**
     * The generated key is written back to id.
     */
    int insert(InputSpatialData record);

    /**
     * Writes everything but the frame key onto the row with record.id; a null path keeps the
     * recorded one.
     */
    int updateByPrimaryKey(InputSpatialData record);
}
