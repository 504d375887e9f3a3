// Stand-in for the maker's dataset type codes; only the constant the import code compares with.
package com.garralin.adf.dms.datasource.constant;

public enum DatasetTypeEnum {
    TileDataset(3);

    private final int value;

    DatasetTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
