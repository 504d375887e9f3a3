/*
 * Imports raster or 3D model tiles from a folder or file into a MongoDB tile dataset. initialize
 * parses the settings and the duplicate strategy, and scanData opens the source, splits each
 * pyramid level into extents and raises one scan event per unit. prepareImport opens the target
 * dataset and its metadata, and executeImport copies the tiles of one unit, merging transparent
 * tiles under the Delete strategy. importFinised widens the target metadata to cover the task's
 * units and may publish a render service. The source connection is shared in sourceTileDataSource
 * and is reopened by each call to openSourceTileDataset.
 */
package com.garralin.webstore.input.plugin.tile;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ImageUtil;
import com.garralin.adf.dms.common.util.PinyinUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.TileDatasetDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.IMEServiceCreateDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.datasource.service.RenderIndexService;
import com.garralin.adf.dms.datasource.util.DatasetUtil;
import com.garralin.adf.gis.tile.IModel3dTileDataset;
import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.TileData;
import com.garralin.adf.gis.tile.TileMeta;
import com.garralin.adf.gis.tile.TileType;
import com.garralin.adf.gis.tile.arcgis.ArcGISTileDataSource;
import com.garralin.adf.gis.tile.guobiao.GuoBiaoTileDataSource;
import com.garralin.adf.gis.tile.mbtiles.MBTilesTileDataSource;
import com.garralin.adf.gis.tile.meta.MapExtent;
import com.garralin.adf.gis.tile.meta.TileRange;
import com.garralin.adf.gis.tile.meta.TileSchema;
import com.garralin.adf.gis.tile.meta.TileTransform;
import com.garralin.adf.gis.tile.model3d.Model3dTileDataSource;
import com.garralin.adf.gis.tile.mongo.MongoTileDataSource;
import com.garralin.webstore.datamodel.util.TileUtil;
import com.garralin.webstore.input.plugin.ImportPluginBase;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportTile;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.model.DataDuplicateStrategyEnum;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 通用瓦片导入插件
 */

public class TileGeneralImportPlugin extends ImportPluginBase {
    /**
     * Parsed from the settings JSON in initialize; every later step reads the path, format and
     * target dataset id from it, so initialize must run first.
     */
    private TileGeneralSettingParams settingParams = null;
    /**
     * 数据源维护接口
     */
    protected DataSourceService dataSourceService = SpringContextUtil.getBean(DataSourceService.class);
    /**
     * Like the other service fields, looked up from the Spring context when the plugin object is
     * built; used here only to read the dataset's render entry when publishing.
     */
    protected DataSourceManager dataSourceManager = SpringContextUtil.getBean(DataSourceManager.class);

    /**
     * 渲染服务索引管理接口
     */
    protected RenderIndexService renderIndexService = SpringContextUtil.getBean(RenderIndexService.class);

    /**
     * 目标瓦片
     */
    protected ITileDataset targetTileDataset = null;
    /**
     * 目标瓦片元数据
     */
    protected TileMeta targetTileMeta = null;
    /**
     * 目标MongoDB数据源
     */
    protected MongoTileDataSource targetMongoTileDataSource = null;
    /**
     * 源瓦片数据源
     */
    protected ITileDataSource sourceTileDataSource = null;

    /**
     * True only when the source params pick the Delete duplicate strategy; it decides both tile
     * merging and the second argument of writeTile in executeImport. Null until initialize runs.
     */
    protected Boolean deleteRepeatedData;

    @Override
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
        super.initialize(sourceParamsStr, targetParamsStr, settingParamsStr);
        settingParams = JSONObject.parseObject(settingParamsStr, TileGeneralSettingParams.class);

