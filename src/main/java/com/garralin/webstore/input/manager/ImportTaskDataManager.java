/*
 * Runs the import of a single task data item through a plugin and keeps the item's row and the
 * task log in step. A run marks the item Processing and saves it, asks the plugin for the data by
 * the item's id, attaches progress and log listeners, checks the plugin's stop flag, executes, and
 * copies the result counts. A finally block then detaches the listeners and saves the final
 * status, end time and message. Listeners are attached per call and removed on every path, so a
 * plugin used for many items does not keep stale listeners.
 */
package com.garralin.webstore.input.manager;

import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.constant.TaskLogLevelEnum;
import com.garralin.webstore.input.constant.TaskStatusEnum;
import com.garralin.webstore.input.dao.ImpTaskDataDao;
import com.garralin.webstore.input.entity.ImpTaskData;
import com.garralin.webstore.input.plugin.IImportPlugin;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.event.IImportEventListener;
import com.garralin.webstore.input.plugin.event.ImportDataProgressEventArgs;
import com.garralin.webstore.input.plugin.event.ImportLogEventArgs;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;

import java.io.File;
import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ImportTaskDataManager {

    private static final Logger log = LoggerFactory.getLogger(ImportTaskDataManager.class);
    @Resource
    private ImpTaskDataDao taskDataDao;
    @Resource
    private ImportTaskLogManager taskLogManager;

    /**
     * 执行任务数据的入库，通过数据项的状态记录入库状态。
     *
     * @param importPlugin
     * @param taskData
     * @return 处理结果
     */
    public ExecuteResultDetail excuteData(IImportPlugin importPlugin, ImpTaskData taskData) {
        // Progress events go straight to the database, keyed by the id of the event's import data
        // rather than by taskData.
        IImportEventListener<ImportDataProgressEventArgs> progressEventListener =
                new IImportEventListener<ImportDataProgressEventArgs>() {
                    @Override
                    public void eventHandle(ImportDataProgressEventArgs eventObject) {
                        writeDataProgress(eventObject);
                    }
                };

        // Bound to this call's taskData, so plugin log messages are stored under its task id.
        IImportEventListener<ImportLogEventArgs> logEventListener = new IImportEventListener<ImportLogEventArgs>() {

            @Override
            public void eventHandle(ImportLogEventArgs eventObject) {
                writeLog(taskData,eventObject);
            }
        };

        ExecuteResultDetail result = new ExecuteResultDetail();
        // Stays false unless executeImport returns normally, so a missing item, a stop, or any
        // exception ends as FinishedFailed.
        boolean success = false;
        String errorMessage = null;
        try {
            // Resetting counters, end time and message before the first save keeps a rerun from
            // showing the previous run's figures while it processes.
            taskData.setStatus(TaskStatusEnum.Processing.getValue());
            taskData.setStartTime(new Date());
            taskData.setEndTime(null);
            taskData.setProgTotal(0L);
            taskData.setProgFail(0L);
            taskData.setProgSuccess(0L);
            taskData.setFailMsg(null);
            taskDataDao.updateStatus(taskData);

            IImportData importData = importPlugin.getImportData(taskData.getId());

            // Returns a failed result without calling the plugin; the finally block still marks
            // the item FinishedFailed and stores this message.
            if (importData == null) {
                errorMessage = "未找到关联的数据";
                writeLog(taskData, errorMessage);
                result.setSuccess(false);
                result.setErrorMessage(errorMessage);
                return result;
            }

            // Registered before executeImport so the progress and log events it raises during the
            // run reach the handlers.
            importPlugin.addImportDataProgressListener(progressEventListener);
            importPlugin.addImportLogListener(logEventListener);

            // Used only to build the start log message.
            String srcFile = importData.getPath() + File.separator + importData.getName();
            writeLog(taskData, srcFile + " 开始入库...");

            //如果任务中断，则停止执行数据项入库
            if (importPlugin.isStopped()) {
                // A stop counts as a failure; "入库中止" becomes the stored fail message.
                errorMessage = "入库中止";
                writeLog(taskData, errorMessage);
                result.setSuccess(false);
                result.setErrorMessage(errorMessage);
                return result;
            }
            //执行入库操作
            result = importPlugin.executeImport(importData);
            //根据执行结果更新任务数据项的状态
            success = result.getSuccess();
            errorMessage = result.getErrorMessage();
            // These counts are only set on the in-memory object here; they are handed to
            // updateStatus in the finally block.
            taskData.setProgSuccess(result.getSuccessCount());
            taskData.setProgTotal(result.getTotalCount());
            taskData.setProgSuccess(result.getSuccessCount());
            taskData.setProgFail(result.getFailCount());
            return result;
        } catch (Exception ex) {
            success = false;
            log.error(taskData.getDataName() + "入库失败", ex);
            errorMessage = "入库失败，" + ex.getMessage();
            writeLog(taskData, errorMessage);
            result.setSuccess(false);
            result.setErrorMessage(errorMessage);

            return result;
        } finally {
            // Runs after the return value is chosen on every path; if updateStatus below throws,
            // that exception replaces the returned result.
            importPlugin.removeImportDataProgressListener(progressEventListener);
            importPlugin.removeImportLogListener(logEventListener);

            if (success) {
                taskData.setStatus(TaskStatusEnum.FinishedSuccessed.getValue());
            } else {
                taskData.setStatus(TaskStatusEnum.FinishedFailed.getValue());
            }
            // End time and message are set whatever the outcome; the message stays null only when
            // the run succeeds and the plugin gave none.
            taskData.setEndTime(new Date());
            taskData.setFailMsg(errorMessage);

            taskDataDao.updateStatus(taskData);

        }
    }

    /**
     * Sets only the id and the three counters, leaving status, times and message null, for the
     * update keyed on the primary key.
     */
    private void writeDataProgress(ImportDataProgressEventArgs eventArgs) {
        ImpTaskData taskData = new ImpTaskData();
        taskData.setId(eventArgs.getImportData().getId());
        taskData.setProgTotal(eventArgs.getTotalCount());
        taskData.setProgSuccess(eventArgs.getSuccessCount());
        taskData.setProgFail(eventArgs.getFailCount());
        taskDataDao.updateByPrimaryKeySelective(taskData);
    }

    /**
     * Plain progress messages are always logged at Info, with TaskData as item type and the data's
     * own id as item id.
     */
    private void writeLog(ImpTaskData impTaskData, String content){
        taskLogManager.writeLog(impTaskData.getTaskId(), TaskItemTypeEnum.TaskData, impTaskData.getId(), TaskLogLevelEnum.Info, content);
    }

    private void writeLog(ImpTaskData impTaskData, ImportLogEventArgs eventArgs){
        // Plugin log events for other item types are dropped here; level and item id come from the
        // event itself.
        if(eventArgs.getItemType() == TaskItemTypeEnum.TaskData){
            taskLogManager.writeLog(impTaskData.getTaskId(), eventArgs);
        }
    }

}
