/*
 * Plays one-shot effects as ordinary actors: spawn puts an effect actor into a free CGame slot and
 * records it in one of 15 tracking slots, with an optional owner to follow. CGame calls update
 * once a tick after the actors, to follow owners and end finished loops, and calls clear before
 * each scene loads.
 */
package unnamed;

import game.CGame;

public final class EffectHandler {
   // The params row of an effect: type 9, visible (16), no pickup, animation 4; field 7, the
   // frame group, is the effect id.
   private static short[] template = new short[]{9, 0, 16, 0, 0, -1, 4, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * effects[i] and owners[i] pair up; owners[i] is null for an effect that stays where it
    * spawned.
    */
   private static Actor[] effects = new Actor[15];
   private static Actor[] owners = new Actor[15];

   // Plays one loop of effect id at the owner; follow keeps it on the owner while it plays.
   public static void spawn(Actor owner, short id, boolean follow) {
      // The one template row is reused: field 7 is set on each call before spawnActor reads it.
      template[7] = id;
      Actor effect = CGame.spawnActor(template, owner.posX, owner.posY, (byte)0);

      // Nothing is tracked when spawnActor finds no free slot and gives null.
      for(int i = 0; effect != null && i < effects.length; ++i) {
         if(effects[i] == null) {
            effects[i] = effect;
            owners[i] = follow ? owner : null;
            break;
         }
      }

   }

   /**
    * Runs once a play tick after the actors: an effect on the last tick of its loop gets flag
    * 128, so CGame drops it next tick; the others are moved onto their owners.
    */
   public static void update() {
      for(int i = 0; i < effects.length; ++i) {
         Actor effect = effects[i];
         if(effect != null) {
            if(owners[i] != null) {
               // The effect is moved before the last-frame check, so it follows its owner through
               // its final frame.
               effect.setPosition(owners[i].posX, owners[i].posY);
            }

            if(GameTables.animations[effect.spriteIndex].isLastFrame(effect.groupId, effect.animState)) {
               effect.addFlags(128);
               // The tracking slot is freed now, while the actor stays in CGame's array until its
               // flag is seen.
               effects[i] = null;
               owners[i] = null;
            }
         }
      }

   }

   public static void clear() {
      for(int i = 0; i < effects.length; ++i) {
         effects[i] = null;
         owners[i] = null;
      }

   }
}
