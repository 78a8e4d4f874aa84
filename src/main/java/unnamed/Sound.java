/*
 * Plays WAV clips from the jar through the media API: play fires a sound effect once, and start
 * gives back the player for callers that keep it, such as SceneAudio's music.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {
   public static boolean enabled = true;

   public static void play(byte id) {
      start("/snd/s" + id + ".wav", 1);
   }

   /**
    * Starts the clip at path, looping it loops times (-1 for ever). Without a sound device the
    * failure is printed and null comes back.
    */
   public static Player start(String path, int loops) {
      try {
         Player player = Manager.createPlayer(ImageUtil.openStream(path), "audio/x-wav");
         // A loop count of 0 makes setLoopCount throw, which lands in the catch below and gives
         // null.
         player.setLoopCount(loops);
         player.start();
         return player;
      } catch (Exception e) {
         Log.warn("sound " + path + " not played: " + e.getMessage());
         return null;
      }
   }
}
