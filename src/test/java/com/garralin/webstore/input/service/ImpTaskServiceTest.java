/*
 * Service-level tests of import tasks that build task, unit and data rows directly through the
 * DAOs, so no import runs. The task, unit and data helpers insert rows with progress figures
 * derived from their status. Each test checks one operation against them: refusal while running,
 * edit and delete, filtered paging by user, the detail tree with logs, result groups and the
 * spreadsheet export, and stop of an idle task. ApplicationEvents records the stop event for
 * checking.
 */
package com.garralin.webstore.input.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.component.MybatisInterceptorConfig;
import com.garralin.webstore.input.InputTestBase;
import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.constant.TaskLogLevelEnum;
import com.garralin.webstore.input.dao.ImpTaskDao;
import com.garralin.webstore.input.dao.ImpTaskDataDao;
import com.garralin.webstore.input.dao.ImpTaskDataUnitDao;
import com.garralin.webstore.input.dto.ImpTaskDTO;
import com.garralin.webstore.input.dto.ImpTaskDataResultDTO;
import com.garralin.webstore.input.dto.ImpTaskEditDTO;
import com.garralin.webstore.input.dto.ImpTaskItemDTO;
import com.garralin.webstore.input.entity.ImpTask;
import com.garralin.webstore.input.entity.ImpTaskData;
import com.garralin.webstore.input.entity.ImpTaskDataUnit;
import com.garralin.webstore.input.event.ImportTaskStoppedEvent;
import com.garralin.webstore.input.manager.ImportTaskLogManager;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.garralin.adf.gis.basic.PageList;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;
import org.springframework.web.context.request.RequestContextHolder;

@RecordApplicationEvents
class ImpTaskServiceTest extends InputTestBase {

    @Resource
    private ImpTaskDao taskDao;
    @Resource
    private ImpTaskDataUnitDao taskDataUnitDao;
    @Resource
    private ImpTaskDataDao taskDataDao;
    @Resource
    private ImportTaskLogManager taskLogManager;
    @Resource
    private MybatisInterceptorConfig mybatisInterceptorConfig;
    @Resource
    private ApplicationEvents applicationEvents;

    @Test
    void licenceProxyRefusesAndMappersAreRegistered() {
        // Calling the directly injected impTaskService throws with the checked message, while the
        // other tests go through taskService().
        RuntimeException refused = assertThrows(RuntimeException.class, () -> impTaskService.getTask(1L));
        assertTrue(refused.getMessage().contains("许可"), refused.getMessage());
        // 11 mapper tables are registered, tbimp_taskdataunit among them.
        assertEquals(11, mybatisInterceptorConfig.getMapperTables().size());
        assertTrue(mybatisInterceptorConfig.getMapperTables().toString().contains("tbimp_taskdataunit"));
    }

    @Test
    void deleteAndEditAreRefusedWhileProcessing() {
        // Status 2 blocks both delete and edit.
        ImpTask running = task("运行中", "alice", 2, "0");
        assertEquals("任务正在执行，不能删除", assertThrows(RuntimeException.class, () -> taskService().deleteTask(running.getId())).getMessage());
        assertEquals("任务正在执行，不能修改", assertThrows(RuntimeException.class, () -> taskService().updateTaskBasicInfo(edit(running.getId()))).getMessage());

        ImpTask failed = task("已失败", "alice", 4, "0");
        // A failed task can be edited: the name changes, and the source params keep path and gain
        // the strategy and index flag, while the status stays 4.
        taskService().updateTaskBasicInfo(edit(failed.getId()));
        ImpTask edited = taskDao.selectByPrimaryKey(failed.getId());
        assertEquals("新名称", edited.getName());
        JSONObject sourceParams = JSONObject.parseObject(edited.getSourceParams());
        assertEquals("/data/src", sourceParams.getString("path"));
        assertEquals(2, sourceParams.getIntValue("dataDuplicateStrategy"));
        assertTrue(sourceParams.getBooleanValue("autoCreateIndex"));
        assertEquals(4, edited.getStatus());

        taskService().deleteTask(failed.getId());
        assertNull(taskDao.selectByPrimaryKey(failed.getId()));
    }

