/*
 * Event payload pairing a scanned import unit with the list of data found in it.
 */
package com.garralin.webstore.input.plugin.event;

import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.IImportUnit;

import java.util.EventObject;
import java.util.List;

/**
 * 扫描数据单元事件参数
 */
public class ImportScanUnitEventArgs extends EventObject {
    private IImportUnit importUnit;

    private List<IImportData> importDataList;

    public ImportScanUnitEventArgs(Object source, IImportUnit importUnit, List<IImportData> importDataList) {
        super(source);

        this.importUnit = importUnit;
        // The list reference is stored, not copied, so listeners and the caller share the same
        // list object and see each other's changes.
        this.importDataList = importDataList;
    }

    /**
     * 导入单元
     *
     * @return
     */
    public IImportUnit getImportUnit() {
        return importUnit;
    }

    /**
     * 导入单元中的数据
     *
     * @return
     */
    public List<IImportData> getImportDataList() {
        return importDataList;
    }


}
