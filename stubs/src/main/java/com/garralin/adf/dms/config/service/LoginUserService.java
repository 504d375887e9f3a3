// Stand-in for the maker's sign-in service: the user comes from request headers set by the gateway.
package com.garralin.adf.dms.config.service;

import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import org.springframework.stereotype.Service;

import javax.servlet.http.HttpServletRequest;
import java.util.Arrays;
import java.util.stream.Collectors;

@Service
public class LoginUserService {

    public static final String HEADER_USER_NAME = "X-User-Name";
    public static final String HEADER_USER_ID = "X-User-Id";
    public static final String HEADER_USER_ROLES = "X-User-Roles";

    /**
     * 从请求头构造当前用户；没有请求或没有 X-User-Name 时返回 null
     */
    public LoginUserInfo getUserInfo(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String userName = request.getHeader(HEADER_USER_NAME);
        if (StringUtil.isEmptyOrWhiteSpace(userName)) {
            return null;
        }
        LoginUserInfo userInfo = new LoginUserInfo();
        userInfo.setUserName(userName.trim());
        String userId = request.getHeader(HEADER_USER_ID);
        userInfo.setUserId(StringUtil.isEmptyOrWhiteSpace(userId) ? null : userId.trim());
        String roles = request.getHeader(HEADER_USER_ROLES);
        if (!StringUtil.isEmptyOrWhiteSpace(roles)) {
            // normalised to "a,b" because the admin check matches ",id," inside ",roles,"
            userInfo.setRoleId(Arrays.stream(roles.split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .collect(Collectors.joining(",")));
        }
        return userInfo;
    }
}
