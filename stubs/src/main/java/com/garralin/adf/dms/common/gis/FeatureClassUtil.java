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
     * 按源要素类的字段新建要素类：OID 与 Shape 字段用给定的名称（为空时沿用源的），几何类型沿用源的，
     * 空间参考用 srs（为空时沿用源的）。GeoPackage 没有要素数据集，featureDatasetName 不起作用；别名不记录
     */
    public static IFeatureClass createFeatureClass(IFeatureClass srcFeatureClass, IFeatureWorkspace workspace, String name,
                                                   String aliasName, String oidFieldName, String shapeFieldName,
                                                   ISpatialReferenceSystem srs, String featureDatasetName) {
        ISpatialReferenceSystem targetSrs = srs != null ? srs : srcFeatureClass.getSpatialReferenceSystem();
        IFields fields = new Fields();
        for (IField srcField : srcFeatureClass.getFields()) {
            Field field = (Field) copy(srcField);
            if (srcField.getFieldType() == FieldType.OID && oidFieldName != null) {
                field.setName(oidFieldName);
            } else if (srcField.getFieldType() == FieldType.Shape) {
                if (shapeFieldName != null) {
                    field.setName(shapeFieldName);
                }
                field.setGeometryType(srcFeatureClass.getGeometryType());
                field.setSrid(targetSrs == null ? 0 : targetSrs.getSrid());
            }
            fields.addField(field);
        }
        return workspace.createFeatureClass(name, fields, srcFeatureClass.getFeatureType(),
                shapeFieldName != null ? shapeFieldName : srcFeatureClass.getShapeFieldName(), null);
    }

    /**
     * 按源表的字段新建表：OID 字段用给定的名称（为空时沿用源的；都没有时为 fid），源的几何字段不复制
     */
    public static ITable createTable(ITable srcTable, IFeatureWorkspace workspace, String name,
                                     String aliasName, String oidFieldName) {
        IFields fields = new Fields();
        if (srcTable.getOidFieldName() == null && oidFieldName != null) {
            fields.addField(new Field(oidFieldName, null, FieldType.OID));
        }
        for (IField srcField : srcTable.getFields()) {
            if (srcField.getFieldType() == FieldType.Shape) {
                continue;
            }
            Field field = (Field) copy(srcField);
            if (srcField.getFieldType() == FieldType.OID && oidFieldName != null) {
                field.setName(oidFieldName);
            }
            fields.addField(field);
        }
        return workspace.createTable(name, fields, null);
    }

    private static IField copy(IField srcField) {
        if (srcField instanceof Field) {
            return srcField.clone();
        }
        Field field = new Field(srcField.getName(), srcField.getAliasName(), srcField.getFieldType(), srcField.getLength());
        field.setGeometryType(srcField.getGeometryType());
        field.setSrid(srcField.getSrid());
        return field;
    }
}
