// Stand-in for the maker's datum dataset kinds: attribute table, feature class, mosaic dataset.
package com.garralin.adf.dms.datasource.constant;

public enum DatumDatasetTypeEnum {
    DatumDataset(1),
    GeoDatumDataset(2),
    GeoMosaicDatumDataset(3);

    private final int value;

    DatumDatasetTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DatumDatasetTypeEnum getByValue(Integer value) {
        if (value == null) {
            return null;
        }
        for (DatumDatasetTypeEnum item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
