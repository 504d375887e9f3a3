// Stand-in for the maker's signed-in user record.
package com.garralin.adf.dms.config.dto.user;

import lombok.Data;

@Data
public class LoginUserInfo {

    private String userId;

    private String userName;

    /** 角色id，逗号分隔 */
    private String roleId;

    private Boolean tenantAdmin;

    private String requestRemoteAddr;

    private String requestUserAgent;
}
