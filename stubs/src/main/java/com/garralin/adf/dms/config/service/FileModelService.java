// Stand-in for the maker's file model service: file models read from the platform registry (fileModels of webstore.registry-file), one new DataPackage per call.
package com.garralin.adf.dms.config.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.filemodel.DataCompactPackage;
import com.garralin.adf.dms.config.filemodel.DataPackage;
import com.garralin.adf.dms.config.filemodel.DatumModelDataObject;
import com.garralin.adf.dms.config.filemodel.constant.FileModelNodeTypeEnum;
import com.garralin.adf.dms.datasource.manager.DataSourceRegistry;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Service
public class FileModelService {

    @Resource
    private DataSourceRegistry dataSourceRegistry;

    /**
     * 数据包带有扫描状态与解压副本，每次返回新的实例
     */
    public DataPackage getDataPackage(Long fileModelId) {
        JSONArray fileModels = dataSourceRegistry.getFileModels();
        for (int i = 0; i < fileModels.size(); i++) {
            JSONObject fileModel = fileModels.getJSONObject(i);
            if (Objects.equals(fileModel.getLong("id"), fileModelId)) {
                return toDataPackage(fileModel);
            }
        }
        throw new RuntimeException(String.format("文件模型[%s]不存在！", fileModelId));
    }

    /**
     * 文件模型形如 {"id":1,"name":"..","key":{"kind":"Folder|File|CompactPackage","pattern":"*"},
     * "files":[{"name":"..","pattern":"*.txt","required":true,"property":"CKMetaFile"}]}
     */
    private static DataPackage toDataPackage(JSONObject fileModel) {
        JSONObject key = fileModel.getJSONObject("key");
        FileModelNodeTypeEnum kind = FileModelNodeTypeEnum.valueOf(key.getString("kind"));
        DatumModelDataObject keyObject = kind == FileModelNodeTypeEnum.CompactPackage ? new DataCompactPackage() : new DatumModelDataObject();
        keyObject.setName(fileModel.getString("name"));
        keyObject.setNodeType(kind.getValue());
        keyObject.setPattern(key.getString("pattern"));
        List<DatumModelDataObject> fileObjects = new ArrayList<>();
        JSONArray files = fileModel.getJSONArray("files");
        for (int i = 0; files != null && i < files.size(); i++) {
            JSONObject file = files.getJSONObject(i);
            DatumModelDataObject fileObject = new DatumModelDataObject();
            fileObject.setName(file.getString("name"));
            fileObject.setNodeType(FileModelNodeTypeEnum.File.getValue());
            fileObject.setPattern(file.getString("pattern"));
            fileObject.setRequired(file.getBooleanValue("required"));
            fileObject.setProperty(file.getString("property"));
            fileObjects.add(fileObject);
        }
        return new DataPackage(fileModel.getLong("id"), keyObject, fileObjects);
    }
}
