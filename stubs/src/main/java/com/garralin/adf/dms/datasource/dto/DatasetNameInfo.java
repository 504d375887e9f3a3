// Stand-in for the maker's dataset id parser. A dataset id is "<data source key>.<dataset name>", split at the first dot.
package com.garralin.adf.dms.datasource.dto;

import lombok.Data;

@Data
public class DatasetNameInfo {

    private static final String SEPARATOR = ".";

    private String dsKey;

    /** 数据集在其数据源中的名称 */
    private String name;

    /** 名称去掉限定前缀（最后一个点之前的部分）后的短名称 */
    private String shortName;

    public DatasetNameInfo(String datasetId) {
        int index = datasetId == null ? -1 : datasetId.indexOf(SEPARATOR);
        if (index <= 0 || index == datasetId.length() - 1) {
            throw new IllegalArgumentException(String.format("数据集标识[%s]格式不正确，应为“数据源标识.数据集名称”", datasetId));
        }
        this.dsKey = datasetId.substring(0, index);
        this.name = datasetId.substring(index + 1);
        this.shortName = name.substring(name.lastIndexOf(SEPARATOR) + 1);
    }

    public static String toDatasetId(String dsKey, String name) {
        return dsKey + SEPARATOR + name;
    }
}
