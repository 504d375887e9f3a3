// Stand-in for the maker's file model service; placeholder until the registry round.
package com.garralin.adf.dms.config.service;

import com.garralin.adf.dms.config.filemodel.DataPackage;
import org.springframework.stereotype.Service;

@Service
public class FileModelService {

    public DataPackage getDataPackage(Long fileModelId) {
        throw new UnsupportedOperationException("FileModelService.getDataPackage 尚未实现");
    }
}
