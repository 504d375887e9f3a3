// Stand-in for the maker's render index (service publishing) service: checks the dataset exists and records the index in memory; no service is published.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;
import com.garralin.adf.dms.datasource.dto.dataset.TileDatasetDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.IMEServiceCreateDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.VTileServiceCreateDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceRegistry;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Slf4j
@Service
public class RenderIndexService {

    @Resource
    private DataSourceRegistry dataSourceRegistry;

    @Resource
    private GeoDatabaseService geoDatabaseService;

    /** 数据集标识 -> 渲染索引 */
    private final Map<String, DatasetRenderDTO> datasetRenders = new ConcurrentHashMap<>();

    public DatasetRenderDTO createRasterRenderIndex(IMEServiceCreateDTO createDTO, boolean publish) {
        DatasetNameInfo nameInfo = new DatasetNameInfo(createDTO.getDatasetId());
        if (geoDatabaseService.getDatabaseDetail(nameInfo.getDsKey()) == null) {
            throw new RuntimeException(String.format("空间数据库[%s]不存在", nameInfo.getDsKey()));
        }
        return saveRender(createDTO.getDatasetId(), createDTO.getServiceName());
    }

    public DatasetRenderDTO createTileRenderIndex(IMEServiceCreateDTO createDTO) {
        if (!(dataSourceRegistry.getDataset(createDTO.getDatasetId()) instanceof TileDatasetDTO)) {
            throw new RuntimeException(String.format("瓦片数据集[%s]不存在", createDTO.getDatasetId()));
        }
        return saveRender(createDTO.getDatasetId(), createDTO.getServiceName());
    }

    public DatasetRenderDTO createVectorRenderIndex(VTileServiceCreateDTO createDTO) {
        DatasetNameInfo nameInfo = new DatasetNameInfo(createDTO.getDatasetId());
        IFeatureWorkspace workspace = geoDatabaseService.openGeoWorkspace(nameInfo.getDsKey());
        if (workspace == null) {
            throw new RuntimeException(String.format("空间数据库[%s]不存在", nameInfo.getDsKey()));
        }
        try {
            if (workspace.openFeatureClass(nameInfo.getName()) == null) {
                throw new RuntimeException(String.format("矢量数据集[%s]不存在", nameInfo.getName()));
            }
        } finally {
            workspace.close();
        }
        return saveRender(createDTO.getDatasetId(), createDTO.getServiceName());
    }

    /**
     * 供数据源管理读取；数据集尚无渲染索引时返回 null
     */
    public DatasetRenderDTO getDatasetRender(String datasetId) {
        return datasetRenders.get(datasetId);
    }

    private DatasetRenderDTO saveRender(String datasetId, String serviceName) {
        DatasetRenderDTO render = new DatasetRenderDTO();
        render.setIsCreate(true);
        render.setServiceName(serviceName);
        datasetRenders.put(datasetId, render);
        log.info("数据集[{}]渲染索引已创建，服务名称：{}", datasetId, serviceName);
        return render;
    }
}
