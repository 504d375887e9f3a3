// Stand-in for the maker's shared constants: the 1/0 flags stored for yes/no values.
package com.garralin.adf.dms.common.constant;

public class ConstantsValue {

    private ConstantsValue() {
    }

    public static final Long TRUE_VALUE = 1L;

    public static final Long FALSE_VALUE = 0L;
}
