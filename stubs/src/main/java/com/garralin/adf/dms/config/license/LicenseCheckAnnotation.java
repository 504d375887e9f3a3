// Stand-in for the maker's licence marker: types whose calls need a licensed module.
package com.garralin.adf.dms.config.license;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LicenseCheckAnnotation {

    int[] moduleIds();
}
