/*
 * Runs one import unit through a plugin and records its lifecycle in the database. It marks the
 * unit as processing and asks the plugin to prepare. It then imports each of the unit's data items
 * in order through ImportTaskDataManager, saving the progress counts after every item. For the
 * length of the call, a listener on the plugin routes unit-level log events into the task log. A
 * finally block removes that listener and writes the final status, end time and failure message.
 * Items already finished successfully are skipped, so a rerun resumes where an earlier one
 * stopped.
 */
package com.garralin.webstore.input.manager;

import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.constant.TaskLogLevelEnum;
import com.garralin.webstore.input.constant.TaskStatusEnum;
import com.garralin.webstore.input.dao.ImpTaskDataDao;
import com.garralin.webstore.input.dao.ImpTaskDataUnitDao;
import com.garralin.webstore.input.entity.ImpTaskData;
import com.garralin.webstore.input.entity.ImpTaskDataUnit;
import com.garralin.webstore.input.plugin.IImportPlugin;
import com.garralin.webstore.input.plugin.data.IImportUnit;
import com.garralin.webstore.input.plugin.event.IImportEventListener;
import com.garralin.webstore.input.plugin.event.ImportLogEventArgs;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ImportTaskUnitManager {
    private static final Logger log = LoggerFactory.getLogger(ImportTaskUnitManager.class);

    @Resource
    private ImpTaskDataUnitDao taskDataUnitDao;

    @Resource
    private ImpTaskDataDao taskDataDao;
    
    @Resource
	private ImportTaskLogManager taskLogManager;
    
    @Resource
    private ImportTaskDataManager taskDataManager;
	
    public ExecuteResult excuteDataUnit(IImportPlugin importPlugin, ImpTaskDataUnit taskDataUnit){
    	// Captures taskDataUnit so plugin log events raised during this run are filed under its
    	// task; it is removed in finally, otherwise it would stay registered on the plugin.
    	IImportEventListener<ImportLogEventArgs> logEventListener = new IImportEventListener<ImportLogEventArgs>() {
			@Override
			public void eventHandle(ImportLogEventArgs eventObject) {
				writeLog(taskDataUnit, eventObject);
			}
		};
		importPlugin.addImportLogListener(logEventListener);
		
    	ExecuteResult result = new ExecuteResult();
    	// The finally block reads success and errorMessage; on any early return success is still
    	// false, so a prepare failure or a stop ends as FinishedFailed.
    	boolean success = false;
    	String errorMessage = null;
    	try {
	    	//更新状态为正在入库
	    	taskDataUnit.setStatus(TaskStatusEnum.Processing.getValue());
	    	taskDataUnit.setStartTime(new Date());
	    	taskDataUnit.setEndTime(null);
	    	taskDataUnit.setProgFail(0L);
	    	taskDataUnit.setFailMsg(null);
	    	// Clearing end time, fail count and message before saving removes what a previous run
	    	// left on the unit.
	    	taskDataUnitDao.updateStatus(taskDataUnit);
	    	
	    	IImportUnit importUnit = importPlugin.getImportUnit(taskDataUnit.getId());
	    	ExecuteResult preResult = importPlugin.prepareImport(importUnit);
			if(!preResult.getSuccess()){
				errorMessage = importUnit.getName() + "入库失败：" + preResult.getErrorMessage();
				writeLog(taskDataUnit,errorMessage);
				// Returns the plugin's own result, but the finally block still runs and records
				// FinishedFailed with this message.
				return preResult;
			} 
	        
			// Counting starts from the stored success count so that skipped items stay counted.
			// For example, progSuccess 3 with three items done and two left, one passing and one
			// failing, ends with progSuccess 4, progFail 1 and FinishedFailed.
			long successCount = taskDataUnit.getProgSuccess(); //已成功的分块数
			long failCount = 0;//未成功的分块数
			List<ImpTaskData> taskDatas = taskDataDao.selectByTaskUnitId(taskDataUnit.getId());
			for(ImpTaskData taskData : taskDatas){ //循环分块入库
				// The stop flag is checked only between items, so an abort takes effect after the
				// current item returns, and importFinised is then not called.
				if(importPlugin.isStopped()){
					errorMessage = "入库中止";
					writeLog(taskDataUnit, errorMessage);
					result.setSuccess(false);
					result.setErrorMessage(errorMessage);
					return result;
				}
				if(taskData.getStatus() == TaskStatusEnum.FinishedSuccessed.getValue()){
					continue;
				}
				ExecuteResultDetail dataResult = taskDataManager.excuteData(importPlugin, taskData);
				if(dataResult.getSuccess())
					successCount++;
				else
					failCount++;
				writeLog(taskDataUnit,
						String.format("%s入库%s：共%s个，成功%s个，失败%s个", taskData.getDataName(),
								dataResult.getSuccess() ? "成功" : "失败",
								dataResult.getTotalCount(), dataResult.getSuccessCount(), dataResult.getFailCount()));
	        	taskDataUnit.setProgSuccess(successCount);
	        	taskDataUnit.setProgFail(failCount);
	        	// Saving after each item makes progress visible while the loop is still running.
	        	taskDataUnitDao.updateStatus(taskDataUnit);
			}
			
			importPlugin.importFinised(importUnit);
			
			// An empty item list, or one whose items were all already successful, leaves failCount
			// at 0 and so counts as success.
			success = failCount <= 0;
			result.setSuccess(success);
    	}catch(Exception e){
    		success = false;
    		log.error("入库失败", e);
    		errorMessage =  "入库失败，" + e.getMessage();
			writeLog(taskDataUnit,errorMessage);
			// The result carries the bare exception message, while the unit's failMsg gets the
			// prefixed one.
			result.setErrorMessage(e.getMessage());
			result.setSuccess(success);
		}finally{
			importPlugin.removeImportLogListener(logEventListener);
			
			if(success)
				taskDataUnit.setStatus(TaskStatusEnum.FinishedSuccessed.getValue());
	    	else
	    		taskDataUnit.setStatus(TaskStatusEnum.FinishedFailed.getValue());
	    	taskDataUnit.setEndTime(new Date());
	    	taskDataUnit.setFailMsg(errorMessage);
	    	taskDataUnitDao.updateStatus(taskDataUnit);
		}
		
		return result;
    }
    
    /**
     * 写入任务成果的日志
     * @param impTaskDataUnit 当前任务成果
     * @param content 日志内容
     */
    protected void writeLog(ImpTaskDataUnit impTaskDataUnit, String content) {
    	// Always written at Info level against this unit, including failure messages.
    	taskLogManager.writeLog(impTaskDataUnit.getTaskId(), TaskItemTypeEnum.TaskUnit, impTaskDataUnit.getId(), 
    			TaskLogLevelEnum.Info, content);
	}
    
    private void writeLog(ImpTaskDataUnit impTaskDataUnit, ImportLogEventArgs eventArgs) {
		// Events for tasks or data items are ignored here; only unit-level events are forwarded,
		// under this unit's task id.
		if(eventArgs.getItemType() == TaskItemTypeEnum.TaskUnit)
			taskLogManager.writeLog(impTaskDataUnit.getTaskId(), eventArgs);
	}

}
