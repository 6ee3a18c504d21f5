/*
 * Starts the game once, and before each test showScreen(1) rebuilds the main menu at its first
 * item. choose presses RIGHT until the wanted item is current and then FIRE; each test checks one
 * of the seven items or how the menu moves between them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
  @BeforeClass
  public static void start() throws Exception {
    Game.start(Game.RIGHT_SOFT);
  }

  @Before
  public void backToTheFirstItem() {
    Display2.showScreen(1);
  }

  private static int item() throws Exception {
    return ((Integer) Game.scenes("mainMenuIndex")).intValue();
  }

  private static void choose(int item) throws Exception {
    while (item() != item) {
      // RIGHT wraps from item 6 to 0, so the loop reaches any item from any start.
      Game.press(Game.RIGHT);
    }
    Game.press(Game.FIRE);
  }

  @Test
  public void leftAndRightMoveThroughTheSevenItemsAndWrap() throws Exception {
    Game.press(Game.LEFT);
    assertEquals(6, item());
    Game.press(Game.RIGHT);
    assertEquals(0, item());
    // '6' and '4' set number-key bits 10 and 8 in Display2.keyPressed and are expected to move
    // right and left like the arrows.
    Game.press('6');
    Game.press('6');
    assertEquals(2, item());
    assertTrue("更多游戏 in red", itemInRed());
    Game.press('4');
    assertFalse(itemInRed());
  }

  private static boolean itemInRed() {
    // Looks in the label area, x 90 to 149 and y 280 to 299, for a strongly red pixel: red above
    // 200 and green below 100.
    for (int x = 90; x < 150; x++) {
      for (int y = 280; y < 300; y++) {
        if (Game.pixel(x, y) >> 16 > 200 && (Game.pixel(x, y) >> 8 & 255) < 100) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void theSoundItemTogglesTheMenuMusic() throws Exception {
    // Set to -1 so the check below shows that turning sound on started track 6; FIRE again turns
    // it off and expects stopAll to have emptied the players.
    Display2.currentMusic = -1;
    choose(3);
    assertTrue(Display2.soundOn);
    assertEquals("menu music", 6, Display2.currentMusic);
    Game.press(Game.FIRE);
    assertFalse(Display2.soundOn);
    assertTrue("every player stopped", SoundPlayer.players.isEmpty());
  }

  @Test
  public void helpScrollsUntilTheRightSoftKey() throws Exception {
    choose(4);
    assertTrue((Boolean) Game.scenes("showHelp"));
    int top = ((Integer) Game.scenes("helpScroll")).intValue();
    Game.tick();
    assertEquals("scrolls up", top - 2, ((Integer) Game.scenes("helpScroll")).intValue());
    int lowest = top;
    // Ticks until helpScroll rises, which marks the restart; 300 ticks bound the wait.
    for (int i = 0; i < 300 && ((Integer) Game.scenes("helpScroll")).intValue() <= lowest; i++) {
      lowest = ((Integer) Game.scenes("helpScroll")).intValue();
      Game.tick();
    }
    assertTrue("the text has left the area", lowest < -100);
    assertEquals("and starts again at the area's bottom", 263, ((Integer) Game.scenes("helpScroll")).intValue());
    Game.press(Game.LEFT);
    assertEquals("the menu waits behind the page", 4, item());
    Game.press(Game.RIGHT_SOFT);
    assertFalse((Boolean) Game.scenes("showHelp"));
  }

  @Test
  public void aboutClosesWithTheRightSoftKey() throws Exception {
    choose(5);
    assertTrue((Boolean) Game.scenes("showAbout"));
    Game.press(Game.FIRE);
    assertTrue((Boolean) Game.scenes("showAbout"));
    Game.press(Game.RIGHT_SOFT);
    assertFalse((Boolean) Game.scenes("showAbout"));
  }

  @Test
  public void moreGamesShowsItsPageUntilAKeyAndHandsOnTheLink() throws Exception {
    assertEquals("MIDlet-Info-URL", "http://localhost/", Display2.moreGamesLink);
    choose(2);
    Game.tick();
    assertEquals("the more-games page", 0x1e5aa0, Game.pixel(120, 200));
    // Display2.keyPressed spends any key shown while the more-games page is up on closing it, so
    // UP does not move the menu.
    Game.press(Game.UP);
    assertEquals("the menu again", 0x1e2846, Game.pixel(120, 200));
    assertEquals("the key only closed the page", 2, item());
  }

  @Test
  public void continueWithNoSaveSaysSo() throws Exception {
    // Without a save, Continue only shows a notice and stays on the main menu.
    Display2.deleteSave();
    choose(1);
    assertTrue((Boolean) Game.scenes("noSaveNotice"));
    assertEquals(1, Display2.state);
    Game.press(Game.RIGHT_SOFT);
    assertFalse((Boolean) Game.scenes("noSaveNotice"));
  }
}
