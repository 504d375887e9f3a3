// Stand-in for the maker's tile engine: a 3D-tiles set, handing out tileset.json and every file its tile tree names, one by one.
package com.garralin.adf.gis.tile.model3d;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.gis.tile.IModel3dTileDataset;
import com.garralin.adf.gis.tile.SourceTileDataset;
import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.TileType;
import lombok.extern.slf4j.Slf4j;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

@Slf4j
public class Model3dTileDataset extends SourceTileDataset implements IModel3dTileDataset {

    public static final String TILESET_FILE = "tileset.json";

    private final Path rootDir;
    private Iterator<Path> fileIterator;

    public Model3dTileDataset(String name, Path rootDir) {
        super(name);
        this.rootDir = rootDir.toAbsolutePath().normalize();
        tileMeta.setTileType(TileType.Model3DTile);
        tileMeta.setDataFormat("3dtiles");
    }

    @Override
    public TileData getTile(int level, int row, int col) {
        return null;
    }

    @Override
    public TileData nextTileData() {
        if (fileIterator == null) {
            Set<Path> files = new LinkedHashSet<>();
            collectFiles(rootDir.resolve(TILESET_FILE), files);
            fileIterator = files.iterator();
        }
        if (!fileIterator.hasNext()) {
            return null;
        }
        Path file = fileIterator.next();
        TileData tileData = new TileData();
        tileData.setName(rootDir.relativize(file).toString());
        // A file the tree names but that is missing comes out without data, so the writer counts it as failed.
        try {
            tileData.setData(Files.readAllBytes(file));
        } catch (IOException e) {
            log.error("三维瓦片文件读取失败：" + file, e);
        }
        return tileData;
    }

    /**
     * 收集 tileset 文件及其瓦片树引用的内容文件，外部 tileset 递归读取
     */
    private void collectFiles(Path tilesetFile, Set<Path> files) {
        if (!files.add(tilesetFile)) {
            return;
        }
        JSONObject tileset = readJson(tilesetFile);
        if (tileset != null && tileset.getJSONObject("root") != null) {
            collectTileContents(tilesetFile.getParent(), tileset.getJSONObject("root"), files);
        }
    }

    private void collectTileContents(Path baseDir, JSONObject tile, Set<Path> files) {
        JSONArray contents = tile.getJSONArray("contents");
        if (contents == null) {
            contents = new JSONArray();
            if (tile.getJSONObject("content") != null) {
                contents.add(tile.getJSONObject("content"));
            }
        }
        for (int i = 0; i < contents.size(); i++) {
            JSONObject content = contents.getJSONObject(i);
            // 1.0 names the file in "uri", pre-1.0 tilesets in "url".
            String uri = content.containsKey("uri") ? content.getString("uri") : content.getString("url");
            if (uri == null || uri.startsWith("data:")) {
                continue;
            }
            Path file = baseDir.resolve(uri).normalize();
            if (uri.toLowerCase().endsWith(".json")) {
                collectFiles(file, files);
            } else {
                files.add(file);
            }
        }
        JSONArray children = tile.getJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                collectTileContents(baseDir, children.getJSONObject(i), files);
            }
        }
    }

    private static JSONObject readJson(Path file) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (Exception e) {
            log.error("三维瓦片索引读取失败：" + file, e);
            return null;
        }
    }
}
