package com.garralin.webstore.datamodel.util;

import com.garralin.adf.gis.tile.meta.MapExtent;
import com.garralin.adf.gis.tile.meta.TileSchema;

import java.util.List;

public class TileUtil {

    private TileUtil() {
    }

    /**
     * Splits extent, at the given level of the schema, into the extents of the bundles it
     * touches.
     */
    public static List<MapExtent> parseToBundleMultiPartExtent(TileSchema tileSchema, int level, MapExtent extent) {
        throw new UnsupportedOperationException("TileUtil.parseToBundleMultiPartExtent 尚未实现");
    }
}
