/*
 * Carries the editable settings of an existing task, identified by taskId: its name, description,
 * the strategy for data that already exists and whether indexes are created automatically.
 */
package com.garralin.webstore.input.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@ApiModel(value = "入库任务编辑对象")
public class ImpTaskEditDTO {

    @ApiModelProperty(value = "任务id")
    private Long taskId;

    @ApiModelProperty(value = "任务名称")
    private String name;

    @ApiModelProperty(value = "描述")
    private String desc;

    @ApiModelProperty(value = "重复数据处理策略：DataDuplicateStrategyEnum")
    private Integer dataDuplicateStrategy;

    @ApiModelProperty(value = "是否自动创建索引")
    private Boolean autoCreateIndex;
}
