/*
 * Adds the import plugin to the schema entity; Lombok generates its accessors.
 */
package com.garralin.webstore.input.dto;

import com.garralin.webstore.input.entity.ImpPlugin;
import com.garralin.webstore.input.entity.ImpSchema;

import lombok.Data;

@Data
public class ImpSchemaDTO extends ImpSchema {
    private ImpPlugin plugin;
}
