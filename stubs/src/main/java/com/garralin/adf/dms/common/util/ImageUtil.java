// Stand-in for the maker's image helpers; placeholder for now.
package com.garralin.adf.dms.common.util;

import java.awt.image.BufferedImage;

public class ImageUtil {

    private ImageUtil() {
    }

    public static BufferedImage combineImage(BufferedImage bottom, BufferedImage top) {
        throw new UnsupportedOperationException("ImageUtil.combineImage 尚未实现");
    }

    public static boolean hasTransparentBounds(BufferedImage image) {
        throw new UnsupportedOperationException("ImageUtil.hasTransparentBounds 尚未实现");
    }
}
