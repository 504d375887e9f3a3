/*
 * Shared string tags naming the roles a file can take within a data unit.
 */
package com.garralin.webstore.input.plugin.datum;

public class FileAttribute {
    public static final String FILE_MAIN = "MainFile";
    public static final String SNAPSHOT = "Snapshot";
    public static final String METADATA = "Metadata";
    public static final String MZTFILE = "MZTFile";
    public static final String INDEXFILE = "IndexFile";
    /**
     * getMetaData in DatumStandardExtentPlugin picks the metadata file by finding this tag in a
     * file's properties.
     */
    public static final String CKMETAFILE = "CKMetaFile";
    public static final String MAINVIEWOBJECT = "MainViewObject";
    public static final String RASTERFILE = "RasterFile";
	public static final String VECTOREFILE = "VectorFile";
	public static final String VECTOREFOLDER = "VectorFolder";
	public static final String TABLEFILE = "TableFile";
}
