// Stand-in for the maker's GIS engine: a row held in memory, values in field order.
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.field.IFields;

public class Row implements IRow {

    private final IFields fields;
    private final Object[] values;
    private final Long objectId;

    public Row(IFields fields) {
        this(fields, new Object[fields.getFieldCount()], null);
    }

    public Row(IFields fields, Object[] values, Long objectId) {
        this.fields = fields;
        this.values = values;
        this.objectId = objectId;
    }

    @Override
    public IFields getFields() {
        return fields;
    }

    @Override
    public Long getObjectId() {
        return objectId;
    }

    @Override
    public Object getValue(int index) {
        return index < 0 || index >= values.length ? null : values[index];
    }

    @Override
    public Object getValue(String fieldName) {
        return getValue(fields.findFieldIndex(fieldName));
    }

    @Override
    public void setValue(int index, Object value) {
        values[index] = value;
    }

    @Override
    public void setValue(String fieldName, Object value) {
        int index = fields.findFieldIndex(fieldName);
        if (index >= 0) {
            setValue(index, value);
        }
    }
}
