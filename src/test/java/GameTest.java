/*
 * Starts the game once, and before each test deletes the save and begins a new game, so each test
 * opens on the game screen with a level-1 player at 100 of 100 HP. Tests paint one tick into
 * Game.screen, compare pixels with the colour constants and read GameScenes' private fields
 * through Game.scenes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
  /**
   * Expected 0xRRGGBB colours of the HUD, the lost part of the HP bar, a level digit, a portrait
   * and the layers of an actor's bar.
   */
  private static final int HUD = 0x5a4632, HP_LOST = 0x280000, TILE = 0xe6c83c, PORTRAIT = 0xa08264;
  private static final int BAR_FULL = 0xdc1e1e, BAR_EMPTY = 0x323232, BAR_2 = 0xf08c14, BAR_3 = 0xf0e61e;

  @BeforeClass
  public static void start() throws Exception {
    Game.start(Game.RIGHT_SOFT);
  }

  /** A new game from the choice screen. */
  @Before
  public void newGame() {
    Display2.deleteSave();
    Display2.showScreen(5);
    // FIRE on the choice screen makes Display2.tick build the new player and show screen 4.
    Game.press(Game.FIRE);
  }

  private static int pauseItem() throws Exception {
    return ((Integer) Game.scenes("pauseMenuIndex")).intValue();
  }

  @Test
  public void theGameScreenShowsTheHudWithHpAndLevel() {
    assertEquals(4, Display2.state);
    assertEquals(1, GameScenes.pageIndex);
    // Half of the maximum 100, so the HUD colour is expected on the bar's left half and the
    // lost-HP colour on its right half.
    Display2.player.stats[4] = 50;
    Game.tick();
    assertEquals(HUD, Game.pixel(120, 5));
    assertEquals("HP left", HUD, Game.pixel(49 + 30, 20));
    assertEquals("HP lost", HP_LOST, Game.pixel(49 + 90, 20));
    // At level 1 only the ones cell at x 169 is drawn, and the tens cell at x 139 keeps
    // fillScreen's black; level 12 fills it.
    assertEquals("level 1", TILE, Game.pixel(169 + 5, 95));
    assertEquals("no tens digit", 0, Game.pixel(139 + 5, 95));
    Display2.player.level = 12;
    Game.tick();
    assertEquals(TILE, Game.pixel(139 + 5, 95));
  }

  @Test
  public void theLevelDigitsSwitchStyleAfterTheFirstDraw() throws Exception {
    // showScreen(4) called setPageIndex(1), which is expected to set digitStyle to 0 until the
    // next draw sets it to 1.
    assertEquals("switched on entering", 1, ((Byte) Game.scenes("digitStyle")).intValue());
    GameScenes.setPageIndex(1);
    assertEquals(0, ((Byte) Game.scenes("digitStyle")).intValue());
    Game.tick();
    assertEquals(1, ((Byte) Game.scenes("digitStyle")).intValue());
  }

  @Test
  public void anActorsBarHasOneTwoOrThreeLayersByItsMaximum() {
    // At half of 2000 the bar is expected red at x 121 and empty at x 146, while the larger
    // maximums 4000 and 10000 add the BAR_2 and then BAR_3 layer.
    GameScenes.setSlot(2, 1000, 2000, 0);
    Game.tick();
    assertEquals(BAR_FULL, Game.pixel(121, 52));
    assertEquals(BAR_EMPTY, Game.pixel(146, 52));
    assertEquals("its portrait", PORTRAIT, Game.pixel(90, 65));
    GameScenes.setSlot(2, 3000, 4000, 0);
    Game.tick();
    assertEquals(BAR_2, Game.pixel(121, 52));
    assertEquals(BAR_FULL, Game.pixel(146, 52));
    GameScenes.setSlot(2, 9000, 10000, 0);
    Game.tick();
    assertEquals(BAR_3, Game.pixel(121, 52));
    assertEquals(BAR_2, Game.pixel(146, 52));
  }

  @Test
  public void theBarHidesTwentyFramesAfterItsLastUpdate() {
    GameScenes.setSlot(2, 1000, 2000, 0);
    // The bar still shows after twenty ticks from setSlot, and the twenty-first tick finds black
    // there.
    for (int i = 0; i < 20; i++) {
      Game.tick();
    }
    assertEquals(BAR_EMPTY, Game.pixel(146, 52));
    Game.tick();
    assertEquals(0, Game.pixel(146, 52));
    GameScenes.setSlot(-1, 1000, 2000, 0);
    assertEquals("a negative slot id is ignored", 0, GameScenes.slots[0][3]);
  }

  @Test
  public void layoutRectsByLayoutAndPart() {
    // 262144 is 4 << 16, the key packing Resources.dspTable uses for module 4, state 0, frame 0,
    // and 262145 is its frame 1; their part 2 rects mirror across the 240-pixel width, since 240 -
    // 137 - 103 = 0.
    assertArrayEquals(new int[] {0, 10, 232, 216, 21}, GameScenes.getLayoutRect(262144, 0));
    assertArrayEquals(new int[] {0, 15, 250, 211, 46}, GameScenes.getLayoutRect(262144, 1));
    assertArrayEquals(new int[] {0, 0, 112, 103, 115}, GameScenes.getLayoutRect(262144, 2));
    assertArrayEquals(new int[] {0, 137, 112, 103, 115}, GameScenes.getLayoutRect(262145, 2));
    assertArrayEquals(new int[] {0, 12, 135, 220, 60}, GameScenes.getLayoutRect(7, 1));
    assertArrayEquals(new int[] {0, 0, 0, 0, 0}, GameScenes.getLayoutRect(7, 2));
    assertNull(GameScenes.getLayoutRect(262144, 3));
  }

  @Test
  public void thePauseMenu() throws Exception {
    Game.press(Game.LEFT_SOFT);
    assertEquals(2, Display2.state);
    // The pause menu has four items: UP from item 0 wraps to 3 and '8' moves down; item 1 toggles
    // sound, item 2 opens help and item 0 resumes.
    Game.press(Game.UP);
    assertEquals("wraps", 3, pauseItem());
    Game.press('8');
    assertEquals(0, pauseItem());
    Game.press('8');
    boolean sound = Display2.soundOn;
    Game.press(Game.FIRE);
    assertEquals(!sound, Display2.soundOn);
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    assertTrue("help", (Boolean) Game.scenes("showHelp"));
    Game.press(Game.RIGHT_SOFT);
    assertFalse((Boolean) Game.scenes("showHelp"));
    Game.press(Game.UP);
    Game.press(Game.UP);
    Game.press(Game.FIRE);
    assertEquals("继续游戏", 4, Display2.state);
  }

  @Test
  public void returningToTheMainMenuSavesAndContinueRestores() throws Exception {
    // Only the confirmed return writes the save, and clearing the player makes Continue (main menu
    // item 1) rebuild it from the record.
    Display2.player.level = 7;
    Display2.player.stats[4] = 42;
    Game.press(Game.LEFT_SOFT);
    Game.press(Game.UP);
    Game.press(Game.FIRE);
    assertTrue((Boolean) Game.scenes("confirmReturnMain"));
    Game.press(Game.RIGHT_SOFT);
    assertEquals("stays", 2, Display2.state);
    assertFalse(Display2.hasSave());
    Game.press(Game.FIRE);
    Game.press(Game.LEFT_SOFT);
    assertEquals(1, Display2.state);
    assertTrue(Display2.hasSave());

    Display2.player = null;
    Game.press(Game.RIGHT);
    Game.press(Game.FIRE);
    assertEquals(4, Display2.state);
    assertEquals(7, Display2.player.level);
    assertEquals(42, Display2.player.stats[4]);
    assertEquals(100, Display2.player.stats[5]);
  }

  @Test
  public void newGameWithASaveAsksBeforeDeletingIt() throws Exception {
    // A save exists, so New Game asks first, and '5' confirms and deletes it.
    Display2.writeSave();
    Display2.showScreen(1);
    Game.press(Game.FIRE);
    assertTrue((Boolean) Game.scenes("confirmNewGame"));
    Game.press(Game.RIGHT_SOFT);
    assertEquals(1, Display2.state);
    assertTrue("kept", Display2.hasSave());
    Game.press(Game.FIRE);
    Game.press('5');
    assertFalse("deleted", Display2.hasSave());
    assertEquals("the intro", 0, Display2.state);
  }
}
