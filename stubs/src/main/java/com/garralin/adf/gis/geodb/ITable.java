// Stand-in for the maker's GIS engine: an attribute table.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

public interface ITable extends IGeoDataset {

    IFields getFields();

    /**
     * 没有 OID 字段时为 null
     */
    String getOidFieldName();

    void addField(IField field);

    /**
     * filter 为 null 或无条件时查询全部记录
     */
    ICursor searchRow(IQueryFilter filter);

    ICursor insertRow();

    IRow createRow();

    /**
     * 满足条件的记录数，filter 为 null 时为全部记录数
     */
    long rowCount(IQueryFilter filter);

    /**
     * 删除满足条件的记录，filter 为 null 或无条件时删除全部记录
     */
    void deleteSearchedRows(IQueryFilter filter);
}
