// Stand-in for the maker's GIS engine: a field definition.
package com.garralin.adf.gis.geodb.field;

import com.garralin.adf.gis.basic.geometry.GeometryType;

public interface IField {

    String getName();

    /**
     * 别名，未设置时为字段名
     */
    String getAliasName();

    FieldType getFieldType();

    void setFieldType(FieldType fieldType);

    /**
     * 字符串字段的最大长度，0 表示不限
     */
    int getLength();

    /**
     * 仅 Shape 字段有意义
     */
    GeometryType getGeometryType();

    /**
     * 仅 Shape 字段有意义
     */
    int getSrid();

    IField clone();
}
