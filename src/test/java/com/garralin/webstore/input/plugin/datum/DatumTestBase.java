/*
 * Test base for the datum plugin tests, keeping every path under a per-test temporary root.
 * registry writes a platform registry that names the storage, the geodatabase, the datum database
 * and two file models. The other helpers build packages, the extent layer and plugin settings.
 * After a task runs, items, logs, rows, queryGdb and fileDatas read the results back from the task
 * tables, the target geopackage and the file data service. The settings refer to dfs, fs/meta.xls
 * and fs/extent.gpkg, which registry and the helpers place under the same root.
 */
package com.garralin.webstore.input.plugin.datum;

import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.config.dto.filepackage.create.FileDataCreateDTO;
import com.garralin.adf.dms.datasource.service.FileDataService;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.dms.datasource.util.FieldUtil;
import com.garralin.webstore.input.InputTestBase;
import com.garralin.webstore.input.dto.ImpTaskDTO;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;

import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Datum import setup: a file storage "dfs" (root/fs), a geodatabase "dgdb" (root/gdb.gpkg) behind the datum
 * database "ddb", file model 1 (folder packages "H*") and 2 (zip packages "*.zip"), both requiring a CKMetaFile
 * "*.txt", and the extent layer root/fs/extent.gpkg (MAPCODE J50 -> H01 at x 0..1, J51 -> H02 at x 1..2).
 */
abstract class DatumTestBase extends InputTestBase {

    /**
     * JUnit gives each test a fresh directory, so registry, packages and the target geopackage do
     * not carry over between tests.
     */
    @TempDir
    Path root;

    /**
     * Read by fileDatas through its private map.
     */
    @Resource
    FileDataService fileDataService;

    /**
     * Root of the dfs storage; folders inside it get storage-relative locations such as /src/H01.
     */
    String fs() {
        return root.resolve("fs").toString();
    }

    String src() {
        return fs() + "/src";
    }

    /**
     * Each test calls this first: the datasets, storages and file models that settings refers to
     * by key and id come from here.
     */
    void registry(String... datasets) throws Exception {
        // One template serves both file models: %d is the id and the two %s are the package kind
        // and the name pattern. Each model requires one *.txt file with property CKMetaFile.
        String model = "{\"id\":%d,\"name\":\"资料包\",\"key\":{\"kind\":\"%s\",\"pattern\":\"%s\"},"
                + "\"files\":[{\"name\":\"元数据\",\"pattern\":\"*.txt\",\"required\":true,\"property\":\"CKMetaFile\"}]}";
        // The datum database ddb has no url of its own; it points at dgdb through geoDatabaseKey,
        // and dgdb is root/gdb.gpkg, the file that rows and queryGdb open.
        writeRegistry("{\"dataSources\":[{\"key\":\"dfs\",\"dataSourceType\":1,\"url\":\"" + fs() + "\"},"
                + "{\"key\":\"dgdb\",\"dataSourceType\":2,\"url\":\"" + root.resolve("gdb.gpkg") + "\"},"
                + "{\"key\":\"ddb\",\"dataSourceType\":5,\"geoDatabaseKey\":\"dgdb\"}],"
                + "\"datumDatasets\":[" + String.join(",", datasets) + "],\"fileModels\":["
                + String.format(model, 1, "Folder", "H*") + "," + String.format(model, 2, "CompactPackage", "*.zip") + "]}");
    }

    /** A datum dataset named like its id: F_DATANAME (data name, identify or not), MAPCODE, F_YEAR. */
    static String dataset(String id, int datumType, boolean identify) {
        // Only F_DATANAME is marked datumName, and identify applies to it alone, so with identify
        // false the dataset has no identify field at all. The alias names match the Excel headers
        // and the keys that meta writes.
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"datumType\":" + datumType + ",\"dataSourceKey\":\"ddb\",\"fields\":["
                + "{\"name\":\"F_DATANAME\",\"aliasName\":\"数据名称\",\"fieldType\":7,\"identify\":" + identify + ",\"datumName\":true},"
                + "{\"name\":\"MAPCODE\",\"aliasName\":\"图号\",\"fieldType\":7},{\"name\":\"F_YEAR\",\"aliasName\":\"年份\",\"fieldType\":2}]}";
    }

