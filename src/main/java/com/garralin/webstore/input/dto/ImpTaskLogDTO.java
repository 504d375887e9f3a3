/*
 * API view of one task log line; refId together with type identifies the task, unit or data item
 * the line belongs to, and level and type hold enum codes as integers.
 */
package com.garralin.webstore.input.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

@Data
@ApiModel(value = "入库任务日志对象")
public class ImpTaskLogDTO {

    @ApiModelProperty(value = "日志id")
    private Long id;

    @ApiModelProperty(value = "任务id")
    private Long taskId;

    @ApiModelProperty(value = "关联对象id")
    private Long refId;

    @ApiModelProperty(value = "日志级别：TaskLogLevelEnum")
    private Integer level;

    @ApiModelProperty(value = "关联对象类型：TaskItemTypeEnum")
    private Integer type;

    @ApiModelProperty(value = "时间")
    private Date time;

    @ApiModelProperty(value = "日志内容")
    private String content;
}
