/*
 * Runs the intro on a full-screen canvas: a short title screen with a star rating, then a sound
 * on/off prompt, then a frame animation with optional music, and finally hands the display back to
 * the screen given to the constructor. The constructor reads app properties, loads images,
 * prepares a player and starts a thread. Its run method steps through three phases, each driven by
 * a static flag (menuActive, then running, then animating), and paint chooses what to draw from
 * the same flags. Key and pointer input end the prompt and decide whether music plays, while
 * hideNotify and showNotify pause and resume it. When the animation ends or fails, run restores
 * the return screen and releases the images and the player.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * All flags below are static, so every instance shares them; the constructor resets running,
 * menuActive and frameIndex, but not animating, paused, musicPlaying, mediaPosition or showStars.
 */
public final class SplashScreen extends Canvas implements Runnable {
  private int screenWidth;
  private int screenHeight;

  private MIDlet midlet;
  private Displayable returnDisplayable;
  /**
   * Set by the sound choice in keyPressed; resumeMusic and hideNotify touch the player only while
   * this is true.
   */
  private static boolean musicPlaying = false;
  /**
   * run clears it once frameIndex passes the last frame, after which paint fills the screen black.
   */
  private static volatile boolean animating = true;
  /**
   * run clears it after three 500 ms repaints, about 1.5 s of title screen.
   */
  private static boolean menuActive = true;
  /**
   * True during the sound prompt; keyPressed clears it, which ends the prompt loop in run.
   */
  private static volatile boolean running;
  /**
   * Set true by the constructor and false in run's finally block, so it reads false once the
   * splash has finished.
   */
  public static boolean active = true;

  private boolean wideScreen; // 是否为宽屏幕

  /**
   * Read from "midlet-star" (default 3); star slots at index starCount and above draw the right
   * half of the star sheet instead of the left.
   */
  private int starCount;// 游戏的星级数目
  /**
   * Picks MIDI (0), WAV (1) or MP3 (2) in the constructor; any other value leaves player null.
   */
  private int soundType = 0;// 默认的是0
  private Player player;

  // 资源图片
  private Image bgImage; // 背景图片
  private Image logoImage; // 原始logo图片
  private Image[] logoImages; // logo动画帧
  private Image gameLogo; // 游戏logo图片
  private Image soundAsk; // 声音按钮图片
  private Image starImage; // 星级图片
  private Image logo51;
  private Image logo52;
  private static Image moreGameImage; // 更多游戏图片

  /**
   * menuX and menuY are set in loadImages; they place the logo that precedes the star row.
   */
  private int menuX; // 星级的坐标
  private int menuY;
  private int starGap;
  /**
   * Vertical shifts set per screen height in loadImages: frameOffsetY for lane images,
   * titleOffsetY for logo51 and logo52.
   */
  private int frameOffsetY;
  private int titleOffsetY;

  /**
   * Cleared when midlet-star is 0; paint then centres the logo without the star row.
   */
  private static boolean showStars = true;

  // Thread variables
  private volatile Thread thread;
  private long lastFrameTime = 0;

  /**
   * Used as each animFrames row's hold time and as the minimum gap run keeps between frame
   * timestamps.
   */
  private static int frameDelay = 40;
  /**
   * Set by hideNotify; only key 5 or a pointer release clears it.
   */
  private static volatile boolean paused = false;
  /**
   * Player time saved by hideNotify; resumeMusic seeks back to it only when it is positive.
   */
  private static long mediaPosition = 0;
  private static int frameIndex = 0;

