// Stand-in for the maker's GIS engine: a table of a GeoPackage (an attribute table, or the base of a feature class).
package com.garralin.adf.gis.geodb;

import cn.hutool.core.date.DateUtil;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.JtsGeometry;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import org.locationtech.jts.geom.Geometry;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class GpkgTable implements ITable {

    protected final GpkgWorkspace workspace;
    protected final String name;
    // Null for an attribute table.
    protected final String shapeFieldName;
    protected final GeometryType geometryType;
    protected final int srid;
    private IFields fields;
    private String oidFieldName;

    GpkgTable(GpkgWorkspace workspace, String name, String shapeFieldName, GeometryType geometryType, int srid) {
        this.workspace = workspace;
        this.name = name;
        this.shapeFieldName = shapeFieldName;
        this.geometryType = geometryType;
        this.srid = srid;
        loadFields();
    }

    private void loadFields() {
        Fields list = new Fields();
        String oid = null;
        try (Statement st = workspace.getConnection().createStatement();
             ResultSet rs = st.executeQuery("PRAGMA table_info(" + GpkgWorkspace.quote(name) + ")")) {
            Map<String, String> aliases = workspace.readAliases(name);
            while (rs.next()) {
                String column = rs.getString("name");
                String declaredType = rs.getString("type");
                Field field = new Field(column, aliases.get(column.toLowerCase()), fieldType(declaredType, rs.getInt("pk") > 0),
                        textLength(declaredType));
                if (column.equalsIgnoreCase(shapeFieldName)) {
                    field.setFieldType(FieldType.Shape);
                    field.setGeometryType(geometryType);
                    field.setSrid(srid);
                }
                if (field.getFieldType() == FieldType.OID) {
                    oid = column;
                }
                list.addField(field);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("读取字段失败：" + name + "，" + e.getMessage(), e);
        }
        this.fields = list;
        this.oidFieldName = oid;
    }

    private static FieldType fieldType(String declaredType, boolean primaryKey) {
        String type = declaredType.trim().toUpperCase();
        if (type.indexOf('(') >= 0) {
            type = type.substring(0, type.indexOf('(')).trim();
        }
        if (primaryKey && "INTEGER".equals(type)) {
            return FieldType.OID;
        }
        switch (type) {
            case "BOOLEAN":
            case "TINYINT":
            case "SMALLINT":
                return FieldType.Short;
            case "MEDIUMINT":
            case "INT":
                return FieldType.Int;
            case "INTEGER":
            case "BIGINT":
                return FieldType.Long;
            case "FLOAT":
                return FieldType.Float;
            case "DOUBLE":
            case "REAL":
                return FieldType.Double;
            case "NUMERIC":
            case "DECIMAL":
                return FieldType.Decimal;
            case "DATE":
            case "DATETIME":
                return FieldType.DateTime;
            case "BLOB":
                return FieldType.Blob;
            default:
                return FieldType.String;
        }
    }

    private static int textLength(String declaredType) {
        String type = declaredType.trim().toUpperCase();
        return type.startsWith("TEXT(") ? Integer.parseInt(type.substring(5, type.indexOf(')')).trim()) : 0;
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
        return oidFieldName;
    }

    int getShapeIndex() {
        return fields.findFieldIndex(shapeFieldName);
    }

    /**
     * 字段已存在（并发的另一单元刚加上）时忽略
     */
    @Override
    public void addField(IField field) {
        workspace.write(() -> {
            loadFields();
            if (fields.contains(field.getName())) {
                return null;
            }
            try (Statement st = workspace.getConnection().createStatement()) {
                st.execute("ALTER TABLE " + GpkgWorkspace.quote(name) + " ADD COLUMN " + GpkgWorkspace.quote(field.getName())
                        + " " + GpkgWorkspace.columnType(field, null));
            }
            Fields single = new Fields();
            single.addField(field);
            workspace.writeAliases(name, single);
            return null;
        });
        loadFields();
    }

    @Override
    public ICursor searchRow(IQueryFilter filter) {
        return new GpkgCursor(this, filter);
    }

    @Override
    public ICursor insertRow() {
        return new GpkgCursor(this);
    }

    @Override
    public IRow createRow() {
        return shapeFieldName == null ? new Row(fields) : new Feature(fields, getShapeIndex());
    }

    @Override
    public long rowCount(IQueryFilter filter) {
        try (Statement st = workspace.getConnection().createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + GpkgWorkspace.quote(name) + where(filter))) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException("查询记录数失败：" + name + "，" + e.getMessage(), e);
        }
    }

    @Override
    public void deleteSearchedRows(IQueryFilter filter) {
        workspace.write(() -> {
            try (Statement st = workspace.getConnection().createStatement()) {
                st.executeUpdate("DELETE FROM " + GpkgWorkspace.quote(name) + where(filter));
            }
            return null;
        });
    }

    static String where(IQueryFilter filter) {
        if (filter == null || filter.getWhereClause() == null || filter.getWhereClause().trim().isEmpty()) {
            return "";
        }
        return " WHERE " + filter.getWhereClause();
    }

    /**
     * SELECT 的列：rowid 之后依次为各字段
     */
    String selectSql(IQueryFilter filter) {
        StringBuilder sql = new StringBuilder("SELECT rowid");
        for (IField field : fields) {
            sql.append(", ").append(GpkgWorkspace.quote(field.getName()));
        }
        return sql.append(" FROM ").append(GpkgWorkspace.quote(name)).append(where(filter)).toString();
    }

    IRow readRow(ResultSet rs) throws SQLException {
        Object[] values = new Object[fields.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = fromDb(fields.getField(i), rs.getObject(i + 2));
        }
        long rowid = rs.getLong(1);
        return shapeFieldName == null ? new Row(fields, values, rowid) : new Feature(fields, values, rowid, getShapeIndex());
    }

    /**
     * 插入语句：OID 由数据库生成，其余字段按行自己的字段名写入
     */
    String insertSql(IFields rowFields) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (IField field : rowFields) {
            if (field.getFieldType() != FieldType.OID) {
                columns.append(columns.length() > 0 ? ", " : "").append(GpkgWorkspace.quote(field.getName()));
                marks.append(marks.length() > 0 ? ", ?" : "?");
            }
        }
        return "INSERT INTO " + GpkgWorkspace.quote(name) + " (" + columns + ") VALUES (" + marks + ")";
    }

    /**
     * 按顺序绑定 OID 以外的字段值，返回下一个参数序号
     */
    int bind(PreparedStatement ps, IRow row) throws SQLException {
        IFields rowFields = row.getFields();
        int parameter = 1;
        for (int i = 0; i < rowFields.getFieldCount(); i++) {
            IField field = rowFields.getField(i);
            if (field.getFieldType() != FieldType.OID) {
                ps.setObject(parameter++, toDb(field, row.getValue(i)));
            }
        }
        return parameter;
    }

    void update(IRow row) throws SQLException {
        IFields rowFields = row.getFields();
        StringBuilder sets = new StringBuilder();
        for (IField field : rowFields) {
            if (field.getFieldType() != FieldType.OID) {
                sets.append(sets.length() > 0 ? ", " : "").append(GpkgWorkspace.quote(field.getName())).append(" = ?");
            }
        }
        String sql = "UPDATE " + GpkgWorkspace.quote(name) + " SET " + sets + " WHERE rowid = ?";
        try (PreparedStatement ps = workspace.getConnection().prepareStatement(sql)) {
            int parameter = bind(ps, row);
            ps.setLong(parameter, row.getObjectId());
            ps.executeUpdate();
        }
    }

    private Object fromDb(IField field, Object value) {
        if (value == null) {
            return null;
        }
        switch (field.getFieldType()) {
            case OID:
            case Long:
                return value instanceof Number ? (Object) ((Number) value).longValue() : value;
            case Short:
                return value instanceof Number ? (Object) ((Number) value).shortValue() : value;
            case Int:
                return value instanceof Number ? (Object) ((Number) value).intValue() : value;
            case Float:
                return value instanceof Number ? (Object) ((Number) value).floatValue() : value;
            case Double:
            case Decimal:
                return value instanceof Number ? (Object) ((Number) value).doubleValue() : value;
            case DateTime:
                return value instanceof String ? parseDate((String) value) : value;
            case Shape:
                Geometry geometry = GpkgBinary.decode((byte[]) value);
                geometry.setSRID(srid);
                return new JtsGeometry(geometry);
            default:
                return value;
        }
    }

    private static Object parseDate(String text) {
        try {
            return Date.from(Instant.parse(text));
        } catch (RuntimeException e) {
            try {
                return new Date(DateUtil.parse(text).getTime());
            } catch (RuntimeException e2) {
                return text;
            }
        }
    }

    /**
     * 按字段类型转换写入的值：数值字段接受数字和数字文本，日期写为 UTC 的 ISO-8601 文本，
     * 几何写为 GeoPackage 几何（带 SRID 的几何先投影到图层的空间参考）
     */
    Object toDb(IField field, Object value) {
        if (value == null) {
            return null;
        }
        switch (field.getFieldType()) {
            case OID:
            case Short:
            case Int:
            case Long:
                if (value instanceof Boolean) {
                    return ((Boolean) value) ? 1L : 0L;
                }
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
                return numberText(value.toString(), true);
            case Float:
            case Double:
            case Decimal:
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                return numberText(value.toString(), false);
            case DateTime:
                if (value instanceof Date) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return format.format((Date) value);
                }
                if (value instanceof LocalDateTime) {
                    return toDb(field, Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant()));
                }
                return value.toString().trim();
            case Shape:
                return shapeToDb(value);
            case Blob:
                return value instanceof byte[] ? value : value.toString();
            default:
                return value instanceof byte[] ? value : text(value);
        }
    }

    /**
     * 值写为文本：数字不带多余的小数零（116.0 写为 116），日期为 yyyy-MM-dd HH:mm:ss
     */
    static String text(Object value) {
        if (value instanceof Double || value instanceof Float) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return DateUtil.formatDateTime((Date) value);
        }
        return value.toString();
    }

    private static Object numberText(String text, boolean integral) {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        try {
            double number = Double.parseDouble(trimmed);
            return integral ? (Object) (long) number : (Object) number;
        } catch (NumberFormatException e) {
            // SQLite keeps text that is not a number as it is.
            return trimmed;
        }
    }

    private byte[] shapeToDb(Object value) {
        Geometry geometry = ((JtsGeometry) value).getGeometry();
        if (geometry.getSRID() > 0 && srid > 0 && geometry.getSRID() != srid) {
            geometry = SpatialReferenceSystemFunc.project(geometry, geometry.getSRID(), srid);
        }
        return GpkgBinary.encode(GpkgBinary.toLayerType(geometry, geometryType), srid);
    }

    @Override
    public String toString() {
        return name;
    }
}
