// Stand-in for the maker's file model node for a zip archive package: the package key when the archive is the package.
package com.garralin.adf.dms.config.filemodel;

public class DataCompactPackage extends DatumModelDataObject {
}
