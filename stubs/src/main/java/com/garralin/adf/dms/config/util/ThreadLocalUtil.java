// Stand-in for the maker's per-thread current user.
package com.garralin.adf.dms.config.util;

import com.garralin.adf.dms.config.dto.user.LoginUserInfo;

public class ThreadLocalUtil {

    private static final ThreadLocal<LoginUserInfo> CURRENT_USER = new ThreadLocal<>();

    private ThreadLocalUtil() {
    }

    public static void addCurrentUser(LoginUserInfo userInfo) {
        CURRENT_USER.set(userInfo);
    }

    public static LoginUserInfo getCurrentUser() {
        return CURRENT_USER.get();
    }

    public static void removeUser() {
        CURRENT_USER.remove();
    }
}
