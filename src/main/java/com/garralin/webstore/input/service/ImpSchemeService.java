/*
 * Manages import schemes: paged listing, type listing, detail, save and delete, all through the
 * schema DAO. The current user is read from the servlet request bound to the thread, so listing
 * and type lookup need an active web request. A user whose id is "admin" or who passes isAdmin is
 * not filtered; other users are filtered by user name in the DAO query. Negative ids mark system
 * schemes, which listing can move to the front and delete refuses. Detail and save attach the
 * matching plugin from the plugin service.
 */
package com.garralin.webstore.input.service;

import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.properties.UserRightProperties;
import com.garralin.adf.dms.config.service.LoginUserService;
import com.garralin.webstore.input.dao.ImpSchemaDao;
import com.garralin.webstore.input.dto.ImpSchemaDTO;
import com.garralin.webstore.input.entity.ImpPlugin;
import com.garralin.webstore.input.entity.ImpSchema;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class ImpSchemeService {

    private static final Logger log = LoggerFactory.getLogger(ImpSchemeService.class);
    @Resource
    private ImpSchemaDao impSchemaDao;
    @Resource
    private ImpPluginService pluginService;

    @Resource
    private LoginUserService loginUserService;
    @Resource
    private UserRightProperties userRightProperties;

    /**
     * 方案列表
     * @param pageIndex
     * @param rows
     * @param type
     * @param keyword
     */
    public PageInfo<ImpSchemaDTO> listSchema(int pageIndex, int rows, String type, String keyword, Boolean withGeneral, Boolean withPlugin) {
        LoginUserInfo userInfo = getUserInfo();
        Assert.notNull(userInfo, "未获取到登录用户");
        // PageHelper pages are 1-based, so pageIndex 0 with rows 20 asks for page 1 (rows 1–20).
        // startPage applies to the next query run on this thread, so no other query may run before
        // selectByType.
        PageHelper.startPage(pageIndex+1, rows);
        // A null user name means the DAO applies no per-user filter.
        String userName = null;
        if (!"admin".equals(userInfo.getUserId()) && !isAdmin(userInfo)) {
            userName =  userInfo.getUserName();
        }
        List<ImpSchema> impSchemaList = impSchemaDao.selectByType(type, keyword, withGeneral, userName);
        PageInfo pageInfo = new PageInfo(impSchemaList);
        // The total is taken from the raw DAO result, which still carries paging data; the
        // converted list below loses it, so it is restored at the end.
        long total = pageInfo.getTotal();
        if(Boolean.TRUE.equals(withGeneral)){
            //如果包含系统方案， 需要把系统方案放到最前
            impSchemaList.sort((o1, o2) -> {
                // Only the current page is reordered. Positive ids compare equal, so they keep
                // their order. Negative ids sort by absolute value, and any negative id goes
                // before a non-negative one. For example, [5, -2, 3, -1] becomes [-1, -2, 5, 3].
                if(o1.getId()>0 && o2.getId()>0){
                    return 0;
                } else if(o1.getId()<0 && o2.getId()<0){
                    return  (int)Math.abs(o1.getId()) - (int)Math.abs(o2.getId());
                } else {
                    return o1.getId()<0 ? -1 : 1;
                }
            });
        }

        List<ImpSchemaDTO> result=new ArrayList<>();
        if(Boolean.TRUE.equals(withPlugin)){
            // All plugins are loaded once and matched in memory by pluginId, instead of querying
            // once per scheme.
            List<ImpPlugin> plugins = pluginService.all();
            result = ListUtil.convertAll(impSchemaList, impSchema -> {
                ImpSchemaDTO impSchemaDTO = new ImpSchemaDTO();
                BeanUtils.copyProperties(impSchema, impSchemaDTO);
                impSchemaDTO.setPlugin(ListUtil.find(plugins, plugin -> plugin.getId().equals(impSchema.getPluginId())));
                return  impSchemaDTO;
            });
        } else {
            result = ListUtil.convertAll(impSchemaList, impSchema -> {
                ImpSchemaDTO impSchemaDTO = new ImpSchemaDTO();
                BeanUtils.copyProperties(impSchema, impSchemaDTO);
                return  impSchemaDTO;
            });
        }

        PageInfo resultPage = new PageInfo(result);
        // A PageInfo built on a plain list would report the list size as its total, so the DAO
        // count is put back here.
        resultPage.setTotal(total);
        return  resultPage;
    }


    /**
     * 系统类型列表 数据权限隔离
     * @return
     */
    public List<String> getTypeList() {
        LoginUserInfo userInfo = getUserInfo();
        Assert.notNull(userInfo, "未获取到登录用户");
        // admin时,查询所有入库方案(系统方案、别人自定义方案、自己自定义方案)
        // 非admin时,不能查询到别人的自定义方案,可以查询到平台方案、自己的自定义方案
        if (!"admin".equals(userInfo.getUserId())  && !isAdmin(userInfo)) {
//          非admin不能查看别人的自定义方案，但可以查看方案类型
            return impSchemaDao.getTypeList(userInfo.getUserName());
        }else {
            return impSchemaDao.getTypeList(null);
        }
    }

    /**
     * 详情
     * @param id
     * @return
     */
    public ImpSchemaDTO getSchemaDetail(Long id) {
        ImpSchema impSchema = impSchemaDao.selectByPrimaryKey(id);
        Assert.notNull(impSchema, "入库方案不存在");
        ImpSchemaDTO impSchemaDTO = new ImpSchemaDTO();
        BeanUtils.copyProperties(impSchema, impSchemaDTO);
        impSchemaDTO.setPlugin(pluginService.getDetail(impSchema.getPluginId()));
        return impSchemaDTO;
    }

    public ImpSchemaDTO saveSchema(ImpSchema impSchema) {
        Long id = impSchema.getId();
        // A null id means insert. The creator defaults to "admin" and is replaced by the user name
        // when user info is available.
        if(id==null){
            LoginUserInfo userInfo = getUserInfo();
            impSchema.setCreateUser("admin");
            if(userInfo!=null){
                impSchema.setCreateUser(userInfo.getUserName());
            }
            impSchemaDao.insert(impSchema);
            // The id is read back from the entity after insert, so the final detail lookup uses
            // the new row's key.
            id = impSchema.getId();
        } else {
            ImpSchema impSchemaOld = impSchemaDao.selectByPrimaryKey(id);
            Assert.notNull(impSchemaOld, "入库方案已不存在");
            // This keeps the stored creator, so an update never changes who created the scheme.
            impSchema.setCreateUser(impSchemaOld.getCreateUser());
            impSchemaDao.updateByPrimaryKey(impSchema);
        }
        // The result is re-read from the DAO with its plugin attached, rather than echoing the
        // input.
        return getSchemaDetail(id);
    }

    public void deleteSchema(Long id){
        // Negative ids are system schemes. A null id fails when this comparison unboxes it.
        if(id<0){
            throw new RuntimeException("系统方案不允许删除");
        }
        impSchemaDao.deleteByPrimaryKey(id);
    }


    private LoginUserInfo getUserInfo() {
        LoginUserInfo userInfo = null ;
        // Any failure, including a missing request context, is logged and rethrown. Null is
        // returned only if the login service itself returns null.
        try {
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletRequest request = servletRequestAttributes.getRequest();
            userInfo = loginUserService.getUserInfo(request);
        } catch (Exception e) {
            log.error("获取用户信息失败:"+e.getMessage(), e);
            throw new RuntimeException("获取用户信息失败:"+e.getMessage(), e);
        }
        return  userInfo;
    }

    /**
     * 当前用户是否管理员
     *
     * @param userInfo 当前用户信息
     */
    public Boolean isAdmin(LoginUserInfo userInfo) {

        if (userInfo == null) {
            return false;
        }
        //租户管理员
        if (Boolean.TRUE.equals(userInfo.getTenantAdmin())) {
            return true;
        }

        String currentRoles = userInfo.getRoleId();
        // Wrapping the roles in commas makes contains match whole ids only. For roles "1,12",
        // checking admin role "2" looks for ",2," and does not match inside "12".
        currentRoles = "," + currentRoles + ",";

        String adminRoles = userRightProperties.getAdminRoleId();
        // A trailing comma is dropped, and empty entries such as the middle one in "1,,3" are
        // skipped in the loop.
        if (StringUtils.endsWith(adminRoles, ",")) {
            adminRoles = adminRoles.substring(0, adminRoles.length() - 1);
        }
        String[] adminRoleArr = adminRoles.split(",");
        for (int i = 0; i < adminRoleArr.length; i++) {
            if (!adminRoleArr[i].isEmpty() && currentRoles.contains("," + adminRoleArr[i] + ",")) {
                return true;
            }
        }

        return false;
    }
}
