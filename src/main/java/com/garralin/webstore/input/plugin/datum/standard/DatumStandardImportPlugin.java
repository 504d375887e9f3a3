/*
 * Imports data folders into a target datum dataset in standard mode. Attribute metadata comes from
 * an Excel sheet, and each item's extent comes from a polygon layer. initialize parses the
 * settings and resolves storage, and scanData loads datumDataset. prepareImport opens the dataset,
 * then checkMetaFile reads the sheet into metaTable and picks metaNameField, the column holding
 * data names. getMetaData finds the row for a file's data name and copies its cells into dataset
 * fields. getMetaGeometry takes the datasetExtentField value from the metadata map it is given and
 * queries the extent layer's extentField for that value.
 */
package com.garralin.webstore.input.plugin.datum.standard;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.util.ExcelUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.config.entity.DmFileData;
import com.garralin.adf.dms.datasource.dto.datum.DatumFieldDTO;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.webstore.input.plugin.datum.DatumImportPluginBase;
import com.garralin.webstore.input.plugin.model.ExecuteResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc  一站式入库(标准模式)
 **/
public class DatumStandardImportPlugin extends DatumImportPluginBase {
    /**
     * Set by initialize and read by all later methods; metaNameField and metaTable below stay
     * empty until checkMetaFile fills them.
     */
    private DatumStandardSettingParams settingParams;

    //元数据匹配字段（文件夹名称）
    private String metaNameField = "";

    //元数据集合
    private List<Map<String, String>> metaTable = new ArrayList<>();

    /**
     * Matches one character in the CJK range U+4E00 to U+9FA5, which decides whether extentField
     * gets quoted.
     */
    private Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");

    @Override
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
        super.initialize(sourceParamsStr, targetParamsStr, settingParamsStr);

        this.settingParams = JSONObject.parseObject(settingParamsStr, DatumStandardSettingParams.class);
        this.dataPath = this.settingParams.sourceFolderPath;

        this.dataPackage = this.fileModelService.getDataPackage(this.settingParams.fileModelId);

        this.fileStorage = this.dataSourceManager.getDataSourceDetail(this.settingParams.serviceId);

        //判断是否能获取存储服务数据文件数据
        if (this.fileStorage == null) {
            throw new RuntimeException("获取存储节点失败！");
        }

