// Stand-in for the maker's GIS engine: search, update and insert cursors over a GeoPackage table.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import lombok.extern.slf4j.Slf4j;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

@Slf4j
class GpkgCursor implements ICursor, IFeatureCursor {

    // Outside a workspace transaction, inserts are committed in batches so other writers of the file get their turn.
    private static final int INSERT_BATCH = 1000;

    private final GpkgTable table;
    private final boolean forUpdate;
    private Statement select;
    private ResultSet resultSet;
    private PreparedStatement insert;
    private IFields insertFields;
    private boolean ownTransaction = false;
    private int pending = 0;

    /**
     * 查询或更新游标（filter 的 subFields 不起作用，总是读出全部字段）
     */
    GpkgCursor(GpkgTable table, IQueryFilter filter, boolean forUpdate) {
        this.table = table;
        this.forUpdate = forUpdate;
        try {
            select = table.workspace.getConnection().createStatement();
            resultSet = select.executeQuery(table.selectSql(filter));
        } catch (SQLException e) {
            release();
            throw new IllegalStateException("查询失败：" + table.getName() + "，" + e.getMessage(), e);
        }
    }

    /**
     * 插入游标
     */
    GpkgCursor(GpkgTable table) {
        this.table = table;
        this.forUpdate = false;
    }

    @Override
    public IFields getFields() {
        return table.getFields();
    }

    @Override
    public IRow nextRow() {
        if (resultSet == null) {
            return null;
        }
        try {
            if (resultSet.next()) {
                return table.readRow(resultSet);
            }
            closeSelect();
            return null;
        } catch (SQLException e) {
            throw new IllegalStateException("读取记录失败：" + table.getName() + "，" + e.getMessage(), e);
        }
    }

    @Override
    public IFeature nextFeature() {
        return (IFeature) nextRow();
    }

    @Override
    public boolean insertRow(IRow row) {
        Connection connection = table.workspace.getConnection();
        try {
            if (connection.getAutoCommit()) {
                connection.setAutoCommit(false);
                ownTransaction = true;
            }
            if (insert == null || insertFields != row.getFields()) {
                if (insert != null) {
                    insert.close();
                }
                insert = connection.prepareStatement(table.insertSql(row.getFields()));
                insertFields = row.getFields();
            }
            table.bind(insert, row);
            insert.executeUpdate();
            try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
                rs.next();
                if (row instanceof Row) {
                    ((Row) row).setObjectId(rs.getLong(1));
                }
            }
            if (ownTransaction && ++pending >= INSERT_BATCH) {
                commitOwn();
            }
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException("写入记录失败：" + table.getName() + "，" + e.getMessage(), e);
        }
    }

    @Override
    public boolean insertFeature(IFeature feature) {
        return insertRow(feature);
    }

    @Override
    public void updateFeature(IFeature feature) {
        if (!forUpdate) {
            throw new UnsupportedOperationException("查询游标不能更新要素");
        }
        table.workspace.write(() -> {
            table.update(feature);
            return null;
        });
    }

    private void commitOwn() throws SQLException {
        Connection connection = table.workspace.getConnection();
        // A workspace transaction begun meanwhile has taken over; it commits on its own.
        if (ownTransaction && !connection.getAutoCommit() && !table.workspace.getInTransaction()) {
            connection.setAutoCommit(true);
        }
        ownTransaction = false;
        pending = 0;
    }

    private void closeSelect() throws SQLException {
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
        if (select != null) {
            select.close();
            select = null;
        }
    }

    /**
     * 插入游标在此提交尚未提交的写入
     */
    @Override
    public void release() {
        try {
            closeSelect();
            if (insert != null) {
                insert.close();
                insert = null;
            }
            commitOwn();
        } catch (SQLException e) {
            log.error("释放游标失败：" + table.getName(), e);
        }
    }
}
