// Stand-in for the maker's extent record (MyBatis result of selectExtent).
package com.garralin.adf.dms.common.dto;

import lombok.Data;

@Data
public class ExtentDTO {

    private Double xmin;

    private Double ymin;

    private Double xmax;

    private Double ymax;
}
