// Stand-in for the maker's dataset id builder; placeholder until the registry round.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.gis.geodb.IGeoDataset;

public class GeoDatasetUtil {

    public static String getGeoDatasetId(String dsKey, IGeoDataset dataset) {
        throw new UnsupportedOperationException("GeoDatasetUtil.getGeoDatasetId 尚未实现");
    }
}
