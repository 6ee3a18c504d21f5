import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The sprite tables that GameScenes draws from. The images are filled from the package "ur" while
 * the game loads.
 */
public final class Resources {
  /** Read by GameScenes so that this class is loaded first. */
  public static int initFlag;

  /** Image by id, as loaded from "ur". */
  public static Image[] images = new Image[8];

  /** Per sub-image id: {imageId (<0: none, a layout rect), srcX, srcY, w, h[, transform]}. */
  public static short[][] subImages = {
      {0, 0, 0, 480, 200}, // 0 backdrop
      {1, 0, 0, 240, 480}, // 1 town at night
      {2, 0, 0, 200, 120}, // 2 card
      {2, 0, 0, 200, 120, 2}, // 3 card, mirrored
      {3, 0, 0, 160, 160}, // 4 light
      {3, 0, 0, 120, 120}, // 5 small light
      {4, 0, 0, 240, 200}, // 6 scene
      {4, 0, 0, 200, 160}, // 7 scene behind
      {5, 0, 0, 120, 120}, // 8 face
      {5, 0, 0, 100, 100}, // 9
      {5, 0, 0, 80, 80}, // 10
      {6, 0, 0, 200, 60}, // 11 choice
      {7, 0, 0, 200, 60}, // 12 chosen
      {7, 0, 0, 180, 50}, // 13 chosen, small
      {-1, 0, 0, 240, 320}, // 14 layout rects: the screen
      {-1, 0, 0, 220, 80}, // 15 text box
      {-1, 0, 0, 480, 200}, // 16
      {-1, 0, 0, 240, 480}, // 17
      {-1, 0, 0, 200, 120}, // 18
      {-1, 0, 0, 160, 160}, // 19
      {-1, 0, 0, 240, 200}, // 20
      {-1, 0, 0, 240, 80}, // 21 band
      {-1, 0, 0, 120, 120}, // 22
      {-1, 0, 0, 200, 60}, // 23
  };

  /** [module][state][frame] = {subImgID, offX, offY, ...}, offsets from the sprite's centre. */
  public static short[][][][] frames = {
      { // 0: intro pictures
          {{0, 0, 0}},
          {{1, 0, 0}},
          {{2, 0, 0}, {3, 0, 0}},
          {{4, 0, 0}, {5, 0, 0}},
          {{6, 0, 0}, {7, 0, 0}},
          {},
          {{8, 0, 0}, {9, 0, 0}, {10, 0, 0}},
      },
      { // 1: intro layouts
          {{14, 0, 0, 15, 0, 110, 16, 120, -40}},
          {{14, 0, 0, 15, 0, 110, 17, 0, 80, 14, 0, 0}},
          {{14, 0, 0, 18, 0, -40, 19, -40, -40}},
          {{14, 0, 0, 20, 0, 0, 21, 0, 120, 21, 0, -120}},
          {{22, 0, -20, 14, 0, 0, 21, 0, 120}},
      },
      {}, {}, {}, {}, {},
      { // 7: the choice screen: layout, first chosen, to second, second chosen, to first
          {{14, 0, 0, 23, 0, -50, 23, 0, 50}},
          {{12, 0, -50, 11, 0, 50}, {13, 0, -50, 11, 0, 50}},
          {{11, 0, -50, 11, 0, 50, 12, 0, -25}, {11, 0, -50, 11, 0, 50, 12, 0, 0},
              {11, 0, -50, 11, 0, 50, 12, 0, 25}},
          {{11, 0, -50, 12, 0, 50}, {11, 0, -50, 13, 0, 50}},
          {{11, 0, -50, 11, 0, 50, 12, 0, 25}, {11, 0, -50, 11, 0, 50, 12, 0, 0},
              {11, 0, -50, 11, 0, 50, 12, 0, -25}},
      },
  };

  /** String.valueOf(imgID) -> the rects {unused, x, y, w, h} of that frame's pieces on screen. */
  public static Hashtable dspTable = new Hashtable();

  static {
    // Precomputes, for every frame of every module and state, where each piece lands on the
    // 240x320 screen; states with no frames add no entry.
    for (int i = 0; i < frames.length; i++) {
      for (int j = 0; j < frames[i].length; j++) {
        for (int k = 0; k < frames[i][j].length; k++) {
          short[] frame = frames[i][j][k];
          // A frame is a run of {subImgID, offX, offY} triples, so its length must be a multiple
          // of three.
          int[][] rects = new int[frame.length / 3][];
          for (int n = 0; n < frame.length; n += 3) {
            short[] sub = subImages[frame[n]];
            // placed as GameScenes.drawSpriteFull places them: centred on the screen's centre
            rects[n / 3] = new int[] {0, 120 + frame[n + 1] - (sub[3] >> 1),
                160 + frame[n + 2] - (sub[4] >> 1), sub[3], sub[4]};
          }
          // The key packs module<<16 | state<<8 | frame, so state and frame stay under 256. Module
          // 7, state 0, frame 0 gives "458752", whose second piece, sub-image 23 (200x60) at 0,
          // -50, is {0, 20, 80, 200, 60}.
          dspTable.put(String.valueOf(i << 16 | j << 8 | k), rects);
        }
      }
    }
  }

  private Resources() {
  }
}
