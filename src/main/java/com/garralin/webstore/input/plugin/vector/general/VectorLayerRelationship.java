/*
 * Extends the shared layer relationship with a source dataset id; equals and hashCode also compare
 * the inherited fields.
 */
package com.garralin.webstore.input.plugin.vector.general;

import com.garralin.webstore.input.plugin.model.LayerRelationship;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 图层结构关系类
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class VectorLayerRelationship extends LayerRelationship {
    private String sourceDatasetId;
}
