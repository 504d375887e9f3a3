// Stand-in for the maker's file model node: the package key (a folder, a file or a zip archive, by name pattern) or one file of the package with its property.
package com.garralin.adf.dms.config.filemodel;

import cn.hutool.core.text.AntPathMatcher;
import lombok.Data;

import java.util.Locale;

@Data
public class DatumModelDataObject {

    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    private String name;

    /** see FileModelNodeTypeEnum */
    private Integer nodeType;

    /** 名称通配符，* 与 ?，不区分大小写 */
    private String pattern;

    /** 包内文件：数据包是否必须含有 */
    private boolean required;

    /** 包内文件：匹配的文件带上的属性，如 CKMetaFile */
    private String property;

    public boolean matches(String fileName) {
        return MATCHER.match(pattern.toLowerCase(Locale.ROOT), fileName.toLowerCase(Locale.ROOT));
    }
}
