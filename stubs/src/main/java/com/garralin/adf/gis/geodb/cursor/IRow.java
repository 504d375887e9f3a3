// Stand-in for the maker's GIS engine: a table row (or a row buffer to insert).
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.field.IFields;

public interface IRow {

    IFields getFields();

    Long getObjectId();

    Object getValue(int index);

    Object getValue(String fieldName);

    void setValue(int index, Object value);
}
