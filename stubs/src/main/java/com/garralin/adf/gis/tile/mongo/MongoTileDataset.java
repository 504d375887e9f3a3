// Stand-in for a tile dataset in the MongoDB tile store: meta.json, tiles/<level>/<row>/<col> and model3d/<relative path> in the dataset's folder.
package com.garralin.adf.gis.tile.mongo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.TileMeta;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.adf.gis.tile.meta.TileSchema;
import lombok.extern.slf4j.Slf4j;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

@Slf4j
public class MongoTileDataset implements ITileDataset {

    private static final String META_FILE = "meta.json";

    private final String name;
    private final Path datasetDir;

    public MongoTileDataset(String name, Path datasetDir) {
        this.name = name;
        this.datasetDir = datasetDir;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TileType getType() {
        return getTileMeta().getTileType();
    }

    /**
     * 尚未写过元数据的数据集返回空元数据（含空瓦片方案），由导入补全
     */
    @Override
    public TileMeta getTileMeta() {
        Path metaFile = datasetDir.resolve(META_FILE);
        if (!Files.isRegularFile(metaFile)) {
            TileMeta tileMeta = new TileMeta();
            tileMeta.setTileSchema(new TileSchema());
            return tileMeta;
        }
        try {
            return JSON.parseObject(new String(Files.readAllBytes(metaFile), StandardCharsets.UTF_8), TileMeta.class);
        } catch (IOException e) {
            throw new RuntimeException("瓦片元数据读取失败：" + e.getMessage(), e);
        }
    }

    @Override
    public void updateTileMeta(TileMeta tileMeta) {
        try {
            Files.createDirectories(datasetDir);
            Files.write(datasetDir.resolve(META_FILE), JSON.toJSONString(tileMeta, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("瓦片元数据保存失败：" + e.getMessage(), e);
        }
    }

    @Override
    public TileData getTile(int level, int row, int col) {
        Path file = tileFile(level, row, col);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        TileData tileData = new TileData();
        try {
            tileData.setData(Files.readAllBytes(file));
        } catch (IOException e) {
            throw new RuntimeException("瓦片读取失败：" + e.getMessage(), e);
        }
        return tileData;
    }

    /**
     * 三维瓦片按相对路径存放，其余按级别、行、列存放；不覆盖时已有瓦片保留并返回 false
     */
    @Override
    public boolean writeTile(TileData tileData, boolean overwrite) {
        if (tileData.getData() == null) {
            return false;
        }
        Path file = tileData.getName() != null ? datasetDir.resolve("model3d").resolve(tileData.getName()).normalize()
                : tileFile(tileData.getLevel(), tileData.getRow(), tileData.getCol());
        try {
            Files.createDirectories(file.getParent());
            if (overwrite) {
                Files.write(file, tileData.getData());
            } else {
                Files.write(file, tileData.getData(), StandardOpenOption.CREATE_NEW);
            }
            return true;
        } catch (FileAlreadyExistsException e) {
            return false;
        } catch (IOException e) {
            log.error("瓦片写入失败：" + file, e);
            return false;
        }
    }

    private Path tileFile(int level, int row, int col) {
        return datasetDir.resolve("tiles").resolve(String.valueOf(level)).resolve(String.valueOf(row)).resolve(String.valueOf(col));
    }
}
