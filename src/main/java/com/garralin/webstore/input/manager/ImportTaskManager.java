/*
 * Creates data-import tasks and runs them in two thread-pool stages. createTask stores the task,
 * lets an import plugin scan its source, and writes one row for each scanned data unit and each
 * data item. excuteTask later queues the task on one pool; that worker gives each pending unit its
 * own plugin instance and hands it to a second pool. The static runningTasks map, keyed by task
 * id, holds a RunningDataTask from plugin setup until completion. Its lock-guarded counters let
 * the task worker wait until every unit has reported success or failure, and stopTask either
 * aborts a registered task's plugins or marks an unregistered task failed in storage.
 */
package com.garralin.webstore.input.manager;

import cn.hutool.system.SystemUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.service.LoginUserService;
import com.garralin.adf.dms.config.util.ThreadLocalUtil;
import com.garralin.adf.gis.basic.RefObject;
import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.constant.TaskLogLevelEnum;
import com.garralin.webstore.input.constant.TaskStatusEnum;
import com.garralin.webstore.input.dao.ImpTaskDao;
import com.garralin.webstore.input.dao.ImpTaskDataDao;
import com.garralin.webstore.input.dao.ImpTaskDataUnitDao;
import com.garralin.webstore.input.dto.ImpSchemaDTO;
import com.garralin.webstore.input.dto.ImpTaskCreateDTO;
import com.garralin.webstore.input.entity.ImpTask;
import com.garralin.webstore.input.entity.ImpTaskData;
import com.garralin.webstore.input.entity.ImpTaskDataUnit;
import com.garralin.webstore.input.event.ImportTaskCreatedEvent;
import com.garralin.webstore.input.event.ImportTaskFinishedEvent;
import com.garralin.webstore.input.event.ImportTaskRunningEvent;
import com.garralin.webstore.input.event.ImportTaskStoppedEvent;
import com.garralin.webstore.input.plugin.IImportPlugin;
import com.garralin.webstore.input.plugin.PluginManager;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.IImportUnit;
import com.garralin.webstore.input.plugin.event.ImportLogEventArgs;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.service.ImpSchemeService;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class ImportTaskManager {

    private static final Logger log = LoggerFactory.getLogger(ImportTaskManager.class);

    @Resource
    private ImpSchemeService schemeService;

    @Resource
    private ImpTaskDao taskDao;

    @Resource
    private ImpTaskDataUnitDao taskDataUnitDao;

    @Resource
    private ImpTaskDataDao taskDataDao;

    @Resource
    private ImportTaskLogManager taskLogManager;

    @Resource
    private ImportTaskUnitManager taskUnitManager;

    @Resource
    private LoginUserService loginUserService;

    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    /**
     * Pool that runs single data units; the task worker checks its queue's remaining capacity
     * before each submission.
     */
    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutorData;

    /**
     * Pool that runs whole tasks; its maximum pool size also caps how many registered tasks
     * excuteTask accepts.
     */
    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor = null;

    /**
     * Static, so every instance shares it. An entry exists from the moment excuteTaskInThread
     * creates a task's plugin until that method's finally block, and stopTask decides between
     * aborting and a storage-only stop by looking here.
     */
    private static Map<Long, RunningDataTask> runningTasks = new ConcurrentHashMap<>();

    /**
     * 创建数据入库任务，并进行数据扫描
     */
    @Transactional(rollbackFor = Exception.class)
    public ImpTask createTask(ImpTaskCreateDTO taskCreateDTO) {
        ImpSchemaDTO impSchemaDTO = schemeService.getSchemaDetail(taskCreateDTO.getSchemaId());
        // Checked before anything is written, so a schema without a plugin fails without inserting
        // a task.
        Assert.notNull(impSchemaDTO.getPlugin(), "未获取到入库插件");
        String userName = taskCreateDTO.getCreateUser();
        //创建任务
        ImpTask impTask = new ImpTask();
        impTask.setName(taskCreateDTO.getName());
        impTask.setDesc(taskCreateDTO.getDesc());
        impTask.setSchemaId(taskCreateDTO.getSchemaId());
        impTask.setSourceParams(taskCreateDTO.getSourceParams());
        impTask.setSettingParams(taskCreateDTO.getSettingParams());
        impTask.setCreateTime(new Date());
        impTask.setCreateUser(userName);
        impTask.setStatus(TaskStatusEnum.Ready.getValue());
        impTask.setProgTotal(0L);
        impTask.setProgSuccess(0L);
        impTask.setProgFail(0L);
        // A null or blank task type falls back to "0".
        if(StringUtil.isEmptyOrWhiteSpace(taskCreateDTO.getTaskType())){
            impTask.setTaskType("0");
        }else{
            impTask.setTaskType(taskCreateDTO.getTaskType());
        }
        // The task is inserted first so its id exists for the unit and data rows written during
        // the scan; when the RuntimeException below propagates, rollbackFor makes Spring roll back
        // the transaction.
        taskDao.insert(impTask);

        //扫描数据单元和数据
        try{
            IImportPlugin importPlugin = PluginManager.createImportPlugin(impSchemaDTO.getPlugin());
            importPlugin.initialize(taskCreateDTO.getSourceParams(), impSchemaDTO.getParamValues(), taskCreateDTO.getSettingParams());
            scan(impTask, importPlugin);
        }catch(Exception e){
            log.error("数据扫描失败", e);
            // Any error in creating the plugin, initializing it or scanning, including the
            // empty-scan check, surfaces as a RuntimeException carrying the original message.
            throw new RuntimeException("数据扫描失败,"+ e.getMessage());
        }

        JSONObject sourceParams;
        if(StringUtil.isEmptyOrWhiteSpace(taskCreateDTO.getSourceParams())){
            sourceParams = new JSONObject();
        }else{
            sourceParams = JSONObject.parseObject(taskCreateDTO.getSourceParams());
        }
        //以下是入库类必备的2个参数
        sourceParams.putIfAbsent("taskId", impTask.getId());
        // putIfAbsent keeps any taskId or importUser the caller already supplied; a null or blank
        // source string starts from an empty JSON object.
        sourceParams.putIfAbsent("importUser", userName);
        impTask.setSourceParams(sourceParams.toJSONString());
        // This update also persists progTotal, which scan set to the number of units found.
        taskDao.updateByPrimaryKey(impTask);

        // Published only after both writes, so listeners see the final source parameters and
        // progTotal.
        applicationEventPublisher.publishEvent(new ImportTaskCreatedEvent(this, impTask, impSchemaDTO));

        return impTask;
    }

    //region 任务扫描
    private void scan(ImpTask impTask, IImportPlugin importPlugin){
        // The counters sit in RefObject holders because the listener lambda below cannot reassign
        // captured local variables.
        RefObject<Integer> unitCount = new RefObject<>(0);
        RefObject<Integer> dataCount = new RefObject<>(0);
        // The plugin invokes this listener for each unit it reports during scanData below; every
        // call writes the unit row and then each of its data rows.
        importPlugin.addScanDataUnitListener(dataUnitArgs -> {
            IImportUnit dataUnit = dataUnitArgs.getImportUnit();
            ImpTaskDataUnit taskDataUnit = new ImpTaskDataUnit();
            taskDataUnit.setTaskId(impTask.getId());
            taskDataUnit.setUnitName(dataUnit.getName());
            taskDataUnit.setStatus(TaskStatusEnum.Ready.getValue());
            // A unit's own total is its number of data items, while the task's total is set from
            // the unit count.
            taskDataUnit.setProgTotal((long) dataUnitArgs.getImportDataList().size());
            taskDataUnit.setProgSuccess(0L);
            taskDataUnit.setProgFail(0L);
            taskDataUnitDao.insert(taskDataUnit);
            dataUnit.setTaskId(impTask.getId());
            // The unit row's id, read after the insert, is given to the plugin's unit object and,
            // below, to each data item as its unit id, which links the plugin's records to the
            // task tables.
            dataUnit.setId(taskDataUnit.getId());
            dataUnit.insert();

            for(IImportData data : dataUnitArgs.getImportDataList()){
                ImpTaskData taskData = new ImpTaskData();
                taskData.setTaskId(impTask.getId());
                taskData.setTaskUnitId(taskDataUnit.getId());
                taskData.setDataName(data.getName());
                taskData.setStatus(TaskStatusEnum.Ready.getValue());
                taskData.setProgTotal(0L);
                taskData.setProgSuccess(0L);
                taskData.setProgFail(0L);
                taskDataDao.insert(taskData);

                data.setTaskId(impTask.getId());
                data.setId(taskData.getId());
                data.setUnitId(dataUnit.getId());
                data.insert();
                dataCount.set(dataCount.get()+1);
            }

            unitCount.set(unitCount.get()+1);
        });
        importPlugin.scanData();
        // Example: a plugin that reports units of 2, 0 and 5 items gives unitCount 3 and dataCount
        // 7. The scan fails only when dataCount is 0, and only if the plugin disallows empty
        // tasks.
        if(!importPlugin.allowEmptyTask() && dataCount.get()==0) {
            throw new RuntimeException("未扫描到数据");
        }

        // progTotal counts units, not data items, because execution later records one success or
        // failure per unit.
        impTask.setProgTotal((long)unitCount.get());
        writeLog(impTask.getId(), String.format("扫描到数据单元%d个，数据%d个", unitCount.get(), dataCount.get()));
    }
    //endregion

    //region 任务执行

    class RunningDataUnit {
        /**
         * Pairs a unit row with its parent task's run state and with a plugin instance created
         * only for this unit.
         */
        public RunningDataTask runningDataTask;
        public ImpTaskDataUnit taskUnit;
        public IImportPlugin importPlugin;
    }

    /**
     * Run state shared by the task worker and all its unit workers. lock serializes updates to
     * progSuccess and progFail, and runningUnits lists the units whose plugins are executing so
     * that stopTask can abort them.
     */
    class RunningDataTask {
        public Lock lock = new ReentrantLock();
        public ImpTask impTask;
        /**
         * Starts at the task's stored progSuccess, so units that succeeded in an earlier run still
         * count toward progTotal.
         */
        public long progSuccess;
        public long progFail;
        public LoginUserInfo userInfo;
        public ImpSchemaDTO impSchemaDTO;
        public IImportPlugin importPlugin;
        public Queue<RunningDataUnit> runningUnits = new ConcurrentLinkedQueue<>();
    }

    /**
     * synchronized so that the running-count check and the status update happen for one caller at
     * a time. The check counts only tasks already registered in runningTasks, not tasks still
     * waiting in the pool queue.
     */
    public synchronized void excuteTask(ImpTask impTask){
        //同步检测是否可计算
        if (runningTasks.size() >= threadPoolTaskExecutor.getMaxPoolSize()) {
            throw new RuntimeException("正在运行的任务已达最大数量");
        }

        //同步更新taskDao任务状态
        impTask.setStatus(TaskStatusEnum.Waitting.getValue());
        // Waitting is stored before queueing; the worker switches it to Processing when it
        // actually starts.
        taskDao.updateStatus(impTask);

        //获取启动用户信息
        LoginUserInfo userInfo = ThreadLocalUtil.getCurrentUser();
        // The starting user is captured here, on the calling thread, because the pool threads have
        // no thread-local user or request. If no thread-local user exists, the lookup falls back
        // to the current servlet request, and any error there is only logged.
        if(userInfo==null) {
            try{
                ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
                HttpServletRequest request = servletRequestAttributes.getRequest();
                userInfo = loginUserService.getUserInfo(request);
                // Remote address and user agent are taken from the request only when the user info
                // lacks them.
                if(userInfo.getRequestRemoteAddr()==null){
                    userInfo.setRequestRemoteAddr(request.getRemoteAddr());
                }
                if(userInfo.getRequestUserAgent()==null){
                    userInfo.setRequestUserAgent(request.getHeader("User-Agent"));
                }
            }catch (Exception e){
                log.error("获取用户信息失败:" + e.getMessage());
            }
        }
        // When neither source gives a user, for example for a call outside a web request, the task
        // runs as a fixed admin user with this host's address and host name.
        if(userInfo==null) {
            userInfo = new LoginUserInfo();
            userInfo.setUserId("admin");
            userInfo.setUserName("admin");
            try{
                userInfo.setRequestRemoteAddr(InetAddress.getLocalHost().getHostAddress());
                userInfo.setRequestUserAgent(SystemUtil.getHostInfo().getName());
            }catch(Exception e){
                log.error("获取本机ip失败:" + e.getMessage());
            }
        }

        //通过线程池，启动计算任务
        RunningDataTask runningDataTask = new RunningDataTask();
        runningDataTask.impTask = impTask;
        runningDataTask.userInfo = userInfo;
        // The task runs asynchronously, so this method returns as soon as the task has been
        // submitted.
        threadPoolTaskExecutor.execute(() -> excuteTaskInThread(runningDataTask));
    }

    private void excuteTaskInThread(RunningDataTask runningTask) {
        boolean success = true;
        String errorMessage = null;
        ImpTask impTask = runningTask.impTask;
        ImpSchemaDTO impSchemaDTO = null;
        IImportPlugin importPlugin = null;
        try {
            // Restores, on this pool thread, the user that excuteTask captured; the finally block
            // removes it again.
            ThreadLocalUtil.addCurrentUser(runningTask.userInfo);
            //更新任务状态
            impTask.setStatus(TaskStatusEnum.Processing.getValue());
            impTask.setStartTime(new Date());
            impTask.setEndTime(null);
            // Only the failure count is reset; progSuccess keeps earlier successes so a rerun
            // continues from them.
            impTask.setProgFail(0L);
            impTask.setFailMsg(null);
            taskDao.updateStatus(impTask);
            //获取插件
            impSchemaDTO = schemeService.getSchemaDetail(impTask.getSchemaId());
            if(impSchemaDTO.getPlugin()==null){
                success = false;
                errorMessage = "入库插件不存在";
                writeLog(impTask.getId(), errorMessage);
                // The return still runs the finally block, which marks the task FinishedFailed
                // with errorMessage.
                return;
            }
            try {
                importPlugin = PluginManager.createImportPlugin(impSchemaDTO.getPlugin());
            } catch (Exception e) {
                success = false;
                errorMessage = "获取入库插件失败";
                log.error(errorMessage, e);
                writeLog(impTask.getId(), errorMessage);
                return;
            }
            runningTask.importPlugin = importPlugin;
            runningTask.impSchemaDTO = impSchemaDTO;
            runningTask.progFail = 0;
            runningTask.progSuccess = impTask.getProgSuccess();
            // Registered only after a plugin exists, so stopTask can abort it; a failure before
            // this point leaves the task unregistered.
            runningTasks.put(impTask.getId(), runningTask);

            applicationEventPublisher.publishEvent(new ImportTaskRunningEvent(this, impTask, impSchemaDTO));
            //初始化插件
            importPlugin.initialize(impTask.getSourceParams(), impSchemaDTO.getParamValues(), impTask.getSettingParams());
            // Plugin log events are forwarded, but the second writeLog stores only the task-level
            // ones.
            importPlugin.addImportLogListener(args -> writeLog(args));

            ExecuteResult preResult = importPlugin.prepareImport();
            if(!preResult.getSuccess()){
                success = false;
                errorMessage = "入库失败：" + preResult.getErrorMessage();
                log.error(errorMessage);
                writeLog(impTask.getId(), errorMessage);
                return;
            }

            //数据入库
            List<ImpTaskDataUnit> taskDataUnits = taskDataUnitDao.selectByTaskId(impTask.getId(), Arrays.asList((long) TaskStatusEnum.Ready.getValue(), (long) TaskStatusEnum.FinishedFailed.getValue()), null);
            for(ImpTaskDataUnit taskDataUnit : taskDataUnits){
                // Checked before each submission, so a stop halts the scheduling of further units.
                if(importPlugin.isStopped()){
                    success = false;
                    errorMessage = "入库中止";
                    writeLog(impTask.getId(), errorMessage);
                    return;
                }
                if (taskDataUnit.getStatus() == TaskStatusEnum.FinishedSuccessed.getValue())
                    continue;
                //创建临时插件
                IImportPlugin unitImportPlugin;
                try {
                    // A new plugin of the same class for each unit gives every unit worker its own
                    // instance, which excuteUnit initializes and disposes.
                    unitImportPlugin = PluginManager.createImportPlugin(importPlugin.getClass().getTypeName());
                } catch (Exception e) {
                    success = false;
                    errorMessage = "获取入库插件失败";
                    log.error(errorMessage, e);
                    writeLog(impTask.getId(), errorMessage);
                    return;
                }
                //启动入库子线程
                RunningDataUnit runningDataUnit = new RunningDataUnit();
                runningDataUnit.runningDataTask = runningTask;
                runningDataUnit.taskUnit = taskDataUnit;
                runningDataUnit.importPlugin = unitImportPlugin;

                boolean addPoolSuccess = false;
                while (!addPoolSuccess) {
                    try{
                        //如果当前队列中已经等待的任务数量已经和队列长度相同，让当前线程等待一会儿
                        if(threadPoolTaskExecutorData.getThreadPoolExecutor().getQueue().remainingCapacity()<=0){
                            Thread.sleep(1000);
                        }
                        //加入子线程到线程池
                        threadPoolTaskExecutorData.execute(() -> excuteUnit(runningDataUnit));
                        addPoolSuccess = true;
                    } catch (RejectedExecutionException rejectedExecutionException) {
                        if(runningTask.importPlugin.isStopped()){
                            success = false;
                            errorMessage = "入库中止";
                            writeLog(impTask.getId(), errorMessage);
                            return;
                        }
                        Thread.sleep(1000);
                    }
                }
            }

            //等待所有数据单元运行完毕
            while (runningTask.importPlugin.isStopped() || runningTask.progSuccess + runningTask.progFail < impTask.getProgTotal()) {
                if(runningTask.importPlugin.isStopped()){
                    success = false;
                    errorMessage = "入库中止";
                    writeLog(impTask.getId(), errorMessage);
                    return;
                }
                Thread.sleep(1000);
            }
            //完成
            importPlugin.importFinised();
            // A single failed unit makes the whole task FinishedFailed, even though every unit
            // ran.
            success = success && (runningTask.progFail <= 0);
        } catch (Exception e) {
            success = false;
            errorMessage = "入库失败，" + e.getMessage();
            log.error("入库失败", e);
            writeLog(impTask.getId(), errorMessage);
        } finally {
            try{
                if(importPlugin!=null){
                    // Disposes only the task-level plugin; each unit plugin is disposed by its own
                    // worker.
                    importPlugin.dispose();
                }
            }catch (Exception e){
                log.error("入库资源释放异常", e);
            }
            // Removal happens before the final status write, so a later stopTask call takes the
            // storage-only path.
            if(runningTasks.containsKey(impTask.getId())) runningTasks.remove(impTask.getId());
            if(success){
                impTask.setStatus(TaskStatusEnum.FinishedSuccessed.getValue());
            }else {
                impTask.setStatus(TaskStatusEnum.FinishedFailed.getValue());
            }
            impTask.setEndTime(new Date());
            impTask.setFailMsg(errorMessage);
            taskDao.updateStatus(impTask);

            // impSchemaDTO is still null here if loading the schema threw before it was assigned.
            applicationEventPublisher.publishEvent(new ImportTaskFinishedEvent(this, impTask, impSchemaDTO));
            // Clears the thread-local user so the pooled thread does not carry it into its next
            // task.
            ThreadLocalUtil.removeUser();
        }
    }

    private void excuteUnit(RunningDataUnit runningDataUnit){
        RunningDataTask runningTask = runningDataUnit.runningDataTask;
        // Checked against the task-level plugin. When it is stopped, this unit is neither run nor
        // counted, and the task worker's wait loop exits on the same stop flag.
        if (runningTask.importPlugin.isStopped())
            return;
        try {
            ThreadLocalUtil.addCurrentUser(runningTask.userInfo);
            ExecuteResult result;
            // A unit whose plugin fails to initialize or prepare is counted as failed below, so
            // the task's wait loop still reaches the total.
            try {
                runningDataUnit.importPlugin.initialize(runningTask.impTask.getSourceParams(), runningTask.impSchemaDTO.getParamValues(), runningTask.impTask.getSettingParams());
                result = runningDataUnit.importPlugin.prepareImport();
            } catch (Exception e) {
                log.error("入库失败", e);
                result = new ExecuteResult(e.getMessage());
            }
            if(!result.getSuccess()){
                String errorMessage = "入库失败：" + result.getErrorMessage();
                log.error(errorMessage);
                taskUnitManager.writeLog(runningDataUnit.taskUnit, errorMessage);
            } else {
                // Listed only while it is actually executing, so stopTask aborts just the running
                // units; the finally below removes it.
                runningTask.runningUnits.add(runningDataUnit);
                result = taskUnitManager.excuteDataUnit(runningDataUnit.importPlugin, runningDataUnit.taskUnit);
            }

            // The read-increment-write runs under the task lock, so concurrent units cannot lose
            // counts. With progSuccess 2 and progFail 1, a successful unit stores 3 and 1 to the
            // task row, then updates the shared fields that the wait loop reads.
            runningTask.lock.lock();
            try{
                long successCount = runningTask.progSuccess;
                long failCount = runningTask.progFail;
                if(result.getSuccess()){
                    successCount++;
                }else{
                    failCount++;
                }
                runningTask.impTask.setProgSuccess(successCount);
                runningTask.impTask.setProgFail(failCount);
                taskDao.updateStatus(runningTask.impTask);

                runningTask.progSuccess = successCount;
                runningTask.progFail = failCount;
            }finally {
                runningDataUnit.runningDataTask.lock.unlock();
                runningTask.runningUnits.remove(runningDataUnit);
            }
        } finally {
            try{
                if(runningDataUnit.importPlugin!=null){
                    // Each unit disposes its own plugin, whether it succeeded, failed or threw.
                    runningDataUnit.importPlugin.dispose();
                }
            }catch (Exception e){
                log.error("入库资源释放异常", e);
            }
            ThreadLocalUtil.removeUser();
        }
    }

    /**
     * 中止任务
     */
    public void stopTask(Long taskId) {
        // A registered task is stopped by aborting its running unit plugins and then the task
        // plugin; the workers see the stop through isStopped and finish the task themselves.
        if(runningTasks.containsKey(taskId)){
            RunningDataTask runningDataTask = runningTasks.get(taskId);
            for(RunningDataUnit unit : runningDataTask.runningUnits){
                if(unit.importPlugin!=null){
                    unit.importPlugin.abort();
                }
            }
            if(runningDataTask.importPlugin!=null){
                runningDataTask.importPlugin.abort();
            }
        }else{
            // An unregistered task, such as one not yet started or already finished, is stopped
            // only in storage: it is marked FinishedFailed, and resetStatus is called for its unit
            // and data rows.
            ImpTask impTask = taskDao.selectByPrimaryKey(taskId);
            if(impTask!=null){
                impTask.setStatus(TaskStatusEnum.FinishedFailed.getValue());
                impTask.setFailMsg("入库中止");
                taskDao.updateStatus(impTask);

                taskDataUnitDao.resetStatus(taskId);

                taskDataDao.resetStatus(taskId);
            }
        }

        // Published in both cases, including for an id with no stored task.
        applicationEventPublisher.publishEvent(new ImportTaskStoppedEvent(this, taskId));
    }
    //endregion

    //region Log方法
    private void writeLog(Long taskId, String content){
        // Writes a task-level log at Info, using the task id as both the owner and the item id.
        taskLogManager.writeLog(taskId, TaskItemTypeEnum.Task, taskId, TaskLogLevelEnum.Info, content);
    }

    private void writeLog(ImportLogEventArgs eventArgs){
        // Only task-type plugin events are stored; this method ignores other item types.
        if(eventArgs.getItemType()== TaskItemTypeEnum.Task){
            taskLogManager.writeLog(eventArgs.getItemId(), eventArgs);
        }
    }
    //endregion
}
