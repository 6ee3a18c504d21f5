import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing effects and the random numbers of the screens.
 */
public final class Effects {
  private static Random random = new Random();

  /** Blends the colour argb (alpha in the top byte) over the area. */
  public static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb) {
    // w must be at least 1: createRGBImage takes no empty image.
    int[] row = new int[w];
    for (int i = 0; i < w; i++) {
      row[i] = argb;
    }
    // an image with alpha, since the host's drawRGB paints the alpha over rather than blending it
    Image line = Image.createRGBImage(row, w, 1, true);
    // The one-pixel row is drawn once per line of the area.
    for (int j = 0; j < h; j++) {
      g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
    }
  }

  /** Returns 0..n-1. */
  public static int random(int n) {
    // n must be positive; nextInt throws otherwise.
    return random.nextInt(n);
  }

  private Effects() {
  }
}
