// Stand-in for the maker's GIS engine: a read-only workspace of file tables: a csv file (one table named after it),
// a workbook (.xls/.xlsx through POI, one table per sheet) or an Access .mdb file (through jackcess).
package com.garralin.adf.gis.geodb;

import cn.hutool.core.text.csv.CsvData;
import cn.hutool.core.text.csv.CsvRow;
import cn.hutool.core.text.csv.CsvUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import lombok.extern.slf4j.Slf4j;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@Slf4j
public class FileWorkspace extends ReadOnlyWorkspace {

    private final List<FileTable> tables;
    // The open mdb database, read as cursors go; null for csv and workbooks, which are read at once.
    private final Closeable resource;

    private FileWorkspace(String path, List<FileTable> tables, Closeable resource) {
        super(path);
        this.tables = tables;
        this.resource = resource;
    }

    /**
     * csv：首行为字段名，字段均为字符串，空单元格为 null；编码为 UTF-8（可带 BOM），否则按 GBK 读
     */
    public static FileWorkspace openCsv(File file) {
        String text;
        try {
            text = decode(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException("读取文件失败：" + file + "，" + e.getMessage(), e);
        }
        CsvData data = CsvUtil.getReader().readFromStr(text);
        List<List<Object>> cells = new ArrayList<>();
        for (CsvRow row : data.getRows()) {
            cells.add(new ArrayList<>(row.getRawList()));
        }
        List<FileTable> tables = new ArrayList<>();
        if (!cells.isEmpty()) {
            tables.add(buildTable(FileUtil.getFileNameWithoutExtension(file.getName()), cells));
        }
        return new FileWorkspace(file.getPath(), tables, null);
    }

    /**
     * xls/xlsx：每个非空工作表一张表，首行为字段名，单元格读其值（数值为 Double，日期为 Date）；
     * 全为数值的列为 Double 字段，全为日期的列为 DateTime 字段，其余为字符串字段
     */
    public static FileWorkspace openWorkbook(File file) {
        List<FileTable> tables = new ArrayList<>();
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            for (Sheet sheet : workbook) {
                List<List<Object>> cells = new ArrayList<>();
                for (org.apache.poi.ss.usermodel.Row row : sheet) {
                    // Cell indexes are kept, so a blank cell inside a row stays in its column.
                    List<Object> values = new ArrayList<>();
                    for (int i = 0; i < row.getLastCellNum(); i++) {
                        values.add(cellValue(row.getCell(i)));
                    }
                    cells.add(values);
                }
                if (!cells.isEmpty()) {
                    tables.add(buildTable(sheet.getSheetName(), cells));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("读取文件失败：" + file + "，" + e.getMessage(), e);
        }
        return new FileWorkspace(file.getPath(), tables, null);
    }

    private static Object cellValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case NUMERIC:
                return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : (Object) cell.getNumericCellValue();
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            default:
                return null;
        }
    }

    /**
     * 首行为字段名（空名为 F1、F2…，末尾的空列不计），其后的非空行为记录
     */
    private static FileTable buildTable(String name, List<List<Object>> cells) {
        List<Object> header = cells.get(0);
        int count = header.size();
        while (count > 0 && isBlank(header.get(count - 1))) {
            count--;
        }
        List<Object[]> rows = new ArrayList<>();
        for (List<Object> line : cells.subList(1, cells.size())) {
            Object[] values = new Object[count];
            boolean blank = true;
            for (int i = 0; i < count && i < line.size(); i++) {
                values[i] = isBlank(line.get(i)) ? null : line.get(i);
                blank &= values[i] == null;
            }
            if (!blank) {
                rows.add(values);
            }
        }
        Fields fields = new Fields();
        for (int i = 0; i < count; i++) {
            String fieldName = isBlank(header.get(i)) ? "F" + (i + 1) : GpkgTable.text(header.get(i)).trim();
            FieldType fieldType = columnType(rows, i);
            fields.addField(new Field(fieldName, fieldName, fieldType));
            if (fieldType == FieldType.String) {
                for (Object[] values : rows) {
                    values[i] = values[i] == null ? null : GpkgTable.text(values[i]);
                }
            }
        }
        return new FileTable(name, fields, () -> rows);
    }

