// Stand-in for the maker's datum dataset field record.
package com.garralin.adf.dms.datasource.dto.datum;

import lombok.Data;

@Data
public class DatumFieldDTO {

    private String name;

    private String aliasName;

    /** see FieldType.getByValue */
    private Integer fieldType;

    // Boolean.FALSE rather than null: the import code uses these getters as predicates.
    private Boolean identify = Boolean.FALSE;

    private Boolean datumName = Boolean.FALSE;
}
