/*
 * MyBatis mapper for ImpDataRaster rows, with the same key-based CRUD and extent lookup and update
 * as the datum and vector mappers.
 */
package com.garralin.webstore.input.dao;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.webstore.input.entity.ImpDataRaster;

import org.apache.ibatis.annotations.Param;

public interface ImpDataRasterDao {
    int deleteByPrimaryKey(Long id);

    int insert(ImpDataRaster record);

    int insertSelective(ImpDataRaster record);

    ImpDataRaster selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ImpDataRaster record);

    int updateByPrimaryKey(ImpDataRaster record);

    /**
     * Single-row select: null when nothing matches, and an exception from MyBatis when several
     * rows do.
     */
    ExtentDTO selectExtent(@Param("taskId") Long taskId, @Param("datasetName") String datasetName);

    int updateExtent(ImpDataRaster record);
}