    private static FieldType columnType(List<Object[]> rows, int column) {
        FieldType type = null;
        for (Object[] values : rows) {
            Object value = values[column];
            if (value == null) {
                continue;
            }
            FieldType valueType = value instanceof Double ? FieldType.Double : value instanceof Date ? FieldType.DateTime : FieldType.String;
            if (type != null && type != valueType) {
                return FieldType.String;
            }
            type = valueType;
        }
        return type == null ? FieldType.String : type;
    }

    private static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static String decode(byte[] bytes) {
        // The BOM would otherwise stick to the first field name.
        int offset = bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF ? 3 : 0;
        return new String(bytes, offset, bytes.length - offset, Charset.forName(FileUtil.getFileCharset(bytes)));
    }

    /**
     * mdb：每张用户表一张只读表，自动编号的长整型列为 OID 字段；记录在打开游标时读出
     */
    public static FileWorkspace openMdb(File file) {
        Database database;
        try {
            database = new DatabaseBuilder(file).setReadOnly(true).open();
        } catch (IOException e) {
            throw new IllegalStateException("打开mdb失败：" + file + "，" + e.getMessage(), e);
        }
        List<FileTable> tables = new ArrayList<>();
        try {
            for (String tableName : database.getTableNames()) {
                Table table = database.getTable(tableName);
                List<? extends Column> columns = table.getColumns();
                Fields fields = new Fields();
                for (Column column : columns) {
                    fields.addField(new Field(column.getName(), column.getName(), mdbFieldType(column),
                            column.getType() == com.healthmarketscience.jackcess.DataType.TEXT ? column.getLengthInUnits() : 0));
                }
                tables.add(new FileTable(tableName, fields, () -> {
                    List<Object[]> rows = new ArrayList<>();
                    for (Map<String, Object> row : table) {
                        Object[] values = new Object[columns.size()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = row.get(columns.get(i).getName());
                        }
                        rows.add(values);
                    }
                    return rows;
                }));
            }
        } catch (IOException e) {
            try {
                database.close();
            } catch (IOException ignored) {
                // already failing
            }
            throw new IllegalStateException("读取mdb失败：" + file + "，" + e.getMessage(), e);
        }
        return new FileWorkspace(file.getPath(), tables, database);
    }

    private static FieldType mdbFieldType(Column column) {
        switch (column.getType()) {
            case LONG:
                return column.isAutoNumber() ? FieldType.OID : FieldType.Int;
            case BOOLEAN:
            case BYTE:
            case INT:
                return FieldType.Short;
            case BIG_INT:
                return FieldType.Long;
            case FLOAT:
                return FieldType.Float;
            case DOUBLE:
                return FieldType.Double;
            case MONEY:
            case NUMERIC:
                return FieldType.Decimal;
            case SHORT_DATE_TIME:
            case EXT_DATE_TIME:
                return FieldType.DateTime;
            case BINARY:
            case OLE:
                return FieldType.Blob;
            default:
                return FieldType.String;
        }
    }

    @Override
    public List<String> getDatasetNames(GeoDatasetType type) {
        List<String> names = new ArrayList<>();
        if (type == GeoDatasetType.Table) {
            tables.forEach(table -> names.add(table.getName()));
        }
        return names;
    }

    @Override
    public List<IGeoDataset> getDatasets() {
        return new ArrayList<>(tables);
    }

    @Override
    public IGeoDataset openGeoDataset(String name) {
        for (FileTable table : tables) {
            if (table.getName().equalsIgnoreCase(name)) {
                return table;
            }
        }
        return null;
    }

    @Override
    public void close() {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                log.error("关闭文件失败：" + path, e);
            }
        }
    }
}
