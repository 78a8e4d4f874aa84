/*
 * Holds the move paths as tables: each path is a list of segments, and each segment names a step
 * table, how often it runs and a frame group. Path 0 runs step table 0 five times, and its four
 * used pairs of 2 pixels move 8 right per run, 40 in all, which ActorsTest sees as 40 pixels in 20
 * ticks.
 */
package unnamed;

public final class PathTable {
   // paths[path][segment] = {steps, repeats, frame group}.
   public static short[][][] paths = new short[][][]{
      {{0, 5, 0}},
      {{1, 5, 0}},
      {{2, 3, 0}, {3, 3, 0}},
      {{0, 3, 1}, {1, 3, 1}},
      {{2, 3, 1}, {3, 3, 1}},
      {{1, 3, 1}, {0, 3, 1}},
      {{3, 3, 1}, {2, 3, 1}}
   };
   // steps[steps] = dx, dy pairs; moveAlongPath starts at pair 1.
   public static byte[][] steps = new byte[][]{
      {0, 0, 2, 0, 2, 0, 2, 0, 2, 0},
      {0, 0, -2, 0, -2, 0, -2, 0, -2, 0},
      {0, 0, 0, 2, 0, 2, 0, 2, 0, 2},
      {0, 0, 0, -2, 0, -2, 0, -2, 0, -2}
   };
}
