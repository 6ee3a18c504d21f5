import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas: its loop runs GameScenes' screens, and its statics are the drawing helpers,
 * images, sound, save and flags that the screens share.
 */
public final class Display2 extends Canvas implements Runnable {
  public static boolean soundOn;
  public static boolean exitPromptEnabled = true;
  public static boolean exitRequested;
  /** What the choice screen published. */
  public static int selectedChoice;

  public static SoundPlayer music = new SoundPlayer();
  public static SoundPlayer soundEffects = new SoundPlayer();
  /** The track music last started. */
  public static int currentMusic;
  /** The application property MIDlet-Info-URL. */
  public static String moreGamesLink;

  public static Image menuBackground;
  public static Image[] pauseIcons = new Image[4];
  public static Image loadingBackground;
  public static Image tipFrame;
  public static Image progressBar;
  public static Image hudImage;
  public static Image hpBar;
  public static Image[] barImages = new Image[4];
  public static Sprite[] portraits;
  /** -1: no portrait. */
  public static int portraitIndex = -1;
  private static Image[] tileSheets = new Image[4];

  /** 0..100. */
  public static int loadProgress;
  /** Counted by the loading screen. */
  public static int loadingFrames;
  /** The next loading step: one a tick, however often the host paints the loading screen. */
  static int loadStep;
  public static Actor player;

  static boolean running;
  private static boolean showMoreGames;
  /** The screen on top of GameScenes' stack. */
  static int state = -1;
  /** The Graphics being painted, which the static helpers draw on. */
  private static Graphics graphics;
  private Thread thread;

  public Display2() {
    setFullScreenMode(true);
  }

  /** Starts the loop when the splash hands the screen over. */
  protected void showNotify() {
    if (thread == null) {
      running = true;
      thread = new Thread(this);
      thread.start();
    }
  }

  public void run() {
    // Loaded here, ahead of the loading steps, since no step loads them.
    loadingBackground = image("loadingBackground");
    tipFrame = image("tipFrame");
    progressBar = image("progressBar");
    showScreen(3);
    while (running) {
      tick();
      repaint();
      serviceRepaints();
      try {
        // 50 ms between ticks plus the tick's own time: at most 20 ticks a second.
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    }
  }

  /** One tick: GameScenes reads the keys, the result moves between the screens. */
  void tick() {
    // Read once a tick for every screen; what r means depends on the screen on top.
    int r = GameScenes.updateInput();
    switch (state) {
      case 3:
        // One step a tick until load() reports 100; then the main menu.
        if (loadProgress == 100) {
          showScreen(1);
        } else {
          load(loadStep++);
        }
        break;
      case 1:
        // Main menu: 6 starts the intro, 7 restores the save and enters the game.
        if (r == 6) {
          showScreen(0);
        } else if (r == 7) {
          readSave();
          showScreen(4);
        }
        break;
      case 0:
        // The intro returns 1 when it has finished.
        if (r == 1) {
          showScreen(5);
        }
        break;
      case 5:
        if (r == 6) {
          // A new game: level 1 with full HP, 100 of 100.
          player = new Actor();
          player.level = 1;
          player.stats[4] = player.stats[5] = 100;
          showScreen(4);
        } else if (r == 5) {
          showScreen(1);
        }
        break;
      case 4:
        // The left soft key pushes the pause menu over the game screen without popping it.
        if (KeyInput.isPressed(1 << 16)) {
          GameScenes.pushState(2);
          state = 2;
        }
        break;
      case 2:
        // Pause: 3 resumes by popping back to the game screen, 5 saves and returns to the main
        // menu.
        if (r == 3) {
          GameScenes.popState();
          state = 4;
        } else if (r == 5) {
          writeSave();
          showScreen(1);
        }
        break;
    }
    // Checked after the screen update, so the exit ends the app in the same tick that requested
    // it.
    if (exitRequested) {
      CMIDlet.instance.destroyApp(true);
    }
    // Cleared after the screen has read them, so each press counts for one tick only.
    KeyInput.clear();
  }

  /** The stack then holds next alone. */
  static void showScreen(int next) {
    // The pause menu sits on top of the game screen, so both are popped.
    if (state == 2) {
      GameScenes.popState();
    }
    GameScenes.popState();
    GameScenes.pushState(next);
    state = next;
    // Stops whatever plays before starting the menu track, so entering the menu again never stacks
    // tracks.
    if (next == 1 && soundOn) {
      SoundPlayer.stopAll();
      music.play(6, -1);
    } else if (next == 4) {
      GameScenes.setPageIndex(1);
    }
  }

  /** Loading step 0 is this canvas's images, steps 1 to 6 GameScenes' resources. */
  private static void load(int step) {
    switch (step) {
      case 0:
        menuBackground = image("menuBackground");
        for (int i = 0; i < 4; i++) {
          pauseIcons[i] = image("pauseIcon" + i);
          barImages[i] = image("bar" + i);
        }
        hudImage = image("hud");
        hpBar = image("hpBar");
        // One sheet of 50x50 cells.
        portraits = new Sprite[] {new Sprite(image("portraits"), 50, 50)};
        portraitIndex = 0;
        // Only sheet 3 is loaded, so drawTile returns false for sets 0 to 2.
        tileSheets[3] = image("tiles3");
        break;
      case 1:
        GameScenes.loadImagesA();
        break;
      case 2:
        GameScenes.loadImagesB();
        break;
      case 3:
        GameScenes.loadImagesC();
        break;
      case 4:
        GameScenes.loadImagesD();
        break;
      case 5:
        GameScenes.loadImagesE();
        break;
      case 6:
        GameScenes.loadImagesF();
        break;
    }
    // Integer division: step 0 gives 14, step 5 gives 85, and only step 6 gives exactly 100, which
    // tick waits for.
    loadProgress = (step + 1) * 100 / 7;
  }

  private static Image image(String name) {
    try {
      return Image.createImage("/img/" + name + ".png");
    } catch (IOException e) {
      // A missing image is logged and left null; loading goes on.
      System.out.println("no image " + name);
      return null;
    }
  }

  protected void paint(Graphics g) {
    graphics = g;
    // Black under everything, over the fixed 240x320 area.
    fillScreen(g, 0);
    // The more-games page replaces the whole frame.
    if (showMoreGames) {
      SplashScreen.drawMoreGame(g, 0, 0);
      return;
    }
    if (state == 4 || state == 2) {
      GameScenes.drawProgressBars(g);
    }
    GameScenes.render(g);
  }

  protected void keyPressed(int keyCode) {
    // A key while the more-games page shows only closes it and sets no bit.
    if (showMoreGames) {
      showMoreGames = false;
    } else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
      // Digits 0 to 9 take bits 4 to 13: '8' sets bit 12.
      KeyInput.pressed |= 1 << (4 + keyCode - KEY_NUM0);
    } else if (keyCode == KEY_STAR) {
      KeyInput.pressed |= 1 << 14;
    } else if (keyCode == KEY_POUND) {
      KeyInput.pressed |= 1 << 15;
    } else if (keyCode == -6) {
      KeyInput.pressed |= 1 << 16;
    } else if (keyCode == -7) {
      KeyInput.pressed |= 1 << 17;
    } else {
      // Other keys go by game action: arrows take bits 0 to 3, fire bit 18; a key with no such
      // action sets nothing.
      switch (getGameAction(keyCode)) {
        case UP:
          KeyInput.pressed |= 1 << 0;
          break;
        case DOWN:
          KeyInput.pressed |= 1 << 1;
          break;
        case LEFT:
          KeyInput.pressed |= 1 << 2;
          break;
        case RIGHT:
          KeyInput.pressed |= 1 << 3;
          break;
        case FIRE:
          KeyInput.pressed |= 1 << 18;
          break;
      }
    }
  }

