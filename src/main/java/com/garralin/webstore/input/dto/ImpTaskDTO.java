/*
 * Carries one import task to the API, adding to the task row's own properties values worked out
 * for display: progress percentage, elapsed time, a page of units and two result summaries.
 */
package com.garralin.webstore.input.dto;

import com.garralin.adf.gis.basic.PageList;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

/**
 * The ImpTask properties are filled by BeanUtils.copyProperties, so their names and types follow
 * ImpTask; status stays Integer for the cache conditions that read it.
 */
@Data
@ApiModel(value = "入库任务对象")
public class ImpTaskDTO {

    @ApiModelProperty(value = "任务id")
    private Long id;

    @ApiModelProperty(value = "任务名称")
    private String name;

    @ApiModelProperty(value = "描述")
    private String desc;

    @ApiModelProperty(value = "入库方案id")
    private Long schemaId;

    @ApiModelProperty(value = "任务基本参数")
    private String sourceParams;

    @ApiModelProperty(value = "任务运行时参数")
    private String settingParams;

    @ApiModelProperty(value = "任务类型")
    private String taskType;

    @ApiModelProperty(value = "创建时间")
    private Date createTime;

    @ApiModelProperty(value = "创建人")
    private String createUser;

    @ApiModelProperty(value = "任务状态")
    private Integer status;

    @ApiModelProperty(value = "数据总数")
    private Long progTotal;

    @ApiModelProperty(value = "成功数")
    private Long progSuccess;

    @ApiModelProperty(value = "失败数")
    private Long progFail;

    @ApiModelProperty(value = "开始时间")
    private Date startTime;

    @ApiModelProperty(value = "结束时间")
    private Date endTime;

    @ApiModelProperty(value = "失败信息")
    private String failMsg;

    /**
     * This property and those below have no counterpart in ImpTask, so copyProperties leaves them
     * null and they must be filled separately.
     */
    @ApiModelProperty(value = "进度（百分比）")
    private Integer progress;

    @ApiModelProperty(value = "已耗时")
    private String timeCost;

    /**
     * Holds one page of the task's tree nodes, not the whole tree, so a task with many units is
     * returned in parts.
     */
    @ApiModelProperty(value = "数据单元列表")
    private PageList<ImpTaskItemDTO> units;

    @ApiModelProperty(value = "数据单元入库结果")
    private String unitImportResult;

    @ApiModelProperty(value = "图层数据入库结果")
    private String dataImportResult;
}
