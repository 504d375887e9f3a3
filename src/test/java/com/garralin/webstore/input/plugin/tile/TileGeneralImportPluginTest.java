/*
 * Runs tile imports through tasks from four source layouts into the tile dataset registered under
 * the key "tiles". The layouts are level/row/column folders, an exploded cache described by
 * conf.xml, an mbtiles file and a 3D tiles folder. create builds the source and setting parameters
 * without starting the task, and run starts it and waits. counts, pixel and target then read back
 * item counters, stored pixels and metadata. Each test builds its sources in the temp directory,
 * and the dataset name carries a nanoTime suffix.
 */
package com.garralin.webstore.input.plugin.tile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.TileMeta;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.adf.gis.tile.meta.TileSchema;
import com.garralin.adf.gis.tile.mongo.MongoTileDataSource;
import com.garralin.webstore.input.InputTestBase;
import com.garralin.webstore.input.dto.ImpTaskDTO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tile import through a task: scan by level and bundle part, copy under the duplicate strategies, finish on the target's metadata.
 */
class TileGeneralImportPluginTest extends InputTestBase {

    /**
     * The same URL is used to build the local folder path checked in the 3D tiles test.
     */
    private static final String URL = "mongodb://127.0.0.1:27017/tiles";
    /**
     * Opaque ARGB values, compared directly with what getRGB returns.
     */
    private static final int GREEN = 0xFF00FF00, RED = 0xFFFF0000, BLUE = 0xFF0000FF;
    /**
     * Values passed as create's strategy argument.
     */
    private static final int DELETE = 0, SKIP = 1;

    @Resource
    private DataSourceManager dataSourceManager;
    @TempDir
    Path dir;

    /** Unique per test, since the tile store folder outlives the tests. */
    private final String dataset = "影像" + System.nanoTime();
    private Long schemaId;

    @BeforeEach
    void setUp() throws Exception {
        // Registers one tile dataset under the unique name and a second dataset named "矢量", which
        // the failure test uses as a target that cannot be opened as tiles.
        writeRegistry("{\"dataSources\":[{\"key\":\"tiles\",\"dataSourceType\":4,\"url\":\"" + URL + "\"}],"
                + "\"datasets\":[{\"dataSourceKey\":\"tiles\",\"name\":\"" + dataset + "\",\"type\":3},"
                + "{\"dataSourceKey\":\"tiles\",\"name\":\"矢量\",\"type\":1}]}");
        schemaId = schema(5, "{}");
    }

