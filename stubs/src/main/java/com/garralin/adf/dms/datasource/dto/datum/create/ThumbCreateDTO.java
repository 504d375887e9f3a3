// Stand-in for the maker's thumbnail creation request.
package com.garralin.adf.dms.datasource.dto.datum.create;

import lombok.Data;

@Data
public class ThumbCreateDTO {

    private String datasetId;

    private Long dataId;

    private String customKey;

    private Integer size;

    private byte[] image;
}
