// Stand-in for the maker's file data record service: records kept in memory under new ids.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.config.dto.filepackage.create.FileDataCreateDTO;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Slf4j
@Service
public class FileDataService {

    // Seeded from the clock, so that ids stay unique against rows written before a restart.
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    private final Map<Long, FileDataCreateDTO> fileDatas = new ConcurrentHashMap<>();

    public long addFileData(FileDataCreateDTO createDTO) {
        long dataId = nextId.getAndIncrement();
        fileDatas.put(dataId, createDTO);
        log.debug("文件数据[{}]已登记：{}", dataId, createDTO.getDataName());
        return dataId;
    }

    public void deleteFileData(Long dataId) {
        if (fileDatas.remove(dataId) == null) {
            log.warn("文件数据[{}]不存在", dataId);
            return;
        }
        log.debug("文件数据[{}]已删除", dataId);
    }
}
