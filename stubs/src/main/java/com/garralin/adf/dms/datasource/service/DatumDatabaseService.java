// Stand-in for the maker's datum database service (datum dataset lookup); placeholder until the registry round.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.datum.DatumDatasetDTO;
import org.springframework.stereotype.Service;

@Service
public class DatumDatabaseService {

    public DatumDatasetDTO getDatasetDetail(String datasetId) {
        throw new UnsupportedOperationException("DatumDatabaseService.getDatasetDetail 尚未实现");
    }
}
