/*
 * Spring application event that carries an import task together with its schema and plugin
 * details. Both values are fixed at construction and have only getters, so listeners read them but
 * cannot replace them.
 */
package com.garralin.webstore.input.event;

import com.garralin.webstore.input.dto.ImpSchemaDTO;
import com.garralin.webstore.input.entity.ImpTask;

import org.springframework.context.ApplicationEvent;

public class ImportTaskCreatedEvent extends ApplicationEvent {
    private final ImpTask impTask;
    private final ImpSchemaDTO impSchema;

    public ImportTaskCreatedEvent(Object source, ImpTask impTask, ImpSchemaDTO impSchemaDTO) {
        // ApplicationEvent passes source on to EventObject, which throws IllegalArgumentException
        // when source is null.
        super(source);
        this.impTask = impTask;
        this.impSchema = impSchemaDTO;
    }

    public ImpTask getImpTask() {
        return impTask;
    }

    public ImpSchemaDTO getImpSchema() {
        return impSchema;
    }
}
