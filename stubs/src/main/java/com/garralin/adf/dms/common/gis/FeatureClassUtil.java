// Stand-in for the maker's feature class copy helpers: new datasets with a source's schema, in the GeoPackage engine stand-in.
package com.garralin.adf.dms.common.gis;

import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;

public class FeatureClassUtil {

    private FeatureClassUtil() {
    }

    /**
     * 按源要素类的字段新建要素类：OID 与 Shape 字段用给定的名称，几何类型沿用源的，空间参考用 srs。
     * GeoPackage 没有要素数据集，featureDatasetName 不起作用；别名不记录
     */
    public static IFeatureClass createFeatureClass(IFeatureClass srcFeatureClass, IFeatureWorkspace workspace, String name,
                                                   String aliasName, String oidFieldName, String shapeFieldName,
                                                   ISpatialReferenceSystem srs, String featureDatasetName) {
        IFields fields = new Fields();
        for (IField srcField : srcFeatureClass.getFields()) {
            Field field = (Field) srcField.clone();
            if (srcField.getFieldType() == FieldType.OID) {
                field.setName(oidFieldName);
            } else if (srcField.getFieldType() == FieldType.Shape) {
                field.setName(shapeFieldName);
                field.setSrid(srs.getSrid());
            }
            fields.addField(field);
        }
        return workspace.createFeatureClass(name, fields, srcFeatureClass.getFeatureType(), shapeFieldName, null);
    }

    /**
     * 按源表的字段新建表：OID 字段用给定的名称，源的几何字段不复制
     */
    public static ITable createTable(ITable srcTable, IFeatureWorkspace workspace, String name,
                                     String aliasName, String oidFieldName) {
        IFields fields = new Fields();
        for (IField srcField : srcTable.getFields()) {
            if (srcField.getFieldType() == FieldType.Shape) {
                continue;
            }
            Field field = (Field) srcField.clone();
            if (srcField.getFieldType() == FieldType.OID) {
                field.setName(oidFieldName);
            }
            fields.addField(field);
        }
        return workspace.createTable(name, fields, null);
    }
}
