/*
 * Coordinates import tasks by handing creation, execution and stopping to ImportTaskManager, and
 * by reading and updating task, data-unit and data rows through three DAOs. It turns those rows
 * into DTOs that carry progress percentages and elapsed times, and groups data rows under their
 * unit in tree and result views. Each method that changes tasks clears the whole importTaskCache.
 * The cached read methods keep a result only when their unless condition finds no item in certain
 * statuses. Paged reads use PageHelper with a zero-based page index, and task lists are narrowed
 * by user name for callers who are not admins.
 */
package com.garralin.webstore.input.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.util.DateTimeUtil;
import com.garralin.adf.dms.common.util.DownloadUtil;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.license.LicenseCheckAnnotation;
import com.garralin.adf.dms.config.properties.UserRightProperties;
import com.garralin.adf.dms.config.service.LoginUserService;
import com.garralin.adf.gis.basic.PageList;
import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.constant.TaskStatusEnum;
import com.garralin.webstore.input.dao.ImpTaskDao;
import com.garralin.webstore.input.dao.ImpTaskDataDao;
import com.garralin.webstore.input.dao.ImpTaskDataUnitDao;
import com.garralin.webstore.input.dto.ImpTaskCreateDTO;
import com.garralin.webstore.input.dto.ImpTaskDTO;
import com.garralin.webstore.input.dto.ImpTaskDataResultDTO;
import com.garralin.webstore.input.dto.ImpTaskEditDTO;
import com.garralin.webstore.input.dto.ImpTaskItemDTO;
import com.garralin.webstore.input.dto.ImpTaskLogDTO;
import com.garralin.webstore.input.dto.ImpTaskSataResultDTO;
import com.garralin.webstore.input.entity.ImpTask;
import com.garralin.webstore.input.entity.ImpTaskData;
import com.garralin.webstore.input.entity.ImpTaskDataUnit;
import com.garralin.webstore.input.manager.ImportTaskLogManager;
import com.garralin.webstore.input.manager.ImportTaskManager;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 导入任务服务
 */
@Service
@LicenseCheckAnnotation(moduleIds = 65044)
public class ImpTaskService {

    private static final Logger log = LoggerFactory.getLogger(ImpTaskService.class);

    @Resource
    private ImpTaskDao taskDao;
    @Resource
    private ImpTaskDataUnitDao taskDataUnitDao;
    @Resource
    private ImpTaskDataDao taskDataDao;
    @Resource
    private ImportTaskManager taskManager;
    @Resource
    private ImportTaskLogManager taskLogManager;
    @Resource
    private LoginUserService loginUserService;
    /**
     * Supplies the comma-separated admin role ids that isAdmin compares against the caller's
     * roles.
     */
    @Resource
    private UserRightProperties userRightProperties;

    /**
     * 创建任务
     *
     * @param taskCreateDTO
     * @return
     */
    @CacheEvict(value = "importTaskCache", allEntries = true)
    public Long createTask(ImpTaskCreateDTO taskCreateDTO) {
        //创建任务
        ImpTask impTask = taskManager.createTask(taskCreateDTO);

        // Boolean.TRUE.equals treats a null start flag as false, so the task is only created. This
        // call stays inside the object and bypasses the Spring proxy, so startTask's own eviction
        // does not run here; this method's eviction covers it.
        if (Boolean.TRUE.equals(taskCreateDTO.getStartTask())) {
            //执行任务
            startTask(impTask.getId());
        }
        return impTask.getId();
    }

    /**
     * 执行任务
     *
     * @param taskId
     */
    @CacheEvict(value = "importTaskCache", allEntries = true)
    public void startTask(Long taskId) {
        ImpTask impTask = taskDao.selectByPrimaryKey(taskId);
        // Assert.notNull throws IllegalArgumentException with this message when no task has the
        // id, before any status is reset.
        Assert.notNull(impTask, "任务不存在");
        //重置数据分幅和图层的状态
        taskDataUnitDao.resetStatus(taskId);
        // Both resets run before excuteTask, so units and data rows left from an earlier run are
        // back at their reset state when the manager starts.
        taskDataDao.resetStatus(taskId);
        //执行任务
        taskManager.excuteTask(impTask);
    }

