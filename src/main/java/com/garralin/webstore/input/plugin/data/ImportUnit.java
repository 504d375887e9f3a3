/*
 * Wraps the import unit entity with persistence through ImpDataUnitDao, letting a unit insert
 * itself or be loaded by id as a new ImportUnit filled by copying entity properties.
 */
package com.garralin.webstore.input.plugin.data;

import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.webstore.input.dao.ImpDataUnitDao;
import com.garralin.webstore.input.entity.ImpDataUnit;

import org.springframework.beans.BeanUtils;

/**
 * @className: ImportUnit
 * @description: 导入单元插件模型
 */
public class ImportUnit extends ImpDataUnit implements IImportUnit {

    /**
     * Resolved from SpringContextUtil once, at class initialisation.
     */
    private static ImpDataUnitDao impDataUnitDao = SpringContextUtil.getBean(ImpDataUnitDao.class);

    public ImportUnit() {
    }

    /**
     * 插入一条数据
     *
     * @return
     */
    @Override
    public boolean insert() {
        // True once the DAO returns; DAO exceptions propagate.
        impDataUnitDao.insert(this);

        return true;
    }

    public static ImportUnit getImportUnit(Long id){
        // Returns null when no unit has this id.
        ImpDataUnit impDataUnit =  impDataUnitDao.selectByPrimaryKey(id);

        if (impDataUnit != null) {
            ImportUnit impUnit = new ImportUnit();
            BeanUtils.copyProperties(impDataUnit, impUnit);
            return impUnit;
        }
        return null;
    }
}
