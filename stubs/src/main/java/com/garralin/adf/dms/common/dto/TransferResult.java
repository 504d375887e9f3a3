// Stand-in for the maker's data transfer result: counts and outcome of one copy.
package com.garralin.adf.dms.common.dto;

import lombok.Data;

@Data
public class TransferResult {

    private boolean success;

    // primitive long: callers pass both int and long values
    private long totalCount;

    private long successCount;

    private long failCount;

    private String errorMessage;
}
