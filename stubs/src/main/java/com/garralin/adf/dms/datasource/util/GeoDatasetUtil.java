// Stand-in for the maker's dataset id builder: "<data source key>.<dataset name>", the form DatasetNameInfo parses.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;
import com.garralin.adf.gis.geodb.IGeoDataset;

public class GeoDatasetUtil {

    public static String getGeoDatasetId(String dsKey, IGeoDataset dataset) {
        return DatasetNameInfo.toDatasetId(dsKey, dataset.getName());
    }
}
