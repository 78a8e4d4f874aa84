/*
 * Keeps one static line of text and, while it is set, draws it in a dark 220 by 40 box at 10, 24,
 * wrapped and centred 4 pixels below the box top.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.ImageUtil;

/**
 * One line shown over play until show(null) hides it.
 */
public final class Dialog
{
    static String text = null;

    private static short[] rect = { 10, 24, 220, 40 };

    public static void show(String s)
    {
        text = s;
    }

    public static void draw(Graphics g)
    {
        if(text != null)
        {
            g.setColor(0x000040);
            g.fillRect(rect[0], rect[1], rect[2], rect[3]);
            ImageUtil.drawWrapped(g, text, (short)4, rect, Graphics.TOP | Graphics.HCENTER, 0xffffffff);
        }
    }
}
