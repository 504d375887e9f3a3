// Stand-in for the maker's raster/tile service creation request.
package com.garralin.adf.dms.datasource.dto.renderindex;

import lombok.Data;

@Data
public class IMEServiceCreateDTO {

    private String datasetId;

    private String serviceName;
}
