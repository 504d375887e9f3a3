/*
 * MyBatis mapper for ImpSchema rows: key-based CRUD, a filtered search, and a per-user list of
 * types.
 */
package com.garralin.webstore.input.dao;

import com.garralin.webstore.input.entity.ImpSchema;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ImpSchemaDao {
    int deleteByPrimaryKey(Long id);

    int insert(ImpSchema record);

    int insertSelective(ImpSchema record);

    ImpSchema selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ImpSchema record);

    int updateByPrimaryKey(ImpSchema record);

    List<ImpSchema> selectByType(@Param("type") String type, @Param("keyword") String keyword, @Param("withGeneral")Boolean withGeneral, @Param("createUser")String createUser);

    List<String> getTypeList(String userName);
}
