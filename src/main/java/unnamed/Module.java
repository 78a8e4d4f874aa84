/*
 * Draws frames cut from one image: load reads the frame rectangles and the image, and draw cuts a
 * frame out with drawRegion and one of eight transforms. GameTables loads each module once, on the
 * first animation that uses it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One image and its frames, read from /bin/m<id>.bin: a frame count, then x, y, width and height
 * of each frame in the image /img/m<id>.png.
 */
public final class Module {
   // The transform codes of AnimationData: 0 none, 1 rot 90, 2 rot 180, 3 rot 270, 4 mirror,
   // 5 mirror+180, 6 mirror+90, 7 mirror+270.
   private static final int[] transforms = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270};
   private Image image;
   private short[] frames;

   public static Module load(int id) {
      try {
         DataInputStream in = GameTables.openStream("/bin/m" + id + ".bin");
         Module module = new Module();
         // The count is read as frames and stored as four shorts each, so 3 frames read 12 shorts.
         module.frames = new short[in.readShort() << 2];

         for(int i = 0; i < module.frames.length; ++i) {
            module.frames[i] = in.readShort();
         }

         in.close();
         // The image loads after the frame data; if it is missing, loadImage gives null and the
         // module is still returned.
         module.image = ImageUtil.loadImage("m" + id);
         return module;
      } catch (Exception e) {
         // Any read error gives null, which GameTables treats as not loaded.
         e.printStackTrace();
         return null;
      }
   }

   public final int getWidth(int frame) {
      // Frame 2's rectangle is frames[8..11]: x, y, width, height.
      return this.frames[(frame << 2) + 2];
   }

   public final int getHeight(int frame) {
      return this.frames[(frame << 2) + 3];
   }

   public final void draw(Graphics g, int frame, int x, int y, int anchor, int transform) {
      int i = frame << 2;
      // transform must be 0 to 7, since it indexes the table above.
      g.drawRegion(this.image, this.frames[i], this.frames[i + 1], this.frames[i + 2], this.frames[i + 3], transforms[transform], x, y, anchor);
   }
}
