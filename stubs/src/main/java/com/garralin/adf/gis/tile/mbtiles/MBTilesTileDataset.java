// Stand-in for the maker's tile engine: the tile set in an MBTiles file (metadata and tiles tables).
package com.garralin.adf.gis.tile.mbtiles;

import com.garralin.adf.gis.tile.SourceTileDataset;
import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.adf.gis.tile.meta.LodInfo;
import com.garralin.adf.gis.tile.meta.MapExtent;
import com.garralin.adf.gis.tile.meta.TileRange;
import com.garralin.adf.gis.tile.meta.TileSchema;
import com.garralin.adf.gis.tile.meta.TileTransform;
import lombok.extern.slf4j.Slf4j;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Slf4j
public class MBTilesTileDataset extends SourceTileDataset {

    /**
     * Web墨卡托半周长（米）
     */
    private static final double HALF_WORLD = 20037508.342789244;
    private static final double MAX_LATITUDE = 85.05112877980659;
    private static final int MAX_LEVEL = 22;
    private static final double PIXELS_PER_METER = 96 / 0.0254;

    private final Connection connection;

    public MBTilesTileDataset(String name, Connection connection) throws SQLException {
        super(name);
        this.connection = connection;
        Map<String, String> metadata = new HashMap<>();
        try (PreparedStatement statement = connection.prepareStatement("SELECT name, value FROM metadata");
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                metadata.put(resultSet.getString(1), resultSet.getString(2));
            }
        }
        tileMeta.setTileType(TileType.Image);
        tileMeta.setDataFormat(metadata.getOrDefault("format", "png"));
        tileMeta.setTileSchema(createTileSchema());
        // minzoom, maxzoom and bounds are optional in the MBTiles spec; without them the tiles table tells.
        if (metadata.containsKey("minzoom") && metadata.containsKey("maxzoom")) {
            tileMeta.setStartLevel(Integer.parseInt(metadata.get("minzoom").trim()));
            tileMeta.setEndLevel(Integer.parseInt(metadata.get("maxzoom").trim()));
        } else {
            try (PreparedStatement statement = connection.prepareStatement("SELECT MIN(zoom_level), MAX(zoom_level) FROM tiles");
                 ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next() && resultSet.getObject(1) != null) {
                    tileMeta.setStartLevel(resultSet.getInt(1));
                    tileMeta.setEndLevel(resultSet.getInt(2));
                }
            }
        }
        if (metadata.containsKey("bounds")) {
            String[] bounds = metadata.get("bounds").split(",");
            tileMeta.setXmin(lonToX(Double.parseDouble(bounds[0].trim())));
            tileMeta.setYmin(latToY(Double.parseDouble(bounds[1].trim())));
            tileMeta.setXmax(lonToX(Double.parseDouble(bounds[2].trim())));
            tileMeta.setYmax(latToY(Double.parseDouble(bounds[3].trim())));
        } else {
            // The extent of the tiles on the deepest level stands in for missing bounds.
            try (PreparedStatement statement = connection.prepareStatement("SELECT zoom_level, MIN(tile_column), MIN(tile_row), MAX(tile_column), MAX(tile_row)"
                    + " FROM tiles WHERE zoom_level = (SELECT MAX(zoom_level) FROM tiles)");
                 ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next() && resultSet.getObject(1) != null) {
                    int level = resultSet.getInt(1);
                    int firstRow = flipRow(level, resultSet.getInt(5));
                    int lastRow = flipRow(level, resultSet.getInt(3));
                    MapExtent extent = TileTransform.tileToWorld(new TileRange(resultSet.getInt(2), firstRow,
                            resultSet.getInt(4) + 1 - resultSet.getInt(2), lastRow + 1 - firstRow), level, tileMeta.getTileSchema());
                    tileMeta.setXmin(extent.getMinX().doubleValue());
                    tileMeta.setYmin(extent.getMinY().doubleValue());
                    tileMeta.setXmax(extent.getMaxX().doubleValue());
                    tileMeta.setYmax(extent.getMaxY().doubleValue());
                }
            }
        }
    }

    @Override
    public TileData getTile(int level, int row, int col) {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?")) {
            statement.setInt(1, level);
            statement.setInt(2, col);
            statement.setInt(3, flipRow(level, row));
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    return null;
                }
                TileData tileData = new TileData();
                tileData.setLevel(level);
                tileData.setRow(row);
                tileData.setCol(col);
                tileData.setFormat(tileMeta.getDataFormat());
                tileData.setData(resultSet.getBytes(1));
                return tileData;
            }
        } catch (SQLException e) {
            throw new RuntimeException("MBTiles瓦片读取失败：" + e.getMessage(), e);
        }
    }

    /**
     * MBTiles 按 TMS 从下往上编行号，瓦片方案从上往下
     */
    private static int flipRow(int level, int row) {
        return (1 << level) - 1 - row;
    }

    private static double lonToX(double lon) {
        return lon * HALF_WORLD / 180;
    }

    private static double latToY(double lat) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        return Math.log(Math.tan((90 + clamped) * Math.PI / 360)) * HALF_WORLD / Math.PI;
    }

    private static TileSchema createTileSchema() {
        List<LodInfo> lodInfos = new ArrayList<>();
        for (int level = 0; level <= MAX_LEVEL; level++) {
            LodInfo lodInfo = new LodInfo();
            lodInfo.setLevel(level);
            lodInfo.setResolution(HALF_WORLD * 2 / 256 / (1 << level));
            lodInfo.setScale(lodInfo.getResolution() * PIXELS_PER_METER);
            lodInfos.add(lodInfo);
        }
        TileSchema tileSchema = new TileSchema();
        tileSchema.setLodInfos(lodInfos);
        tileSchema.setOriginX(-HALF_WORLD);
        tileSchema.setOriginY(HALF_WORLD);
        tileSchema.setWidth(256);
        tileSchema.setHeight(256);
        return tileSchema;
    }
}
