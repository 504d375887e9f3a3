package com.garralin.webstore.input.plugin.vector;

import com.garralin.adf.gis.fs.IFileset;
import com.garralin.webstore.input.plugin.model.EnumVectorFormat;

import java.util.List;
import java.util.function.Consumer;

/**
 * Walks a fileset for vector data of the given formats whose names match a pattern, and hands
 * each data path to the callback. Synchronous: the caller closes the storage afterwards.
 */
public class VectorImportScan {

    private final IFileset fileset;

    private final List<EnumVectorFormat> formats;

    private final String vectorNamePattern;

    public VectorImportScan(IFileset fileset, List<EnumVectorFormat> formats, String vectorNamePattern) {
        this.fileset = fileset;
        this.formats = formats;
        this.vectorNamePattern = vectorNamePattern;
    }

    public void scan(Consumer<String> callback) {
        throw new UnsupportedOperationException("VectorImportScan.scan 尚未实现");
    }
}
