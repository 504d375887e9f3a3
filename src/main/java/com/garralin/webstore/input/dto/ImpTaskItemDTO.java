package com.garralin.webstore.input.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A node of the task tree: a task unit (with its data items as children) or a data item. The
 * shared properties are filled by BeanUtils.copyProperties from ImpTaskDataUnit or ImpTaskData.
 */
@Data
@ApiModel(value = "入库任务数据单元或数据对象")
public class ImpTaskItemDTO {

    @ApiModelProperty(value = "id")
    private Long id;

    @ApiModelProperty(value = "任务id")
    private Long taskId;

    @ApiModelProperty(value = "节点类型：TaskItemTypeEnum")
    private Integer type;

    @ApiModelProperty(value = "节点key")
    private String key;

    @ApiModelProperty(value = "名称")
    private String name;

    @ApiModelProperty(value = "状态")
    private Integer status;

    @ApiModelProperty(value = "数据总数")
    private Long progTotal;

    @ApiModelProperty(value = "成功数")
    private Long progSuccess;

    @ApiModelProperty(value = "失败数")
    private Long progFail;

    @ApiModelProperty(value = "进度（百分比）")
    private Integer progress;

    @ApiModelProperty(value = "开始时间")
    private Date startTime;

    @ApiModelProperty(value = "结束时间")
    private Date endTime;

    @ApiModelProperty(value = "已耗时")
    private String timeCost;

    @ApiModelProperty(value = "失败信息")
    private String failMsg;

    @ApiModelProperty(value = "下级数据")
    private List<ImpTaskItemDTO> children;
}
