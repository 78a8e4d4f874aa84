/*
 * Holds shared game values and the actor whose event runs; activate starts an event by flagging
 * the actor 2048 and showing its scene string as the dialog.
 */
package unnamed;

import game.CGame;
import game.Dialog;

public final class GameVars {
   // values[6] is 1 once a charge has succeeded.
   public static int[] values = new int[10];
   // The actor whose event runs; CGame clears it when the dialog is closed.
   public static Actor current;

   public static void activate(Actor actor) {
      current = actor;
      actor.addFlags(2048);
      // Needs a loaded scene, whose strings pickupId indexes.
      Dialog.show(CGame.scene.strings[actor.pickupId]);
   }
}
