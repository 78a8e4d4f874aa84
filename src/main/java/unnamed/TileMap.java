/*
 * Reads a scene map's size and keeps its width in pixels.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap {
   public int pixelWidth;

   // /bin/map<scene>.bin holds the map's width in tiles and the tile width.
   public static TileMap load(byte scene) throws IOException {
      DataInputStream in = GameTables.openStream("/bin/map" + scene + ".bin");
      TileMap map = new TileMap();
      // Java reads the operands left to right, tiles first; 30 tiles of 16 pixels give 480.
      map.pixelWidth = in.readShort() * in.readShort();
      in.close();
      return map;
   }
}
