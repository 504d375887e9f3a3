package com.garralin.webstore.input.plugin.vector;

import com.garralin.adf.dms.common.dto.TransferResult;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.webstore.input.plugin.ImportPluginBase;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportVector;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for plugins that import vector features and tables into a geodatabase. Services are looked
 * up when an instance is built, because some subclasses never call super.initialize.
 */
public abstract class VectorImportPluginBase extends ImportPluginBase {

    protected GeoDatabaseService geoDatabaseService = SpringContextUtil.getBean(GeoDatabaseService.class);
    protected DataSourceManager dataSourceManager = SpringContextUtil.getBean(DataSourceManager.class);
    protected FileStorageService fileStorageService = SpringContextUtil.getBean(FileStorageService.class);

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
    protected long deleteRows(ITable table, String whereClause) {
        throw new UnsupportedOperationException("VectorImportPluginBase.deleteRows 尚未实现");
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

    protected TransferResult inputFeatureClass(IFeatureClass sourceFc, IFeatureClass targetFc, Map<String, Object> defaultValues) {
        throw new UnsupportedOperationException("VectorImportPluginBase.inputFeatureClass 尚未实现");
    }

    protected TransferResult inputTable(ITable sourceTable, ITable targetTable, Map<String, Object> defaultValues) {
        throw new UnsupportedOperationException("VectorImportPluginBase.inputTable 尚未实现");
    }

    /**
     * Widens the target's extent by what this task imported into datasetName. fc may be null.
     */
    protected void updateExtent(IFeatureClass fc, String datasetName) {
        throw new UnsupportedOperationException("VectorImportPluginBase.updateExtent 尚未实现");
    }

    protected DatasetRenderDTO publishVectorService(String dsKey, IFeatureClass fc) {
        throw new UnsupportedOperationException("VectorImportPluginBase.publishVectorService 尚未实现");
    }
}
