// Stand-in for the maker's kinds of file model node.
package com.garralin.adf.dms.config.filemodel.constant;

import com.garralin.adf.gis.basic.IEnum;

public enum FileModelNodeTypeEnum implements IEnum {
    Folder("文件夹", 1),
    File("文件", 2),
    CompactPackage("压缩包", 3);

    private final String description;
    private final int value;

    FileModelNodeTypeEnum(String description, int value) {
        this.description = description;
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getDesc() {
        return description;
    }
}