    @Test
    void guobiaoLevelsAreScannedByBundleImportedAndMergedUnderStrategies() throws Exception {
        Path src = dir.resolve("gb");
        // Level 8 has 256 columns, so columns 127 and 128 fall in two bundles; level 5 has a row folder but no tile.
        for (String tile : new String[]{"L8/R5/C127.png", "L8/R5/C128.png", "L3/R2/C5.png", "L3/R2/C6.png"}) {
            png(src.resolve(tile), GREEN, false);
        }
        Files.createDirectories(src.resolve("L5/R1"));
        // The seed metadata is stored before the import so that the finish step can be shown
        // merging with it. It gives format jpg, levels 10 to 12, an extent of ±10 and a width of
        // 512.
        TileMeta seed = new TileMeta();
        seed.setDataFormat("jpg");
        seed.setStartLevel(10);
        seed.setEndLevel(12);
        seed.setXmin(-10.0);
        seed.setYmin(-10.0);
        seed.setXmax(10.0);
        seed.setYmax(10.0);
        seed.setTileSchema(new TileSchema());
        seed.getTileSchema().setWidth(512);
        target().updateTileMeta(seed);

        // The task is created without starting, so its scanned units can be listed before it runs.
        // The render index flag is true.
        Long taskId = create(src, 0, SKIP, true, dataset);
        // Units are listed in creation order: level 8 gives one unit per bundle, level 3 puts both
        // its columns in one unit, and the empty level 5 gives none.
        assertEquals(List.of("第8级-区域1", "第8级-区域2", "第3级-区域1"), jdbcTemplate.queryForList(
                "SELECT unit_name FROM tbimp_taskdataunit WHERE task_id = ? ORDER BY id", String.class, taskId));
        assertEquals(3, run(taskId).getStatus());
        // One item per unit, each shown as total/success/fail; the level 3 item holds its two
        // tiles.
        assertEquals("[1/1/0, 1/1/0, 2/2/0]", counts(taskId));
        assertEquals(GREEN, pixel(8, 5, 128, 0));
        assertEquals(GREEN, pixel(3, 2, 6, 0));

        // Finish: empty fields filled from the source, levels and extent widened over the seed.
        TileMeta meta = target().getTileMeta();
        assertEquals("jpg", meta.getDataFormat());
        assertEquals(TileType.Image, meta.getTileType());
        assertEquals(512, meta.getTileSchema().getWidth());
        assertEquals(256, meta.getTileSchema().getHeight());
        assertEquals(-180.0, meta.getTileSchema().getOriginX());
        assertEquals(90.0, meta.getTileSchema().getOriginY());
        // The levels run from 3 in the source to 12 in the seed. The min x of -10 comes from the
        // seed, while the other three bounds come from the source tiles.
        assertEquals(23, meta.getTileSchema().getLodInfos().size());
        assertEquals(3, meta.getStartLevel());
        assertEquals(12, meta.getEndLevel());
        assertEquals(List.of(-10.0, -45.0, 135.0, 82.96875), List.of(meta.getXmin(), meta.getYmin(), meta.getXmax(), meta.getYmax()));
        DatasetRenderDTO render = dataSourceManager.getDatasetRender("tiles." + dataset);
        assertTrue(render.getIsCreate());
        // Only the prefix is checked because the rest of the name is not fixed.
        assertTrue(render.getServiceName().startsWith("yingxiang"), render.getServiceName());

        // Skip: stored tiles are kept, each refused write counted as failed.
        png(src.resolve("L3/R2/C5.png"), RED, false);
        Long skipTask = create(src, 0, SKIP, false, dataset);
        assertEquals(3, run(skipTask).getStatus());
        assertEquals("[1/0/1, 1/0/1, 2/0/2]", counts(skipTask));
        // Pixel (1,1) lies inside the tile, so it would have turned red if the tile had been
        // overwritten.
        assertEquals(GREEN, pixel(3, 2, 5, 1));

        // Delete: a tile with transparent edges is laid over the stored one, an opaque one replaces it.
        png(src.resolve("L3/R2/C5.png"), RED, true);
        png(src.resolve("L3/R2/C6.png"), BLUE, false);
        Long deleteTask = create(src, 0, DELETE, false, dataset);
        assertEquals(3, run(deleteTask).getStatus());
        assertEquals("[1/1/0, 1/1/0, 2/2/0]", counts(deleteTask));
        // Merge check: inner pixel (1,1) takes the new red, edge pixel (0,0) keeps the old green
        // where the new tile is transparent, and the fully opaque blue C6 replaces its stored
        // tile.
        assertEquals(RED, pixel(3, 2, 5, 1));
        assertEquals(GREEN, pixel(3, 2, 5, 0));
        assertEquals(BLUE, pixel(3, 2, 6, 0));
    }

    @Test
    void emptySourcesFailTheScanAndANonTileTargetFailsTheRun() throws Exception {
        // An empty folder has no level folders, so the scan rejects the source as unsupported.
        RuntimeException noLevels = assertThrows(RuntimeException.class,
                () -> create(Files.createDirectories(dir.resolve("nolevel")), 0, SKIP, false, dataset));
        assertEquals("数据扫描失败,不支持的瓦片！", noLevels.getMessage());
        RuntimeException noTiles = assertThrows(RuntimeException.class,
                () -> create(Files.createDirectories(dir.resolve("notile/L4/R1")).getParent().getParent(), 0, SKIP, false, dataset));
        assertEquals("数据扫描失败,未解析到有效瓦片！", noTiles.getMessage());

        png(dir.resolve("gb/L2/R1/C1.png"), GREEN, false);
        // The scan succeeds on a valid source, and the run then fails because "矢量" cannot be
        // opened as a tile dataset.
        ImpTaskDTO task = run(create(dir.resolve("gb"), 0, SKIP, false, "矢量"));
        assertEquals(4, task.getStatus());
        assertEquals("入库失败：目标瓦片数据集打开失败！", task.getFailMsg());
    }

