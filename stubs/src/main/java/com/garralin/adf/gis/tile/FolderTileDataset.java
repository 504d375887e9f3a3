// Stand-in for the maker's tile engine: a pyramid of tile files in folders L<level>/<row folder>/<column file>, as Guobiao and ArcGIS exploded caches keep them.
package com.garralin.adf.gis.tile;

import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.gis.tile.meta.TileRange;
import com.garralin.adf.gis.tile.meta.TileSchema;
import lombok.extern.slf4j.Slf4j;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.NavigableMap;
import java.util.TreeMap;

@Slf4j
public class FolderTileDataset extends SourceTileDataset {

    /**
     * 级别 -> 行 -> 列 -> 瓦片文件
     */
    private final NavigableMap<Integer, NavigableMap<Integer, NavigableMap<Integer, File>>> tiles = new TreeMap<>();

    /**
     * @param levelsRoot 存放 L 级别文件夹的目录
     * @param radix      行列号的进制（国标 10，ArcGIS 16）
     */
    public FolderTileDataset(String name, File levelsRoot, int radix, TileSchema tileSchema) {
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
                // The levels are those with a folder, tiles or not.
                tileMeta.setStartLevel(tileMeta.getStartLevel() == null ? level : Math.min(tileMeta.getStartLevel(), level));
                tileMeta.setEndLevel(tileMeta.getEndLevel() == null ? level : Math.max(tileMeta.getEndLevel(), level));
                for (File rowDir : rowDirs) {
                    Integer row = parseNumber(rowDir.getName(), radix);
                    File[] files = rowDir.listFiles(File::isFile);
                    if (row == null || files == null) {
                        continue;
                    }
                    for (File file : files) {
                        Integer col = parseNumber(FileUtil.getFileNameWithoutExtension(file.getName()), radix);
                        if (col != null) {
                            tiles.computeIfAbsent(level, key -> new TreeMap<>()).computeIfAbsent(row, key -> new TreeMap<>()).put(col, file);
                            if (tileMeta.getDataFormat() == null) {
                                tileMeta.setDataFormat(extension(file.getName()));
                            }
                        }
                    }
                }
            }
        }
        tileMeta.setTileType(TileType.Image);
        tileMeta.setTileSchema(tileSchema);
        // The extent is that of the deepest level's tiles: a shallower level's tiles reach far wider, and every level is
        // split into bundles over this one extent.
        if (!tiles.isEmpty()) {
            NavigableMap<Integer, NavigableMap<Integer, File>> rows = tiles.lastEntry().getValue();
            int startCol = Integer.MAX_VALUE, endCol = Integer.MIN_VALUE;
            for (NavigableMap<Integer, File> cols : rows.values()) {
                startCol = Math.min(startCol, cols.firstKey());
                endCol = Math.max(endCol, cols.lastKey());
            }
            setExtent(new TileRange(startCol, rows.firstKey(), endCol + 1 - startCol, rows.lastKey() + 1 - rows.firstKey()), tiles.lastKey());
        }
    }

    @Override
    public TileData getTile(int level, int row, int col) {
        File file = tiles.getOrDefault(level, Collections.emptyNavigableMap()).getOrDefault(row, Collections.emptyNavigableMap()).get(col);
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
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot + 1).toLowerCase();
    }
}
