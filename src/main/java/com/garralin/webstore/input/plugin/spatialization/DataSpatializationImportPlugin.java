/*
 * Turns a text file, spreadsheet or table into a point, polyline or polygon feature class in a
 * target database. initialize parses the JSON settings, and scanData reports the input file as one
 * import unit with one vector item. prepareImport validates the settings, fills in a default layer
 * name and opens the target workspace, which stays in a field until dispose closes it.
 * executeImport needs that workspace, so prepareImport must succeed first. executeImport sends
 * ".txt" files to txtSpatialization and every other file to tableSpatialization. Both paths create
 * or open the target class through getTargetFeatureClass and insert features inside one
 * transaction. importFinised then updates the layer extent and can publish a service.
 */
package com.garralin.webstore.input.plugin.spatialization;

import cn.hutool.core.io.file.FileReader;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.dto.TransferResult;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.common.util.DateTimeUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.datasource.util.FieldUtil;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import com.garralin.webstore.input.plugin.data.ImportVector;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.model.DataDuplicateStrategyEnum;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;
import com.garralin.webstore.input.plugin.params.ImportSourceParams;
import com.garralin.webstore.input.plugin.vector.VectorImportPluginBase;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.util.Assert;

/**
 * 数据空间化
 * 1，txt转换为点要素
 * 2，表空间化
 */
public class DataSpatializationImportPlugin extends VectorImportPluginBase {
    /**
     * Parsed from JSON in initialize. prepareImport may write a default target layer name into it,
     * and getTargetFeatureClass and importFinised later read that name back.
     */
    private DataSpatializationSettingParams settingParams = null;

    /**
     * Opened lazily by prepareImport and shared by every later step; both spatialization paths
     * dereference it without a null check, and dispose closes it.
     */
    private IFeatureWorkspace targetWorkspace = null;

    @Override
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {

        // sourceParams is the inherited field that later supplies the duplicate strategy and the
        // auto-index flag; the target parameters string is not parsed here.
        this.sourceParams = JSONObject.parseObject(sourceParamsStr, ImportSourceParams.class);
        this.settingParams = JSONObject.parseObject(settingParamsStr, DataSpatializationSettingParams.class);
    }


    @Override
    public IImportData getImportData(Long dataId) {
        return ImportVector.getImportData(dataId);
    }

