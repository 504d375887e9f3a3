// Stand-in for the maker's GIS engine: a table row (or a row buffer to insert).
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.field.IFields;

public interface IRow {

    IFields getFields();

    /**
     * 未写入的新行为 null
     */
    Long getObjectId();

    /**
     * 下标越界时返回 null
     */
    Object getValue(int index);

    /**
     * 没有该字段时返回 null
     */
    Object getValue(String fieldName);

    void setValue(int index, Object value);

    /**
     * 没有该字段时忽略
     */
    void setValue(String fieldName, Object value);
}
