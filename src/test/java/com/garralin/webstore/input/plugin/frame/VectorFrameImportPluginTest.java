/*
 * Runs map-frame vector import tasks end to end through plugin 2's schema. Each frame is a
 * GeoPackage named by its map number and holding a road layer; it is imported into layer ROAD of
 * target.gpkg, and its metadata goes to table META. Tests vary frameImportStrategy, the duplicate
 * strategy and the name pattern. They then check ROAD and META through one, and the frame registry
 * tbimp_spatialdata, where status 1 marks a frame being written and 2 a frame written. run only
 * creates and starts a task; callers wait with waitForTask.
 */
package com.garralin.webstore.input.plugin.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.gis.geodb.GpkgWorkspace;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.plugin.vector.ImportJobTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Map-frame import through a task: one GeoPackage per frame, named by map number, in a source folder.
 */
class VectorFrameImportPluginTest extends ImportJobTestBase {

    /**
     * Two map numbers that match the J50E\d{6} pattern one test uses.
     */
    private static final String F1 = "J50E001001", F2 = "J50E001002";

    /**
     * Path of target.gpkg, the geopackage registered as gdbf and opened by one.
     */
    private String target;

    /**
     * Before each test, registers gdbf and creates ROAD with spatial reference 4326. It also adds
     * a non-spatial META table whose column names equal the keys 图幅号 and 比例尺 that the metadata
     * files carry.
     */
    @BeforeEach
    void makeTarget() throws Exception {
        target = path("target.gpkg");
        registry("gdbf", "target.gpkg");
        layer("target.gpkg", "ROAD", 4326);
        IFeatureWorkspace ws = GpkgWorkspace.open(target);
        Fields fields = new Fields();
        fields.addField(new Field("图幅号", null, FieldType.String, 20));
        fields.addField(new Field("比例尺", null, FieldType.String, 20));
        ws.createTable("META", fields, null);
        ws.close();
    }

    @Test
    void bothCopiesFramesWritesMetadataThenDeleteReplacesOnlyThatFrame() throws Exception {
        Path src = frames("src", F1, F2);
        Long schemaId = frameSchema("META", null);
        // Duplicate strategy 0 with Both: geometry and metadata are written for every frame.
        Long taskId = run(schemaId, src, 0, "{\"year\":\"2020\",\"frameImportStrategy\":\"Both\"}");
        assertEquals(3, waitForTask(taskId).getStatus());

        // Each frame's two points are tagged with its map number, and no row is left without
        // f_importtime or name.
        assertEquals(2L, one("SELECT count(*) FROM ROAD WHERE f_frame='" + F1 + "'"));
        assertEquals(2L, one("SELECT count(*) FROM ROAD WHERE f_frame='" + F2 + "'"));
        assertEquals(0L, one("SELECT count(*) FROM ROAD WHERE f_importtime IS NULL OR name IS NULL"));
        assertEquals(F1 + "/1:50000," + F2 + "/1:50000", one("SELECT group_concat(v) FROM (SELECT 图幅号 || '/' || 比例尺 AS v FROM META ORDER BY v)"));
        // The frame points are (116,39), (116.5,39.5), (117,40) and (117.5,40.5), so the recorded
        // extent has min_x 116 and max_y 40.5.
        assertEquals(116.0, ((Number) one("SELECT min_x FROM gpkg_contents WHERE table_name='ROAD'")).doubleValue());
        assertEquals(40.5, ((Number) one("SELECT max_y FROM gpkg_contents WHERE table_name='ROAD'")).doubleValue());
        assertTrue(logs(taskId, TaskItemTypeEnum.Task).contains("ROAD矢量渲染索引创建成功"), logs(taskId, TaskItemTypeEnum.Task));
        // Registry columns come back upper-cased, hence MAP_NO, STATUS and METADATA_PATH. Status 2
        // marks a written frame, and the metadata path is the .txt beside it.
        List<Map<String, Object>> registered = jdbcTemplate.queryForList(
                "SELECT map_no, status, metadata_path FROM tbimp_spatialdata ORDER BY map_no");
        assertEquals(Arrays.asList(F1, F2), registered.stream().map(r -> r.get("MAP_NO")).collect(Collectors.toList()));
        assertEquals(2, registered.get(0).get("STATUS"));
        assertEquals(src.resolve(F1 + ".txt").toString(), registered.get(0).get("METADATA_PATH"));

        // Delete: the frame's earlier rows go, other frames stay, the registry keeps one row per frame.
        Path again = dir.resolve("again");
        Files.createDirectories(again);
        // The second source holds F1 only, with a single point.
        frame(again, F1, "POINT(116.2 39.2)");
        // With duplicate strategy 0, F1's two earlier rows give way to the one new row.
        assertEquals(3, waitForTask(run(schemaId, again, 0, "{\"year\":\"2020\",\"frameImportStrategy\":\"OnlySpatialData\"}")).getStatus());
        assertEquals(1L, one("SELECT count(*) FROM ROAD WHERE f_frame='" + F1 + "'"));
        assertEquals(2L, one("SELECT count(*) FROM ROAD WHERE f_frame='" + F2 + "'"));
        assertEquals(2, jdbcTemplate.queryForObject("SELECT count(*) FROM tbimp_spatialdata", Integer.class));
    }

