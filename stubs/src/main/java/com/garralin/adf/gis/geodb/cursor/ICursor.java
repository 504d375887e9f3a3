// Stand-in for the maker's GIS engine: a row cursor over a table.
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.field.IFields;

public interface ICursor {

    IFields getFields();

    /**
     * 没有更多记录时返回 null
     */
    IRow nextRow();

    boolean insertRow(IRow row);

    void release();
}
