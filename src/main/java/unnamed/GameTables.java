/*
 * Holds the static per-type tables that CGame and the actors index by actor type, plus the loaded
 * animations and modules. loadAnimation reads an animation's data, then loads every module it
 * marks as used that is not loaded yet, so a module shared by several animations is read once.
 */
package unnamed;

import java.io.DataInputStream;

public final class GameTables {
   // Start of each scene in scenes.bin.
   public static int[] sceneOffsets = new int[]{0, 394};
   // Per actor type: 0 background, 1 scene switch point, 2 focus NPC, 3 player, 4 boss, 5 patrol,
   // 6 scroll speed trigger, 7 dialog trigger, 8 boss drop, 9 effect.
   private static byte[] typeFlags = new byte[]{2, 8, 16, 0, 1, 1, 0, 0, 0, 0};
   // How many places a type appears in; 0 marks the one actor that appears once, the player.
   public static byte[] actorCounts = new byte[]{2, 1, 1, 0, 2, 2, 1, 1, 1, 1};
   // The class of each type, see CGame.createActor: 2 Boss, 3 PatrolActor, 100 and 104 Trigger.
   public static short[] spriteTypes = new short[]{0, 0, 0, 1, 2, 3, 104, 100, 2, 0};
   // Attribute 1: touching the player hurts it.
   public static byte[] spriteAttrs = new byte[]{0, 0, 0, 0, 1, 1, 0, 0, 0, 0};
   // 1 the UI, 2 the player, 3 the enemies, 4 drops and effects.
   public static AnimationData[] animations = new AnimationData[5];
   public static Module[] modules = new Module[6];

   public static DataInputStream openStream(String path) {
      // getResourceAsStream gives null for a missing file, and the wrapped stream then fails on
      // its first read.
      return new DataInputStream(ImageUtil.openStream(path));
   }

   public static boolean testFlag(int type, int mask) {
      // For example, testFlag(1, 8) is true, because type 1's flags are 8.
      return (typeFlags[type] & mask) != 0;
   }

   public static void loadAnimation(short id) {
      try {
         DataInputStream in = openStream("/bin/a" + id + ".bin");
         animations[id] = AnimationData.read(in);
         in.close();
      } catch (Exception e) {
         // On a failed read the error is printed, animations[id] keeps its old value (null at
         // first), and no modules load.
         e.printStackTrace();
         return;
      }

      // One bit per module in 64-bit words: 6 modules need (6 + 63) >> 6 = 1 word.
      long[] used = new long[(modules.length + 63) >> 6];
      animations[id].markUsed(used);

      for(int i = 0; i < modules.length; ++i) {
         // Module 5 is word 5 >> 6 = 0, bit 5 & 63 = 5. A module that failed to load stays null
         // and is tried again by the next animation that uses it.
         if(modules[i] == null && (used[i >> 6] & 1L << (i & 63)) != 0) {
            modules[i] = Module.load(i);
         }
      }

   }
}
