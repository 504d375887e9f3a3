// Stand-in for the maker's vector tile service creation request.
package com.garralin.adf.dms.datasource.dto.renderindex;

import lombok.Data;

@Data
public class VTileServiceCreateDTO {

    private String datasetId;

    private String serviceName;
}
