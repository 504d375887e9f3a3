// Stand-in for the maker's GIS engine: GeoPackage geometry blobs (GeoPackage binary header + WKB through JTS).
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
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

    /**
     * 不写可选的外包范围
     */
    static byte[] encode(Geometry geometry, int srid) {
        byte[] wkb = new WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN).write(geometry);
        ByteBuffer buffer = ByteBuffer.allocate(8 + wkb.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 'G').put((byte) 'P').put((byte) 0);
        buffer.put((byte) (0x01 | (geometry.isEmpty() ? 0x10 : 0)));
        buffer.putInt(srid);
        buffer.put(wkb);
        return buffer.array();
    }

    /**
     * 头中的 SRID 不读，由图层给出
     */
    static Geometry decode(byte[] blob) {
        int envelopeLength = ENVELOPE_LENGTHS[(blob[3] >> 1) & 0x07];
        try {
            return new WKBReader().read(Arrays.copyOfRange(blob, 8 + envelopeLength, blob.length));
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
        return geometry;
    }
}
