/*
 * Wraps the vector record entity with persistence through ImpDataVectorDao. A record can insert
 * itself, be loaded by id as a fresh ImportVector, and write or query its stored extent. The DAO
 * is one static field shared by all instances.
 */
package com.garralin.webstore.input.plugin.data;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.webstore.input.dao.ImpDataVectorDao;
import com.garralin.webstore.input.entity.ImpDataVector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * @className: ImportVector
 * @description: 导入数据插件模型
 */
public class ImportVector extends ImpDataVector implements IImportData {

    private static final Logger log = LoggerFactory.getLogger(ImportVector.class);

    /**
     * Looked up once when the class is initialised, so SpringContextUtil must supply the bean
     * before ImportVector is first used.
     */
    private static ImpDataVectorDao impDataVectorDao = SpringContextUtil.getBean(ImpDataVectorDao.class);

    public ImportVector(){
    }

    /**
     * 插入一条数据
     * @return
     */
    @Override
    public boolean insert(){
        // Returns true whenever the DAO insert returns; DAO exceptions propagate.
        impDataVectorDao.insert(this);

        return true;
    }

    public void updateExtent(){
        try {
            // A failed extent write is only logged, so the caller is not interrupted.
            impDataVectorDao.updateExtent(this);
        }catch (Exception e){
            log.error("记录矢量入库范围失败", e);
        }
    }

    public static ImportVector getImportData(Long id){
        // Null when no row matches; otherwise properties are copied into a new ImportVector.
        ImpDataVector entity =  impDataVectorDao.selectByPrimaryKey(id);

        if (entity != null) {
            ImportVector importVector = new ImportVector();
            BeanUtils.copyProperties(entity, importVector);
            return importVector;
        }
        return null;
    }

    public static ExtentDTO getExtent(Long taskId, String datasetName){
        try {
            // Any error is logged and returned as null, which callers must check.
            return impDataVectorDao.selectExtent(taskId, datasetName);
        }catch (Exception e){
            log.error("矢量入库范围失败", e);
            return null;
        }
    }
}
