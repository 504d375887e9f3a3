// Stand-in for the maker's data-source service (dataset lookup); placeholder until the registry round.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import org.springframework.stereotype.Service;

@Service
public class DataSourceService {

    public DatasetDTO getDatasetDetail(String datasetId) {
        throw new UnsupportedOperationException("DataSourceService.getDatasetDetail 尚未实现");
    }
}
