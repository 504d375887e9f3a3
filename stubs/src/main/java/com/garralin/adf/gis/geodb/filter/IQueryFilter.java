// Stand-in for the maker's GIS engine: an attribute query filter.
package com.garralin.adf.gis.geodb.filter;

public interface IQueryFilter {

    String getWhereClause();

    void setWhereClause(String whereClause);

    /**
     * 逗号分隔的字段名，空表示全部字段
     */
    void setSubFields(String subFields);
}
