/*
 * MyBatis mapper for ImpTask rows: key-based CRUD, a separate status update, and a search by
 * status codes, keyword, task types and user.
 */
package com.garralin.webstore.input.dao;

import com.garralin.webstore.input.entity.ImpTask;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ImpTaskDao {
    int deleteByPrimaryKey(Long id);

    int insert(ImpTask record);

    int insertSelective(ImpTask record);

    ImpTask selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ImpTask record);

    int updateByPrimaryKey(ImpTask record);

    int updateStatus(ImpTask record);

    List<ImpTask> selectByStatus(@Param("status") List<Long> status, @Param("keyword") String keyword,@Param("taskTypeList") List<String> taskTypeList,@Param("userName") String userName);
}
