/*
 * Builds the fixtures the vector import tests share and reads their results back. It writes a
 * data-source registry of local geodatabases under a per-test temporary folder, creates point
 * layers or attribute tables there, turns layer pairs into task settings JSON and runs tasks
 * through the inherited schema and task helpers. Results are read through the unit and data DAOs,
 * row counts, and the data source manager's private phase map. Between BeforeEach and AfterEach
 * every application event lands in a thread-safe list that hasEvent searches. holdDataThreads
 * fills the unit pool so a test can control when and in what order units run.
 */
package com.garralin.webstore.input.plugin.vector;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.webstore.input.InputTestBase;
import com.garralin.webstore.input.dao.ImpTaskDataDao;
import com.garralin.webstore.input.dao.ImpTaskDataUnitDao;
import com.garralin.webstore.input.entity.ImpTask;
import com.garralin.webstore.input.entity.ImpTaskData;
import com.garralin.webstore.input.entity.ImpTaskDataUnit;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Data, schemas and task runs for the import job tests. Task events are recorded by a listener of our own, as
 * the running and finished events come from pool threads, which @RecordApplicationEvents does not see.
 */
public abstract class ImportJobTestBase extends InputTestBase {

    @TempDir
    protected Path dir;
    @Resource
    protected ImpTaskDataUnitDao unitDao;
    @Resource
    protected ImpTaskDataDao dataDao;
    @Resource
    private ApplicationEventMulticaster eventMulticaster;
    @Resource
    protected DataSourceManager dataSourceManager;
    @Resource
    protected ThreadPoolTaskExecutor threadPoolTaskExecutorData;

    /**
     * A copy-on-write list, because executor threads add events while the test thread streams over
     * the list in hasEvent.
     */
    protected final List<ApplicationEvent> events = new CopyOnWriteArrayList<>();
    /**
     * One listener object is kept in a field so the instance removed after each test is the one
     * that was added; a second method reference would be a different object.
     */
    private final ApplicationListener<ApplicationEvent> recorder = events::add;

    @BeforeEach
    void recordEvents() {
        eventMulticaster.addApplicationListener(recorder);
    }

    @AfterEach
    void stopRecording() {
        eventMulticaster.removeApplicationListener(recorder);
    }

    /** Geodatabases as key, file (in the temporary folder) pairs. */
    protected void registry(String... keyAndFiles) throws Exception {
        // Arguments alternate key and file, so an odd count fails on keyAndFiles[i + 1]. Each pair
        // becomes one object with the key, dataSourceType 2 and the file resolved under the
        // temporary folder.
        StringBuilder json = new StringBuilder("{\"dataSources\":[");
        for (int i = 0; i < keyAndFiles.length; i += 2) {
            json.append(i > 0 ? "," : "").append(new JSONObject().fluentPut("key", keyAndFiles[i]).fluentPut("dataSourceType", 2)
                    .fluentPut("url", path(keyAndFiles[i + 1])).toJSONString());
        }
        // Each call writes the whole list, so a later call with fewer pairs drops the other
        // sources; the rerun test relies on this to remove its target.
        writeRegistry(json.append("]}").toString());
    }

    protected String path(String file) {
        return dir.resolve(file).toString();
    }

    /** A point layer (field NAME holds each point's WKT), or an attribute table when srid is null. */
    protected void layer(String file, String name, Integer srid, String... values) {
        IFeatureWorkspace workspace = WorkspaceUtil.openLocalFileGeodatabase(path(file));
        try {
            Fields fields = new Fields();
            // NAME holds the raw value for every row; for point layers the same WKT text also
            // becomes the geometry, so tests can compare NAME with expected coordinates.
            fields.addField(new Field("NAME", null, FieldType.String, 50));
            ITable table;
            // With a null srid there is no shape field and the layer is a plain table.
            if (srid != null) {
                Field shape = new Field("shape", null, FieldType.Shape);
                shape.setGeometryType(GeometryType.Point);
                shape.setSrid(srid);
                fields.addField(shape);
                table = workspace.createFeatureClass(name, fields, FeatureType.Point, "shape", null);
            } else {
                table = workspace.createTable(name, fields, null);
            }
            // One insert cursor serves all rows. With no values the layer is created empty, as the
            // stop test does for its idle table.
            ICursor cursor = table.insertRow();
            for (String value : values) {
                IRow row = table.createRow();
                row.setValue("NAME", value);
                // Only feature rows take a geometry, so table values need not be WKT.
                if (row instanceof IFeature) {
                    ((IFeature) row).setGeometry(GeometryFunc.createGeometry(value));
                }
                cursor.insertRow(row);
            }
            cursor.release();
        } finally {
            // Closing in finally keeps the geodatabase file from staying open when creation or
            // insertion throws.
            workspace.close();
        }
    }

