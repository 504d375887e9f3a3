/*
 * Holds table import settings: whether to clear targets, the target database key, and the
 * source-to-target table pairings.
 */
package com.garralin.webstore.input.plugin.table;

import com.garralin.webstore.input.plugin.model.LayerRelationship;
import lombok.Data;

import java.util.List;

@Data
public class TableGeneralSettingParams {
    public boolean overwrite;
    public String targetDatabaseKey;
    public List<LayerRelationship> inputDatas;
}
