// Stand-in for the maker's GIS engine: an ordered field list.
package com.garralin.adf.gis.geodb.field;

public interface IFields extends Iterable<IField> {

    int getFieldCount();

    /**
     * 下标越界（含 -1）时返回 null
     */
    IField getField(int index);

    /**
     * 按名称查找（不区分大小写），未找到时返回 -1
     */
    int findFieldIndex(String name);

    IField findField(String name);

    boolean contains(String name);

    void addField(IField field);
}