    /**
     * 停止任务
     *
     * @param taskId
     */
    @CacheEvict(value = "importTaskCache", allEntries = true)
    public void stopTask(Long taskId) {
        // Only delegates to the manager; the eviction makes later list and detail reads query
        // again.
        taskManager.stopTask(taskId);
    }

    /**
     * 删除任务
     *
     * @param taskId
     */
    @CacheEvict(value = "importTaskCache", allEntries = true)
    public void deleteTask(Long taskId) {
        ImpTask impTask = taskDao.selectByPrimaryKey(taskId);
        // An unknown id is ignored without error; only a task whose status equals Processing is
        // refused, and a task in any other status is deleted.
        if (impTask != null) {
            if (impTask.getStatus() == TaskStatusEnum.Processing.getValue()) {
                throw new RuntimeException("任务正在执行，不能删除");
            } else {
                //删除任务
                taskDao.deleteByPrimaryKey(taskId);
            }
        }
    }

    /**
     * 清除导入任务服务相关缓存
     */
    @CacheEvict(value = "importTaskCache", allEntries = true)
    public void disableCache() {

    }

    /**
     * 修改任务基本信息
     *
     * @param taskEditDTO
     */
    @CacheEvict(value = "importTaskCache", allEntries = true)
    public void updateTaskBasicInfo(ImpTaskEditDTO taskEditDTO) {
        ImpTask impTask = taskDao.selectByPrimaryKey(taskEditDTO.getTaskId());
        Assert.notNull(impTask, "任务不存在");
        // Same guard as deleteTask: a Processing task cannot be edited.
        if (impTask.getStatus() == TaskStatusEnum.Processing.getValue()) {
            throw new RuntimeException("任务正在执行，不能修改");
        } else {
            // Only id, name, desc and sourceParams are set on a fresh entity, so the selective
            // update leaves every field that stays null on newTask unchanged in the stored row.
            ImpTask newTask = new ImpTask();
            newTask.setId(taskEditDTO.getTaskId());
            newTask.setName(taskEditDTO.getName());
            newTask.setDesc(taskEditDTO.getDesc());

            JSONObject sourceParams;
            // Keeps every existing key of the stored sourceParams JSON and overwrites just the two
            // edited keys; a blank stored value starts from an empty object.
            if (StringUtil.isEmptyOrWhiteSpace(impTask.getSourceParams())) {
                sourceParams = new JSONObject();
            } else {
                sourceParams = JSONObject.parseObject(impTask.getSourceParams());
            }
            sourceParams.put("dataDuplicateStrategy", taskEditDTO.getDataDuplicateStrategy());
            sourceParams.put("autoCreateIndex", taskEditDTO.getAutoCreateIndex());
            newTask.setSourceParams(sourceParams.toJSONString());

            taskDao.updateByPrimaryKeySelective(newTask);
        }
    }

    /**
     * 查询任务列表
     *
     * @param pageIndex
     * @param rows
     * @param status    状态
     * @param keyword   关键字
     * @return
     */
    @Cacheable(value = "importTaskCache", unless = "#result.list.^[status == 1 || status == 2] != null", keyGenerator = "customUserKeyGenerator")
    public PageList<ImpTaskDTO> list(int pageIndex, int rows, String status, String keyword, String taskTypes) {
        // PageHelper pages are one-based, so pageIndex 0 becomes page 1. startPage applies to the
        // next MyBatis query on this thread, which is meant to be selectByStatus.
        PageHelper.startPage(pageIndex + 1, rows);
        List<Long> statusList = null;
        // A null list means no status filter; each comma-separated part goes through Long.valueOf,
        // so "1,2" becomes [1, 2].
        if (StringUtil.isNotEmpty(status)) {
            statusList = StringUtil.split(
                    status, ",", Long::valueOf);
        }

        // 增加taskTypes筛选，多个用,分割
        List<String> taskTypeList = new ArrayList<>();
        if (!StringUtil.isEmptyOrWhiteSpace(taskTypes)) {
            // Arrays.asList gives a fixed-size list backed by the split array; with no types
            // given, an empty list is passed instead.
            taskTypeList = Arrays.asList(taskTypes.split(","));
        }

        // 获取当前用户信息,以用户名进行权限过滤
        String userName = "";
        // Any failure in this block is logged and rethrown as one RuntimeException, including a
        // thread with no bound request and the Assert on a missing user.
        try {
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletRequest request = servletRequestAttributes.getRequest();
            LoginUserInfo userInfo = loginUserService.getUserInfo(request);
            Assert.notNull(userInfo, "未获取到登录用户");
            // 非管理员才使用用户名进行权限过滤，管理员可以查看全部
            if (!"admin".equals(userInfo.getUserId()) && !isAdmin(userInfo)) {
                // The user id "admin" and any user isAdmin accepts keep the initial empty value;
                // every other user is filtered by their own user name.
                userName = userInfo.getUserName();
            }
        } catch (Exception e) {
            log.error("获取用户信息失败！", e);
            throw new RuntimeException("获取用户信息失败！", e);
        }

        List<ImpTask> impTasks = taskDao.selectByStatus(statusList, keyword, taskTypeList, userName);
        // PageInfo reads the total count that PageHelper attached to the returned page list, not
        // just the size of this page.
        PageInfo pageInfo = new PageInfo(impTasks);

        List<ImpTaskDTO> impTaskDTOS = ListUtil.convertAll(impTasks, t -> toTaskDTO(t));
        // Cached under a per-user key only when the SpEL selection ^[...] finds no task with
        // status 1 or 2; otherwise the list is rebuilt on every call.
        return new PageList(impTaskDTOS, pageInfo.getTotal());
    }

