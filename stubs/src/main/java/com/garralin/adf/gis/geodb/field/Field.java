// Stand-in for the maker's GIS engine: a plain field definition.
package com.garralin.adf.gis.geodb.field;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import lombok.Data;

@Data
public class Field implements IField, Cloneable {

    private String name;
    private String aliasName;
    private FieldType fieldType;
    private int length;
    // Only meaningful for a Shape field.
    private GeometryType geometryType;
    private int srid;

    public Field() {
    }

    public Field(String name, String aliasName, FieldType fieldType) {
        this.name = name;
        this.aliasName = aliasName;
        this.fieldType = fieldType;
    }

    public Field(String name, String aliasName, FieldType fieldType, int length) {
        this(name, aliasName, fieldType);
        this.length = length;
    }

    @Override
    public String getAliasName() {
        // Callers compare aliases with equalsIgnoreCase, so a missing alias reads as the name.
        return aliasName != null ? aliasName : name;
    }

    @Override
    public Field clone() {
        try {
            return (Field) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
