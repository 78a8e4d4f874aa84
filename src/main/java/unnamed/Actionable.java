/*
 * Declares the per-state mask table, shared as a constant by whatever implements it.
 */
package unnamed;

public interface Actionable {
   // stateMasks[state][0] holds the flags an actor clears when it enters that state; dying (1)
   // clears the path flag 1024.
   int[][] stateMasks = new int[][]{{0}, {1024}};
}
