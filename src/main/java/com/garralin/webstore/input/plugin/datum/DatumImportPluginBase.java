/*
 * Imports file packages from a file storage into a target dataset, which can be an attribute
 * table, a feature class or a mosaic dataset. scanData scans one data directory, turns every
 * valid, uniquely named package into an ImportDatum that carries its file model as JSON, and
 * announces them as one import unit. executeImport then runs once per datum: it revalidates
 * archive packages, builds a metadata row, checks for duplicates by the dataset's identify fields,
 * stores the file record, and writes the metadata into whichever target openDatumDataset opened.
 * The two importFinised overloads and dispose release archive copies, refresh extents, optionally
 * build render indexes, and close the workspace. Subclasses supply the metadata, geometry and
 * raster for each package.
 */
package com.garralin.webstore.input.plugin.datum;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.adf.dms.common.config.UploadPathConfig;
import com.garralin.adf.dms.common.constant.ConstantsValue;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.common.util.PinyinUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.config.dto.filepackage.create.FileDataCreateDTO;
import com.garralin.adf.dms.config.dto.filepackage.model.ScanResultDTO;
import com.garralin.adf.dms.config.entity.DmFileData;
import com.garralin.adf.dms.config.filemodel.DataCompactPackage;
import com.garralin.adf.dms.config.filemodel.DataPackage;
import com.garralin.adf.dms.config.filemodel.DatumModelDataObject;
import com.garralin.adf.dms.config.filemodel.FileDataUnit;
import com.garralin.adf.dms.config.filemodel.ScanErrorMessage;
import com.garralin.adf.dms.config.filemodel.ScanFileResultParam;
import com.garralin.adf.dms.config.filemodel.constant.FileModelNodeTypeEnum;
import com.garralin.adf.dms.config.service.FileModelService;
import com.garralin.adf.dms.datasource.constant.DatumDatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumDatabaseDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumDatasetDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumFieldDTO;
import com.garralin.adf.dms.datasource.dto.datum.create.ThumbCreateDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.IMEServiceCreateDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.VTileServiceCreateDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.DataSourceStatisticService;
import com.garralin.adf.dms.datasource.service.DatumDatabaseService;
import com.garralin.adf.dms.datasource.service.FileDataService;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.dms.datasource.service.RenderIndexService;
import com.garralin.adf.dms.datasource.service.ThumbService;
import com.garralin.adf.dms.datasource.util.GeoDatabaseUtil;
import com.garralin.adf.gis.basic.RefObject;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.webstore.input.plugin.ImportPluginBase;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.IImportUnit;
import com.garralin.webstore.input.plugin.data.ImportDatum;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.model.DataDuplicateStrategyEnum;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;
import com.garralin.webstore.input.plugin.params.ImportSourceParams;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.TranslateOptions;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * 支持写入数据集的导图基类
 **/
public abstract class DatumImportPluginBase extends ImportPluginBase {

    /**
     * These services are looked up in the Spring context when the field initializers run, so a
     * plugin can only be constructed once that context is available.
     */
    protected GeoDatabaseService geoDatabaseService = SpringContextUtil.getBean(GeoDatabaseService.class);
    protected DataSourceManager dataSourceManager = SpringContextUtil.getBean(DataSourceManager.class);
    protected RenderIndexService renderIndexService = SpringContextUtil.getBean(RenderIndexService.class);
    protected FileModelService fileModelService = SpringContextUtil.getBean(FileModelService.class);
    protected DatumDatabaseService datumDatabaseService = SpringContextUtil.getBean(DatumDatabaseService.class);
    protected FileDataService fileDataService = SpringContextUtil.getBean(FileDataService.class);
    protected DataSourceStatisticService dataSourceStatisticService = SpringContextUtil.getBean(DataSourceStatisticService.class);
    protected ThumbService thumbService = SpringContextUtil.getBean(ThumbService.class);
    protected FileStorageService fileStorageService = SpringContextUtil.getBean(FileStorageService.class);
    /**
     * 数据包
     */
    protected DataPackage dataPackage = null;
    /**
     * 数据是否包含压缩包
     */
    protected boolean hasCompact = false;
    /**
     * 数据路径
     */
    protected String dataPath = null;
    /**
     * 是否删除重复数据
     */
    protected Boolean deleteRepeatedData;
    /**
     * 扫描源文件存储信息
     */
    protected DataSourceDTO fileStorage = null;
    /**
     * 目标数据集
     */
    protected DatumDatasetDTO datumDataset = null;
    /**
     * 目标数据库空间连接
     */
    protected IFeatureWorkspace targetWorkspace = null;
    /**
     * 目标矢量数据集
     */
    protected IFeatureClass targetFc = null;
    /**
     * 目标属性数据集
     */
    protected ITable targetTable = null;
    /**
     * 目标栅格数据集
     */
    protected IMosaicDataset mosaicDataset = null;

