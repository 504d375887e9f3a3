// Stand-in for the maker's kinds of file model node.
package com.garralin.adf.dms.config.filemodel.constant;

public enum FileModelNodeTypeEnum {
    Folder(1),
    File(2),
    CompactPackage(3);

    private final int value;

    FileModelNodeTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
