// Stand-in for the maker's tile engine: the tile set in an MBTiles file (metadata and tiles tables).
package com.garralin.adf.gis.tile.mbtiles;

import com.garralin.adf.gis.tile.SourceTileDataset;
import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.adf.gis.tile.meta.TileRange;
import com.garralin.adf.gis.tile.meta.TileSchema;
import lombok.extern.slf4j.Slf4j;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@Slf4j
public class MBTilesTileDataset extends SourceTileDataset {

    /**
     * Web墨卡托半周长（米）
     */
    private static final double HALF_WORLD = 20037508.342789244;

    private final Connection connection;

    public MBTilesTileDataset(String name, Connection connection) throws SQLException {
        super(name);
        this.connection = connection;
        tileMeta.setTileType(TileType.Image);
        tileMeta.setDataFormat("png");
        try (PreparedStatement statement = connection.prepareStatement("SELECT value FROM metadata WHERE name = 'format'");
             ResultSet resultSet = statement.executeQuery()) {
            if (resultSet.next()) {
                tileMeta.setDataFormat(resultSet.getString(1));
            }
        }
        tileMeta.setTileSchema(TileSchema.halvingLevels(-HALF_WORLD, HALF_WORLD, HALF_WORLD * 2 / 256));
        // minzoom, maxzoom and bounds are optional in the MBTiles metadata, so the levels come from the tiles table,
        // and the extent from the tiles of the deepest level.
        try (PreparedStatement statement = connection.prepareStatement("SELECT (SELECT MIN(zoom_level) FROM tiles), zoom_level,"
                + " MIN(tile_column), MIN(tile_row), MAX(tile_column), MAX(tile_row) FROM tiles WHERE zoom_level = (SELECT MAX(zoom_level) FROM tiles)");
             ResultSet resultSet = statement.executeQuery()) {
            if (resultSet.next() && resultSet.getObject(2) != null) {
                int level = resultSet.getInt(2);
                tileMeta.setStartLevel(resultSet.getInt(1));
                tileMeta.setEndLevel(level);
                int firstRow = flipRow(level, resultSet.getInt(6));
                int lastRow = flipRow(level, resultSet.getInt(4));
                setExtent(new TileRange(resultSet.getInt(3), firstRow, resultSet.getInt(5) + 1 - resultSet.getInt(3), lastRow + 1 - firstRow), level);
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
}