    /**
     * 任务数据和图层树形列表查询
     *
     * @param pageIndex
     * @param rows
     * @param taskId    任务ID
     * @param status    状态
     * @param keyword   关键字
     * @return
     */
    @Cacheable(value = "importTaskCache", unless = "#result.list.^[status == 1 || status == 2] != null", keyGenerator = "customKeyGenerator")
    public PageList<ImpTaskItemDTO> listDataUnit(int pageIndex, int rows, Long taskId, String status, String keyword) {
        // Same zero-based to one-based page shift; the result is cached only when no unit on the
        // page has status 1 or 2.
        PageHelper.startPage(pageIndex + 1, rows);
        List<Long> statusList = null;
        if (StringUtil.isNotEmpty(status)) {
            statusList = StringUtil.split(
                    status, ",", Long::valueOf);
        }
        List<ImpTaskDataUnit> impTaskDataUnits = taskDataUnitDao.selectByTaskId(taskId, statusList, keyword);
        PageInfo pageInfo = new PageInfo(impTaskDataUnits);
        // The total is taken from the paged query before clearPage, so pagination cannot reach
        // selectByTaskUnitIds and all data rows of the page's units are loaded.
        long total = pageInfo.getTotal();

        //重置分页
        PageHelper.clearPage();

        //获取树形结构需要的分幅ID
        List<Long> ids = ListUtil.convertAll(impTaskDataUnits, t -> t.getId());
        List<ImpTaskItemDTO> impTaskUnitDTOS = new ArrayList<>();
        // An empty page returns early with the count still set, which avoids querying data rows
        // with an empty id list.
        if (ids == null || ids.size() == 0) {
            return new PageList(impTaskUnitDTOS, total);
        }

        //获取分幅下的所有图层
        List<ImpTaskData> impTaskDatas = taskDataDao.selectByTaskUnitIds(ids);

        //构造树形结构
        impTaskDataUnits.forEach(unit -> {
            ImpTaskItemDTO taskUnitDTO = new ImpTaskItemDTO();
            // copyProperties fills same-named properties first; type, key, name, progress and time
            // cost are then set explicitly.
            BeanUtils.copyProperties(unit, taskUnitDTO);
            taskUnitDTO.setType(TaskItemTypeEnum.TaskUnit.getValue());
            //节点key
            taskUnitDTO.setKey(taskUnitDTO.getType() + "-" + unit.getId());
            taskUnitDTO.setName(unit.getUnitName());
            //进度
            taskUnitDTO.setProgress(getDataProgress(
                    unit.getStatus(), unit.getProgSuccess(), unit.getProgFail(), unit.getProgTotal()));
            //已耗时
            if (unit.getStartTime() != null) {
                // An item without an end time measures elapsed time up to now, so the value grows
                // on each uncached call.
                Date endTime = unit.getEndTime() == null ? new Date() : unit.getEndTime();
                taskUnitDTO.setTimeCost(DateTimeUtil.getTimeIntervalStr(unit.getStartTime(), endTime));
            }

            // 下级数据
            taskUnitDTO.setChildren(
                    impTaskDatas.stream().filter(data -> data.getTaskUnitId().equals(unit.getId()))
                            .map(data -> {
                                // Each unit scans the whole batch of data rows for its children,
                                // so the work grows with units times data rows; rows with another
                                // taskUnitId are skipped.
                                ImpTaskItemDTO taskDataDTO = new ImpTaskItemDTO();
                                BeanUtils.copyProperties(data, taskDataDTO);
                                taskDataDTO.setType(TaskItemTypeEnum.TaskData.getValue());
                                //节点key
                                taskDataDTO.setKey(taskDataDTO.getType() + "-" + data.getId());
                                taskDataDTO.setName(data.getDataName());
                                taskDataDTO.setProgress(getDataProgress(
                                        data.getStatus(), data.getProgSuccess(), data.getProgFail(), data.getProgTotal()));

                                if (data.getStartTime() != null) {
                                    Date endTime = data.getEndTime() == null ? new Date() : data.getEndTime();
                                    taskDataDTO.setTimeCost(DateTimeUtil.getTimeIntervalStr(data.getStartTime(), endTime));
                                }
                                return taskDataDTO;
                            })
                            .collect(Collectors.toList())
            );
            impTaskUnitDTOS.add(taskUnitDTO);
        });
        return new PageList(impTaskUnitDTOS, total);
    }

