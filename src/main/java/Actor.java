/**
 * A character of the game; the player is Display2.player.
 */
public final class Actor {
  /** Index 4 is the current HP, index 5 the maximum HP. */
  public int[] stats = new int[6];
  /**
   * Set to 1 for a new game; written to the save and read back with the stats.
   */
  public int level;
}
