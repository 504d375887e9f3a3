/*
 * Checks the rules the datum plugins apply before and during import. Task creation refuses an
 * unknown storage node or a source folder outside it. The scan keeps only valid packages with
 * unique names in one unit, and duplicates found by identify fields are skipped or replaced
 * according to dataDuplicateStrategy. An item fails when no extent or no identify field is found.
 * Where only the scan is under test, tasks are created unstarted with createTask; otherwise they
 * run to completion with run.
 */
package com.garralin.webstore.input.plugin.datum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.webstore.input.dto.ImpTaskDTO;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DatumImportRulesTest extends DatumTestBase {

    @Test
    void initializeRefusesUnknownStorageAndFolderOutsideIt() throws Exception {
        registry(dataset("init_meta", 2, true));
        // Each of the plugins 6 to 8 must give the same two messages for the same settings.
        for (int pluginId = 6; pluginId <= 8; pluginId++) {
            String settings = settings("init_meta", src(), 1);
            // The loop variable is copied to an effectively final local so the lambdas can use it.
            int id = pluginId;
            // serviceId is the only quoted "dfs" in the settings, so this replace points the task
            // at an unregistered storage key; the second case moves the folder outside the storage
            // root fs.
            assertEquals("数据扫描失败,获取存储节点失败！", assertThrows(RuntimeException.class,
                    () -> createTask(id, settings.replace("\"dfs\"", "\"nofs\""), "{}", false)).getMessage());
            assertEquals("数据扫描失败,数据位置与存储节点不匹配！", assertThrows(RuntimeException.class,
                    () -> createTask(id, settings.replace(src(), "/elsewhere/src"), "{}", false)).getMessage());
        }
    }

    @Test
    void scanMakesOneUnitOfTheValidPackagesWithUniqueNames() throws Exception {
        registry(dataset("scan_meta", 2, true));
        // H01 appears twice, under x and under y, and z/H03 matches the H* pattern but lacks the
        // required meta.txt. The scan keeps H02 and one H01, drops H03, and puts them all into the
        // single unit src.
        folderPackage("src", "H02", "-");
        folderPackage("src/x", "H01", "-");
        folderPackage("src/y", "H01", "-");
        Files.createDirectories(root.resolve("fs/src/z/H03/data"));

        Long taskId = createTask(8, settings("scan_meta", src(), 1), "{}", false);

        assertEquals(Arrays.asList("src"), jdbcTemplate.queryForList("SELECT unit_name FROM tbimp_taskdataunit WHERE task_id = ?", String.class, taskId));
        // Status 0 with no message: the items exist, but the task was created with start false.
        assertEquals(Arrays.asList("H01:0:null", "H02:0:null"), items(taskId));
        // The H01 that is kept is the one under x.
        assertEquals(src() + "/x/H01", jdbcTemplate.queryForObject(
                "SELECT path FROM tbimp_datadatum WHERE name = 'H01' AND task_id = ?", String.class, taskId));

        // A folder holding no package that matches H* fails the whole scan with the structure
        // message.
        Files.createDirectories(root.resolve("fs/empty/docs"));
        assertEquals("数据扫描失败,数据组织结构不正确，请检查！", assertThrows(RuntimeException.class,
                () -> createTask(8, settings("scan_meta", fs() + "/empty", 1), "{}", false)).getMessage());
    }

    @Test
    void duplicatesByIdentifyFieldsAreSkippedOrUnderDeleteReplaced() throws Exception {
        // Dataset type 1 uses F_DATANAME as its identify field, so two runs over the same H01
        // package collide.
        registry(dataset("dup_meta", 1, true));
        folderPackage("src", "H01", "-");
        assertEquals(3, run(8, settings("dup_meta", src(), 1), "{}").getStatus());
        Long firstId = ((Number) queryGdb("SELECT F_DATAID FROM dup_meta").get("F_DATAID")).longValue();

        // Strategy 1 skips: the item still counts as success, the log names the skip, and the row
        // keeps its first data id.
        ImpTaskDTO skip = run(8, settings("dup_meta", src(), 1), "{\"dataDuplicateStrategy\":1}");
        assertEquals(Arrays.asList("H01:3:null"), items(skip.getId()));
        assertTrue(logs(skip.getId()).contains("【H01】数据重复，已跳过"), logs(skip.getId()));
        assertEquals(Arrays.asList("H01|" + firstId), rows("dup_meta", "F_DATANAME", "F_DATAID"));

        // Strategy 0 replaces: the old row and its file data record go, and a new row with a new
        // data id and a new record take their place.
        ImpTaskDTO replace = run(8, settings("dup_meta", src(), 1), "{\"dataDuplicateStrategy\":0}");
        assertEquals(Arrays.asList("H01:3:null"), items(replace.getId()));
        Long newId = ((Number) queryGdb("SELECT F_DATAID FROM dup_meta").get("F_DATAID")).longValue();
        assertEquals(Arrays.asList("H01|" + newId), rows("dup_meta", "F_DATANAME", "F_DATAID"));
        assertNotEquals(firstId, newId);
        assertFalse(fileDatas().containsKey(firstId));
        assertEquals("H01", fileDatas().get(newId).getDataName());
    }

    @Test
    void itemFailsWithoutExtentOrIdentifyFields() throws Exception {
        // miss_meta has an identify field and noid_meta has none. The extent layer has features
        // only for H01 and H02, so H09 finds no extent.
        registry(dataset("miss_meta", 2, true), dataset("noid_meta", 1, false));
        extentLayer();
        folderPackage("src", "H01", "-");
        folderPackage("src", "H09", "-");

        ImpTaskDTO task = run(8, settings("miss_meta", src(), 1), "{}");
        assertEquals(4, task.getStatus());
        // H09 fails because no spatial extent was collected, and neither a row nor a file data
        // record is written for it; H01 gets x 0..1 from its feature.
        assertEquals(Arrays.asList("H01:3:null", "H09:4:元数据写入失败：未采集到空间范围"), items(task.getId()));
        assertEquals(Arrays.asList("H01|0.0~1.0"), rows("miss_meta", "F_DATANAME"));
        assertTrue(fileDatas().values().stream().noneMatch(f -> "H09".equals(f.getDataName())));

        ImpTaskDTO noIdentify = run(8, settings("noid_meta", src(), 1), "{}");
        // Without an identify field, every item fails with the message that none is set.
        assertEquals(Arrays.asList("H01:4:未设置标识字段!", "H09:4:未设置标识字段!"), items(noIdentify.getId()));
    }
}