    @Test
    void onlySpatialDataByNamePatternThenSkipCountsRegisteredFramesAsSuccess() throws Exception {
        Path src = frames("src", F1, F2);
        // X1 does not match J50E\d{6}, so only the two frames' four points are imported.
        frame(src, "X1", "POINT(1 1)");
        Long schemaId = frameSchema("META", "J50E\\d{6}");
        String setting = "{\"year\":\"2020\",\"frameImportStrategy\":\"OnlySpatialData\"}";
        assertEquals(3, waitForTask(run(schemaId, src, 1, setting)).getStatus());
        assertEquals(4L, one("SELECT count(*) FROM ROAD"));
        // OnlySpatialData writes nothing to META.
        assertEquals(0L, one("SELECT count(*) FROM META"));

        // A second run with strategy 1 adds no rows; each frame's item still ends with status 3
        // and a message that the frame is already imported.
        Long taskId = run(schemaId, src, 1, setting);
        assertEquals(3, waitForTask(taskId).getStatus());
        assertEquals(4L, one("SELECT count(*) FROM ROAD"));
        // fail_msg is cast to VARCHAR so that the query returns plain strings.
        assertEquals(Arrays.asList("图幅" + F1 + "已入库", "图幅" + F2 + "已入库"), jdbcTemplate.queryForList(
                "SELECT CAST(fail_msg AS VARCHAR(200)) FROM tbimp_taskdata WHERE task_id=? AND status=3 ORDER BY id", String.class, taskId));
    }

    @Test
    void skipImportsAFrameWhoseEarlierWriteNeverFinished() throws Exception {
        Path src = frames("src", F1);
        Long schemaId = frameSchema("META", null);
        // The horizontal reader refuses .txt metadata, so the unit fails after the frame is registered as writing.
        assertEquals(4, waitForTask(run(schemaId, src, 1, "{\"year\":\"2020\",\"frameImportStrategy\":\"Both\",\"metaTableDirection\":\"Horizontal\"}")).getStatus());
        // Registry status 1 stays for the unfinished frame, and ROAD keeps none of its rows.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT status FROM tbimp_spatialdata", Integer.class));
        assertEquals(0L, one("SELECT count(*) FROM ROAD"));

        // Even under strategy 1 the frame is imported, because its registry status is 1 rather
        // than 2; afterwards the status becomes 2.
        assertEquals(3, waitForTask(run(schemaId, src, 1, "{\"year\":\"2020\",\"frameImportStrategy\":\"Both\"}")).getStatus());
        assertEquals(2L, one("SELECT count(*) FROM ROAD WHERE f_frame='" + F1 + "'"));
        assertEquals(2, jdbcTemplate.queryForObject("SELECT status FROM tbimp_spatialdata", Integer.class));
    }

