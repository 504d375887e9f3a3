package com.garralin.webstore.input.dao;

import com.garralin.webstore.input.dto.ImpTaskSataResultDTO;
import com.garralin.webstore.input.entity.ImpTaskDataUnit;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ImpTaskDataUnitDao {
    int deleteByPrimaryKey(Long id);

    int insert(ImpTaskDataUnit record);

    int insertSelective(ImpTaskDataUnit record);

    ImpTaskDataUnit selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ImpTaskDataUnit record);

    int updateByPrimaryKey(ImpTaskDataUnit record);

    int updateStatus(ImpTaskDataUnit record);

    /**
     * Takes the task id and puts its waiting and processing units back to ready; returns the affected row count.
     */
    int resetStatus(Long taskId);

    List<ImpTaskDataUnit> selectByTaskId(@Param("taskId") Long taskId,@Param("status") List<Long> status, @Param("keyword")String keyword);

    /**
     * Returns the same DTO type as ImpTaskDataDao.selectTaskDataStatResult, but computed by this
     * mapper's SQL.
     */
    ImpTaskSataResultDTO selectTaskDataStatResult(Long taskId);
}
