/*
 * MyBatis mapper for ImpPlugin rows: key-based CRUD, a list of every row, and a search by group
 * and keyword.
 */
package com.garralin.webstore.input.dao;

import com.garralin.webstore.input.entity.ImpPlugin;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ImpPluginDao {
    int deleteByPrimaryKey(Long id);

    int insert(ImpPlugin record);

    int insertSelective(ImpPlugin record);

    ImpPlugin selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ImpPlugin record);

    int updateByPrimaryKey(ImpPlugin record);

    List<ImpPlugin>  selectAll();

    /**
     * Returns an empty list, not null, when nothing matches.
     */
    List<ImpPlugin>  selectByKeyword(@Param("group") String group,@Param("keyword") String keyword);
}
