// Stand-in for the maker's tile engine: a block of tiles on one level.
package com.garralin.adf.gis.tile.meta;

import lombok.Data;

@Data
public class TileRange {

    private int firstCol;
    private int firstRow;
    private int colCount;
    private int rowCount;

    public TileRange(int firstCol, int firstRow, int colCount, int rowCount) {
        this.firstCol = firstCol;
        this.firstRow = firstRow;
        this.colCount = colCount;
        this.rowCount = rowCount;
    }
}
