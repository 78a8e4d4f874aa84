/*
 * TextUtil wraps FontRenderer, using one shared argument buffer. init must run before drawText
 * because it creates that buffer; each draw overwrites slots 0-3 and 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextUtil {
    private static int[] args;

    public static final short measureText(String text) {
        return FontRenderer.measureText(text);
    }

    public static final void init() {
        FontRenderer.loadFont();
        args = new int[6];
    }

    public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int color) {
        args[5] = 0;
        args[0] = x;
        args[1] = y;
        args[2] = anchor;
        args[3] = color;
        FontRenderer.drawText(graphics, text, args);
    }
}
