// Stand-in for the maker's file data record service; placeholder until the registry round.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.config.dto.filepackage.create.FileDataCreateDTO;
import org.springframework.stereotype.Service;

@Service
public class FileDataService {

    public long addFileData(FileDataCreateDTO createDTO) {
        throw new UnsupportedOperationException("FileDataService.addFileData 尚未实现");
    }

    public void deleteFileData(Long dataId) {
        throw new UnsupportedOperationException("FileDataService.deleteFileData 尚未实现");
    }
}
