// Stand-in for the maker's data-source manager (dataset details, render indexes, time phases); placeholder until the registry round.
package com.garralin.adf.dms.datasource.manager;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import org.springframework.stereotype.Component;

@Component
public class DataSourceManager {

    public DataSourceDTO getDataSourceDetail(String dsKey) {
        throw new UnsupportedOperationException("DataSourceManager.getDataSourceDetail 尚未实现");
    }

    public DatasetRenderDTO getDatasetRender(String datasetId) {
        throw new UnsupportedOperationException("DataSourceManager.getDatasetRender 尚未实现");
    }

    public void saveDatasetDataPhase(String datasetId, String timePhase) {
        throw new UnsupportedOperationException("DataSourceManager.saveDatasetDataPhase 尚未实现");
    }
}