    @Test
    void arcgisExplodedCacheIsImportedByHexRowsAndColumns() throws Exception {
        Path src = dir.resolve("arc");
        Files.createDirectories(src);
        // The cache description gives origin -180, 90, tiles of 256 by 256, a single level 2 and
        // the exploded storage format.
        Files.write(src.resolve("conf.xml"), ("<CacheInfo><TileCacheInfo><TileOrigin><X>-180</X><Y>90</Y></TileOrigin>"
                + "<TileCols>256</TileCols><TileRows>256</TileRows><LODInfos><LODInfo><LevelID>2</LevelID><Scale>1000</Scale>"
                + "<Resolution>0.0009765625</Resolution></LODInfo></LODInfos></TileCacheInfo><TileImageInfo><CacheTileFormat>PNG"
                + "</CacheTileFormat></TileImageInfo><CacheStorageInfo><StorageFormat>esriMapCacheStorageModeExploded</StorageFormat>"
                + "</CacheStorageInfo></CacheInfo>").getBytes(StandardCharsets.UTF_8));
        // Row and column folder names are hexadecimal: R00000001 is row 1 and C0000000a is column
        // 10, which is what pixel(2, 1, 10, 0) reads back. Likewise R00000002 and C0000000b are
        // row 2 and column 11.
        png(src.resolve("_alllayers/L02/R00000001/C0000000a.png"), GREEN, false);
        png(src.resolve("_alllayers/L02/R00000002/C0000000b.png"), BLUE, false);

        Long taskId = create(src, 1, SKIP, false, dataset);
        assertEquals(3, run(taskId).getStatus());
        assertEquals("[2/2/0]", counts(taskId));
        assertEquals(GREEN, pixel(2, 1, 10, 0));
        assertEquals(BLUE, pixel(2, 2, 11, 0));
    }

