// Stand-in for the maker's GIS engine: an ordered field list kept in memory.
package com.garralin.adf.gis.geodb.field;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fields implements IFields {

    private final List<IField> fieldList = new ArrayList<>();

    @Override
    public int getFieldCount() {
        return fieldList.size();
    }

    @Override
    public IField getField(int index) {
        if (index < 0 || index >= fieldList.size()) {
            return null;
        }
        return fieldList.get(index);
    }

    @Override
    public int findFieldIndex(String name) {
        for (int i = 0; i < fieldList.size(); i++) {
            if (fieldList.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public IField findField(String name) {
        return getField(findFieldIndex(name));
    }

    @Override
    public boolean contains(String name) {
        return findFieldIndex(name) >= 0;
    }

    @Override
    public void addField(IField field) {
        fieldList.add(field);
    }

    @Override
    public Iterator<IField> iterator() {
        return fieldList.iterator();
    }
}
