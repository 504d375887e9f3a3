// Stand-in for the maker's GIS engine: GeoPackage geometry blobs (GeoPackage binary header + WKB through JTS).
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

final class GpkgBinary {

    // Envelope sizes by the envelope indicator of the flags byte (none, xy, xyz, xym, xyzm).
    private static final int[] ENVELOPE_LENGTHS = {0, 32, 48, 48, 64};

    private GpkgBinary() {
    }

    static byte[] encode(Geometry geometry, int srid) {
        boolean empty = geometry.isEmpty();
        boolean withEnvelope = !empty && !(geometry instanceof Point);
        byte[] wkb = new WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN).write(geometry);
        ByteBuffer buffer = ByteBuffer.allocate(8 + (withEnvelope ? 32 : 0) + wkb.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 'G').put((byte) 'P').put((byte) 0);
        buffer.put((byte) (0x01 | (withEnvelope ? 0x02 : 0) | (empty ? 0x10 : 0)));
        buffer.putInt(srid);
        if (withEnvelope) {
            org.locationtech.jts.geom.Envelope envelope = geometry.getEnvelopeInternal();
            buffer.putDouble(envelope.getMinX()).putDouble(envelope.getMaxX())
                    .putDouble(envelope.getMinY()).putDouble(envelope.getMaxY());
        }
        buffer.put(wkb);
        return buffer.array();
    }

    static Geometry decode(byte[] blob) {
        if (blob.length < 8 || blob[0] != 'G' || blob[1] != 'P') {
            throw new IllegalArgumentException("不是GeoPackage几何数据");
        }
        int flags = blob[3];
        ByteOrder order = (flags & 0x01) == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        int srid = ByteBuffer.wrap(blob, 4, 4).order(order).getInt();
        int envelopeLength = ENVELOPE_LENGTHS[(flags >> 1) & 0x07];
        try {
            Geometry geometry = new WKBReader().read(Arrays.copyOfRange(blob, 8 + envelopeLength, blob.length));
            geometry.setSRID(srid);
            return geometry;
        } catch (ParseException e) {
            throw new IllegalArgumentException("几何数据解析失败：" + e.getMessage(), e);
        }
    }

    /**
     * 单部件几何写入多部件类型的图层时转为多部件
     */
    static Geometry toLayerType(Geometry geometry, GeometryType type) {
        GeometryFactory factory = geometry.getFactory();
        if (type == GeometryType.MultiPolygon && geometry instanceof Polygon) {
            return factory.createMultiPolygon(new Polygon[]{(Polygon) geometry});
        }
        if (type == GeometryType.Polyline && geometry instanceof LineString) {
            return factory.createMultiLineString(new LineString[]{(LineString) geometry});
        }
        if (type == GeometryType.MultiPoint && geometry instanceof Point) {
            return factory.createMultiPoint(new Point[]{(Point) geometry});
        }
        return geometry;
    }
}
