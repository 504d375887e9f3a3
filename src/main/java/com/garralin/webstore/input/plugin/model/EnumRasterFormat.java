/*
 * Lists the supported raster file formats with integer codes, so that a stored code can be turned
 * back into a format.
 */
package com.garralin.webstore.input.plugin.model;

import com.garralin.adf.gis.basic.IEnum;

public enum EnumRasterFormat implements IEnum {
    UNKNOW("不支持", -1),
    GeoTiff("TIFF", 1),
    GRID("GRID", 2),
    Image("IMAGINE Image", 3);

    String desc;
    int value = 0;

    EnumRasterFormat(String desc, int value) {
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

    public static EnumRasterFormat getByValue(Integer value) {
        // Any code that the lookup cannot match, for example 5, resolves to UNKNOW (code -1).
        return IEnum.getByValue(EnumRasterFormat.class, value).orElse(UNKNOW);
    }

}