    @Test
    void listFiltersByStatusKeywordTypeAndUser() {
        ImpTask a1 = task("道路入库", "alice", 3, "0");
        ImpTask a2 = task("水系入库", "alice", 4, "1");
        ImpTask b1 = task("道路更新", "bob", 3, "0");

        asUser("alice", "u1", "7");
        // Alice sees only her own two tasks, newest first.
        assertEquals(Arrays.asList(a2.getId(), a1.getId()), ids(taskService().list(0, 10, null, null, null)));
        assertEquals(Arrays.asList(a1.getId()), ids(taskService().list(0, 10, "3", null, null)));
        // The last filter is the task type; a2 is the only alice task of type 1.
        assertEquals(Arrays.asList(a2.getId()), ids(taskService().list(0, 10, null, null, "1")));

        asUser("root", "u9", "1");
        // Status and type filters take comma lists, and the keyword filter drops the task not
        // matching it; this user also sees bob's task.
        assertEquals(Arrays.asList(b1.getId(), a1.getId()), ids(taskService().list(0, 10, "3,4", "道路", "0,1")));
        PageList<ImpTaskDTO> page = taskService().list(0, 2, null, null, null);
        // The total counts all three rows even though the page holds only two.
        assertEquals(3, page.getTotal());
        // The newest row, b1, has status 3 with 2 of 2 succeeded, so its progress is 100.
        assertEquals(100, page.getList().get(0).getProgress());

        asUser(null, null, null);
        assertThrows(RuntimeException.class, () -> taskService().list(0, 10, null, null, null));
        RequestContextHolder.resetRequestAttributes();
        assertThrows(RuntimeException.class, () -> taskService().list(0, 10, null, null, null));
    }

    @Test
    void treeDetailLogsResultsAndExport() throws Exception {
        ImpTask task = task("分幅入库", "alice", 4, "0");
        ImpTaskDataUnit unit1 = unit(task, "H50E001001", 3);
        ImpTaskDataUnit unit2 = unit(task, "H50E001002", 4);
        ImpTaskData road = data(task, unit1, "道路", 3, null);
        data(task, unit2, "水系", 4, "字段不匹配");
        data(task, unit2, "境界", 3, null);
        // A warning logged against the road item, read back below.
        taskLogManager.writeLog(task.getId(), TaskItemTypeEnum.TaskData, road.getId(), TaskLogLevelEnum.Warning, "道路缺少字段");

        ImpTaskDTO detail = taskService().getTask(task.getId(), true, 0, 10, null, null);
        List<ImpTaskItemDTO> units = detail.getUnits().getList();
        assertEquals(2, units.size());
        // Tree keys prefix the type: 1- plus the unit id for units and 2- plus the data id for
        // items.
        assertEquals("1-" + unit1.getId(), units.get(0).getKey());
        assertEquals(Arrays.asList("水系", "境界"), units.get(1).getChildren().stream().map(ImpTaskItemDTO::getName).collect(Collectors.toList()));
        assertEquals("2-" + road.getId(), units.get(0).getChildren().get(0).getKey());
        // Units start 3 s earlier, so the time cost can be derived; only its presence is checked.
        assertTrue(units.get(0).getTimeCost() != null);
        // Filtering units by status 4 leaves only unit2.
        assertEquals(1, taskService().listDataUnit(0, 10, task.getId(), "4", null).getList().size());

        ImpTaskDTO stat = taskService().getTask(task.getId());
        // Two units, one in status 3 and one in 4, give one success and one failure; three items,
        // two in status 3, give two successes and one failure.
        assertEquals("累计读取2个数据单元，入库成功1个，入库失败1个。", stat.getUnitImportResult());
        assertEquals("累计读取3个图层数据，其中入库成功2个，入库失败1个。", stat.getDataImportResult());

        assertEquals("道路缺少字段", taskService().getTaskLog(road.getId(), TaskItemTypeEnum.TaskData).get(0).getContent());
        // Logs are keyed by item type as well as id, so the same id under TaskUnit finds nothing.
        assertTrue(taskService().getTaskLog(road.getId(), TaskItemTypeEnum.TaskUnit).isEmpty());

        List<ImpTaskDataResultDTO> groups = taskService().getTaskDataResults(task.getId(), 0, 10, null, null).getList();
        // The second group covers unit2: marked failed, one item succeeded, and the failed item's
        // message appears among its datas.
        assertEquals("失败", groups.get(1).getResult());
        assertEquals("水系", groups.get(1).getMessage());
        assertEquals(1L, groups.get(1).getSuccessCount());
        assertEquals("字段不匹配", groups.get(1).getDatas().get(0).getMessage());

        taskService().exportTaskDataResults(task.getId());
        // The export writes into the inherited mock response, read back here as an xls workbook.
        Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
        // Four rows for three items; row 2 is the failed item, with the unit name in column 0, the
        // result in column 4 and the message in column 5.
        assertEquals(4, sheet.getPhysicalNumberOfRows());
        assertEquals("H50E001002", sheet.getRow(2).getCell(0).getStringCellValue());
        assertEquals("失败", sheet.getRow(2).getCell(4).getStringCellValue());
        assertEquals("字段不匹配", sheet.getRow(2).getCell(5).getStringCellValue());
    }