    /**
     * 获取导入任务详情
     *
     * @param id        任务ID
     * @param withUnit  是否包含分幅和图层数据
     * @param pageIndex
     * @param rows
     * @param status    状态
     * @param keyword
     * @return
     */
    @Cacheable(value = "importTaskCache", unless = "#result.status != 3 && #result.status != 4", keyGenerator = "customKeyGenerator")
    public ImpTaskDTO getTask(Long id, Boolean withUnit, int pageIndex, int rows, String status, String keyword) {
        // Cached only when the task status is 3 or 4; any other status makes every call query
        // again.
        ImpTask impTask = taskDao.selectByPrimaryKey(id);
        Assert.notNull(impTask, "任务不存在");
        ImpTaskDTO dto = toTaskDTO(impTask);
        // withUnit is unboxed, so it must not be null.
        if (withUnit) {
            // A call within the same object bypasses the proxy, so listDataUnit's own cache is not
            // consulted; the unit page is cached only as part of this DTO.
            dto.setUnits(listDataUnit(pageIndex, rows, id, status, keyword));
        }
        return dto;
    }

    /**
     * Overload that adds two summary sentences instead of the unit tree, cached under the same
     * status 3 or 4 rule.
     */
    @Cacheable(value = "importTaskCache", unless = "#result.status != 3 && #result.status != 4", keyGenerator = "customKeyGenerator")
    public ImpTaskDTO getTask(Long id) {
        ImpTask impTask = taskDao.selectByPrimaryKey(id);
        Assert.notNull(impTask, "任务不存在");
        ImpTaskDTO dto = toTaskDTO(impTask);
        // The stat DTOs supply count, success and error, which %d formats into the unit sentence
        // and the data sentence.
        ImpTaskSataResultDTO unitStatResult = taskDataUnitDao.selectTaskDataStatResult(id);
        String unitMsg = String.format("累计读取%d个数据单元，入库成功%d个，入库失败%d个。",
                unitStatResult.getCount(),
                unitStatResult.getSuccess(),
                unitStatResult.getError());

        ImpTaskSataResultDTO dataStatResult = taskDataDao.selectTaskDataStatResult(id);
        String dataMsg = String.format("累计读取%d个图层数据，其中入库成功%d个，入库失败%d个。",
                dataStatResult.getCount(),
                dataStatResult.getSuccess(),
                dataStatResult.getError());

        dto.setUnitImportResult(unitMsg);
        dto.setDataImportResult(dataMsg);

        return dto;
    }

    /**
     * 获取任务日志
     *
     * @param id   任务ID
     * @param type 任务项类型
     * @return
     */
    public List<ImpTaskLogDTO> getTaskLog(Long id, TaskItemTypeEnum type) {
        // Uncached; log reading is left entirely to the log manager.
        return taskLogManager.getTaskLog(id, type);
    }

