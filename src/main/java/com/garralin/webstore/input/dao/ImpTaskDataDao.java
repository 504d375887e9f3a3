/*
 * MyBatis mapper for ImpTaskData rows: key-based CRUD, a status update and a per-task reset,
 * lookups by one or many task unit ids, and per-task result lists and statistics.
 */
package com.garralin.webstore.input.dao;

import com.garralin.webstore.input.dto.ImpTaskDataResultDTO;
import com.garralin.webstore.input.dto.ImpTaskSataResultDTO;
import com.garralin.webstore.input.entity.ImpTaskData;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ImpTaskDataDao {
    int deleteByPrimaryKey(Long id);

    int insert(ImpTaskData record);

    int insertSelective(ImpTaskData record);

    ImpTaskData selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ImpTaskData record);

    int updateByPrimaryKey(ImpTaskData record);

    int updateStatus(ImpTaskData record);

    /**
     * Takes the task id and puts its waiting and processing data back to ready; returns the affected row count.
     */
    int resetStatus(Long taskId);

    List<ImpTaskData> selectByTaskUnitId(@Param("taskUnitId") Long taskUnitId);

    /**
     * The id list is bound as taskUnitIds so that the SQL can iterate over it.
     */
    List<ImpTaskData> selectByTaskUnitIds(@Param("taskUnitIds") List<Long> taskUnitIds);

    List<ImpTaskDataResultDTO> selectTaskDataResults(Long taskId);

    List<ImpTaskDataResultDTO> selectResults(@Param("taskId") Long taskId, @Param("status") List<Long> status, @Param("keyword") String keyword);

    /**
     * Single-row statistics for one task; MyBatis returns null when the query yields no row.
     */
    ImpTaskSataResultDTO selectTaskDataStatResult(Long taskId);
}
