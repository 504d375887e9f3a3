// Stand-in for the maker's page of results: the rows of one page and the total count.
package com.garralin.adf.gis.basic;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@Data
@AllArgsConstructor
public class PageList<T> {

    // read by the cache conditions as #result.list
    private List<T> list;

    private long total;
}
