// Stand-in for the maker's GIS engine: a folder read as one workspace holding the datasets of the supported files in it.
package com.garralin.adf.gis.geodb;


import java.util.ArrayList;
import java.util.List;

public class FolderWorkspace extends ReadOnlyWorkspace {

    private final List<IFeatureWorkspace> children;

    /**
     * children：文件夹中各文件的工作空间，关闭时一并关闭
     */
    public FolderWorkspace(String path, List<IFeatureWorkspace> children) {
        super(path);
        this.children = children;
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
    public void close() {
        children.forEach(IFeatureWorkspace::close);
    }
}
