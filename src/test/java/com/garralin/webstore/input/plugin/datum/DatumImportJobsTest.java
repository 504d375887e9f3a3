/*
 * Runs full datum import tasks through plugins 6, 7 and 8 against the storage, geodatabase and
 * extent layer that DatumTestBase builds. The tests show where each plugin takes a package's
 * attributes and extent from. Each test registers a dataset, builds packages under src, starts a
 * task with run and waits for it to end. It then reads back task items, target rows, file data
 * records and finishing effects such as the recorded extent, statistics and render index.
 */
package com.garralin.webstore.input.plugin.datum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.DataSourceStatisticService;
import com.garralin.webstore.input.dto.ImpTaskDTO;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class DatumImportJobsTest extends DatumTestBase {

    /**
     * These platform services are read after a run: the render index is looked up by
     * "dgdb.<table>", and statistics come from a private map read by reflection.
     */
    @Resource
    private DataSourceManager dataSourceManager;

    @Resource
    private DataSourceStatisticService statisticService;

    @Test
    void standardPluginTakesMetadataFromExcelAndExtentByItsValue() throws Exception {
        registry(dataset("std_meta", 2, true));
        extentLayer();
        folderPackage("src", "H01", "-");
        folderPackage("src", "H02", "-");
        // The Excel sheet is plugin 6's metadata source, with its header row naming columns by the
        // fields' alias names. The packages' own meta.txt carry "-" as map code, so MAPCODE J51
        // for H01 and F_YEAR 2021 for H02 can only come from the sheet.
        workbook(root.resolve("fs/meta.xls"), new HSSFWorkbook(), new String[][]{{"数据名称", "图号", "年份"}, {"H01", "J51", "2020"}, {"H02", "J50", "2021"}});

        // File model 1 selects the folder packages, and autoCreateIndex is what the render index
        // check at the end depends on.
        ImpTaskDTO task = run(6, settings("std_meta", src(), 1), "{\"autoCreateIndex\":true}");

        // Status 3 is the task status expected when every item succeeds; the task log serves as
        // the failure message.
        assertEquals(3, task.getStatus(), logs(task.getId()));
        assertEquals(Arrays.asList("src"), jdbcTemplate.queryForList("SELECT unit_name FROM tbimp_taskdataunit WHERE task_id = ?", String.class, task.getId()));
        assertEquals(Arrays.asList("H01:3:null", "H02:3:null"), items(task.getId()));
        // the extent is the layer feature whose MAPCODE is the metadata's 图号, not the one named like the package
        assertEquals(Arrays.asList("H01|J51|2020|dfs|/src/H01|0|1.0~2.0", "H02|J50|2021|dfs|/src/H02|0|0.0~1.0"),
                rows("std_meta", "F_DATANAME", "MAPCODE", "F_YEAR", "F_SERVERID", "F_LOCATION", "F_ISPUBLISH"));
        // The data id in the target row keys the file data record, which lists the package's
        // metadata file by its storage-relative path.
        Long dataId = ((Number) queryGdb("SELECT F_DATAID FROM std_meta WHERE F_DATANAME = 'H01'").get("F_DATAID")).longValue();
        assertEquals("H01", fileDatas().get(dataId).getDataName());
        assertEquals("/src/H01/meta.txt", fileDatas().get(dataId).getFiles().get(0).getFileLocation());
        // finish: extent recorded, statistics, vector render index
        Map<String, Object> extent = queryGdb("SELECT min_x, max_x FROM gpkg_contents WHERE table_name = 'std_meta'");
        // The dataset extent spans both packages: H02's x 0..1 and H01's x 1..2 give min_x 0 and
        // max_x 2.
        assertEquals(0.0, ((Number) extent.get("min_x")).doubleValue());
        assertEquals(2.0, ((Number) extent.get("max_x")).doubleValue());
        // Statistics count two rows for the dataset.
        assertEquals(2L, ((Map<?, ?>) ReflectionTestUtils.getField(statisticService, "datasetCounts")).get("std_meta"));
        assertEquals("std_meta", dataSourceManager.getDatasetRender("dgdb.std_meta").getServiceName());
    }

    @Test
    void extentPluginReadsEachZipPackagesOwnMetadataAndChecksItAgain() throws Exception {
        registry(dataset("ext_meta", 2, true));
        extentLayer();
        zipPackage("src", "H01", "meta.txt", meta("H01", "J51"));
        zipPackage("src", "H02", "meta.txt", meta("H02", "J50"));
        // H03 has no *.txt entry, so file model 2's required metadata file is missing; only this
        // item fails, which makes the task status 4.
        zipPackage("src", "H03", "data.bin", "no metadata");
        // Entries named filemodel- in the system temp folder are counted before the run, so the
        // last assertion can check that the run leaves no extra ones behind.
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        int copies = tmp.list((d, n) -> n.startsWith("filemodel-")).length;

        ImpTaskDTO task = run(7, settings("ext_meta", src(), 2), "{}");

        assertEquals(4, task.getStatus(), logs(task.getId()));
        assertEquals(Arrays.asList("H01:3:null", "H02:3:null", "H03:4:数据包[H03]有效性检查未通过: [元数据]缺少必需文件（*.txt）"), items(task.getId()));
        // Map code and year come from each zip's own meta.txt, where the year is 2020 for both,
        // and the extent follows the map code: H01's J51 is x 1..2. The location is the folder
        // holding the zip, not the package.
        assertEquals(Arrays.asList("H01|J51|2020|/src|1.0~2.0", "H02|J50|2020|/src|0.0~1.0"),
                rows("ext_meta", "F_DATANAME", "MAPCODE", "F_YEAR", "F_LOCATION"));
        Long dataId = ((Number) queryGdb("SELECT F_DATAID FROM ext_meta WHERE F_DATANAME = 'H01'").get("F_DATAID")).longValue();
        // The file location reaches inside the archive: the zip path, then the entry path
        // pkg/meta.txt.
        assertEquals("/src/H01.zip/pkg/meta.txt", fileDatas().get(dataId).getFiles().get(0).getFileLocation());
        assertEquals(copies, tmp.list((d, n) -> n.startsWith("filemodel-")).length);
    }

    @Test
    void model3DPluginTakesExtentAndAttributesFromTheFeatureNamedLikeThePackage() throws Exception {
        registry(dataset("m3d_meta", 2, true));
        extentLayer();
        folderPackage("src", "H01", "-");
        folderPackage("src", "H02", "-");

        ImpTaskDTO task = run(8, settings("m3d_meta", src(), 1), "{}");

        assertEquals(3, task.getStatus(), logs(task.getId()));
        // H01's package metadata carries map code "-", yet its row gets J50, 2030 and x 0..1, all
        // taken from the extent feature whose F_DATANAME is H01 (i = 0 in extentLayer).
        assertEquals(Arrays.asList("H01|J50|2030|0.0~1.0", "H02|J51|2031|1.0~2.0"), rows("m3d_meta", "F_DATANAME", "MAPCODE", "F_YEAR"));
        // no render index without autoCreateIndex
        assertNull(dataSourceManager.getDatasetRender("dgdb.m3d_meta"));
    }
}
