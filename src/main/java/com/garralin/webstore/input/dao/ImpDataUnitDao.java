/*
 * MyBatis mapper with plain key-based insert, read, update and delete for ImpDataUnit rows; the
 * int results are affected row counts.
 */
package com.garralin.webstore.input.dao;

import com.garralin.webstore.input.entity.ImpDataUnit;

public interface ImpDataUnitDao {
    int deleteByPrimaryKey(Long id);

    int insert(ImpDataUnit record);

    int insertSelective(ImpDataUnit record);

    ImpDataUnit selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ImpDataUnit record);

    int updateByPrimaryKey(ImpDataUnit record);
}
