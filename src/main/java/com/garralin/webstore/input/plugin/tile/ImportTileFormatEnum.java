/*
 * Lists the source tile formats the importer can read, each with a display text and a numeric
 * code.
 */
package com.garralin.webstore.input.plugin.tile;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 导入格式枚举
 */
public enum ImportTileFormatEnum implements IEnum {

    Guobiao("国标离散",0),
    ArcGIS("ArcGIS(离散/紧凑瓦片)",1),
    MBTiles("MBTiles",3),
    Model3DTiles("三维模型瓦片",4);

    private final String description;

    private final int value;

    ImportTileFormatEnum(String description,int value) {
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


    /**
     * Looks a format up by its numeric code; a code no constant uses, such as 2, returns Guobiao.
     */
    public static ImportTileFormatEnum getByValue(Integer value) {
        return IEnum.getByValue(ImportTileFormatEnum.class, value).orElse(Guobiao);
    }
}
