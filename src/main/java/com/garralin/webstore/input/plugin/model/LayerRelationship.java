/*
 * Pairs a source layer with a target layer, plus an optional time phase.
 */
package com.garralin.webstore.input.plugin.model;

import com.garralin.adf.dms.common.util.StringUtil;
import lombok.Data;

@Data
public class LayerRelationship {

    // 图层A名称
    private String sourceLayerName;

    // 图层B名称
    private String targetLayerName;

    // 时相
    private String timePhase;

    /**
     * Only the two layer names are required; timePhase may be empty and the relationship still
     * counts as valid.
     */
    public boolean valid() {
        if (StringUtil.isEmpty(sourceLayerName) || StringUtil.isEmpty(targetLayerName)) {
            return false;
        }
        return true;
    }
}
