/*
 * Statistics of a task's import: the overall count and how many of them succeeded and failed.
 */
package com.garralin.webstore.input.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@ApiModel(value = "入库任务统计结果对象")
public class ImpTaskSataResultDTO {

    @ApiModelProperty(value = "总数")
    private Long count;

    @ApiModelProperty(value = "成功数")
    private Long success;

    @ApiModelProperty(value = "失败数")
    private Long error;
}
