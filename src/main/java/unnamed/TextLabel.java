/*
 * Draws text anchored inside UI element boxes from a table given through setElements, which must
 * come before any draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel {
   private static short[][][] elements;

   public static void setElements(short[][][] elements) {
      TextLabel.elements = elements;
   }

   /**
    * Draws text at the anchor point of the element's box, anchored there the same way.
    */
   public static void draw(Graphics g, String text, int group, int index, int anchor, int colour) {
      short[] e = elements[group][index];
      // Fields 9 to 12 of an element are its box's x, y, width and height: box 10, 20, 100, 30
      // gives 60, 35 with HCENTER | VCENTER and 10, 20 with TOP | LEFT.
      int x = e[9] + ((anchor & Graphics.HCENTER) != 0 ? e[11] >> 1 : (anchor & Graphics.RIGHT) != 0 ? e[11] : 0);
      int y = e[10] + ((anchor & Graphics.VCENTER) != 0 ? e[12] >> 1 : (anchor & Graphics.BOTTOM) != 0 ? e[12] : 0);
      TextUtil.drawText(g, text, x, y, anchor, colour);
   }
}
