// Stand-in for the maker's file storage service (file data sources and their workspaces); placeholder until the registry round.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import org.springframework.stereotype.Service;

@Service
public class FileStorageService {

    public DataSourceDTO getFileDataSourceByFilePath(String filePath) {
        throw new UnsupportedOperationException("FileStorageService.getFileDataSourceByFilePath 尚未实现");
    }

    public IFeatureWorkspace openFileLayerWorkspace(String filePath) {
        throw new UnsupportedOperationException("FileStorageService.openFileLayerWorkspace 尚未实现");
    }

    public IFileStorage openFileStorage(String dsKey) {
        throw new UnsupportedOperationException("FileStorageService.openFileStorage 尚未实现");
    }

    public IFileStorage openFileStorageByFilePath(String filePath) {
        throw new UnsupportedOperationException("FileStorageService.openFileStorageByFilePath 尚未实现");
    }
}