    /**
     * 初始化
     *
     * @param sourceParamsStr  数据源参数
     * @param targetParamsStr  目标参数
     * @param settingParamsStr 导图参数
     */
    @Override
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
        // Only the source parameters are parsed here; the target and setting strings are not read
        // by this method.
        sourceParams = JSONObject.parseObject(sourceParamsStr, ImportSourceParams.class);
        // Becomes true only when the duplicate strategy maps to Delete; any other strategy leaves
        // duplicates in place and skips the new item.
        deleteRepeatedData = DataDuplicateStrategyEnum.getByValue(sourceParams.getDataDuplicateStrategy()) == DataDuplicateStrategyEnum.Delete;
    }

    @Override
    public IImportData getImportData(Long dataId) {
        // Import data is looked up by id through ImportDatum, so the id must belong to a datum
        // registered during scanning.
        return ImportDatum.getImportData(dataId);
    }

    /**
     * 扫描数据
     */
    @Override
    public void scanData() {
        // 当前数据包键值是压缩包，则在压缩包中读取数据
        if (dataPackage.getDataKeyObject().getNodeType() == FileModelNodeTypeEnum.CompactPackage.getValue()) {
            // Archive packages are scanned without unpacking them, and hasCompact stays set for
            // the rest of this instance, so executeImport and the cleanup below both take the
            // archive path.
            dataPackage.setUncompress(false);
            hasCompact = true;
        }
        // The local variable shadows the fileStorage field, so this.fileStorage is needed to reach
        // the storage record whose key opens the store.
        IFileStorage fileStorage = fileStorageService.openFileStorage(this.fileStorage.getKey());
        // 扫描指定数据目录下的数据
        IFileset dataFile = fileStorage.getFile(dataPath);
        try {
            // 开始执行扫描
            ScanResultDTO scanResultDTO = dataPackage.scanFile(dataFile, false);
            // The exception is thrown from inside the try, so the finally block still releases the
            // archive environment before it propagates.
            if (scanResultDTO.getDataCount() == 0) {
                throw new RuntimeException("数据组织结构不正确，请检查！");
            }
        } finally {
            // The archive environment from the scan is released here; executeImport later builds
            // its own per-item copies and cleans them up separately.
            if (hasCompact) {
                dataPackage.getArchiveEnvironment().dispose();
            }
        }
        // 自定义导图单元划分
        ImportUnit importUnit = new ImportUnit();
        // Name and code are both the last segment of dataPath without its extension; for a path
        // ending in "/tiles/batch.zip" both become "batch".
        importUnit.setName(FileUtil.getFileNameWithoutExtension(dataPath));
        importUnit.setCode(FileUtil.getFileNameWithoutExtension(dataPath));
        importUnit.setPath(dataPath);
        List<IImportData> importDataList = new ArrayList<>();
        List<ScanFileResultParam> scanFileResultParams = dataPackage.getScanFileResultParams();
        for (ScanFileResultParam resultItem : scanFileResultParams) {
            // Failed scan results are skipped only outside archives; archive packages were not
            // unpacked, so their validity is checked again per item in executeImport.
            if (!hasCompact && !resultItem.getScanResult()) {
                onImportUnitLog(String.format("数据包[%s]有效性检查未通过。", resultItem.getMainFilePath()));
                continue;
            }
            DmFileData fileData = resultItem.getData();
            // Packages are compared by data name, and only the first package with a given name is
            // kept; each later one is logged and dropped.
            if (importDataList.stream().anyMatch(c -> c.getName().equals(fileData.getDataName()))) {
                log.error(String.format("指定数据目录下数据包[%s]存在重复。", fileData.getDataName()));
                continue;
            }
            ImportDatum importDatum = new ImportDatum();
            importDatum.setName(fileData.getDataName());
            importDatum.setPath(resultItem.getMainFilePath());
            importDatum.setDatasetName(datumDataset.getName());
            // With circular reference detection disabled, fastjson writes repeated objects in full
            // instead of as reference markers, so the stored JSON parses back into a complete
            // DmFileData in executeImport.
            importDatum.setFileData(JSONObject.toJSONString(fileData, SerializerFeature.DisableCircularReferenceDetect));
            importDataList.add(importDatum);
        }
        ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, importDataList);
        // The unit is always raised, even when every scan result was skipped and importDataList is
        // empty.
        onDataUnitScaned(args);
    }

    /**
     * 打开数据集
     *
     * @param datasetId
     * @return
     */
    protected ExecuteResult openDatumDataset(String datasetId) {
        // Exactly one of targetTable, targetFc or mosaicDataset is opened, chosen by the dataset's
        // datum type; later writes and duplicate queries depend on that choice.
        ExecuteResult result = new ExecuteResult();
        datumDataset = datumDatabaseService.getDatasetDetail(datasetId);
        if (datumDataset == null) {
            result.setSuccess(false);
            result.setErrorMessage("打开目标数据集失败！");
            return result;
        }
        // The dataset's data source is cast to DatumDatabaseDTO, and its linked geodatabase key is
        // used to fetch the connection details that open targetWorkspace.
        DatumDatabaseDTO dataSource = (DatumDatabaseDTO) datumDataset.getDataSource();
        DataSourceDTO geoDatabase = geoDatabaseService.getDatabaseDetail(dataSource.getGeoDatabase().getKey());
        targetWorkspace = GeoDatabaseUtil.openGeoDatabase(geoDatabase);
        if (targetWorkspace == null) {
            result.setSuccess(false);
            result.setErrorMessage("打开空间数据库失败！");
            return result;
        }
        DatumDatasetTypeEnum datumType = DatumDatasetTypeEnum.getByValue(datumDataset.getDatumType());
        // An unsupported type returns a failed result before any target is opened, so nothing can
        // be written for that dataset.
        switch (datumType) {
            case DatumDataset:
                targetTable = targetWorkspace.openTable(datumDataset.getName());
                break;
            case GeoDatumDataset:
                targetFc = targetWorkspace.openFeatureClass(datumDataset.getName());
                break;
            case GeoMosaicDatumDataset:
                mosaicDataset = targetWorkspace.openMosaicDataset(datumDataset.getName());
                break;
            default:
                result.setSuccess(false);
                result.setErrorMessage("不支持的数据类型：" + datumType);
                return result;
        }
        return result;
    }

    /**
     * 获取文件元数据
     *
     * @param fileData 文件数据模型
     * @return
     */
    protected abstract Map<String, Object> getMetaData(DmFileData fileData);

    /**
     * 获取文件元数据几何
     *
     * @param metaRow  文件数据行
     * @param fileData 文件数据模型
     * @return
     */
    protected abstract IGeometry getMetaGeometry(Map<String, Object> metaRow, DmFileData fileData);

    /**
     * 获取栅格数据集
     *
     * @param fileData 文件数据模型
     * @return
     */
    protected abstract IRasterDataset getRasterDataset(DmFileData fileData);

    @Override
    public ExecuteResultDetail executeImport(IImportData importData) {
        // Every path sets the total count to 1, and a skipped duplicate counts as one success. The
        // order is: duplicate check, file record insert, metadata write. A failed metadata write
        // deletes the file record that was just added, so no file record is left without its
        // metadata row.
        currentImportData = importData;
        ExecuteResultDetail resultDetail = new ExecuteResultDetail();
        ImportDatum importDatum = ImportDatum.getImportData(currentImportData.getId());
        if (importDatum == null || importDatum.getFileData() == null) {
            resultDetail.setSuccess(false);
            resultDetail.setErrorMessage("扫描的文件包为空！");
            resultDetail.setFailCount(1L);
            resultDetail.setSuccessCount(0L);
            resultDetail.setTotalCount(1L);
            return resultDetail;
        }
        // The file model is restored from the JSON stored during scanning; for archives it is
        // replaced below by a fresh scan of the unpacked copy.
        DmFileData fileData = JSONObject.parseObject(importDatum.getFileData(), DmFileData.class);
        IFileset folder = null;
        IFileset keyPath = null;
        // 抽取数据包键值来源及路径
        DataCompactPackage dataCompactPackage = null;
        DatumModelDataObject keyObject = dataPackage.getDataKeyObject();
        // Both the DataCompactPackage reference and the extracted paths must be set for the
        // finally block to dispose the per-item archive copies.
        if (keyObject.getNodeType() == FileModelNodeTypeEnum.CompactPackage.getValue()) {
            dataCompactPackage = (DataCompactPackage) keyObject;
            hasCompact = true;
        }
        try {
            IFileStorage fileStorage = null;
            if (hasCompact) {
                //判断是否用标识字段进行重复性判断
                List<DatumFieldDTO> datumFieldList = datumDataset.getFields();
                List<DatumFieldDTO> identifyFields = ListUtil.findAll(datumFieldList, DatumFieldDTO::getIdentify);
                // Archives need at least one identify field, so a dataset with none fails here,
                // before anything is extracted.
                if (identifyFields.size() == 0) {
                    throw new RuntimeException("未设置标识字段!");
                } else if (identifyFields.size() == 1 && identifyFields.get(0).getName().equalsIgnoreCase("F_DATANAME")) {
                    // When F_DATANAME is the only identify field, the duplicate check can run on
                    // the data name alone, so a duplicate is skipped without extracting the
                    // archive.
                    Map<String, Object> metaRow = new HashMap<>();
                    metaRow.putIfAbsent("F_DATANAME", fileData.getDataName());
                    boolean isRepeated = processRepeatedData(metaRow);
                    if (isRepeated && !deleteRepeatedData) {
                        resultDetail.setSuccess(true);
                        onImportDataLog(String.format("【%s】数据重复，已跳过", importDatum.getName()));
                        resultDetail.setFailCount(0L);
                        resultDetail.setSuccessCount(1L);
                        resultDetail.setTotalCount(1L);
                        return resultDetail;
                    }
                }
                // Opening the storage and resolving the package folder and main archive file are
                // needed before the archive can be rescanned from its main file.
                fileStorage = fileStorageService.openFileStorage(this.fileStorage.getKey());
                // 读取文件数据根目录
                folder = fileStorage.getFile(fileData.getSrcMainPath());
                keyPath = fileStorage.getFile(importDatum.getPath());
                // 重建有效性
                List<IFileset> compactFiles = new ArrayList<>();
                compactFiles.add(keyPath);
                // The archive file list is set to just this item's main file, so the rescan covers
                // only this package.
                dataPackage.setDataCompactPackageFiles(compactFiles);
                // The rescan unpacks the package and yields a file model that also lists the files
                // inside the archive.
                ScanFileResultParam resultParam = dataPackage.scanFilesByMainFile(folder, keyPath);
                // 更新数据包模型中的文件数据（以待包含压缩包文件列表）
                fileData = resultParam.getData();
                // Scan error messages are joined as "[object]info" entries separated by commas,
                // and the same text goes to both the result and the import log.
                if (!resultParam.getScanResult()) {
                    resultDetail.setSuccess(false);
                    List<ScanErrorMessage> errorMessageList = dataPackage.getScanErrorMessages();
                    List<String> messageList = ListUtil.convertAll(errorMessageList, f -> String.format("[%s]%s", f.getDataObj().getName(), f.getErrorInfo()));
                    resultDetail.setErrorMessage(String.format("数据包[%s]有效性检查未通过: %s", fileData.getDataName(), String.join(",", messageList)));
                    onImportDataLog(String.format("数据包[%s]有效性检查未通过: %s", fileData.getDataName(), String.join(",", messageList)));
                    resultDetail.setFailCount(1L);
                    resultDetail.setSuccessCount(0L);
                    resultDetail.setTotalCount(1L);
                    return resultDetail;
                }
            }
            //文件数据方式与数据集写入方式的重复性判断方式相同
            try {
                // Subclass metadata is filled first, and the defaults below use putIfAbsent, so
                // any value the subclass set for a standard field takes precedence over these
                // defaults.
                Map<String, Object> metaRow = getMetaData(fileData);
                // F_LOCATION and F_SRCDATAPATH are stored with forward slashes, so "a\b\c.tif"
                // becomes "a/b/c.tif".
                metaRow.putIfAbsent("F_SERVERID", this.fileStorage.getKey());
                metaRow.putIfAbsent("F_DATANAME", fileData.getDataName());
                metaRow.putIfAbsent("F_DATASIZE", fileData.getDataAmount());
                metaRow.putIfAbsent("F_DATAUNIT", "B");
                metaRow.putIfAbsent("F_SRCDATAPATH", fileData.getSrcMainPath().replace("\\", "/"));
                metaRow.putIfAbsent("F_LOCATION", getFilePrePath(fileData).replace("\\", "/"));
                metaRow.putIfAbsent("F_ISPUBLISH", ConstantsValue.FALSE_VALUE);
                // Under the Delete strategy the earlier record is removed inside
                // processRepeatedData and the import goes on; otherwise a duplicate ends the item
                // here.
                boolean isRepeated = processRepeatedData(metaRow);
                // A skipped duplicate is reported as a success, so it does not add to the failure
                // count.
                if (isRepeated && !deleteRepeatedData) {
                    resultDetail.setSuccess(true);
                    onImportDataLog(String.format("【%s】数据重复，已跳过", importDatum.getName()));
                    resultDetail.setFailCount(0L);
                    resultDetail.setSuccessCount(1L);
                    resultDetail.setTotalCount(1L);
                    return resultDetail;
                }
                // 首先写入文件数据
                long dataId = insertFileData(fileData);
                // 写入元数据
                onImportDataLog("开始写入元数据....");
                // The RefObject carries the reason for a failed write back out of writeMetaData,
                // so it can be logged and stored in the result.
                RefObject<String> errorMsg = new RefObject<>();
                if (!writeMetaData(dataId, metaRow, fileData, errorMsg)) {
                    // 元数数据写入失败，删除文件数据
                    fileDataService.deleteFileData(dataId);
                    onImportDataLog("元数据写入失败：" + errorMsg.get());
                    resultDetail.setErrorMessage("元数据写入失败：" + errorMsg.get());
                    resultDetail.setSuccess(false);
                    resultDetail.setFailCount(1L);
                    resultDetail.setSuccessCount(0L);
                    resultDetail.setTotalCount(1L);
                } else {
                    onImportDataLog("写入元数据完成！");
                    resultDetail.setSuccess(true);
                    resultDetail.setFailCount(0L);
                    resultDetail.setSuccessCount(1L);
                    resultDetail.setTotalCount(1L);
                }
            } catch (Exception e) {
                // Any exception, including a missing identify field, an empty identify value or a
                // failed delete of a duplicate, is reported as one failed item and is not
                // rethrown.
                log.error(currentImportData.getName() + "入库失败", e);
                onImportDataLog(e.getMessage());
                resultDetail.setSuccess(false);
                resultDetail.setErrorMessage(e.getMessage());
                resultDetail.setFailCount(1L);
                resultDetail.setSuccessCount(0L);
                resultDetail.setTotalCount(1L);
                return resultDetail;
            }
            onImportDataLog(currentImportData.getName() + "入库完成！");
        } finally {
            // Per-item archive copies are disposed only when extraction reached both the folder
            // and the main file, which happens only on the archive path.
            if (keyPath != null && folder != null && dataCompactPackage != null) {
                // 清理副本
                dataPackage.getArchiveEnvironment().dispose(keyPath, folder, dataCompactPackage);
            }
        }
        return resultDetail;
    }

    @Override
    public void importFinised(IImportUnit importUnit) {
        // Releases the archive environment held by the data package once a unit has finished.
        if (dataPackage != null) {
            dataPackage.getArchiveEnvironment().dispose();
        }
    }

    /**
     * 终止前
     */
    @Override
    public void importFinised() {
        // A statistics failure is only logged, so the extent update and index creation below still
        // run.
        try {
            // 统计数据集
            dataSourceStatisticService.datasetStatistic(datumDataset.getId());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        try {
            if (dataPackage != null) {
                dataPackage.getArchiveEnvironment().dispose();
            }
            // If the workspace was never opened, statistics and archive cleanup have already run
            // and nothing else is done.
            if (null == targetWorkspace) {
                return;
            }
            // Feature class extents are refreshed first and the vector render index is built only
            // when autoCreateIndex is exactly TRUE; null counts as false.
            if (datumDataset.getDatumType() == DatumDatasetTypeEnum.GeoDatumDataset.getValue()) {
                if (null == targetFc) {
                    return;
                }
                //更新范围
                targetFc.updateExtent();

                if (Boolean.TRUE.equals(sourceParams.getAutoCreateIndex())) {
                    // 开始创建渲染索引
                    onImportUnitLog("开始创建渲染索引！");
                    publishVectorService();
                }
                return;
            } else if (datumDataset.getDatumType() == DatumDatasetTypeEnum.GeoMosaicDatumDataset.getValue()) {
                // A mosaic target without an opened mosaic dataset falls through and does nothing
                // more; the attribute-table type gets no finishing work.
                if (mosaicDataset != null) {
                    mosaicDataset.updateExtent();
                    if (Boolean.TRUE.equals(sourceParams.getAutoCreateIndex())) {
                        // 开始创建渲染索引
                        onImportUnitLog("开始创建渲染索引！");
                        publishMosaicService();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            log.error("入库后操作异常", e);
            onImportUnitLog(e.getMessage());
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void dispose() {
        // Closes only the target workspace; archive copies are released by importFinised and
        // executeImport.
        if (targetWorkspace != null) {
            targetWorkspace.close();
        }
    }


    /**
     * 处理重复数据
     *
     * @param metaRow 元数据信息
     * @return
     */
    protected Boolean processRepeatedData(Map<String, Object> metaRow) {
        //根据标识字段重复性判断
        List<DatumFieldDTO> datumFieldList = datumDataset.getFields();
        // Identify fields are the dataset fields whose identify flag is set; together they form
        // the equality conditions of the duplicate query.
        List<DatumFieldDTO> identifyFields = ListUtil.findAll(datumFieldList, DatumFieldDTO::getIdentify);
        if (identifyFields.size() == 0) {
            throw new RuntimeException("未设置标识字段!");
        }
        String whereClause;
        List<String> whereClauses = new ArrayList<>();
        for (DatumFieldDTO item : identifyFields) {
            Object value = getMetaValue(metaRow, item);
            // An empty string counts as missing, so an identify field with no value fails the
            // whole item instead of matching every record.
            if (value == null || value.toString().length() == 0) {
                throw new RuntimeException(String.format("标识字段[%s]的值为空", item.getName()));
            }
            FieldType fieldType = FieldType.getByValue(item.getFieldType());
            // Numeric field types are written unquoted. All other types are quoted with single
            // quotes doubled, so a string O'Neil becomes 'O''Neil'.
            String valueString = String.format("'%s'", value.toString());
            switch (fieldType) {
                case OID:
                case Float:
                case Long:
                case Double:
                case Int:
                case Short:
                case Decimal:
                    valueString = value.toString();
                    break;
                default:
                    // 转义单引号
                    valueString = String.format("'%s'", value.toString().replace("'", "''"));
                    break;
            }
            // With fields F_DATANAME (string) "A1" and F_BATCH (Int) 15, the conditions become
            // "F_DATANAME = 'A1'" and "F_BATCH = 15".
            whereClauses.add(String.format("%s = %s", item.getName(), valueString));
        }
        // Joined with " And ", the example gives "F_DATANAME = 'A1' And F_BATCH = 15".
        whereClause = String.join(" And ", whereClauses);
        String tableName = datumDataset.getName();
        // For mosaic targets the metadata lives in the catalog feature class, so the query runs
        // against the catalog table instead of the dataset name.
        if (mosaicDataset != null) {
            tableName = mosaicDataset.getCatalog().getName();
        }
        // Only F_DATAID is selected, aliased as id; queryOne returns one matching row or null, so
        // only one duplicate is found and handled per call.
        String sql = String.format("select %s as id from %s where %s", "F_DATAID", tableName, whereClause);
        Map<String, Object> queryResult = targetWorkspace.queryOne(sql);
        // Under the Delete strategy a match is removed immediately and true is still returned, and
        // the caller then imports the new item in its place.
        if (queryResult != null && deleteRepeatedData) {
            deleteMetaData(Long.parseLong(queryResult.get("id").toString()));
            onImportDataLog(String.format("与【%s】数据重复，已删除重复数据", queryResult.get("id").toString()));
            return true;
        }
        // A non-null row with no columns counts as no duplicate.
        return queryResult != null && queryResult.size() > 0;
    }

    /**
     * 获取元数据中的值，先以标准字段名查找，未查找到，再以别名查找
     *
     * @param metaRow    元数据行
     * @param fieldDTO 字段
     * @return
     */
    protected Object getMetaValue(Map<String, Object> metaRow, DatumFieldDTO fieldDTO) {
        // The name wins even when its value is null, and the alias is only consulted when the name
        // key is absent.
        if (metaRow.containsKey(fieldDTO.getName())) {
            return metaRow.get(fieldDTO.getName());
        } else if (metaRow.containsKey(fieldDTO.getAliasName())) {
            return metaRow.get(fieldDTO.getAliasName());
        }
        return null;
    }

    /**
     * 插入文件数据
     *
     * @param fileData
     * @return
     */
    protected long insertFileData(DmFileData fileData) {
        // Builds the file record from the package model; the returned id becomes F_DATAID, which
        // links the record to the metadata row.
        FileDataCreateDTO createDTO = new FileDataCreateDTO();
        createDTO.setDataName(fileData.getDataName());
        createDTO.setDatatype(fileData.getDatatype());
        createDTO.setDatumDatasetId(datumDataset.getId());
        createDTO.setServerId(fileStorage.getKey());
        createDTO.setRegisterUser(sourceParams.getImportUser());
        createDTO.setDataAmount(fileData.getDataAmount());
        // The file model id is taken from the data package, so every record from one plugin run
        // shares the same file model.
        createDTO.setFileModelId(dataPackage.getId());
        createDTO.setRealPkgName(fileData.getRealPkgName());
        createDTO.setMainPath(getFilePrePath(fileData).replace("\\", "/"));
        createDTO.setIsOnServer(true);
        createDTO.setSrcMainPath(fileData.getSrcMainPath().replace("\\", "/"));
        // Each unit's location is cut in place by the length of the storage URL; if the URL is S
        // and a location is S + "/x/1.tif", the stored value becomes "/x/1.tif". This assumes
        // every location starts with that URL.
        for (FileDataUnit unit : fileData.getFiles()) {
            String serviceAddress = fileStorage.getUrl();
            String fileLocation = unit.getFileLocation().substring(serviceAddress.length());
            unit.setFileLocation(fileLocation);
        }
        createDTO.setFiles(fileData.getFiles());
        // The new record's id is returned; it is used as F_DATAID and also identifies the record
        // to delete when the metadata write fails.
        return fileDataService.addFileData(createDTO);
    }


    /**
     * 写入元数据数据
     *
     * @param dataId
     * @param metaRow
     * @param fileData
     * @return
     */
    protected boolean writeMetaData(long dataId, Map<String, Object> metaRow, DmFileData fileData, RefObject<String> errorMsg) {
        try {
            // F_DATAID is set before the branch, so every target type stores the link to the file
            // record, and insertRaster later reads it for the thumbnail.
            metaRow.put("F_DATAID", dataId);
            DatumDatasetTypeEnum datumType = DatumDatasetTypeEnum.getByValue(datumDataset.getDatumType());
            // The write routine is picked by the same datum type that openDatumDataset used to
            // open the target, so the matching target object is the one in use.
            switch (datumType) {
                case DatumDataset:
                    insertTableRow(metaRow);
                    break;
                case GeoDatumDataset:
                    // A feature needs an extent. When the subclass returns no geometry, the write
                    // fails with a message instead of inserting a feature without a shape.
                    IGeometry extentGeometry = getMetaGeometry(metaRow, fileData);
                    if (extentGeometry == null) {
                        errorMsg.set("未采集到空间范围");
                        return false;
                    }
                    insertFeature(metaRow, extentGeometry);
                    break;
                case GeoMosaicDatumDataset:
                    // The subclass opens the source raster; when it returns null, the write fails
                    // without touching the mosaic.
                    IRasterDataset sourceRasterDataset = getRasterDataset(fileData);
                    if (sourceRasterDataset == null) {
                        errorMsg.set("影像数据打开失败");
                        return false;
                    }
                    insertRaster(metaRow, sourceRasterDataset);
                    break;
            }
        } catch (Exception e) {
            // Exceptions from the insert routines become a false return with the exception text,
            // so the caller can delete the file record.
            log.error("元数据插入失败", e);
            errorMsg.set(e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * 插入属性记录
     *
     * @param metaRow
     */
    protected void insertTableRow(Map<String, Object> metaRow) {
        ICursor insertCursor = null;
        try {
            // An insert cursor is opened and a row buffer is filled field by field; the cursor is
            // released in the finally block even when the insert fails.
            insertCursor = targetTable.insertRow();
            IRow trgBuffer = targetTable.createRow();
            int index = -1;
            for (String fieldName : metaRow.keySet()) {
                // Map keys that are not columns of the table give a negative index and are left
                // out, so extra metadata keys do no harm.
                index = targetTable.getFields().findFieldIndex(fieldName);
                if (index >= 0) {
                    trgBuffer.setValue(index, metaRow.get(fieldName));
                }
            }
            // A false return from the cursor becomes an exception, which writeMetaData turns into
            // a failed write.
            boolean success = insertCursor.insertRow(trgBuffer);
            if (!success) {
                throw new RuntimeException("文件数据插入失败！");
            }
        } finally {
            if (insertCursor != null) {
                insertCursor.release();
            }
        }
    }

    /**
     * 插入要素记录
     *
     * @param metaRow
     * @param geometry
     */
    protected void insertFeature(Map<String, Object> metaRow, IGeometry geometry) {
        IFeatureCursor curInsert = null;
        try {
            // The geometry is set first, then each map key that matches a feature class field is
            // copied into the buffer.
            curInsert = targetFc.insertFeature();
            IFeature trgBuffer = targetFc.createFeature();
            if (geometry != null) {
                trgBuffer.setGeometry(geometry);
            }
            int index = -1;
            for (String fieldName : metaRow.keySet()) {
                // The field index is looked up by name, and a value is written only when getField
                // returns a field for that index.
                index = targetFc.getFields().findFieldIndex(fieldName);
                IField fld = targetFc.getFields().getField(index);
                if (fld != null) {
                    trgBuffer.setValue(index, metaRow.get(fieldName));
                }
            }
            // As with table rows, a false return becomes an exception, and the cursor is released
            // in the finally block.
            boolean success = curInsert.insertFeature(trgBuffer);
            if (!success) {
                throw new RuntimeException("文件数据插入失败！");
            }
        } finally {
            if (curInsert != null) {
                curInsert.release();
            }
        }
    }

    /**
     * 将栅格写入镶嵌数据集并更新元数据
     *
     * @param metaRow
     * @param sourceRasterDataset 镶嵌数据源
     */
    protected void insertRaster(Map<String, Object> metaRow, IRasterDataset sourceRasterDataset) {
        // Adds the raster to the mosaic, copies the metadata onto the new catalog row, then builds
        // thumbnails from the source raster path.
        IFeatureCursor pCursor = null;
        //栅格去重
        String srcRasterPath = sourceRasterDataset.getRasterInfo().getRasterPath();
        try {
            IFeatureClass pFeatureClass = mosaicDataset.getCatalog();
            // A raster is treated as a duplicate when a catalog row's urihash column equals the
            // raw source path, with single quotes doubled.
            String whereClause = "urihash = '" + srcRasterPath.replace("'", "''") + "'";
            IQueryFilter filterProp = new QueryFilter();
            filterProp.setWhereClause(whereClause);
            if (pFeatureClass.featureCount(filterProp) > 0) {
                throw new RuntimeException("存在重复影像：" + srcRasterPath);
            }
            //执行入库
            int resultOID = mosaicDataset.addRaster(sourceRasterDataset, null, true);
            if (resultOID < 0) {
                throw new RuntimeException("写入栅格数据失败！");
            }
            // The catalog row is updated only when there is metadata, and thumbnails are made only
            // in that case too.
            if (metaRow != null && metaRow.size() > 0) {
                whereClause = pFeatureClass.getOidFieldName() + " = " + resultOID;
                filterProp = new QueryFilter();
                filterProp.setWhereClause(whereClause);
                pCursor = pFeatureClass.updateFeature(filterProp);
                IFeature feature = pCursor.nextFeature();
                if (feature == null) {
                    throw new RuntimeException("未读取到入库后的栅格数据");
                }
                for (String fieldName : metaRow.keySet()) {
                    // Metadata keys with no matching catalog column are skipped, as in the table
                    // and feature inserts.
                    int fieldIndex = pCursor.getFields().findFieldIndex(fieldName);
                    if (fieldIndex > -1) {
                        feature.setValue(fieldIndex, metaRow.get(fieldName));
                    }
                }
                // The update cursor writes the changed values back to the new catalog row before
                // the thumbnail step.
                pCursor.updateFeature(feature);
                //添加拇指图
                String guid = UUID.randomUUID().toString().replace("-", "");
                String dirStr = Paths.get(UploadPathConfig.getUploadPath().toString(), guid).toString();
                File dir = new File(dirStr);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // F_DATAID comes from writeMetaData, and the thumbnail records are keyed by that
                // file record id.
                long dataId = Long.parseLong(metaRow.get("F_DATAID").toString());
                addThumb(dataId, srcRasterPath, dirStr);
            }

        } finally {
            if (pCursor != null) {
                pCursor.release();
            }
        }
    }

    /**
     * 获取文件存储服务地址
     *
     * @param catalogData
     * @return
     */
    protected String getFilePrePath(DmFileData catalogData) {
        // Returns a path relative to the storage by removing the storage URL's length from the
        // front of a full path.
        String serviceAddress = this.fileStorage.getUrl();
        // When the package includes its root folder, the path is taken from the parent of the main
        // file, so the relative path points at the folder that contains the package.
        if (catalogData.getContainsRootFolder() != null && catalogData.getContainsRootFolder().equals(ConstantsValue.TRUE_VALUE.longValue())) {
            IFileStorage fileStorage = fileStorageService.openFileStorage(catalogData.getServerId());
            IFileset fileset = fileStorage.getFile(catalogData.getSrcMainPath());
            // If the storage URL is S and the main file's parent is S + "/d/pkg", the result is
            // "/d/pkg".
            return fileset.getParentFile().getFullPath().substring(serviceAddress.length());
        } else {
            // Without a root folder the source main path is cut directly; S + "/d/pkg/a.tif" gives
            // "/d/pkg/a.tif".
            return catalogData.getSrcMainPath().substring(serviceAddress.length());
        }
    }

    /**
     * 删除重复数据
     *
     * @param dataId
     */
    protected void deleteMetaData(Long dataId) {
        // A failure is rethrown, so the item fails instead of being imported beside the duplicate.
        // Mosaic metadata lives in the catalog table, as in the duplicate query.
        String tableName = mosaicDataset != null ? mosaicDataset.getCatalog().getName() : datumDataset.getName();
        // With id 42 and table T the statement is "delete from T where F_DATAID = 42"; the
        // matching file record is then deleted by the same id.
        String sql = String.format("delete from %s where %s = %s", tableName, "F_DATAID", dataId);
        try {
            targetWorkspace.excuteSql(sql);
            fileDataService.deleteFileData(dataId);
        } catch (Exception e) {
            log.error("删除文件数据异常", e);
            throw new RuntimeException("删除文件数据异常：" + e.getMessage(), e);
        }
    }

    /**
     * 发布矢量服务
     *
     * @return
     */
    protected DatasetRenderDTO publishVectorService() {
        try {
            // The service name is the pinyin form of the dataset name, cut to its first 60
            // characters, so a 75-character result keeps only characters 1 to 60.
            String serviceName = PinyinUtil.convertToPinYin(datumDataset.getName());
            if (serviceName.length() > 60) {
                serviceName = serviceName.substring(0, 60);
            }
            VTileServiceCreateDTO serviceCreateDTO = new VTileServiceCreateDTO();
            serviceCreateDTO.setServiceName(serviceName);
            serviceCreateDTO.setDatasetId(datumDataset.getGeoDatasetId());
            DatasetRenderDTO render = dataSourceManager.getDatasetRender(serviceCreateDTO.getDatasetId());
            // When the geo dataset already has a render, its service name replaces the generated
            // one, so rebuilding the index keeps the existing service name.
            if (render != null) {
                serviceCreateDTO.setServiceName(render.getServiceName());
            }
            // Any failure is logged and reported to the unit log, and null is returned instead of
            // throwing, so the finishing steps are not interrupted.
            DatasetRenderDTO renderDTO = renderIndexService.createVectorRenderIndex(serviceCreateDTO);
            onImportUnitLog(targetFc.getName() + "矢量渲染索引创建成功");
            return renderDTO;
        } catch (Exception e) {
            log.error(datumDataset.getName() + "矢量服务发布失败", e);
            onImportUnitLog(datumDataset.getName() + "矢量渲染索引创建失败，" + e.getMessage());
            return null;
        }
    }

    /**
     * 发布栅格服务
     */
    protected void publishMosaicService() {
        try {
            // Uses the same naming rule as the vector service: pinyin of the dataset name, limited
            // to 60 characters.
            String serviceName = PinyinUtil.convertToPinYin(datumDataset.getName());
            if (serviceName.length() > 60) {
                serviceName = serviceName.substring(0, 60);
            }
            IMEServiceCreateDTO serviceCreateDTO = new IMEServiceCreateDTO();
            serviceCreateDTO.setServiceName(serviceName);
            serviceCreateDTO.setDatasetId(datumDataset.getGeoDatasetId());
            // An existing render's service name is reused here too; errors are only logged, so a
            // failed index does not fail the import.
            DatasetRenderDTO render = dataSourceManager.getDatasetRender(serviceCreateDTO.getDatasetId());
            if (render != null) {
                serviceCreateDTO.setServiceName(render.getServiceName());
            }
            // The raster render index is built with a flag set to true; the result is not kept.
            renderIndexService.createRasterRenderIndex(serviceCreateDTO, true);
        } catch (Exception e) {
            log.error(datumDataset.getName() + "栅格服务发布失败", e);
            onImportUnitLog(datumDataset.getName() + "栅格渲染索引创建失败，" + e.getMessage());
        }
    }

    /**
     * 添加元数据拇指图
     *
     * @param dataId
     * @param photoPath
     * @param tempDir
     */
    protected void addThumb(long dataId, String photoPath, String tempDir) {
        // JPG and PNG files go straight to ImageIO, and the match ignores case. Any other raster
        // is first converted to a PNG with GDAL.
        if (photoPath.toLowerCase(Locale.ROOT).endsWith(".jpg") || photoPath.toLowerCase(Locale.ROOT).endsWith(".png")) {
            addThumbByImageIO(photoPath, dataId);
        } else {
            //将栅格保存为图片文件
            String guid = UUID.randomUUID().toString().replace("-", "");
            String targetTempPath = Paths.get(tempDir, guid + ".png").toString();
            try {
                // The raster is opened read-only, and a null dataset is turned into an exception,
                // which the catch below reports as a thumbnail failure.
                Dataset dataset = gdal.Open(photoPath, gdalconstConstants.GA_ReadOnly);
                if (dataset == null) {
                    throw new RuntimeException("栅格读取失败！");
                }
                // 限制输出宽度不超过256
                int xSize = dataset.getRasterXSize();
                // The width is capped at 256 pixels; a raster 1024 pixels wide gives an output
                // width of 256.
                if (xSize > 256) {
                    xSize = 256;
                }
                // With -outsize given a height of 0, gdal_translate derives the height from the
                // width to keep the aspect ratio. -ot Byte with -scale maps the source value range
                // to 0 to 255.
                Vector vector = gdal.ParseCommandLine(String.format("-of PNG -outsize %d %d -ot Byte -scale", xSize, 0));
                // Rasters with four or more bands are limited to bands 1 to 3, so the PNG is
                // written from three bands only.
                if (dataset.GetRasterCount() >= 4) {
                    vector = gdal.ParseCommandLine(String.format("-of PNG -outsize %d %d -ot Byte -b 1 -b 2 -b 3 -scale", xSize, 0));
                }
                TranslateOptions options = new TranslateOptions(vector);
                // Deleting the returned dataset closes it, so the PNG is flushed to disk before
                // ImageIO reads it.
                Dataset thumbDataset = gdal.Translate(targetTempPath, dataset, options);
                if (thumbDataset != null) {
                    thumbDataset.delete();
                }
                // The source dataset is released before the thumbnails are read, so GDAL does not
                // keep the raster open.
                dataset.delete();
                // The temporary PNG goes through the same three-size thumbnail path as a JPG or
                // PNG source, then the PNG and GDAL's .aux.xml sidecar are deleted.
                addThumbByImageIO(targetTempPath, dataId);
                //最后删除图片
                Paths.get(tempDir, guid + ".png").toFile().delete();
                //删除GDAL生成的辅助文件
                File tempFileAux = new File(targetTempPath + ".aux.xml");
                // A thumbnail failure is only logged, so the raster and its metadata stay
                // imported.
                tempFileAux.delete();
            } catch (Exception e) {
                log.error(dataId + "拇指图采集失败！");
                onImportDataLog(dataId + "拇指图采集失败！");
            }
        }
    }

    /**
     * 添加元数据拇指图
     *
     * @param picturePath 图片路径
     * @param dataId
     */
    protected void addThumbByImageIO(String picturePath, long dataId) {
        // One thumbnail is stored for each of the sizes 64, 128 and 256, each keyed by the same
        // data id.
        int[] sizeArray = new int[]{64, 128, 256};
        try {
            File srcFile = new File(picturePath);
            Image srcImage = ImageIO.read(srcFile);
            for (int size : sizeArray) {
                ThumbCreateDTO createDTO = new ThumbCreateDTO();
                createDTO.setSize(size);
                createDTO.setDataId(dataId);
                // Each thumbnail is a square ARGB image, and the source is scaled to size by size,
                // so a non-square image is stretched.
                BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
                thumb.getGraphics().drawImage(srcImage.getScaledInstance(size, size, Image.SCALE_SMOOTH), 0, 0, null);
                //将黑色像素置为透明
                Color transparentColor = new Color(0, 0, 0, 0);
                // The pixel scan below makes every pure black pixel fully transparent, including
                // black areas inside the image and any unpainted background.
                int transparentColorValue = transparentColor.getRGB();
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < size; j++) {
                        // Color is built from RGB only, so alpha is ignored and only the red,
                        // green and blue channels decide whether a pixel counts as black.
                        Color color = new Color(thumb.getRGB(i, j));
                        if (color.getRed() == 0 && color.getGreen() == 0 && color.getBlue() == 0) {
                            thumb.setRGB(i, j, transparentColorValue);
                        }
                    }
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                ImageIO.write(thumb, "png", outputStream);
                createDTO.setImage(outputStream.toByteArray());
                outputStream.close();
                // Each size is encoded as PNG bytes and stored as its own thumbnail record; a
                // failure at any size stops the rest and is only logged.
                thumbService.insertThumb(createDTO);
            }
        } catch (Exception e) {
            log.error(dataId + "拇指图采集失败！");
            onImportDataLog(dataId + "拇指图采集失败！");
        }
    }
}
