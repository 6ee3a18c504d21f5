/**
 * The keys pressed since the last clear(), one bit a key: Display2.keyPressed sets them and the
 * game loop clears them once a tick.
 */
public final class KeyInput {
  /**
   * Bits 0-3 arrows, 4-13 digits, 14 star, 15 pound, 16-17 soft keys, 18 fire.
   */
  static int pressed;

  /** Whether a key whose bit is in mask went down since the last clear(). */
  public static boolean isPressed(int mask) {
    return (pressed & mask) != 0;
  }

  public static void clear() {
    pressed = 0;
  }

  private KeyInput() {
  }
}
