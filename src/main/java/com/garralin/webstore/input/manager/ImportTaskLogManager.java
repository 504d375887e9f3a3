/*
 * Sends each task log message to the SLF4J logger at the matching level and inserts it as an
 * ImpLog row tied to a task, an item type and an item id. Stored logs are read back by item type
 * and id.
 */
package com.garralin.webstore.input.manager;

import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.constant.TaskLogLevelEnum;
import com.garralin.webstore.input.dao.ImpLogDao;
import com.garralin.webstore.input.dto.ImpTaskLogDTO;
import com.garralin.webstore.input.entity.ImpLog;
import com.garralin.webstore.input.plugin.event.ImportLogEventArgs;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ImportTaskLogManager {

    private static final Logger log = LoggerFactory.getLogger(ImportTaskLogManager.class);

    @Resource
    private ImpLogDao taskLogDao;

    /**
     * Shortcut that always logs at Info level.
     */
    private void writeLog(Long taskId, TaskItemTypeEnum itemTypeEnum, Long itemId, String content) {
        writeLog(taskId, itemTypeEnum, itemId, TaskLogLevelEnum.Info, content);
    }

    public void writeLog(Long taskId, ImportLogEventArgs eventArgs) {
        writeLog(taskId,eventArgs.getItemType(),eventArgs.getItemId(),eventArgs.getLevel(),eventArgs.getMessage());
    }

    public void writeLog(Long taskId, TaskItemTypeEnum itemTypeEnum, Long itemId, TaskLogLevelEnum logLevelEnum, String content) {
        //写入日志文件
        switch (logLevelEnum) {
            case Error:
                log.error(content);
                break;
            case Warning:
                log.warn(content);
                break;
            case Info:
                log.info(content);
                break;
            // Any enum constant other than Error, Warning and Info is logged at info level.
            default:
                log.info(content);
                break;
        }
        //写入数据库
        ImpLog impLog = new ImpLog();
        impLog.setTaskId(taskId);
        impLog.setRefId(itemId);
        // Enum values are narrowed to short for the level and type columns.
        impLog.setLevel((short) logLevelEnum.getValue());
        impLog.setType((short) itemTypeEnum.getValue());
        // Records the time of insertion, not the time the event was raised.
        impLog.setTime(new Date());
        impLog.setContent(content);

        taskLogDao.insert(impLog);
    }

    public List<ImpTaskLogDTO> getTaskLog(Long id, TaskItemTypeEnum type){
        // The DAO takes the type value first and the item id second.
        return taskLogDao.selectLogs(type.getValue(), id);
    }

}
