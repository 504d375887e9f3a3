// Stand-in for the maker's GIS engine: field types, with the int values kept in the registry.
package com.garralin.adf.gis.geodb.field;

public enum FieldType {
    OID(0),
    Short(1),
    Int(2),
    Long(3),
    Float(4),
    Double(5),
    Decimal(6),
    String(7),
    DateTime(8),
    Shape(9),
    Blob(10);

    private final int value;

    FieldType(int value) {
        this.value = value;
    }

    /**
     * 按值查找字段类型，未找到时返回 null
     */
    public static FieldType getByValue(Integer value) {
        if (value == null) {
            return null;
        }
        for (FieldType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
