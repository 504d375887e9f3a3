/*
 * MyBatis mapper for ImpDataVector rows: CRUD by Long key plus reading and storing the extent of
 * one task's named dataset.
 */
package com.garralin.webstore.input.dao;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.webstore.input.entity.ImpDataVector;

import org.apache.ibatis.annotations.Param;

public interface ImpDataVectorDao {
    int deleteByPrimaryKey(Long id);

    int insert(ImpDataVector record);

    int insertSelective(ImpDataVector record);

    ImpDataVector selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ImpDataVector record);

    int updateByPrimaryKey(ImpDataVector record);

    /**
     * A null result means no row matched the task and dataset.
     */
    ExtentDTO selectExtent(@Param("taskId") Long taskId, @Param("datasetName") String datasetName);

    int updateExtent(ImpDataVector record);
}
