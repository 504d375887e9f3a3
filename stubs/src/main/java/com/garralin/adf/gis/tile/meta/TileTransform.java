// Stand-in for the maker's tile engine: world/tile transforms, computed from the schema (origin top-left, rows downward).
package com.garralin.adf.gis.tile.meta;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public final class TileTransform {

    /**
     * 距瓦片边界不到百万分之一块瓦片的坐标算在边界上，抵消经纬度换算等浮点误差
     */
    private static final BigDecimal EDGE_TOLERANCE = new BigDecimal("0.000001");

    private TileTransform() {
    }

    /**
     * 计算范围在指定级别覆盖的瓦片行列
     */
    public static TileRange worldToTile(MapExtent extent, int level, TileSchema tileSchema) {
        BigDecimal originX = BigDecimal.valueOf(tileSchema.getOriginX());
        BigDecimal originY = BigDecimal.valueOf(tileSchema.getOriginY());
        BigDecimal tileWidth = tileSpan(tileSchema, level, tileSchema.getWidth());
        BigDecimal tileHeight = tileSpan(tileSchema, level, tileSchema.getHeight());
        // Tiles above or left of the origin cannot exist.
        int firstCol = Math.max(0, divide(extent.getMinX().subtract(originX), tileWidth, RoundingMode.FLOOR));
        int lastCol = divide(extent.getMaxX().subtract(originX), tileWidth, RoundingMode.CEILING) - 1;
        int firstRow = Math.max(0, divide(originY.subtract(extent.getMaxY()), tileHeight, RoundingMode.FLOOR));
        int lastRow = divide(originY.subtract(extent.getMinY()), tileHeight, RoundingMode.CEILING) - 1;
        return new TileRange(firstCol, firstRow, lastCol + 1 - firstCol, lastRow + 1 - firstRow);
    }

    /**
     * 计算瓦片行列在指定级别对应的范围
     */
    public static MapExtent tileToWorld(TileRange tileRange, int level, TileSchema tileSchema) {
        BigDecimal originX = BigDecimal.valueOf(tileSchema.getOriginX());
        BigDecimal originY = BigDecimal.valueOf(tileSchema.getOriginY());
        BigDecimal tileWidth = tileSpan(tileSchema, level, tileSchema.getWidth());
        BigDecimal tileHeight = tileSpan(tileSchema, level, tileSchema.getHeight());
        BigDecimal minX = originX.add(tileWidth.multiply(BigDecimal.valueOf(tileRange.getFirstCol())));
        BigDecimal maxX = originX.add(tileWidth.multiply(BigDecimal.valueOf(tileRange.getFirstCol() + tileRange.getColCount())));
        BigDecimal maxY = originY.subtract(tileHeight.multiply(BigDecimal.valueOf(tileRange.getFirstRow())));
        BigDecimal minY = originY.subtract(tileHeight.multiply(BigDecimal.valueOf(tileRange.getFirstRow() + tileRange.getRowCount())));
        return new MapExtent(plain(minX), plain(minY), plain(maxX), plain(maxY));
    }

    /**
     * 去掉尾随的零，使坐标文本简短（如 45 而非 45.00000000）
     */
    private static BigDecimal plain(BigDecimal value) {
        BigDecimal stripped = value.stripTrailingZeros();
        return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
    }

    private static BigDecimal tileSpan(TileSchema tileSchema, int level, int pixels) {
        for (LodInfo lodInfo : tileSchema.getLodInfos()) {
            if (lodInfo.getLevel() == level) {
                return BigDecimal.valueOf(lodInfo.getResolution()).multiply(BigDecimal.valueOf(pixels));
            }
        }
        throw new RuntimeException("瓦片方案中没有第" + level + "级");
    }

    private static int divide(BigDecimal value, BigDecimal span, RoundingMode roundingMode) {
        BigDecimal tiles = value.divide(span, MathContext.DECIMAL128);
        tiles = roundingMode == RoundingMode.FLOOR ? tiles.add(EDGE_TOLERANCE) : tiles.subtract(EDGE_TOLERANCE);
        return tiles.setScale(0, roundingMode).intValueExact();
    }
}
