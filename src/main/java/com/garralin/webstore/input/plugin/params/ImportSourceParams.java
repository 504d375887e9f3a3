package com.garralin.webstore.input.plugin.params;

import lombok.Data;

/**
 * The task's sourceParams JSON, bound by fastjson through the setters. taskId and importUser are
 * written when the task is created, dataDuplicateStrategy and autoCreateIndex when it is edited,
 * path comes from the client.
 */
@Data
public class ImportSourceParams implements IImportParams {

    private Long taskId;

    private String importUser;

    /**
     * DataDuplicateStrategyEnum value.
     */
    private Integer dataDuplicateStrategy;

    /**
     * Starts false because the tile plugin tests it bare, and an edit may leave the key out.
     */
    private Boolean autoCreateIndex = false;

    private String path;
}
