// Stand-in for the maker's GIS engine: search, update and insert cursors over a GeoPackage table.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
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
    private Statement select;
    private ResultSet resultSet;
    private PreparedStatement insert;
    private boolean ownTransaction = false;
    private int pending = 0;

    /**
     * 查询或更新游标（filter 的 subFields 不起作用，总是读出全部字段）
     */
    GpkgCursor(GpkgTable table, IQueryFilter filter) {
        this.table = table;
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
            // Every row comes from the table's createRow, so one statement serves them all.
            if (insert == null) {
                insert = connection.prepareStatement(table.insertSql(row.getFields()));
            }
            table.bind(insert, row);
            insert.executeUpdate();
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
        table.workspace.write(() -> {
            table.update(feature);
            return null;
        });
    }

    private void commitOwn() throws SQLException {
        if (ownTransaction) {
            table.workspace.getConnection().setAutoCommit(true);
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
