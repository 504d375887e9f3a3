// Stand-in for the maker's user-right settings: the admin role ids (webstore.user-right.admin-role-ids).
package com.garralin.adf.dms.config.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class UserRightProperties {

    @Value("${webstore.user-right.admin-role-ids:}")
    private String adminRoleId;

    /**
     * 管理员角色id，逗号分隔；未设置时为空串（调用方不判空）
     */
    public String getAdminRoleId() {
        return adminRoleId;
    }
}
