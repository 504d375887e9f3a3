// Stand-in for the maker's dataset statistics service: counts a datum dataset's rows in its geodatabase and keeps the count in memory.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.datum.DatumDatabaseDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumDatasetDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceRegistry;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Slf4j
@Service
public class DataSourceStatisticService {

    @Resource
    private DataSourceRegistry dataSourceRegistry;

    @Resource
    private GeoDatabaseService geoDatabaseService;

    /** 基准数据集标识 -> 记录数 */
    private final Map<String, Long> datasetCounts = new ConcurrentHashMap<>();

    public void datasetStatistic(String datasetId) {
        DatumDatasetDTO dataset = dataSourceRegistry.getDatumDataset(datasetId);
        String geoKey = ((DatumDatabaseDTO) dataset.getDataSource()).getGeoDatabase().getKey();
        IFeatureWorkspace workspace = geoDatabaseService.openGeoWorkspace(geoKey);
        if (workspace == null) {
            throw new RuntimeException(String.format("空间数据库[%s]不存在", geoKey));
        }
        try {
            long count = ((ITable) workspace.openGeoDataset(dataset.getName())).rowCount(null);
            datasetCounts.put(datasetId, count);
            log.info("基准数据集[{}]统计完成，记录数：{}", dataset.getName(), count);
        } finally {
            workspace.close();
        }
    }
}
