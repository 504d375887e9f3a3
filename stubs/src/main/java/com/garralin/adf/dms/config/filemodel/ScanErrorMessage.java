// Stand-in for the maker's scan failure of one file model node.
package com.garralin.adf.dms.config.filemodel;

import lombok.Data;

@Data
public class ScanErrorMessage {

    private DatumModelDataObject dataObj;

    private String errorInfo;
}