    @Test
    void onlyMetadataMakesUnitsFromMetadataFilesAndNeedsMetadataTable() throws Exception {
        // The metadata files are F1_meta.txt at top level and F2_meta.txt in sub. frameNameSlice
        // 10 cuts J50E001001 from the front of each name, and that becomes the unit name and the
        // map number.
        Path meta = dir.resolve("meta");
        Files.createDirectories(meta.resolve("sub"));
        metaFile(meta.resolve(F1 + "_meta.txt"), F1);
        metaFile(meta.resolve("sub").resolve(F2 + "_meta.txt"), F2);
        // Backslashes become slashes, so a path containing backslashes cannot form escape
        // sequences inside the JSON string.
        String setting = "{\"year\":\"2020-05-01\",\"frameImportStrategy\":\"OnlyMetadata\",\"frameNameSlice\":\"10\","
                + "\"metadataFolder\":\"" + meta.toString().replace('\\', '/') + "\"}";
        // The source is dir itself; the units come from the metadata files, not from GeoPackages.
        Long taskId = run(frameSchema("META", null), dir, 1, setting);
        assertEquals(3, waitForTask(taskId).getStatus());
        assertEquals(Arrays.asList(F1, F2), jdbcTemplate.queryForList(
                "SELECT unit_name FROM tbimp_taskdataunit WHERE task_id=? ORDER BY unit_name", String.class, taskId));
        assertEquals(F1 + "," + F2, one("SELECT group_concat(v) FROM (SELECT 图幅号 AS v FROM META ORDER BY v)"));
        assertEquals(0L, one("SELECT count(*) FROM ROAD"));
        Map<String, Object> registered = jdbcTemplate.queryForList("SELECT * FROM tbimp_spatialdata ORDER BY map_no").get(0);
        // The year is stored as given, a full date here, and a metadata-only frame gets no data
        // path.
        assertEquals("2020-05-01", registered.get("DATA_YEAR"));
        assertNull(registered.get("DATA_PATH"));
        assertEquals(meta.resolve(F1 + "_meta.txt").toString(), registered.get("METADATA_PATH"));

        Long noTable = frameSchema(null, null);
        // Without a target metadata table, OnlyMetadata is refused as soon as run creates the
        // task.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> run(noTable, dir, 1, setting));
        assertTrue(refused.getMessage().contains("入库方案未设置目标元数据表"), refused.getMessage());
    }

    /**
     * Builds the schema for plugin 2 into gdbf, mapping source layer road to ROAD; the metadata
     * table and the name pattern may be null.
     */
    private Long frameSchema(String metaTable, String namePattern) {
        JSONObject params = new JSONObject();
        params.put("targetDatabaseKey", "gdbf");
        params.put("layerRelationships", JSONObject.parseArray("[{\"sourceLayerName\":\"road\",\"targetLayerName\":\"ROAD\"}]"));
        params.put("inputVectorDataType", Arrays.asList(3));
        params.put("targetDataTypeKey", "DLG");
        params.put("targetMapFrameKey", "50000");
        params.put("targetMetaTableName", metaTable);
        params.put("vectorNamePattern", namePattern);
        return schema(2, params.toJSONString());
    }

    /**
     * The source JSON carries the folder, the duplicate strategy and autoCreateIndex true, and the
     * frame settings go in as the task's settings string. Returns the task id without waiting.
     */
    private Long run(Long schemaId, Path src, int duplicateStrategy, String setting) {
        JSONObject source = new JSONObject();
        source.put("path", src.toString());
        source.put("dataDuplicateStrategy", duplicateStrategy);
        source.put("autoCreateIndex", true);
        return createTask(schemaId, source.toJSONString(), setting, true);
    }

    /** Frames of two points each, each with its metadata file beside it. */
    private Path frames(String folder, String... mapNos) throws Exception {
        // Frame i has points at (116+i, 39+i) and at 0.5 further along both axes.
        Path src = Files.createDirectories(dir.resolve(folder));
        for (int i = 0; i < mapNos.length; i++) {
            double x = 116 + i, y = 39 + i;
            frame(src, mapNos[i], "POINT(" + x + " " + y + ")", "POINT(" + (x + 0.5) + " " + (y + 0.5) + ")");
            metaFile(src.resolve(mapNos[i] + ".txt"), mapNos[i]);
        }
        return src;
    }

    private void frame(Path src, String mapNo, String... points) {
        // Each frame file holds one layer named road, matching the schema's source layer name.
        layer(src.resolve(mapNo + ".gpkg").toString(), "road", 4326, points);
    }

    private static void metaFile(Path file, String mapNo) throws Exception {
        // Two numbered lines in the form the vertical text reader accepts, giving 图幅号 and 比例尺
        // 1:50000.
        Files.write(file, ("1 图幅号 " + mapNo + System.lineSeparator() + "2 比例尺 1:50000").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the first value of the first row. An Integer is widened to Long, so counts compare
     * with 2L whichever type the driver returns.
     */
    private Object one(String sql) {
        IFeatureWorkspace ws = GpkgWorkspace.open(target);
        try {
            Map<String, Object> row = ws.queryOne(sql);
            Object value = row.values().iterator().next();
            return value instanceof Integer ? Long.valueOf((Integer) value) : value;
        } finally {
            ws.close();
        }
    }

}
