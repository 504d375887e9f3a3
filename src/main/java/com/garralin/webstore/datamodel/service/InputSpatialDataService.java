package com.garralin.webstore.datamodel.service;

import com.garralin.adf.gis.basic.RefObject;
import com.garralin.webstore.datamodel.entity.InputSpatialData;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Keeps the catalogue of imported map frames and their metadata.
 */
@Service
public class InputSpatialDataService {

    private static final Logger log = LoggerFactory.getLogger(InputSpatialDataService.class);

    /**
     * Registers the frame before its features are written. Always sets canInput (false when the
     * frame must be skipped or only its metadata written) and sets errorInfo on failure.
     */
    public boolean beginWriteInputInfo(InputSpatialData inputInfo, boolean skip, boolean onlyMeta,
                                       RefObject<Boolean> canInput, RefObject<String> errorInfo) {
        throw new UnsupportedOperationException("InputSpatialDataService.beginWriteInputInfo 尚未实现");
    }

    public void endWriteInputInfo(InputSpatialData inputInfo) {
        throw new UnsupportedOperationException("InputSpatialDataService.endWriteInputInfo 尚未实现");
    }

    public boolean inputMetaData(InputSpatialData inputInfo, String metaTableName, Map<String, String> content) {
        throw new UnsupportedOperationException("InputSpatialDataService.inputMetaData 尚未实现");
    }
}
