// Stand-in for the maker's feature class copy helpers; placeholder until the GIS engine round.
package com.garralin.adf.dms.common.gis;

import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;

public class FeatureClassUtil {

    private FeatureClassUtil() {
    }

    public static IFeatureClass createFeatureClass(IFeatureClass srcFeatureClass, IFeatureWorkspace workspace, String name,
                                                   String aliasName, String oidFieldName, String shapeFieldName,
                                                   ISpatialReferenceSystem srs, String featureDatasetName) {
        throw new UnsupportedOperationException("FeatureClassUtil.createFeatureClass 尚未实现");
    }

    public static ITable createTable(ITable srcTable, IFeatureWorkspace workspace, String name,
                                     String aliasName, String oidFieldName) {
        throw new UnsupportedOperationException("FeatureClassUtil.createTable 尚未实现");
    }
}
