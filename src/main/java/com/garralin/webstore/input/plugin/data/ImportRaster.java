/*
 * Wraps the raster record entity with persistence through ImpDataRasterDao, so a record can insert
 * itself, be loaded by id as a fresh ImportRaster, and write or query its stored extent. One
 * static DAO serves every instance.
 */
package com.garralin.webstore.input.plugin.data;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.webstore.input.dao.ImpDataRasterDao;
import com.garralin.webstore.input.entity.ImpDataRaster;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * @className: ImportRaster
 * @description: 导入数据插件模型
 */
public class ImportRaster extends ImpDataRaster implements IImportData {

    private static final Logger log = LoggerFactory.getLogger(ImportRaster.class);

    /**
     * Resolved once at class initialisation, so the bean must be obtainable from SpringContextUtil
     * before ImportRaster is first used.
     */
    private static ImpDataRasterDao impDataRasterDao = SpringContextUtil.getBean(ImpDataRasterDao.class);

    public ImportRaster(){
    }

    /**
     * 插入一条数据
     * @return
     */
    @Override
    public boolean insert(){
        // Returns true whenever the DAO insert returns; exceptions from it propagate.
        impDataRasterDao.insert(this);

        return true;
    }

    public void updateExtent(){
        try {
            // A failed extent write is logged and swallowed, letting the caller carry on.
            impDataRasterDao.updateExtent(this);
        }catch (Exception e){
            log.error("记录矢量入库范围失败", e);
        }
    }

    public static ImportRaster getImportData(Long id){
        // A missing row yields null; a found entity has its properties copied into a new
        // ImportRaster.
        ImpDataRaster entity =  impDataRasterDao.selectByPrimaryKey(id);

        if (entity != null) {
            ImportRaster importRaster = new ImportRaster();
            BeanUtils.copyProperties(entity, importRaster);
            return importRaster;
        }
        return null;
    }

    public static ExtentDTO getExtent(Long taskId, String datasetName){
        try {
            // Errors become a logged null result rather than an exception.
            return impDataRasterDao.selectExtent(taskId, datasetName);
        }catch (Exception e){
            log.error("矢量入库范围失败", e);
            return null;
        }
    }
}
