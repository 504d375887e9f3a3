// Stand-in for the maker's dataset id helpers: parses the "<data source key>.<dataset name>" form of DatasetNameInfo.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;

public class DatasetUtil {

    public static DatasetNameInfo getDatasetNameInfo(String datasetId) {
        return new DatasetNameInfo(datasetId);
    }
}
