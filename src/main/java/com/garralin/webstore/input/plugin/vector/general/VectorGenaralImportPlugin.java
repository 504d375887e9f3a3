/*
 * Imports the vector layers and tables listed in the setting params into one target geo workspace.
 * initialize parses the settings, so it must run before the other methods. scanData turns each
 * usable input into an import unit with one ImportVector, whose path is prefixed "db:" for
 * database sources and is a file path otherwise. prepareImport opens the target workspace and
 * keeps it in a field for executeImport, which must run after it. executeImport opens the source
 * for each item, creates the target layer if it is missing, optionally clears it and copies
 * records into it. importFinised then refreshes the extent of each distinct target feature class
 * and may publish it, and dispose closes the shared target workspace.
 */
package com.garralin.webstore.input.plugin.vector.general;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.dto.TransferResult;
import com.garralin.adf.dms.common.gis.FeatureClassUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;
import com.garralin.adf.dms.datasource.util.GeoDatasetUtil;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import com.garralin.webstore.input.plugin.data.ImportVector;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;
import com.garralin.webstore.input.plugin.vector.VectorImportPluginBase;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 矢量通用入库
 */
public class VectorGenaralImportPlugin extends VectorImportPluginBase {

	
	/**
	 * Stays null until initialize parses it; scanData, prepareImport and executeImport all read
	 * it.
	 */
	private VectorGeneralSettingParams settingParams = null;
	
	/**
	 * Opened on the first prepareImport and shared by every executeImport call and by
	 * importFinised; only dispose closes it.
	 */
	private IFeatureWorkspace targetWorkspace = null;
	
	public VectorGenaralImportPlugin() {
	}
	
	@Override
	public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
		super.initialize(sourceParamsStr, targetParamsStr, settingParamsStr);
		
