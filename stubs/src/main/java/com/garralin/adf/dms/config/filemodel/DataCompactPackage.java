// Stand-in for the maker's file model node for a zip archive package.
package com.garralin.adf.dms.config.filemodel;

public class DataCompactPackage extends DatumModelDataObject {
}
