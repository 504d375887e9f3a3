/*
 * Runs once from main: starts the application with an in-memory database, binds a request with
 * sign-in headers to the main thread, and prints the plugin catalogue. It then saves a vector
 * schema and prints it with the user's schema list, and finally creates and starts a task,
 * printing the result or the rejection. The request is unbound and the context closed in every
 * case.
 */
package com.garralin.webstore.input;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.webstore.WebstoreInputApplication;
import com.garralin.webstore.input.dto.ImpSchemaDTO;
import com.garralin.webstore.input.dto.ImpTaskCreateDTO;
import com.garralin.webstore.input.entity.ImpPlugin;
import com.garralin.webstore.input.entity.ImpSchema;
import com.garralin.webstore.input.service.ImpPluginService;
import com.garralin.webstore.input.service.ImpSchemeService;
import com.garralin.webstore.input.service.ImpTaskService;

import java.util.Arrays;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Plays the platform's web layer once: boots the module, signs a user in, lists the plugin catalogue,
 * saves and lists a schema, and asks ImpTaskService through its Spring bean for a task (the licence
 * check answers). No test; run it as the README says.
 */
public class PlatformCallExample {

    /**
     * Port 0 lets Spring pick a free port, and the H2 in-memory URL gives each run an empty
     * database that goes away with the JVM.
     */
    public static void main(String[] args) {
        // As command-line arguments these settings win over application.yml.
        ConfigurableApplicationContext context = new SpringApplicationBuilder(WebstoreInputApplication.class)
                .run("--server.port=0", "--spring.datasource.url=jdbc:h2:mem:example", "--spring.main.banner-mode=off",
                        "--logging.level.root=WARN");
        try {
            MockHttpServletRequest request = new MockHttpServletRequest();
            request.addHeader("X-User-Name", "zhangsan");
            request.addHeader("X-User-Id", "1001");
            request.addHeader("X-User-Roles", "2");
            // The attributes live on this thread only, so services called here see the headers; no
            // response is bound.
            RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));

            System.out.println("插件目录：");
            for (ImpPlugin plugin : context.getBean(ImpPluginService.class).all()) {
                System.out.println("  " + plugin.getId() + " " + plugin.getName() + "（" + plugin.getGroup() + "）");
            }

            ImpSchemeService schemeService = context.getBean(ImpSchemeService.class);
            ImpSchema schema = new ImpSchema();
            schema.setName("五万分幅道路");
            schema.setType("矢量");
            schema.setPluginId(2L);
            // The target keys and the layer mapping from source road to target ROAD are stored
            // together as one JSON string in paramValues.
            schema.setParamValues(new JSONObject().fluentPut("targetDatabaseKey", "gdb1").fluentPut("targetDataTypeKey", "DLG")
                    .fluentPut("targetMapFrameKey", "50000").fluentPut("inputVectorDataType", Arrays.asList(3))
                    .fluentPut("layerRelationships", JSON.parseArray("[{\"sourceLayerName\":\"road\",\"targetLayerName\":\"ROAD\"}]"))
                    .toJSONString());
            ImpSchemaDTO saved = schemeService.saveSchema(schema);
            System.out.println("保存的方案：" + JSON.toJSONString(saved));
            System.out.println("用户的方案：" + JSON.toJSONString(schemeService.listSchema(0, 10, null, null, true, false).getList()));

            ImpTaskCreateDTO create = new ImpTaskCreateDTO();
            create.setName("五万分幅道路入库");
            create.setSchemaId(saved.getId());
            // The keys of sourceParams match fields of ImportSourceParams, which fastjson binds
            // from this JSON.
            create.setSourceParams("{\"path\":\"./frames\",\"dataDuplicateStrategy\":1}");
            create.setSettingParams("{\"year\":\"2020\",\"frameImportStrategy\":\"OnlySpatialData\"}");
            create.setStartTask(true);
            try {
                // The bean taken from the context is the proxied service, so the licence check
                // runs here, unlike in the tests that unwrap it.
                System.out.println("创建并启动任务：" + context.getBean(ImpTaskService.class).createTask(create));
            } catch (RuntimeException e) {
                // Only RuntimeException is caught, so a rejection is printed and the finally block
                // still runs; other throwables propagate after cleanup.
                System.out.println("创建并启动任务被拒绝：" + e.getMessage());
            }
        } finally {
            RequestContextHolder.resetRequestAttributes();
            // Closing the context stops the embedded web server and releases its beans.
            context.close();
        }
    }
}
