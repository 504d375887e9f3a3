// Stand-in for the maker's dataset statistics service; placeholder until the registry round.
package com.garralin.adf.dms.datasource.service;

import org.springframework.stereotype.Service;

@Service
public class DataSourceStatisticService {

    public void datasetStatistic(String datasetId) {
        throw new UnsupportedOperationException("DataSourceStatisticService.datasetStatistic 尚未实现");
    }
}