  /**
   * Centre x of the three animation lanes; loadImages overwrites these for the screen size.
   */
  private int[] lanePositionX = {35, 88, 140};
  /**
   * Y offsets added to 100 + frameOffsetY for lane images other than image 5.
   */
  private int[] animOffsets = {16,14,5,1,-3,-2,2};
  /**
   * For image 5 these are mode codes, not offsets: 18 draws logo51, 15 draws logoImages[5], -2
   * draws logo52, and 0 draws nothing.
   */
  private int[] animTypes = {18,15,-2,0};
  /**
   * Each row gives, for lanes 0 to 2, an image index at [2i] and an offset or mode at [2i+1], then
   * the hold time in ms at [6]; -1 skips the lane. For example, row 0 draws logoImages 2, 0 and 1,
   * each offset by 2, and holds for 500 ms.
   */
  private int[][] animFrames = {
      { 2, animOffsets[6] , 0, animOffsets[6] , 1, animOffsets[6] , 500},
      { 2, animOffsets[2] , 0, animOffsets[2] , 1, animOffsets[2] , frameDelay},
      { 2, animOffsets[1] , 0, animOffsets[1] , 1, animOffsets[1] , frameDelay},
      { 2, animOffsets[0] , 0, animOffsets[0] , 1, animOffsets[0] , frameDelay, 2},
      { -1, animTypes[0] , -1, animTypes[0] , -1, animTypes[0] , frameDelay}, // 空
      { -1, animTypes[0] , 5, animTypes[0] , -1, animTypes[0] , frameDelay},
      { -1, animTypes[0] , 5, animTypes[1] , -1, animTypes[0] , frameDelay},
      { -1, animTypes[0] , 5, animTypes[2] , -1, animTypes[0] , frameDelay},
      { -1, animTypes[0] , 5, animTypes[3] , -1, animTypes[0] , frameDelay},
      { -1, animTypes[0] , 5, animTypes[0] , -1, animTypes[0] , frameDelay},
      { -1, animTypes[0] , 5, animTypes[1] , 5, animTypes[0] , frameDelay, 1},
      { -1, animTypes[0] , 5, animTypes[2] , 5, animTypes[1] , frameDelay},
      { 5, animTypes[0] , 5, animTypes[3] , 5, animTypes[2] , frameDelay},
      { 5, animTypes[1] , 5, animTypes[0] , 5, animTypes[3] , frameDelay},
      { 5, animTypes[2] , 5, animTypes[1] , 5, animTypes[0] , frameDelay},
      { 5, animTypes[3] , 5, animTypes[2] , 5, animTypes[1] , frameDelay},
      { 5, animTypes[0] , 5, animTypes[3] , 5, animTypes[2] , frameDelay},
      { 5, animTypes[1] , 5, animTypes[0] , 5, animTypes[3] , frameDelay},
      { 5, animTypes[2] , 2, animOffsets[0] , 5, animTypes[0] , frameDelay},
      { 5, animTypes[3] , 2, animOffsets[1] , 5, animTypes[1] , frameDelay},
      { 5, animTypes[0] , 2, animOffsets[2] , 5, animTypes[2] , frameDelay},
      { 5, animTypes[1] , 2, animOffsets[3] , 5, animTypes[3] , frameDelay},
      { 5, animTypes[2] , 2, animOffsets[4] , 5, animTypes[0] , frameDelay},
      { 5, animTypes[3] , 2, animOffsets[5] , 5, animTypes[1] , frameDelay},
      { 3, animOffsets[0] , 2, animOffsets[6] , 5, animTypes[2] , frameDelay},
      { 3, animOffsets[1] , 2, animOffsets[6] , 5, animTypes[3] , frameDelay},
      { 3, animOffsets[2] , 2, animOffsets[6] , 5, animTypes[0] , frameDelay},
      { 3, animOffsets[3] , 2, animOffsets[6] , 5, animTypes[1] , frameDelay},
      { 3, animOffsets[4] , 2, animOffsets[6] , 5, animTypes[2] , frameDelay},
      { 3, animOffsets[5] , 2, animOffsets[6] , 5, animTypes[3] , frameDelay},
      { 4, animOffsets[0] , 2, animOffsets[6] , 3, animOffsets[6] , frameDelay},
      { 4, animOffsets[1] , 2, animOffsets[6] , 3, animOffsets[6] , frameDelay},
      { 4, animOffsets[2] , 2, animOffsets[6] , 3, animOffsets[6] , frameDelay},
      { 4, animOffsets[6] , 2, animOffsets[6] , 3, animOffsets[6] , 1000}
  };

