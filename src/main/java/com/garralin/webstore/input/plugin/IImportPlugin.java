package com.garralin.webstore.input.plugin;

import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.IImportUnit;
import com.garralin.webstore.input.plugin.event.IImportPluginEvent;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;

/**
 * 供应源插件接口
 */
public interface IImportPlugin extends IImportPluginEvent {
	/**
	 * 初始化插件
	 * @param sourceParamsStr 源参数
	 * @param targetParamsStr 目标参数
	 * @param settingParamsStr 设置参数
	 */
	void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr);
	
	IImportData getImportData(Long id);
	
	/**
	 * The manager passes the task unit id here and hands the result to prepareImport and
	 * importFinised(IImportUnit).
	 */
	IImportUnit getImportUnit(Long id);
	
	/**
	 * 申请入库
	 * @param importUnit 入库任务对象
	 * @return 准备结果
	 * @see {@link ExecuteResult}
	 */
	ExecuteResult prepareImport(IImportUnit importUnit);
	
	/**
	 * 入库数据
	 * @param data 待入库数据
	 * @return {@link ExecuteResultDetail}
	 */
	ExecuteResultDetail executeImport(IImportData data);
	
	/**
	 * 扫描获取数据
	 */
	void scanData();
	
	/**
	 * 入库完成
	 */
	void importFinised(IImportUnit importUnit);
	
	/**
	 * 所有入库完成
	 */
	void importFinised();

	boolean allowEmptyTask();

	/**
	 * 插件请求中止
	 */
	void abort();
	/**
	 * 检查是否请求中止
	 * @return 是否已请求中止
	 */
	boolean isStopped();

	/**
	 * Variant without a unit; the base class returns a new ExecuteResult without doing any work.
	 */
	ExecuteResult prepareImport();
	
	/**
	 * 销毁插件
	 */
	void dispose();
}
