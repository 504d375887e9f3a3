package com.garralin.webstore.datamodel.service;

import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.gis.basic.RefObject;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.webstore.datamodel.dao.InputSpatialDataDao;
import com.garralin.webstore.datamodel.entity.InputSpatialData;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Keeps the catalogue of imported map frames and their metadata.
 */
@Service
public class InputSpatialDataService {

    private static final Logger log = LoggerFactory.getLogger(InputSpatialDataService.class);

    /**
     * 写入中
     */
    private static final int STATUS_WRITING = 1;

    /**
     * 已写入
     */
    private static final int STATUS_WRITTEN = 2;

    @Resource
    private InputSpatialDataDao inputSpatialDataDao;

    @Resource
    private GeoDatabaseService geoDatabaseService;

    /**
     * Registers the frame before its features are written. Always sets canInput (false when the
     * frame must be skipped) and sets errorInfo when it is false. A skipped frame returns true, a
     * failed registration false.
     * <p>
     * Synchronized because units of one task run on several threads, and two of them may carry
     * the same frame.
     */
    public synchronized boolean beginWriteInputInfo(InputSpatialData inputInfo, boolean skip, boolean onlyMeta,
                                                    RefObject<Boolean> canInput, RefObject<String> errorInfo) {
        canInput.set(false);
        try {
            InputSpatialData recorded = inputSpatialDataDao.selectByFrame(inputInfo);
            // A frame still at "writing" was never finished: it is registered and imported again.
            if (recorded != null && skip && Integer.valueOf(STATUS_WRITTEN).equals(recorded.getStatus())) {
                errorInfo.set(String.format("图幅%s已入库", inputInfo.getMapNo()));
                return true;
            }

            // Under OnlyMetadata the unit path is the metadata file, not the frame's data, so no
            // data path is recorded for it (an earlier one is kept).
            if (onlyMeta) {
                inputInfo.setDataPath(null);
            }
            inputInfo.setStatus(STATUS_WRITING);
            inputInfo.setInputTime(new Date());
            if (recorded == null) {
                inputSpatialDataDao.insert(inputInfo);
            } else {
                inputInfo.setId(recorded.getId());
                inputSpatialDataDao.updateByPrimaryKey(inputInfo);
            }
            canInput.set(true);
            return true;
        } catch (Exception e) {
            log.error("图幅" + inputInfo.getMapNo() + "入库注册失败", e);
            errorInfo.set("图幅入库注册失败：" + e.getMessage());
            return false;
        }
    }

    /**
     * Marks the frame written. A frame that beginWriteInputInfo refused (or failed to register)
     * has no id and is left as it was.
     */
    public void endWriteInputInfo(InputSpatialData inputInfo) {
        if (inputInfo.getId() == null) {
            return;
        }
        inputInfo.setStatus(STATUS_WRITTEN);
        inputInfo.setInputTime(new Date());
        inputSpatialDataDao.updateByPrimaryKey(inputInfo);
    }

    /**
     * Writes the metadata as one row of metaTableName in the frame's target geodatabase, each
     * item into the column of the same name (case-insensitive); items without a column are left
     * out. Throws when the table is missing or no item has a column.
     */
    public boolean inputMetaData(InputSpatialData inputInfo, String metaTableName, Map<String, String> content) {
        IFeatureWorkspace workspace = geoDatabaseService.openGeoWorkspace(inputInfo.getDbKey());
        if (workspace == null) {
            throw new RuntimeException("打开目标数据库失败：" + inputInfo.getDbKey());
        }
        ICursor insertCursor = null;
        try {
            ITable metaTable = workspace.openTable(metaTableName);
            if (metaTable == null) {
                throw new RuntimeException(String.format("元数据表[%s]不存在", metaTableName));
            }
            IRow row = metaTable.createRow();
            int fieldCount = 0;
            for (Map.Entry<String, String> item : content.entrySet()) {
                int index = metaTable.getFields().findFieldIndex(item.getKey());
                IField field = metaTable.getFields().getField(index);
                if (field == null || field.getFieldType() == FieldType.OID || field.getFieldType() == FieldType.Shape) {
                    continue;
                }
                row.setValue(index, item.getValue());
                fieldCount++;
            }
            if (fieldCount == 0) {
                throw new RuntimeException(String.format("元数据项与元数据表[%s]的字段均不匹配", metaTableName));
            }
            insertCursor = metaTable.insertRow();
            return insertCursor.insertRow(row);
        } finally {
            if (insertCursor != null) {
                insertCursor.release();
            }
            workspace.close();
        }
    }
}
