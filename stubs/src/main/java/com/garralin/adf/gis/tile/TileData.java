// Stand-in for the maker's tile engine: one tile's bytes and position.
package com.garralin.adf.gis.tile;

import lombok.Data;

@Data
public class TileData {

    private int level;
    private int row;
    private int col;
    private byte[] data;
    /**
     * 图片格式名，如 png、jpg
     */
    private String format;
    /**
     * 三维瓦片文件相对于 tileset.json 所在目录的路径，二维瓦片为 null
     */
    private String name;
}
