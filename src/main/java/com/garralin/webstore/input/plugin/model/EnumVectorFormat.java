/*
 * Lists the vector source formats with integer codes from 0 to 4, plus UNKNOW at -1 for formats
 * not supported.
 */
package com.garralin.webstore.input.plugin.model;

import com.garralin.adf.gis.basic.IEnum;

public enum EnumVectorFormat implements IEnum {
    UNKNOW("不支持", -1),
    PERSONALGDB("PersonalGDB", 0),
    FILEGDB("FileGDB", 1),
    SHAPEFILE("ShapeFile", 2),
    GEOPACKAGE("Geopackage", 3),
    S57("S57", 4);

    String desc;
    int value = 0;

    EnumVectorFormat(String desc, int value) {
        this.value = value;
        this.desc = desc;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    @Override
    public String getDesc() {
        return this.desc;
    }

    public static EnumVectorFormat getByValue(Integer value) {
        // Falls back to UNKNOW when the lookup finds no match, so callers get a constant instead
        // of an empty result.
        return IEnum.getByValue(EnumVectorFormat.class, value).orElse(UNKNOW);
    }

}