    @Override
    public void scanData() {
        // Runs the same base preparation and parameter check as prepareImport, but throws on
        // failure instead of returning the result.
        ExecuteResult result = super.prepareImport();
        if (!this.checkParams(result)) {
            throw new RuntimeException(result.getErrorMessage());
        }
        // One unit and one vector item per input file, named after the file's base name; for
        // example, an input "wells.xlsx" gives name, code and default dataset name "wells".
        File sourceFile = new File(this.settingParams.getInputFile());
        String fileName = FileUtil.getFileNameWithoutExtension(sourceFile.getName());
        ImportUnit importUnit = new ImportUnit();
        importUnit.setName(fileName);
        importUnit.setCode(fileName);
        importUnit.setPath(this.settingParams.getInputFile());
        ImportVector importVector = new ImportVector();
        importVector.setName(fileName);
        importVector.setPath(this.settingParams.getInputFile());
        // The same default as prepareImport, so that importFinised finds this item's extent by the layer name.
        importVector.setDatasetName(StringUtil.isEmptyOrWhiteSpace(this.settingParams.getTargetLayerName())
                ? fileName : this.settingParams.getTargetLayerName());
        ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, Arrays.asList(importVector));
        onDataUnitScaned(args);
    }

    @Override
    public ExecuteResult prepareImport() {
        // The base result object collects the error message from checkParams, so a caller reads a
        // single result.
        ExecuteResult result = super.prepareImport();
        if (!this.checkParams(result)) {
            return result;
        }
        // The default is written back into the settings so that getTargetFeatureClass,
        // executeImport's log and importFinised all use the same layer name.
        if (StringUtil.isEmptyOrWhiteSpace(this.settingParams.getTargetLayerName())) {
            this.settingParams.setTargetLayerName(FileUtil.getFileNameWithoutExtension(this.settingParams.getInputFile()));
        }

        // A workspace opened on an earlier call is reused rather than reopened.
        if(this.targetWorkspace == null) {
            this.targetWorkspace = this.openTargetWorkspace(this.settingParams.getTargetDatabaseKey());
        }
        if (this.targetWorkspace == null) {
            result.setSuccess(false);
            result.setErrorMessage("打开目标数据库失败！");
            log.error("打开目标数据库失败！");
            return result;
        }
        return result;
    }

    /**
     * Rules: a Point type needs either a geometry field or both X and Y fields; Polyline and
     * Polygon need a geometry field; any other type is rejected. Example: Point with X "lon", an
     * empty Y and no geometry field fails. The SRID must then parse to a positive integer;
     * non-numeric text makes Integer.parseInt throw NumberFormatException rather than set the
     * result.
     */
    private boolean checkParams(ExecuteResult result) {
        if (this.settingParams.getFeatureType() == FeatureType.Point) {
            if (StringUtil.isEmptyOrWhiteSpace(this.settingParams.getGeometryField()) &&
                    (StringUtil.isEmptyOrWhiteSpace(this.settingParams.getXField()) ||
                            StringUtil.isEmptyOrWhiteSpace(this.settingParams.getYField()))) {
                result.setSuccess(false);
                result.setErrorMessage("未设置X坐标或Y坐标！");
                log.error("未设置X坐标或Y坐标！");
                return false;
            }
        } else if ((this.settingParams.getFeatureType() != FeatureType.Polyline &&
                this.settingParams.getFeatureType() != FeatureType.Polygon)) {
            result.setSuccess(false);
            result.setErrorMessage("要素类型不正确：" + this.settingParams.getFeatureType());
            log.error(result.getErrorMessage());
            return false;
        } else {
            if (StringUtil.isEmptyOrWhiteSpace(this.settingParams.getGeometryField())) {
                result.setSuccess(false);
                result.setErrorMessage("未设置范围字段！");
                log.error(result.getErrorMessage());
                return false;
            }
        }
        if (StringUtil.isEmptyOrWhiteSpace(this.settingParams.getTargetSrid()) ||
                Integer.parseInt(this.settingParams.getTargetSrid()) <= 0) {
            result.setSuccess(false);
            result.setErrorMessage("未正确设置目标数据空间参考！");
            log.error("未正确设置目标数据空间参考！");
            return false;
        }
        return true;
    }

    @Override
    public void dispose() {
        // The workspace is the only resource held across calls; source workspaces and cursors are
        // closed inside each spatialization method.
        if (this.targetWorkspace != null) {
            this.targetWorkspace.close();
        }
    }

    @Override
    public ExecuteResultDetail executeImport(IImportData importData) {
        // Stored before dispatch because tableSpatialization casts it to ImportVector to write the
        // data extent.
        this.currentImportData = importData;
        ExecuteResultDetail executeResult = new ExecuteResultDetail();

        String fileName = FileUtil.getFileNameWithoutExtension(this.settingParams.getInputFile());

        onImportDataLog(fileName + " 开始空间化..." );

        try {
            Date startTime = new Date();
            //1，读取文件数据
            //根据文件类型选择不同的导入方式
            String ext = FileUtil.getExtension(this.settingParams.getInputFile().toLowerCase());
            TransferResult transferResult = null;
            // The extension is compared with its leading dot and after lower-casing, so
            // "POINTS.TXT" also takes the text path.
            if(".txt".equals(ext)) {
                transferResult = this.txtSpatialization();
            } else {
                transferResult = this.tableSpatialization();
            }

            //2，写入入库结果
            executeResult.setTotalCount(transferResult.getTotalCount());
            executeResult.setSuccessCount(transferResult.getSuccessCount());
            executeResult.setFailCount(transferResult.getFailCount());
            executeResult.setSuccess(transferResult.isSuccess());
            executeResult.setErrorMessage(transferResult.getErrorMessage());


            Date endTime = new Date();
            String text = DateTimeUtil.getTimeIntervalStr(startTime, endTime);

            // The summary line reports the input path, the layer name, success or failure, the
            // three counts and the elapsed time.
            onImportDataLog(String.format("%s空间化[%s]%s：共%s个，成功%s个，失败%s个。总耗时:%s"
                    , this.settingParams.getInputFile()
                    , this.settingParams.getTargetLayerName()
                    , transferResult.isSuccess() ? "成功" : "失败"
                    , transferResult.getTotalCount(), transferResult.getSuccessCount(), transferResult.getFailCount(), text));
            return executeResult;
        } catch (Exception e) {
            // Any exception from either path ends up here, including coordinate parse failures and
            // assertion errors; the counts on the result are then left unset.
            log.error("入库失败", e);
            executeResult.setSuccess(false);
            executeResult.setErrorMessage("入库失败:" + e.getMessage());
            onImportDataLog(executeResult.getErrorMessage());
            return executeResult;
        }
    }

    @Override
    public void importFinised() {
        try {
            // Returns quietly when prepareImport never opened the workspace.
            if (null == this.targetWorkspace) {
                return;
            }
            // Reopens the dataset by the layer name that prepareImport settled, and skips anything
            // that is not a feature class.
            IGeoDataset targetDataset = this.targetWorkspace.openGeoDataset(this.settingParams.getTargetLayerName());
            if (targetDataset instanceof IFeatureClass) {
                IFeatureClass targetFc = (IFeatureClass) targetDataset;
                this.updateExtent(targetFc, this.settingParams.getTargetLayerName());
                // Publishing runs only when the auto-create-index flag is exactly TRUE; null
                // counts as off.
                if (Boolean.TRUE.equals(this.sourceParams.getAutoCreateIndex())) {
                    //发布矢量服务
                    this.publishVectorService(this.settingParams.getTargetDatabaseKey(), targetFc);
                }
            }
        } catch (Exception e) {
            log.error("入库后操作异常", e);
            onImportTaskLog(e.getMessage());
        }
    }

    /**
     * Reads every row of the matching source tables. For each row it builds a geometry, either by
     * parsing the geometry field's text or from an X/Y point, and copies attributes by field name
     * or alias. It then inserts the feature into the target class and widens a running extent. The
     * counts and the extent are returned and recorded.
     */
    private TransferResult tableSpatialization() {
        TransferResult transferResult = new TransferResult();
        IFeatureWorkspace srcWorkspace = null;
        ICursor srcCursor = null;
        IFeatureClass targetFeatureClass = null;
        IFeatureCursor targetFeatureCursor = null;
        //总数
        int totalCount = 0;
        //出错数
        int errorCount = 0;
        // The extent starts inverted, with the minimums at MAX_VALUE and the maximums at
        // -MAX_VALUE, so the first envelope's min/max replaces it outright. If no geometry is
        // recorded, it keeps these inverted bounds.
        IEnvelope dataExtent = GeometryFunc.createEnvelope(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        try {
            String ext = FileUtil.getExtension(FileUtil.getFileName(this.settingParams.getInputFile())).toLowerCase(Locale.ROOT);
            //表源
            String parentPath = FileUtil.getDirectoryName(this.settingParams.getInputFile());
            //数据集（sheet名称或者数据表名称）
            String layerName = FileUtil.getFileNameWithoutExtension(this.settingParams.getInputFile());

            // Spreadsheets and CSV files are opened as a workspace themselves, and layerName is
            // cleared so that every sheet is read. For any other extension the containing
            // directory is opened, and only the table whose name matches the file's base name,
            // ignoring case, is imported.
            if (".xlsx".equals(ext) || ".xls".equals(ext) || ".csv".equals(ext)) {
                //数据集
                parentPath = this.settingParams.getInputFile();
                //数据集（sheet名称或者数据表名称）
                layerName = "";
            }

            srcWorkspace = WorkspaceUtil.openLocalFileGeodatabase(parentPath);

            List<IGeoDataset> datasets = srcWorkspace.getDatasets();
            // An empty workspace returns a failed result before any target class or transaction is
            // created.
            if (datasets.size() == 0) {
                transferResult.setSuccess(false);
                transferResult.setErrorMessage("数据源未读取到数据集！");
                return transferResult;
            }
            for (IGeoDataset dataset : datasets) {
                // Each dataset is cast to ITable, so the source workspace is expected to yield
                // only tables.
                ITable table = (ITable) dataset;
                //如果源池名称（表名、excel文件名、文件夹名）不为空，则只读取对应名称的表
                if (StringUtil.isNotEmpty(layerName) &&
                        !table.getName().equalsIgnoreCase(layerName)) {
                    continue;
                }
                // The target class, transaction and insert cursor are set up once, on the first
                // matching table, so every matching sheet appends into the same class.
                if (targetFeatureClass == null) {
                    targetFeatureClass = this.getTargetFeatureClass(table);
                    if (!targetWorkspace.getInTransaction()) {
                        targetWorkspace.beginTransaction();
                    }
                    targetFeatureCursor = targetFeatureClass.insertFeature();
                }

                try {
                    // A null filter reads all rows.
                    srcCursor = table.searchRow(null);
                    IRow row = srcCursor.nextRow();
                    while (row != null) {
                        // Counted before any check, so rows skipped later still count toward the
                        // total and toward errorCount.
                        totalCount++;
                        //1，构建几何
                        IGeometry geometry = null;
                        double x = 0;
                        double y = 0;
                        // The feature is created before validation; a skipped row simply never
                        // reaches insertFeature.
                        IFeature newFeature = targetFeatureClass.createFeature();

                        // The geometry field takes precedence over X/Y whenever it is set,
                        // including for the Point type.
                        if (!StringUtil.isEmptyOrWhiteSpace(this.settingParams.getGeometryField())) {
                            Object value = row.getValue(this.settingParams.getGeometryField());
                            if (value == null || value.toString().trim().isEmpty()) {
                                log.error(table + "-" + row.getObjectId() + "几何字段为空");
                                errorCount++;
                                row = srcCursor.nextRow();
                                continue;
                            }
                            try {
                                geometry = GeometryFunc.createGeometry(value.toString());
                            } catch (Exception e) {
                                log.error(table + "-" + row.getObjectId() + "范围不正确：" + value.toString(), e);
                                errorCount++;
                                row = srcCursor.nextRow();
                                continue;
                            }
                        } else {
                            // A null X or Y becomes 0. For example, X 116.4 with a null Y yields
                            // "POINT(116.4 0.0)". Non-numeric text makes Double.parseDouble throw,
                            // which is not caught here and ends the whole import in executeImport.
                            Object value = row.getValue(this.settingParams.getXField());
                            String valueX = value == null ? "0" : value.toString();
                            x = Double.parseDouble(valueX);

                            value = row.getValue(this.settingParams.getYField());
                            String valueY = value == null ? "0" : value.toString();
                            y = Double.parseDouble(valueY);
                            geometry = GeometryFunc.createGeometry(String.format("POINT(%s %s)", x, y));
                        }

                        //设置新要素的几何
                        newFeature.setGeometry(geometry);

                        if (geometry != null) {
                            //记录范围
                            IEnvelope extent = geometry.getEnvelope();
                            // Widens the running extent by the new envelope; for example, a
                            // running xmin of 5 and an envelope xmin of 3 give 3.
                            dataExtent.setRange(
                                    Double.min(dataExtent.getXMin(), extent.getXMin()),
                                    Double.min(dataExtent.getYMin(), extent.getYMin()),
                                    Double.max(dataExtent.getXMax(), extent.getXMax()),
                                    Double.max(dataExtent.getYMax(), extent.getYMax()));
                        }

                        //2，转换字段值
                        for (int i = 0; i < newFeature.getFields().getFieldCount(); i++) {
                            // Target fields are matched to source fields by name first, then by
                            // alias. OID and Shape are skipped, and target fields with no match
                            // keep their default value.
                            IField field = newFeature.getFields().getField(i);
                            if (field.getFieldType() == FieldType.OID || field.getFieldType() == FieldType.Shape) {
                                continue;
                            }
                            int srcIndex = row.getFields().findFieldIndex(field.getName());
                            if (srcIndex < 0) {
                                srcIndex = row.getFields().findFieldIndex(field.getAliasName());
                            }
                            if (srcIndex >= 0) {
                                Object value = row.getValue(srcIndex);
                                newFeature.setValue(i, value);
                            }
                        }

                        targetFeatureCursor.insertFeature(newFeature);
                        row = srcCursor.nextRow();
                    }
                } finally {
                    // Released per table, before the loop moves on to the next dataset.
                    if (srcCursor != null) {
                        srcCursor.release();
                    }
                }
            }
        } finally {
            // These steps also run when an exception escapes, so features inserted before the
            // failure are committed.
            if (srcWorkspace != null) {
                srcWorkspace.close();
            }
            if (targetFeatureCursor != null) {
                targetFeatureCursor.release();
            }
            if (targetWorkspace.getInTransaction()) {
                targetWorkspace.commitTransaction();
            }
        }

        // The extent is written to the current import item only when some geometry was recorded.
        if (!dataExtent.isEmpty()) {
            //记录空间范围
            ImportVector impDataVector = (ImportVector) currentImportData;
            impDataVector.setXmin(dataExtent.getXMin());
            impDataVector.setXmax(dataExtent.getXMax());
            impDataVector.setYmin(dataExtent.getYMin());
            impDataVector.setYmax(dataExtent.getYMax());
            impDataVector.updateExtent();
        }

        // Success means no row failed; for example, 10 rows with 2 skipped give success 8, fail 2,
        // and success false.
        transferResult.setTotalCount(totalCount);
        transferResult.setSuccessCount(totalCount - errorCount);
        transferResult.setFailCount(errorCount);
        transferResult.setSuccess(errorCount < 1);

        return transferResult;
    }

    /**
     * Creates the target class when the layer does not exist yet, and otherwise opens it. An
     * existing class must have the configured feature type. Under the Delete duplicate strategy
     * its rows are removed before any insert.
     */
    private IFeatureClass getTargetFeatureClass(ITable srcTable) {
        IFeatureClass targetFeatureClass = null;
        if (!this.targetWorkspace.datasetExist(this.settingParams.getTargetLayerName())) {
            //构建要素类
            int srid = Integer.parseInt(this.settingParams.getTargetSrid());
            // Polygon maps to a MultiPolygon shape field, while the feature type passed to
            // createFeatureClass stays Polygon.
            GeometryType geometryType = GeometryType.Unknown;
            switch (this.settingParams.getFeatureType()) {
                case Point:
                    geometryType = GeometryType.Point;
                    break;
                case Polyline:
                    geometryType = GeometryType.Polyline;
                    break;
                case Polygon:
                    geometryType = GeometryType.MultiPolygon;
                    break;
                default:
                    break;
            }
            // objectid and shape are added first, so the contains check below skips source fields
            // with the same names.
            IFields newFields = new Fields();
            newFields.addField(FieldUtil.buildObjectIdField("objectid", "ObjectID"));
            newFields.addField(FieldUtil.buildShapeField("shape", "Shape", geometryType, srid));
            for (IField tableField : srcTable.getFields()) {
                if (tableField.getFieldType() == FieldType.OID || newFields.contains(tableField.getName())) {
                    //跳过OID和重复字段
                    continue;
                }

                IField field = tableField.clone();

                // With a geometry field set, that field is left out of the attributes and the
                // other fields keep their cloned types. Otherwise the X/Y fields become Double and
                // every other field becomes String, whatever its source type.
                if (StringUtil.isNotEmpty(settingParams.getGeometryField())) {
                    if (tableField.getName().equalsIgnoreCase(settingParams.getGeometryField())) {
                        continue;
                    }
                } else {
                    if (tableField.getName().equalsIgnoreCase(settingParams.getXField()) ||
                            tableField.getName().equalsIgnoreCase(settingParams.getYField())) {
                        field.setFieldType(FieldType.Double);
                    } else {
                        field.setFieldType(FieldType.String);
                    }
                }
                newFields.addField(field);
            }
            targetFeatureClass = this.targetWorkspace.createFeatureClass(this.settingParams.getTargetLayerName(),
                    newFields, this.settingParams.getFeatureType(), "shape", null);
            //创建空间索引
            if (targetFeatureClass != null) {
                targetFeatureClass.createSpatialIndex();
            }
            // Spring's Assert.notNull throws IllegalArgumentException with this message;
            // executeImport catches it.
            Assert.notNull(targetFeatureClass, String.format("创建要素类[%s]失败！", this.settingParams.getTargetLayerName()));
        } else {
            targetFeatureClass = this.targetWorkspace.openFeatureClass(this.settingParams.getTargetLayerName());
            Assert.notNull(targetFeatureClass, String.format("打开要素类[%s]失败！", this.settingParams.getTargetLayerName()));
            // A mismatch, for example an existing Polyline class against a Point setting, aborts
            // with both types in the message.
            if (targetFeatureClass.getFeatureType() != this.settingParams.getFeatureType()) {
                throw new RuntimeException(String.format("[%s]要素类型不一致：[%s]->[%s]", this.settingParams.getTargetLayerName(), targetFeatureClass.getFeatureType(), this.settingParams.getFeatureType()));
            }
            //如果选择@"删除"方式，先清空重复数据
            if (this.sourceParams.getDataDuplicateStrategy() == DataDuplicateStrategyEnum.Delete.getValue()) {
                this.deleteRows(targetFeatureClass, null);
            }
        }
        return targetFeatureClass;
    }

    /**
     * txt文件空间化
     */
    private TransferResult txtSpatialization() {
        // Assert.state throws IllegalStateException when the file is missing.
        File file = new File(this.settingParams.getInputFile());
        Assert.state(file.exists(), "文件不存在 : " + file.getAbsolutePath());

        TransferResult transferResult = new TransferResult();

        FileReader fileReader = new FileReader(file);
        // Columns are tab-separated, and the whole file is read into memory before any processing.
        String separator = "\t";
        List<String> data = fileReader.readLines();
        IFeatureClass targetFeatureClass = null;
        String[] fields = null;
        IFeatureCursor featureCursor = null;
        int totalCount = 0;
        try {
            for (String line : data) {
                String[] rowData = line.split(separator);
                // The first line becomes the header and produces no feature.
                if (fields == null) {
                    fields = rowData;
                    continue;
                }

                // The target class is set up on the first data line, so a header-only file creates
                // nothing and reports zero features.
                if (targetFeatureClass == null) {
                    //根据第一行的字段构建要素类
                    targetFeatureClass = this.getTargetFeatureClass(fields);
                    if (!targetWorkspace.getInTransaction()) {
                        targetWorkspace.beginTransaction();
                    }
                    featureCursor = targetFeatureClass.insertFeature();
                }

                IFeature feature = targetFeatureClass.createFeature();
                double x = 0;
                double y = 0;

                // Cells are matched to header names by position. The X and Y columns, compared
                // ignoring case, are parsed to double and stored as numbers; all other columns are
                // stored as text.
                for (int i = 0; i < fields.length; i++) {
                    String fieldName = fields[i];
                    String valueStr = rowData[i];
                    if (fieldName.equalsIgnoreCase(this.settingParams.getXField())) {
                        x = Double.parseDouble(valueStr);
                        feature.setValue(fieldName, x);
                    } else if (fieldName.equalsIgnoreCase(this.settingParams.getYField())) {
                        y = Double.parseDouble(valueStr);
                        feature.setValue(fieldName, y);
                    } else {
                        feature.setValue(fieldName, valueStr);
                    }
                }

                // If the header has no X or Y column, that coordinate stays 0.
                feature.setGeometry(GeometryFunc.createGeometry(String.format("POINT(%s %s)", x, y)));
                totalCount++;
                featureCursor.insertFeature(feature);
            }
        } finally {
            if (featureCursor != null) {
                featureCursor.release();
            }
            if (targetWorkspace.getInTransaction()) {
                targetWorkspace.commitTransaction();
            }
        }

        transferResult.setTotalCount(totalCount);
        // Every inserted line counts as a success; a parse error throws out of the method instead
        // of adding to a fail count.
        transferResult.setSuccessCount(totalCount);
        transferResult.setFailCount(0L);
        transferResult.setSuccess(true);

        return transferResult;
    }

    /**
     * Builds the target fields from the header names: X/Y columns become Double and the rest
     * become String. The shape and objectid fields are appended after them. An existing class is
     * opened without a feature type check and is cleared under the Delete strategy.
     */
    private IFeatureClass getTargetFeatureClass(String[] fields) {
        IFeatureClass targetFeatureClass = null;
        if (!this.targetWorkspace.datasetExist(this.settingParams.getTargetLayerName())) {
            //构建要素类
            IFields newFields = new Fields();
            for (String fieldName : fields) {
                Field field = new Field();
                field.setName(fieldName);

                if (fieldName.equalsIgnoreCase(this.settingParams.getXField()) ||
                        fieldName.equalsIgnoreCase(this.settingParams.getYField())) {
                    field.setFieldType(FieldType.Double);
                } else {
                    field.setFieldType(FieldType.String);
                }
                newFields.addField(field);
            }
            int srid = Integer.parseInt(this.settingParams.getTargetSrid());
            newFields.addField(FieldUtil.buildShapeField("shape", "Shape", GeometryType.Point, srid));
            newFields.addField(FieldUtil.buildObjectIdField("objectid", "ObjectID"));
            targetFeatureClass = this.targetWorkspace.createFeatureClass(this.settingParams.getTargetLayerName(), newFields, FeatureType.Point, "shape", null);
            //创建空间索引
            if (targetFeatureClass != null) {
                targetFeatureClass.createSpatialIndex();
            }
            Assert.notNull(targetFeatureClass, String.format("创建要素类[%s]失败！", this.settingParams.getTargetLayerName()));
        } else {
            targetFeatureClass = this.targetWorkspace.openFeatureClass(this.settingParams.getTargetLayerName());
            Assert.notNull(targetFeatureClass, String.format("打开要素类[%s]失败！", this.settingParams.getTargetLayerName()));

            //如果选择@"删除"方式，先清空重复数据
            if (this.sourceParams.getDataDuplicateStrategy() == DataDuplicateStrategyEnum.Delete.getValue()) {
                this.deleteRows(targetFeatureClass, null);
            }
        }

        return targetFeatureClass;
    }
}
