/*
 * Settings bean for map-sheet import; Lombok @Data generates accessors for each field, while the
 * hand-written getYear takes the place of the generated year getter.
 */
package com.garralin.webstore.input.plugin.frame;

import cn.hutool.core.date.DateUtil;

import com.garralin.webstore.input.plugin.meta.MetaTableDirection;

import lombok.Data;

import java.util.Date;

@Data
public class FrameImportSettingParams {
    /**
     * 年份(日期)
     */
    private String year;
    /**
     * 图幅数据导入策略
     */
    private FrameImportStrategyEnum frameImportStrategy;
    /**
     * 元数据文件目录
     */
    private String metadataFolder;
    /**
     * 元数据的 字段值 和字段名称 对应方向
     */
    private MetaTableDirection metaTableDirection;
    /**
     * 是否添加后缀
     */
    private Boolean isAddPostStr;
    /**
     * 给图幅号添加后缀
     */
    private String addPostStr;
    /**
     * 是否删除后缀
     */
    private Boolean isDeletePostStr;
    /**
     * 图幅号删除后缀的长度
     */
    private Integer deletePostLength;
    /**
     * 图幅号截取方式：n 取前n位，-n 取后n位，a,b 取第a到第b位
     */
    private String frameNameSlice;

    /**
     * A 4-character value such as 2020 is returned as is; anything else is parsed with Hutool
     * DateUtil and reformatted as yyyy-MM-dd, so a date of 5 March 2020 comes back as 2020-03-05.
     * On a parse failure the stack trace is printed and the raw value returned.
     */
    public String getYear() {
        if(year.length()==4) return year;
        try{
            Date date= DateUtil.parse(year);

            return DateUtil.format(date,"yyyy-MM-dd");
        }catch (Exception e){
            e.printStackTrace();
        }
        return year;
    }
}
