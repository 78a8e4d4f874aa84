/*
 * PatrolActor is an actor that walks a first path once and then picks one of three later paths by
 * how much hp it has lost. Its settings come from params 15-28 in extraParams: 2 linked actor, 3
 * scroll flag, 4 level, 5 stat table, 6-9 path ids, 10-13 effect ids spawned when leaving each
 * path. Touching it costs the player their full hp. Its death rewards score and experience and
 * notifies CGame.
 */
package unnamed;

import game.CGame;

public final class PatrolActor extends Actor {
   private byte pathIndex;

   /**
    * A negative path id is logged and the current path is kept. Switching spawns the old path's
    * effect and restarts the new path at step pair 0, unlike the default of 1.
    */
   private void setPath(byte index) {
      if(super.extraParams[index + 6] < 0) {
         Log.print("invalid pathID , pathIDX = " + index);
      } else {
         if(this.pathIndex != index) {
            if(super.extraParams[this.pathIndex + 10] > 0) {
               EffectHandler.spawn(this, super.extraParams[this.pathIndex + 10], false);
               CGame.postEvent(new int[]{1, 0, 8, 0});
            }

            this.pathIndex = index;
            super.pathId = super.extraParams[this.pathIndex + 6];
            super.pathSeg = 0;
            super.segStep = 0;
            super.pathStep = 0;
         }

      }
   }

   @Override
   public final void onKilled() {
      if(super.extraParams[2] >= 0) {
         CGame.actors[super.extraParams[2]].onKilled();
      }

      super.onKilled();
   }

   @Override
   public final void changeHp(int amount) {
      // All hp changes are ignored while the player has flag 64.
      if(!CGame.player.hasFlag(64)) {
         if(amount < 0) {
            // Damage is quartered with an arithmetic shift: -10 becomes -3. Unlike Actor, the hp
            // floor is hit only below zero, and killCount is not counted.
            super.stats[0] += amount >> 2;
            if(super.stats[0] < 0) {
               super.stats[0] = 0;
               super.setState((byte)1);
            }
         } else {
            super.stats[0] += amount;
            if(super.stats[0] > super.stats[1]) {
               super.stats[0] = super.stats[1];
            }
         }

      }
   }

   @Override
   public final void init(short[] params) {
      super.init(params);
      super.extraParams = new short[14];
      System.arraycopy(params, 15, super.extraParams, 0, 14);
      super.statId = super.extraParams[4];
      super.moveSpeed = super.extraParams[5];
      super.speedX = GameTables.animations[super.spriteIndex].getPartPrimary(0);
      super.speedY = GameTables.animations[super.spriteIndex].getPartSecondary(0);
      super.pathId = super.extraParams[6];
      super.addFlags(1024);
   }

   @Override
   public final boolean update() {
      if(super.extraParams[3] == 0) {
         super.posY += CGame.scrollSpeed;
      }

      this.applyKeyFrameEffects();
      if(super.update()) {
         this.updateBounds();
         return true;
      } else {
         if(super.hasFlag(1024)) {
            // Path 0 runs once and then hands over to path 1.
            if(this.pathIndex <= 0) {
               if(super.moveAlongPath(true)) {
                  this.setPath((byte)1);
               }
            } else if(super.moveAlongPath(true) && super.stats[0] > 0) {
               // pick the path by the share of hp lost
               this.setPath((byte)((super.stats[1] - super.stats[0]) * 3 / super.stats[1] + 1));
            }
         }

         this.updateBounds();
         // The contact check is skipped when the player is in state 1 or this actor's box has zero
         // width.
         if(CGame.player.state != 1 && super.bounds[0] - super.bounds[2] != 0 && super.hasAttr(1) && super.collidesWith(CGame.player)) {
            CGame.player.changeHp(-CGame.player.stats[1]);
         }

         return true;
      }
   }

   @Override
   public final void onStateChange() {
      super.clearFlags(Actionable.stateMasks[this.state][0]);
   }

   @Override
   public final void onAnimationEnd() {
      // The player becomes invincible on every call, even before the death animation ends.
      CGame.player.setInvincibleTime((short)200);
      super.idleTimer = 0;
      if(super.ticksAlive > 0 && super.isReady()) {
         CGame.totalScore += super.stats[11];
         CGame.player.score += super.stats[11];
         // Experience is four times the level.
         CGame.player.addExp(super.statId << 2);
         CGame.onBossDefeated();
         super.finish();
      }

   }
}
