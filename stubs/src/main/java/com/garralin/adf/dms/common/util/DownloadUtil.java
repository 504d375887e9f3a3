// Stand-in for the maker's download helper: writes an .xls (POI HSSF) to the current request's response.
package com.garralin.adf.dms.common.util;

import lombok.extern.slf4j.Slf4j;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

@Slf4j
public class DownloadUtil {

    private DownloadUtil() {
    }

    /**
     * 把二维数据写成 .xls，作为附件写入当前请求的响应
     */
    public static void downloadExcelFile(String fileName, List<List<Object>> rows) {
        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            HSSFSheet sheet = workbook.createSheet("Sheet1");
            for (int i = 0; i < rows.size(); i++) {
                HSSFRow row = sheet.createRow(i);
                List<Object> values = rows.get(i);
                for (int j = 0; j < values.size(); j++) {
                    Object value = values.get(j);
                    if (value != null) {
                        row.createCell(j).setCellValue(truncate(value.toString()));
                    }
                }
            }
            String encodedName = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
            response.setContentType("application/vnd.ms-excel");
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            response.setHeader("Content-Disposition",
                    "attachment; filename=\"" + encodedName + "\"; filename*=UTF-8''" + encodedName);
            workbook.write(response.getOutputStream());
            response.flushBuffer();
        } catch (IOException e) {
            log.error("导出Excel文件失败：" + e.getMessage(), e);
            throw new UncheckedIOException("导出Excel文件失败：" + e.getMessage(), e);
        }
    }

    // HSSF refuses cell text longer than 32767 characters; long error messages are cut.
    private static String truncate(String text) {
        int max = SpreadsheetVersion.EXCEL97.getMaxTextLength();
        return text.length() > max ? text.substring(0, max) : text;
    }
}
