package com.garralin.webstore.input.plugin.model;

import lombok.Data;

/**
 * Outcome of a plugin step. A new result reports success: several success paths return it
 * without setting anything, and callers unbox getSuccess().
 */
@Data
public class ExecuteResult {

    private Boolean success = true;

    private String errorMessage;

    public ExecuteResult() {
    }

    /**
     * A failed result carrying this message.
     */
    public ExecuteResult(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
}
