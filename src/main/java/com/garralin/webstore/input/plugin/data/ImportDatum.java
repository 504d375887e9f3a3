/*
 * Wraps the datum record entity with persistence through ImpDataDatumDao. A record can insert or
 * delete itself, be loaded by id as a fresh ImportDatum, and write or query its stored extent. All
 * instances share one static DAO.
 */
package com.garralin.webstore.input.plugin.data;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.webstore.input.dao.ImpDataDatumDao;
import com.garralin.webstore.input.entity.ImpDataDatum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * @className: ImportDatum
 * @description: 导入数据插件模型
 */
public class ImportDatum extends ImpDataDatum implements IImportData {

    private static final Logger log = LoggerFactory.getLogger(ImportDatum.class);

    /**
     * Looked up once when the class is initialised, so SpringContextUtil must be able to supply
     * the bean before ImportDatum is first used.
     */
    private static ImpDataDatumDao impDataDatumDao = SpringContextUtil.getBean(ImpDataDatumDao.class);

    public ImportDatum(){
    }

    /**
     * 插入一条数据
     * @return
     */
    @Override
    public boolean insert(){
        // Returns true once the DAO call returns; any DAO exception reaches the caller.
        impDataDatumDao.insert(this);

        return true;
    }

    public boolean delete(){
        impDataDatumDao.deleteByPrimaryKey(getId());

        return true;
    }

    public static ImportDatum getImportData(Long id){
        // Returns null when no row has this id; otherwise the entity's bean properties are copied
        // into a new wrapper.
        ImpDataDatum entity =  impDataDatumDao.selectByPrimaryKey(id);

        if (entity != null) {
            ImportDatum importDatum = new ImportDatum();
            BeanUtils.copyProperties(entity, importDatum);
            return importDatum;
        }
        return null;
    }

    public void updateExtent(){
        // Failures are only logged, so an extent write error does not stop the caller.
        try {
            impDataDatumDao.updateExtent(this);
        }catch (Exception e){
            log.error("记录矢量入库范围失败", e);
        }
    }

    public static ExtentDTO getExtent(Long taskId, String datasetName){
        try {
            // Exceptions are logged and turned into null, so callers must handle a null extent.
            return impDataDatumDao.selectExtent(taskId, datasetName);
        }catch (Exception e){
            log.error("入库范围失败", e);
            return null;
        }
    }
}
