/*
 * Event payload reporting import progress for one data item: the data object plus total, success
 * and fail counts, all set once in the constructor and exposed only through getters.
 */
package com.garralin.webstore.input.plugin.event;

import com.garralin.webstore.input.plugin.data.IImportData;

import java.util.EventObject;

/**
 * 导入数据进度事件参数
 */
public class ImportDataProgressEventArgs extends EventObject {
    private long totalCount;
    private long successCount;
    private long failCount;
    private IImportData importData;

    /**
     * Counts are stored exactly as given; nothing here checks that success plus fail stays within
     * total or that any count is non-negative.
     */
    public ImportDataProgressEventArgs(Object source, IImportData importData, long total, long success, long fail) {
        super(source);
        this.importData = importData;
        this.totalCount = total;
        this.successCount = success;
        this.failCount = fail;
    }

    /**
     * 要处理的数据总量
     *
     * @return
     */
    public long getTotalCount() {
        return totalCount;
    }

    /**
     * 成功导入的任务数量（就是此数据所对应的任务）
     *
     * @return
     */
    public long getSuccessCount() {
        return successCount;
    }

    /**
     * 失败的任务数量
     *
     * @return
     */
    public long getFailCount() {
        return failCount;
    }

    /**
     * 处理的数据对象
     *
     * @return
     */
    public IImportData getImportData() {
        return importData;
    }
}
