/*
 * MyBatis mapper for ImpDataDatum rows: CRUD by Long key plus reading and writing the extent of
 * one task's dataset.
 */
package com.garralin.webstore.input.dao;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.webstore.input.entity.ImpDataDatum;

import org.apache.ibatis.annotations.Param;

public interface ImpDataDatumDao {
    int deleteByPrimaryKey(Long id);

    int insert(ImpDataDatum record);

    int insertSelective(ImpDataDatum record);

    ImpDataDatum selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ImpDataDatum record);

    int updateByPrimaryKey(ImpDataDatum record);

    ExtentDTO selectExtent(@Param("taskId") Long taskId, @Param("datasetName") String datasetName);

    int updateExtent(ImpDataDatum record);
}