		settingParams = JSONObject.parseObject(settingParamsStr, VectorGeneralSettingParams.class);

	}

	@Override
	public void scanData() {
		List<VectorLayerRelationship> inputDatas = settingParams.getInputDatas();
		for(VectorLayerRelationship layerRelationship : inputDatas) {
			// Entries that valid() rejects produce no import unit and no log entry.
			if(!layerRelationship.valid()) {
				continue;
			}
			
			String fileName = null;
			String code = null;
			String path = null;
			
			// When both are set, a source dataset id wins over a source layer file.
			if(StringUtil.isNotEmpty(layerRelationship.getSourceDatasetId())) {
				//数据库型
				DatasetNameInfo datasetNameInfo = new DatasetNameInfo(layerRelationship.getSourceDatasetId());
				fileName = datasetNameInfo.getShortName();
				code = datasetNameInfo.getShortName();
				// The "db:" prefix is how executeImport tells database sources from file sources
				// later.
				path = "db:" + layerRelationship.getSourceDatasetId();
			}else if(StringUtil.isNotEmpty(layerRelationship.getSourceLayerName())) {
				//文件型
				File sourceFile = new File(layerRelationship.getSourceLayerName());
				File layerPath = sourceFile.getAbsoluteFile().getParentFile();
				fileName = FileUtil.getFileNameWithoutExtension(sourceFile.getName());
				// The name comes from the file and the code from its parent folder. For example,
				// "/data/A01/road.shp" gives name "road" and code "A01". A bare file name takes its
				// code from the working directory.
				code = FileUtil.getFileNameWithoutExtension(layerPath.getName());
				path = layerRelationship.getSourceLayerName();
			}else {
				log.error("未设置待入库源数据");
				continue;
			}
			
			//创建导入单元
			ImportUnit importUnit = new ImportUnit();
			importUnit.setName(fileName);
			importUnit.setCode(code);
			importUnit.setPath(path);
			
			//创建矢量
			ImportVector importVector = new ImportVector();
			importVector.setName(fileName);
			importVector.setPath(path);
			importVector.setDatasetName(layerRelationship.getTargetLayerName());
			
			// Each input entry yields one unit holding exactly one vector.
			ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, Arrays.asList(importVector));
			onDataUnitScaned(args);
		}
	}
	
	@Override
	public ExecuteResult prepareImport() {
		ExecuteResult result = super.prepareImport();
		//目标数据库
		if(targetWorkspace == null) {
			targetWorkspace = openTargetWorkspace(settingParams.getTargetDatabaseKey());
		}
		// On success the base class result is returned unchanged.
		if(targetWorkspace == null) {
			result.setSuccess(false);
			result.setErrorMessage("打开目标数据库失败！");
			log.error("打开目标数据库失败！");
			return result;
		}
		
		return result;
	}

	@Override
	public ExecuteResultDetail executeImport(IImportData importData) {
		ExecuteResultDetail executeResult = super.executeImport(importData);
		
		
		IFeatureWorkspace srcWorkspace = null;
		try {
			IGeoDataset srcDataset;
			if(importData.getPath().startsWith("db:")) {
				// Strips the three-character prefix added in scanData, so "db:abc" gives "abc".
				String srcDatasetId = importData.getPath().substring("db:".length());
				//源数据库
				DatasetNameInfo datasetNameInfo = new DatasetNameInfo(srcDatasetId);
				srcWorkspace = geoDatabaseService.openGeoWorkspace(datasetNameInfo.getDsKey());
				srcDataset = srcWorkspace.openGeoDataset(datasetNameInfo.getName());
				// This branch throws, so the catch below reports the failure with the "入库失败:"
				// prefix. The file branch below returns its own message directly.
				if(srcDataset == null) {
					throw new RuntimeException(String.format("打开数据源图层[%s]失败！", datasetNameInfo.getName()));
				}
			}else {
				//源文件数据
				srcWorkspace = fileStorageService.openFileLayerWorkspace(importData.getPath());
				// The layer is opened by the extension-less file name that scanData stored as the
				// item name.
				srcDataset = srcWorkspace.openGeoDataset(importData.getName());
				if(srcDataset == null) {
					executeResult.setSuccess(false);
					executeResult.setErrorMessage(String.format("打开数据源图层[%s]失败！", importData.getName()));
					onImportDataLog(executeResult.getErrorMessage());
					return executeResult;
				}
			}
			
			
			//目标图层名称
			String targetDsName = ((ImportVector)importData).getDatasetName();
			//判断目标图层是否存在
			IGeoDataset targetDataset = null;
			// An existing target is opened as it is, and its fields are not compared with the
			// source.
			if(!targetWorkspace.datasetExist(targetDsName)) {
				//不存在，则创建目标图层
				if(srcDataset.getType() == GeoDatasetType.FeatureClass) {
					IFeatureClass srcFc = (IFeatureClass)srcDataset;
					// Passing the feature dataset name puts a new feature class inside that
					// dataset when one is configured.
					IFeatureClass targetFc = FeatureClassUtil.createFeatureClass(srcFc, targetWorkspace, 
							targetDsName, null, srcFc.getOidFieldName(), 
							srcFc.getShapeFieldName(), srcFc.getSpatialReferenceSystem(), settingParams.getTargetFeatureDatasetName());
					targetDataset = targetFc;
					//判断是否使用要素目录
					if(targetFc != null && StringUtil.isNotEmpty(settingParams.getTargetFeatureDatasetName())) {
						if(targetFc.getFields().findFieldIndex("f_frame") < 0) {
							targetFc.addField(new Field("f_frame", "分幅名称", FieldType.String, 60));
						}
						if(targetFc.getFields().findFieldIndex("f_importtime") < 0) {
							targetFc.addField(new Field("f_importtime", "入库时间", FieldType.DateTime));
						}
					}
				}else if(srcDataset.getType() == GeoDatasetType.Table) {
					ITable srcTable = (ITable)srcDataset;
					targetDataset = FeatureClassUtil.createTable(srcTable, targetWorkspace, targetDsName, null,srcTable.getOidFieldName());
				}
				if(targetDataset == null) {
					executeResult.setSuccess(false);
					executeResult.setErrorMessage(String.format("目标图层[%s]创建失败！", targetDsName));
					onImportDataLog(executeResult.getErrorMessage());
					return executeResult;
				}
				onImportDataLog(String.format("目标图层[%s]创建成功", targetDsName));
				

				//图层时相
				VectorLayerRelationship layer = ListUtil.find(settingParams.inputDatas, d -> d.getTargetLayerName().equalsIgnoreCase(targetDsName));
				if(layer != null && layer.getTimePhase() != null) {
					String datasetId = GeoDatasetUtil.getGeoDatasetId(settingParams.getTargetDatabaseKey(), targetDataset);
					dataSourceManager.saveDatasetDataPhase(datasetId, layer.getTimePhase());
				}
			}else {
				targetDataset = targetWorkspace.openGeoDataset(targetDsName);
			}
			//打开目标表失败
			if(targetDataset == null) {
				executeResult.setSuccess(false);
				executeResult.setErrorMessage(String.format("目标图层[%s]打开失败！", targetDsName));
				onImportDataLog(executeResult.getErrorMessage());
				return executeResult;
			}
			// The casts further down need an ITable target, so other dataset kinds stop here.
			if(!(targetDataset instanceof ITable)) {
				executeResult.setSuccess(false);
				executeResult.setErrorMessage(String.format("目标图层[%s]类型不支持：%s！", targetDsName, targetDataset.getType()));
				onImportDataLog(executeResult.getErrorMessage());
				return executeResult;
			}
			//如果是覆盖入库，则清空目标图层（每次运行只清空一次）
			if(settingParams.overwrite) {
				overwriteTarget((ITable)targetDataset, targetDsName);
			}
			
			// The default values are fetched once per item and handed to whichever transfer runs.
			Map<String, Object> defaultValues = getDefaultValues();
			TransferResult transferResult = null;
			if(srcDataset.getType() == GeoDatasetType.FeatureClass) {
				IFeatureClass srcFc = (IFeatureClass)srcDataset;
				// A feature-class source casts the target to IFeatureClass. If the existing target
				// is only a table, the ClassCastException is caught below and reported as a
				// failure.
				transferResult = inputFeatureClass(srcFc, (IFeatureClass)targetDataset, defaultValues);
			}else if(srcDataset.getType() == GeoDatasetType.Table) {
				ITable srcTable = (ITable)srcDataset;
				transferResult = inputTable(srcTable, (ITable)targetDataset, defaultValues);
			}

			// Counts and status come straight from the transfer, so a partial transfer can report
			// both successes and failures.
			executeResult.setTotalCount(transferResult.getTotalCount());
			executeResult.setSuccessCount(transferResult.getSuccessCount());
			executeResult.setFailCount(transferResult.getFailCount());
			executeResult.setSuccess(transferResult.isSuccess());
			executeResult.setErrorMessage(transferResult.getErrorMessage());

		}catch (Exception e) {
			log.error("入库失败", e);
			
			executeResult.setSuccess(false);
			executeResult.setErrorMessage("入库失败:" + e.getMessage());
			onImportDataLog(executeResult.getErrorMessage());
		}finally {
			// The source workspace is closed on every path, including the early returns. The
			// target workspace stays open for the next item.
			if(srcWorkspace != null) {
				srcWorkspace.close();
			}
		}
		
		return executeResult;
	}
	
	@Override
	public void importFinised() {
		try {
			// Nothing runs if prepareImport never opened a target workspace.
			if(null == targetWorkspace) {
				return;
			}
			
			List<VectorLayerRelationship> inputDatas = settingParams.getInputDatas();
			// distinct() compares names exactly, so a layer shared by several inputs is handled
			// once. The comparison is case-sensitive, unlike the lookup in executeImport.
			List<String> layerNames = inputDatas.stream().map(l -> l.getTargetLayerName()).distinct().collect(Collectors.toList());
			layerNames.forEach(datasetName -> {
				IGeoDataset targetDataset = targetWorkspace.openGeoDataset(datasetName);
				// Tables, and names that fail to open (null), fail this instanceof check and are
				// skipped.
				if(targetDataset instanceof IFeatureClass) {
					IFeatureClass targetFc = (IFeatureClass)targetDataset;
					updateExtent(targetFc, datasetName);
					
					//创建矢量服务索引
					if(Boolean.TRUE.equals(sourceParams.getAutoCreateIndex())) {
						publishVectorService(settingParams.targetDatabaseKey, targetFc);
					}
				}
				
			});
		}catch (Exception e) {
			log.error("入库后操作异常", e);
			onImportTaskLog(e.getMessage());
		}
	}

	@Override
	public void dispose() {
		// The field is not cleared, so the closed workspace would be reused if prepareImport ran
		// again.
		if(targetWorkspace != null) {
			targetWorkspace.close();
		}
	}

}
