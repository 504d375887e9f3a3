// Stand-in for the maker's tile engine: an MBTiles file (SQLite through sqlite-jdbc), Web Mercator tiling with TMS rows.
package com.garralin.adf.gis.tile.mbtiles;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import lombok.extern.slf4j.Slf4j;
import org.sqlite.SQLiteConfig;

import java.sql.Connection;
import java.sql.SQLException;

@Slf4j
public class MBTilesTileDataSource implements ITileDataSource {

    private final String tilePath;
    private Connection connection;

    public MBTilesTileDataSource(String tilePath) {
        this.tilePath = tilePath;
    }

    @Override
    public boolean connect() {
        try {
            SQLiteConfig config = new SQLiteConfig();
            config.setReadOnly(true);
            connection = config.createConnection("jdbc:sqlite:" + tilePath);
            return true;
        } catch (SQLException e) {
            log.error("MBTiles文件打开失败：" + tilePath, e);
            return false;
        }
    }

    @Override
    public ITileDataset getDataset(String name) {
        if (connection == null) {
            return null;
        }
        try {
            return new MBTilesTileDataset(name, connection);
        } catch (SQLException e) {
            log.error("MBTiles元数据读取失败：" + tilePath, e);
            return null;
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                log.error("MBTiles文件关闭失败：" + tilePath, e);
            }
            connection = null;
        }
    }
}
