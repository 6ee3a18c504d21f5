import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: prints the version banner and shows the splash, which hands the screen to the game
 * canvas.
 */
public final class CMIDlet extends MIDlet {
  public static CMIDlet instance;
  private Display2 canvas;

  protected void startApp() {
    // startApp runs again after a pause; the guard keeps a second canvas and splash from being
    // made.
    if (canvas != null) {
      return;
    }
    instance = this;
    VersionInfo.printBanner();
    Display2.moreGamesLink = getAppProperty("MIDlet-Info-URL");
    canvas = new Display2();
    new SplashScreen(this, canvas, 0, 0, false);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    Display2.running = false;
    SoundPlayer.stopAll();
    notifyDestroyed();
  }
}
