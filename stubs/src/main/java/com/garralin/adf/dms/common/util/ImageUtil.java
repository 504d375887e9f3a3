// Stand-in for the maker's image helpers: edge transparency test and overlay, with java.awt.
package com.garralin.adf.dms.common.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * 把 top 叠加在 bottom 上，结果为 top 的大小
     */
    public static BufferedImage combineImage(BufferedImage top, BufferedImage bottom) {
        BufferedImage result = new BufferedImage(top.getWidth(), top.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = result.createGraphics();
        graphics.drawImage(bottom, 0, 0, null);
        graphics.drawImage(top, 0, 0, null);
        graphics.dispose();
        return result;
    }

    /**
     * 图像四边有不完全不透明的像素时返回 true
     */
    public static boolean hasTransparentBounds(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        for (int x = 0; x < width; x++) {
            if (isTransparent(image, x, 0) || isTransparent(image, x, height - 1)) {
                return true;
            }
        }
        for (int y = 0; y < height; y++) {
            if (isTransparent(image, 0, y) || isTransparent(image, width - 1, y)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTransparent(BufferedImage image, int x, int y) {
        return (image.getRGB(x, y) >>> 24) < 0xFF;
    }
}