    /**
     * 查询任务数据导入结果
     *
     * @param taskId
     * @param pageIndex
     * @param rows
     * @param status
     * @param keyword
     * @return
     */
    @Cacheable(value = "importTaskCache", unless = "#result.list.^[result == '执行中' || result == '待执行'] != null", keyGenerator = "customKeyGenerator")
    public PageList<ImpTaskDataResultDTO> getTaskDataResults(Long taskId, int pageIndex, int rows, String status, String keyword) {
        // Cached only when no group's result label is 执行中 or 待执行, the labels getResultStatus gives
        // to processing units and to units in unmapped states.
        PageHelper.startPage(pageIndex + 1, rows);
        List<Long> statusList = null;
        if (StringUtil.isNotEmpty(status)) {
            statusList = StringUtil.split(
                    status, ",", Long::valueOf);
        }
        PageInfo<ImpTaskDataUnit> pageInfo = new PageInfo(taskDataUnitDao.selectByTaskId(taskId, statusList, keyword));
        //获取分幅数据
        List<Long> unitIdList = ListUtil.convertAll(pageInfo.getList(), ImpTaskDataUnit::getId);
        List<ImpTaskDataResultDTO> results = new ArrayList<>();
        if (unitIdList.size() == 0) {
            return new PageList(results, pageInfo.getTotal());
        }
        // The page set by startPage was used by the previous query, so this batch query returns
        // every data row of the page's units.
        List<ImpTaskData> allData = taskDataDao.selectByTaskUnitIds(unitIdList);
        pageInfo.getList().forEach(unit -> {
            ImpTaskDataResultDTO groupDTO = new ImpTaskDataResultDTO();
            groupDTO.setUuid("unit-" + unit.getId());
            groupDTO.setName(unit.getUnitName());

            // Picks this unit's rows from the batch; each becomes a child row labelled with the
            // unit's name.
            List<ImpTaskData> dataList = ListUtil.findAll(allData, f -> unit.getId().equals(f.getTaskUnitId()));
            groupDTO.setDatas(ListUtil.convertAll(dataList, f -> this.convertDataResultDTO(unit.getUnitName(), f)));

            List<String> errorData = new ArrayList<>();
            long successCount = 0;
            // For example, rows that failed, succeeded and are processing give a message with the
            // failed row's name, successCount 1 and totalCount 3; statuses other than the two
            // finished ones count only toward the total.
            for (ImpTaskData data : dataList) {
                if (TaskStatusEnum.FinishedFailed.getValue() == data.getStatus()) {
                    errorData.add(data.getDataName());
                } else if (TaskStatusEnum.FinishedSuccessed.getValue() == data.getStatus()) {
                    successCount++;
                }
            }
            groupDTO.setMessage(String.join(",", errorData));

            // Converts the int row count to the long the DTO expects.
            groupDTO.setTotalCount(Long.parseLong(dataList.size() + ""));
            groupDTO.setSuccessCount(successCount);
            // The group's label comes from the unit's own status, not from its data rows.
            groupDTO.setResult(this.getResultStatus(unit.getStatus()));

            results.add(groupDTO);
        });
        return new PageList(results, pageInfo.getTotal());
    }

    /**
     * Builds one child row; the data- uuid prefix keeps these rows apart from the unit- group
     * rows.
     */
    private ImpTaskDataResultDTO convertDataResultDTO(String unitName, ImpTaskData taskData) {
        ImpTaskDataResultDTO dto = new ImpTaskDataResultDTO();
        dto.setUnitName(unitName);
        dto.setUuid("data-" + taskData.getId());
        dto.setName(taskData.getDataName());
        dto.setMessage(taskData.getFailMsg());
        dto.setTotalCount(taskData.getProgTotal());
        dto.setSuccessCount(taskData.getProgSuccess());
        dto.setResult(this.getResultStatus(taskData.getStatus()));
        return dto;
    }

    /**
     * Maps Processing, FinishedSuccessed and FinishedFailed to labels and every other status to
     * 待执行; getTaskDataResults's cache condition tests these labels.
     */
    private String getResultStatus(Integer status) {
        TaskStatusEnum statusEnum = TaskStatusEnum.getByValue(status);
        switch (statusEnum) {
            case Processing:
                return "执行中";
            case FinishedSuccessed:
                return "成功";
            case FinishedFailed:
                return "失败";
            default:
                return "待执行";
        }
    }

