// Stand-in for the maker's scan result of one data package.
package com.garralin.adf.dms.config.filemodel;

import com.garralin.adf.dms.config.entity.DmFileData;
import lombok.Data;

@Data
public class ScanFileResultParam {

    private DmFileData data;

    private String mainFilePath;

    private Boolean scanResult;
}
