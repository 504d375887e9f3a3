package com.garralin.webstore.input.plugin.vector;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.adf.dms.common.dto.TransferResult;
import com.garralin.adf.dms.common.util.DateTimeUtil;
import com.garralin.adf.dms.common.util.PinyinUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.VTileServiceCreateDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.dms.datasource.service.RenderIndexService;
import com.garralin.adf.dms.datasource.util.GeoDatasetUtil;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.webstore.input.dao.ImpTaskDao;
import com.garralin.webstore.input.plugin.ImportPluginBase;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportVector;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Base for plugins that import vector features and tables into a geodatabase. Services are looked
 * up when an instance is built, because some subclasses never call super.initialize.
 */
public abstract class VectorImportPluginBase extends ImportPluginBase {

    /**
     * Rows copied between two progress events.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    /**
     * Targets already emptied for an overwrite, as task id and target name, with the start time of
     * the run that emptied them.
     */
    private static final Map<String, Long> overwrittenTargets = new HashMap<>();

    protected GeoDatabaseService geoDatabaseService = SpringContextUtil.getBean(GeoDatabaseService.class);
    protected DataSourceManager dataSourceManager = SpringContextUtil.getBean(DataSourceManager.class);
    protected FileStorageService fileStorageService = SpringContextUtil.getBean(FileStorageService.class);
    protected RenderIndexService renderIndexService = SpringContextUtil.getBean(RenderIndexService.class);

    @Override
    public IImportData getImportData(Long dataId) {
        // The subclasses cast the result to ImportVector.
        return ImportVector.getImportData(dataId);
    }

    /**
     * Returns null when the workspace cannot be opened; callers check for null.
     */
    protected IFeatureWorkspace openTargetWorkspace(String key) {
        try {
            return geoDatabaseService.openGeoWorkspace(key);
        } catch (Exception e) {
            log.error("打开目标数据库失败：" + key, e);
            return null;
        }
    }

    /**
     * Deletes the rows matching whereClause, every row when it is null.
     */
    protected void deleteRows(ITable table, String whereClause) {
        try {
            Date startTime = new Date();
            IQueryFilter filter = new QueryFilter();
            filter.setWhereClause(whereClause);
            long deleteCount = table.rowCount(filter);
            if (deleteCount > 0) {
                table.deleteSearchedRows(filter);
                this.onImportDataLog(String.format("[%s]删除数据%s个：%s", table.getName(), deleteCount,
                        DateTimeUtil.getTimeIntervalStr(startTime, new Date())));
            }
        } catch (Exception ex) {
            log.error("删除数据失败", ex);
            this.onImportDataLog("删除数据失败，" + ex.getMessage());
        }
    }

    /**
     * Empties the target once per run of a task, so a task started again empties it first. Each
     * input is a unit with its own plugin, so inputs that share a target must not empty each
     * other's rows; the lock keeps them from writing before it is empty.
     */
    protected void overwriteTarget(ITable table, String targetName) {
        Long runStart = SpringContextUtil.getBean(ImpTaskDao.class).selectByPrimaryKey(sourceParams.getTaskId()).getStartTime().getTime();
        synchronized (overwrittenTargets) {
            if (!runStart.equals(overwrittenTargets.put(sourceParams.getTaskId() + "/" + targetName, runStart))) {
                deleteRows(table, null);
            }
        }
    }

    /**
     * 获取默认值
     */
    protected Map<String, Object> getDefaultValues() {
        Map<String, Object> defaultValues = new HashMap<>();
        // Frame codes are stored upper-cased, as VectorFrameImportPlugin deletes by them.
        defaultValues.put("f_frame", this.currentImportUnit.getCode().toUpperCase());
        defaultValues.put("f_importtime", new Date());
        return defaultValues;
    }

