// Stand-in for the maker's MyBatis interceptor registry: it only records which mapper maps which tables.
package com.garralin.adf.dms.config.component;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Slf4j
@Component
public class MybatisInterceptorConfig {

    private final Map<String, List<String>> mapperTables = new ConcurrentHashMap<>();

    public void addMapper(String mapperClassName, String[] tableNames) {
        mapperTables.put(mapperClassName, Arrays.asList(tableNames));
        log.debug("注册mapper表映射：{} -> {}", mapperClassName, Arrays.toString(tableNames));
    }

    /**
     * mapper 类全名到表名的映射
     */
    public Map<String, List<String>> getMapperTables() {
        return mapperTables;
    }
}
