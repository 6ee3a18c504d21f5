/*
 * Checks that starting the game with the left soft key turns sound on and reaches the main menu
 * through the loading screen, and checks the splash's sound choice and the key-to-bit mapping.
 * Tests share static state in Display2 and KeyInput, so the splash tests put soundOn back where
 * they change it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
  /**
   * Read once in start, before any splash test toggles Display2.soundOn.
   */
  private static boolean soundChosen;

  @BeforeClass
  public static void start() throws Exception {
    Game.start(Game.LEFT_SOFT);
    soundChosen = Display2.soundOn;
  }

  @Test
  public void theStartReachesTheMainMenuThroughTheLoadingScreen() {
    assertEquals(1, Display2.state);
    assertTrue(soundChosen);
    assertEquals(100, Display2.loadProgress);
    assertTrue("each loading step on a frame of its own", Display2.loadingFrames >= 7);
    Game.tick();
    assertEquals("the menu background", 0x1e2846, Game.pixel(120, 100));
  }

  @Test
  public void theSplashAsksForSoundWithTheSoftKeysOrTheBottomCorners() throws Exception {
    SplashScreen splash = Game.splash();
    splash.keyPressed(Game.RIGHT_SOFT);
    assertFalse(Display2.soundOn);
    splash = Game.splash();
    splash.keyPressed(Game.LEFT_SOFT);
    assertTrue(Display2.soundOn);
    splash = Game.splash();
    // A release at (235, 310) acts like the right soft key and turns sound off.
    splash.pointerReleased(235, 310);
    assertFalse("a touch in the bottom right corner", Display2.soundOn);
  }

  @Test
  public void aHiddenSplashWaitsForKey5() throws Exception {
    SplashScreen splash = Game.splash();
    // Once hidden, the splash ignores soft keys until '5' is pressed.
    splash.hideNotify();
    splash.keyPressed(Game.LEFT_SOFT);
    splash.keyPressed(Game.RIGHT_SOFT);
    assertTrue("no choice while paused", Display2.soundOn);
    splash.keyPressed('5');
    splash.keyPressed(Game.RIGHT_SOFT);
    assertFalse(Display2.soundOn);
    // Restores the startup value for the other tests.
    Display2.soundOn = true;
  }

  @Test
  public void eachKeySetsItsBit() {
    // Each pair is a key code and its expected mask: directions use bits 0 to 3, digit n uses bit
    // 4+n, and the rest follow up to bit 18.
    int[][] keys = {{Game.UP, 1}, {Game.DOWN, 2}, {Game.LEFT, 4}, {Game.RIGHT, 8}, {'0', 1 << 4},
        {'5', 1 << 9}, {'9', 1 << 13}, {'*', 1 << 14}, {'#', 1 << 15}, {Game.LEFT_SOFT, 1 << 16},
        {Game.RIGHT_SOFT, 1 << 17}, {Game.FIRE, 1 << 18}};
    for (int i = 0; i < keys.length; i++) {
      // Clearing first leaves only this key's bit in pressed.
      KeyInput.clear();
      Game.canvas.keyPressed(keys[i][0]);
      assertEquals("key " + keys[i][0], keys[i][1], KeyInput.pressed);
    }
    KeyInput.clear();
    assertFalse(KeyInput.isPressed(-1));
  }
}
