import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal cells: frames along a row, one row per row index.
 */
public final class Sprite {
  private Image sheet;
  private int cellWidth;
  private int cellHeight;

  public Sprite(Image sheet, int cellWidth, int cellHeight) {
    this.sheet = sheet;
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
  }

  /** Draws cell frame of the given row centred on x, y, mirrored when flip. */
  public void drawFrame(Graphics g, int frame, int row, int x, int y, boolean flip) {
    // Cell frame of row comes from (frame * cellWidth, row * cellHeight): with 50x50 cells, frame
    // 2 of row 1 is at 100, 50.
    g.drawRegion(sheet, frame * cellWidth, row * cellHeight, cellWidth, cellHeight,
        flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, x, y,
        Graphics.HCENTER | Graphics.VCENTER);
  }
}
