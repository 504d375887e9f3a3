/*
 * Checks that the table import plugin copies CSV files into GeoPackage tables. The target is
 * emptied before its first copy, but not again when a later input in the same task writes to the
 * same table. A task that failed part-way and is started again empties its target before copying.
 * "tbdst" is bound to dst.gpkg, and t_towns is seeded with three old rows before the first task
 * runs.
 */
package com.garralin.webstore.input.plugin.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.webstore.input.plugin.vector.ImportJobTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class TableGeneralImportTest extends ImportJobTestBase {

    @Test
    void csvTablesAreCopiedIntoNewAndEmptiedTargetTables() throws Exception {
        registry("tbdst", "dst.gpkg");
        Files.createDirectories(dir.resolve("T01"));
        Files.write(dir.resolve("T01/people.csv"), "NAME,AGE\n张三,30\n李四,40\n".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("T01/towns.csv"), "NAME\n甲镇\n".getBytes(StandardCharsets.UTF_8));
        layer("dst.gpkg", "t_towns", null, "旧1", "旧2", "旧3");

        // With one free unit thread the units run in turn, and the second input into t_towns must not empty it again.
        CountDownLatch release = holdDataThreads(1);
        Long taskId;
        try {
            // t_people gets the 2019… rows of people.csv with time phase 2021. t_towns first loses
            // its 3 old rows, then gets 1 row from towns.csv and 2 from people.csv, for a total of
            // 3.
            taskId = runTask(3, "{}", settings(true, "tbdst", input("T01/people.csv", "t_people").fluentPut("timePhase", "2021"),
                    input("T01/towns.csv", "t_towns"), input("T01/people.csv", "t_towns")));
        } finally {
            // The release sits in finally, so held threads are freed even if runTask throws.
            release.countDown();
        }

        assertEquals(3, taskService().getTask(taskId).getStatus());
        IFeatureWorkspace target = WorkspaceUtil.openLocalFileGeodatabase(path("dst.gpkg"));
        try {
            ITable people = target.openTable("t_people");
            assertEquals(GeoDatasetType.Table, people.getType());
            assertEquals(2, people.rowCount(null));
            assertEquals("张三", people.searchRow(null).nextRow().getValue("NAME"));
            // The value is read through String.valueOf, so the check passes whether AGE was stored
            // as a number or as text.
            assertEquals("40", String.valueOf(target.queryOne("SELECT AGE FROM t_people WHERE NAME = '李四'").get("AGE")));
            assertEquals(3, target.openTable("t_towns").rowCount(null));
            assertEquals("甲镇", target.openTable("t_towns").searchRow(null).nextRow().getValue("NAME"));
        } finally {
            target.close();
        }
        assertEquals("2021", phase("tbdst.t_people"));

        // A run that fails part-way leaves rows in its target; the task started again empties it before its copy.
        Files.write(dir.resolve("T01/towns2.csv"), "NAME\n乙镇\n坏\n丙镇\n".getBytes(StandardCharsets.UTF_8));
        // The connection stays open across the run so that the trigger can be dropped before the
        // restart.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + path("dst.gpkg"))) {
            db.createStatement().execute("CREATE TRIGGER refuse BEFORE INSERT ON t_towns WHEN NEW.NAME = '坏' BEGIN SELECT RAISE(ABORT, '坏'); END");
            taskId = runTask(3, "{}", settings(true, "tbdst", input("T01/towns2.csv", "t_towns")));
            assertEquals(4, taskService().getTask(taskId).getStatus());
            assertEquals(2, count("dst.gpkg", "t_towns"));
            db.createStatement().execute("DROP TRIGGER refuse");
        }
        taskService().startTask(taskId);
        assertEquals(3, waitForTask(taskId).getStatus());
        // The count is 3, the three rows of towns2.csv, which shows that the rows left by the
        // failed run were removed before this copy.
        assertEquals(3, count("dst.gpkg", "t_towns"));
    }
}