    /**
     * 导出任务数据结果
     *
     * @param taskId
     */
    public void exportTaskDataResults(Long taskId) {
        ImpTask task = taskDao.selectByPrimaryKey(taskId);
        Assert.notNull(task, "任务不存在");
        String filename = String.format("%s.xls", task.getName());
        // Rows come from one unpaged DAO query over the whole task, not from the paged method
        // above.
        List<ImpTaskDataResultDTO> resultDTOS = taskDataDao.selectTaskDataResults(taskId);

        List<List<Object>> dataList = new ArrayList<>();
        // The header row comes first, and each data row lists its values in the same column order.
        dataList.add(Arrays.asList("分幅名称", "数据名称", "数据总数", "成功数量", "结果", "错误信息"));
        for (ImpTaskDataResultDTO resultDTO : resultDTOS) {
            dataList.add(Arrays.asList(
                    resultDTO.getUnitName(),
                    resultDTO.getName(),
                    resultDTO.getTotalCount().toString(),
                    resultDTO.getSuccessCount().toString(),
                    resultDTO.getResult(),
                    resultDTO.getMessage()));
        }
        // The spreadsheet is named after the task name with an .xls suffix.
        DownloadUtil.downloadExcelFile(filename, dataList);
    }

    private ImpTaskDTO toTaskDTO(ImpTask impTask) {
        ImpTaskDTO taskDTO = new ImpTaskDTO();
        // Copies same-named fields, then overrides progress and time cost with computed values.
        BeanUtils.copyProperties(impTask, taskDTO);

        taskDTO.setProgress(getDataProgress(
                impTask.getStatus(), impTask.getProgSuccess(), impTask.getProgFail(), impTask.getProgTotal()));

        if (impTask.getStartTime() != null) {
            Date endTime = impTask.getEndTime() == null ? new Date() : impTask.getEndTime();
            taskDTO.setTimeCost(DateTimeUtil.getTimeIntervalStr(impTask.getStartTime(), endTime));
        }
        return taskDTO;
    }

    private int getDataProgress(Integer status, Long success, Long fail, Long total) {
        // Null counts are treated as 0 before any arithmetic.
        success = (success == null) ? 0 : success;
        fail = (fail == null) ? 0 : fail;
        total = (total == null) ? 0 : total;

        // A successful item with no total counts as complete. With a zero total in other cases the
        // double division gives NaN for 0/0, which casts to 0, or Infinity, which casts to
        // Integer.MAX_VALUE and is then clamped to 100.
        if (status == TaskStatusEnum.FinishedSuccessed.getValue() && total == 0) {
            return 100;
        }

        // Failed items count as processed: success 30, fail 10, total 80 gives 40 * 100.0 / 80 =
        // 50.
        int progress = (int) ((success + fail) * 100.0 / total);
        // Clamps to 0..100 in case the counts exceed the total.
        progress = (progress > 100) ? 100 : progress;
        return (progress < 0) ? 0 : progress;
    }

    public Boolean isAdmin(LoginUserInfo userInfo) {
        if(userInfo == null){
            return false;
        }
        // 租户管理员处理
        if (Boolean.TRUE.equals(userInfo.getTenantAdmin())) {
            // A tenant admin is accepted without checking roles.
            return true;
        }
        //系统超级管理员
        String currentRoles = userInfo.getRoleId();
        // Wrapping the role list in commas lets each admin id be matched as a whole token, so role
        // 17 does not match admin id 7.
        currentRoles = "," + currentRoles + ",";

        String adminRoles = userRightProperties.getAdminRoleId();
        if (StringUtils.endsWith(adminRoles, ",")) {
            // Strips one trailing comma so the configured list splits into clean ids.
            adminRoles = adminRoles.substring(0, adminRoles.length() - 1);
        }
        String[] adminRoleArr = adminRoles.split(",");
        for (int i = 0; i < adminRoleArr.length; i++) {
            // Empty ids from doubled commas are skipped. For example, roles "3,7" become ",3,7,"
            // and admin ids "7," become "7", so ",7," matches.
            if(!adminRoleArr[i].isEmpty() && currentRoles.contains("," + adminRoleArr[i] + ",")) {
                return true;
            }
        }
        return false;
    }
}
