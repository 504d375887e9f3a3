// Stand-in for the maker's dataset id parser; placeholder until the registry round.
package com.garralin.adf.dms.datasource.dto;

import lombok.Data;

@Data
public class DatasetNameInfo {

    private String dsKey;

    private String name;

    private String shortName;

    public DatasetNameInfo(String datasetId) {
        throw new UnsupportedOperationException("DatasetNameInfo.<init> 尚未实现");
    }
}
