// Stand-in for the platform's catalogue of data sources, datasets, datum datasets and file models: one JSON file (webstore.registry-file), read anew whenever its content changes.
package com.garralin.adf.dms.datasource.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.TileDatasetDTO;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumDatabaseDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumDatasetDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumFieldDTO;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

@Slf4j
@Component
public class DataSourceRegistry {

    /** 基准数据集未写 srid 时空间范围图层使用的坐标系 */
    private static final int DEFAULT_SRID = 4326;

    @Value("${webstore.registry-file:./registry.json}")
    private String registryFile;

    private byte[] loadedContent;

    private Catalog catalog = new Catalog();

    /**
     * 按标识查找数据源（任意类型），不存在时返回 null
     */
    public DataSourceDTO getDataSource(String key) {
        return catalog().dataSources.get(key);
    }

    public Collection<DataSourceDTO> getDataSources() {
        return catalog().dataSources.values();
    }

    /**
     * 按数据集标识（数据源标识.数据集名称）查找数据集，不存在时返回 null
     */
    public DatasetDTO getDataset(String datasetId) {
        return catalog().datasets.get(datasetId);
    }

    public DatumDatasetDTO getDatumDataset(String id) {
        return catalog().datumDatasets.get(id);
    }

    public int getDatumDatasetSrid(String id) {
        return catalog().datumSrids.getOrDefault(id, DEFAULT_SRID);
    }

    /**
     * 文件模型原样返回，其格式由文件模型服务解释
     */
    public JSONArray getFileModels() {
        return catalog().fileModels;
    }

    private synchronized Catalog catalog() {
        Path path = Paths.get(registryFile);
        byte[] content;
        try {
            content = Files.readAllBytes(path);
        } catch (NoSuchFileException e) {
            content = null;
        } catch (IOException e) {
            throw new RuntimeException("平台目录文件读取失败：" + path, e);
        }
        if (!Arrays.equals(content, loadedContent)) {
            catalog = content == null ? new Catalog() : parse(new String(content, StandardCharsets.UTF_8));
            loadedContent = content;
            log.info("平台目录已加载：{}，数据源{}个，数据集{}个，基准数据集{}个，文件模型{}个", path,
                    catalog.dataSources.size(), catalog.datasets.size(), catalog.datumDatasets.size(), catalog.fileModels.size());
        }
        return catalog;
    }

    private static Catalog parse(String text) {
        Catalog result = new Catalog();
        JSONObject root;
        try {
            root = JSON.parseObject(text);
        } catch (Exception e) {
            throw new RuntimeException("平台目录文件格式不正确：" + e.getMessage(), e);
        }
        if (root == null) {
            return result;
        }
        JSONArray dataSources = array(root, "dataSources");
        for (int i = 0; i < dataSources.size(); i++) {
            JSONObject item = dataSources.getJSONObject(i);
            Integer type = item.getInteger("dataSourceType");
            boolean isDatumDatabase = type != null && type == DataSourceTypeEnum.DatumDatabase.getValue();
            DataSourceDTO dataSource = item.toJavaObject(isDatumDatabase ? DatumDatabaseDTO.class : DataSourceDTO.class);
            result.dataSources.put(dataSource.getKey(), dataSource);
        }
        // 基准数据库指向其空间数据库；未登记的空间数据库只保留标识，打开时即失败
        for (int i = 0; i < dataSources.size(); i++) {
            JSONObject item = dataSources.getJSONObject(i);
            DataSourceDTO dataSource = result.dataSources.get(item.getString("key"));
            if (dataSource instanceof DatumDatabaseDTO) {
                String geoKey = item.getString("geoDatabaseKey");
                DataSourceDTO geoDatabase = result.dataSources.get(geoKey);
                if (geoDatabase == null) {
                    geoDatabase = new DataSourceDTO();
                    geoDatabase.setKey(geoKey);
                }
                ((DatumDatabaseDTO) dataSource).setGeoDatabase(geoDatabase);
            }
        }

        JSONArray datasets = array(root, "datasets");
        for (int i = 0; i < datasets.size(); i++) {
            JSONObject item = datasets.getJSONObject(i);
            Integer type = item.getInteger("type");
            DatasetDTO dataset = type != null && type == DatasetTypeEnum.TileDataset.getValue() ? new TileDatasetDTO() : new DatasetDTO();
            String dsKey = item.getString("dataSourceKey");
            dataset.setName(item.getString("name"));
            dataset.setType(type);
            dataset.setDataSource(result.dataSources.get(dsKey));
            result.datasets.put(DatasetNameInfo.toDatasetId(dsKey, dataset.getName()), dataset);
        }

        JSONArray datumDatasets = array(root, "datumDatasets");
        for (int i = 0; i < datumDatasets.size(); i++) {
            JSONObject item = datumDatasets.getJSONObject(i);
            DatumDatasetDTO dataset = new DatumDatasetDTO();
            dataset.setId(item.getString("id"));
            dataset.setName(item.getString("name"));
            dataset.setDatumType(item.getInteger("datumType"));
            DataSourceDTO dataSource = result.dataSources.get(item.getString("dataSourceKey"));
            dataset.setDataSource(dataSource);
            if (dataSource instanceof DatumDatabaseDTO) {
                dataset.setGeoDatasetId(DatasetNameInfo.toDatasetId(((DatumDatabaseDTO) dataSource).getGeoDatabase().getKey(), dataset.getName()));
            }
            dataset.setFields(new ArrayList<>(array(item, "fields").toJavaList(DatumFieldDTO.class)));
            result.datumDatasets.put(dataset.getId(), dataset);
            if (item.getInteger("srid") != null) {
                result.datumSrids.put(dataset.getId(), item.getInteger("srid"));
            }
        }

        result.fileModels = array(root, "fileModels");
        return result;
    }

    private static JSONArray array(JSONObject object, String name) {
        JSONArray array = object.getJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    private static class Catalog {
        private final Map<String, DataSourceDTO> dataSources = new LinkedHashMap<>();
        private final Map<String, DatasetDTO> datasets = new LinkedHashMap<>();
        private final Map<String, DatumDatasetDTO> datumDatasets = new LinkedHashMap<>();
        private final Map<String, Integer> datumSrids = new LinkedHashMap<>();
        private JSONArray fileModels = new JSONArray();
    }
}
