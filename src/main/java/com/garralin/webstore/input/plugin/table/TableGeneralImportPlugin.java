/*
 * Reads import settings from JSON, turns each valid source-to-target table pairing into a scanned
 * unit event, and copies each source table into a table in one target workspace. initialize must
 * run first, because scanData, prepareImport and executeImport read the parsed settings.
 * prepareImport opens the shared target workspace that every executeImport call writes to, and
 * dispose closes it. A missing target table is created from the source schema, and a time phase is
 * recorded only at that creation.
 */
package com.garralin.webstore.input.plugin.table;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.dto.TransferResult;
import com.garralin.adf.dms.common.gis.FeatureClassUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.dms.datasource.util.GeoDatasetUtil;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import com.garralin.webstore.input.plugin.data.ImportVector;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;
import com.garralin.webstore.input.plugin.model.LayerRelationship;
import com.garralin.webstore.input.plugin.params.ImportSourceParams;
import com.garralin.webstore.input.plugin.vector.VectorImportPluginBase;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TableGeneralImportPlugin extends VectorImportPluginBase {
    /**
     * Both services are fetched from the Spring context while the plugin is constructed, so the
     * context must already be up at that point.
     */
    private DataSourceManager dataSourceManager = SpringContextUtil.getBean(DataSourceManager.class);

    private FileStorageService fileStorageService = SpringContextUtil.getBean(FileStorageService.class);

    /**
     * Stays null until initialize parses it, so calling scanData or prepareImport earlier fails
     * with a NullPointerException.
     */
    private TableGeneralSettingParams settingParams = null;

    /**
     * Opened lazily by prepareImport and kept open across every executeImport call until dispose.
     */
    private IFeatureWorkspace targetWorkspace;

    public TableGeneralImportPlugin() {
        this.targetWorkspace = null;
    }

    // 副作用：根据传入的原始参数字符串设置源参数和配置参数
    @Override
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
        // The target parameter string is not parsed; the target database comes from the settings'
        // targetDatabaseKey instead.
        this.sourceParams = JSONObject.parseObject(sourceParamsStr, ImportSourceParams.class);
        this.settingParams = JSONObject.parseObject(settingParamsStr, TableGeneralSettingParams.class);
    }

    @Override
    public IImportData getImportData(Long dataId) {
        return ImportVector.getImportData(dataId);
    }

    // 副作用：扫描输入数据，并触发onDataUnitScaned事件
    @Override
    public void scanData() {
        List<LayerRelationship> inputDatas = settingParams.getInputDatas();

        for (LayerRelationship layerRelationship : inputDatas) {
            if (layerRelationship.valid()) {
                // The source layer name is treated as a file path. For data/roads/road.csv the
                // unit path is the absolute parent folder, the name comes from road.csv and the
                // code from the folder roads, each with its extension stripped.
                File sourceFile = new File(layerRelationship.getSourceLayerName());
                File layerPath = sourceFile.getAbsoluteFile().getParentFile();
                String fileName = FileUtil.getFileNameWithoutExtension(sourceFile.getName());
                String code = FileUtil.getFileNameWithoutExtension(layerPath.getName());
                ImportUnit importUnit = new ImportUnit();
                importUnit.setName(fileName);
                importUnit.setCode(code);
                importUnit.setPath(layerPath.toString());
                ImportVector importVector = new ImportVector();
                importVector.setName(fileName);
                importVector.setPath(layerRelationship.getSourceLayerName());
                // 此处目标名称用数据集名称
                importVector.setDatasetName(layerRelationship.getTargetLayerName());
                // Each event carries exactly one vector. The vector's path keeps the raw source
                // name, and its dataset name is the target table name that executeImport later
                // opens or creates.
                ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, Arrays.asList(importVector));
                this.onDataUnitScaned(args);
            }
        }
    }

    // 副作用：打开目标工作空间
    @Override
    public ExecuteResult prepareImport() {
        ExecuteResult result = super.prepareImport();
        // The workspace is opened only when absent, so repeated prepareImport calls reuse the same
        // one.
        if (this.targetWorkspace == null) {
            this.targetWorkspace = this.openTargetWorkspace(settingParams.getTargetDatabaseKey());
        }

        // Reached when opening fails; the base class result is then marked failed, while a
        // successful open returns that result unchanged.
        if (this.targetWorkspace == null) {
            result.setSuccess(false);
            result.setErrorMessage("\u6253\u5f00\u76ee\u6807\u6570\u636e\u5e93\u5931\u8d25\uff01");
            log.error("\u6253\u5f00\u76ee\u6807\u6570\u636e\u5e93\u5931\u8d25\uff01");
            return result;
        }
        return result;
    }

    @Override
    public ExecuteResultDetail executeImport(IImportData importData) {
        ExecuteResultDetail executeResult = super.executeImport(importData);
        IFeatureWorkspace srcWorkspace = null;
        try {
            // The source workspace belongs to this call alone and is closed in the finally block
            // on every exit path, including the early returns below.
            srcWorkspace = fileStorageService.openFileLayerWorkspace(importData.getPath());
            ITable srcTable = srcWorkspace.openTable(importData.getName());
            if (srcTable == null) {
                executeResult.setSuccess(false);
                executeResult.setErrorMessage("\u6253\u5f00\u6570\u636e\u6e90\u8868\u683c\u5931\u8d25\uff01");
                onImportDataLog(executeResult.getErrorMessage());
                return executeResult;
            }

            // The cast assumes an ImportVector; any other import data throws ClassCastException,
            // which the catch block turns into a failed result.
            String targetDsName = ((ImportVector) importData).getDatasetName();
            ITable targetTable = null;
            if (!targetWorkspace.datasetExist(targetDsName)) {
                // A missing target is created with the source table's schema and OID field name.
                // An existing target is opened instead, and the shared null check below covers
                // that open.
                targetTable = FeatureClassUtil.createTable(srcTable, targetWorkspace, targetDsName, null, srcTable.getOidFieldName());
                if (targetTable == null) {
                    executeResult.setSuccess(false);
                    executeResult.setErrorMessage("\u76ee\u6807\u8868\u683c\u521b\u5efa\u5931\u8d25\uff01");
                    onImportDataLog(executeResult.getErrorMessage());
                    return executeResult;
                }

                // 设置时相信息
                LayerRelationship layer = ListUtil.find(settingParams.inputDatas, d -> d.getTargetLayerName().equalsIgnoreCase(targetDsName));
                if (layer != null) {
                    if (layer.getTimePhase() != null) {
                        // 设置时相
                        String datasetId = GeoDatasetUtil.getGeoDatasetId(settingParams.getTargetDatabaseKey(), targetTable);
                        dataSourceManager.saveDatasetDataPhase(datasetId, layer.getTimePhase());
                    }
                }
            } else {
                targetTable = targetWorkspace.openTable(targetDsName);
            }

            if (targetTable == null) {
                executeResult.setSuccess(false);
                executeResult.setErrorMessage("\u76ee\u6807\u8868\u683c\u6253\u5f00\u5931\u8d25\uff01");
                onImportDataLog(executeResult.getErrorMessage());
                return executeResult;
            }

            // With overwrite set, every existing row is removed before the run's first copy into it.
            if (settingParams.overwrite) {
                // 清空数据
                overwriteTarget(targetTable, targetDsName);
            }

            // 获取默认值
            Map<String, Object> defaultValues = getDefaultValues();

            // 导入数据
            TransferResult transferResult = inputTable(srcTable, targetTable, defaultValues);

            // The detail mirrors the transfer result field by field, so its success flag and
            // counts reflect what inputTable reported rather than any check made here.
            executeResult.setTotalCount(transferResult.getTotalCount());
            executeResult.setSuccessCount(transferResult.getSuccessCount());
            executeResult.setFailCount(transferResult.getFailCount());
            executeResult.setSuccess(transferResult.isSuccess());
            executeResult.setErrorMessage(transferResult.getErrorMessage());
            return executeResult;

        } catch (Exception e) {
            // Any exception, from opening the source through the copy, becomes a failed detail
            // whose message carries the exception text instead of propagating.
            log.error("\u5165\u5e93\u5931\u8d25", e);
            executeResult.setSuccess(false);
            executeResult.setErrorMessage("\u5165\u5e93\u5931\u8d25:" + e.getMessage());
            onImportDataLog(executeResult.getErrorMessage());
            return executeResult;
        } finally {
            if (srcWorkspace != null) {
                srcWorkspace.close();
            }
        }
    }

    // 副作用：关闭工作空间
    @Override
    public void dispose() {
        // The field is not reset to null, so a later prepareImport would keep the closed
        // workspace, since it reopens only when the field is null.
        if (this.targetWorkspace != null) {
            this.targetWorkspace.close();
        }
    }
}
