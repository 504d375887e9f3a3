// Stand-in for the maker's data-source type codes: the kinds the registry file holds (its dataSourceType values).
package com.garralin.adf.dms.datasource.constant;

public enum DataSourceTypeEnum {
    /** 文件存储，url 为本机文件夹 */
    FileStorage(1),
    /** 空间数据库，url 为 .gpkg 文件 */
    GeoDatabase(2),
    /** 瓦片库 */
    MongoDB(4),
    /** 基准数据库，数据集存放在其空间数据库中 */
    DatumDatabase(5);

    private final int value;

    DataSourceTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
