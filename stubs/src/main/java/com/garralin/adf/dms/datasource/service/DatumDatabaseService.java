// Stand-in for the maker's datum database service: datum datasets from the registry file; a dataset's table (or extent feature class) is made in its geodatabase when missing.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.constant.DatumDatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.datum.DatumDatabaseDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumDatasetDTO;
import com.garralin.adf.dms.datasource.dto.datum.DatumFieldDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceRegistry;
import com.garralin.adf.dms.datasource.util.FieldUtil;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IFields;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.Arrays;
import java.util.List;

@Slf4j
@Service
public class DatumDatabaseService {

    private static final String OID_FIELD_NAME = "OBJECTID";

    private static final String SHAPE_FIELD_NAME = "SHAPE";

    private static final int STRING_LENGTH = 255;

    /**
     * 平台为每个基准数据集建的系统字段（入库写入的文件数据信息），登记的字段中没有时补上
     */
    private static final List<Field> SYSTEM_FIELDS = Arrays.asList(
            new Field("F_DATAID", "文件数据标识", FieldType.Long),
            new Field("F_DATANAME", "数据名称", FieldType.String, STRING_LENGTH),
            new Field("F_SERVERID", "存储节点", FieldType.String, 50),
            new Field("F_DATASIZE", "数据量", FieldType.Long),
            new Field("F_DATAUNIT", "数据量单位", FieldType.String, 10),
            new Field("F_SRCDATAPATH", "源数据路径", FieldType.String, 1000),
            new Field("F_LOCATION", "存储位置", FieldType.String, 1000),
            new Field("F_ISPUBLISH", "是否发布", FieldType.Short));

    @Resource
    private DataSourceRegistry dataSourceRegistry;

    @Resource
    private GeoDatabaseService geoDatabaseService;

    /**
     * 数据集不存在时返回 null
     */
    public DatumDatasetDTO getDatasetDetail(String datasetId) {
        DatumDatasetDTO dataset = dataSourceRegistry.getDatumDataset(datasetId);
        if (dataset != null) {
            createDatasetIfMissing(dataset);
        }
        return dataset;
    }

    /**
     * 镶嵌数据集不支持，不建；空间数据库打不开时由调用方打开数据集时报错
     */
    private synchronized void createDatasetIfMissing(DatumDatasetDTO dataset) {
        DatumDatasetTypeEnum datumType = DatumDatasetTypeEnum.getByValue(dataset.getDatumType());
        if (datumType != DatumDatasetTypeEnum.DatumDataset && datumType != DatumDatasetTypeEnum.GeoDatumDataset) {
            return;
        }
        String geoKey = ((DatumDatabaseDTO) dataset.getDataSource()).getGeoDatabase().getKey();
        IFeatureWorkspace workspace = geoDatabaseService.openGeoWorkspace(geoKey);
        if (workspace == null) {
            return;
        }
        try {
            if (workspace.datasetExist(dataset.getName())) {
                return;
            }
            IFields fields = new Fields();
            fields.addField(FieldUtil.buildObjectIdField(OID_FIELD_NAME, OID_FIELD_NAME));
            for (DatumFieldDTO fieldDTO : dataset.getFields()) {
                FieldType fieldType = FieldType.getByValue(fieldDTO.getFieldType());
                if (fieldType == FieldType.OID || fieldType == FieldType.Shape || fields.contains(fieldDTO.getName())) {
                    continue;
                }
                fields.addField(new Field(fieldDTO.getName(), fieldDTO.getAliasName(), fieldType,
                        fieldType == FieldType.String ? STRING_LENGTH : 0));
            }
            for (Field field : SYSTEM_FIELDS) {
                if (!fields.contains(field.getName())) {
                    fields.addField(field.clone());
                }
            }
            if (datumType == DatumDatasetTypeEnum.GeoDatumDataset) {
                int srid = dataSourceRegistry.getDatumDatasetSrid(dataset.getId());
                fields.addField(FieldUtil.buildShapeField(SHAPE_FIELD_NAME, SHAPE_FIELD_NAME, GeometryType.MultiPolygon, srid));
                workspace.createFeatureClass(dataset.getName(), fields, FeatureType.Polygon, SHAPE_FIELD_NAME, null);
            } else {
                workspace.createTable(dataset.getName(), fields, null);
            }
            log.info("基准数据集[{}]在空间数据库[{}]中创建完成", dataset.getName(), geoKey);
        } finally {
            workspace.close();
        }
    }
}
