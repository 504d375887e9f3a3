// Stand-in for the maker's spreadsheet readers; placeholder until POI reading is written.
package com.garralin.adf.dms.common.util;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ExcelUtil {

    private ExcelUtil() {
    }

    public static List<Map<String, String>> readExcel(InputStream inputStream, String sheetName) {
        throw new UnsupportedOperationException("ExcelUtil.readExcel 尚未实现");
    }

    public static List<List<String>> readExcelDataList(InputStream inputStream, String sheetName) {
        throw new UnsupportedOperationException("ExcelUtil.readExcelDataList 尚未实现");
    }
}
