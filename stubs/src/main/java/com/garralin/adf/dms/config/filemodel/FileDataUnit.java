// Stand-in for the maker's file model entry: one file of a data package, where it is in the storage, where it can be read, and the properties it carries.
package com.garralin.adf.dms.config.filemodel;

import lombok.Data;

import java.util.List;

@Data
public class FileDataUnit {

    /** 存储中的位置，以存储节点url开头；压缩包内的文件为“压缩包路径/条目路径” */
    private String fileLocation;

    /** 本机可读的位置；压缩包内的文件解压后为副本路径 */
    private String fileSourceLocation;

    /** 文件属性，如 CKMetaFile */
    private List<String> properties;
}
