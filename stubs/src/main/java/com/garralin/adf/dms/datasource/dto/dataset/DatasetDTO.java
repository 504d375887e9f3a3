// Stand-in for the maker's dataset record, as held in the data-source registry.
package com.garralin.adf.dms.datasource.dto.dataset;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import lombok.Data;

@Data
public class DatasetDTO {

    private String name;

    /** see DatasetTypeEnum */
    private Integer type;

    private DataSourceDTO dataSource;
}
