// Stand-in for the maker's GIS engine: a feature class kept as a GeoPackage features table.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.Envelope;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import lombok.extern.slf4j.Slf4j;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

@Slf4j
public class GpkgFeatureClass extends GpkgTable implements IFeatureClass {

    GpkgFeatureClass(GpkgWorkspace workspace, String name, String shapeFieldName, GeometryType geometryType, int srid) {
        super(workspace, name, shapeFieldName, geometryType, srid);
    }

    @Override
    public GeoDatasetType getType() {
        return GeoDatasetType.FeatureClass;
    }

    @Override
    public FeatureType getFeatureType() {
        switch (geometryType) {
            case Point:
            case MultiPoint:
                return FeatureType.Point;
            case Polyline:
                return FeatureType.Polyline;
            case Polygon:
            case MultiPolygon:
                return FeatureType.Polygon;
            default:
                return null;
        }
    }

    @Override
    public GeometryType getGeometryType() {
        return geometryType;
    }

    @Override
    public String getShapeFieldName() {
        return shapeFieldName;
    }

    @Override
    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        return SpatialReferenceSystemFunc.create(srid);
    }

    @Override
    public long featureCount(IQueryFilter filter) {
        return rowCount(filter);
    }

    @Override
    public IFeatureCursor searchFeature(IQueryFilter filter) {
        return new GpkgCursor(this, filter);
    }

    @Override
    public IFeatureCursor updateFeature(IQueryFilter filter) {
        return new GpkgCursor(this, filter);
    }

    @Override
    public IFeatureCursor insertFeature() {
        return new GpkgCursor(this);
    }

    @Override
    public IFeature createFeature() {
        return (IFeature) createRow();
    }

    @Override
    public void deleteFeature(IQueryFilter filter) {
        deleteSearchedRows(filter);
    }

    /**
     * 空间索引（rtree）需要 GeoPackage 的 SQL 函数，替身不建
     */
    @Override
    public void createSpatialIndex() {
        log.debug("GIS引擎替身不创建空间索引：{}", name);
    }

    @Override
    public IEnvelope getExtent() {
        try (PreparedStatement ps = workspace.getConnection().prepareStatement(
                "SELECT min_x, min_y, max_x, max_y FROM gpkg_contents WHERE table_name = ? COLLATE NOCASE")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getObject(1) != null && rs.getObject(2) != null && rs.getObject(3) != null && rs.getObject(4) != null) {
                    return new Envelope(rs.getDouble(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("读取图层范围失败：" + name + "，" + e.getMessage(), e);
        }
        return computeExtent();
    }

    private IEnvelope computeExtent() {
        org.locationtech.jts.geom.Envelope total = new org.locationtech.jts.geom.Envelope();
        String sql = "SELECT " + GpkgWorkspace.quote(shapeFieldName) + " FROM " + GpkgWorkspace.quote(name)
                + " WHERE " + GpkgWorkspace.quote(shapeFieldName) + " IS NOT NULL";
        try (Statement st = workspace.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                total.expandToInclude(GpkgBinary.decode(rs.getBytes(1)).getEnvelopeInternal());
            }
        } catch (SQLException e) {
            throw new IllegalStateException("计算图层范围失败：" + name + "，" + e.getMessage(), e);
        }
        return Envelope.of(total);
    }

    /**
     * 范围记入 gpkg_contents；空范围记为 NULL
     */
    @Override
    public void changeExtent(IEnvelope extent) {
        workspace.write(() -> {
            try (PreparedStatement ps = workspace.getConnection().prepareStatement("UPDATE gpkg_contents "
                    + "SET min_x = ?, min_y = ?, max_x = ?, max_y = ?, last_change = " + GpkgWorkspace.NOW
                    + " WHERE table_name = ? COLLATE NOCASE")) {
                Double[] bounds = extent.isEmpty() ? new Double[4]
                        : new Double[]{extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax()};
                for (int i = 0; i < 4; i++) {
                    ps.setObject(i + 1, bounds[i]);
                }
                ps.setString(5, name);
                ps.executeUpdate();
            }
            return null;
        });
    }

    @Override
    public void updateExtent() {
        changeExtent(computeExtent());
    }
}