    /** Settings read by all three plugins (and the schema's target of the extent plugin). */
    String settings(String datasetId, String folder, int fileModelId) {
        // datasetId and targetDatasetId get the same id. The metadata sheet and extent layer paths
        // are fixed under fs whether or not a plugin reads them. extentField and
        // datasetExtentField both name MAPCODE, which joins a package's map code to the extent
        // layer.
        return "{\"datasetId\":\"" + datasetId + "\",\"targetDatasetId\":\"" + datasetId + "\",\"serviceId\":\"dfs\","
                + "\"sourceFolderPath\":\"" + folder + "\",\"fileModelId\":" + fileModelId + ",\"metaFilePath\":\"" + fs() + "/meta.xls\","
                + "\"extentFilePath\":\"" + fs() + "/extent.gpkg\",\"extentField\":\"MAPCODE\",\"datasetExtentField\":\"MAPCODE\"}";
    }

    /**
     * Metadata text as key/value lines separated by a space; the year is always 2020, so any other
     * year in a row came from elsewhere.
     */
    static String meta(String name, String mapCode) {
        return "数据名称 " + name + "\n图号 " + mapCode + "\n年份 2020\n";
    }

    /** A folder package rel/name holding its metadata file. */
    void folderPackage(String rel, String name, String mapCode) throws Exception {
        // The folder name matches file model 1's H* pattern, and meta.txt satisfies its required
        // *.txt file.
        Path folder = Files.createDirectories(root.resolve("fs").resolve(rel).resolve(name));
        Files.write(folder.resolve("meta.txt"), meta(name, mapCode).getBytes(StandardCharsets.UTF_8));
    }

