/*
 * Checks how frame metadata files are found and parsed. MetaDataReader is run on txt, mat, xls,
 * xlsx and mdb files in vertical or horizontal layout. FrameImportHelper builds a metadata file
 * name from a data file name, searches folders for it, lists candidate files and reads one in the
 * direction the settings choose. The text, touch and workbook helpers write every file under a
 * per-test temporary folder before the call under test.
 */
package com.garralin.webstore.input.plugin.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.webstore.input.InputTestBase;
import com.garralin.webstore.input.plugin.meta.MetaDataReader;
import com.garralin.webstore.input.plugin.meta.MetaTableDirection;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.TableBuilder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Metadata files of map frames: MetaDataReader on each file type, FrameImportHelper finding, listing and reading them.
 */
class FrameMetadataTest extends InputTestBase {

    /**
     * All created files live here, so each test starts with an empty folder.
     */
    @TempDir
    Path tmp;

    @Test
    void readerReadsEachFileTypeAndRefusesOthers() throws Exception {
        String nl = System.lineSeparator();
        // Text lines are split on spaces: a leading number is dropped, the first remaining token
        // is the key and the rest is the value, so "1:50000 分幅" keeps its inner space. A one-token
        // line such as "单独" gives nothing. The file is GBK encoded.
        Path txt = text("G.txt", "1 图幅号 J50E001001" + nl + "比例尺 1:50000 分幅" + nl + "单独" + nl, Charset.forName("GBK"));
        assertEquals(map("图幅号", "J50E001001", "比例尺", "1:50000 分幅"), MetaDataReader.readMeta(txt.toString()));
        // A .mat file reads like .txt; this one is UTF-8 encoded, and its leading 12 is dropped.
        Path mat = text("G.mat", "12 生产单位 测绘院", StandardCharsets.UTF_8);
        assertEquals(map("生产单位", "测绘院"), MetaDataReader.readMeta(mat.toString()));

        // Vertical sheet: each row gives a key and a value, and cells are trimmed, so " J50 "
        // becomes J50. A leading number cell is skipped as in text, and a one-cell row is ignored.
        Path xls = workbook(tmp.resolve("G.xls"), new HSSFWorkbook(), new String[][]{{"图幅号", " J50 "}, {"2", "比例尺", "1:50000"}, {"单列"}});
        assertEquals(map("图幅号", "J50", "比例尺", "1:50000"), MetaDataReader.readMeta(xls.toString()));
        // Horizontal sheet: the first row holds the keys and only the next row supplies values, so
        // the J51 row is not read.
        Path xlsx = workbook(tmp.resolve("G.xlsx"), new XSSFWorkbook(), new String[][]{{"图幅号", "比例尺"}, {"J50", "1:50000"}, {"J51", "1:10000"}});
        assertEquals(map("图幅号", "J50", "比例尺", "1:50000"), MetaDataReader.readMetaHorizontal(xlsx.toString()));

        // An Access file with table 元数据, read horizontally: its column names are the keys, and the
        // auto-number ID column does not appear in the result.
        Path mdb = tmp.resolve("G.mdb");
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, mdb.toFile())) {
            new TableBuilder("元数据").addColumn(new ColumnBuilder("ID", DataType.LONG).setAutoNumber(true))
                    .addColumn(new ColumnBuilder("图幅号", DataType.TEXT)).addColumn(new ColumnBuilder("比例尺", DataType.TEXT))
                    .toTable(db).addRow(null, "J50", "1:50000");
        }
        assertEquals(map("图幅号", "J50", "比例尺", "1:50000"), MetaDataReader.readMetaHorizontal(mdb.toString()));

        // Each reader accepts only its own types: readMeta refuses .mdb, readMetaHorizontal
        // refuses .txt, and neither takes .doc. The message names the rejected extension.
        assertEquals("不支持的元数据文件类型: .mdb", assertThrows(RuntimeException.class, () -> MetaDataReader.readMeta(mdb.toString())).getMessage());
        assertEquals("不支持的元数据文件类型: .txt", assertThrows(RuntimeException.class, () -> MetaDataReader.readMetaHorizontal(txt.toString())).getMessage());
        assertEquals("不支持的元数据文件类型: .doc", assertThrows(RuntimeException.class, () -> MetaDataReader.readMeta(tmp.resolve("G.doc").toString())).getMessage());
    }

    @Test
    void helperFindsMetadataFileByFrameName() throws Exception {
        // A .txt and a .mdb named after the frame sit side by side, and a subfolder of the same
        // name holds a .sms and a .txt; the deletions below reveal the order of choice.
        Path inFolder = touch("meta/J50E001001_M.txt"), mdb = touch("meta/J50E001001_M.mdb"), sms = touch("meta/J50E001001_M/J50E001001_M.sms");
        touch("meta/J50E001001_M/J50E001001_M.txt");
        Path deep = touch("meta/a/b/K51.xls");
        FrameImportHelper helper = new FrameImportHelper();
        FrameImportSettingParams params = new FrameImportSettingParams();
        params.setMetadataFolder(tmp.resolve("meta").toString());
        // With these settings DLG_J50E001001ab keeps its last 12 characters, J50E001001ab, drops 2
        // to get J50E001001, then gains _M, which matches the files above.
        params.setFrameNameSlice("-12");
        params.setIsDeletePostStr(true);
        params.setDeletePostLength(2);
        params.setIsAddPostStr(true);
        params.setAddPostStr("_M");
        String data = "/data/DLG_J50E001001ab.gpkg";
        // The .mdb wins while it exists, then the folder's .txt, then the .sms inside the matching
        // subfolder, even though a .txt lies beside it there.
        assertEquals(mdb.toString(), helper.getMetaDataPath(data, params));
        Files.delete(mdb);
        assertEquals(inFolder.toString(), helper.getMetaDataPath(data, params));
        Files.delete(inFolder);
        assertEquals(sms.toString(), helper.getMetaDataPath(data, params));
        // Dropping 12 characters leaves only _M, which matches no file; no match gives an empty
        // string rather than an error.
        params.setDeletePostLength(12);
        assertEquals("", helper.getMetaDataPath(data, params));

        FrameImportSettingParams plain = new FrameImportSettingParams();
        plain.setMetadataFolder(tmp.resolve("meta").toString());
        // With no slicing the name is K51, and the search descends through a/b to find it.
        assertEquals(deep.toString(), helper.getMetaDataPath("/data/K51.gpkg", plain));
        assertEquals("", helper.getMetaDataPath("/data/K52.gpkg", plain));

        // Without a metadata folder the data file's own folder is searched, and the data file must exist.
        plain.setMetadataFolder(null);
        Path gpkg = touch("src/H1.gpkg"), beside = touch("src/H1.met");
        assertEquals(beside.toString(), helper.getMetaDataPath(gpkg.toString(), plain));
        RuntimeException missing = assertThrows(RuntimeException.class, () -> helper.getMetaDataPath(tmp.resolve("src/H2.gpkg").toString(), plain));
        assertTrue(missing.getMessage().endsWith("路径不存在"), missing.getMessage());
    }

    @Test
    void helperListsMetadataFilesAndReadsInChosenDirection() throws Exception {
        // The listing accepts .TXT regardless of case, plus .xlsx and a .mat in a subfolder, and
        // leaves out .doc; the asserted order is a, b, then sub/d.
        Path a = touch("list/a.TXT"), d = touch("list/sub/d.mat");
        touch("list/c.doc");
        Path xlsx = workbook(tmp.resolve("list/b.xlsx"), new XSSFWorkbook(), new String[][]{{"图幅号", "比例尺"}, {"J50", "1:50000"}});
        FrameImportHelper helper = new FrameImportHelper();
        assertEquals(Arrays.asList(a.toString(), xlsx.toString(), d.toString()), helper.findMetadataFiles(tmp.resolve("list").toString()));
        // A folder that does not exist throws.
        assertThrows(RuntimeException.class, () -> helper.findMetadataFiles(tmp.resolve("none").toString()));

        FrameImportSettingParams params = new FrameImportSettingParams();
        params.setMetaTableDirection(MetaTableDirection.Horizontal);
        // Horizontal reading takes the header row as keys; vertical reading of the same sheet
        // pairs the two cells of each row, giving 图幅号→比例尺 and J50→1:50000.
        assertEquals(map("图幅号", "J50", "比例尺", "1:50000"), helper.readMetadata(xlsx.toString(), params));
        params.setMetaTableDirection(MetaTableDirection.Vertical);
        assertEquals(map("图幅号", "比例尺", "J50", "1:50000"), helper.readMetadata(xlsx.toString(), params));
    }

    private Path text(String name, String content, Charset charset) throws Exception {
        return Files.write(tmp.resolve(name), content.getBytes(charset));
    }

    /**
     * Creates the parent folders and an empty file, because the search tests only need the file to
     * exist.
     */
    private Path touch(String name) throws Exception {
        Path file = tmp.resolve(name);
        Files.createDirectories(file.getParent());
        return Files.write(file, new byte[0]);
    }

    /**
     * Builds a map from alternating keys and values.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
