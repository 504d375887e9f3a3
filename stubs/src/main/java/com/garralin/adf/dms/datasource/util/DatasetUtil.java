// Stand-in for the maker's dataset id helpers; placeholder until the registry round.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;

public class DatasetUtil {

    public static DatasetNameInfo getDatasetNameInfo(String datasetId) {
        throw new UnsupportedOperationException("DatasetUtil.getDatasetNameInfo 尚未实现");
    }
}
