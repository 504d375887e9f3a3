// Stand-in for the maker's render index (service publishing) service; placeholder until the registry round.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.IMEServiceCreateDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.VTileServiceCreateDTO;
import org.springframework.stereotype.Service;

@Service
public class RenderIndexService {

    public DatasetRenderDTO createRasterRenderIndex(IMEServiceCreateDTO createDTO, boolean publish) {
        throw new UnsupportedOperationException("RenderIndexService.createRasterRenderIndex 尚未实现");
    }

    public DatasetRenderDTO createTileRenderIndex(IMEServiceCreateDTO createDTO) {
        throw new UnsupportedOperationException("RenderIndexService.createTileRenderIndex 尚未实现");
    }

    public DatasetRenderDTO createVectorRenderIndex(VTileServiceCreateDTO createDTO) {
        throw new UnsupportedOperationException("RenderIndexService.createVectorRenderIndex 尚未实现");
    }
}
