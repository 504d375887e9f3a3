/*
 * MyBatis mapper that writes ImpLog rows and reads them back as ImpTaskLogDTO lists, filtered by a
 * type code and a reference id.
 */
package com.garralin.webstore.input.dao;

import com.garralin.webstore.input.dto.ImpTaskLogDTO;
import com.garralin.webstore.input.entity.ImpLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ImpLogDao {
    int insert(ImpLog record);

    int insertSelective(ImpLog record);

    List<ImpTaskLogDTO> selectLogs(@Param("type") Integer type, @Param("refid") Long refId);
}
