/*
 * Reads metadata files into a map from field name to value, choosing a parser by the lower-cased
 * file extension. Text files (.mat, .txt) and spreadsheets (.xls, .xlsx) are read vertically, one
 * field per line or row, with an optional leading numeric sequence column. Spreadsheets and .mdb
 * databases can instead be read horizontally, with names and values taken from the first two rows
 * or from the first table row. The path-based entry points open a directory storage on the file's
 * parent folder and pass the resolved fileset to the same parsers as the fileset overloads, and
 * unsupported extensions raise RuntimeException.
 */
package com.garralin.webstore.input.plugin.meta;

import com.garralin.adf.dms.common.util.ExcelUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ObjectCloseUtil;
import com.garralin.adf.dms.datasource.util.GeoDatabaseUtil;
import com.garralin.adf.gis.fs.IFileset;
import com.garralin.adf.gis.fs.directory.DirectoryFileStorage;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;
import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MetaDataReader {
    /**
     * Matches a token made only of digits, including the empty string, which marks a
     * sequence-number column rather than a field name.
     */
    private static Pattern pattern = Pattern.compile("[0-9]*");

    /**
     * Vertical entry point for a path: the storage is rooted at the parent folder, connected, and
     * then asked for the file before any parsing.
     */
    public static Map<String, String> readMeta(String metaFile){
        File folder = new File(metaFile).getParentFile();
        DirectoryFileStorage fileStorage = new DirectoryFileStorage(folder.getAbsolutePath(), null, null);
        fileStorage.connect();
        IFileset fileset = fileStorage.getFile(metaFile);

        String ext = FileUtil.getExtension(metaFile).toLowerCase();
        switch (ext){
            case ".mat":
            case ".txt":
                return readTxtMeta(fileset);
            case ".xls":
            case ".xlsx":
                return readExcelMeta(fileset);
            // The .mdb case falls through to the default branch, so a database file can only be
            // read through readMetaHorizontal.
            case ".mdb":
            default:{
                throw new RuntimeException("不支持的元数据文件类型: " + ext);
            }
        }
    }

    /**
     * Same extension dispatch as the path overload, but the extension comes from the fileset's
     * name and no storage is opened here.
     */
    public static Map<String, String> readMeta(IFileset metaFile){
        String ext = FileUtil.getExtension(metaFile.getName()).toLowerCase();
        switch (ext){
            case ".mat":
            case ".txt":
                return readTxtMeta(metaFile);
            case ".xls":
            case ".xlsx":
                return readExcelMeta(metaFile);
            case ".mdb":
            default:{
                throw new RuntimeException("不支持的元数据文件类型: " + ext);
            }
        }
    }

    /**
     * Horizontal entry point for a path: text formats are rejected, while spreadsheets and .mdb
     * databases each have their own horizontal parser.
     */
    public static Map<String, String> readMetaHorizontal(String metaFile){
        File folder = new File(metaFile).getParentFile();
        DirectoryFileStorage fileStorage = new DirectoryFileStorage(folder.getAbsolutePath(), null, null);
        fileStorage.connect();
        IFileset fileset = fileStorage.getFile(metaFile);

        String ext = FileUtil.getExtension(metaFile).toLowerCase();
        switch (ext){
            case ".mat":
            case ".txt":{
                throw new RuntimeException("不支持的元数据文件类型: " + ext);
            }
            case ".xls":
            case ".xlsx":
                return readHorizontalExcelMeta(fileset);
            case ".mdb":
                return readHorizontalMDBMeta(fileset);
            default:{
                throw new RuntimeException("不支持的元数据文件类型: " + ext);
            }
        }
    }

    public static Map<String, String> readMetaHorizontal(IFileset metaFile){
        String ext = FileUtil.getExtension(metaFile.getName()).toLowerCase();
        switch (ext){
            case ".mat":
            case ".txt":{
                throw new RuntimeException("不支持的元数据文件类型: " + ext);
            }
            case ".xls":
            case ".xlsx":
                return readHorizontalExcelMeta(metaFile);
            case ".mdb":
                return readHorizontalMDBMeta(metaFile);
            default:{
                throw new RuntimeException("不支持的元数据文件类型: " + ext);
            }
        }
    }

    /**
     * Parses each line as a name followed by a value separated by whitespace; a later duplicate
     * name overwrites the earlier value.
     */
    private static Map<String, String> readTxtMeta(IFileset metaFile){
        String[] values = readFileLines(metaFile);

        Map<String, String> metaData = new HashMap<>();
        for(String value : values){
            // The limit of 2 keeps any inner spaces in the value, so "Scale 1 50000" gives name
            // "Scale" and value "1 50000".
            String[] contents = value.trim().split("\\s+", 2);
            if(contents.length >= 2){
                String fldName = null, fldValue = null;
                // A leading all-digit token is a row number, so "12 Scale 50000" is split again to
                // give Scale=50000.
                if(pattern.matcher(contents[0]).matches()){
                    contents = contents[1].split("\\s+", 2);
                    // A line that holds only a number and one more token has no value and is
                    // dropped.
                    if(contents.length < 2){
                        continue;
                    }
                    fldName = contents[0];
                    fldValue = contents[1];
                } else{
                    fldName = contents[0];
                    fldValue = contents[1];
                }

                if (fldName != null && fldName.length() > 0) {
                    metaData.put(fldName, fldValue);
                }
            }
        }

        return metaData;
    }

    /**
     * Reads rows of cell strings; rows with fewer than two cells are skipped, and names and values
     * are trimmed before storing.
     */
    private static Map<String, String> readExcelMeta(IFileset metaFile){
        Map<String, String> metaData = new HashMap<>();

        try(InputStream inputStream = metaFile.openFileStream()){
            List<List<String>> dataList = ExcelUtil.readExcelDataList(inputStream, null);

            for(List<String> values : dataList){
                if (values.size() < 2) {
                    continue;
                }
                String fldName = null, fldValue = null;
                // Exactly two cells are always read as name and value, even when the first cell is
                // numeric.
                if(values.size() == 2){
                    fldName = values.get(0);
                    fldValue = values.get(1);
                }else{
                    // With three or more cells, a null, empty or all-digit first cell is taken as
                    // a sequence column, so ["3","Scale","50000"] yields Scale=50000.
                    if(values.get(0) != null &&
                            !pattern.matcher(values.get(0)).matches()){
                        fldName = values.get(0);
                        fldValue = values.get(1);
                    } else{
                        fldName = values.get(1);
                        fldValue = values.get(2);
                    }
                }

                if (fldName != null && fldName.length() > 0) {
                    metaData.put(fldName.trim(), fldValue == null ? null : fldValue.trim());
                }
            }
        }catch (Exception ex){
            // Any failure while opening or parsing the spreadsheet is rethrown unchecked, with the
            // file's full path in the message.
            throw new RuntimeException(metaFile.getFullPath() + " 读取失败", ex);
        }

        return metaData;
    }

    /**
     * Uses the first row as field names and the second as their values, ignoring later rows; fewer
     * than two rows gives an empty map.
     */
    private static Map<String, String> readHorizontalExcelMeta(IFileset metaFile){
        Map<String, String> metaData = new HashMap<>();

        try(InputStream inputStream = metaFile.openFileStream()){
            List<List<String>> dataList = ExcelUtil.readExcelDataList(inputStream, null);

            if(dataList.size() < 2){
                return metaData;
            }
            List<String> headValues = dataList.get(0);
            List<String> dataValues = dataList.get(1);

            // Iteration follows the header row, so blank header cells are skipped and their column
            // values are discarded.
            for(int i = 0; i< headValues.size(); i++){
                String fldName = headValues.get(i), fldValue = dataValues.get(i);

                if (fldName != null && fldName.length() > 0) {
                    metaData.put(fldName.trim(), fldValue == null ? null : fldValue.trim());
                }
            }
        }catch (Exception ex){
            throw new RuntimeException(metaFile.getFullPath() + " 读取失败", ex);
        }

        return metaData;
    }

    /**
     * Opens the file as a geodatabase and turns the first row of its first table into the map,
     * using every field except the object ID and shape fields.
     */
    private static Map<String, String> readHorizontalMDBMeta(IFileset metaFile){
        IFeatureWorkspace featureWorkspace = null;
        ICursor cursor = null;
        try{
            featureWorkspace = GeoDatabaseUtil.openFileGeoDatabase(metaFile.getFileStorage(), metaFile.getFullPath());
            if(featureWorkspace == null){
                throw new RuntimeException(metaFile + " 打开失败");
            }

            List<String> tableNames = featureWorkspace.getDatasetNames(GeoDatasetType.Table);
            if(tableNames.size() == 0){
                throw new RuntimeException(metaFile + " 不存在元数据表");
            }

            // Only the first table listed is read, so a database with several tables contributes
            // just that one.
            ITable table = featureWorkspace.openTable(tableNames.get(0));
            cursor = table.searchRow(null);
            IRow row = cursor.nextRow();
            if(row == null){
                throw new RuntimeException(metaFile + " 未读取到元数据");
            }

            Map<String, String> metaData = new HashMap<>();
            for(IField field : cursor.getFields()){
                if(field.getFieldType() == FieldType.OID || field.getFieldType() == FieldType.Shape)
                    continue;

                // Non-null values are stored through toString, so numeric and date fields keep
                // their default string form.
                String fldValue = row.getValue(field.getName()) == null ? null : row.getValue(field.getName()).toString();
                metaData.put(field.getName(), fldValue);
            }

            return metaData;
        }finally {
            if(cursor != null){
                cursor.release();
            }
            if(featureWorkspace != null){
                featureWorkspace.close();
            }
        }
    }

    /**
     * Lombok's SneakyThrows lets checked I/O exceptions escape without a throws clause.
     */
    @SneakyThrows
    public static String[] readFileLines(IFileset fileset){
        try{
            InputStream inputStream = fileset.openFileStream();
            try{
                // 创建一个ByteArrayOutputStream来保存整个输入流的数据
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                while((bytesRead = inputStream.read(buffer)) != -1){
                    // 将缓冲区中的数据写入ByteArrayOutputStream
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
                // 将ByteArrayOutputStream中的数据转换为字节数组
                byte[] dataBytes = byteArrayOutputStream.toByteArray();
                // 将字节数组转换为字符串，并按换行（\n或\r\n）进行分割
                String charset = FileUtil.getFileCharset(dataBytes);
                // The charset is detected from the whole byte content, which is why the stream is
                // fully buffered before decoding.
                String content = new String(dataBytes, charset);
                // Lines are split on "\n" or "\r\n", whatever the platform's own separator.
                return content.split("\\r?\\n");
            }finally {
                // The stream is closed whether reading and decoding succeed or fail.
                ObjectCloseUtil.close(inputStream);
            }
        }catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Runs readMeta on sample metadata files in each supported vertical format and discards the
     * results.
     */
    public static void main(String[] args) {
        readMeta("\\\\203.0.113.10\\webstore_data\\综合库测试数据\\矢量\\mdb\\五万分幅含元数据\\元数据\\G49E001015.mat");
        readMeta("\\\\203.0.113.10\\webstore_data\\综合库测试数据\\功能测试\\元数据入库\\DLG\\元数据\\G49E001013.txt");
        readMeta("\\\\203.0.113.10\\webstore_data\\综合库测试数据\\功能测试\\元数据入库\\DLG\\元数据\\G49E001014.xls");
        readMeta("\\\\203.0.113.10\\webstore_data\\综合库测试数据\\功能测试\\元数据入库\\DLG\\元数据\\G49E001016.xlsx");
    }
}
