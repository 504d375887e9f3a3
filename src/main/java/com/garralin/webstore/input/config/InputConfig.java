/*
 * Defines two fixed-size thread pools, one for tasks and one for the data units they hand on, and
 * two cache key generators built from the method signature and its arguments. The user variant
 * appends the name of the user logged in on the current request, so the same call made by
 * different users gets separate cache entries.
 */
package com.garralin.webstore.input.config;

import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.service.LoginUserService;

import java.util.Arrays;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 入库线程池、缓存键配置
 */
@Configuration
public class InputConfig {

    @Resource
    private LoginUserService loginUserService;

    /**
     * 任务线程池，最大线程数即同时运行任务的上限
     */
    @Bean
    public ThreadPoolTaskExecutor threadPoolTaskExecutor(@Value("${webstore.input.task-pool-size}") int poolSize) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Core and max are equal, so the pool never grows past poolSize, and with no queue
        // capacity set further tasks wait in the queue instead of starting.
        executor.setCorePoolSize(poolSize);
        executor.setMaxPoolSize(poolSize);
        executor.setThreadNamePrefix("imp-task-");
        return executor;
    }

    /**
     * 数据单元线程池，队列有界，满时拒绝，由任务线程等待重试
     */
    @Bean
    public ThreadPoolTaskExecutor threadPoolTaskExecutorData(@Value("${webstore.input.data-pool-size}") int poolSize,
                                                             @Value("${webstore.input.data-queue-capacity}") int queueCapacity) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(poolSize);
        executor.setMaxPoolSize(poolSize);
        // With core equal to max, a submission that finds every thread busy and queueCapacity
        // units already queued is rejected rather than given a new thread.
        executor.setQueueCapacity(queueCapacity);
        executor.setThreadNamePrefix("imp-data-");
        return executor;
    }

    @Bean
    public KeyGenerator customKeyGenerator() {
        // deepToString renders nested array arguments by content, so two calls with equal array
        // arguments share one key.
        return (target, method, params) -> method.toGenericString() + Arrays.deepToString(params);
    }

    /**
     * 按当前用户区分缓存，用户取自当前请求
     */
    @Bean
    public KeyGenerator customUserKeyGenerator() {
        return (target, method, params) -> {
            String userName = null;
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            // Outside a request, such as on a pool thread, there are no request attributes and the
            // key ends with "null".
            if (attributes != null) {
                LoginUserInfo userInfo = loginUserService.getUserInfo(attributes.getRequest());
                userName = userInfo == null ? null : userInfo.getUserName();
            }
            return method.toGenericString() + Arrays.deepToString(params) + userName;
        };
    }
}
