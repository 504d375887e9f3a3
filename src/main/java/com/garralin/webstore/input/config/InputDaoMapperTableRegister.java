/*
 * Registers which database tables each import DAO mapper works on, by passing each mapper
 * interface's fully qualified name and a table-name array to the shared MybatisInterceptorConfig
 * bean. That configuration object holds all the state; this component keeps none of its own.
 */
package com.garralin.webstore.input.config;

import com.garralin.adf.dms.config.component.MybatisInterceptorConfig;
import com.garralin.webstore.input.dao.ImpDataDatumDao;
import com.garralin.webstore.input.dao.ImpDataRasterDao;
import com.garralin.webstore.input.dao.ImpDataTileDao;
import com.garralin.webstore.input.dao.ImpDataUnitDao;
import com.garralin.webstore.input.dao.ImpDataVectorDao;
import com.garralin.webstore.input.dao.ImpLogDao;
import com.garralin.webstore.input.dao.ImpPluginDao;
import com.garralin.webstore.input.dao.ImpSchemaDao;
import com.garralin.webstore.input.dao.ImpTaskDao;
import com.garralin.webstore.input.dao.ImpTaskDataDao;
import com.garralin.webstore.input.dao.ImpTaskDataUnitDao;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 数据入库mapper与表映射注册
 */
@Component
public class InputDaoMapperTableRegister {
    /**
     * Must be injected before register runs, because register calls it with no null check.
     */
    @Resource
    private MybatisInterceptorConfig mybatisInterceptorConfig;

    @Autowired
    public void register() {
        // Each call pairs a class name from getName, such as
        // com.garralin.webstore.input.dao.ImpDataDatumDao, with a one-element array of table
        // names; eleven DAOs are registered this way.
        mybatisInterceptorConfig.addMapper(ImpDataDatumDao.class.getName(), new String[]{"tbimp_datadatum"});
        mybatisInterceptorConfig.addMapper(ImpDataRasterDao.class.getName(), new String[]{"tbimp_dataraster"});
        mybatisInterceptorConfig.addMapper(ImpDataTileDao.class.getName(), new String[]{"tbimp_datatile"});
        mybatisInterceptorConfig.addMapper(ImpDataUnitDao.class.getName(), new String[]{"tbimp_dataunit"});
        mybatisInterceptorConfig.addMapper(ImpDataVectorDao.class.getName(), new String[]{"tbimp_datavector"});
        mybatisInterceptorConfig.addMapper(ImpLogDao.class.getName(), new String[]{"tbimp_log"});
        mybatisInterceptorConfig.addMapper(ImpPluginDao.class.getName(), new String[]{"tbimp_plugin"});
        mybatisInterceptorConfig.addMapper(ImpSchemaDao.class.getName(), new String[]{"tbimp_schema"});
        mybatisInterceptorConfig.addMapper(ImpTaskDao.class.getName(), new String[]{"tbimp_task"});
        mybatisInterceptorConfig.addMapper(ImpTaskDataDao.class.getName(), new String[]{"tbimp_taskdata"});
        mybatisInterceptorConfig.addMapper(ImpTaskDataUnitDao.class.getName(), new String[]{"tbimp_taskdataunit"});
    }
}
