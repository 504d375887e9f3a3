/*
 * MyBatis mapper for ImpDataTile rows: insert, delete and read by key, and list one task's rows;
 * it has no update.
 */
package com.garralin.webstore.input.dao;

import com.garralin.webstore.input.entity.ImpDataTile;

import java.util.List;

public interface ImpDataTileDao {
    int insert(ImpDataTile entity);
    int insertSelective(ImpDataTile entity);

    int deleteByPrimaryKey(Long id);

    ImpDataTile selectByPrimaryKey(Long id);

    List<ImpDataTile> selectByTaskId(Long taskId);
}
