/*
 * Boss is an actor that either chases the player or walks up to three paths in order, repeating
 * the set a given number of times. It also deals contact damage and may drop an item when it dies.
 * Its settings come from params 15-26 in extraParams: 2 linked actor, 3 chase mode, 4 scroll flag,
 * 5 drop value, 6-8 path ids, 9 repeat count, 10 level, 11 stat table.
 */
package unnamed;

import game.CGame;

public final class Boss extends Actor {
   private byte phase;

   @Override
   public final void onKilled() {
      // A non-negative extraParams[2] indexes another actor that is killed along with this one.
      if(super.extraParams[2] >= 0) {
         CGame.actors[super.extraParams[2]].onKilled();
      }

      super.onKilled();
   }

   @Override
   public final void init(short[] params) {
      super.init(params);
      super.extraParams = new short[12];
      System.arraycopy(params, 15, super.extraParams, 0, 12);
      if(super.extraParams[3] == 0) {
         this.phase = 0;
         // Path mode starts at phase 0 with the first path, and flag 1024 marks that a path is
         // active.
         super.pathId = super.extraParams[6];
         super.addFlags(1024);
      }

      super.statId = super.extraParams[10];
      super.moveSpeed = super.extraParams[11];
      // Per-tick movement speeds come from the raw entry of animation part 0.
      super.speedX = GameTables.animations[super.spriteIndex].getPartPrimary(0);
      super.speedY = GameTables.animations[super.spriteIndex].getPartSecondary(0);
   }

   @Override
   public final boolean update() {
      this.applyKeyFrameEffects();
      if(super.update()) {
         this.updateBounds();
         return true;
      } else {
         if(super.extraParams[3] != 0) {
            // follow the player
            int dx = CGame.player.posX - super.posX;
            int dy = CGame.player.posY - super.posY;
            // The boss moves a fixed step on each axis, so it can overshoot when the player is
            // closer than one step.
            if(dx != 0) {
               super.posX += dx > 0?super.speedX:-super.speedX;
            }

            if(dy != 0) {
               super.posY += dy > 0?super.speedY:-super.speedY;
            }
         } else {
            if(super.extraParams[4] == 0) {
               super.posY += CGame.scrollSpeed;
            }

            if(super.hasFlag(1024) && super.moveAlongPath(true)) {
               // skip to the next valid path
               while(this.phase < 3) {
                  ++this.phase;
                  if(super.extraParams[this.phase + 6] >= 0) {
                     break;
                  }
               }

               if(this.phase < 3) {
                  super.pathId = super.extraParams[this.phase + 6];
               } else if(super.extraParams[9] != 0) {
                  --super.extraParams[9];
                  this.phase = 0;
                  super.pathId = super.extraParams[6];
                  // The restarted path takes its first step in this same update.
                  super.moveAlongPath(true);
               } else {
                  super.clearFlags(1024);
                  super.finish();
               }
            }
         }

         super.updateBounds();
         if(super.hasAttr(1) && super.collidesWith(CGame.player)) {
            super.setState((byte)1);
            // Contact costs the player half of stats[4].
            CGame.player.changeHp(-(super.stats[4] >> 1));
         }

         return true;
      }
   }

   @Override
   public final void onStateChange() {
      // Clears the state's flag mask. Sound 2 plays when the current frame has a priority-3 effect
      // and sound is on.
      super.clearFlags(Actionable.stateMasks[super.state][0]);
      if(super.hasEffectAtFrame() && super.getCurrentPriority() == 3 && Sound.enabled) {
         Sound.play((byte)2);
      }

   }

   @Override
   public final void onAnimationEnd() {
      super.idleTimer = 0;
      if(super.ticksAlive > 0 && super.isReady()) {
         // Entry 11 is the reward, added to both the total and the player's score.
         CGame.totalScore += super.stats[11];
         CGame.player.score += super.stats[11];
         if(super.extraParams[5] > 0) {
            // The drop must have extraParams allocated by its own init. A drop value of 50 or more
            // picks frame group 0, a smaller value picks group 1.
            Actor drop = CGame.spawnActor(CGame.stage.itemTemplate, super.posX, super.posY, (byte)0);
            if(drop != null) {
               drop.addFlags(16);
               drop.addFlags(8);
               drop.extraParams[0] = super.extraParams[5];
               drop.setFrameGroup((short)(super.extraParams[5] >= 50?0:1));
            }
         }

         super.finish();
      }

   }
}
