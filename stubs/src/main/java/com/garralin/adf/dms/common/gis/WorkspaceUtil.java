// Stand-in for the maker's workspace helpers; placeholder until the GIS engine round.
package com.garralin.adf.dms.common.gis;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;

public class WorkspaceUtil {

    private WorkspaceUtil() {
    }

    public static IFeatureWorkspace openLocalFileGeodatabase(String path) {
        throw new UnsupportedOperationException("WorkspaceUtil.openLocalFileGeodatabase 尚未实现");
    }
}
