// Stand-in for the maker's datum database record: a data source whose datasets live in a geodatabase.
package com.garralin.adf.dms.datasource.dto.datum;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DatumDatabaseDTO extends DataSourceDTO {

    /** the geodatabase holding the datasets; only its key is read */
    private DataSourceDTO geoDatabase;
}
