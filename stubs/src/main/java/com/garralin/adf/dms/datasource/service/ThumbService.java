// Stand-in for the maker's thumbnail service: thumbnails kept in memory by data (or custom key) and size.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.datum.create.ThumbCreateDTO;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Slf4j
@Service
public class ThumbService {

    private final Map<String, ThumbCreateDTO> thumbs = new ConcurrentHashMap<>();

    public void insertThumb(ThumbCreateDTO createDTO) {
        String key = createDTO.getCustomKey() != null ? createDTO.getCustomKey()
                : String.format("%s-%s", createDTO.getDataId(), createDTO.getSize());
        thumbs.put(key, createDTO);
        log.debug("拇指图[{}]已保存，{}字节", key, createDTO.getImage().length);
    }
}
