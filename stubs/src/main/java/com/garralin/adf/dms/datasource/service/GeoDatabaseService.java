// Stand-in for the maker's geodatabase service; placeholder until the registry round.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import org.springframework.stereotype.Service;

@Service
public class GeoDatabaseService {

    public DataSourceDTO getDatabaseDetail(String dsKey) {
        throw new UnsupportedOperationException("GeoDatabaseService.getDatabaseDetail 尚未实现");
    }

    public IFeatureWorkspace openGeoWorkspace(String dsKey) {
        throw new UnsupportedOperationException("GeoDatabaseService.openGeoWorkspace 尚未实现");
    }
}
