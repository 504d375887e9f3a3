// Stand-in for the maker's GIS engine: a folder read as one workspace holding the datasets of the supported files in it.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.field.IFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FolderWorkspace implements IFeatureWorkspace {

    private final String path;
    private final List<IFeatureWorkspace> children;

    /**
     * children：文件夹中各文件的工作空间，关闭时一并关闭
     */
    public FolderWorkspace(String path, List<IFeatureWorkspace> children) {
        this.path = path;
        this.children = children;
    }

    @Override
    public boolean datasetExist(String name) {
        return openGeoDataset(name) != null;
    }

    @Override
    public List<String> getDatasetNames(GeoDatasetType type) {
        List<String> names = new ArrayList<>();
        children.forEach(child -> names.addAll(child.getDatasetNames(type)));
        return names;
    }

    @Override
    public List<IGeoDataset> getDatasets() {
        List<IGeoDataset> datasets = new ArrayList<>();
        children.forEach(child -> datasets.addAll(child.getDatasets()));
        return datasets;
    }

    /**
     * 同名数据集取第一个文件中的
     */
    @Override
    public IGeoDataset openGeoDataset(String name) {
        for (IFeatureWorkspace child : children) {
            IGeoDataset dataset = child.openGeoDataset(name);
            if (dataset != null) {
                return dataset;
            }
        }
        return null;
    }

    @Override
    public IFeatureClass openFeatureClass(String name) {
        IGeoDataset dataset = openGeoDataset(name);
        return dataset instanceof IFeatureClass ? (IFeatureClass) dataset : null;
    }

    @Override
    public ITable openTable(String name) {
        return (ITable) openGeoDataset(name);
    }

    @Override
    public IMosaicDataset openMosaicDataset(String name) {
        throw new UnsupportedOperationException("GIS引擎替身不支持镶嵌数据集：" + name);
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
        throw new UnsupportedOperationException("文件夹数据不支持SQL查询：" + path);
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
    public void rollbackTransaction() {
        throw readOnly();
    }

    @Override
    public boolean getInTransaction() {
        return false;
    }

    @Override
    public void close() {
        children.forEach(IFeatureWorkspace::close);
    }

    private UnsupportedOperationException readOnly() {
        return new UnsupportedOperationException("文件夹数据为只读：" + path);
    }

    @Override
    public String toString() {
        return path;
    }
}
