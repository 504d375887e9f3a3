// Stand-in for the maker's field builders: plain object id and shape field definitions.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;

public class FieldUtil {

    public static IField buildObjectIdField(String name, String aliasName) {
        return new Field(name, aliasName, FieldType.OID);
    }

    /**
     * srid 为 EPSG 编码
     */
    public static IField buildShapeField(String name, String aliasName, GeometryType geometryType, int srid) {
        Field field = new Field(name, aliasName, FieldType.Shape);
        field.setGeometryType(geometryType);
        field.setSrid(srid);
        return field;
    }
}