    protected long count(String file, String name) {
        IFeatureWorkspace workspace = WorkspaceUtil.openLocalFileGeodatabase(path(file));
        try {
            // A null filter, used here to count the whole table or layer.
            return workspace.openTable(name).rowCount(null);
        } finally {
            workspace.close();
        }
    }

    protected static JSONObject settings(boolean overwrite, String targetKey, JSONObject... inputs) {
        // The input objects go under inputDatas as given, in argument order.
        return new JSONObject().fluentPut("overwrite", overwrite).fluentPut("targetDatabaseKey", targetKey).fluentPut("inputDatas", inputs);
    }

    protected JSONObject input(String source, String target) {
        // A source containing a dot is treated as a file and resolved to an absolute path under
        // the temporary folder; anything else stays a layer name inside a registered source. For
        // example, A01/roads.gpkg becomes a full path while rivers stays rivers, and an empty
        // string stays empty.
        return new JSONObject().fluentPut("sourceLayerName", source.contains(".") ? path(source) : source).fluentPut("targetLayerName", target);
    }

    protected Long createTask(long pluginId, String sourceParams, JSONObject settings, boolean start) {
        // A fresh schema for the plugin with empty parameter values backs each task; start decides
        // whether the task starts on creation.
        return createTask(schema(pluginId, "{}"), sourceParams, settings.toJSONString(), start);
    }

    protected Long runTask(long pluginId, String sourceParams, JSONObject settings) throws InterruptedException {
        // Blocks in waitForTask until the task is done, then returns its id.
        return waitForTask(createTask(pluginId, sourceParams, settings, true)).getId();
    }

    protected String phase(String datasetId) {
        // Reads the manager's private datasetDataPhases map by reflection; keys look like
        // vgdst.roads and a dataset without a phase gives null.
        return (String) ((Map<?, ?>) ReflectionTestUtils.getField(dataSourceManager, "datasetDataPhases")).get(datasetId);
    }

    protected List<ImpTaskDataUnit> units(Long taskId) {
        return unitDao.selectByTaskId(taskId, null, null);
    }

    protected ImpTaskData item(Long taskId, int unitIndex) {
        return dataDao.selectByTaskUnitId(units(taskId).get(unitIndex).getId()).get(0);
    }

    protected boolean hasEvent(Class<?> type, Long taskId) {
        // Each event of the given type must expose getImpTask, which is called by reflection; the
        // match is on the task id.
        return events.stream().filter(type::isInstance)
                .anyMatch(e -> taskId.equals(((ImpTask) ReflectionTestUtils.invokeMethod(e, "getImpTask")).getId()));
    }

    /** Keeps all but free threads of the unit pool busy until the latch is counted down. */
    protected CountDownLatch holdDataThreads(int free) throws InterruptedException {
        CountDownLatch release = new CountDownLatch(1);
        // For example, a core size of 4 with free 1 gives 3 blocking tasks, leaving one thread for
        // real units; with free 0 every core thread is blocked and new units wait in the queue.
        int held = threadPoolTaskExecutorData.getCorePoolSize() - free;
        for (int i = 0; i < held; i++) {
            threadPoolTaskExecutorData.execute(() -> {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the pool thread still sees the interruption.
                    Thread.currentThread().interrupt();
                }
            });
        }
        // Waits until exactly the held tasks are active, so they occupy their threads before the
        // caller submits real work.
        await(() -> threadPoolTaskExecutorData.getActiveCount() == held);
        // The caller must count the latch down, in a finally block in these tests, or the held
        // threads stay blocked.
        return release;
    }
}
