// Stand-in for the maker's GIS engine: an attribute table.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

public interface ITable extends IGeoDataset {

    String getName();

    IFields getFields();

    String getOidFieldName();

    /**
     * filter 为 null 时查询全部记录
     */
    ICursor searchRow(IQueryFilter filter);

    ICursor insertRow();

    IRow createRow();
}
