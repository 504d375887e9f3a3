/*
 * Supplies the shared steps that raster import plugins use to load files into a mosaic dataset
 * catalog. addRasterToMosaicDataset is the main path: it skips duplicates found by urihash, adds
 * the raster, writes default field values, can create a thumbnail, then refreshes storage info and
 * records the projected raster extent on the current ImportRaster. deleteDatas, updateExtent and
 * publishVectorService handle clearing rows, widening the mosaic extent and creating the render
 * index. Thumbnails go through GDAL to a temporary PNG, then ImageIO scales the image and
 * ThumbService stores it. getDefaultValues and updateImportExtent read the inherited
 * currentImportUnit and currentImportData, so both must be set before these methods run.
 */
package com.garralin.webstore.input.plugin.raster;

import com.garralin.adf.dms.common.config.UploadPathConfig;
import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.adf.dms.common.util.DateTimeUtil;
import com.garralin.adf.dms.common.util.PinyinUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.datum.create.ThumbCreateDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.IMEServiceCreateDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.dms.datasource.service.RenderIndexService;
import com.garralin.adf.dms.datasource.service.ThumbService;
import com.garralin.adf.dms.datasource.util.GeoDatabaseUtil;
import com.garralin.adf.dms.datasource.util.GeoDatasetUtil;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.webstore.input.plugin.ImportPluginBase;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportRaster;
import com.garralin.webstore.input.plugin.model.ExecuteResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.TranslateOptions;
import org.gdal.gdal.gdal;

public abstract class MosaicImportPluginBase extends ImportPluginBase {

    /**
     * The services are looked up from the Spring context when the plugin is constructed, so the
     * context must already be running at that point.
     */
    protected GeoDatabaseService geoDatabaseService = SpringContextUtil.getBean(GeoDatabaseService.class);
    protected DataSourceManager dataSourceManager = SpringContextUtil.getBean(DataSourceManager.class);
    protected RenderIndexService renderIndexService = SpringContextUtil.getBean(RenderIndexService.class);
    protected ThumbService thumbService = SpringContextUtil.getBean(ThumbService.class);
    private FileStorageService fileStorageService = SpringContextUtil.getBean(FileStorageService.class);

    @Override
    public IImportData getImportData(Long dataId) {
        return ImportRaster.getImportData(dataId);
    }

    protected IFeatureWorkspace openTargetWorkspace(String key) {
        return geoDatabaseService.openGeoWorkspace(key);

    }

    /**
     * Returns null after logging the error when the data source or the raster cannot be opened;
     * callers must check for null.
     */
    protected IRasterDataset openRasterDataset(String rasterFileFullName) {

        try {
            DataSourceDTO dataSourceDTO = fileStorageService.getFileDataSourceByFilePath(rasterFileFullName);
            return GeoDatabaseUtil.openRasterDataset(dataSourceDTO, rasterFileFullName);
        } catch (Exception e) {
            log.error(rasterFileFullName+"打开失败！", e);
        }

        return null;
    }

