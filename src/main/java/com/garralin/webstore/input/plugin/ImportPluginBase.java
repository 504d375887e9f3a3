/*
 * Supplies default behaviour for import plugins and the event plumbing they use to report back.
 * Listeners for scanned units, data progress and log messages are kept in Vector lists, and the
 * protected on... methods call every registered listener in turn. prepareImport(unit) and
 * executeImport(data) record the current unit and data. The log and progress helpers read those
 * fields to tag each event with the right id, so subclasses that override these methods need to
 * keep that bookkeeping. initialize parses only the source parameters, and abort sets a flag that
 * callers poll through isStopped.
 */
package com.garralin.webstore.input.plugin;

import com.alibaba.fastjson.JSONObject;
import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.IImportUnit;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import com.garralin.webstore.input.plugin.event.IImportEventListener;
import com.garralin.webstore.input.plugin.event.ImportDataProgressEventArgs;
import com.garralin.webstore.input.plugin.event.ImportLogEventArgs;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;
import com.garralin.webstore.input.plugin.params.ImportSourceParams;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 供应源插件基类
 */
public abstract class ImportPluginBase implements IImportPlugin {	

	/**
	 * Vector synchronizes each add and remove; dispatch walks these lists with Vector's fail-fast
	 * iterator.
	 */
	private Vector<IImportEventListener<ImportScanUnitEventArgs>> scanDataUnitListeners =
                            new Vector<IImportEventListener<ImportScanUnitEventArgs>>();
	private Vector<IImportEventListener<ImportDataProgressEventArgs>> importDataProgressListeners =
                            new Vector<IImportEventListener<ImportDataProgressEventArgs>>();
	private Vector<IImportEventListener<ImportLogEventArgs>> importLogListeners = new Vector<>();
	
	/**
	 * Built from getClass(), so log output is named after the concrete subclass.
	 */
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Set only by abort and never reset in this class, so a stopped instance stays stopped.
	 */
	protected boolean isStopped = false;
	
	protected boolean allowEmptyTask = false;
	
	protected ImportSourceParams sourceParams;

	/**
	 * 当前入库的数据对应的成果
	 */
	protected IImportUnit currentImportUnit = null;

	/**
	 * 当前正在入库的数据
	 */
	protected IImportData currentImportData = null;

	@Override
	public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
		// Target and setting strings are ignored here. sourceParams supplies the task id for
		// onImportTaskLog, so initialize must run before any task-level log.
		sourceParams = JSONObject.parseObject(sourceParamsStr, ImportSourceParams.class);
	}

	@Override
	public ExecuteResult prepareImport() {
		ExecuteResult result = new ExecuteResult();
		return result;
	}

	@Override
	public ExecuteResult prepareImport(IImportUnit importUnit) {
		// Remembering the unit is what lets onImportUnitLog tag messages with its id.
		currentImportUnit = importUnit;
		ExecuteResult result = new ExecuteResult();
		return result;
	}

	@Override
	public ExecuteResultDetail executeImport(IImportData importData) {
		// Sets the data item that onDataProgress and onImportDataLog report against.
		currentImportData = importData;
		ExecuteResultDetail resultDetail = new ExecuteResultDetail();
		return resultDetail;
	}

	@Override
	public void importFinised(IImportUnit importUnit) {

	}

	@Override
	public void importFinised() {

	}

	@Override
	public boolean isStopped() {
		return this.isStopped;
	}
	
	@Override
	public boolean allowEmptyTask() {
		return allowEmptyTask;
	}
	
    @Override
    public void abort() {
        isStopped = true;
    }

	@Override
	public IImportUnit getImportUnit(Long unitId) {
		return ImportUnit.getImportUnit(unitId);
	}

	@Override
	public void addScanDataUnitListener(IImportEventListener<ImportScanUnitEventArgs> scanDataUnitListener){
		scanDataUnitListeners.add(scanDataUnitListener);
	}
	
	@Override
	public void removeScanDataUnitListener(IImportEventListener<ImportScanUnitEventArgs> scanDataUnitListener){
		scanDataUnitListeners.remove(scanDataUnitListener);
	}

	@Override
	public void addImportDataProgressListener(IImportEventListener<ImportDataProgressEventArgs> importDataProgressListener){
		importDataProgressListeners.add(importDataProgressListener);
	}

	@Override
	public void removeImportDataProgressListener(IImportEventListener<ImportDataProgressEventArgs> importDataProgressListener){
		importDataProgressListeners.remove(importDataProgressListener);
	}

	@Override
	public void addImportLogListener(IImportEventListener<ImportLogEventArgs> importLogListener) {
		importLogListeners.add(importLogListener);
	}

	@Override
	public void removeImportLogListener(IImportEventListener<ImportLogEventArgs> importLogListener) {
		importLogListeners.remove(importLogListener);
	}
	
	protected void onDataUnitScaned(ImportScanUnitEventArgs eventArgs){
		for(IImportEventListener<ImportScanUnitEventArgs> func : scanDataUnitListeners){
    		func.eventHandle(eventArgs);
    	}
	}
	
	protected void onDataProgress(long total,long success,long fail){
		for(IImportEventListener<ImportDataProgressEventArgs> func : importDataProgressListeners){
    		// A fresh event object is built for each listener, each carrying currentImportData and
    		// the given counts.
    		ImportDataProgressEventArgs args = new ImportDataProgressEventArgs(
					this, currentImportData,total, success, fail);
    		func.eventHandle(args);
    	}
	}

	protected void onImportTaskLog(String logMsg){
		ImportLogEventArgs args = new ImportLogEventArgs(
				this,logMsg, TaskItemTypeEnum.Task, sourceParams.getTaskId());
		onImportLog(args);
	}

	protected void onImportUnitLog(String logMsg){
		// Unit and data logs are silently dropped until prepareImport or executeImport has set the
		// current item.
		if(currentImportUnit == null)
			return;
		ImportLogEventArgs args = new ImportLogEventArgs(
				this,logMsg, TaskItemTypeEnum.TaskUnit, currentImportUnit.getId());
		onImportLog(args);
	}

	protected void onImportDataLog(String logMsg){
		if(currentImportData == null)
			return;
		ImportLogEventArgs args = new ImportLogEventArgs(
				this,logMsg, TaskItemTypeEnum.TaskData, currentImportData.getId());
		onImportLog(args);
	}
	
	protected void onImportLog(ImportLogEventArgs eventArgs){
		// Listeners run synchronously on the caller's thread in registration order; an exception
		// from one skips the rest and propagates to the plugin code that logged.
		for(IImportEventListener<ImportLogEventArgs> func : importLogListeners){
    		func.eventHandle(eventArgs);
    	}
	}
}
