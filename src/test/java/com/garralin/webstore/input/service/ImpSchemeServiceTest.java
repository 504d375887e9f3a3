/*
 * Tests the plugin catalogue and the import-schema service against the test database. Every
 * catalogued plugin must load through PluginManager. Saves keep the first creator, and listing
 * puts system schemas first while hiding other users' schemas, depending on the user set with
 * asUser. System schemas cannot be deleted. Schema rows come either from the service or from
 * direct jdbcTemplate inserts with fixed ids.
 */
package com.garralin.webstore.input.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.webstore.input.InputTestBase;
import com.garralin.webstore.input.dto.ImpSchemaDTO;
import com.garralin.webstore.input.entity.ImpPlugin;
import com.garralin.webstore.input.entity.ImpSchema;
import com.garralin.webstore.input.plugin.IImportPlugin;
import com.garralin.webstore.input.plugin.PluginManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import com.github.pagehelper.PageInfo;
import org.junit.jupiter.api.Test;
import org.springframework.web.context.request.RequestContextHolder;

class ImpSchemeServiceTest extends InputTestBase {

    @Resource
    private ImpPluginService pluginService;

    @Test
    void pluginCatalogueListsEveryPluginAndEachOneLoads() throws Exception {
        List<ImpPlugin> all = pluginService.all();
        // The catalogue holds 8 plugins, and each must instantiate through PluginManager; the
        // class name is the failure message.
        assertEquals(8, all.size());
        for (ImpPlugin plugin : all) {
            IImportPlugin importPlugin = PluginManager.createImportPlugin(plugin);
            assertNotNull(importPlugin, plugin.getClassName());
        }
        // The two list arguments filter independently; each call passes only one of them.
        assertEquals(2, pluginService.list("矢量", null).size());
        List<ImpPlugin> tiles = pluginService.list(null, "瓦片");
        assertEquals(1, tiles.size());
        assertTrue(pluginService.getDetail(tiles.get(0).getId()).getClassName().endsWith("TileGeneralImportPlugin"));
    }

    @Test
    void saveKeepsCreatorAndDetailCarriesPlugin() {
        // With no user set, the saved creator is admin and the detail carries plugin 1 from the
        // helper.
        ImpSchemaDTO byNobody = schemeService.saveSchema(schema("无人方案", "矢量", null));
        assertEquals("admin", byNobody.getCreateUser());
        assertEquals(1L, byNobody.getPlugin().getId());

        asUser("alice", "u1", "7");
        ImpSchemaDTO saved = schemeService.saveSchema(schema("道路方案", "矢量", null));
        assertEquals("alice", saved.getCreateUser());

        asUser("bob", "u2", "7");
        ImpSchema edit = schema("道路方案2", "矢量", saved.getId());
        edit.setCreateUser("bob");
        // An edit keeps the original creator even though the edited object names bob.
        assertEquals("alice", schemeService.saveSchema(edit).getCreateUser());
        assertEquals("道路方案2", schemeService.getSchemaDetail(saved.getId()).getName());

        // Saving with an id that has no row throws instead of inserting a new schema.
        assertEquals("入库方案已不存在", assertThrows(IllegalArgumentException.class,
                () -> schemeService.saveSchema(schema("x", "矢量", 999L))).getMessage());
        assertEquals("入库方案不存在", assertThrows(IllegalArgumentException.class,
                () -> schemeService.getSchemaDetail(999L)).getMessage());
    }

