// Stand-in for the maker's spreadsheet readers: .xls and .xlsx read through POI, every cell as the text Excel shows.
package com.garralin.adf.dms.common.util;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExcelUtil {

    private ExcelUtil() {
    }

    /**
     * 首行为列名，其后每行一条记录（列名到单元格文本）；空行跳过
     *
     * @param sheetName 工作表名称，为空时读第一个工作表
     */
    public static List<Map<String, String>> readExcel(InputStream inputStream, String sheetName) {
        List<List<String>> rows = readExcelDataList(inputStream, sheetName);
        List<Map<String, String>> result = new ArrayList<>();
        if (rows.isEmpty()) {
            return result;
        }
        List<String> header = rows.get(0);
        for (List<String> values : rows.subList(1, rows.size())) {
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 0; i < header.size(); i++) {
                if (StringUtil.isEmpty(header.get(i))) {
                    continue;
                }
                record.put(header.get(i), i < values.size() ? values.get(i) : "");
            }
            result.add(record);
        }
        return result;
    }

    /**
     * 逐行读取单元格文本，每行从第一列到该行最后一个单元格，空单元格为空串；空行跳过
     *
     * @param sheetName 工作表名称，为空时读第一个工作表
     */
    public static List<List<String>> readExcelDataList(InputStream inputStream, String sheetName) {
        try (Workbook workbook = WorkbookFactory.create(inputStream)) {
            Sheet sheet = StringUtil.isEmpty(sheetName) ? workbook.getSheetAt(0) : workbook.getSheet(sheetName);
            DataFormatter formatter = new DataFormatter();
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            List<List<String>> result = new ArrayList<>();
            for (Row row : sheet) {
                List<String> values = new ArrayList<>();
                boolean blank = true;
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    Cell cell = row.getCell(i);
                    String value = cell == null ? "" : formatter.formatCellValue(cell, evaluator);
                    values.add(value);
                    blank = blank && value.trim().isEmpty();
                }
                if (!blank) {
                    result.add(values);
                }
            }
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException("Excel读取失败", e);
        }
    }
}
