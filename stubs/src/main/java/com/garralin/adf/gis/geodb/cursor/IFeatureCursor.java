// Stand-in for the maker's GIS engine: a feature cursor over a feature class.
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.field.IFields;

public interface IFeatureCursor {

    IFields getFields();

    /**
     * 没有更多要素时返回 null
     */
    IFeature nextFeature();

    boolean insertFeature(IFeature feature);

    void updateFeature(IFeature feature);

    void release();
}
