/*
 * Thin service over the plugin DAO that lists plugins by group and keyword, returns every plugin,
 * or fetches one plugin by primary key.
 */
package com.garralin.webstore.input.service;

import com.garralin.webstore.input.dao.ImpPluginDao;
import com.garralin.webstore.input.entity.ImpPlugin;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ImpPluginService {

    @Resource
    private ImpPluginDao pluginDao;

    public List<ImpPlugin> list(String group, String keyword) {
        return pluginDao.selectByKeyword(group,keyword);
    }

    public List<ImpPlugin> all() {
        return pluginDao.selectAll();
    }

    /**
     * There is no existence check here; the DAO result for the id is returned unchanged.
     */
    public ImpPlugin getDetail(Long id) {
        ImpPlugin impPlugin = pluginDao.selectByPrimaryKey(id);
        return impPlugin;
    }
}
