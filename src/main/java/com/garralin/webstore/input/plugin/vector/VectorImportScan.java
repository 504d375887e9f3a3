package com.garralin.webstore.input.plugin.vector;

import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.gis.fs.IFileset;
import com.garralin.webstore.input.plugin.model.EnumVectorFormat;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walks a fileset for vector data of the given formats whose names match a pattern, and hands
 * each data path to the callback. Synchronous: the caller closes the storage afterwards.
 * <p>
 * Each data set found is one map frame: a GeoPackage file (.gpkg), a Personal GDB file (.mdb), a
 * FileGDB folder (.gdb), a folder holding shapefiles (.shp), or an S57 cell (.000). The pattern,
 * when set, is a regular expression that the data set's name without extension must match
 * (case-insensitive), e.g. "J50E\d{6}".
 */
public class VectorImportScan {

    private static final Logger log = LoggerFactory.getLogger(VectorImportScan.class);

    private final IFileset fileset;

    private final List<EnumVectorFormat> formats;

    private final String vectorNamePattern;

    public VectorImportScan(IFileset fileset, List<EnumVectorFormat> formats, String vectorNamePattern) {
        this.fileset = fileset;
        this.formats = formats;
        this.vectorNamePattern = vectorNamePattern;
    }

    public void scan(Consumer<String> callback) {
        Pattern namePattern = null;
        if (!StringUtil.isEmptyOrWhiteSpace(vectorNamePattern)) {
            namePattern = Pattern.compile(vectorNamePattern.trim(), Pattern.CASE_INSENSITIVE);
        }
        scanFileset(fileset, namePattern, callback);
    }

    private void scanFileset(IFileset current, Pattern namePattern, Consumer<String> callback) {
        String name = current.getName();
        if (!current.getIsDirectory()) {
            if (isDataFile(name)) {
                accept(current, namePattern, callback);
            }
            return;
        }

        // A FileGDB folder is one data set; what it holds is not scanned further.
        if (hasFormat(EnumVectorFormat.FILEGDB) && lowerName(name).endsWith(".gdb")) {
            accept(current, namePattern, callback);
            return;
        }

        List<IFileset> children = current.listFiles();
        if (children == null) {
            log.warn("{} 无法读取", current.getFullPath());
            return;
        }

        // A folder holding shapefiles is one data set; its subfolders may hold other frames.
        if (hasFormat(EnumVectorFormat.SHAPEFILE)
                && children.stream().anyMatch(f -> !f.getIsDirectory() && lowerName(f.getName()).endsWith(".shp"))) {
            accept(current, namePattern, callback);
        }

        for (IFileset child : children) {
            scanFileset(child, namePattern, callback);
        }
    }

    private boolean isDataFile(String name) {
        String lower = lowerName(name);
        return (hasFormat(EnumVectorFormat.GEOPACKAGE) && lower.endsWith(".gpkg"))
                || (hasFormat(EnumVectorFormat.PERSONALGDB) && lower.endsWith(".mdb"))
                || (hasFormat(EnumVectorFormat.S57) && lower.endsWith(".000"));
    }

    private void accept(IFileset dataset, Pattern namePattern, Consumer<String> callback) {
        if (namePattern != null && !namePattern.matcher(baseName(dataset.getName())).matches()) {
            return;
        }
        callback.accept(dataset.getFullPath());
    }

    private boolean hasFormat(EnumVectorFormat format) {
        return formats.contains(format);
    }

    private static String lowerName(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static String baseName(String name) {
        int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(0, index) : name;
    }
}
