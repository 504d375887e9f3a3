// Stand-in for the maker's file data record (one scanned data package); a plain bean because fastjson round-trips it.
package com.garralin.adf.dms.config.entity;

import com.garralin.adf.dms.config.filemodel.FileDataUnit;
import lombok.Data;

import java.util.List;

@Data
public class DmFileData {

    private String dataName;

    private Integer datatype;

    private Long dataAmount;

    private String realPkgName;

    private String serverId;

    private String srcMainPath;

    // Long, not Integer: compared with ConstantsValue.TRUE_VALUE.longValue() through equals
    private Long containsRootFolder;

    private List<FileDataUnit> files;
}