    /**
     * Errors are reported through the returned result and are never rethrown. A raster that is
     * skipped as a duplicate still counts as success.
     */
    protected ExecuteResult addRasterToMosaicDataset(IMosaicDataset targetMosaicDataset, IRasterDataset sourceRasterDataset, boolean overWrite, Map<String, Object> defaultValues,
                                                     boolean addThumb, String dsKey) {

        ExecuteResult result = new ExecuteResult();
        String srcRasterPath = sourceRasterDataset.getRasterInfo().getRasterPath();
        IFeatureCursor pCursor = null;

        try {
            IFeatureClass pFeatureClass = targetMosaicDataset.getCatalog();
            // Single quotes are doubled to escape the SQL literal; for example the path a'b.tif
            // becomes urihash = 'a''b.tif'.
            String whereClause = "urihash = '" + srcRasterPath.replace("'", "''") + "'";

            IQueryFilter filterProp = new QueryFilter();
            filterProp.setWhereClause(whereClause);
            // When overWrite is true the duplicate check is skipped and the raster is added again;
            // no existing rows are removed here.
            if (!overWrite && pFeatureClass.featureCount(filterProp) > 0) {
                //选择忽略时
                result.setSuccess(true);
                result.setErrorMessage("存在重复数据，跳过不入库！");
                this.onImportDataLog(result.getErrorMessage());
                return result;
            }

            Date startTime = new Date();
            // A negative object id from addRaster marks a failed write.
            int resultOID = targetMosaicDataset.addRaster(sourceRasterDataset, null, true);
            if (resultOID < 0) {
                result.setSuccess(false);
                result.setErrorMessage("写入栅格数据失败");
                this.onImportDataLog(result.getErrorMessage());
                return result;
            }

            //更新字段默认值
            if (defaultValues != null && defaultValues.size() > 0) {
                // The new row is read back by its object id through an update cursor, so its
                // fields can be set and written back.
                whereClause = pFeatureClass.getOidFieldName() + " = " + resultOID;

                filterProp = new QueryFilter();
                filterProp.setWhereClause(whereClause);
                pCursor = pFeatureClass.updateFeature(filterProp);
                IFeature feature = pCursor.nextFeature();
                if (feature != null) {
                    for (String defaultKey : defaultValues.keySet()) {
                        int fieldIndex = pCursor.getFields().findFieldIndex(defaultKey);
                        // A key with no matching field in the catalog is silently ignored.
                        if (fieldIndex > -1) {
                            feature.setValue(fieldIndex, defaultValues.get(defaultKey));
                        }
                    }
                    pCursor.updateFeature(feature);

                    if (addThumb) {
                        String datasetId = GeoDatasetUtil.getGeoDatasetId(dsKey, targetMosaicDataset);
                        // Any exception from addThumb, such as an unreadable raster, ends up in
                        // the catch below and marks the import as failed, even though the row has
                        // already been added.
                        addThumb(srcRasterPath, datasetId, feature.getObjectId().toString(), 512);
                    }
                } else {
                    // Reaching this branch means the raster was added, but its row could not be
                    // read back.
                    result.setSuccess(false);
                    result.setErrorMessage("未读取到入库后的栅格数据");
                    this.onImportDataLog(result.getErrorMessage());
                    return result;
                }
            }

            // The storage info is updated and the extent is recorded only after the row and the
            // optional thumbnail have succeeded.
            targetMosaicDataset.updateRasterStorageInfo(sourceRasterDataset.getRasterInfo().getStorageInfo());
            //更新导入时的raster范围
            updateImportExtent(targetMosaicDataset, sourceRasterDataset);
            this.onImportDataLog("入库成功，用时：" + DateTimeUtil.getTimeIntervalStr(startTime, new Date()));
            result.setSuccess(true);
        } catch (Exception e) {
            log.error(srcRasterPath + " 导入失败", e);
            this.onImportDataLog(srcRasterPath + " 导入失败:" + e.getMessage());
            result.setSuccess(false);
            result.setErrorMessage(" 导入失败:" + e.getMessage());
        } finally {
            // Released on every path, including the early returns above.
            if (pCursor != null) {
                pCursor.release();
            }
        }
        return result;
    }

    /**
     * 删除入库的raster
     *
     * @return 返回删除的条数，-1为失败
     */
    protected long deleteDatas(IMosaicDataset mosaicDataset, String whereClause) {
        // The number returned is the count taken before deleting, so a table with no matching rows
        // returns 0 and deleteFeature is not called.
        try {
            Date startTime = new Date();
            IQueryFilter filter = new QueryFilter();
            filter.setWhereClause(whereClause);
            long  deletecount = mosaicDataset.getCatalog().featureCount(filter);
            if (deletecount > 0) {
                mosaicDataset.getCatalog().deleteFeature(filter);
                this.onImportDataLog(String.format("[%s]删除数据%s个：%s", mosaicDataset.getName(), deletecount,
                        DateTimeUtil.getTimeIntervalStr(startTime, new Date())));
            }
            return deletecount;

        } catch (Exception ex) {
            log.error("删除数据失败", ex);
            this.onImportDataLog("删除数据失败，" + ex.getMessage());
        }
        return -1;
    }

    /**
     * 获取默认值
     */
    protected Map<String, Object> getDefaultValues() {
        // f_frame holds the current import unit's code in upper case, for example h50 becomes H50,
        // and f_importtime holds the time of this call.
        Map<String, Object> defaultValues = new HashMap<>();
        defaultValues.put("f_frame", this.currentImportUnit.getCode().toUpperCase());
        defaultValues.put("f_importtime", new Date());
        return defaultValues;
    }

