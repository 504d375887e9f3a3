// Stand-in for the maker's datum dataset record, as held in the registry.
package com.garralin.adf.dms.datasource.dto.datum;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import lombok.Data;

import java.util.List;

@Data
public class DatumDatasetDTO {

    private String id;

    private String name;

    /** see DatumDatasetTypeEnum */
    private Integer datumType;

    private String geoDatasetId;

    /** always a DatumDatabaseDTO (the import code casts it) */
    private DataSourceDTO dataSource;

    private List<DatumFieldDTO> fields;
}
