/*
 * Wraps the tile record entity with persistence through ImpDataTileDao. A tile can insert or
 * delete itself, be loaded by id, or be loaded together with every tile of a task, each time as
 * new ImportTile objects filled by copying entity properties.
 */
package com.garralin.webstore.input.plugin.data;

import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.webstore.input.dao.ImpDataTileDao;
import com.garralin.webstore.input.entity.ImpDataTile;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * @className: ImportTile
 * @description: 导入瓦片
 */
public class ImportTile extends ImpDataTile implements IImportData {

    /**
     * Filled once at class initialisation from SpringContextUtil, so the Spring context must
     * provide the bean before ImportTile is first used.
     */
    private static ImpDataTileDao impDataTileDao = SpringContextUtil.getBean(ImpDataTileDao.class);

    public ImportTile(){
    }

    /**
     * 插入一条数据
     * @return
     */
    @Override
    public boolean insert(){
        // Reports true once the DAO returns; DAO exceptions propagate.
        impDataTileDao.insert(this);

        return true;
    }

    public boolean delete(){
        // Deletes by this object's id, so the id must be set first.
        impDataTileDao.deleteByPrimaryKey(getId());

        return true;
    }

    public static ImportTile getImportData(Long id){
        // Null when no row has this id.
        ImpDataTile entity =  impDataTileDao.selectByPrimaryKey(id);

        if (entity != null) {
            ImportTile importTile = new ImportTile();
            BeanUtils.copyProperties(entity, importTile);
            return importTile;
        }
        return null;
    }

    public static List<ImportTile> getAllImportData(Long taskId){
        List<ImpDataTile> entityList = impDataTileDao.selectByTaskId(taskId);

        // Never returns null: a null or empty DAO result gives a new empty list, otherwise each
        // entity becomes its own ImportTile copy.
        if(entityList !=null && entityList.size()>0){
            return ListUtil.convertAll(entityList, (entity) -> {
                ImportTile importTile = new ImportTile();
                BeanUtils.copyProperties(entity, importTile);
                return importTile;
            });
        }

        return new ArrayList<>();
    }
}