    /**
     * Converts the source extent into the mosaic's spatial reference when both references exist
     * and differ; if either one is null, the source extent is used unprojected. Throws
     * ClassCastException when currentImportData is not an ImportRaster.
     */
    protected void updateImportExtent(IMosaicDataset targetMosaicDataset, IRasterDataset sourceRasterDataset) {
        IEnvelope extent = sourceRasterDataset.getRasterInfo().getExtent();
        ISpatialReferenceSystem targetReference = targetMosaicDataset.getSpatialReferenceSystem();

        ISpatialReferenceSystem sourceReference = sourceRasterDataset.getRasterInfo().getSpatialReferenceSystem();
        if (targetReference != null && sourceReference != null) {
            if (!SpatialReferenceSystemFunc.equals(targetReference, sourceReference)) {
                IGeometry pGeometry = extent.projectToCopy(sourceReference, targetReference);
                // The projected geometry's envelope is its bounding box in the target reference.
                extent = pGeometry.getEnvelope();
            }
        }
        ImportRaster dataRaster = (ImportRaster) this.currentImportData;
        dataRaster.setXmax(extent.getXMax());
        dataRaster.setXmin(extent.getXMin());
        dataRaster.setYmax(extent.getYMax());
        dataRaster.setYmin(extent.getYMin());
        // Persists the four bounds set just above.
        dataRaster.updateExtent();
    }

    /**
     * 根据已经导入的raster，更新范围
     */
    protected void updateExtent(IMosaicDataset mosaicDataset, String targetDatasetName) {
        // Merges the extent stored for this task and dataset with the mosaic's current extent. For
        // example, a stored extent of 0,0 to 10,10 and a mosaic extent of 5,-2 to 20,8 become 0,-2
        // to 20,10. calculateCellSizeRanges still runs when the stored extent is empty, but not
        // when none is found. Failures go to the task log and are not rethrown.
        try {
            ExtentDTO extentDTO = ImportRaster.getExtent(this.sourceParams.getTaskId(), targetDatasetName);
            if (extentDTO == null) {
                return;
            }
            IEnvelope extent = GeometryFunc.createEnvelope(extentDTO.getXmin(), extentDTO.getYmin(), extentDTO.getXmax(), extentDTO.getYmax());
            if (extent != null && !extent.isEmpty()) {
                IEnvelope srcExtent = mosaicDataset.getExtent();
                extent.setXMin(Math.min(extent.getXMin(), srcExtent.getXMin()));
                extent.setYMin(Math.min(extent.getYMin(), srcExtent.getYMin()));
                extent.setXMax(Math.max(extent.getXMax(), srcExtent.getXMax()));
                extent.setYMax(Math.max(extent.getYMax(), srcExtent.getYMax()));
                mosaicDataset.changeExtent(extent);
            }
            mosaicDataset.calculateCellSizeRanges();
        } catch (Exception e) {
            log.error(targetDatasetName + "更新范围失败", e);
            this.onImportTaskLog(targetDatasetName + "更新范围失败");
        }
    }

    /**
     * Builds a raster render index for the dataset and returns null when creation fails.
     */
    protected DatasetRenderDTO publishVectorService(String dsKey, IMosaicDataset dataset) {
        try {
            //服务发布
            String datasetId = GeoDatasetUtil.getGeoDatasetId(dsKey, dataset);
            DatasetRenderDTO render = dataSourceManager.getDatasetRender(datasetId);
            String serviceName;
            // An existing render that is already created keeps its service name, so the service
            // keeps the same name when it is published again.
            if (render != null && Boolean.TRUE.equals(render.getIsCreate())) {
                serviceName = render.getServiceName();
            } else {
                serviceName = PinyinUtil.convertToPinYin(dataset.getName());
                // New names are the pinyin form of the dataset name, cut to 60 characters; a
                // 75-character result keeps only its first 60.
                if (serviceName.length() > 60) {
                    serviceName = serviceName.substring(0, 60);
                }
            }
            IMEServiceCreateDTO serviceCreateDTO = new IMEServiceCreateDTO();
            serviceCreateDTO.setServiceName(serviceName);
            serviceCreateDTO.setDatasetId(datasetId);
            return renderIndexService.createRasterRenderIndex(serviceCreateDTO, true);
        } catch (Exception e) {
            log.error(dataset.getName() + "栅格服务发布失败", e);
            this.onImportTaskLog(dataset.getName() + "栅格渲染索引创建失败，" + e.getMessage());
            return null;
        }
    }

