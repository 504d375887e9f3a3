// Stand-in for the maker's tile engine: a pyramid of tile files in folders L<level>/<row folder>/<column file>, as Guobiao and ArcGIS exploded caches keep them.
package com.garralin.adf.gis.tile;

import com.garralin.adf.gis.tile.meta.MapExtent;
import com.garralin.adf.gis.tile.meta.TileRange;
import com.garralin.adf.gis.tile.meta.TileSchema;
import com.garralin.adf.gis.tile.meta.TileTransform;
import lombok.extern.slf4j.Slf4j;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

@Slf4j
public class FolderTileDataset extends SourceTileDataset {

    /**
     * 级别 -> 行 -> 列 -> 瓦片文件
     */
    private final Map<Integer, Map<Integer, Map<Integer, File>>> tiles = new TreeMap<>();

    /**
     * @param levelsRoot 存放 L 级别文件夹的目录
     * @param radix      行列号的进制（国标 10，ArcGIS 16）
     * @param dataFormat 瓦片格式，为 null 时取瓦片文件扩展名
     */
    public FolderTileDataset(String name, File levelsRoot, int radix, TileSchema tileSchema, String dataFormat) {
        super(name);
        // Row folders and column files carry one leading letter before the number (R/C, or any letter in Guobiao trees).
        File[] levelDirs = levelsRoot.listFiles(file -> file.isDirectory() && file.getName().startsWith("L"));
        if (levelDirs != null) {
            for (File levelDir : levelDirs) {
                Integer level = parseNumber(levelDir.getName(), 10);
                File[] rowDirs = levelDir.listFiles(File::isDirectory);
                if (level == null || rowDirs == null) {
                    continue;
                }
                // The levels are those with a folder, tiles or not; the extent comes from the tiles alone.
                tileMeta.setStartLevel(tileMeta.getStartLevel() == null ? level : Math.min(tileMeta.getStartLevel(), level));
                tileMeta.setEndLevel(tileMeta.getEndLevel() == null ? level : Math.max(tileMeta.getEndLevel(), level));
                for (File rowDir : rowDirs) {
                    Integer row = parseNumber(rowDir.getName(), radix);
                    File[] files = rowDir.listFiles(File::isFile);
                    if (row == null || files == null) {
                        continue;
                    }
                    for (File file : files) {
                        Integer col = parseNumber(stripExtension(file.getName()), radix);
                        if (col != null) {
                            tiles.computeIfAbsent(level, key -> new TreeMap<>()).computeIfAbsent(row, key -> new TreeMap<>()).put(col, file);
                        }
                    }
                }
            }
        }
        tileMeta.setTileType(TileType.Image);
        tileMeta.setTileSchema(tileSchema);
        tileMeta.setDataFormat(dataFormat);
        for (Map.Entry<Integer, Map<Integer, Map<Integer, File>>> levelEntry : tiles.entrySet()) {
            int level = levelEntry.getKey();
            int startRow = Integer.MAX_VALUE, endRow = Integer.MIN_VALUE, startCol = Integer.MAX_VALUE, endCol = Integer.MIN_VALUE;
            for (Map.Entry<Integer, Map<Integer, File>> rowEntry : levelEntry.getValue().entrySet()) {
                startRow = Math.min(startRow, rowEntry.getKey());
                endRow = Math.max(endRow, rowEntry.getKey());
                for (Map.Entry<Integer, File> colEntry : rowEntry.getValue().entrySet()) {
                    startCol = Math.min(startCol, colEntry.getKey());
                    endCol = Math.max(endCol, colEntry.getKey());
                    if (tileMeta.getDataFormat() == null) {
                        tileMeta.setDataFormat(extension(colEntry.getValue().getName()));
                    }
                }
            }
            MapExtent extent = TileTransform.tileToWorld(new TileRange(startCol, startRow, endCol + 1 - startCol, endRow + 1 - startRow), level, tileSchema);
            tileMeta.setXmin(tileMeta.getXmin() == null ? extent.getMinX().doubleValue() : Math.min(tileMeta.getXmin(), extent.getMinX().doubleValue()));
            tileMeta.setYmin(tileMeta.getYmin() == null ? extent.getMinY().doubleValue() : Math.min(tileMeta.getYmin(), extent.getMinY().doubleValue()));
            tileMeta.setXmax(tileMeta.getXmax() == null ? extent.getMaxX().doubleValue() : Math.max(tileMeta.getXmax(), extent.getMaxX().doubleValue()));
            tileMeta.setYmax(tileMeta.getYmax() == null ? extent.getMaxY().doubleValue() : Math.max(tileMeta.getYmax(), extent.getMaxY().doubleValue()));
        }
    }

    @Override
    public TileData getTile(int level, int row, int col) {
        File file = tiles.getOrDefault(level, Map.of()).getOrDefault(row, Map.of()).get(col);
        if (file == null) {
            return null;
        }
        TileData tileData = new TileData();
        tileData.setLevel(level);
        tileData.setRow(row);
        tileData.setCol(col);
        tileData.setFormat(extension(file.getName()));
        try {
            tileData.setData(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            log.error("读取瓦片失败：" + file, e);
        }
        return tileData;
    }

    private static Integer parseNumber(String name, int radix) {
        try {
            return Integer.parseInt(name.substring(1), radix);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stripExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot + 1).toLowerCase();
    }
}
