/*
 * Spring application event that carries an import task and its schema DTO, including the plugin.
 * Both references are final and set once in the constructor, so listeners read them but cannot
 * replace them.
 */
package com.garralin.webstore.input.event;

import com.garralin.webstore.input.dto.ImpSchemaDTO;
import com.garralin.webstore.input.entity.ImpTask;

import org.springframework.context.ApplicationEvent;

public class ImportTaskFinishedEvent extends ApplicationEvent {
    private final ImpTask impTask;
    private final ImpSchemaDTO impSchema;

    public ImportTaskFinishedEvent(Object source, ImpTask impTask, ImpSchemaDTO impSchemaDTO) {
        // A null source is rejected by EventObject with IllegalArgumentException, as
        // ApplicationEvent passes it on.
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