  /**
   * Resets the shared phase flags, reads the properties, loads the images and prepares the music
   * before starting the thread, so run and paint begin with the resources already loaded.
   */
  public SplashScreen(MIDlet midlet, Displayable returnDisplayable, int arg2, int arg3, boolean arg4) {
    active = true;
    this.setFullScreenMode(true);
    // Save the midlet and display for later
    this.midlet = midlet;
    this.returnDisplayable = returnDisplayable;

    // 进入声音选择等待状态
    running = true;
    menuActive = true;
    frameIndex = 0;
    String star = this.midlet.getAppProperty("midlet-star");
    // A non-numeric value makes parseInt throw NumberFormatException out of the constructor.
    this.starCount = star != null ? Integer.parseInt(star.trim()) : 3;
    if (starCount == 0) {
      showStars = false;
    }
    // 读取声音文件格式
    String sound = this.midlet.getAppProperty("midlet-sound");

    this.soundType = sound == null ? this.soundType : Integer.parseInt(sound.trim());

    // 固定的屏幕尺寸
    this.screenWidth = 240;
    this.screenHeight = 320;
    // With the fixed 240x320 size this is true, since 320 > 203.
    this.wideScreen = this.screenHeight > 203;
    // 读取图片资源
    this.loadImages();

    // An unknown soundType leaves player null, so realize throws and the catch leaves the splash
    // silent; resumeMusic checks for null before using the player.
    if (SplashScreen.running && this.wideScreen) {
      try {
        switch (this.soundType) {
          case 0:
            this.player =
                Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/bin/gplus/sound1.mid"), "audio/midi");
            break;
          case 1:
            this.player =
                Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/bin/gplus/sound1.wav"),
                    "audio/x-wav");
            break;
          case 2:
            this.player =
                Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/bin/gplus/sound1.mp3"), "audio/mpeg");
            break;
        }
        // Realizing and prefetching here means start in resumeMusic only has to begin playback.
        this.player.realize();
        this.player.prefetch();
      } catch (final Exception e) {
      }
    }
    // Set the initial screen
    Display.getDisplay(this.midlet).setCurrent(this);
    // Initialize and start the thread to begin painting this canvas
    this.thread = new Thread(this);
    thread.start();

  }

  /**
   * Any tap while paused resumes; during the prompt, taps in the bottom corners, within 23 px of
   * the side and below y 287 on 240x320, act as the left (-6) or right (-7) soft key.
   */
  protected final void pointerReleased(final int x, final int y) {
    if (SplashScreen.paused) {
      SplashScreen.paused = false;
      this.resumeMusic();
    } else if (SplashScreen.running) {
      if (x < 23 && y > this.screenHeight - 33) {
        this.keyPressed(-6);
      } else if (x > this.screenWidth - 23 && y > this.screenHeight - 33) {
        this.keyPressed(-7);
      }
    }
  }

  /**
   * A choice made while the title phase still runs also counts: running is already true then, so
   * run skips the prompt loop entirely.
   */
  public final void keyPressed(final int keyCode) {
    if (SplashScreen.paused) {
      // While paused only key 5 resumes, matching the on-screen prompt.
      if (keyCode == KEY_NUM5) {
        SplashScreen.paused = false;
        this.resumeMusic();
      }
    } else if (SplashScreen.running) {
      // 软方向键左按下键
      if (keyCode == -6 || keyCode == -21 || keyCode == 21
          || keyCode == -5 || keyCode == KEY_NUM5) {
        // 开始启动声音播放
        musicPlaying = true;
        SplashScreen.animating = true;
        SplashScreen.running = false;
        Display2.soundOn = true;
      } else if (keyCode == -7 || keyCode == -22
          || keyCode == 22) {
        // 关闭声音
        musicPlaying = false;
        SplashScreen.animating = true;
        SplashScreen.running = false;
        Display2.soundOn = false;
      }
    }
  }

  /**
   * Branches are checked in order: paused screen, title phase, prompt phase (title plus soundAsk),
   * then animation or a black screen.
   */
  public final void paint(final Graphics g) {
    if (SplashScreen.paused) {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0xffffff);
      g.drawString("请按5键继续游戏", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
    } else if (menuActive) {
      // 暂停时不绘制
      if (SplashScreen.paused) {
        return;
      }
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // Because shift binds looser than subtraction, x is (240 - w) >> 1 and y is (160 - h) >> 1;
      // a 60 px tall logo gets y 50.
      g.drawImage(this.gameLogo, this.screenWidth - this.gameLogo.getWidth() >> 1, this.screenHeight / 2
          - this.gameLogo.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
      if (showStars) {
        g.drawImage(this.wideScreen ? this.logoImages[2] : this.logoImage, this.menuX, this.menuY,
            Graphics.TOP | Graphics.LEFT);
        // Centres the star row vertically on the logo: menuY + (logoHeight - starHeight) / 2.
        final int menuStarY = this.menuY + ((this.wideScreen ? this.logoImages[2].getHeight() : this.logoImage.getHeight()) - this.starImage.getHeight() >> 1);

        // Each of the five slots is half the star sheet wide; with a 20 px sheet and starGap 2,
        // slots start 12 px apart, just right of the logo.
        for (int i = 0; i < 5; i++) {
          this.drawStar(
              (this.wideScreen ? this.logoImages[2].getWidth() : this.logoImage.getWidth()) + this.menuX
                  + this.starGap + i * (this.starGap + (this.starImage.getWidth() >> 1)), menuStarY,
              i >= this.starCount ? this.starImage.getWidth() >> 1 : 0, 0, g);
        }
      } else {
        g.drawImage(this.wideScreen ? this.logoImages[2] : this.logoImage, this.screenWidth / 2, this.menuY,
            Graphics.HCENTER | Graphics.TOP);
      }
    } else if (running) {
      // 暂停时不绘制
      if (SplashScreen.paused) {
        return;
      }

      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.drawImage(this.gameLogo, this.screenWidth - this.gameLogo.getWidth() >> 1, this.screenHeight / 2
          - this.gameLogo.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
      if (showStars) {
        g.drawImage(this.wideScreen ? this.logoImages[2] : this.logoImage, this.menuX, this.menuY,
            Graphics.TOP | Graphics.LEFT);

        final int menuStarY = this.menuY + ((this.wideScreen ? this.logoImages[2].getHeight() : this.logoImage.getHeight()) - this.starImage.getHeight() >> 1);
        for (int i = 0; i < 5; i++) {
          this.drawStar(
              (this.wideScreen ? this.logoImages[2].getWidth() : this.logoImage.getWidth()) + this.menuX
                  + this.starGap + i * (this.starGap + (this.starImage.getWidth() >> 1)), menuStarY,
              i >= this.starCount ? this.starImage.getWidth() >> 1 : 0, 0, g);
        }

      } else {
        g.drawImage(this.wideScreen ? this.logoImages[2] : this.logoImage, this.screenWidth / 2, this.menuY,
            Graphics.HCENTER | Graphics.TOP);
      }
      // The soundAsk image along the bottom edge is all that distinguishes the prompt screen from
      // the title screen.
      g.drawImage(this.soundAsk, 0, this.screenHeight - this.soundAsk.getHeight(),
          Graphics.TOP | Graphics.LEFT);
    } else {
      // 暂停时不绘制
      if (SplashScreen.paused) {
        return;
      }
      if (animating) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.wideScreen) {
          g.drawImage(this.bgImage, 0, 0, 0);
          for (int i = 0; i < 3; i++) {
            // i << 1 selects lane i's image index; the entry after it holds the lane's offset or
            // mode.
            if (this.animFrames[SplashScreen.frameIndex][i << 1] == -1) {
              continue;
            }
            int x = this.lanePositionX[i];
            // Image codes 3 and 4 draw at the first and third lane x whatever lane column they sit
            // in.
            if (this.animFrames[SplashScreen.frameIndex][i << 1] == 3) {
              x = this.lanePositionX[0];
            } else if (this.animFrames[SplashScreen.frameIndex][i << 1] == 4) {
              x = this.lanePositionX[2];
            }

            if (this.animFrames[SplashScreen.frameIndex][i << 1] == 5) {
              // Shifts the title images 1 px left in lanes 1 and 2.
              int[] titleOffsetsX = {0,-1,-1};
              if (this.animFrames[SplashScreen.frameIndex][(i << 1) + 1] == this.animTypes[0]) {
                g.drawImage(this.logo51, x + titleOffsetsX[i], 73+titleOffsetY, Graphics.TOP | Graphics.HCENTER);
                continue;
              }
              if (this.animFrames[SplashScreen.frameIndex][(i << 1) + 1] == this.animTypes[1]) {
                g.drawImage(this.logoImages[this.animFrames[SplashScreen.frameIndex][i << 1]], x, 100 + frameOffsetY,
                    Graphics.VCENTER | Graphics.HCENTER);
                continue;
              }
              if (this.animFrames[SplashScreen.frameIndex][(i << 1) + 1] == this.animTypes[2]) {
                g.drawImage(this.logo52, x + titleOffsetsX[i], 72+titleOffsetY, Graphics.TOP | Graphics.HCENTER);
                continue;
              }
              // 其余类型不绘制
              continue;
            }
            g.drawImage(this.logoImages[this.animFrames[SplashScreen.frameIndex][i << 1]], x,
                this.animFrames[SplashScreen.frameIndex][(i << 1) + 1] + 100 + frameOffsetY,
                Graphics.VCENTER | Graphics.HCENTER);
          }
        } else {
          // Without the wide layout, each frame is one whole logo image centred on screen.
          g.drawImage(this.logoImages[SplashScreen.frameIndex], this.screenWidth - this.logoImages[SplashScreen.frameIndex].getWidth() >> 1,
              this.screenHeight - this.logoImages[SplashScreen.frameIndex].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        }

      } else {
        g.setColor(0);
        // After the last frame, the clip area is filled black until run hands the display back.
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
      }
    }
  }

  /**
   * Clearing the reference is all this does; the loop in run ends through the phase flags.
   */
  private synchronized void stopThread() {
    if (this.thread != null) {
      this.thread = null;
    }
  }

  /**
   * Saves the playback position before stopping, so resumeMusic can continue from it.
   */
  public final void hideNotify() {
    SplashScreen.paused = true;

    if (musicPlaying && this.wideScreen) {
      try {
        if (this.player != null) {
          if (mediaPosition > 0) {
            mediaPosition = 0;
          }
          mediaPosition = this.player.getMediaTime();
          this.player.stop();
        }
      } catch (final Exception e) {
      }
    }

  }

  /**
   * Whenever hideNotify ran first, paused is true here and this returns at once; resuming then
   * waits for key 5 or a tap.
   */
  public final void showNotify() {
    // 暂停中需按5键继续
    if (SplashScreen.paused) {
      return;
    }
    SplashScreen.paused = false;
    this.resumeMusic();
  }

  /**
   * Each phase loop keeps repainting every 50 ms while paused, so the "press 5" screen stays
   * drawn.
   */
  public final void run() {
    try {
      int menuCount = 0;
      while (menuActive) {
        while (SplashScreen.paused) {
          this.repaintNow(-1);
          Thread.sleep(50);
        }
        this.repaintNow(-1);
        Thread.sleep(500);
        // For example, after the third pass menuCount is 3 and menuActive becomes false.
        menuActive = ++menuCount < 3;
      }

      // 处于菜单等待状态
      while (SplashScreen.running) {
        while (SplashScreen.paused) {
          this.repaintNow(-1);
          Thread.sleep(50);
        }
        this.repaintNow(-1);
        Thread.sleep(200);
      }

      while (animating) {
        while (SplashScreen.paused) {
          this.repaintNow(-1);
          Thread.sleep(50);
        }

        if (this.wideScreen) {
          // Music starts with the first animation frame, and only if sound was chosen.
          if (SplashScreen.frameIndex == 0) {
            this.resumeMusic();
          }
          this.repaintNow(-1);
          // Holds each row for its own time: 500 ms for the first, 40 for most, 1000 for the last.
          Thread.sleep(this.animFrames[SplashScreen.frameIndex][6]);
          SplashScreen.frameIndex++;

          // Tops up the wait so that at least frameDelay ms separate consecutive timestamps.
          if (this.lastFrameTime != 0) {
            final long timeDiff = System.currentTimeMillis() - this.lastFrameTime;
            if (timeDiff < SplashScreen.frameDelay) {
              Thread.sleep(SplashScreen.frameDelay - timeDiff);
            }
          }

          // Store the current time for the next iteration through the loop
          this.lastFrameTime = System.currentTimeMillis();

          // frameIndex is static; each new splash instance resets it in its constructor.
          if (SplashScreen.frameIndex >= this.animFrames.length) {
            SplashScreen.animating = false;
          }
        } else {
          this.repaintNow(-1);
          Thread.sleep(1000);
          // The narrow layout shows each of its three logos for one second.
          if (++SplashScreen.frameIndex >= this.logoImages.length) {
            SplashScreen.animating = false;
          }
        }
      }
    } catch (final Exception e) {
    } finally {
      this.stopThread();
      active = false;
      // Images and the player are released only when there is a screen to return to.
      if (this.returnDisplayable != null) {
        Display.getDisplay(this.midlet).setCurrent(this.returnDisplayable);

        this.gameLogo = null;
        this.soundAsk = null;
        this.starImage = null;
        this.bgImage = null;
        for (int i = 0; i < this.logoImages.length; i++) {
          this.logoImages[i] = null;
        }
        this.logoImages = null;
        this.logo51 = null;
        this.logo52 = null;
        this.logoImage = null;

        if (this.player != null) {
          try {
            this.player.stop();
            this.player.close();
            this.player = null;
          } catch (final Exception e) {
          }
        }
      }
    }
  }

  /**
   * The first failing load stops the rest silently, so later images and the layout values stay
   * unset.
   */
  private void loadImages() {
    try {
      // Load images
      this.starImage = Image.createImage("/bin/gplus/star.png");
      this.gameLogo = Image.createImage("/bin/gplus/gameLogo.png");
      this.soundAsk = Image.createImage("/bin/gplus/soundAsk.png");

      // The wide layout uses logo0 to logo5, the narrow one logo0 to logo2.
      this.logoImages = new Image[this.wideScreen ? 6 : 3];
      for (int i = 0; i < this.logoImages.length; i++) {
        this.logoImages[i] = Image.createImage("/bin/gplus/logo" + i + ".png");
      }

      if (this.wideScreen) {
        this.bgImage = Image.createImage("/bin/gplus/bg.png");
        this.logo51 = Image.createImage("/bin/gplus/logo51.png");
        this.logo52 = Image.createImage("/bin/gplus/logo52.png");
        // With the fixed 240x320 size only the 320 case applies, giving lanes at 49, 120 and 190
        // and lane images centred near y 158.
        switch (this.screenHeight) {
          case 240:
            lanePositionX[0] = 60;
            lanePositionX[1] = 161;
            lanePositionX[2] = 251;
            frameOffsetY = 20;
            titleOffsetY=0;
            break;
          case 208:
            if (this.screenWidth == 208) {
              lanePositionX[0] = 46;
              lanePositionX[1] = 102;
              lanePositionX[2] = 165;
            }
            break;
          case 320:
            lanePositionX[0] = 49;
            lanePositionX[1] = 120;
            lanePositionX[2] = 190;
            frameOffsetY = 58;
            titleOffsetY=38;
            break;
        }
      } else {
        this.logoImage = Image.createImage("/bin/gplus/logoo.png");
      }

      // Centers the logo plus five half-width star slots horizontally.
      this.starGap = 2;
      // Shift binds after subtraction: with a 20 px star sheet and a 100 px logo, (240 - 60 - 100
      // - 2) >> 1 gives menuX 39.
      this.menuX = this.screenWidth - 5 * (this.starGap + (this.starImage.getWidth() / 2)) - logoImages[2].getWidth()
          - this.starGap >> 1;
      this.menuY = this.screenHeight >> 1;
    } catch (final Exception e) {
    }
  }

  /**
   * Called by run at frame 0, by key 5 or a tap after a pause, and by showNotify; it sets full
   * volume, seeks to the saved position and starts the player.
   */
  private void resumeMusic() {
    if (musicPlaying && this.wideScreen) {
      try {
        if (this.player != null) {
          VolumeControl vc;
          if ((vc = (VolumeControl) this.player.getControl("VolumeControl")) != null) {
            vc.setLevel(100);
          }
          if (mediaPosition > 0) {
            this.player.setMediaTime(mediaPosition);
          }
          this.player.start();
          Thread.yield();
        }
      } catch (final Exception e) {
      }
    }
  }

  /**
   * serviceRepaints blocks until paint has finished, so the sleeps in run count from a completed
   * frame.
   */
  private void repaintNow(final int adjuster) {
    this.repaint(0, 0, this.screenWidth, this.screenHeight);
    this.serviceRepaints();
  }

  /**
   * Clips to a half-sheet window and shifts the sheet left by sheetX, so sheetX 0 shows the left
   * half and half the width shows the right; the clip is then reset to the full screen for later
   * drawing.
   */
  private void drawStar(final int starX, final int y, final int sheetX, final int sheetY, final Graphics graphics) {
    graphics.setClip(starX, y, this.starImage.getWidth() >> 1, this.starImage.getHeight());
    graphics.drawImage(this.starImage, starX - sheetX, y, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
  }

  /**
   * Fills a fixed 240x320 area black and anchors the image's bottom centre at (120, 315); the
   * image loads on first use, is cached in a static field, and is loaded again on each call while
   * it is still null.
   */
  public static void drawMoreGame(final Graphics g, final int playerX, final int platformWidth) {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    if (moreGameImage == null) {
      try {
        moreGameImage = Image.createImage("/bin/gplus/moreGame.png");
      } catch (final Exception e) {

      }
    }

    g.drawImage(moreGameImage, 120, 315, Graphics.BOTTOM | Graphics.HCENTER);
  }
}