  /** Shows the more-games page until the next key and hands the link to the host. */
  public static void openMoreGames(MIDlet midlet, String link) {
    showMoreGames = true;
    try {
      // A failed request is only logged; the page still shows.
      midlet.platformRequest(link);
    } catch (Exception e) {
      System.out.println("platformRequest: " + e);
    }
  }

  /**
   * These draw on the Graphics of the current paint, which only paint sets; call them from within
   * it.
   */
  public static void setColor(int color) {
    graphics.setColor(color);
  }

  public static void drawString(String s, int x, int y, int anchor) {
    graphics.drawString(s, x, y, anchor);
  }

  public static void fillScreen(Graphics g, int color) {
    g.setColor(color);
    // A fixed 240x320, not the canvas size.
    g.fillRect(0, 0, 240, 320);
  }

  /** Graphics.drawRegion; transform is a Sprite.TRANS_* value. */
  public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int w, int h, int x, int y,
      int anchor, int transform) {
    g.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
  }

  /**
   * Draws cell tile of tile sheet set, a row of square cells; false when the sheet or the cell is
   * missing.
   */
  public static boolean drawTile(Graphics g, byte set, int tile, int x, int y) {
    Image sheet = tileSheets[set];
    // The sheet's height is the cell size: a 16-high, 64-wide sheet holds tiles 0 to 3, and tile 4
    // would need 80 pixels.
    if (sheet == null || tile < 0 || (tile + 1) * sheet.getHeight() > sheet.getWidth()) {
      return false;
    }
    int size = sheet.getHeight();
    g.drawRegion(sheet, tile * size, 0, size, size, 0, x, y, Graphics.TOP | Graphics.LEFT);
    return true;
  }

  /** The packaged resource of that name. */
  public static DataInputStream openResource(String id) {
    return new DataInputStream(Display2.class.getResourceAsStream("/" + id));
  }

  public static boolean hasSave() {
    String[] stores = RecordStore.listRecordStores();
    // listRecordStores returns null when the MIDlet has no stores.
    for (int i = 0; stores != null && i < stores.length; i++) {
      if ("save".equals(stores[i])) {
        return true;
      }
    }
    return false;
  }

  public static void deleteSave() {
    try {
      // Deleting an absent store throws; that is ignored.
      RecordStore.deleteRecordStore("save");
    } catch (Exception e) {
    }
  }

  /** Saves the player's level and stats. */
  static void writeSave() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // The record: level, then the six stats, seven big-endian ints, 28 bytes.
      out.writeInt(player.level);
      for (int i = 0; i < player.stats.length; i++) {
        out.writeInt(player.stats[i]);
      }
      byte[] data = bytes.toByteArray();
      // Deleted and recreated so the save is the store's first and only record, id 1, which
      // readSave reads.
      deleteSave();
      RecordStore store = RecordStore.openRecordStore("save", true);
      store.addRecord(data, 0, data.length);
      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("writeSave: " + e);
    }
  }

  /** Reads the saved level and stats into a new player. */
  static void readSave() {
    try {
      RecordStore store = RecordStore.openRecordStore("save", false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      // getRecord returns a copy of the bytes, so the store can close before they are read.
      store.closeRecordStore();
      // A missing store or record has thrown before this line, leaving player as it was.
      player = new Actor();
      player.level = in.readInt();
      for (int i = 0; i < player.stats.length; i++) {
        player.stats[i] = in.readInt();
      }
    } catch (Exception e) {
      System.out.println("readSave: " + e);
    }
  }
}
