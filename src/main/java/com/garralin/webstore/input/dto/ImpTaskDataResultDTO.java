/*
 * A node of a task's import result tree: it names a data item and its unit, holds counts and a
 * result text, and may nest further results under datas.
 */
package com.garralin.webstore.input.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

@Data
@ApiModel(value = "入库任务数据结果对象")
public class ImpTaskDataResultDTO {

    @ApiModelProperty(value = "唯一标识")
    private String uuid;

    @ApiModelProperty(value = "数据名称")
    private String name;

    @ApiModelProperty(value = "数据单元名称")
    private String unitName;

    /**
     * Same type as this class, so results can nest to any depth.
     */
    @ApiModelProperty(value = "下级数据结果")
    private List<ImpTaskDataResultDTO> datas;

    @ApiModelProperty(value = "结果信息")
    private String message;

    @ApiModelProperty(value = "数据总数")
    private Long totalCount;

    @ApiModelProperty(value = "成功数")
    private Long successCount;

    @ApiModelProperty(value = "结果：执行中、成功、失败、待执行")
    private String result;
}
