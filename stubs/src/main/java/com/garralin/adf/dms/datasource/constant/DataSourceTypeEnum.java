// Stand-in for the maker's data-source type codes; only the constant the import code compares with.
package com.garralin.adf.dms.datasource.constant;

public enum DataSourceTypeEnum {
    MongoDB(4);

    private final int value;

    DataSourceTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
