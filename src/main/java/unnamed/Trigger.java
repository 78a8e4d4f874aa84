/*
 * Trigger is a helper actor picked by sprite type. Type 100 retries pickup activation on each
 * update. Type 104 moves CGame.scrollSpeed one unit per update toward extraParams[0] and finishes
 * once it matches.
 */
package unnamed;

import game.CGame;

public final class Trigger extends Actor {
   @Override
   public final void init(short[] params) {
      super.init(params);
      switch(super.spriteType) {
      case 104:
         super.extraParams = new short[2];
         System.arraycopy(params, 15, super.extraParams, 0, 2);
         return;
      default:
      }
   }

   @Override
   public final boolean update() {
      switch(super.spriteType) {
      case 100:
         this.tryPickup();
         break;
      case 104:
         // move the scroll speed one step towards the target value
         if(CGame.scrollSpeed == super.extraParams[0]) {
            super.finish();
         } else if(CGame.scrollSpeed < super.extraParams[0]) {
            ++CGame.scrollSpeed;
         } else {
            --CGame.scrollSpeed;
         }
      }

      // Every type reports true, so the base update logic never runs.
      return true;
   }
}
