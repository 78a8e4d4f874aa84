/*
 * AnimationData parses packed animation data from a stream and answers queries about it. A part is
 * a list of frames stored as word pairs in pairData. The first word holds the frame group in bits
 * 0-9 and the duration in ticks in bits 10-14. The second word holds the priority in bits 12-15
 * and an effect id in the low byte. A frame group lists packed pieces in frameData, and each piece
 * points through moduleRefs to a Module in GameTables. Callers keep a two-byte state of frame
 * index and tick within the frame, which advance moves forward.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public final class AnimationData {

   private static final byte[] flipTable = new byte[]{(byte)4, (byte)6, (byte)5, (byte)7, (byte)0, (byte)2};
   public short partCount;
   private int[] moduleRefs;
   private byte[] groupIds;
   private byte[] frameCounts;
   private short[] groupOffsets;
   private int[] frameData;
   private byte[] typeIds;
   private byte[] partFrameCounts;
   private short[] partOffsets;
   private short[] pairData;
   private short[] shapeData;
   private short[] boxData;
   private short shapeCount;
   private short boxCount;
   public short[] moduleIds;
   private short[] moduleSlots;
   private short[][] moduleSubIds;
   private short[][] moduleLinks;
   private byte[] rawFrames;
   private short moduleCount;
   private short dataCount;
   private short groupCount;
   private short rawCount;
   private short pairCount;
   private short frameTotal;


   /**
    * Sections must be read in this exact order: modules, links, module refs, groups, pieces,
    * parts, frame pairs, shapes, boxes, raw frames. Each section is preceded by its count, and the
    * offset tables hold count + 1 entries.
    */
   public static final AnimationData read(DataInputStream in) {
      try {
         AnimationData data = new AnimationData();
         data.moduleCount = in.readShort();
         data.moduleIds = new short[data.moduleCount];
         data.moduleSlots = new short[data.moduleCount];
         data.moduleSubIds = new short[data.moduleCount][];
         data.moduleLinks = new short[data.moduleCount][];

         int i;
         int count;
         int j;
         for(i = 0; i < data.moduleCount; ++i) {
            data.moduleIds[i] = in.readShort();
            // moduleSlots starts as a copy of the module ids, and drawFrame uses it as the index
            // into GameTables.modules.
            data.moduleSlots[i] = data.moduleIds[i];
         }

         for(i = 0; i < data.moduleCount; ++i) {
            count = in.readShort();
            data.moduleSubIds[i] = new short[count];

            for(j = 0; j < count; ++j) {
               data.moduleSubIds[i][j] = in.readShort();
            }
         }

         for(i = 0; i < data.moduleCount; ++i) {
            // Link counts are stored as a single byte, unlike the short counts used elsewhere.
            count = in.readByte();
            data.moduleLinks[i] = new short[count];

            for(j = 0; j < count; ++j) {
               data.moduleLinks[i][j] = in.readShort();
            }
         }

         data.dataCount = in.readShort();
         data.moduleRefs = new int[data.dataCount];

         for(i = 0; i < data.dataCount; ++i) {
            data.moduleRefs[i] = in.readInt();
         }

         data.groupCount = in.readShort();
         // Two bytes per group. copyShape uses the first byte as an index into shapeData.
         data.groupIds = new byte[data.groupCount << 1];
         GRAS.read(in, data.groupIds);
         data.frameCounts = new byte[data.groupCount];
         GRAS.read(in, data.frameCounts);
         data.groupOffsets = new short[data.groupCount + 1];

         for(i = 0; i < data.groupOffsets.length; ++i) {
            data.groupOffsets[i] = in.readShort();
         }

         data.rawCount = in.readShort();
         data.frameData = new int[data.rawCount];

         for(i = 0; i < data.rawCount; ++i) {
            data.frameData[i] = in.readInt();
         }

         data.partCount = in.readShort();
         data.typeIds = new byte[data.partCount];
         GRAS.read(in, data.typeIds);
         data.partFrameCounts = new byte[data.partCount];
         GRAS.read(in, data.partFrameCounts);
         data.partOffsets = new short[data.partCount + 1];

         for(i = 0; i < data.partOffsets.length; ++i) {
            data.partOffsets[i] = in.readShort();
         }

         data.pairCount = in.readShort();
         data.pairData = new short[data.pairCount << 1];

         for(i = 0; i < data.pairData.length; ++i) {
            data.pairData[i] = in.readShort();
         }

         data.shapeCount = in.readShort();
         data.boxCount = in.readShort();
         data.shapeData = new short[data.shapeCount << 2];
         data.boxData = new short[data.boxCount << 2];

         for(i = 0; i < data.shapeData.length; ++i) {
            data.shapeData[i] = in.readShort();
         }

         for(i = 0; i < data.boxData.length; ++i) {
            data.boxData[i] = in.readShort();
         }

         data.frameTotal = in.readShort();
         // Five bytes per raw entry. getPartPrimary and getPartSecondary read bytes 0 and 1 of
         // entry typeIds[part].
         data.rawFrames = new byte[data.frameTotal * 5];
         GRAS.read(in, data.rawFrames);

         return data;
      } catch (Throwable thrown) {
         // Any failure, including an IOException, is rethrown without wrapping, so read declares
         // no checked exception.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Total length of a part in ticks. Example: frame durations 3 and 2 give 5.
    */
   public final int getPartTicks(int part) {
      int ticks = 0;

      for(int i = 0; i < this.partFrameCounts[part]; ++i) {
         ticks += this.pairData[this.partOffsets[part] + (i << 1)] >> 10 & 31;
      }

      return ticks;
   }

   public final int getPartArg(int part, int frame) {
      return this.pairData[this.partOffsets[part] + ((frame << 1) + 1)];
   }

   public final short getPartPrimary(int part) {
      return (short)this.rawFrames[this.typeIds[part] * 5];
   }

   /**
    * Only the bulk arrays are dropped. moduleIds and moduleLinks stay, so markUsed still works
    * after release, but queries that read pairData or frame data cannot be used.
    */
   public final void release() {
      this.moduleRefs = null;
      this.groupIds = null;
      this.frameCounts = null;
      this.frameData = null;
      this.typeIds = null;
      this.partFrameCounts = null;
      this.pairData = null;
      this.shapeData = null;
      this.boxData = null;
      this.rawFrames = null;
   }

   /**
    * The frame's group selects a four-short box in shapeData, relative to the actor; out must hold
    * at least four entries.
    */
   public final void copyShape(byte kind, int part, int frame, short[] out) {
      int group = this.pairData[this.partOffsets[part] + (frame << 1)] & 1023;
      int offset = (this.groupIds[group << 1] & 255) << 2;
      System.arraycopy(this.shapeData, offset, out, 0, 4);
   }


   public final void drawFrame(Graphics graphics, int part, int frame, int x, int y, boolean flip) {
      int group = this.pairData[this.partOffsets[part] + (frame << 1)] & 1023;

      for(int k = 0; k < this.frameCounts[group]; ++k) {
         // packed entry: module reference, x offset, y offset and transform
         int index = this.groupOffsets[group] + k;
         // Piece word layout: bits 28-30 transform, 18-27 module ref, 9-17 x offset, 0-8 y offset.
         int moduleRef = this.frameData[index] >> 18 & 1023;
         int offsetX = this.frameData[index] >> 9 & 511;
         int offsetY = this.frameData[index] & 511;
         int transform = this.frameData[index] >> 28 & 7;
         // sign-extend the 9-bit offsets
         if((offsetX & 256) != 0) {
            // Example: a stored offset of 496 has bit 256 set and becomes -16.
            offsetX |= 0xfffffe00;
         }
         if((offsetY & 256) != 0) {
            offsetY |= 0xfffffe00;
         }

         int moduleGroupId = this.moduleRefs[moduleRef] >> 16 & 0xffff;
         int frameId = this.moduleRefs[moduleRef] & 65535;
         int slot;
         // slot stops at the first module whose id matches the group id from the ref.
         for(slot = 0; slot < this.moduleCount && this.moduleIds[slot] != moduleGroupId; ++slot) {
            ;
         }

         Module module = GameTables.modules[this.moduleSlots[slot]];
         if(module == null) {
            Log.print("drawFrame(), mlg = null, MLGID = " + moduleGroupId + ", moudleID = " + moduleRef);
         } else {
               // Mirroring negates the x offset and shifts it by the piece size: the width, or the
               // height for transforms 6 and 7.
               if(flip) {
                  if(transform < 5) {
                     transform = flipTable[transform];
                  }

                  if(transform != 6 && transform != 7) {
                     offsetX = -offsetX - module.getWidth(frameId);
                  } else {
                     offsetX = -offsetX - module.getHeight(frameId);
                  }
               }

               module.draw(graphics, frameId, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT, transform);

         }
      }

   }

   /**
    * Draws the current frame and then advances the same state, so each call shows one tick.
    */
   public final void drawState(Graphics graphics, short part, byte[] state, int x, int y, boolean flip) {
      this.drawFrame(graphics, part, state[0], x, y, flip);
      this.advance(part, state);
   }

   /**
    * Example: for a frame lasting 3 ticks, the tick counter goes 1, 2, 3; at 3 it resets and the
    * frame index moves on, wrapping to 0 after the last frame. A duration of 0 moves to the next
    * frame on every call.
    */
   public final void advance(short part, byte[] state) {
      ++state[1];
      if(state[1] >= (this.pairData[this.partOffsets[part] + (state[0] << 1)] >> 10 & 31)) {
         state[1] = 0;
         ++state[0];
         if(state[0] >= this.partFrameCounts[part]) {
            state[0] = 0;
         }
      }

   }

   /**
    * Sets bit id % 64 of word id / 64 for every module id and linked id. The caller's array must
    * cover the largest id.
    */
   public final void markUsed(long[] usedBits) {
      for(int i = 0; i < this.moduleIds.length; ++i) {
         usedBits[this.moduleIds[i] / 64] |= 1L << (this.moduleIds[i] % 64);

         for(int j = 0; j < this.moduleLinks[i].length; ++j) {
            usedBits[this.moduleLinks[i][j] / 64] |= 1L << (this.moduleLinks[i][j] % 64);
         }
      }

   }

   public final boolean isPartActive(int part, int frame) {
      return this.pairData[this.partOffsets[part] + ((frame << 1) + 1)] != 0;
   }

   /**
    * True on the final tick of the part. Example: durations 3 and 2 total 5; state [1, 1] gives
    * elapsed 3, and 1 + 3 equals 4, which is total - 1.
    */
   public final boolean isLastFrame(int part, byte[] state) {

      int total = this.getPartTicks(part);
      int elapsed = 0;

      for(int i = 0; i < state[0]; ++i) {
         elapsed += this.pairData[this.partOffsets[part] + (i << 1)] >> 10 & 31;
      }

      return state[1] + elapsed == total - 1;
   }

   public final int getPartFrameCount(int part) {
      return this.partFrameCounts[part];
   }

   public final int getPartPriority(int part, int frame) {
      return (this.pairData[this.partOffsets[part] + ((frame << 1) + 1)] & 0xf000) >> 12;
   }

   public final short getPartSecondary(int part) {
      return (short)this.rawFrames[this.typeIds[part] * 5 + 1];
   }

   public final int getPartDuration(int part, int frame) {
      return this.pairData[this.partOffsets[part] + (frame << 1)] >> 10 & 31;
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Because of erasure, the cast to T is not checked at run time, so any throwable goes
      // through unchanged.
      throw (T) thrown;
   }
}
