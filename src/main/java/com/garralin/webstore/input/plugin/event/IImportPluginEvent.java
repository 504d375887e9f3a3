package com.garralin.webstore.input.plugin.event;

/**
 * 导入插件事件
 */
public interface IImportPluginEvent {

    /**
     * 扫描数据单元事件
     *
     * @param listener
     */
    void addScanDataUnitListener(IImportEventListener<ImportScanUnitEventArgs> listener);

    /**
     * 扫描数据单元事件
     *
     * @param listener
     */
    void removeScanDataUnitListener(IImportEventListener<ImportScanUnitEventArgs> listener);

    /**
     * 导入数据进度事件
     *
     * @param listener
     */
    void addImportDataProgressListener(IImportEventListener<ImportDataProgressEventArgs> listener);

    /**
     * 导入数据进度事件
     *
     * @param listener
     */
    void removeImportDataProgressListener(IImportEventListener<ImportDataProgressEventArgs> listener);

    /**
     * 日志输出事件
     *
     * @param listener
     */
    void addImportLogListener(IImportEventListener<ImportLogEventArgs> listener);

    /**
     * 日志输出事件
     *
     * @param listener
     */
    void removeImportLogListener(IImportEventListener<ImportLogEventArgs> listener);
}
