/*
 * Imports vector data into a target geodatabase one map sheet at a time and, depending on the
 * frame strategy, also writes per-sheet metadata. initialize parses the setting and target JSON,
 * and scanData emits one import unit per metadata file or per matched vector file. prepareImport()
 * opens the target workspace and adds the f_frame and f_importtime fields; prepareImport(unit)
 * opens the source, registers the sheet and decides whether it may be imported. executeImport then
 * copies features or writes metadata for each data item, and the two importFinised overloads close
 * per-unit state and later update layer extents. srcWorkspace, inputInfo, dataCanInput and
 * dataInputErrorMsg are overwritten for each unit, so a unit's prepareImport must run before its
 * executeImport calls.
 */
package com.garralin.webstore.input.plugin.vector.frame;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.config.UploadPathConfig;
import com.garralin.adf.dms.common.dto.TransferResult;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.util.GeoDatabaseUtil;
import com.garralin.adf.gis.basic.RefObject;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.webstore.datamodel.entity.InputSpatialData;
import com.garralin.webstore.datamodel.service.InputSpatialDataService;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.IImportUnit;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import com.garralin.webstore.input.plugin.data.ImportVector;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.frame.FrameImportHelper;
import com.garralin.webstore.input.plugin.frame.FrameImportStrategyEnum;
import com.garralin.webstore.input.plugin.model.DataDuplicateStrategyEnum;
import com.garralin.webstore.input.plugin.model.EnumVectorFormat;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;
import com.garralin.webstore.input.plugin.model.LayerRelationship;
import com.garralin.webstore.input.plugin.vector.VectorImportPluginBase;
import com.garralin.webstore.input.plugin.vector.VectorImportScan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class VectorFrameImportPlugin extends VectorImportPluginBase
{
	//空间数据管理库
	private InputSpatialDataService inputSpatialDataService = SpringContextUtil.getBean(InputSpatialDataService.class);
	//分幅入库帮助类
	private FrameImportHelper frameImportHelper = new FrameImportHelper();
	//入库方案参数
	private VectorFrameTargetParams targetParams = null;
	//分幅设置参数
	private VectorFrameSettingParams settingParams = null;
	//目标工作空间
	private IFeatureWorkspace targetWorkspace = null;
	//数据源工作空间
	private IFeatureWorkspace srcWorkspace = null;
	//当前数据单元数据是否可以入库
	private boolean dataCanInput = true;
	/**
	 * Reason text returned by the registration service when dataCanInput is false; it is reported
	 * again for every data item of the refused unit.
	 */
	private String dataInputErrorMsg=null;
	//图幅入库信息
    protected InputSpatialData inputInfo = null;

	public VectorFrameImportPlugin()
	{
	}

	// 插件初始化
	@Override
	public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr)
	{
		// Base initialization runs first; the settings and target strings are then parsed into
		// frame-specific types, and later methods use both results without a null check.
		super.initialize(sourceParamsStr, targetParamsStr, settingParamsStr);
		//分幅设置参数
		settingParams = JSONObject.parseObject(settingParamsStr,VectorFrameSettingParams.class);
		//解析入库方案参数
		targetParams = JSONObject.parseObject(targetParamsStr, VectorFrameTargetParams.class);
	}
	// region 数据扫描
	//扫描数据
	@Override
	public void scanData() {
		//目标入库数据集
		List<LayerRelationship> inputDatas = targetParams.getLayerRelationships();
		//从元数据文件中获取
		if(settingParams.getFrameImportStrategy() == FrameImportStrategyEnum.OnlyMetadata)
		{
			//校验元数据表是否设置，没有设置也不能入库
			if(StringUtil.isEmptyOrWhiteSpace(targetParams.getTargetMetaTableName()))
			{
				// In metadata-only mode a missing metadata table aborts the whole scan, not just
				// one unit.
				throw new RuntimeException("入库方案未设置目标元数据表");
			}
			//列出元数据文件
			List<String> listMetafile = frameImportHelper.findMetadataFiles(settingParams.getMetadataFolder());
			// Each metadata file becomes one unit holding a single ImportVector whose path is that
			// metadata file; executeImport reads the path as metadata instead of opening a feature
			// class.
			for(String file : listMetafile)
			{
				//图幅名称
				String dataUnitName = FileUtil.getFileNameWithoutExtension(file);
				//是否做图幅名称截取
				dataUnitName = FrameImportHelper.frameNameSlice(dataUnitName, settingParams.getFrameNameSlice());
				ImportUnit importUnit = new ImportUnit();
				importUnit.setName(dataUnitName);
				// The sliced name is the unit code; getInputSchemeInfo upper-cases it into the map
				// number, so "abc.xml" gives code "abc" and map number "ABC". Files that slice to
				// the same name yield units with the same code.
				importUnit.setCode(dataUnitName); // 使用图幅名作为唯一标识
				importUnit.setPath(file);

				List<IImportData> dataList = new ArrayList<>();
				ImportVector importVector = new ImportVector();
				//矢量要素集名称
				String name = FrameImportHelper.frameNameSlice(FileUtil.getFileNameWithoutExtension(file), settingParams.getFrameNameSlice());
				importVector.setName(name);
				importVector.setPath(file);
				dataList.add(importVector);
				ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, dataList);
				onDataUnitScaned(args);
			}
		}
		else
		{
			// 文件系统加载，支持多种矢量格式
			IFileStorage fileStorage = fileStorageService.openFileStorageByFilePath(sourceParams.getPath());
			// The finally block closes the file storage even when the path is missing or the scan
			// throws.
			try
			{
				String sourcePath = UploadPathConfig.getFileFullPath(sourceParams.getPath());
				IFileset fileset = fileStorage.getFile(sourcePath);
				if(fileset == null)
				{
					throw new RuntimeException(sourcePath + " 路径不存在");
				}

				// 构建筛选的数据格式集合, 收集要扫描的文件过滤器
				List<EnumVectorFormat> formats=  ListUtil.convertAll(targetParams.getInputVectorDataType(),d->EnumVectorFormat.getByValue(d));

				// 扫描符合条件的数据
				VectorImportScan vectorImportScan = new VectorImportScan(fileset, formats, targetParams.getVectorNamePattern());
				// Called once per matched data path; each call builds and announces one unit.
				vectorImportScan.scan((dataPath) -> {
					//图幅名称
					String dataUnitName = FileUtil.getFileNameWithoutExtension(dataPath);
					//是否做图幅名称截取
					dataUnitName = FrameImportHelper.frameNameSlice(dataUnitName, settingParams.getFrameNameSlice());
					ImportUnit importUnit = new ImportUnit();
					importUnit.setName(dataUnitName);
					importUnit.setCode(dataUnitName); // 使用图幅名作为唯一标识
					importUnit.setPath(dataPath);

					List<IImportData> dataList = new ArrayList<>();
					// One ImportVector is created per valid layer relationship, and all of them
					// share the unit's path. When no relationship is valid, the unit is still
					// announced with an empty data list.
					for(LayerRelationship layerRelationship : inputDatas)
					{
						if(!layerRelationship.valid())
						{
							continue;
						}
						ImportVector importVector = new ImportVector();
						importVector.setName(layerRelationship.getSourceLayerName());
						// The target layer name travels in datasetName; executeImport reads it
						// back by casting the item to ImportVector.
						importVector.setDatasetName(layerRelationship.getTargetLayerName());
						importVector.setPath(dataPath);

						dataList.add(importVector);
					}

					ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, dataList);
					onDataUnitScaned(args);
				});
			}
			finally
			{
				if(fileStorage != null)
				{
					fileStorage.close();
				}
			}
		}
	}
	@Override
	public ExecuteResult prepareImport()
	{
		ExecuteResult result=super.prepareImport();

		// The target workspace is opened once and cached for the whole task; dispose closes it.
		if (targetWorkspace == null)
		{
			targetWorkspace = openTargetWorkspace(targetParams.getTargetDatabaseKey());
		}
		if (targetWorkspace == null)
		{
			result.setSuccess(false);
			result.setErrorMessage("打开目标数据库失败！");
			log.error("打开目标数据库失败！");
			return result;
		}

		List<LayerRelationship> inputDatas = targetParams.getLayerRelationships();
		// Distinct names ensure that a target layer fed by several source layers, e.g. two
		// relationships both targeting "roads", is checked only once.
		List<String> layerNames = inputDatas.stream().map(l->l.getTargetLayerName()).distinct().collect(Collectors.toList());
		layerNames.forEach(datasetName->{
			IFeatureClass targetFc=targetWorkspace.openFeatureClass(datasetName);
			// A missing target layer is skipped here; executeImport reports it when the layer
			// cannot be opened.
			if (targetFc != null) {
				// 检查字段是否存在，如果不存在则添加
				if (targetFc.getFields().findFieldIndex("f_frame") < 0) {
					// f_frame stores the sheet code; the Delete duplicate strategy in
					// executeImport filters on it.
					targetFc.addField(new Field("f_frame", "分幅名称", FieldType.String, 60));
				}
				// 检查字段是否存在，如果不存在则添加
				if (targetFc.getFields().findFieldIndex("f_importtime") < 0) {
					targetFc.addField(new Field("f_importtime", "入库时间", FieldType.DateTime));
				}
			}
		});

		return result;
	}

	@Override
	public ExecuteResult prepareImport(IImportUnit importUnit)
	{
		ExecuteResult result = super.prepareImport(importUnit);
		//数据重复处理策略
		DataDuplicateStrategyEnum duplicateStrategyEnum = DataDuplicateStrategyEnum.getByValue(sourceParams.getDataDuplicateStrategy());
		//是否只有元数据入库方案
		boolean onlyInputMeta = settingParams.getFrameImportStrategy() == FrameImportStrategyEnum.OnlyMetadata;
		try
		{
			// In metadata-only mode no source workspace is opened, because executeImport does not
			// read features in that mode.
			if(!onlyInputMeta)
			{
				//获取文件路径上的目录信息
				DataSourceDTO dataSourceDTO= fileStorageService.getFileDataSourceByFilePath(importUnit.getPath());
				// 文件数据集, 可能是shp, dwg, gdb,
				if(dataSourceDTO == null)
				{
					// A path with no registered data source is opened directly as a local file
					// geodatabase.
					srcWorkspace = WorkspaceUtil.openLocalFileGeodatabase(importUnit.getPath());
				}
				else
				{
					srcWorkspace = GeoDatabaseUtil.openFileGeoDatabase(dataSourceDTO, importUnit.getPath());
				}
			}
		}
		catch(Exception ex)
		{
			log.error("源数据打开失败", ex);
			result.setSuccess(false);
			result.setErrorMessage(ex.getMessage());
			return result;
		}
		try
		{
			//写入图幅注册信息表，并获取是否继续
			inputInfo = getInputSchemeInfo();
			RefObject<String> errorInfo = new RefObject<>();
			RefObject<Boolean> canInput = new RefObject<>();
			// The service receives whether duplicates should be skipped and fills canInput and
			// errorInfo; its return value becomes the result's success flag when the unit is
			// refused.
			boolean success = inputSpatialDataService.beginWriteInputInfo(inputInfo, duplicateStrategyEnum == DataDuplicateStrategyEnum.Skip, onlyInputMeta, canInput, errorInfo);
			// Kept in a field because executeImport, called later for each item of this unit,
			// decides from it whether to import.
			dataCanInput = canInput.get();
			if(!dataCanInput)
			{
				dataInputErrorMsg=errorInfo.get();
				// A refused unit can still report success when the service returned true, e.g. a
				// sheet that was already imported under the Skip strategy.
				result.setSuccess(success);
				result.setErrorMessage(String.format("图幅%s下的数据跳过录入,原因：%s", importUnit.getCode(), errorInfo.get()));
				return result;
			}
			
			//通过文件方式录入元数据信息
			if(settingParams.getFrameImportStrategy() == FrameImportStrategyEnum.Both)
			{
				//校验元数据表是否设置，没有设置也不能入库
				if(!StringUtil.isEmptyOrWhiteSpace(targetParams.getTargetMetaTableName()))
				{
					String metaDataFile = frameImportHelper.getMetaDataPath(importUnit.getPath(), settingParams);
					if(!StringUtil.isEmptyOrWhiteSpace(metaDataFile))
					{
						inputInfo.setMetadataPath(metaDataFile);
						RefObject<String> errorMsg = new RefObject<>();
						if(!inputMetadata(metaDataFile,errorMsg))
						{
							result.setSuccess(false);
							result.setErrorMessage(errorMsg.get());
							onImportUnitLog(errorMsg.get());
							return result;
						}
						onImportUnitLog(metaDataFile+" 元数据写入成功");
					}
					else
					{
						onImportUnitLog("未匹配到对应元数据文件");
					}
				}
			}
			else if(settingParams.getFrameImportStrategy() == FrameImportStrategyEnum.OnlyMetadata)
			{
				//校验元数据表是否设置，没有设置也不能入库
				if(!StringUtil.isEmptyOrWhiteSpace(targetParams.getTargetMetaTableName()))
				{
					// In metadata-only mode the unit path is the metadata file itself, as set by
					// scanData.
					inputInfo.setMetadataPath(importUnit.getPath());
				}
				else
				{
					result.setSuccess(false);
					result.setErrorMessage("未设置元数据表");
					return result;
				}
			}
		}
		catch(Exception ex)
		{
			log.error("入库注册信息表写入失败", ex);
			result.setSuccess(false);
			result.setErrorMessage("入库注册信息表写入失败："+ex.getMessage());
			return result;
		}
		return result;
	}

	//执行导入
	@Override
	public ExecuteResultDetail executeImport(IImportData importData)
	{
		ExecuteResultDetail executeResult = super.executeImport(importData);
		try
		{
			//如果图幅已经录入的处理
			if(!dataCanInput)
			{
				executeResult.setSuccess(false);

				DataDuplicateStrategyEnum duplicateStrategyEnum = DataDuplicateStrategyEnum.getByValue(sourceParams.getDataDuplicateStrategy());
				//如果是跳过已录入的,就忽略
				if (duplicateStrategyEnum == DataDuplicateStrategyEnum.Skip) {
					executeResult.setSuccess(true);
				}
				executeResult.setErrorMessage(dataInputErrorMsg);
				onImportDataLog(dataInputErrorMsg);
				return executeResult;
			}

			//只录入元数据
			if(settingParams.getFrameImportStrategy() == FrameImportStrategyEnum.OnlyMetadata)
			{
				// Metadata-only import counts as a single record, so the totals are always 1 with
				// either one success or one failure.
				onDataProgress(1,0,0);
				RefObject<String> errorMsg = new RefObject<>();
				boolean success=inputMetadata(importData.getPath(),errorMsg);
				executeResult.setTotalCount(1);
				executeResult.setSuccessCount(success?1:0);
				executeResult.setFailCount(success?0:1);
				if(!success)
				{
					executeResult.setSuccess(false);
					executeResult.setErrorMessage(errorMsg.get());
					onImportDataLog(executeResult.getErrorMessage());
				}
				onImportDataLog("元数据入库"+(success?"成功":"失败"));
				return executeResult;
			}

			// The item name is the source layer name taken from the layer relationship.
			IFeatureClass srcFc = srcWorkspace.openFeatureClass(importData.getName());
			if (srcFc == null)
			{
				executeResult.setSuccess(false);
				executeResult.setErrorMessage(String.format( "打开数据源图层[%s]失败！",importData.getName()));
				onImportDataLog(executeResult.getErrorMessage());
				return executeResult;
			}

			//目标图层名称
			String targetDsName = ((ImportVector)importData).getDatasetName();
			IFeatureClass targetFc = targetWorkspace.openFeatureClass(targetDsName);
			if (targetFc == null)
			{
				executeResult.setSuccess(false);
				executeResult.setErrorMessage(String.format("目标图层[%s]打开失败！",targetDsName));
				onImportDataLog(executeResult.getErrorMessage());
				return executeResult;
			}

			// Under the Delete strategy the rows of this sheet are removed before copying, so a
			// re-import replaces them. Single quotes are doubled for the filter, e.g. code "ab'c"
			// gives f_frame='AB''C'.
			if(sourceParams.getDataDuplicateStrategy()==DataDuplicateStrategyEnum.Delete.getValue())	{
				//删除历史数据
				deleteRows(targetFc,String.format("%s='%s'", "f_frame",currentImportUnit.getCode().toUpperCase().replace("'", "''")));
			}
			Map<String, Object> defaultValues = getDefaultValues();
			//执行要素导入
			TransferResult transferResult = inputFeatureClass(srcFc, targetFc, defaultValues);
			executeResult.setTotalCount(transferResult.getTotalCount());
			executeResult.setSuccessCount(transferResult.getSuccessCount());
			executeResult.setFailCount(transferResult.getFailCount());
			executeResult.setSuccess(transferResult.isSuccess());
			executeResult.setErrorMessage(transferResult.getErrorMessage());
		}
		catch(Exception e)
		{
			log.error("入库失败", e);
			executeResult.setSuccess(false);
			executeResult.setErrorMessage("入库失败:"+e.getMessage());
			onImportDataLog(executeResult.getErrorMessage());
		}
		return executeResult;
	}

	// 导入单元完成后的处理
	@Override
	public void importFinised(IImportUnit importUnit)
	{
		try
		{
			// Closes the unit's source workspace, then ends the sheet registration opened in
			// prepareImport(unit).
			if (srcWorkspace != null)
			{
				srcWorkspace.close();
			}
			if(inputInfo != null)
			{
				inputSpatialDataService.endWriteInputInfo(inputInfo);
			}
		}
		catch (Exception e)
		{
			log.error("数据单元入库结束异常", e);
			onImportUnitLog(e.getMessage());
		}
	}

	//导入任务完成后处理
	@Override
	public void importFinised()
	{
		try	{
			// Nothing to finish when the target workspace was never opened.
			if(null == targetWorkspace) return;

			List<LayerRelationship> inputDatas = targetParams.getLayerRelationships();
			List<String> layerNames = inputDatas.stream().map(l->l.getTargetLayerName()).distinct().collect(Collectors.toList());
			layerNames.forEach(datasetName->{
				// The extent is refreshed for each distinct target layer; Boolean.TRUE.equals
				// treats a null autoCreateIndex as false, so services are published only when it
				// is explicitly true.
				IFeatureClass targetFc=targetWorkspace.openFeatureClass(datasetName);
				//更新图层范围
				updateExtent(targetFc,datasetName);
				//创建要素服务
				if (Boolean.TRUE.equals(sourceParams.getAutoCreateIndex())) {
					publishVectorService(targetParams.getTargetDatabaseKey(), targetFc);
				}
			});
		}
		catch (Exception e)
		{
			log.error("入库后操作异常", e);
			onImportTaskLog(e.getMessage());
		}
	}

	@Override
	public void dispose()
	{
		// Releases the target workspace cached by prepareImport.
		if (targetWorkspace != null)
		{
			targetWorkspace.close();
		}
	}

	protected InputSpatialData getInputSchemeInfo(){
		InputSpatialData inputInfo = new InputSpatialData();
		inputInfo.setDataType(targetParams.getTargetDataTypeKey());
		inputInfo.setScale(targetParams.getTargetMapFrameKey());
		inputInfo.setSpatialRef(targetParams.getSpatialRefTypeKey());
		inputInfo.setYear(settingParams.getYear());
		// The map number is the upper-cased unit code, so it depends on currentImportUnit being
		// set for the unit in progress.
		inputInfo.setMapNo(currentImportUnit.getCode().toUpperCase(Locale.ROOT));
		inputInfo.setDataPath(currentImportUnit.getPath());
		//存储目标数据库
		inputInfo.setDbKey(targetParams.getTargetDatabaseKey());
		//存储数据集
		inputInfo.setPhysicalDatasetName(targetParams.getTargetFeatureDatasetName());
		return inputInfo;
	}
	/**
	 * Returns false with a message when the metadata content is null or empty, or when any
	 * exception occurs. Otherwise it returns the service's result, and in that case the message is
	 * left unset.
	 */
	protected boolean inputMetadata(String metaDataPath,RefObject<String> message)
	{
		try
		{
			//读取元数据文件，并保存到元数据表
			Map<String, String> content = frameImportHelper.readMetadata(metaDataPath, settingParams);
			if(content == null || content.size() == 0)
			{
				message.set("元数据读取失败");
				return false;
			}
			return inputSpatialDataService.inputMetaData(inputInfo,targetParams.getTargetMetaTableName(),content);
		}
		catch(Exception e)
		{
			message.set("元数据写入失败，"+e.getMessage());
			log.error("元数据写入失败", e);
			return false;
		}
	}

}
