/*
 * The player actor adds score and exp counters and a countdown of invincible ticks that blocks
 * damage and is mirrored in flag 64.
 */
package unnamed;

public final class Player extends Actor {
   public int score;
   public int exp;
   private short invincibleTime;

   public Player() {
      this.initStats();
   }

   // Flag 64 stays while the time runs, even over a new scene's init; no damage is taken
   // meanwhile.
   public final void setInvincibleTime(short time) {
      this.invincibleTime = time;
      if(time > 0) {
         this.addFlags(64);
      } else {
         this.clearFlags(64);
      }

   }

   public final void addExp(int amount) {
      this.exp += amount;
   }

   @Override
   public final void changeHp(int amount) {
      // Heals and zero changes always pass; damage is dropped while time is left, judged by the
      // count, not by flag 64.
      if(amount >= 0 || this.invincibleTime <= 0) {
         super.changeHp(amount);
      }

   }

   @Override
   public final boolean update() {
      // The count goes down before the actor's own update: a time of 3 runs out on the third
      // update, which also clears flag 64.
      if(this.invincibleTime > 0) {
         this.setInvincibleTime((short)(this.invincibleTime - 1));
      }

      return super.update();
   }
}
