// Stand-in for the maker's data-source manager: data sources from the registry file, render indexes as recorded by RenderIndexService, time phases kept in memory.
package com.garralin.adf.dms.datasource.manager;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.service.RenderIndexService;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

import javax.annotation.Resource;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Slf4j
@Component
public class DataSourceManager {

    @Resource
    private DataSourceRegistry dataSourceRegistry;

    @Resource
    private RenderIndexService renderIndexService;

    /** 数据集标识 -> 数据时相 */
    private final Map<String, String> datasetDataPhases = new ConcurrentHashMap<>();

    /**
     * 数据源不存在时返回 null
     */
    public DataSourceDTO getDataSourceDetail(String dsKey) {
        return dataSourceRegistry.getDataSource(dsKey);
    }

    /**
     * 数据集尚无渲染索引时返回 null
     */
    public DatasetRenderDTO getDatasetRender(String datasetId) {
        return renderIndexService.getDatasetRender(datasetId);
    }

    public void saveDatasetDataPhase(String datasetId, String timePhase) {
        datasetDataPhases.put(datasetId, timePhase);
        log.info("数据集[{}]时相已保存：{}", datasetId, timePhase);
    }
}
