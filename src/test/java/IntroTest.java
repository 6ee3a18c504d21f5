/*
 * Checks that loading fills every image the sprite tables draw from, that New Game plays the intro
 * one step at a time into the choice screen, and that the choice screen switches, confirms and
 * goes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class IntroTest {
  @BeforeClass
  public static void start() throws Exception {
    Game.start(Game.RIGHT_SOFT);
    Display2.deleteSave();
  }

  private static int step() throws Exception {
    return ((Integer) Game.scenes("introStep")).intValue();
  }

  @Test
  public void theLoadingStepsFillEveryImageTheTablesUse() {
    for (int i = 0; i < Resources.subImages.length; i++) {
      // Rows with a negative image id are layout rects and need no image.
      if (Resources.subImages[i][0] >= 0) {
        assertNotNull("sub-image " + i, Resources.images[Resources.subImages[i][0]]);
      }
    }
  }

  @Test
  public void noLoadingStepIsSkippedWhenTheHostPaintsTwiceATick() {
    for (int i = 0; i < Resources.images.length; i++) {
      Resources.images[i] = null;
    }
    // Paints twice a tick; loadStep advances only in tick, so steps 0 to 6 each run once, and step
    // 6 brings loadProgress to 7 * 100 / 7 = 100, which moves tick to screen 1.
    Display2.loadProgress = Display2.loadStep = 0;
    Display2.showScreen(3);
    while (Display2.state == 3) {
      Game.tick();
      Game.canvas.paint(Game.screen.getGraphics());
    }
    theLoadingStepsFillEveryImageTheTablesUse();
  }

  @Test
  public void newGamePlaysTheWholeIntroThenTheChoiceScreen() throws Exception {
    Display2.showScreen(1);
    Game.press(Game.FIRE);
    assertEquals(0, Display2.state);
    int steps = 0;
    boolean backdropShown = false;
    for (int frame = 0; frame < 1000 && Display2.state == 0; frame++) {
      // introStep may stay or rise by one a tick; the 1000 frames bound an intro that never ends.
      assertTrue("one step at a time", step() == steps || step() == steps + 1);
      steps = step();
      Game.tick();
      backdropShown |= steps == 1 && Game.pixel(120, 100) == 0x5a3c1e;
    }
    assertEquals("the intro ended with its fade to black", 15, steps);
    assertTrue(backdropShown);
    assertEquals("updateInput returned 1", 5, Display2.state);
  }

  @Test
  public void theChoiceScreenTogglesConfirmsAndGoesBack() throws Exception {
    Display2.showScreen(5);
    // RIGHT picks the second choice and starts its switch animation, during which LEFT is ignored;
    // after two ticks '4' acts as left.
    Game.press(Game.RIGHT);
    assertEquals(1, ((Byte) Game.scenes("choice")).intValue());
    assertTrue("the switch animation", (Boolean) Game.scenes("switchingToSecond"));
    Game.press(Game.LEFT);
    assertEquals("no change while it plays", 1, ((Byte) Game.scenes("choice")).intValue());
    Game.tick();
    Game.tick();
    Game.press('4');
    assertEquals(0, ((Byte) Game.scenes("choice")).intValue());
    for (int i = 0; i < 3; i++) {
      Game.tick();
    }
    Game.press('6');
    for (int i = 0; i < 3; i++) {
      Game.tick();
    }
    Game.press(Game.FIRE);
    assertEquals(1, Display2.selectedChoice);
    assertEquals("the game", 4, Display2.state);
    assertEquals(1, Display2.player.level);
    assertEquals(Display2.player.stats[5], Display2.player.stats[4]);

    Display2.showScreen(5);
    // RIGHT_SOFT on the choice screen backs out to the main menu.
    Game.press(Game.RIGHT_SOFT);
    assertEquals("back to the main menu", 1, Display2.state);
  }
}
