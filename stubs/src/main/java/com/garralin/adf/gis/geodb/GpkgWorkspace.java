// Stand-in for the maker's GIS engine: a geodatabase kept in one GeoPackage file (SQLite through sqlite-jdbc).
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import lombok.extern.slf4j.Slf4j;
import org.sqlite.SQLiteConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Slf4j
public class GpkgWorkspace implements IFeatureWorkspace {

    // Several unit threads may write the same file through their own connections; writers wait for each other.
    private static final int BUSY_TIMEOUT_MS = 60000;
    private static final String WGS84_WKT = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563,"
            + "AUTHORITY[\"EPSG\",\"7030\"]],AUTHORITY[\"EPSG\",\"6326\"]],PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],"
            + "UNIT[\"degree\",0.0174532925199433,AUTHORITY[\"EPSG\",\"9122\"]],AUTHORITY[\"EPSG\",\"4326\"]]";
    static final String NOW = "strftime('%Y-%m-%dT%H:%M:%fZ','now')";

    private final String path;
    private final Connection connection;
    private boolean inTransaction = false;

    private GpkgWorkspace(String path, Connection connection) {
        this.path = path;
        this.connection = connection;
    }

    /**
     * 打开 GeoPackage 文件，文件不存在时创建空的 GeoPackage
     */
    public static GpkgWorkspace open(String path) {
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        SQLiteConfig config = new SQLiteConfig();
        config.setBusyTimeout(BUSY_TIMEOUT_MS);
        config.setJournalMode(SQLiteConfig.JournalMode.WAL);
        config.setSynchronous(SQLiteConfig.SynchronousMode.NORMAL);
        // BEGIN IMMEDIATE: a transaction takes the write lock at once, so concurrent writers wait instead of failing.
        config.setTransactionMode(SQLiteConfig.TransactionMode.IMMEDIATE);
        Connection connection = null;
        try {
            connection = config.createConnection("jdbc:sqlite:" + file.getAbsolutePath());
            GpkgWorkspace workspace = new GpkgWorkspace(path, connection);
            workspace.initialize();
            return workspace;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ignored) {
                    // already failing
                }
            }
            throw new IllegalStateException("打开GeoPackage失败：" + path + "，" + e.getMessage(), e);
        }
    }

    Connection getConnection() {
        return connection;
    }

    private void initialize() throws SQLException {
        if (tableExists("gpkg_contents")) {
            return;
        }
        // IF NOT EXISTS / OR IGNORE: two threads may create the same new file at once.
        write(() -> {
            try (Statement st = connection.createStatement()) {
                st.execute("PRAGMA application_id = 1196444487");
                st.execute("PRAGMA user_version = 10200");
                st.execute("CREATE TABLE IF NOT EXISTS gpkg_spatial_ref_sys (srs_name TEXT NOT NULL, srs_id INTEGER PRIMARY KEY, "
                        + "organization TEXT NOT NULL, organization_coordsys_id INTEGER NOT NULL, definition TEXT NOT NULL, description TEXT)");
                st.execute("CREATE TABLE IF NOT EXISTS gpkg_contents (table_name TEXT NOT NULL PRIMARY KEY, data_type TEXT NOT NULL, "
                        + "identifier TEXT UNIQUE, description TEXT DEFAULT '', last_change DATETIME NOT NULL DEFAULT (" + NOW + "), "
                        + "min_x DOUBLE, min_y DOUBLE, max_x DOUBLE, max_y DOUBLE, srs_id INTEGER, "
                        + "CONSTRAINT fk_gc_r_srs_id FOREIGN KEY (srs_id) REFERENCES gpkg_spatial_ref_sys(srs_id))");
                st.execute("CREATE TABLE IF NOT EXISTS gpkg_geometry_columns (table_name TEXT NOT NULL, column_name TEXT NOT NULL, "
                        + "geometry_type_name TEXT NOT NULL, srs_id INTEGER NOT NULL, z TINYINT NOT NULL, m TINYINT NOT NULL, "
                        + "CONSTRAINT pk_geom_cols PRIMARY KEY (table_name, column_name), CONSTRAINT uk_gc_table_name UNIQUE (table_name), "
                        + "CONSTRAINT fk_gc_tn FOREIGN KEY (table_name) REFERENCES gpkg_contents(table_name), "
                        + "CONSTRAINT fk_gc_srs FOREIGN KEY (srs_id) REFERENCES gpkg_spatial_ref_sys (srs_id))");
            }
            String sql = "INSERT OR IGNORE INTO gpkg_spatial_ref_sys (srs_name, srs_id, organization, organization_coordsys_id, definition, description) "
                    + "VALUES (?, ?, ?, ?, ?, ?)";
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                addSrs(ps, "WGS 84 geodetic", 4326, "EPSG", 4326, WGS84_WKT, "longitude/latitude coordinates in decimal degrees on the WGS 84 spheroid");
                addSrs(ps, "Undefined cartesian SRS", -1, "NONE", -1, "undefined", "undefined cartesian coordinate reference system");
                addSrs(ps, "Undefined geographic SRS", 0, "NONE", 0, "undefined", "undefined geographic coordinate reference system");
            }
            return null;
        });
    }

    private static void addSrs(PreparedStatement ps, String name, int srid, String organization, int code,
                               String definition, String description) throws SQLException {
        ps.setString(1, name);
        ps.setInt(2, srid);
        ps.setString(3, organization);
        ps.setInt(4, code);
        ps.setString(5, definition);
        ps.setString(6, description);
        ps.executeUpdate();
    }

    /**
     * 新的 SRID 以 EPSG 编码登记，定义为 proj4 参数串（未知编码为 undefined）
     */
    void ensureSrs(int srid) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM gpkg_spatial_ref_sys WHERE srs_id = ?")) {
            ps.setInt(1, srid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return;
                }
            }
        }
        String definition = SpatialReferenceSystemFunc.getProj4Definition(srid);
        try (PreparedStatement ps = connection.prepareStatement("INSERT INTO gpkg_spatial_ref_sys "
                + "(srs_name, srs_id, organization, organization_coordsys_id, definition, description) VALUES (?, ?, ?, ?, ?, ?)")) {
            addSrs(ps, "EPSG:" + srid, srid, "EPSG", srid, definition == null ? "undefined" : definition, null);
        }
    }

    boolean tableExists(String table) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * 用户数据集：gpkg_contents 中的要素表和属性表；每项为 [表名, data_type]
     */
    private List<String[]> listDatasets() {
        List<String[]> datasets = new ArrayList<>();
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT table_name, data_type FROM gpkg_contents "
                     + "WHERE data_type IN ('features', 'attributes') ORDER BY rowid")) {
            while (rs.next()) {
                datasets.add(new String[]{rs.getString(1), rs.getString(2)});
            }
        } catch (SQLException e) {
            throw new IllegalStateException("读取数据集列表失败：" + e.getMessage(), e);
        }
        return datasets;
    }

    private String[] findDataset(String name) {
        if (name == null) {
            return null;
        }
        for (String[] dataset : listDatasets()) {
            if (dataset[0].equalsIgnoreCase(name)) {
                return dataset;
            }
        }
        return null;
    }

    private IGeoDataset open(String[] dataset) {
        if (!"features".equals(dataset[1])) {
            return new GpkgTable(this, dataset[0], null, null, 0);
        }
        String sql = "SELECT column_name, geometry_type_name, srs_id FROM gpkg_geometry_columns WHERE table_name = ? COLLATE NOCASE";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, dataset[0]);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return new GpkgFeatureClass(this, dataset[0], rs.getString(1),
                        GeometryType.fromGpkgName(rs.getString(2)), rs.getInt(3));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("打开要素类失败：" + dataset[0] + "，" + e.getMessage(), e);
        }
    }

    @Override
    public boolean datasetExist(String name) {
        return findDataset(name) != null;
    }

    @Override
    public List<String> getDatasetNames(GeoDatasetType type) {
        List<String> names = new ArrayList<>();
        for (String[] dataset : listDatasets()) {
            GeoDatasetType datasetType = "features".equals(dataset[1]) ? GeoDatasetType.FeatureClass : GeoDatasetType.Table;
            if (type == datasetType) {
                names.add(dataset[0]);
            }
        }
        return names;
    }

    @Override
    public List<IGeoDataset> getDatasets() {
        List<IGeoDataset> datasets = new ArrayList<>();
        for (String[] dataset : listDatasets()) {
            datasets.add(open(dataset));
        }
        return datasets;
    }

    @Override
    public IGeoDataset openGeoDataset(String name) {
        String[] dataset = findDataset(name);
        return dataset == null ? null : open(dataset);
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType featureType,
                                            String shapeFieldName, String configKeyword) {
        return write(() -> {
            // Units running at once may both find the layer missing; the later one gets the layer just made.
            if (datasetExist(name)) {
                log.warn("数据集[{}]已存在，直接打开", name);
                return openFeatureClass(name);
            }
            Fields columns = withOidField(fields);
            IField shapeField = null;
            for (IField field : columns) {
                if (field.getFieldType() == FieldType.Shape) {
                    shapeField = field;
                    break;
                }
            }
            GeometryType geometryType = shapeField.getGeometryType();
            int srid = shapeField.getSrid();
            ensureSrs(srid);
            createUserTable(name, columns, geometryType);
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO gpkg_contents "
                    + "(table_name, data_type, identifier, last_change, srs_id) VALUES (?, 'features', ?, " + NOW + ", ?)")) {
                ps.setString(1, name);
                ps.setString(2, name);
                ps.setInt(3, srid);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO gpkg_geometry_columns "
                    + "(table_name, column_name, geometry_type_name, srs_id, z, m) VALUES (?, ?, ?, ?, 0, 0)")) {
                ps.setString(1, name);
                ps.setString(2, shapeField.getName());
                ps.setString(3, geometryType.getGpkgName());
                ps.setInt(4, srid);
                ps.executeUpdate();
            }
            writeAliases(name, columns);
            return new GpkgFeatureClass(this, name, shapeField.getName(), geometryType, srid);
        });
    }

    @Override
    public ITable createTable(String name, IFields fields, String configKeyword) {
        return write(() -> {
            if (datasetExist(name)) {
                log.warn("数据集[{}]已存在，直接打开", name);
                return openTable(name);
            }
            Fields columns = withOidField(fields);
            createUserTable(name, columns, null);
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO gpkg_contents "
                    + "(table_name, data_type, identifier, last_change) VALUES (?, 'attributes', ?, " + NOW + ")")) {
                ps.setString(1, name);
                ps.setString(2, name);
                ps.executeUpdate();
            }
            writeAliases(name, columns);
            return new GpkgTable(this, name, null, null, 0);
        });
    }

    /**
     * GeoPackage 的用户表必须有整数主键：没有 OID 字段时加一个 fid
     */
    private static Fields withOidField(IFields fields) {
        Fields columns = new Fields();
        boolean hasOid = false;
        for (IField field : fields) {
            hasOid |= field.getFieldType() == FieldType.OID;
        }
        if (!hasOid) {
            columns.addField(new Field(fields.contains("fid") ? "objectid" : "fid", null, FieldType.OID));
        }
        for (IField field : fields) {
            columns.addField(field);
        }
        return columns;
    }

    private void createUserTable(String name, IFields columns, GeometryType geometryType) throws SQLException {
        List<String> definitions = new ArrayList<>();
        for (IField field : columns) {
            definitions.add(quote(field.getName()) + " " + columnType(field, geometryType));
        }
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE TABLE " + quote(name) + " (" + String.join(", ", definitions) + ")");
        }
    }

    static String columnType(IField field, GeometryType geometryType) {
        switch (field.getFieldType()) {
            case OID:
                return "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
            case Short:
                return "SMALLINT";
            case Int:
                return "MEDIUMINT";
            case Long:
                return "INTEGER";
            case Float:
                return "FLOAT";
            case Double:
            case Decimal:
                return "DOUBLE";
            case DateTime:
                return "DATETIME";
            case Blob:
                return "BLOB";
            case Shape:
                return geometryType.getGpkgName();
            default:
                return field.getLength() > 0 ? "TEXT(" + field.getLength() + ")" : "TEXT";
        }
    }

    /**
     * 别名记入 gpkg_data_columns.name（GeoPackage 模式扩展），与字段名相同的不记
     */
    void writeAliases(String table, IFields fields) throws SQLException {
        List<IField> aliased = new ArrayList<>();
        for (IField field : fields) {
            if (field.getAliasName() != null && !field.getAliasName().equals(field.getName())) {
                aliased.add(field);
            }
        }
        if (aliased.isEmpty()) {
            return;
        }
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS gpkg_extensions (table_name TEXT, column_name TEXT, extension_name TEXT NOT NULL, "
                    + "definition TEXT NOT NULL, scope TEXT NOT NULL, CONSTRAINT ge_tce UNIQUE (table_name, column_name, extension_name))");
            st.execute("CREATE TABLE IF NOT EXISTS gpkg_data_columns (table_name TEXT NOT NULL, column_name TEXT NOT NULL, name TEXT, "
                    + "title TEXT, description TEXT, mime_type TEXT, constraint_name TEXT, "
                    + "CONSTRAINT pk_gdc PRIMARY KEY (table_name, column_name), CONSTRAINT gdc_tn UNIQUE (table_name, name))");
            // NULL column names never clash under UNIQUE, hence NOT EXISTS.
            st.execute("INSERT INTO gpkg_extensions (table_name, column_name, extension_name, definition, scope) "
                    + "SELECT 'gpkg_data_columns', NULL, 'gpkg_schema', 'http://www.geopackage.org/spec/#extension_schema', 'read-write' "
                    + "WHERE NOT EXISTS (SELECT 1 FROM gpkg_extensions WHERE table_name = 'gpkg_data_columns' AND extension_name = 'gpkg_schema')");
        }
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT OR REPLACE INTO gpkg_data_columns (table_name, column_name, name) VALUES (?, ?, ?)")) {
            for (IField field : aliased) {
                ps.setString(1, table);
                ps.setString(2, field.getName());
                ps.setString(3, field.getAliasName());
                ps.executeUpdate();
            }
        }
    }

    /**
     * 字段名（小写）到别名
     */
    Map<String, String> readAliases(String table) throws SQLException {
        Map<String, String> aliases = new HashMap<>();
        if (!tableExists("gpkg_data_columns")) {
            return aliases;
        }
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT column_name, name FROM gpkg_data_columns WHERE table_name = ? COLLATE NOCASE AND name IS NOT NULL")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    aliases.put(rs.getString(1).toLowerCase(), rs.getString(2));
                }
            }
        }
        return aliases;
    }

    @Override
    public void excuteSql(String sql) {
        try (Statement st = connection.createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException("SQL执行失败：" + e.getMessage(), e);
        }
    }

    @Override
    public Map<String, Object> queryOne(String sql) {
        try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            if (!rs.next()) {
                return null;
            }
            ResultSetMetaData meta = rs.getMetaData();
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.put(meta.getColumnLabel(i), rs.getObject(i));
            }
            return row;
        } catch (SQLException e) {
            throw new IllegalStateException("SQL查询失败：" + e.getMessage(), e);
        }
    }

    @Override
    public void beginTransaction() {
        try {
            connection.setAutoCommit(false);
            inTransaction = true;
        } catch (SQLException e) {
            throw new IllegalStateException("开启事务失败：" + e.getMessage(), e);
        }
    }

    @Override
    public void commitTransaction() {
        try {
            // Switching auto-commit back on commits and releases the write lock.
            connection.setAutoCommit(true);
            inTransaction = false;
        } catch (SQLException e) {
            throw new IllegalStateException("提交事务失败：" + e.getMessage(), e);
        }
    }

    @Override
    public boolean getInTransaction() {
        return inTransaction;
    }

    /**
     * 未提交的写入在关闭时提交
     */
    @Override
    public void close() {
        try {
            if (!connection.isClosed()) {
                if (!connection.getAutoCommit()) {
                    connection.setAutoCommit(true);
                }
                connection.close();
            }
        } catch (SQLException e) {
            log.error("关闭GeoPackage失败：" + path, e);
        }
        inTransaction = false;
    }

    interface SqlWork<T> {
        T run() throws SQLException;
    }

    /**
     * 在事务中执行；已在事务中（显式事务或插入游标的批量事务）时并入该事务
     */
    <T> T write(SqlWork<T> work) {
        try {
            if (!connection.getAutoCommit()) {
                return work.run();
            }
            connection.setAutoCommit(false);
            try {
                T result = work.run();
                connection.setAutoCommit(true);
                return result;
            } catch (SQLException | RuntimeException e) {
                connection.rollback();
                connection.setAutoCommit(true);
                throw e;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
