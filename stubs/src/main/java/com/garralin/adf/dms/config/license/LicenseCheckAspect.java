// Stand-in for the maker's licence aspect: every call on an annotated bean asks the licence server first.
package com.garralin.adf.dms.config.license;

import lombok.extern.slf4j.Slf4j;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import javax.annotation.Resource;
import java.util.Arrays;
import java.util.stream.Collectors;

@Slf4j
@Aspect
@Component
// Outermost, so that a cached result or a transaction never runs ahead of the check.
@Order(Ordered.HIGHEST_PRECEDENCE)
public class LicenseCheckAspect {

    @Resource
    private LicenseServerClient licenseServerClient;

    @Around("@within(com.garralin.adf.dms.config.license.LicenseCheckAnnotation)")
    public Object checkLicense(ProceedingJoinPoint joinPoint) throws Throwable {
        int[] moduleIds = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(joinPoint.getTarget()), LicenseCheckAnnotation.class).moduleIds();
        if (!licenseServerClient.check(moduleIds)) {
            String modules = Arrays.stream(moduleIds).mapToObj(String::valueOf).collect(Collectors.joining(","));
            log.warn("许可校验失败：模块 {} 未授权，拒绝调用 {}", modules, joinPoint.getSignature().toShortString());
            throw new LicenseCheckException("许可校验失败：模块 " + modules + " 未授权");
        }
        return joinPoint.proceed();
    }
}