    /**
     * Copies every feature as inputTable copies rows, the geometry projected when the two spatial
     * references differ. The extent of what was written is recorded on the current ImportVector.
     */
    protected TransferResult inputFeatureClass(IFeatureClass sourceFc, IFeatureClass targetFc, Map<String, Object> defaultValues) {
        ISpatialReferenceSystem sourceReference = sourceFc.getSpatialReferenceSystem();
        ISpatialReferenceSystem targetReference = targetFc.getSpatialReferenceSystem();
        boolean project = !SpatialReferenceSystemFunc.equals(sourceReference, targetReference);
        // Inverted, so that the first geometry's envelope replaces it; still empty if none is read.
        IEnvelope dataExtent = GeometryFunc.createEnvelope(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        TransferResult transferResult = transfer(sourceFc, targetFc, defaultValues, "要素", (row, newRow) -> {
            IGeometry geometry = ((IFeature) row).getGeometry();
            if (geometry != null) {
                if (project) {
                    geometry = geometry.projectToCopy(sourceReference, targetReference);
                }
                ((IFeature) newRow).setGeometry(geometry);
                unionExtent(dataExtent, geometry.getEnvelope());
            }
        });

        if (!dataExtent.isEmpty()) {
            ImportVector importVector = (ImportVector) this.currentImportData;
            importVector.setXmin(dataExtent.getXMin());
            importVector.setYmin(dataExtent.getYMin());
            importVector.setXmax(dataExtent.getXMax());
            importVector.setYmax(dataExtent.getYMax());
            importVector.updateExtent();
        }
        return transferResult;
    }

    /**
     * Copies every row of the source into the target: fields matched by name, the default values
     * written where the target has the field. A row that fails is counted and the copy goes on.
     */
    protected TransferResult inputTable(ITable sourceTable, ITable targetTable, Map<String, Object> defaultValues) {
        return transfer(sourceTable, targetTable, defaultValues, "记录", (row, newRow) -> {
        });
    }

    /**
     * 根据本任务入库的数据范围，更新图层范围。fc may be null, when the target layer is missing.
     */
    protected void updateExtent(IFeatureClass fc, String datasetName) {
        if (fc == null) {
            return;
        }
        try {
            // Null when the task recorded no extent for the dataset.
            ExtentDTO extentDTO = ImportVector.getExtent(this.sourceParams.getTaskId(), datasetName);
            if (extentDTO == null) {
                return;
            }
            IEnvelope extent = GeometryFunc.createEnvelope(extentDTO.getXmin(), extentDTO.getYmin(), extentDTO.getXmax(), extentDTO.getYmax());
            unionExtent(extent, fc.getExtent());
            fc.changeExtent(extent);
        } catch (Exception e) {
            log.error(datasetName + "更新范围失败", e);
            this.onImportTaskLog(datasetName + "更新范围失败");
        }
    }

    /**
     * 发布矢量服务. Does nothing when fc is null.
     */
    protected void publishVectorService(String dsKey, IFeatureClass fc) {
        if (fc == null) {
            return;
        }
        try {
            String datasetId = GeoDatasetUtil.getGeoDatasetId(dsKey, fc);
            String serviceName = PinyinUtil.convertToPinYin(fc.getName());
            // The pinyin service name is capped at 60 characters.
            if (serviceName.length() > 60) {
                serviceName = serviceName.substring(0, 60);
            }
            VTileServiceCreateDTO serviceCreateDTO = new VTileServiceCreateDTO();
            serviceCreateDTO.setServiceName(serviceName);
            serviceCreateDTO.setDatasetId(datasetId);
            DatasetRenderDTO render = dataSourceManager.getDatasetRender(datasetId);
            // An existing render keeps its service name, so the index is rebuilt under that name.
            if (render != null) {
                serviceCreateDTO.setServiceName(render.getServiceName());
            }
            renderIndexService.createVectorRenderIndex(serviceCreateDTO);
            this.onImportTaskLog(fc.getName() + "矢量渲染索引创建成功");
        } catch (Exception e) {
            log.error(fc.getName() + "矢量服务发布失败", e);
            this.onImportTaskLog(fc.getName() + "矢量渲染索引创建失败，" + e.getMessage());
        }
    }

    /**
     * The copy loop of inputTable and inputFeatureClass; copyGeometry completes each new row.
     * A stop ends the copy as failed.
     */
    private TransferResult transfer(ITable source, ITable target, Map<String, Object> defaultValues, String itemName,
                                    BiConsumer<IRow, IRow> copyGeometry) {
        Date startTime = new Date();
        long totalCount = 0;
        long failCount = 0;
        String firstError = null;
        int[] sourceIndexes = matchFields(source.getFields(), target.getFields());
        Map<Integer, Object> defaultIndexes = matchDefaultValues(target.getFields(), defaultValues);

        ICursor sourceCursor = null;
        ICursor insertCursor = null;
        try {
            long sourceCount = source.rowCount(null);
            onDataProgress(sourceCount, 0, 0);
            sourceCursor = source.searchRow(null);
            insertCursor = target.insertRow();
            for (IRow row = sourceCursor.nextRow(); row != null; row = sourceCursor.nextRow()) {
                if (this.isStopped) {
                    firstError = "入库中止";
                    break;
                }
                totalCount++;
                try {
                    IRow newRow = target.createRow();
                    copyValues(row, newRow, sourceIndexes, defaultIndexes);
                    copyGeometry.accept(row, newRow);
                    if (!insertCursor.insertRow(newRow)) {
                        throw new RuntimeException(itemName + "写入失败");
                    }
                } catch (Exception e) {
                    log.error(String.format("[%s]%s%s入库失败", source.getName(), itemName, row.getObjectId()), e);
                    failCount++;
                    if (firstError == null) {
                        firstError = String.format("%s%s入库失败：%s", itemName, row.getObjectId(), e.getMessage());
                    }
                }
                if (totalCount % PROGRESS_INTERVAL == 0) {
                    onDataProgress(sourceCount, totalCount - failCount, failCount);
                }
            }
        } finally {
            if (sourceCursor != null) {
                sourceCursor.release();
            }
            if (insertCursor != null) {
                insertCursor.release();
            }
        }

        TransferResult transferResult = new TransferResult();
        transferResult.setTotalCount(totalCount);
        transferResult.setSuccessCount(totalCount - failCount);
        transferResult.setFailCount(failCount);
        transferResult.setSuccess(firstError == null);
        if (firstError != null) {
            transferResult.setErrorMessage(failCount > 0 ? String.format("%s个失败，%s", failCount, firstError) : firstError);
        }
        onDataProgress(totalCount, totalCount - failCount, failCount);
        this.onImportDataLog(String.format("[%s]->[%s]入库%s：共%s个，成功%s个，失败%s个，用时：%s", source.getName(), target.getName(),
                transferResult.isSuccess() ? "成功" : "失败", totalCount, totalCount - failCount, failCount,
                DateTimeUtil.getTimeIntervalStr(startTime, new Date())));
        return transferResult;
    }

    /**
     * For each target field, the index of the source field of the same name, or -1. The target's
     * OID and shape fields get -1: the target numbers its rows, and the shape is set from the
     * geometry.
     */
    private int[] matchFields(IFields sourceFields, IFields targetFields) {
        int[] sourceIndexes = new int[targetFields.getFieldCount()];
        for (int i = 0; i < sourceIndexes.length; i++) {
            IField field = targetFields.getField(i);
            sourceIndexes[i] = -1;
            if (field.getFieldType() == FieldType.OID || field.getFieldType() == FieldType.Shape) {
                continue;
            }
            int sourceIndex = sourceFields.findFieldIndex(field.getName());
            IField sourceField = sourceFields.getField(sourceIndex);
            if (sourceField != null && sourceField.getFieldType() != FieldType.OID && sourceField.getFieldType() != FieldType.Shape) {
                sourceIndexes[i] = sourceIndex;
            }
        }
        return sourceIndexes;
    }

    /**
     * The default values keyed by the index of the target field they go to; values without a
     * field are dropped.
     */
    private Map<Integer, Object> matchDefaultValues(IFields targetFields, Map<String, Object> defaultValues) {
        Map<Integer, Object> defaultIndexes = new HashMap<>();
        if (defaultValues == null) {
            return defaultIndexes;
        }
        for (Map.Entry<String, Object> item : defaultValues.entrySet()) {
            int index = targetFields.findFieldIndex(item.getKey());
            if (index > -1) {
                defaultIndexes.put(index, item.getValue());
            }
        }
        return defaultIndexes;
    }

    /**
     * Default values are written last, so they win over a source field of the same name.
     */
    private void copyValues(IRow sourceRow, IRow targetRow, int[] sourceIndexes, Map<Integer, Object> defaultIndexes) {
        for (int i = 0; i < sourceIndexes.length; i++) {
            if (sourceIndexes[i] > -1) {
                targetRow.setValue(i, sourceRow.getValue(sourceIndexes[i]));
            }
        }
        for (Map.Entry<Integer, Object> item : defaultIndexes.entrySet()) {
            targetRow.setValue(item.getKey(), item.getValue());
        }
    }

    private void unionExtent(IEnvelope extent, IEnvelope other) {
        if (other.isEmpty()) {
            return;
        }
        extent.setRange(Math.min(extent.getXMin(), other.getXMin()), Math.min(extent.getYMin(), other.getYMin()),
                Math.max(extent.getXMax(), other.getXMax()), Math.max(extent.getYMax(), other.getYMax()));
    }
}
