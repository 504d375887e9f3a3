// Stand-in for the maker's user-right settings: the admin role ids (webstore.user-right.admin-role-ids).
package com.garralin.adf.dms.config.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

@Component
@ConfigurationProperties(prefix = "webstore.user-right")
public class UserRightProperties {

    // a List binds both "1,2" and a YAML list
    private List<String> adminRoleIds = new ArrayList<>();

    public List<String> getAdminRoleIds() {
        return adminRoleIds;
    }

    public void setAdminRoleIds(List<String> adminRoleIds) {
        this.adminRoleIds = adminRoleIds == null ? new ArrayList<>() : adminRoleIds;
    }

    /**
     * 管理员角色id，逗号分隔；未设置时为空串（调用方不判空）
     */
    public String getAdminRoleId() {
        return String.join(",", adminRoleIds);
    }
}
