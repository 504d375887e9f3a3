// Stand-in for the maker's data-source record (file storage, geodatabase, tile store), as held in the registry.
package com.garralin.adf.dms.datasource.dto.datasource;

import lombok.Data;

@Data
public class DataSourceDTO {

    private String key;

    /** see DataSourceTypeEnum */
    private Integer dataSourceType;

    private String url;

    private String userName;

    private String password;
}
