// Stand-in for the maker's file model node (folder, file pattern or archive).
package com.garralin.adf.dms.config.filemodel;

import lombok.Data;

@Data
public class DatumModelDataObject {

    private String name;

    /** see FileModelNodeTypeEnum */
    private Integer nodeType;
}
