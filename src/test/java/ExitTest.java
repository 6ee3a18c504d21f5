/*
 * Walks the main menu to its last item and checks that the exit prompt is cancelled by the right
 * soft key and confirmed by the left one, which makes Display2.tick call destroyApp.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ExitTest {
  @Test
  public void exitAsksFirstAndThenEndsTheMidlet() throws Exception {
    Game.start(Game.RIGHT_SOFT);
    Game.press(Game.LEFT);
    Game.press(Game.FIRE);
    assertTrue((Boolean) Game.scenes("confirmExit"));
    Game.press(Game.RIGHT_SOFT);
    assertFalse("cancelled", (Boolean) Game.scenes("confirmExit"));
    assertFalse(Display2.exitRequested);
    Game.press(Game.FIRE);
    // Game.start cleared running, so it is set again here to see destroyApp clear it.
    Display2.running = true;
    Game.press(Game.LEFT_SOFT);
    assertTrue(Display2.exitRequested);
    assertFalse("the loop ends", Display2.running);
    Field destroyed = MIDlet.class.getDeclaredField("destroyed");
    destroyed.setAccessible(true);
    assertTrue("notifyDestroyed", destroyed.getBoolean(CMIDlet.instance));
  }
}