        deleteRepeatedData = (DataDuplicateStrategyEnum.getByValue(sourceParams.getDataDuplicateStrategy()) == DataDuplicateStrategyEnum.Delete);
    }

    @Override
    public void scanData() {
        // A format code that matches no constant falls back to Guobiao through getByValue.
        ImportTileFormatEnum tileFormat = ImportTileFormatEnum.getByValue(settingParams.tileFormat);
        String tilePath = settingParams.tilePath;
        ITileDataset tileDataset = openSourceTileDataset();
        if (tileDataset == null) {
            throw new RuntimeException("瓦片数据打开失败！");
        }
        TileMeta tileMeta = tileDataset.getTileMeta();
        int unitCount = 0;
        // 3D tiles bypass the level loop as one unit with no level or extent, so importFinised
        // later skips that item when widening the target extent.
        if (tileDataset.getType() == TileType.Model3DTile) {  // 三维瓦片直接把整个文件夹作为一个导入单元
            // 读取数据单元
            ImportUnit importUnit = new ImportUnit();
            importUnit.setName(tileDataset.getName());
            importUnit.setCode(tileDataset.getName());
            importUnit.setPath(tilePath);

            // 读取数据项
            List<IImportData> importDataList = new ArrayList<>();
            ImportTile importTile = new ImportTile();
            importTile.setName(tileDataset.getName());
            importTile.setPath(tilePath);
            importDataList.add(importTile);
            ++unitCount;
            // 通知上层
            ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, importDataList);
            onDataUnitScaned(args);
        } else {
            // Pyramid formats need both level bounds to drive the loop below; without them
            // scanning stops with an error.
            if (tileMeta == null || tileMeta.getStartLevel() == null || tileMeta.getEndLevel() == null) {
                throw new RuntimeException("不支持的瓦片！");
            }
            // The default extent for every level is the source metadata's bounding box; only
            // Guobiao replaces it per level.
            MapExtent mapExtent = new MapExtent(tileMeta.getXmin(), tileMeta.getYmin(),
                    tileMeta.getXmax(), tileMeta.getYmax());
            // 读取金字塔信息
            for (int level = tileMeta.getEndLevel(); level >= tileMeta.getStartLevel(); --level) {
                // For Guobiao the extent comes from the folders actually present on disk; a level
                // with no usable folders yields null and is skipped, creating no units.
                if (tileFormat == ImportTileFormatEnum.Guobiao) {
                    // 遍历文件夹，重新计算当前级别范围
                    mapExtent = readeGuoBiaoExtent(tilePath, level, tileMeta.getTileSchema());
                    if (mapExtent == null) {
                        continue;
                    }
                }
                // 切分范围，每个分区作为一个导入单元
                List<MapExtent> tileExtents = TileUtil.parseToBundleMultiPartExtent(tileMeta.getTileSchema(), level, mapExtent);
                // Region numbering restarts at 1 for every level, so the level and region number
                // together identify a unit.
                int extentId = 1;
                for (MapExtent extentItem : tileExtents) {
                    // 读取数据单元
                    ImportUnit importUnit = new ImportUnit();
                    importUnit.setName(String.format("第%d级-区域%d", level, extentId));
                    importUnit.setCode(String.format("第%d级-区域%d", level, extentId));
                    importUnit.setPath(tilePath);

                    // 读取数据项
                    List<IImportData> importDataList = new ArrayList<>();
                    ImportTile importTile = new ImportTile();
                    importTile.setName(String.format("第%d级-区域%d", level, extentId));
                    importTile.setPath(tilePath);
                    importTile.setLevelId(level);
                    // Bounds are stored as BigDecimal strings; executeImport and importFinised
                    // parse them back with new BigDecimal.
                    importTile.setMinX(extentItem.getMinX().toString());
                    importTile.setMinY(extentItem.getMinY().toString());
                    importTile.setMaxX(extentItem.getMaxX().toString());
                    importTile.setMaxY(extentItem.getMaxY().toString());
                    importDataList.add(importTile);
                    ++extentId;
                    ++unitCount;

                    // 通知上层
                    ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, importDataList);
                    onDataUnitScaned(args);
                }
            }
        }

        // Zero units, for example a Guobiao source with no level folders, aborts the scan.
        if (unitCount == 0) {
            // 扫描失败退出
            throw new RuntimeException("未解析到有效瓦片！");
        }

        // The scan's connection is closed here; if an exception skipped this line, dispose closes
        // it. executeImport opens its own through openSourceTileDataset.
        if (sourceTileDataSource != null) {
            sourceTileDataSource.close();
        }
    }

    @Override
    public IImportData getImportData(Long dataId) {
        // Items are looked up by id through ImportTile's static lookup rather than kept in this
        // plugin.
        return ImportTile.getImportData(dataId);
    }

    @Override
    public ExecuteResult prepareImport() {
        ExecuteResult executeResult = new ExecuteResult();
        try {

            // The target is looked up by settingParams.datasetId and must be a tile dataset.
            DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(settingParams.datasetId);

            if (datasetDTO == null || datasetDTO.getType() != DatasetTypeEnum.TileDataset.getValue()) {
                executeResult.setSuccess(false);
                executeResult.setErrorMessage("目标瓦片数据集打开失败！");
                return executeResult;
            }
            TileDatasetDTO tileDatasetDTO = (TileDatasetDTO) datasetDTO;
            // 连接MongoDB
            if (datasetDTO.getDataSource().getDataSourceType() == DataSourceTypeEnum.MongoDB.getValue()) {
                targetMongoTileDataSource = new MongoTileDataSource(datasetDTO.getDataSource().getUrl(),
                        datasetDTO.getDataSource().getUserName(),
                        datasetDTO.getDataSource().getPassword());
                if (!targetMongoTileDataSource.connect()) {
                    executeResult.setSuccess(false);
                    executeResult.setErrorMessage(datasetDTO.getDataSource().getUrl() + "连接失败");
                    return executeResult;
                }
                // 打开目标瓦片
                targetTileDataset = targetMongoTileDataSource.getDataset(datasetDTO.getName());
            } else {
                // 其他数据源暂不支持
                log.error("暂不支持的数据源类型：" + datasetDTO.getDataSource().getDataSourceType());
            }
            if (targetTileDataset == null) {
                executeResult.setSuccess(false);
                executeResult.setErrorMessage(datasetDTO.getName() + " 瓦片数据集打开失败");
                return executeResult;
            }
            // Kept so importFinised can fill in and widen the target metadata.
            targetTileMeta = targetTileDataset.getTileMeta();
        } catch (Exception e) {
            executeResult.setSuccess(false);
            executeResult.setErrorMessage(e.getMessage());
        }
        return executeResult;
    }

    @Override
    public ExecuteResultDetail executeImport(IImportData importData) {
        currentImportData = importData;
        ExecuteResultDetail resultDetail = new ExecuteResultDetail();
        // A new source connection is opened on every call; the previous one is closed first.
        ITileDataset tileDataset = openSourceTileDataset();
        // A source that cannot be opened counts as one failed item out of one.
        if (tileDataset == null) {
            resultDetail.setSuccess(false);
            resultDetail.setErrorMessage("源瓦片数据打开失败！");
            resultDetail.setFailCount(1);
            resultDetail.setSuccessCount(0);
            resultDetail.setTotalCount(1);
            return resultDetail;
        }
        ImportTile importTile = (ImportTile) importData;
        int totalCount = 0, successCount = 0, failCount = 0;
        // 3D tiles ignore the item's level and extent and stream every tile of the source, always
        // overwriting.
        if (tileDataset.getType() == TileType.Model3DTile) { // 三维瓦片逐个迭代写入
            IModel3dTileDataset model3dTileDataset = (IModel3dTileDataset) tileDataset;
            TileData tileData = model3dTileDataset.nextTileData();
            while (tileData != null) {
                // 已存在则覆盖
                totalCount++;
                boolean success = targetTileDataset.writeTile(tileData, true);
                if (success) {
                    successCount++;
                } else {
                    failCount++;
                }
                tileData = model3dTileDataset.nextTileData();
            }
        } else {
            // Rebuilds the extent that scanData saved from its string bounds.
            MapExtent mapExtent = new MapExtent(new BigDecimal(importTile.getMinX()), new BigDecimal(importTile.getMinY()),
                    new BigDecimal(importTile.getMaxX()), new BigDecimal(importTile.getMaxY()));
            // Logs in the order minX maxX minY maxY, unlike the constructor order above.
            onImportDataLog(importTile.getMinX() + " " + importTile.getMaxX() + " " + importTile.getMinY() + " " + importTile.getMaxY());
            int level = importTile.getLevelId();
            // Converts the extent to a tile range in the source schema at this level.
            TileRange tileRange = TileTransform.worldToTile(mapExtent, level, tileDataset.getTileMeta().getTileSchema());
            // Ranges are inclusive: first row 10 with 3 rows gives rows 10 to 12, and columns
            // follow the same rule.
            int startRow = tileRange.getFirstRow(), endRow = tileRange.getFirstRow() + tileRange.getRowCount() - 1;
            int startCol = tileRange.getFirstCol(), endCol = tileRange.getFirstCol() + tileRange.getColCount() - 1;

            for (int row = startRow; row <= endRow; ++row) {
                for (int col = startCol; col <= endCol; ++col) {
                    TileData tileData = tileDataset.getTile(level, row, col);
                    // Empty cells are skipped and not counted, so totalCount holds only tiles
                    // actually present in the source.
                    if (tileData == null || tileData.getData() == null) {
                        continue;
                    }
                    ++totalCount;

                    // Merging happens before the write, so the merged bytes stored back into
                    // tileData are what gets written.
                    if (deleteRepeatedData) {
                        // 瓦片融合
                        mergeTile(level, row, col, tileData);
                    }
                    // The duplicate flag becomes writeTile's second argument, which the 3D branch
                    // above sets to true under its overwrite comment.
                    boolean success = targetTileDataset.writeTile(tileData, deleteRepeatedData);
                    if (success) {
                        ++successCount;
                    } else {
                        ++failCount;
                    }
                }
            }
        }
        // The item is reported successful even when some tiles failed; failures show only in the
        // counts.
        resultDetail.setSuccess(true);
        resultDetail.setTotalCount(totalCount);
        resultDetail.setSuccessCount(successCount);
        resultDetail.setFailCount(failCount);
        onImportDataLog(String.format("共%d张瓦片，成功%d，失败%d", totalCount, successCount, failCount));
        return resultDetail;
    }

    @Override
    public void importFinised() {
        // Any exception in these post-import steps is logged and not rethrown.
        try {
            // 计算范围、缩放级别
            ITileDataset tileDataset = openSourceTileDataset();
            if (tileDataset != null && tileDataset.getTileMeta() != null) {
                if (targetTileMeta.getTileType() == null) {
                    targetTileMeta.setTileType(tileDataset.getTileMeta().getTileType());
                }
                if (targetTileMeta.getDataFormat() == null) {
                    targetTileMeta.setDataFormat(tileDataset.getTileMeta().getDataFormat());
                }
                // Schema fields are copied one at a time and only where the target value is null,
                // so values already set on the target win over the source.
                if (targetTileMeta.getTileSchema() != null && tileDataset.getTileMeta().getTileSchema() != null) {
                    if (targetTileMeta.getTileSchema().getLodInfos() == null) {
                        targetTileMeta.getTileSchema().setLodInfos(tileDataset.getTileMeta().getTileSchema().getLodInfos());
                    }
                    if (targetTileMeta.getTileSchema().getOriginX() == null) {
                        targetTileMeta.getTileSchema().setOriginX(tileDataset.getTileMeta().getTileSchema().getOriginX());
                    }
                    if (targetTileMeta.getTileSchema().getOriginY() == null) {
                        targetTileMeta.getTileSchema().setOriginY(tileDataset.getTileMeta().getTileSchema().getOriginY());
                    }
                    if (targetTileMeta.getTileSchema().getWidth() == null) {
                        targetTileMeta.getTileSchema().setWidth(tileDataset.getTileMeta().getTileSchema().getWidth());
                    }
                    if (targetTileMeta.getTileSchema().getHeight() == null) {
                        targetTileMeta.getTileSchema().setHeight(tileDataset.getTileMeta().getTileSchema().getHeight());
                    }
                }
            }
            // Walks every item saved for this task id to grow the level span and extent.
            List<ImportTile> allItem = ImportTile.getAllImportData(sourceParams.getTaskId());
            for (ImportTile item : allItem) {
                // Items without bounds, such as the single 3D unit, are skipped.
                if (item.getMinX() == null || item.getMinY() == null || item.getMaxX() == null || item.getMaxY() == null) {
                    continue;
                }
                MapExtent mapExtent = new MapExtent(new BigDecimal(item.getMinX()), new BigDecimal(item.getMinY()),
                        new BigDecimal(item.getMaxX()), new BigDecimal(item.getMaxY()));
                int level = item.getLevelId();
                // A null stored bound starts from the item's own value. Example: items at levels 7
                // and 3 with no stored levels give start 3 and end 7; the extent merges the same
                // way by min and max.
                targetTileMeta.setStartLevel(Math.min(level, targetTileMeta.getStartLevel() == null ? level : targetTileMeta.getStartLevel()));
                targetTileMeta.setEndLevel(Math.max(level, targetTileMeta.getEndLevel() == null ? level : targetTileMeta.getEndLevel()));
                targetTileMeta.setXmin(Math.min(mapExtent.getMinX().doubleValue(), targetTileMeta.getXmin() == null ? mapExtent.getMinX().doubleValue() : targetTileMeta.getXmin()));
                targetTileMeta.setXmax(Math.max(mapExtent.getMaxX().doubleValue(), targetTileMeta.getXmax() == null ? mapExtent.getMaxX().doubleValue() : targetTileMeta.getXmax()));
                targetTileMeta.setYmin(Math.min(mapExtent.getMinY().doubleValue(), targetTileMeta.getYmin() == null ? mapExtent.getMinY().doubleValue() : targetTileMeta.getYmin()));
                targetTileMeta.setYmax(Math.max(mapExtent.getMaxY().doubleValue(), targetTileMeta.getYmax() == null ? mapExtent.getMaxY().doubleValue() : targetTileMeta.getYmax()));
            }

            // Writes the widened metadata back to the target dataset.
            targetTileDataset.updateTileMeta(targetTileMeta);

            // Publishing runs only when the task asks for automatic index creation; a failure is
            // logged to the task without undoing the import.
            if (sourceParams.getAutoCreateIndex()) {
                // 发布瓦片服务
                String datasetId = settingParams.datasetId;
                DatasetNameInfo nameInfo = DatasetUtil.getDatasetNameInfo(datasetId);
                String datasetName = nameInfo.getShortName();
                try {

                    DatasetRenderDTO render = dataSourceManager.getDatasetRender(datasetId);
                    String serviceName;
                    // A render that was already created keeps its service name, so publishing
                    // again reuses the same service.
                    if (render != null && Boolean.TRUE.equals(render.getIsCreate())) {
                        serviceName = render.getServiceName();
                    } else {
                        // 拼音化、最大长度60
                        serviceName = PinyinUtil.convertToPinYin(datasetName);
                        if (serviceName.length() > 60) {
                            serviceName = serviceName.substring(0, 60);
                        }
                    }
                    IMEServiceCreateDTO serviceCreateDTO= new IMEServiceCreateDTO();
                    serviceCreateDTO.setServiceName(serviceName);
                    serviceCreateDTO.setDatasetId(datasetId);
                    renderIndexService.createTileRenderIndex(serviceCreateDTO);
                } catch (Exception e) {
                    log.error(datasetName + "瓦片服务发布失败", e);
                    onImportTaskLog(datasetName + "瓦片服务发布失败，" + e.getMessage());
                }
            }
        } catch (Exception e) {
            log.error("入库后操作处理异常", e);
        }
    }

    @Override
    public void dispose() {
        // Closes the target and the last opened source; either may be null if its step never ran.
        if (targetMongoTileDataSource != null) {
            targetMongoTileDataSource.close();
        }
        if (sourceTileDataSource != null) {
            sourceTileDataSource.close();
        }
    }

    /**
     * 打开源数据集
     */
    public ITileDataset openSourceTileDataset() {
        // Each call closes the previous source, then builds and connects a new data source and
        // stores it in sourceTileDataSource, which dispose and scanData later close. The result of
        // connect is not checked; a failed open shows up only as a null dataset.
        if (sourceTileDataSource != null) {
            sourceTileDataSource.close();
        }
        ImportTileFormatEnum tileFormat = ImportTileFormatEnum.getByValue(settingParams.tileFormat);
        String tilePath = settingParams.tilePath;
        // The dataset name is the file or folder name without extension; a path ending in
        // world.mbtiles opens dataset world.
        String tileName = FileUtil.getFileNameWithoutExtension(tilePath);
        ITileDataset tileDataset = null;
        // All four constants have a case here; each builds a different source type over the same
        // path and opens it the same way.
        switch (tileFormat) {
            case Guobiao:
                sourceTileDataSource = new GuoBiaoTileDataSource(tilePath);
                sourceTileDataSource.connect();
                tileDataset = sourceTileDataSource.getDataset(tileName);
                break;
            case ArcGIS:
                sourceTileDataSource = new ArcGISTileDataSource(tilePath);
                sourceTileDataSource.connect();
                tileDataset = sourceTileDataSource.getDataset(tileName);
                break;
            case MBTiles:
                sourceTileDataSource = new MBTilesTileDataSource(tilePath);
                sourceTileDataSource.connect();
                tileDataset = sourceTileDataSource.getDataset(tileName);
                break;
            case Model3DTiles:
                sourceTileDataSource = new Model3dTileDataSource(tilePath);
                sourceTileDataSource.connect();
                tileDataset = sourceTileDataSource.getDataset(tileName);
                break;
            default:
                break;
        }
        return tileDataset;
    }

    public MapExtent readeGuoBiaoExtent(String tilePath, int level, TileSchema tileSchema) {
        // Expects a folder named L plus the level, e.g. L5, holding one subfolder per row whose
        // name after its first character is the row number, each holding one file per column named
        // the same way.
        Path path = Paths.get(tilePath, "L" + level);
        File levelDir = path.toFile();
        // Start values begin high and end values at 0, so the first parsed number sets both
        // through min and max.
        int startRow = 9999999;
        int endRow = 0;
        int startCol = 9999999;
        int endCol = 0;
        if (levelDir.exists()) {
            FileFilter filter = File::isDirectory;
            File[] dirs = levelDir.listFiles(filter);
            if (dirs == null) {
                return null;
            }
            for (File dir : dirs) {
                try {
                    // A subfolder whose remaining name is not an integer is logged and skipped
                    // together with all its files.
                    int row = Integer.parseInt(dir.getName().substring(1));
                    startRow = Math.min(startRow, row);
                    endRow = Math.max(endRow, row);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    continue;
                }
                String[] fileNames = dir.list();
                if (fileNames == null) {
                    continue;
                }
                for (String fileName : fileNames) {
                    try {
                        // A column file whose name stem does not parse is logged and skipped on
                        // its own.
                        int col = Integer.parseInt(FileUtil.getFileNameWithoutExtension(fileName).substring(1));
                        startCol = Math.min(startCol, col);
                        endCol = Math.max(endCol, col);
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
            // If nothing parsed, start stays above end and null is returned.
            if (startRow > endRow || startCol > endCol) {
                return null;
            }
            // Rows 12 to 15 and columns 3 to 7 give a range from column 3, row 12, with 5 columns
            // and 4 rows, converted back to a world extent for the level.
            TileRange tileRange = new TileRange(startCol, startRow, endCol + 1 - startCol, endRow + 1 - startRow);
            return TileTransform.tileToWorld(tileRange, level, tileSchema);
        }
        return null;
    }

    /**
     * Blends a new tile over the tile already stored at the same cell of the target, replacing
     * tileData's bytes with the blend.
     */
    private void mergeTile(int level, int row, int col, TileData tileData) {
        // 瓦片融合
        try {
            // 本体瓦片
            ByteArrayInputStream inputStream = new ByteArrayInputStream(tileData.getData());
            BufferedImage updateImage = ImageIO.read(inputStream);
            inputStream.close();
            // 判断图层是否有透明信息
            if (!ImageUtil.hasTransparentBounds(updateImage)) {
                // 没有透明信息直接覆盖
                return;
            }
            TileData srcTileData = targetTileDataset.getTile(level, row, col);
            // With nothing stored at that cell there is nothing to blend with.
            if (srcTileData == null || srcTileData.getData() == null) {
                return;
            }
            // 原始切片
            ByteArrayInputStream srcInputStream = new ByteArrayInputStream(srcTileData.getData());
            BufferedImage sourceImage = ImageIO.read(srcInputStream);
            srcInputStream.close();
            // The new image is the first argument and the stored image the second.
            BufferedImage combineImage = ImageUtil.combineImage(updateImage, sourceImage);
            // 图像融合
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Re-encodes the blend in the new tile's own format name.
            ImageIO.write(combineImage, tileData.getFormat(), outputStream);
            byte[] byteArray = outputStream.toByteArray();
            tileData.setData(byteArray);
            outputStream.close();
        } catch (Exception e) {
            log.error("融合瓦片失败！" + e.getMessage(), e);
            onImportDataLog("融合瓦片失败！" + e.getMessage());
        }
    }

}
