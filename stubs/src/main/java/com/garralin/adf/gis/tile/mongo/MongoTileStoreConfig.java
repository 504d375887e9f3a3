// Stand-in for the MongoDB tile store's connection setting: the local folder (webstore.tile-store-path) that holds the stored tiles.
package com.garralin.adf.gis.tile.mongo;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MongoTileStoreConfig {

    // Static, because the plugins create MongoTileDataSource with new; the default serves outside Spring.
    private static volatile String tileStorePath = "./data/tilestore";

    @Value("${webstore.tile-store-path:./data/tilestore}")
    public void setTileStorePath(String path) {
        MongoTileStoreConfig.tileStorePath = path;
    }

    public static String getTileStorePath() {
        return tileStorePath;
    }
}
