// Stand-in for the maker's geodatabase service: geodatabases are the registry's data sources of type GeoDatabase, each a .gpkg file.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceRegistry;
import com.garralin.adf.dms.datasource.util.GeoDatabaseUtil;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;

@Slf4j
@Service
public class GeoDatabaseService {

    @Resource
    private DataSourceRegistry dataSourceRegistry;

    /**
     * 不存在或不是空间数据库时返回 null
     */
    public DataSourceDTO getDatabaseDetail(String dsKey) {
        DataSourceDTO dataSource = dataSourceRegistry.getDataSource(dsKey);
        if (dataSource == null || dataSource.getDataSourceType() == null
                || dataSource.getDataSourceType() != DataSourceTypeEnum.GeoDatabase.getValue()) {
            return null;
        }
        return dataSource;
    }

    /**
     * 空间数据库不存在时返回 null
     */
    public IFeatureWorkspace openGeoWorkspace(String dsKey) {
        DataSourceDTO dataSource = getDatabaseDetail(dsKey);
        if (dataSource == null) {
            log.error("空间数据库[{}]不存在", dsKey);
            return null;
        }
        return GeoDatabaseUtil.openGeoDatabase(dataSource);
    }
}
