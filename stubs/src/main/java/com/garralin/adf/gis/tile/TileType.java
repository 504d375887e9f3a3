// Stand-in for the maker's tile engine: kinds of tile sets.
package com.garralin.adf.gis.tile;

public enum TileType {
    // Image tiles are what the pyramid sources (Guobiao, ArcGIS, MBTiles) hold.
    Image,
    Model3DTile
}
