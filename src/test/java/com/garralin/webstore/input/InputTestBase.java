package com.garralin.webstore.input;

import com.garralin.webstore.input.dto.ImpTaskDTO;
import com.garralin.webstore.input.service.ImpTaskService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Resource;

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
    protected JdbcTemplate jdbcTemplate;

    protected MockHttpServletResponse response;

    @BeforeEach
    void cleanDatabase() {
        for (String table : new String[]{"tbimp_schema", "tbimp_task", "tbimp_taskdataunit", "tbimp_taskdata", "tbimp_log",
                "tbimp_dataunit", "tbimp_datavector", "tbimp_dataraster", "tbimp_datadatum", "tbimp_datatile", "tbimp_spatialdata"}) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
        asUser(null, null, null);
    }

    @AfterEach
    void clearRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    /** The service object behind the licence proxy. */
    protected ImpTaskService taskService() {
        return AopTestUtils.getUltimateTargetObject(impTaskService);
    }

    /** Binds a request carrying the sign-in headers; a null name means nobody is signed in. */
    protected void asUser(String userName, String userId, String roles) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (userName != null) request.addHeader("X-User-Name", userName);
        if (userId != null) request.addHeader("X-User-Id", userId);
        if (roles != null) request.addHeader("X-User-Roles", roles);
        response = new MockHttpServletResponse();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
    }

    protected void writeRegistry(String json) throws Exception {
        Path file = Paths.get("target/test-registry.json");
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits until the task has finished, successfully or not. */
    protected ImpTaskDTO waitForTask(Long taskId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline) {
            ImpTaskDTO task = taskService().getTask(taskId);
            if (task.getStatus() == 3 || task.getStatus() == 4) {
                return task;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("任务未在限定时间内结束: " + taskId);
    }
}