    /** A zip package rel/name.zip holding the given entry. */
    void zipPackage(String rel, String name, String entry, String text) throws Exception {
        Path folder = Files.createDirectories(root.resolve("fs").resolve(rel));
        try (OutputStream out = Files.newOutputStream(folder.resolve(name + ".zip")); ZipOutputStream zip = new ZipOutputStream(out)) {
            // The entry sits under pkg/, which shows up in the file location the extent plugin
            // records.
            zip.putNextEntry(new ZipEntry("pkg/" + entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    /**
     * Writes fs/extent.gpkg with two polygons. i = 0 gives MAPCODE J50, F_DATANAME H01, year 2030
     * and x 0..1; i = 1 gives J51, H02, 2031 and x 1..2. The map codes run opposite to the names,
     * so a test can tell whether a plugin matched by map code or by name.
     */
    void extentLayer() {
        IFeatureWorkspace ws = WorkspaceUtil.openLocalFileGeodatabase(fs() + "/extent.gpkg");
        try {
            Fields fields = new Fields();
            fields.addField(FieldUtil.buildObjectIdField("OBJECTID", "OBJECTID"));
            fields.addField(new Field("MAPCODE", "图号", FieldType.String, 20));
            fields.addField(new Field("F_DATANAME", "数据名称", FieldType.String, 20));
            fields.addField(new Field("F_YEAR", "年份", FieldType.Int));
            fields.addField(FieldUtil.buildShapeField("SHAPE", "SHAPE", GeometryType.MultiPolygon, 4326));
            IFeatureClass fc = ws.createFeatureClass("extent", fields, FeatureType.Polygon, "SHAPE", null);
            IFeatureCursor cursor = fc.insertFeature();
            for (int i = 0; i < 2; i++) {
                IFeature feature = fc.createFeature();
                feature.setValue("MAPCODE", "J5" + i);
                feature.setValue("F_DATANAME", "H0" + (i + 1));
                feature.setValue("F_YEAR", 2030 + i);
                // For i = 1 this is POLYGON((1 0,2 0,2 1,1 1,1 0)), a unit square closed on its
                // first point.
                feature.setGeometry(GeometryFunc.createGeometry(String.format("POLYGON((%d 0,%d 0,%d 1,%d 1,%d 0))", i, i + 1, i + 1, i, i)));
                cursor.insertFeature(feature);
            }
            // The cursor is released before the workspace closes in finally.
            cursor.release();
        } finally {
            ws.close();
        }
    }

    /**
     * Creates and starts the task, then blocks until it ends and returns its final state.
     */
    ImpTaskDTO run(int pluginId, String settings, String sourceParams) throws Exception {
        return waitForTask(createTask(pluginId, settings, sourceParams, true));
    }

    /**
     * The same settings string both builds the schema for the plugin and goes to the task beside
     * sourceParams; start false leaves the items at status 0 for scan checks.
     */
    Long createTask(int pluginId, String settings, String sourceParams, boolean start) {
        return createTask(schema(pluginId, settings), sourceParams, settings, start);
    }

    /** The task's items as "name:status:failMsg", by name. */
    List<String> items(Long taskId) {
        // A null fail_msg prints as "null", which is how successful items read, for example
        // H01:3:null.
        return jdbcTemplate.queryForList("SELECT data_name, status, fail_msg FROM tbimp_taskdata WHERE task_id = ? ORDER BY data_name", taskId)
                .stream().map(r -> r.get("data_name") + ":" + r.get("status") + ":" + r.get("fail_msg")).collect(Collectors.toList());
    }

    String logs(Long taskId) {
        // The log lines are joined with newlines in id order; tests use the result as the failure
        // message of status assertions.
        return String.join("\n", jdbcTemplate.queryForList("SELECT content FROM tbimp_log WHERE task_id = ? ORDER BY id", String.class, taskId));
    }

    /** Rows of a target table or feature class: the fields' values, then the geometry's x range if any. */
    List<String> rows(String table, String... fieldNames) {
        // Opens the target geopackage afresh on each call and closes it before returning.
        IFeatureWorkspace ws = WorkspaceUtil.openLocalFileGeodatabase(root.resolve("gdb.gpkg").toString());
        try {
            // A null filter reads every row, in the order the cursor gives, and the asserted lists
            // follow that order.
            ICursor cursor = ws.openTable(table).searchRow(null);
            List<String> result = new ArrayList<>();
            for (IRow row = cursor.nextRow(); row != null; row = cursor.nextRow()) {
                StringJoiner joiner = new StringJoiner("|");
                for (String name : fieldNames) {
                    // A missing value prints as "null".
                    joiner.add(String.valueOf(row.getValue(name)));
                }
                // Rows without geometry give only the field values; a feature adds its x range,
                // for example H01|J51|2020 followed by |1.0~2.0 when the shape spans x 1..2.
                if (row instanceof IFeature && ((IFeature) row).getGeometry() != null) {
                    joiner.add(((IFeature) row).getGeometry().getEnvelope().getXMin() + "~" + ((IFeature) row).getGeometry().getEnvelope().getXMax());
                }
                result.add(joiner.toString());
            }
            cursor.release();
            return result;
        } finally {
            ws.close();
        }
    }

    /**
     * Returns one row of a query on the target geopackage as a column-to-value map.
     */
    Map<String, Object> queryGdb(String sql) {
        IFeatureWorkspace ws = WorkspaceUtil.openLocalFileGeodatabase(root.resolve("gdb.gpkg").toString());
        try {
            return ws.queryOne(sql);
        } finally {
            ws.close();
        }
    }

    /** The file data records the platform holds, by data id. */
    @SuppressWarnings("unchecked")
    Map<Long, FileDataCreateDTO> fileDatas() {
        // Reads the service's private map by reflection, so tests can see which records an import
        // registered and which a replace removed.
        return (Map<Long, FileDataCreateDTO>) ReflectionTestUtils.getField(fileDataService, "fileDatas");
    }
}
