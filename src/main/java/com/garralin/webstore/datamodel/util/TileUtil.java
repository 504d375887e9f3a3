package com.garralin.webstore.datamodel.util;

import com.garralin.adf.gis.tile.meta.MapExtent;
import com.garralin.adf.gis.tile.meta.TileRange;
import com.garralin.adf.gis.tile.meta.TileSchema;
import com.garralin.adf.gis.tile.meta.TileTransform;

import java.util.ArrayList;
import java.util.List;

public class TileUtil {

    /**
     * 一个 bundle 的行列数
     */
    private static final int BUNDLE_SIZE = 128;

    private TileUtil() {
    }

    /**
     * Splits extent, at the given level of the schema, into the extents of the bundles it
     * touches.
     */
    public static List<MapExtent> parseToBundleMultiPartExtent(TileSchema tileSchema, int level, MapExtent extent) {
        List<MapExtent> extents = new ArrayList<>();
        // A source without any tile has an extent without coordinates, which covers no bundle.
        if (extent.getMinX() == null || extent.getMinY() == null || extent.getMaxX() == null || extent.getMaxY() == null) {
            return extents;
        }
        TileRange tileRange = TileTransform.worldToTile(extent, level, tileSchema);
        int endRow = tileRange.getFirstRow() + tileRange.getRowCount();
        int endCol = tileRange.getFirstCol() + tileRange.getColCount();
        // Parts follow the bundle grid (multiples of 128 from the origin), each cut to the tiles the extent covers.
        for (int row = tileRange.getFirstRow(); row < endRow; row = (row / BUNDLE_SIZE + 1) * BUNDLE_SIZE) {
            int rowCount = Math.min((row / BUNDLE_SIZE + 1) * BUNDLE_SIZE, endRow) - row;
            for (int col = tileRange.getFirstCol(); col < endCol; col = (col / BUNDLE_SIZE + 1) * BUNDLE_SIZE) {
                int colCount = Math.min((col / BUNDLE_SIZE + 1) * BUNDLE_SIZE, endCol) - col;
                extents.add(TileTransform.tileToWorld(new TileRange(col, row, colCount, rowCount), level, tileSchema));
            }
        }
        return extents;
    }
}
