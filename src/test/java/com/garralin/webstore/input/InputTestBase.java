/*
 * Gives Spring Boot tests on the "test" profile a shared fixture: before each test it empties the
 * import tables and binds a request with no sign-in headers, and after each test it unbinds it.
 * Helpers save schemas and create tasks by calling the service object directly, poll until a task
 * finishes, gather its logs, and write registry JSON or Excel files under the working directory.
 * The request binding is per thread, so it reaches only calls made on the test's own thread, and
 * asUser replaces it.
 */
package com.garralin.webstore.input;

import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.dto.ImpTaskCreateDTO;
import com.garralin.webstore.input.dto.ImpTaskDTO;
import com.garralin.webstore.input.dto.ImpTaskLogDTO;
import com.garralin.webstore.input.entity.ImpSchema;
import com.garralin.webstore.input.service.ImpSchemeService;
import com.garralin.webstore.input.service.ImpTaskService;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.AopTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Spring context on an in-memory import database; ImpTaskService is reached behind its licence proxy.
 */
@SpringBootTest
@ActiveProfiles("test")
public abstract class InputTestBase {

    @Resource
    protected ImpTaskService impTaskService;

    @Resource
    protected ImpSchemeService schemeService;

    @Resource
    protected JdbcTemplate jdbcTemplate;

    protected MockHttpServletResponse response;

    @BeforeEach
    void cleanDatabase() {
        // Every row of each listed table is deleted so each test starts from empty tables; a table
        // not in this list keeps its rows from one test to the next.
        for (String table : new String[]{"tbimp_schema", "tbimp_task", "tbimp_taskdataunit", "tbimp_taskdata", "tbimp_log",
                "tbimp_dataunit", "tbimp_datavector", "tbimp_dataraster", "tbimp_datadatum", "tbimp_datatile", "tbimp_spatialdata"}) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
        // Starts each test signed out with a fresh response; a test signs in by calling asUser
        // again.
        asUser(null, null, null);
    }

    @AfterEach
    void clearRequest() {
        // Request attributes are held per thread, so without this reset a later test on the same
        // thread would still see this test's request.
        RequestContextHolder.resetRequestAttributes();
    }

    /** The service object behind the licence proxy. */
    protected ImpTaskService taskService() {
        // Unwraps every proxy layer, so calls from the helpers go straight to the service object
        // and skip what the proxy adds.
        return AopTestUtils.getUltimateTargetObject(impTaskService);
    }

    /** Binds a request carrying the sign-in headers; a null name means nobody is signed in. */
    protected void asUser(String userName, String userId, String roles) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (userName != null) request.addHeader("X-User-Name", userName);
        if (userId != null) request.addHeader("X-User-Id", userId);
        if (roles != null) request.addHeader("X-User-Roles", roles);
        // Each call replaces response, so a test reads what was written to the most recently bound
        // request.
        response = new MockHttpServletResponse();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
    }

    protected void writeRegistry(String json) throws Exception {
        // Resolved against the working directory; each call creates or overwrites the whole file.
        Path file = Paths.get("target/test-registry.json");
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Saves a schema of the plugin with these target parameters. */
    protected Long schema(long pluginId, String paramValues) {
        ImpSchema schema = new ImpSchema();
        schema.setName("入库方案");
        schema.setType("矢量");
        schema.setPluginId(pluginId);
        schema.setParamValues(paramValues);
        return schemeService.saveSchema(schema).getId();
    }

    protected Long createTask(Long schemaId, String sourceParams, String settingParams, boolean start) {
        ImpTaskCreateDTO create = new ImpTaskCreateDTO();
        create.setName("入库任务");
        create.setSchemaId(schemaId);
        create.setSourceParams(sourceParams);
        create.setSettingParams(settingParams);
        create.setStartTask(start);
        return taskService().createTask(create);
    }

    /** Waits until the task has finished, successfully or not. */
    protected ImpTaskDTO waitForTask(Long taskId) throws InterruptedException {
        // Any status above 2 ends the wait; the task is read once more afterwards to return its
        // latest state.
        await(() -> taskService().getTask(taskId).getStatus() > 2);
        return taskService().getTask(taskId);
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 120_000;
        // The condition is checked before the deadline, so one that is already true returns at
        // once; otherwise it is polled every 50 ms, and after 120 000 ms an AssertionError fails
        // the test.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("等待超时");
            }
            Thread.sleep(50);
        }
    }

    /** The logs of a task, unit or item, one a line. */
    protected String logs(Long id, TaskItemTypeEnum type) {
        return taskService().getTaskLog(id, type).stream().map(ImpTaskLogDTO::getContent).collect(Collectors.joining("\n"));
    }

    /** An Excel file of one sheet per array of rows; numbers go into numeric cells. */
    protected static Path workbook(Path file, Workbook workbook, Object[][]... sheets) throws Exception {
        Files.createDirectories(file.getParent());
        // Both the given workbook and the stream are closed on exit, even when writing fails, so
        // the caller cannot reuse the workbook.
        try (Workbook wb = workbook; OutputStream out = Files.newOutputStream(file)) {
            for (Object[][] rows : sheets) {
                Sheet sheet = wb.createSheet();
                for (int r = 0; r < rows.length; r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < rows[r].length; c++) {
                        // Numbers become double cells, so 3 is stored as 3.0; every other value is
                        // cast to String, so a value of another type throws ClassCastException.
                        if (rows[r][c] instanceof Number) {
                            row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                        } else {
                            row.createCell(c).setCellValue((String) rows[r][c]);
                        }
                    }
                }
            }
            wb.write(out);
        }
        return file;
    }
}
