/*
 * Runs the spatialization import plugin end to end. Each test writes a CSV, a tab-separated TXT or
 * an Excel workbook into the temp directory and builds settings JSON with settings and xy. It
 * creates a task through create, which wraps the duplicate strategy and the index flag as source
 * parameters, then waits for the task. The test then opens target.gpkg to check layer type,
 * fields, geometries and extent, and reads the import tables through jdbcTemplate for item
 * counters, fail messages and logs. setUp binds the key "sp" to target.gpkg and keeps the schema
 * id that every create call passes on.
 */
package com.garralin.webstore.input.plugin.spatialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.datasource.service.RenderIndexService;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.plugin.vector.ImportJobTestBase;
import com.garralin.webstore.input.dto.ImpTaskDTO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataSpatializationImportPluginTest extends ImportJobTestBase {

    /**
     * Used only to confirm that a render index exists for "sp.井位" after a task created with
     * autoCreateIndex set to true.
     */
    @Resource
    private RenderIndexService renderIndexService;

    private Long schemaId;

    @BeforeEach
    void setUp() throws Exception {
        // The key "sp" is the targetDatabaseKey that settings puts into every task, so every layer
        // these tests write lands in target.gpkg.
        registry("sp", "target.gpkg");
        schemaId = schema(4, "{}");
    }

    @Test
    void settingsChecksStopScanAndRun() throws Exception {
        Path csv = write("pts.csv", "name,X,Y\nA,1,2\n");
        // Each case breaks exactly one check: a Point with no yField, a Polyline with X and Y but
        // no range field, a null featureType with a WKT field, and targetSrid given as "0" or as
        // an empty string.
        Object[][] cases = {
                {settings(csv, "Point").fluentPut("xField", "X"), "未设置X坐标或Y坐标！"},
                {settings(csv, "Polyline").fluentPut("xField", "X").fluentPut("yField", "Y"), "未设置范围字段！"},
                {settings(csv, null).fluentPut("geometryField", "WKT"), "要素类型不正确：null"},
                {xy(settings(csv, "Point")).fluentPut("targetSrid", "0"), "未正确设置目标数据空间参考！"},
                {xy(settings(csv, "Point")).fluentPut("targetSrid", ""), "未正确设置目标数据空间参考！"},
        };
        for (Object[] item : cases) {
            // The check fails while create is still scanning, so no task id comes back and the
            // thrown message is the scan prefix followed by the check's own text.
            RuntimeException e = assertThrows(RuntimeException.class, () -> create((JSONObject) item[0], 1, false, false));
            assertEquals("数据扫描失败," + item[1], e.getMessage());
        }

        // A task scanned with good settings, then run with settings that fail the checks.
        Long taskId = create(xy(settings(csv, "Point")), 1, false, false);
        // The stored settings are swapped after a successful scan, so the same range-field check
        // now fails at run time. The message then carries the run prefix instead of the scan one,
        // and the item is left at status 0.
        jdbcTemplate.update("UPDATE tbimp_task SET setting_params = ? WHERE id = ?",
                settings(csv, "Polygon").fluentPut("xField", "X").fluentPut("yField", "Y").toJSONString(), taskId);
        taskService().startTask(taskId);
        ImpTaskDTO task = waitForTask(taskId);
        assertEquals(4, task.getStatus());
        assertEquals("入库失败：未设置范围字段！", task.getFailMsg());
        assertEquals(0, item(taskId, "status"));
    }

    @Test
    void txtFileBecomesPointLayerNamedAfterFile() throws Exception {
        // The code value "007" must come back as the string "007", and the Y value "40" must come
        // back as 40.0. So the X and Y columns are typed Double while the other columns stay
        // String.
        Path txt = write("stations.txt", "name\tX\tY\tcode\n甲站\t116.5\t39.9\t007\n乙站\t117.25\t40\t010\n");
        // The arguments are duplicate strategy 1, no render index and start set to true, so the
        // task runs right after its scan.
        Long taskId = create(xy(settings(txt, "Point")), 1, false, true);
        assertEquals(3, waitForTask(taskId).getStatus());

        IFeatureWorkspace ws = target();
        try {
            IFeatureClass fc = ws.openFeatureClass("stations");
            assertEquals(FeatureType.Point, fc.getFeatureType());
            // fields sorts each "name:type" pair, so this check does not depend on the column
            // order in the file.
            assertEquals("X:Double,Y:Double,code:String,name:String,objectid:OID,shape:Shape", fields(fc.getFields()));
            List<IFeature> rows = features(fc);
            assertEquals(2, rows.size());
            // The first row's X and Y, 116.5 and 39.9, become the point's coordinates.
            assertEquals("POINT (116.5 39.9)", rows.get(0).getGeometry().toWkt());
            assertEquals("甲站", rows.get(0).getValue("name"));
            assertEquals("007", rows.get(0).getValue("code"));
            assertEquals(40.0, rows.get(1).getValue("Y"));
        } finally {
            ws.close();
        }
        assertEquals(2, item(taskId, "prog_success"));
        // The second argument prints the whole item log if the assertion fails.
        assertTrue(itemLog(taskId).contains("空间化[stations]成功：共2个，成功2个，失败0个。总耗时:"), itemLog(taskId));

        // A WKT column can replace the X and Y fields. The layer takes its name from the file,
        // here "sites".
        Path sites = write("sites.txt", "name\tWKT\n甲\tPOINT(1 2)\n");
        assertEquals(3, waitForTask(create(settings(sites, "Point").fluentPut("geometryField", "WKT"), 1, false, true)).getStatus());
        assertEquals(1, count("target.gpkg", "sites"));
    }

    @Test
    void xlsxSheetsBecomePointsWithExtentsAndRenderIndex() throws Exception {
        // The two sheets feed one layer: rows A and B from the first sheet and row C from the
        // second, three features in all.
        Path xlsx = workbook(dir.resolve("wells.xlsx"), new XSSFWorkbook(),
                new Object[][]{{"name", "X", "Y", "depth"}, {"A", 116, 39, 12.5}, {"B", 118, 41, 3}},
                new Object[][]{{"name", "X", "Y", "depth"}, {"C", 115, 38.5, 7}});
        // targetLayerName overrides the layer name that would otherwise come from the file name.
        // autoCreateIndex is true, so the render index is built.
        Long taskId = create(xy(settings(xlsx, "Point")).fluentPut("targetLayerName", "井位"), 1, true, true);
        assertEquals(3, waitForTask(taskId).getStatus());

        IFeatureWorkspace ws = target();
        try {
            IFeatureClass fc = ws.openFeatureClass("井位");
            // objectid and shape added, X/Y as Double and the other columns (numbers too) as String.
            assertEquals("X:Double,Y:Double,depth:String,name:String,objectid:OID,shape:Shape", fields(fc.getFields()));
            List<IFeature> rows = features(fc);
            assertEquals("A,B,C", rows.stream().map(f -> (String) f.getValue("name")).collect(Collectors.joining(",")));
            assertEquals("POINT (115 38.5)", rows.get(2).getGeometry().toWkt());
            assertEquals("12.5", rows.get(0).getValue("depth"));
            // Worked extent: min x is 115 from C, min y is 38.5 from C, max x is 118 from B and
            // max y is 41 from B.
            Map<String, Object> layerExtent = ws.queryOne("SELECT min_x, min_y, max_x, max_y FROM gpkg_contents WHERE table_name = '井位'");
            assertEquals("[115.0, 38.5, 118.0, 41.0]", layerExtent.values().toString());
        } finally {
            ws.close();
        }
        Map<String, Object> vector = jdbcTemplate.queryForMap(
                "SELECT dataset_name, xmin, ymin, xmax, ymax FROM tbimp_datavector WHERE task_id = ?", taskId);
        assertEquals("[井位, 115.0, 38.5, 118.0, 41.0]", vector.values().toString());
        assertNotNull(renderIndexService.getDatasetRender("sp.井位"));
        assertTrue(logs(taskId, TaskItemTypeEnum.Task).contains("井位矢量渲染索引创建成功"));
        assertTrue(itemLog(taskId).contains("空间化[井位]成功：共3个，成功3个，失败0个。"), itemLog(taskId));
    }

    @Test
    void xlsWktPolygonsStoredMultiPolygonAndBadRowsFail() throws Exception {
        // P1 is valid, P2 has an empty WKT, P3 is cut off mid-coordinate and P4 is a closed
        // triangle. So two rows fail and two are stored, and the task ends in status 4.
        Path xls = workbook(dir.resolve("parcels.xls"), new HSSFWorkbook(),
                new Object[][]{{"name", "area", "WKT"},
                        {"P1", 4, "POLYGON((0 0, 2 0, 2 2, 0 2, 0 0))"},
                        {"P2", 5, ""},
                        {"P3", 6, "POLYGON((0 0, 1"},
                        {"P4", 3, "POLYGON((3 3, 5 3, 5 6, 3 3))"}});
        Long taskId = create(settings(xls, "Polygon").fluentPut("geometryField", "WKT"), 1, false, true);
        assertEquals(4, waitForTask(taskId).getStatus());

        IFeatureWorkspace ws = target();
        try {
            IFeatureClass fc = ws.openFeatureClass("parcels");
            // The layer is created as MultiPolygon, so each POLYGON read from the file is stored
            // wrapped as a one-part MULTIPOLYGON.
            assertEquals(GeometryType.MultiPolygon, fc.getGeometryType());
            // The WKT column is left out; the others keep their source types.
            assertEquals("area:Double,name:String,objectid:OID,shape:Shape", fields(fc.getFields()));
            List<IFeature> rows = features(fc);
            assertEquals("P1,P4", rows.stream().map(f -> (String) f.getValue("name")).collect(Collectors.joining(",")));
            assertEquals("MULTIPOLYGON (((3 3, 5 3, 5 6, 3 3)))", rows.get(1).getGeometry().toWkt());
            // The layer named after the file still gets its extent at the end.
            assertEquals("[0.0, 0.0, 5.0, 6.0]", ws.queryOne("SELECT min_x, min_y, max_x, max_y FROM gpkg_contents "
                    + "WHERE table_name = 'parcels'").values().toString());
        } finally {
            ws.close();
        }
        // prog_total counts every row read, including the two that failed.
        assertEquals(4, item(taskId, "prog_total"));
        assertEquals(2, item(taskId, "prog_fail"));
        assertEquals(4, item(taskId, "status"));
        // This query selects xmin, xmax, ymin, ymax, so the values are listed in a different order
        // from the gpkg_contents check above.
        assertEquals("[0.0, 5.0, 0.0, 6.0]", jdbcTemplate.queryForMap(
                "SELECT xmin, xmax, ymin, ymax FROM tbimp_datavector WHERE task_id = ?", taskId).values().toString());
        assertTrue(itemLog(taskId).contains("空间化[parcels]失败：共4个，成功2个，失败2个。总耗时:"), itemLog(taskId));
    }

    @Test
    void csvLinesIntoExistingLayerMustMatchTypeAndDeleteEmptiesIt() throws Exception {
        // The WKT values are quoted because they contain a comma, the CSV separator.
        Path csv = write("roads.csv", "name,WKT\nR1,\"LINESTRING(0 0, 1 1)\"\nR2,\"LINESTRING(1 1, 2 3)\"\n");
        JSONObject lines = settings(csv, "Polyline").fluentPut("geometryField", "WKT");
        // Strategy 1 leaves existing rows in place, so the second run of the same two lines takes
        // the layer from 2 to 4 rows.
        assertEquals(3, waitForTask(create(lines, 1, false, true)).getStatus());
        assertEquals(3, waitForTask(create(lines, 1, false, true)).getStatus());
        assertEquals(4, count("target.gpkg", "roads"));

        // Strategy 0 removes the 4 stored rows before copying, which leaves only the 2 new ones;
        // the item log records the deletion.
        assertEquals(3, waitForTask(create(lines, 0, false, true)).getStatus());
        assertEquals(2, count("target.gpkg", "roads"));
        assertTrue(itemLog(lastTask()).contains("[roads]删除数据4个"), itemLog(lastTask()));

        // The layer already exists as Polyline, so a Polygon import into it fails the type check
        // before anything is deleted, and the 2 rows stay.
        Long taskId = create(settings(csv, "Polygon").fluentPut("geometryField", "WKT"), 0, false, true);
        assertEquals(4, waitForTask(taskId).getStatus());
        assertEquals("入库失败:[roads]要素类型不一致：[Polyline]->[Polygon]", jdbcTemplate.queryForObject(
                "SELECT fail_msg FROM tbimp_taskdata WHERE task_id = ?", String.class, taskId));
        assertEquals(2, count("target.gpkg", "roads"));
    }

    /**
     * Base settings shared by every test: the input path, the feature type (which may be null),
     * SRID 4326 and the "sp" target key.
     */
    private JSONObject settings(Path file, String featureType) {
        return new JSONObject().fluentPut("inputFile", file.toString()).fluentPut("featureType", featureType)
                .fluentPut("targetSrid", "4326").fluentPut("targetDatabaseKey", "sp");
    }

    private static JSONObject xy(JSONObject settings) {
        return settings.fluentPut("xField", "X").fluentPut("yField", "Y");
    }

    /**
     * The duplicate strategy and the index flag go into the source parameters and the settings
     * become the setting parameters. start decides whether the task is started after its scan, and
     * a failed scan surfaces here as a RuntimeException.
     */
    private Long create(JSONObject settings, int duplicateStrategy, boolean autoCreateIndex, boolean start) {
        return createTask(schemaId, new JSONObject().fluentPut("dataDuplicateStrategy", duplicateStrategy)
                .fluentPut("autoCreateIndex", autoCreateIndex).toJSONString(), settings.toJSONString(), start);
    }

    private Path write(String name, String text) throws Exception {
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    private IFeatureWorkspace target() {
        return WorkspaceUtil.openLocalFileGeodatabase(path("target.gpkg"));
    }

    /**
     * Joins each field's name and type after sorting, so the result is a stable string to compare
     * with.
     */
    private static String fields(IFields fields) {
        List<String> names = new ArrayList<>();
        fields.forEach(field -> names.add(field.getName() + ":" + field.getFieldType()));
        return names.stream().sorted().collect(Collectors.joining(","));
    }

    /**
     * A null filter reads every feature. Later checks index rows by position, so they rely on the
     * cursor returning features in the order they were written.
     */
    private static List<IFeature> features(IFeatureClass fc) {
        List<IFeature> rows = new ArrayList<>();
        IFeatureCursor cursor = fc.searchFeature(null);
        for (IFeature feature = cursor.nextFeature(); feature != null; feature = cursor.nextFeature()) {
            rows.add(feature);
        }
        cursor.release();
        return rows;
    }

    private Long lastTask() {
        // The highest task id is taken as the most recently created task.
        return jdbcTemplate.queryForObject("SELECT MAX(id) FROM tbimp_task", Long.class);
    }

    private long item(Long taskId, String column) {
        // The column name is concatenated into the SQL, so only the fixed names used in these
        // tests are passed. queryForObject also requires the task to have exactly one item row.
        return jdbcTemplate.queryForObject("SELECT " + column + " FROM tbimp_taskdata WHERE task_id = ?", Long.class, taskId);
    }

    private String itemLog(Long taskId) {
        // Logs are keyed by the item's id, not the task id, so the item id is looked up first.
        return logs(item(taskId, "id"), TaskItemTypeEnum.TaskData);
    }
}