        //文件位置与数据源节点位置是否匹配
        if (!this.settingParams.sourceFolderPath.startsWith(this.fileStorage.getUrl())) {
            throw new RuntimeException("数据位置与存储节点不匹配！");
        }
    }

    @Override
    public void scanData() {
        // checkMetaFile and getMetaData read this dataset's field list, so they rely on this
        // assignment.
        datumDataset = datumDatabaseService.getDatasetDetail(this.settingParams.datasetId);
        if (datumDataset == null) {
            throw new RuntimeException("打开目标数据集失败！");
        }

        super.scanData();
    }

    @Override
    public ExecuteResult prepareImport() {
        try {
            // If opening the dataset fails, it returns at once and the metadata sheet is never
            // read.
            ExecuteResult result = this.openDatumDataset(this.settingParams.datasetId);
            if (!result.getSuccess()) {
                return result;
            }

            //检查元数据文件是否存在
            ExecuteResult metaResult = this.checkMetaFile();
            if (!metaResult.getSuccess()) {
                return metaResult;
            }

            // On success the dataset-open result is returned, not metaResult.
            return result;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return new ExecuteResult(ex.getMessage());
        }
    }

    @Override
    protected Map<String, Object> getMetaData(DmFileData fileData) {
        Map<String, Object> contents = new HashMap<>(0);

        try {
            //填充元数据信息
            Map<String, String> meta = ListUtil.find(this.metaTable, f -> f.get(this.metaNameField).equals(fileData.getDataName()));
            if (meta == null) {
                onImportDataLog("未匹配到元数据！");
                return contents;
            }

            List<DatumFieldDTO> fieldList = datumDataset.getFields();
            for (String key : meta.keySet()) {
                // Spaces are removed before matching, so a column named Data Name matches a field
                // or alias DataName, ignoring case. The break keeps the first matching field, and
                // columns that match no field are dropped.
                String matchKey = key.replace(" ", "");
                for (DatumFieldDTO field : fieldList) {
                    if (matchKey.equalsIgnoreCase(field.getName()) || matchKey.equalsIgnoreCase(field.getAliasName())) {
                        contents.put(field.getName(), meta.get(key));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onImportDataLog("读取标准元数据失败！"+e.getMessage());
            // Any failure aborts this file with a generic message; the detail goes only to the
            // import log.
            throw new RuntimeException("读取标准元数据失败!");
        }

        onImportDataLog("读取元数据！");

        return contents;
    }

    @Override
    protected IGeometry getMetaGeometry(Map<String, Object> metadata, DmFileData fileData) {
        IGeometry extentGeometry = null;
        IFeatureCursor cursor = null;
        IFeatureWorkspace sourceWorkSpace = null;
        String filter = "";
        try {
            // The workspace is opened through fileStorageService, not as a local file geodatabase.
            sourceWorkSpace = fileStorageService.openFileLayerWorkspace(settingParams.extentFilePath);
            if (sourceWorkSpace == null) {
                throw new RuntimeException("空间范围读取失败！工作空间打开失败！" + this.settingParams.extentFilePath);
            }

            IFeatureClass sourceFeatureClass = sourceWorkSpace.openFeatureClass(FileUtil.getFileNameWithoutExtension(this.settingParams.extentFilePath));
            if (sourceFeatureClass == null) {
                throw new RuntimeException("空间范围读取失败！空间范围图层打开打开失败！" + this.settingParams.extentFilePath);
            }

            Object value = null;

            // A missing key and a null value both end in an is null filter.
            if (metadata.containsKey(this.settingParams.datasetExtentField)) {
                value = metadata.get(this.settingParams.datasetExtentField);
            }

            //含中文，filter需要双引号
            Matcher matcher = pattern.matcher(settingParams.extentField);
            // A name containing any CJK character is wrapped in double quotes as an identifier,
            // while a name like CODE stays bare.
            filter = matcher.find() ? String.format("\"%s\"", this.settingParams.extentField) : this.settingParams.extentField;

            if (value == null) {
                // For example, CODE with no value gives CODE is null.
                filter = String.format("%s is null", filter);
            } else {
                IField field = sourceFeatureClass.getFields().findField(this.settingParams.extentField);
                // The field's type in the extent layer decides the quoting: numeric types give
                // CODE = 12, and other types give CODE = 'A''1' for the value A'1.
                switch (field.getFieldType()) {
                    case OID:
                    case Decimal:
                    case Double:
                    case Short:
                    case Int:
                    case Long:
                    case Float:
                        filter = String.format("%s = %s", filter, value);
                        break;
                    default:
                        //转义单引号
                        filter = String.format("%s = '%s'", filter, String.valueOf(value).replace("'", "''"));
                        break;
                }
            }

            IQueryFilter queryFilter = new QueryFilter();
            queryFilter.setWhereClause(filter);

            cursor = sourceFeatureClass.searchFeature(queryFilter);
            // Only the first match's geometry is taken; with no match the method returns null.
            IFeature feature = cursor.nextFeature();
            if (feature != null) {
                //更新几何形状
                extentGeometry = feature.getGeometry();
            }

            onImportDataLog("获取几何图形！");
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure becomes this exception carrying the filter text, which is empty if the
            // layer never opened.
            throw new RuntimeException("空间范围读取失败！未查询到几何图形！" + filter);
        } finally {
            if (cursor != null) {
                cursor.release();
            }

            if (sourceWorkSpace != null) {
                sourceWorkSpace.close();
            }
        }

        return extentGeometry;
    }

    @Override
    protected IRasterDataset getRasterDataset(DmFileData fileData) {
        // These imports carry no raster, so null is returned for every file.
        return null;
    }

    /**
     * Loads the metadata sheet and finds its name column. It reports problems as a failed result
     * rather than throwing, and it closes the storage it opened in every case.
     */
    private ExecuteResult checkMetaFile() {
        ExecuteResult result = new ExecuteResult();

        IFileStorage fileStorage = null;

        try {
            fileStorage = this.fileStorageService.openFileStorageByFilePath(this.settingParams.metaFilePath);
            IFileset metaFile = fileStorage.getFile(this.settingParams.metaFilePath);
            if (metaFile == null) {
                result.setSuccess(false);
                result.setErrorMessage("元数据文件不存在：" + this.settingParams.metaFilePath);
                log.error("元数据文件不存在：" + this.settingParams.metaFilePath);
                return result;
            }

            //读取元数据
            this.metaTable = ExcelUtil.readExcel(metaFile.openFileStream(), "");
            if (this.metaTable.size() == 0) {
                result.setSuccess(false);
                result.setErrorMessage("标准元数据记录数为0！");
                log.error("标准元数据记录数为0！");
                return result;
            }

            //获取数据名称对应字段
            DatumFieldDTO nameField = ListUtil.find(datumDataset.getFields(), DatumFieldDTO::getDatumName);
            // Only the first row's keys are checked, and the name field's own name wins over its
            // alias when both are present.
            if (this.metaTable.get(0).containsKey(nameField.getName())) {
                metaNameField = nameField.getName();
            } else if (this.metaTable.get(0).containsKey(nameField.getAliasName())) {
                metaNameField = nameField.getAliasName();
            }

            // metaNameField is still empty here when neither the name nor the alias was a key.
            if (StringUtil.isEmpty(metaNameField)) {
                result.setSuccess(false);
                result.setErrorMessage("元数据中无数据名称字段！");
                log.error("元数据中无数据名称字段！");
                return result;
            }
        } catch (Exception e) {
            // Any exception while opening or parsing gives this one message, and the cause is
            // logged.
            result.setSuccess(false);
            result.setErrorMessage("读取标准元数据失败！");
            log.error("读取标准元数据失败！", e);
            return result;
        } finally {
            if (fileStorage != null) {
                fileStorage.close();
            }
        }

        result.setSuccess(true);
        return result;
    }
}