    @Test
    void stopOfIdleTaskMarksItFailedAndResetsRows() {
        ImpTask task = task("中断任务", "alice", 2, "0");
        ImpTaskDataUnit unit = unit(task, "H50E001001", 2);
        ImpTaskData data = data(task, unit, "道路", 1, null);
        ImpTaskDataUnit doneUnit = unit(task, "H50E001002", 3);

        // The task is marked running, but nothing is executing it.
        taskService().stopTask(task.getId());

        ImpTask stopped = taskDao.selectByPrimaryKey(task.getId());
        assertEquals(4, stopped.getStatus());
        assertEquals("入库中止", stopped.getFailMsg());
        // The in-progress unit is reset to 0 while the finished unit keeps 3.
        assertEquals(Arrays.asList(0, 3), taskDataUnitDao.selectByTaskId(task.getId(), null, null).stream()
                .map(ImpTaskDataUnit::getStatus).collect(Collectors.toList()));
        // The unit's item goes back from 1 to 0 as well.
        assertEquals(0, taskDataDao.selectByTaskUnitId(unit.getId()).get(0).getStatus());
        // Exactly one stopped event is published for this task.
        assertEquals(1, applicationEvents.stream(ImportTaskStoppedEvent.class)
                .filter(e -> task.getId().equals(e.getTaskId())).count());
        // The status-list filter of 3 finds the finished unit unchanged.
        assertEquals(doneUnit.getId(), taskDataUnitDao.selectByTaskId(task.getId(), Arrays.asList(3L), null).get(0).getId());
        // Reset rows keep their ids, so they were updated rather than deleted and recreated.
        assertEquals(data.getId(), taskDataDao.selectByTaskUnitId(unit.getId()).get(0).getId());
    }

    private ImpTask task(String name, String user, int status, String taskType) {
        ImpTask task = new ImpTask();
        task.setName(name);
        task.setSchemaId(1L);
        task.setSourceParams("{\"path\":\"/data/src\"}");
        task.setCreateTime(new Date());
        task.setCreateUser(user);
        task.setStatus(status);
        task.setProgTotal(2L);
        // Progress follows status: 3 means 2 of 2 succeeded, any other status 1, and only status 4
        // counts one failure.
        task.setProgSuccess(status == 3 ? 2L : 1L);
        task.setProgFail(status == 4 ? 1L : 0L);
        task.setTaskType(taskType);
        // Started 65 s ago; an end time is set only for statuses above 2.
        task.setStartTime(new Date(System.currentTimeMillis() - 65_000));
        task.setEndTime(status > 2 ? new Date() : null);
        taskDao.insert(task);
        return task;
    }

    private ImpTaskDataUnit unit(ImpTask task, String name, int status) {
        ImpTaskDataUnit unit = new ImpTaskDataUnit();
        unit.setTaskId(task.getId());
        unit.setUnitName(name);
        unit.setStatus(status);
        unit.setProgTotal(2L);
        unit.setProgSuccess(1L);
        unit.setProgFail(0L);
        // Units start 3 s earlier and get no end time.
        unit.setStartTime(new Date(System.currentTimeMillis() - 3_000));
        taskDataUnitDao.insert(unit);
        return unit;
    }

    private ImpTaskData data(ImpTask task, ImpTaskDataUnit unit, String name, int status, String failMsg) {
        ImpTaskData data = new ImpTaskData();
        data.setTaskId(task.getId());
        data.setTaskUnitId(unit.getId());
        data.setDataName(name);
        data.setStatus(status);
        data.setProgTotal(10L);
        // Items count 10 rows, all succeeded only in status 3.
        data.setProgSuccess(status == 3 ? 10L : 0L);
        data.setProgFail(0L);
        data.setFailMsg(failMsg);
        taskDataDao.insert(data);
        return data;
    }

    private static ImpTaskEditDTO edit(Long taskId) {
        ImpTaskEditDTO edit = new ImpTaskEditDTO();
        edit.setTaskId(taskId);
        edit.setName("新名称");
        edit.setDataDuplicateStrategy(2);
        edit.setAutoCreateIndex(true);
        return edit;
    }

    private static List<Long> ids(PageList<ImpTaskDTO> page) {
        return page.getList().stream().map(ImpTaskDTO::getId).collect(Collectors.toList());
    }
}
