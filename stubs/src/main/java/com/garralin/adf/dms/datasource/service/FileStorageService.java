// Stand-in for the maker's file storage service: file storages are the registry's data sources of type FileStorage, each a folder on this machine.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.common.config.UploadPathConfig;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceRegistry;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.directory.DirectoryFileStorage;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

@Service
public class FileStorageService {

    @Resource
    private DataSourceRegistry dataSourceRegistry;

    /**
     * 路径所在的文件存储（目录包含该路径的存储中最深的一个），不在任何存储中时返回 null
     */
    public DataSourceDTO getFileDataSourceByFilePath(String filePath) {
        Path path = absolute(UploadPathConfig.getFileFullPath(filePath));
        DataSourceDTO found = null;
        int foundDepth = -1;
        for (DataSourceDTO dataSource : dataSourceRegistry.getDataSources()) {
            if (!isFileStorage(dataSource)) {
                continue;
            }
            Path root = absolute(dataSource.getUrl());
            if (path.startsWith(root) && root.getNameCount() > foundDepth) {
                found = dataSource;
                foundDepth = root.getNameCount();
            }
        }
        return found;
    }

    /**
     * 打开数据文件所在的工作空间（.gpkg、.csv、.xls/.xlsx、.mdb 或文件夹）；
     * 文件不存在时打开其所在文件夹，由调用方按图层名查找失败
     */
    public IFeatureWorkspace openFileLayerWorkspace(String filePath) {
        File file = new File(UploadPathConfig.getFileFullPath(filePath));
        if (!file.exists()) {
            File folder = file.getParentFile();
            if (folder == null || !folder.isDirectory()) {
                throw new RuntimeException("数据文件不存在：" + filePath);
            }
            file = folder;
        }
        return WorkspaceUtil.openLocalFileGeodatabase(file.getPath());
    }

    public IFileStorage openFileStorage(String dsKey) {
        DataSourceDTO dataSource = dataSourceRegistry.getDataSource(dsKey);
        if (!isFileStorage(dataSource)) {
            throw new RuntimeException(String.format("文件存储[%s]不存在", dsKey));
        }
        return connect(dataSource);
    }

    /**
     * 路径不在任何已登记的存储中时，使用上传目录作为存储
     */
    public IFileStorage openFileStorageByFilePath(String filePath) {
        DataSourceDTO dataSource = getFileDataSourceByFilePath(filePath);
        if (dataSource == null) {
            return new DirectoryFileStorage(UploadPathConfig.getUploadPath().toString(), null, null);
        }
        return connect(dataSource);
    }

    private static IFileStorage connect(DataSourceDTO dataSource) {
        DirectoryFileStorage fileStorage = new DirectoryFileStorage(dataSource.getUrl(), dataSource.getUserName(), dataSource.getPassword());
        if (!fileStorage.connect()) {
            throw new RuntimeException(String.format("文件存储[%s]连接失败：%s", dataSource.getKey(), dataSource.getUrl()));
        }
        return fileStorage;
    }

    private static boolean isFileStorage(DataSourceDTO dataSource) {
        return dataSource != null && dataSource.getDataSourceType() != null
                && dataSource.getDataSourceType() == DataSourceTypeEnum.FileStorage.getValue();
    }

    private static Path absolute(String path) {
        return Paths.get(path).toAbsolutePath().normalize();
    }
}
