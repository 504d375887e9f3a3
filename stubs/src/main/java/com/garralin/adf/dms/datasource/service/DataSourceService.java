// Stand-in for the maker's data-source service: datasets (tile datasets) looked up in the registry file by "<data source key>.<dataset name>".
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceRegistry;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;

@Service
public class DataSourceService {

    @Resource
    private DataSourceRegistry dataSourceRegistry;

    /**
     * 数据集不存在时返回 null；瓦片数据集返回 TileDatasetDTO
     */
    public DatasetDTO getDatasetDetail(String datasetId) {
        return dataSourceRegistry.getDataset(datasetId);
    }
}
