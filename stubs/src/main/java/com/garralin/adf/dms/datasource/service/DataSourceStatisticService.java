// Stand-in for the maker's dataset statistics service: counts a datum dataset's rows in its geodatabase and keeps the count in memory.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.datum.DatumDatabaseDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumDatasetDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceRegistry;
import com.garralin.adf.dms.datasource.util.GeoDatabaseUtil;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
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
        if (dataset == null || !(dataset.getDataSource() instanceof DatumDatabaseDTO)) {
            throw new RuntimeException(String.format("基准数据集[%s]不存在", datasetId));
        }
        String geoKey = ((DatumDatabaseDTO) dataset.getDataSource()).getGeoDatabase().getKey();
        IFeatureWorkspace workspace = GeoDatabaseUtil.openGeoDatabase(geoDatabaseService.getDatabaseDetail(geoKey));
        if (workspace == null) {
            throw new RuntimeException(String.format("空间数据库[%s]不存在", geoKey));
        }
        try {
            IGeoDataset geoDataset = workspace.openGeoDataset(dataset.getName());
            if (!(geoDataset instanceof ITable)) {
                throw new RuntimeException(String.format("数据集[%s]打开失败", dataset.getName()));
            }
            long count = ((ITable) geoDataset).rowCount(null);
            datasetCounts.put(datasetId, count);
            log.info("基准数据集[{}]统计完成，记录数：{}", dataset.getName(), count);
        } finally {
            workspace.close();
        }
    }
}
