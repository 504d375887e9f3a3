// Stand-in for the maker's GIS engine: a field definition.
package com.garralin.adf.gis.geodb.field;

public interface IField {

    String getName();

    String getAliasName();

    FieldType getFieldType();

    void setFieldType(FieldType fieldType);

    IField clone();
}
