// Stand-in for the maker's file model of one data package; scanning is a placeholder for now.
package com.garralin.adf.dms.config.filemodel;

import com.garralin.adf.dms.config.dto.filepackage.model.ScanResultDTO;
import com.garralin.adf.gis.fs.IFileset;

import java.util.ArrayList;
import java.util.List;

public class DataPackage {

    private Long id;

    private DatumModelDataObject dataKeyObject;

    private boolean uncompress = true;

    private List<IFileset> dataCompactPackageFiles = new ArrayList<>();

    private final List<ScanFileResultParam> scanFileResultParams = new ArrayList<>();

    private final List<ScanErrorMessage> scanErrorMessages = new ArrayList<>();

    private final ArchiveEnvironment archiveEnvironment = new ArchiveEnvironment();

    public Long getId() {
        return id;
    }

    public DatumModelDataObject getDataKeyObject() {
        return dataKeyObject;
    }

    public void setUncompress(boolean uncompress) {
        this.uncompress = uncompress;
    }

    public void setDataCompactPackageFiles(List<IFileset> files) {
        this.dataCompactPackageFiles = files;
    }

    public List<ScanFileResultParam> getScanFileResultParams() {
        return scanFileResultParams;
    }

    public List<ScanErrorMessage> getScanErrorMessages() {
        return scanErrorMessages;
    }

    public ArchiveEnvironment getArchiveEnvironment() {
        return archiveEnvironment;
    }

    public ScanResultDTO scanFile(IFileset folder, boolean scanOption) {
        throw new UnsupportedOperationException("DataPackage.scanFile 尚未实现");
    }

    public ScanFileResultParam scanFilesByMainFile(IFileset folder, IFileset mainFile) {
        throw new UnsupportedOperationException("DataPackage.scanFilesByMainFile 尚未实现");
    }
}
