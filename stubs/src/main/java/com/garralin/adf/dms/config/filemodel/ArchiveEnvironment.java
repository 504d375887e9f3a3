// Stand-in for the maker's archive environment of a file model (temporary extraction of zip packages); placeholder for now.
package com.garralin.adf.dms.config.filemodel;

import com.garralin.adf.gis.fs.IFileset;

public class ArchiveEnvironment {

    public void dispose() {
        throw new UnsupportedOperationException("ArchiveEnvironment.dispose 尚未实现");
    }

    public void dispose(IFileset keyPath, IFileset folder, DataCompactPackage compactPackage) {
        throw new UnsupportedOperationException("ArchiveEnvironment.dispose 尚未实现");
    }
}
