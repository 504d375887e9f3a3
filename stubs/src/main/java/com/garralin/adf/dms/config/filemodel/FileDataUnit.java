// Stand-in for the maker's file model entry: one file of a data package and the properties it carries.
package com.garralin.adf.dms.config.filemodel;

import lombok.Data;

import java.util.List;

@Data
public class FileDataUnit {

    private String fileLocation;

    private String fileSourceLocation;

    /** 文件属性，如 CKMetaFile */
    private List<String> properties;
}
