// Stand-in for the maker's GIS engine: a plain query filter (where clause and sub fields).
package com.garralin.adf.gis.geodb.filter;

import lombok.Data;

@Data
public class QueryFilter implements IQueryFilter {

    private String whereClause;
    private String subFields;
}
