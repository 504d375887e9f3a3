/*
 * Runs plugin 1 end to end against GeoPackage files. Each test writes a registry and source
 * layers, runs a task, then checks task, unit and item rows, logs, events and the target
 * geodatabase. The tests cover a first import with index creation and a feature dataset name, and
 * an overwrite run ordered through one free pool thread. They also cover failed items followed by
 * reruns that retry only unfinished units, stop and the running-task cap while a SQLite write lock
 * keeps units mid-import, and a scan that finds nothing.
 */
package com.garralin.webstore.input.plugin.vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.dto.ImpTaskDTO;
import com.garralin.webstore.input.entity.ImpTaskData;
import com.garralin.webstore.input.entity.ImpTaskDataUnit;
import com.garralin.webstore.input.event.ImportTaskCreatedEvent;
import com.garralin.webstore.input.event.ImportTaskFinishedEvent;
import com.garralin.webstore.input.event.ImportTaskRunningEvent;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class VectorGeneralImportTest extends ImportJobTestBase {

    @Test
    void importsFileAndDatabaseLayersThenOverwrites() throws Exception {
        // Two registered sources: vgsrc holds rivers for dataset inputs and vgdst is the import
        // target.
        registry("vgsrc", "src.gpkg", "vgdst", "dst.gpkg");
        // The folder name A01 is what the import later writes into each road's f_frame field.
        Files.createDirectories(dir.resolve("A01"));
        layer("A01/roads.gpkg", "roads", 4326, "POINT (10 20)", "POINT (11 21)", "POINT (12 22)");
        layer("A01/codes.gpkg", "codes", null, "a", "b");
        layer("src.gpkg", "rivers", 4326, "POINT (1 1)", "POINT (2 2)");
        // The target water layer uses 3857 while the sources use 4326, so the river points must be
        // reprojected on import.
        layer("dst.gpkg", "water", 3857, "POINT (5 5)");
        IFeatureWorkspace target = WorkspaceUtil.openLocalFileGeodatabase(path("dst.gpkg"));
        // Sets a known stored extent of 0,0 to 10,10 so the test can see it grow.
        target.openFeatureClass("water").changeExtent(GeometryFunc.createEnvelope(0, 0, 10, 10));
        target.close();

        // Three inputs: roads from a file with time phase 2020, rivers from vgsrc into the
        // existing water layer, and the codes table. Source params turn on automatic index
        // creation.
        Long taskId = runTask(1, "{\"autoCreateIndex\":true}", settings(false, "vgdst",
                input("A01/roads.gpkg", "roads").fluentPut("timePhase", "2020"),
                input("rivers", "water").fluentPut("sourceDatasetId", "vgsrc.rivers"),
                input("A01/codes.gpkg", "codes")).fluentPut("targetFeatureDatasetName", "FD"));

        ImpTaskDTO task = taskService().getTask(taskId);
        // These tests treat status 3 as finished successfully and 4 as failed. Task progress
        // counts data items: three inputs give total 3.
        assertEquals(3, task.getStatus());
        assertEquals(3L, task.getProgTotal());
        assertEquals(3L, task.getProgSuccess());
        assertEquals(0L, task.getProgFail());
        assertNotNull(task.getStartTime());
        assertNotNull(task.getEndTime());
        assertNull(task.getFailMsg());
        List<ImpTaskDataUnit> units = units(taskId);
        assertEquals(3, units.get(0).getStatus());
        // A unit's progress counts its items (1), while an item's progress counts rows: three road
        // points give 3.
        assertEquals(1L, units.get(0).getProgSuccess());
        ImpTaskData roadsItem = item(taskId, 0);
        assertEquals(3, roadsItem.getStatus());
        assertEquals(3L, roadsItem.getProgTotal());
        assertEquals(3L, roadsItem.getProgSuccess());
        assertNotNull(roadsItem.getStartTime());
        // The second unit's item is the river input, which carries two rows.
        assertEquals(2L, item(taskId, 1).getProgSuccess());

        assertTrue(logs(taskId, TaskItemTypeEnum.Task).contains("扫描到数据单元3个，数据3个"));
        assertTrue(logs(taskId, TaskItemTypeEnum.Task).contains("roads矢量渲染索引创建成功"));
        assertTrue(logs(units.get(0).getId(), TaskItemTypeEnum.TaskUnit).contains("roads入库成功：共3个，成功3个，失败0个"));
        assertTrue(logs(roadsItem.getId(), TaskItemTypeEnum.TaskData).contains("目标图层[roads]创建成功"));
        // The finished event comes from a pool thread and can arrive after the task row is already
        // complete, hence the wait.
        await(() -> hasEvent(ImportTaskFinishedEvent.class, taskId));
        assertTrue(hasEvent(ImportTaskCreatedEvent.class, taskId));
        assertTrue(hasEvent(ImportTaskRunningEvent.class, taskId));

        target = WorkspaceUtil.openLocalFileGeodatabase(path("dst.gpkg"));
        try {
            IFeatureClass roads = target.openFeatureClass("roads");
            // Roads did not exist in the target, so it is created with the source's srid 4326.
            assertEquals(4326, roads.getSpatialReferenceSystem().getSrid());
            IRow road = roads.searchRow(null).nextRow();
            assertEquals("POINT (10 20)", road.getValue("NAME"));
            assertEquals("A01", road.getValue("f_frame"));
            assertNotNull(road.getValue("f_importtime"));
            IFeatureClass water = target.openFeatureClass("water");
            // Overwrite is false, so the two river points are appended to water's one point: 1 + 2
            // = 3.
            assertEquals(3, water.rowCount(null));
            IEnvelope extent = water.getExtent();
            assertEquals(0, extent.getXMin(), 1e-6);
            // Point (2 2) in 4326 projects to about x 222638.98 and y 222684.21 in 3857, so the
            // extent grows from its 10 by 10 box to include the reprojected river points while
            // xMin stays 0.
            assertEquals(222638.98, extent.getXMax(), 0.01);
            assertEquals(222684.21, extent.getYMax(), 0.01);
            // The attribute-only source creates a table, not a feature class.
            assertEquals(GeoDatasetType.Table, target.openGeoDataset("codes").getType());
            assertEquals(2, target.openTable("codes").rowCount(null));
        } finally {
            target.close();
        }
        // Only the input that set timePhase gets a phase entry.
        assertEquals("2020", phase("vgdst.roads"));
        assertNull(phase("vgdst.water"));
        assertNotNull(dataSourceManager.getDatasetRender("vgdst.roads"));
        // Index creation was on, so a render is registered for the new layer and for the existing
        // one.
        assertNotNull(dataSourceManager.getDatasetRender("vgdst.water"));

        // One free unit thread runs the units one after another: the second input into roads must not empty it again.
        CountDownLatch release = holdDataThreads(1);
        Long overwriteId;
        try {
            // Overwrite is on. Roads is reloaded from its three points, roads_plain is a new copy,
            // and rivers is then appended into roads.
            overwriteId = runTask(1, "{}", settings(true, "vgdst", input("A01/roads.gpkg", "roads"),
                    input("A01/roads.gpkg", "roads_plain"), input("rivers", "roads").fluentPut("sourceDatasetId", "vgsrc.rivers")));
        } finally {
            // Released in finally so the blocking tasks do not keep pool threads if runTask
            // throws.
            release.countDown();
        }
        assertEquals(3, taskService().getTask(overwriteId).getStatus());
        // 3 road points + 2 river points = 5. An emptying of roads before the rivers input would
        // have left 2.
        assertEquals(5, count("dst.gpkg", "roads"));
        target = WorkspaceUtil.openLocalFileGeodatabase(path("dst.gpkg"));
        try {
            // An index of -1 means roads_plain has no f_frame field, although its source sits in
            // A01 too.
            assertEquals(-1, target.openTable("roads_plain").getFields().findFieldIndex("f_frame"));
        } finally {
            target.close();
        }
        // This run used empty source params, so no render is registered for the new layer.
        assertNull(dataSourceManager.getDatasetRender("vgdst.roads_plain"));
    }

    @Test
    void missingSourceLayersFailTheirItemsAndRerunTakesOnlyUnfinishedUnits() throws Exception {
        registry("vgsrc", "src.gpkg", "vgdst", "dst.gpkg");
        Files.createDirectories(dir.resolve("A01"));
        Files.createDirectories(dir.resolve("B01"));
        layer("A01/roads.gpkg", "roads", 4326, "POINT (10 20)", "POINT (11 21)", "POINT (12 22)");
        layer("src.gpkg", "rivers", 4326, "POINT (1 1)");
        // Only roads exists. The lakes file is missing and vgsrc has no layer named nothing, so
        // two of the three items must fail.
        JSONObject settings = settings(false, "vgdst", input("A01/roads.gpkg", "roads_r"),
                input("B01/lakes.gpkg", "lakes"), input("nothing", "nothing").fluentPut("sourceDatasetId", "vgsrc.nothing"));

        Long taskId = runTask(1, "{}", settings);
        ImpTaskDTO task = taskService().getTask(taskId);
        // One success and two failures end the task in status 4.
        assertEquals(4, task.getStatus());
        assertEquals(1L, task.getProgSuccess());
        assertEquals(2L, task.getProgFail());
        assertEquals(4, units(taskId).get(1).getStatus());
        assertEquals("打开数据源图层[lakes]失败！", item(taskId, 1).getFailMsg());
        assertEquals(4, item(taskId, 1).getStatus());
        // The message is checked with contains because it may carry more text, and it is passed as
        // the assertion message for diagnosis.
        assertTrue(item(taskId, 2).getFailMsg().contains("打开数据源图层[nothing]失败！"), item(taskId, 2).getFailMsg());

        // Creating the missing lakes layer before the rerun lets that unit succeed the second
        // time.
        layer("B01/lakes.gpkg", "lakes", 4326, "POINT (3 3)");
        taskService().startTask(taskId);
        task = waitForTask(taskId);
        assertEquals(4, task.getStatus());
        // Lakes moves from failed to succeeded; the dataset item still fails.
        assertEquals(2L, task.getProgSuccess());
        assertEquals(1L, task.getProgFail());
        // Roads_r still has 3 rows, not 6, so the finished unit was not imported again.
        assertEquals(3, count("dst.gpkg", "roads_r"));
        assertEquals(1, count("dst.gpkg", "lakes"));
        // A successful rerun clears the item's earlier failure message.
        assertNull(item(taskId, 1).getFailMsg());
        assertEquals(3, units(taskId).get(1).getStatus());

        // The unit waits in the pool's queue while its target leaves the registry, so its own prepare fails.
        CountDownLatch release = holdDataThreads(0);
        try {
            taskService().startTask(taskId);
            // A queued unit proves the rerun started without running the unit's own preparation
            // yet; only then is the registry rewritten without vgdst.
            await(() -> threadPoolTaskExecutorData.getThreadPoolExecutor().getQueue().size() > 0);
            registry("vgsrc", "src.gpkg");
        } finally {
            release.countDown();
        }
        task = waitForTask(taskId);
        assertEquals(4, task.getStatus());
        assertEquals(2L, task.getProgSuccess());
        // The counts are unchanged because only the still-failing unit ran, and it failed again.
        assertEquals(1L, task.getProgFail());
        // The third unit, the only unfinished one, logs that its target database could not be
        // opened.
        assertTrue(logs(units(taskId).get(2).getId(), TaskItemTypeEnum.TaskUnit).contains("入库失败：打开目标数据库失败！"));
    }

    @Test
    void stopAbortsARunningTaskAndTheCapRefusesAThird() throws Exception {
        registry("vgdst", "dst.gpkg");
        Files.createDirectories(dir.resolve("A01"));
        layer("A01/roads.gpkg", "roads", 4326, "POINT (10 20)");
        // An empty table, written before any connection to the file, makes the target exist as a
        // geodatabase before the JDBC lock connection opens it.
        layer("dst.gpkg", "idle", null);
        // Created but not started, so it can be started later against the cap.
        Long third = createTask(1, "{}", settings(false, "vgdst", input("A01/roads.gpkg", "stop_c")), false);
        // While the test holds the target's write lock, the units wait inside their import and both tasks keep running.
        Connection lock = DriverManager.getConnection("jdbc:sqlite:" + path("dst.gpkg"));
        try {
            // BEGIN IMMEDIATE takes SQLite's reserved write lock, so writes from the import block
            // while this connection holds it.
            lock.createStatement().execute("BEGIN IMMEDIATE");
            Long stopped = createTask(1, "{}", settings(false, "vgdst", input("A01/roads.gpkg", "stop_a")), true);
            Long kept = createTask(1, "{}", settings(false, "vgdst", input("A01/roads.gpkg", "stop_b")), true);
            // Item status 2 means both items are inside their import, held by the lock.
            await(() -> item(stopped, 0).getStatus() == 2 && item(kept, 0).getStatus() == 2);
            assertEquals(2, taskService().getTask(stopped).getStatus());
            // With these two tasks running, starting a third is refused with the cap message.
            assertEquals("正在运行的任务已达最大数量",
                    assertThrows(RuntimeException.class, () -> taskService().startTask(third)).getMessage());

            taskService().stopTask(stopped);
            // The stop is requested first and the lock released afterwards, so the blocked import
            // resumes only after the stop is pending.
            lock.close();
            ImpTaskDTO task = waitForTask(stopped);
            assertEquals(4, task.getStatus());
            assertEquals("入库中止", task.getFailMsg());
            await(() -> item(stopped, 0).getStatus() == 4);
            assertEquals("入库中止", item(stopped, 0).getFailMsg());
            // The other task, not stopped, completes once the lock is gone and writes its one row.
            assertEquals(3, waitForTask(kept).getStatus());
            assertEquals(1, count("dst.gpkg", "stop_b"));
            // The refused task was never started and keeps status 0.
            assertEquals(0, taskService().getTask(third).getStatus());
        } finally {
            // Closing an already closed JDBC connection has no effect, so this only matters when
            // an assertion fails before the close inside try.
            lock.close();
        }
    }

    @Test
    void scanWithoutDataFailsAndLeavesNoTask() {
        // An empty source names no file or layer, so the scan finds nothing.
        RuntimeException error = assertThrows(RuntimeException.class,
                () -> createTask(1, "{}", settings(false, "vgdst", input("", "roads")), false));
        assertEquals("数据扫描失败,未扫描到数据", error.getMessage());
        // Creation fails without leaving a task row behind.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM tbimp_task", Integer.class));
    }
}
