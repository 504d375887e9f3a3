// Stand-in for the maker's render index (published service) record of a dataset.
package com.garralin.adf.dms.datasource.dto.renderindex;

import lombok.Data;

@Data
public class DatasetRenderDTO {

    private Boolean isCreate;

    private String serviceName;
}
