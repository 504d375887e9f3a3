/*
 * Request body for creating an import task, documented for Swagger. It carries the name, type,
 * description, the schema to use, two parameter strings and a flag for whether to start the task
 * at once.
 */
package com.garralin.webstore.input.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@ApiModel(value = "入库任务创建对象")
public class ImpTaskCreateDTO {

    @ApiModelProperty(value = "任务名称")
    private String name;

    @ApiModelProperty(value = "任务类型，默认为0，可扩展")
    private String taskType;

    @ApiModelProperty(value = "描述")
    private String desc;

    @ApiModelProperty(value = "入库方案id")
    private Long schemaId;

    @ApiModelProperty(value = "任务基本参数")
    private String sourceParams;

    @ApiModelProperty(value = "任务运行时参数")
    private String settingParams;

    @ApiModelProperty(value = "是否开始执行任务")
    private Boolean startTask;

    /**
     * Unlike the other fields it has no Swagger property annotation, so it does not appear in the
     * documented model.
     */
    private String createUser;
}
