/*
 * Collects soft key presses as bits between clears; CGame sets them from keyPressed and reads and
 * clears them each play tick.
 */
package unnamed;

public final class KeyInput {
   private static int pressed;

   // The left soft key (-6) is 4096 and the right one (-7) 8192.
   public static void press(int keyCode) {
      // Other key codes are ignored.
      if(keyCode == -6) {
         pressed |= 4096;
      } else if(keyCode == -7) {
         pressed |= 8192;
      }

   }

   public static boolean isPressed(int mask) {
      return (pressed & mask) != 0;
   }

   public static void clear() {
      pressed = 0;
   }
}
