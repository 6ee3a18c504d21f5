import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: the game started in MicroEmulator's headless mode in this JVM, driven tick by tick
 * once the start has reached the main menu.
 */
final class Game {
  /**
   * Raw key codes as the canvas receives them; the arrows and fire reach the game through
   * getGameAction.
   */
  static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  static Display2 canvas;
  static Image screen;

  /** Starts the MIDlet, answers the splash's sound prompt and waits for the main menu. */
  static void start(int soundKey) throws Exception {
    // Runs on the system class loader, so the game's statics are the ones the tests read.
    Headless.main(new String[] {"--usesystemclassloader", "CMIDlet", "--propertiesjad", "src/main/jad/game.jad"});
    Display display = Display.getDisplay(CMIDlet.instance);
    while (!(display.getCurrent() instanceof SplashScreen)) {
      Thread.sleep(20);
    }
    // A fixed wait, long enough for the logo to give way to the prompt.
    Thread.sleep(1800); // the logo, then the sound prompt
    ((SplashScreen) display.getCurrent()).keyPressed(soundKey);
    // Waits up to 300 x 50 ms, 15 seconds, for the main menu.
    for (int i = 0; i < 300 && Display2.state != 1; i++) {
      Thread.sleep(50);
    }
    canvas = (Display2) display.getCurrent();
    screen = Image.createImage(240, 320);
    // The loop's thread leaves after its current tick; the sleep lets it finish before the tests
    // tick.
    Display2.running = false; // the tests tick the loop themselves from here on
    Thread.sleep(200);
    // No key pressed during the start reaches the first test.
    KeyInput.clear();
  }

  /** One tick of the loop and its paint. */
  static void tick() {
    canvas.tick();
    // Paints into an off-screen 240x320 image, which pixel() reads.
    canvas.paint(screen.getGraphics());
  }

  /** Presses the key, then runs one tick. */
  static void press(int keyCode) {
    canvas.keyPressed(keyCode);
    tick();
  }

  /** The painted colour at x, y as 0xRRGGBB. */
  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Drops the alpha byte.
    return rgb[0] & 0xffffff;
  }

  /** A private static of GameScenes. */
  static Object scenes(String name) throws Exception {
    Field field = GameScenes.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  /**
   * A new splash at its sound prompt. The splash it replaces on the display was hidden, which
   * pauses every splash (a static flag): that pause is cleared.
   */
  static SplashScreen splash() throws Exception {
    SplashScreen splash = new SplashScreen(CMIDlet.instance, null, 0, 0, false);
    Field paused = SplashScreen.class.getDeclaredField("paused");
    paused.setAccessible(true);
    paused.set(null, Boolean.FALSE);
    return splash;
  }

  private Game() {
  }
}
