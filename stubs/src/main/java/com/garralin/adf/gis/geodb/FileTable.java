// Stand-in for the maker's GIS engine: a read-only table read from a file (a csv file, a sheet, an mdb table).
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class FileTable implements ITable {

    private final String name;
    private final IFields fields;
    // Read when a cursor is opened, so that listing the tables of a file does not read every row.
    private final Supplier<List<Object[]>> rows;

    public FileTable(String name, IFields fields, Supplier<List<Object[]>> rows) {
        this.name = name;
        this.fields = fields;
        this.rows = rows;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GeoDatasetType getType() {
        return GeoDatasetType.Table;
    }

    @Override
    public IFields getFields() {
        return fields;
    }

    @Override
    public String getOidFieldName() {
        for (IField field : fields) {
            if (field.getFieldType() == FieldType.OID) {
                return field.getName();
            }
        }
        return null;
    }

    /**
     * 查询条件不起作用（调用方只查全部记录）；行的 OID 为其序号（从 1 起）
     */
    @Override
    public ICursor searchRow(IQueryFilter filter) {
        Iterator<Object[]> iterator = rows.get().iterator();
        return new ICursor() {
            private long index = 0;

            @Override
            public IFields getFields() {
                return fields;
            }

            @Override
            public IRow nextRow() {
                return iterator.hasNext() ? new Row(fields, iterator.next(), ++index) : null;
            }

            @Override
            public boolean insertRow(IRow row) {
                throw readOnly();
            }

            @Override
            public void release() {
                // nothing held
            }
        };
    }

    @Override
    public long rowCount(IQueryFilter filter) {
        return rows.get().size();
    }

    @Override
    public void addField(IField field) {
        throw readOnly();
    }

    @Override
    public ICursor insertRow() {
        throw readOnly();
    }

    @Override
    public IRow createRow() {
        throw readOnly();
    }

    @Override
    public void deleteSearchedRows(IQueryFilter filter) {
        throw readOnly();
    }

    private UnsupportedOperationException readOnly() {
        return new UnsupportedOperationException("文件表为只读：" + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