    @Test
    void listPutsSystemSchemasFirstAndHidesOtherUsersSchemas() {
        // Rows with create_user system and negative ids act as system schemas in the assertions
        // below.
        jdbcTemplate.update("INSERT INTO tbimp_schema (id, name, schema_type, plugin_id, create_user) VALUES (-1, '系统矢量', '矢量', 1, 'system')");
        jdbcTemplate.update("INSERT INTO tbimp_schema (id, name, schema_type, plugin_id, create_user) VALUES (-2, '系统瓦片', '瓦片', 5, 'system')");
        jdbcTemplate.update("INSERT INTO tbimp_schema (id, name, schema_type, plugin_id, create_user) VALUES (1, '张三矢量', '矢量', 1, 'alice')");
        jdbcTemplate.update("INSERT INTO tbimp_schema (id, name, schema_type, plugin_id, create_user) VALUES (2, '李四表格', '表格', 3, 'bob')");

        asUser("alice", "u1", "7");
        // The fifth argument includes system schemas and the sixth includes plugin details: with
        // both false only alice's own schema 1 is returned, and without plugins.
        PageInfo<ImpSchemaDTO> page = schemeService.listSchema(0, 10, null, null, true, true);
        // System schemas come first, then alice's own; bob's schema 2 is hidden from her.
        assertEquals(Arrays.asList(-1L, -2L, 1L), ids(page));
        assertEquals(5L, page.getList().get(1).getPlugin().getId());
        assertEquals(Arrays.asList(1L), ids(schemeService.listSchema(0, 10, null, null, false, false)));
        assertNull(schemeService.listSchema(0, 10, null, null, false, false).getList().get(0).getPlugin());
        assertEquals(Arrays.asList(-1L, 1L), ids(schemeService.listSchema(0, 10, "矢量", null, true, false)));
        assertEquals(Arrays.asList(-2L), ids(schemeService.listSchema(0, 10, null, "瓦片", true, false)));
        // Alice's visible schemas give two types, sorted here so the check does not depend on
        // order.
        assertEquals(Arrays.asList("瓦片", "矢量"), schemeService.getTypeList().stream().sorted().collect(Collectors.toList()).subList(0, 2));
        assertEquals(2, schemeService.getTypeList().size());

        asUser("root", "u9", "3,1");
        // This user sees all four schemas, including bob's, which adds a third type.
        assertEquals(Arrays.asList(-1L, -2L, 1L, 2L), ids(schemeService.listSchema(0, 10, null, null, true, false)));
        assertEquals(3, schemeService.getTypeList().size());

        asUser(null, null, null);
        // A request without a login user is refused with an IllegalArgumentException.
        assertEquals("未获取到登录用户", assertThrows(IllegalArgumentException.class,
                () -> schemeService.listSchema(0, 10, null, null, true, false)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> schemeService.getTypeList());
        RequestContextHolder.resetRequestAttributes();
        // With no request bound at all, the call still fails, as a RuntimeException.
        assertThrows(RuntimeException.class, () -> schemeService.listSchema(0, 10, null, null, true, false));
    }

    @Test
    void deleteRefusesSystemSchemas() {
        jdbcTemplate.update("INSERT INTO tbimp_schema (id, name, schema_type, plugin_id, create_user) VALUES (-1, '系统矢量', '矢量', 1, 'system')");
        assertEquals("系统方案不允许删除", assertThrows(RuntimeException.class, () -> schemeService.deleteSchema(-1L)).getMessage());
        ImpSchemaDTO saved = schemeService.saveSchema(schema("临时方案", "矢量", null));
        schemeService.deleteSchema(saved.getId());
        // After deletion the detail lookup throws, so the row is really gone.
        assertThrows(IllegalArgumentException.class, () -> schemeService.getSchemaDetail(saved.getId()));
    }

    /**
     * A null id makes the save insert a new schema; every schema uses plugin 1 and empty parameter
     * values.
     */
    private static ImpSchema schema(String name, String type, Long id) {
        ImpSchema schema = new ImpSchema();
        schema.setId(id);
        schema.setName(name);
        schema.setType(type);
        schema.setPluginId(1L);
        schema.setParamValues("{}");
        return schema;
    }

    private static List<Long> ids(PageInfo<ImpSchemaDTO> page) {
        return page.getList().stream().map(ImpSchemaDTO::getId).collect(Collectors.toList());
    }
}
