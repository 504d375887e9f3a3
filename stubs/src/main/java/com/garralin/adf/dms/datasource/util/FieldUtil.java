// Stand-in for the maker's field builders (object id and shape fields); placeholder for now.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.field.IField;

public class FieldUtil {

    public static IField buildObjectIdField(String name, String aliasName) {
        throw new UnsupportedOperationException("FieldUtil.buildObjectIdField 尚未实现");
    }

    public static IField buildShapeField(String name, String aliasName, GeometryType geometryType, int srid) {
        throw new UnsupportedOperationException("FieldUtil.buildShapeField 尚未实现");
    }
}
