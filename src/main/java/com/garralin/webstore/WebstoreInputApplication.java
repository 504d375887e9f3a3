/*
 * Boots the import service as a Spring Boot application that scans components in both the webstore
 * and adf packages, registers MyBatis mappers from the two dao packages and turns on caching.
 */
package com.garralin.webstore;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

/**
 * 数据入库模块启动类
 */
@SpringBootApplication(scanBasePackages = {"com.garralin.webstore", "com.garralin.adf"})
@MapperScan({"com.garralin.webstore.input.dao", "com.garralin.webstore.datamodel.dao"})
@EnableCaching
public class WebstoreInputApplication {

    public static void main(String[] args) {
        SpringApplication.run(WebstoreInputApplication.class, args);
    }
}
