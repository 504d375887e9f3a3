// Stand-in for the maker's GIS engine: what the read-only workspaces (files and folders) share: no writes, no SQL.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.field.IFields;

import java.util.Map;

public abstract class ReadOnlyWorkspace implements IFeatureWorkspace {

    protected final String path;

    protected ReadOnlyWorkspace(String path) {
        this.path = path;
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType featureType, String shapeFieldName, String configKeyword) {
        throw readOnly();
    }

    @Override
    public ITable createTable(String name, IFields fields, String configKeyword) {
        throw readOnly();
    }

    @Override
    public void excuteSql(String sql) {
        throw readOnly();
    }

    @Override
    public Map<String, Object> queryOne(String sql) {
        throw new UnsupportedOperationException("文件数据不支持SQL查询：" + path);
    }

    @Override
    public void beginTransaction() {
        throw readOnly();
    }

    @Override
    public void commitTransaction() {
        throw readOnly();
    }

    @Override
    public boolean getInTransaction() {
        return false;
    }

    private UnsupportedOperationException readOnly() {
        return new UnsupportedOperationException("文件数据为只读：" + path);
    }
}
