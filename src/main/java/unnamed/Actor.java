/*
 * Actor is a game object that keeps its position, bit flags, a two-byte animation state (frame
 * index, tick within frame), progress along a path, and a stats array. load runs init, which
 * copies a parameter row into fields and sets the collision box, and then initStats. Each frame
 * the caller uses tick to age the actor and advance its animation, update to check pickup and
 * handle the state, and draw to render it. Subclasses override init, update, onStateChange and
 * onAnimationEnd. Those hooks run from setState and from update in state 1.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public class Actor implements Actionable {
   public short spriteId;
   public short subType;
   public short spriteType;
   public short flags;
   public short groupId;
   public short idleTimer;
   public byte[] animState;
   public short posX;
   public short posY;
   public short spriteIndex;
   public byte[] byteParams;
   public short[] extraParams;
   public short pickupId;
   public short[] bounds;
   public short ticksAlive;
   public short moveSpeed;
   public short speedX;
   public short speedY;
   public short pathId;
   public short pathSeg;
   public short segStep;
   public short pathStep;
   public short startX;
   public short startY;
   public short[] bonusValues;
   public short statId;
   public short[] stats;
   public short delay;
   public short extraCounter;
   public byte state;
   public byte attrFlags;

   /**
    * pathId -1 means no path, so moveAlongPath returns false. pathStep 1 makes path stepping start
    * at the second step pair. ticksAlive starts at -1, so isReady cannot hold until the actor has
    * ticked twice.
    */
   public Actor() {
      this.statId = 1;
      this.attrFlags = 0;
      this.ticksAlive = -1;
      this.delay = 0;
      this.pathId = -1;
      this.pathSeg = 0;
      this.segStep = 0;
      this.pathStep = 1;
   }

   // Each stat is a cubic polynomial in (level - 1) with coefficients in hundredths.
   public static short[] buildStats(short level, short tableIndex) {
      // Returns twelve entries. They all stay zero when level is below 1 or tableIndex is
      // negative. Each term is divided by 100 on its own, so each one truncates. Example: level 3
      // gives n = 2; with coefficients 50, 100, 200, 1000 the result is 4 + 4 + 4 + 10 = 22.
      short[] result = new short[12];
      short n = (short)(level - 1);
      if(n >= 0 && tableIndex >= 0) {
         for(int i = 0; i < result.length; ++i) {
            short c3 = StatTable.coefficients[tableIndex][i][0];
            short c2 = StatTable.coefficients[tableIndex][i][1];
            short c1 = StatTable.coefficients[tableIndex][i][2];
            short c0 = StatTable.coefficients[tableIndex][i][3];
            result[i] = (short)(c3 * n * n * n / 100 + c2 * n * n / 100 + c1 * n / 100 + c0 / 100);
         }

         // Entry 1 is the ceiling that changeHp clamps hp (entry 0) to, so a negative ceiling is
         // raised to the short maximum.
         if(result[1] < 0) {
            result[1] = 32767;
         }
      }

      return result;
   }

   /**
    * The priority is bits 12-15 of the current frame's argument word, so it ranges from 0 to 15.
    */
   public final int getCurrentPriority() {
      return GameTables.animations[this.spriteIndex].getPartPriority(this.groupId, this.animState[0]);
   }

   public void onKilled() {
      this.addFlags(4096);
   }

   /**
    * Resetting ticksAlive keeps isReady false until two ticks have passed since the state change.
    * The subclass hook runs last, so it sees the new state.
    */
   public final void setState(byte state) {
      this.state = state;
      this.ticksAlive = -1;
      this.onStateChange();
   }

   /**
    * Damage drops hp to 0 at the lowest and switches to state 1, which makes update call
    * onAnimationEnd. Healing is capped at stats[1].
    */
   public void changeHp(int amount) {
      if(amount < 0) {
         this.stats[0] += amount;
         if(this.stats[0] <= 0) {
            this.stats[0] = 0;
            this.setState((byte)1);
            CGame.killCount++;
         }
      } else {
         this.stats[0] += amount;
         if(this.stats[0] > this.stats[1]) {
            this.stats[0] = this.stats[1];
         }
      }

   }

   /**
    * Drawing happens only while flag 16 is set. The caller supplies the screen position; posX and
    * posY are not used here.
    */
   public void draw(Graphics graphics, int x, int y) {
      if(this.hasFlag(16)) {
         GameTables.animations[this.spriteIndex].drawFrame(graphics, this.groupId, this.animState[0], x, y, false);
      }

   }

   public final void setPosition(short x, short y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * Parameter row layout: 0 sprite id, 1 subtype, 2 flags, 4 idle timer, 5 pickup id, 6 animation
    * index, 7 frame group, 8-9 start position, 10-13 bonus values. Subclasses read more values
    * from index 15 on.
    */
   public void init(short[] params) {
      this.spriteId = params[0];
      this.subType = params[1];
      this.spriteIndex = params[6];
      this.spriteType = GameTables.spriteTypes[this.spriteId];
      this.groupId = params[7];
      this.pickupId = params[5];
      this.flags = params[2];
      this.attrFlags = GameTables.spriteAttrs[this.spriteId];
      this.posX = this.startX = params[8];
      this.posY = this.startY = params[9];
      this.idleTimer = params[4];
      this.bonusValues = new short[4];
      this.bonusValues[0] = params[10];
      this.bonusValues[1] = params[11];
      this.bonusValues[2] = params[12];
      this.bonusValues[3] = params[13];
      // animState and bounds are created only for a positive animation index, and bounds is filled
      // from the first frame right away.
      if(this.spriteIndex > 0) {
         this.animState = new byte[2];
         this.bounds = new short[4];
         this.updateBounds();
      }

   }

   /**
    * Returns true only in state 1, after onAnimationEnd. Subclasses take false as the signal to
    * run their normal movement.
    */
   public boolean update() {
      this.tryPickup();
      switch(this.state) {
      case 0:
      default:
         return false;
      case 1:
         this.onAnimationEnd();
         return true;
      }
   }

   public final boolean hasFlag(int mask) {
      return (this.flags & mask) != 0;
   }

   /**
    * Bounds are [left, top, right, bottom] in world coordinates with inclusive edges, so boxes
    * that only touch still collide.
    */
   public final boolean collidesWith(Actor other) {
      return this.bounds[0] <= other.bounds[2] && other.bounds[0] <= this.bounds[2] && this.bounds[1] <= other.bounds[3] && other.bounds[1] <= this.bounds[3];
   }

   // Steps along the current path; returns true once the whole path has been walked.
   public final boolean moveAlongPath(boolean setGroup) {
      if(this.pathId < 0) {
         return false;
      } else {
         // Each path row is [step table index, repeat count, frame group]. A step table holds
         // dx,dy byte pairs. Each call applies one pair and returns false. Example: a six-byte
         // table has three pairs; starting at pathStep 1, two calls move the actor, then the
         // segment repeat count goes up.
         short[][] path = PathTable.paths[this.pathId];

         while(this.pathSeg < path.length) {
            while(this.segStep < path[this.pathSeg][1]) {
               if(setGroup) {
                  this.setFrameGroup(path[this.pathSeg][2]);
               }

               byte[] steps = PathTable.steps[path[this.pathSeg][0]];
               if(this.pathStep < steps.length >> 1) {
                  this.posX += steps[this.pathStep << 1];
                  this.posY += steps[(this.pathStep << 1) + 1];
                  ++this.pathStep;
                  return false;
               }

               ++this.segStep;
               this.pathStep = 1;
            }

            this.segStep = 0;
            ++this.pathSeg;
         }

         // Only pathSeg needs resetting here, because segStep was already zeroed when the last
         // segment ended. The next call restarts the path.
         this.pathSeg = 0;
         return true;
      }
   }

   public void onStateChange() {
   }

   public final void addFlags(int mask) {
      this.flags |= mask;
   }

   /**
    * init must come first because subclass init sets statId and moveSpeed, which initStats uses as
    * level and table index.
    */
   public final void load(short[] params) {
      this.init(params);
      this.initStats();
   }

   /**
    * Hands this actor to GameVars only when it has a pickup id, flag 2048 is clear and no other
    * actor is active. The result is always false.
    */
   public final boolean tryPickup() {
      if(this.pickupId >= 0 && !this.hasFlag(2048) && GameVars.current == null) {
         GameVars.activate(this);
      }

      return false;
   }

   public final boolean hasAttr(int mask) {
      return (this.attrFlags & mask) != 0;
   }

   /**
    * isReady needs the animation back at frame 0, tick 0, so finish waits until the death
    * animation has wrapped around after setState.
    */
   public void onAnimationEnd() {
      this.idleTimer = 0;
      if(this.ticksAlive > 0 && this.isReady()) {
         this.finish();
      }

   }

   public final void clearFlags(int mask) {
      this.flags &= ~mask;
   }

   /**
    * The animation restarts only on a real group change, so moveAlongPath can pass the same group
    * on every step without freezing the animation.
    */
   public final void setFrameGroup(short group) {
      if(this.groupId != group) {
         this.groupId = group;
         this.animState[1] = 0;
         this.animState[0] = 0;
      }

   }

   public final boolean isReady() {
      return this.ticksAlive > 0 && this.animState[0] == 0 && this.animState[1] == 0;
   }

   /**
    * The actor starts at full hp: entry 0 takes the maximum from entry 1.
    */
   public void initStats() {
      this.stats = buildStats(this.statId, this.moveSpeed);
      this.stats[0] = this.stats[1];
   }

   /**
    * True only on the first tick of a frame whose argument word is nonzero, so key-frame effects
    * fire once per frame shown.
    */
   public final boolean hasEffectAtFrame() {
      return this.animState[1] == 0 && GameTables.animations[this.spriteIndex].isPartActive(this.groupId, this.animState[0]);
   }

   /**
    * ticksAlive stops at the short maximum instead of wrapping to negative. Flag 512 freezes the
    * animation.
    */
   public final void tick() {
      if(this.ticksAlive < 32767) {
         ++this.ticksAlive;
      }

      if(!this.hasFlag(512)) {
         GameTables.animations[this.spriteIndex].advance(this.groupId, this.animState);
      }

   }

   /**
    * The shape from the animation data is relative to the actor, so it is shifted by the position
    * into world coordinates.
    */
   public final void updateBounds() {
      GameTables.animations[this.spriteIndex].copyShape((byte)1, this.groupId, this.animState[0], this.bounds);
      this.bounds[0] += this.posX;
      this.bounds[1] += this.posY;
      this.bounds[2] += this.posX;
      this.bounds[3] += this.posY;
   }

   public final void applyKeyFrameEffects() {
      if(this.hasEffectAtFrame()) {
         // Example: priority 13 first spawns the frame's effect, then drops to 3 and posts the {2,
         // 2, -1} event. Priority 11 drops to 1 and spawns the effect a second time.
         int effect = this.getCurrentPriority();
         // values above 10 also spawn the frame's effect
         if(effect > 10) {
            EffectHandler.spawn(this, (short)(GameTables.animations[this.spriteIndex].getPartArg(this.groupId, this.animState[0]) & 255), false);
            effect -= 10;
         }

         switch(effect) {
         case 0:
         case 1:
            // The low byte of the frame's argument word is the effect id.
            EffectHandler.spawn(this, (short)(GameTables.animations[this.spriteIndex].getPartArg(this.groupId, this.animState[0]) & 255), false);
            break;
         case 2:
            CGame.postEvent(new int[]{1, 0, 8, 0});
            break;
         case 3:
            CGame.postEvent(new int[]{2, 2, -1});
            break;
         case 4:
            CGame.postEvent(new int[]{1, 0, 8, 0});
            CGame.postEvent(new int[]{2, 2, -1});
            break;
         case 5:
            CGame.effectToggle = !CGame.effectToggle;
            break;
         case 9:
            // Case 9 takes its effect id from stats[3] instead of the frame.
            EffectHandler.spawn(this, this.stats[3], true);
            break;
         // Any value with no case here (6, 7, 8, 10) falls to this branch, which only prints a
         // message.
         default:
            System.out.println("备注:未定义的关键帧特效");
         }

      }
   }

   /**
    * Drawing stops. An actor with a pickup id only gains flag 64 on its first finish. On the next
    * call flags 64 and 8 are cleared and flag 128 is set.
    */
   public final void finish() {
      this.clearFlags(16);
      if(this.pickupId >= 0 & !this.hasFlag(64)) {
         this.addFlags(64);
      } else {
         this.clearFlags(64);
         this.clearFlags(8);
         this.addFlags(128);
      }
   }

}
