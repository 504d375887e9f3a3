// Stand-in for the maker's licence server client: there is no licence server here, so it refuses every module.
package com.garralin.adf.dms.config.license;

import org.springframework.stereotype.Component;

@Component
public class LicenseServerClient {

    /**
     * 校验模块是否已授权；本替身没有许可服务器，始终返回 false
     */
    public boolean check(int[] moduleIds) {
        return false;
    }
}
