// Stand-in for the maker's summary of one file model scan.
package com.garralin.adf.dms.config.dto.filepackage.model;

import lombok.Data;

@Data
public class ScanResultDTO {

    /** 扫描到的数据包个数 */
    private int dataCount;
}
