/*
 * Loads resources and images from the jar and draws wrapped text through TextUtil.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
   public static InputStream openStream(String path) {
      // Gives null when the resource is missing.
      return ImageUtil.class.getResourceAsStream(path);
   }

   public static Image loadImage(String name) {
      try {
         return Image.createImage("/img/" + name + ".png");
      } catch (Exception e) {
         // A missing or broken image is logged, and null comes back instead of an exception.
         Log.warn("image " + name + ": " + e);
         return null;
      }
   }

   /**
    * Wraps text to rect's width, '|' breaks a line, and draws the lines from rect's top plus top
    * at the anchor's side of rect. Returns the text's height.
    */
   public static int drawWrapped(Graphics g, String text, short top, short[] rect, int anchor, int colour) {
      // With rect 10, 24, 220, 40, HCENTER draws at x 120, RIGHT at 230, and any other anchor at
      // 10.
      int x = (anchor & Graphics.HCENTER) != 0 ? rect[0] + (rect[2] >> 1) : (anchor & Graphics.RIGHT) != 0 ? rect[0] + rect[2] : rect[0];
      int lineHeight = FontRenderer.fontSize + 2;
      int height = 0;
      int start = 0;

      // i runs one past the end so the last line is drawn. A character joins the line while the
      // line still fits; a '|' or an overflow draws the line up to i, and the next line starts
      // after the '|' but at the overflowing character.
      for(int i = 0; i <= text.length(); ++i) {
         boolean end = i == text.length() || text.charAt(i) == '|';
         if(!end && TextUtil.measureText(text.substring(start, i + 1)) <= rect[2]) {
            continue;
         }

         if(i > start) {
            TextUtil.drawText(g, text.substring(start, i), x, rect[1] + top + height, anchor, colour);
         }

         // Every break adds a line height, drawn or not: "ab|c" draws two lines and returns 2 ×
         // (fontSize + 2), and an empty text still returns one line height.
         height += lineHeight;
         start = end ? i + 1 : i;
      }

      return height;
   }
}
