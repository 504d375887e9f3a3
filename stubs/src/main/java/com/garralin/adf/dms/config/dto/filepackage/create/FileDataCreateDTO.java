// Stand-in for the maker's request to register one file data record.
package com.garralin.adf.dms.config.dto.filepackage.create;

import com.garralin.adf.dms.config.filemodel.FileDataUnit;
import lombok.Data;

import java.util.List;

@Data
public class FileDataCreateDTO {

    private String dataName;

    private Integer datatype;

    private String datumDatasetId;

    private String serverId;

    private String registerUser;

    private Long dataAmount;

    private Long fileModelId;

    private String realPkgName;

    private String mainPath;

    private Boolean isOnServer;

    private String srcMainPath;

    private List<FileDataUnit> files;
}
