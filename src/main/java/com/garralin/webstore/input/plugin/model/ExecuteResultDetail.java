/*
 * Adds total, success and failure counters to an execute result, each starting at zero.
 */
package com.garralin.webstore.input.plugin.model;

import lombok.Data;

@Data
public class ExecuteResultDetail extends ExecuteResult {

    private long totalCount = 0L;

    private long successCount = 0L;

    private long failCount = 0L;
}
