// Stand-in for the maker's sign-in service: the user comes from request headers set by the gateway.
package com.garralin.adf.dms.config.service;

import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import org.springframework.stereotype.Service;

import javax.servlet.http.HttpServletRequest;

@Service
public class LoginUserService {

    private static final String HEADER_USER_NAME = "X-User-Name";
    private static final String HEADER_USER_ID = "X-User-Id";
    private static final String HEADER_USER_ROLES = "X-User-Roles";

    /**
     * 从请求头构造当前用户；没有 X-User-Name 时返回 null
     */
    public LoginUserInfo getUserInfo(HttpServletRequest request) {
        String userName = request.getHeader(HEADER_USER_NAME);
        if (StringUtil.isEmpty(userName)) {
            return null;
        }
        LoginUserInfo userInfo = new LoginUserInfo();
        userInfo.setUserName(userName);
        userInfo.setUserId(request.getHeader(HEADER_USER_ID));
        userInfo.setRoleId(request.getHeader(HEADER_USER_ROLES));
        return userInfo;
    }
}
