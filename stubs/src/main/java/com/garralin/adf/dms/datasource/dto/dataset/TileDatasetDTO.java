// Stand-in for the maker's tile dataset record; the code only casts to it.
package com.garralin.adf.dms.datasource.dto.dataset;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TileDatasetDTO extends DatasetDTO {
}