    /**
     * 添加拇指图
     */
    protected void addThumb(String rasterPath, String datasetId, String objectId, Integer size) {
        // The extension check ignores case, so a.JPG also skips the GDAL step and is read directly
        // by ImageIO.
        if (rasterPath.toLowerCase(Locale.ROOT).endsWith(".jpg") || rasterPath.toLowerCase(Locale.ROOT).endsWith(".png")) {
            addThumbByImageIO(rasterPath, datasetId, objectId, size);
            return;
        }

        // A random file name in the upload directory keeps concurrent thumbnail jobs from
        // overwriting each other's temporary PNG.
        String guid = UUID.randomUUID().toString().replace("-", "");
        String thumbDir = UploadPathConfig.getUploadPath().toString();
        String targetTempPath = Paths.get(thumbDir, guid + ".png").toString();

        IRasterDataset rasterDataset = openRasterDataset(rasterPath);
        if (rasterDataset == null) {
            // This exception is thrown outside the try below, so it reaches the caller instead of
            // being logged here.
            throw new RuntimeException("栅格读取失败：" + rasterPath);
        }

        try {
            Dataset dataset = rasterDataset.getRaster();
            StringBuilder bandStr = new StringBuilder();
            // Takes at most the first three bands; a 4-band raster gives " -b 1 -b 2 -b 3" and a
            // 1-band raster gives " -b 1".
            for (int index = 1; index <= dataset.GetRasterCount() && index <= 3; index++) {
                bandStr.append(" -b ").append(index);
            }
            //透明背景
            bandStr.append(" -b mask");

            // With size 512 the options become "-of PNG -outsize 512 512 -ot Byte -b 1 ... -b mask
            // -scale", which writes a square 8-bit PNG with the value range stretched to bytes.
            Vector vector = gdal.ParseCommandLine(String.format("-of PNG -outsize %s %s -ot Byte%s -scale", size, size, bandStr));
            TranslateOptions options = new TranslateOptions(vector);
            Dataset thumbDataset = gdal.Translate(targetTempPath, dataset, options);

            // Deleting the GDAL dataset closes it and flushes the PNG to disk, which must happen
            // before ImageIO reads the file.
            if (thumbDataset != null) {
                thumbDataset.delete();
            }
            addThumbByImageIO(targetTempPath, datasetId, objectId, size);
            // The temporary PNG and its .aux.xml sidecar are removed only after the thumbnail has
            // been stored.
            Paths.get(thumbDir, guid + ".png").toFile().delete();
            File tempFileAux = new File(targetTempPath + ".aux.xml");
            tempFileAux.delete();
        } catch (Exception e) {
            log.error(datasetId + "-" + objectId + "拇指图采集失败！", e);
            this.onImportDataLog(datasetId + "-" + objectId + "拇指图采集失败！" + e.getMessage());
        } finally {
            // Closes the source raster whether or not the thumbnail succeeded.
            rasterDataset.closeRaster();
        }
    }

    /**
     * Stretches the image to a size by size square, ignoring its aspect ratio, and encodes it as
     * an ARGB PNG. The image is stored under the key datasetId-objectId-size, for example
     * ds1-42-512. ImageIO.read returns null for a format it cannot read; the resulting error is
     * caught and logged, like any other failure here, and is never rethrown.
     */
    protected void addThumbByImageIO(String picturePath, String datasetId, String objectId, Integer size) {
        try {
            File srcFile = new File(picturePath);
            BufferedImage srcImage = ImageIO.read(srcFile);
            String customKey = String.format("%s-%s-%s", datasetId, objectId, size);
            ThumbCreateDTO createDTO = new ThumbCreateDTO();
            createDTO.setSize(size);
            createDTO.setCustomKey(customKey);
            createDTO.setDatasetId(datasetId);
            BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            ByteArrayOutputStream imageOutStream = new ByteArrayOutputStream();
            thumb.getGraphics().drawImage(srcImage.getScaledInstance(size, size, BufferedImage.SCALE_SMOOTH), 0, 0, null);
            ImageIO.write(thumb, "png", imageOutStream);
            createDTO.setImage(imageOutStream.toByteArray());
            imageOutStream.close();

            thumbService.insertThumb(createDTO);
        } catch (Exception e) {

            log.error(datasetId + "-" + objectId + "拇指图采集失败！", e);
            this.onImportDataLog(datasetId + "-" + objectId + "拇指图采集失败！" + e.getMessage());
        }
    }
}
