// Stand-in for the maker's thumbnail service; placeholder until the registry round.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.datum.create.ThumbCreateDTO;
import org.springframework.stereotype.Service;

@Service
public class ThumbService {

    public void insertThumb(ThumbCreateDTO createDTO) {
        throw new UnsupportedOperationException("ThumbService.insertThumb 尚未实现");
    }
}