    @Test
    void mbtilesRowsAreTakenFromTms() throws Exception {
        Path src = dir.resolve("world.mbtiles");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + src)) {
            connection.createStatement().execute("CREATE TABLE metadata (name TEXT, value TEXT)");
            connection.createStatement().execute("INSERT INTO metadata VALUES ('format', 'png')");
            connection.createStatement().execute("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
            // A single tile at zoom 2, column 1, stored TMS row 3.
            PreparedStatement insert = connection.prepareStatement("INSERT INTO tiles VALUES (2, 1, 3, ?)");
            insert.setBytes(1, pngBytes(GREEN, false));
            insert.execute();
        }

        Long taskId = create(src, 3, SKIP, false, dataset);
        assertEquals(3, run(taskId).getStatus());
        assertEquals("[1/1/0]", counts(taskId));
        // TMS row 3 of level 2 is the top row.
        assertEquals(GREEN, pixel(2, 0, 1, 0));
    }

    @Test
    void model3dTilesAreOneUnitAndAllWrittenEvenUnderSkip() throws Exception {
        Path src = dir.resolve("city");
        Files.createDirectories(src.resolve("sub"));
        Files.write(src.resolve("tileset.json"), ("{\"asset\":{\"version\":\"1.0\"},\"geometricError\":100,\"root\":{\"boundingVolume\":"
                + "{\"region\":[2.0,0.5,2.01,0.51,0,100]},\"geometricError\":10,\"content\":{\"uri\":\"root.b3dm\"},"
                + "\"children\":[{\"boundingVolume\":{\"region\":[2.0,0.5,2.01,0.51,0,50]},\"geometricError\":0,"
                + "\"content\":{\"uri\":\"sub/a.b3dm\"}}]}}").getBytes(StandardCharsets.UTF_8));
        Files.write(src.resolve("root.b3dm"), "new-root".getBytes(StandardCharsets.UTF_8));
        Files.write(src.resolve("sub/a.b3dm"), "child".getBytes(StandardCharsets.UTF_8));
        // A stored root.b3dm with different bytes shows whether SKIP keeps it or the import
        // overwrites it.
        TileData stored = new TileData();
        stored.setName("root.b3dm");
        stored.setData("old-root".getBytes(StandardCharsets.UTF_8));
        target().writeTile(stored, true);

        Long taskId = create(src, 4, SKIP, false, dataset);
        // The whole folder becomes one unit, named after the folder.
        assertEquals(List.of("city"), jdbcTemplate.queryForList(
                "SELECT unit_name FROM tbimp_taskdataunit WHERE task_id = ?", String.class, taskId));
        assertEquals(3, run(taskId).getStatus());
        // Three files are counted, tileset.json plus the two b3dm files, and every one succeeds
        // even under SKIP.
        assertEquals("[3/3/0]", counts(taskId));
        // The URL's characters other than letters, digits, '.', '_' and '-' are replaced by '_' to
        // build the store folder, followed by the dataset name and model3d.
        Path model3d = Paths.get("target/test-tilestore", URL.replaceAll("[^\\p{L}\\p{N}._-]", "_"), dataset, "model3d");
        assertEquals("new-root", new String(Files.readAllBytes(model3d.resolve("root.b3dm")), StandardCharsets.UTF_8));
        assertEquals("child", new String(Files.readAllBytes(model3d.resolve("sub/a.b3dm")), StandardCharsets.UTF_8));
        assertTrue(Files.isRegularFile(model3d.resolve("tileset.json")));
        assertEquals(TileType.Model3DTile, target().getTileMeta().getTileType());
    }

    /**
     * datasetId is the data source key joined to the dataset name with a dot. The task is never
     * started here, so scan failures show up as exceptions from this call.
     */
    private Long create(Path tilePath, int tileFormat, int strategy, boolean autoCreateIndex, String datasetName) {
        JSONObject sourceParams = new JSONObject();
        sourceParams.put("dataDuplicateStrategy", strategy);
        sourceParams.put("autoCreateIndex", autoCreateIndex);
        JSONObject settingParams = new JSONObject();
        settingParams.put("tilePath", tilePath.toString());
        settingParams.put("tileFormat", tileFormat);
        settingParams.put("datasetId", "tiles." + datasetName);
        return createTask(schemaId, sourceParams.toJSONString(), settingParams.toJSONString(), false);
    }

    private ImpTaskDTO run(Long taskId) throws InterruptedException {
        taskService().startTask(taskId);
        return waitForTask(taskId);
    }

    /** total/success/fail of each item, in scan order. */
    private String counts(Long taskId) {
        // CONCAT builds "total/success/fail" for each item, ordered by id, and the list's toString
        // gives the "[a, b]" form the tests compare.
        return jdbcTemplate.queryForList("SELECT CONCAT(prog_total, '/', prog_success, '/', prog_fail) FROM tbimp_taskdata"
                + " WHERE task_id = ? ORDER BY id", String.class, taskId).toString();
    }

    private ITileDataset target() {
        // A fresh data source is opened on each call and must connect.
        MongoTileDataSource dataSource = new MongoTileDataSource(URL, null, null);
        assertTrue(dataSource.connect());
        return dataSource.getDataset(dataset);
    }

    /** ARGB of the stored tile's pixel (xy, xy). */
    private int pixel(int level, int row, int col, int xy) throws Exception {
        // Decodes the stored tile bytes with ImageIO and reads one pixel on the diagonal, so 0 is
        // a corner pixel and 1 is an inner one.
        return ImageIO.read(new ByteArrayInputStream(target().getTile(level, row, col).getData())).getRGB(xy, xy);
    }

    private static void png(Path file, int argb, boolean transparentEdges) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, pngBytes(argb, transparentEdges));
    }

    /** A 4x4 tile of one colour, its outer ring transparent if asked. */
    private static byte[] pngBytes(int argb, boolean transparentEdges) throws Exception {
        // In the 4×4 image, the outer ring is the 12 pixels with x or y equal to 0 or 3. The inner
        // 2×2 block always keeps the colour, while the ring becomes fully transparent 0 when
        // transparentEdges is set.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                boolean edge = x == 0 || y == 0 || x == 3 || y == 3;
                image.setRGB(x, y, transparentEdges && edge ? 0 : argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
