/*
 * Runs the front-end screens of the game and the in-game bars. The screens are an animated intro,
 * a main menu, a pause menu, a loading screen with tips and a progress bar, and a two-option
 * choice screen. Screens are numbers kept on a small stack: pushState and popState change it and
 * reset the fields of each screen, updateInput reads keys for the top state only and returns a
 * code to its caller, and render draws every stacked state from the bottom up while also advancing
 * their animations. Sprites are named by ids that pack module, state and frame into bytes;
 * drawSprite resolves them through the Resources frame and sub-image tables, which the loadImages
 * methods fill by decoding only the images those frames reference. The intro is a step machine
 * advanced from render, paced by a shared fade alpha and frame counters.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so the screen state, fade values and scratch rectangles are shared by
 * every caller and persist between screens unless pushState resets them.
 */
public final class GameScenes
{

    /**
     * Scratch rectangle in the five-int layout used throughout: index 0 is not read by the drawing
     * helpers, then x, y, width and height follow. drawSpriteAt overwrites it on every call, so it
     * must not be held across calls.
     */
    private static int[] tmpRect;
    /**
     * Full-screen rectangle; drawSpriteFull centres sprites on its midpoint, which is (120, 160).
     */
    private static int[] screenRect;
    /**
     * State that was current before the last push or pop; popState switches on it to run the
     * action for the state being left.
     */
    private static int prevState;
    /**
     * State whose keys updateInput handles; it becomes -1 once popState empties the stack.
     */
    private static int curState;
    /**
     * Holds up to 15 entries, and pushState writes into it without a bounds check, so at most 15
     * distinct states may be stacked at once.
     */
    private static int[] stateStack;
    /**
     * Index of the top entry, or -1 when the stack is empty; render draws entries 0 through
     * stackTop.
     */
    private static int stackTop;
    /**
     * Rectangle currently being drawn into; render, drawInfoPage and drawProgressBars each
     * reassign it before reading it, so no value carries over between them.
     */
    private static int[] curRect;
    /**
     * Intro step from 0 to 15; render advances it, and updateInput reports the intro as finished
     * once it reaches 15.
     */
    private static int introStep;
    /**
     * Frame counter for the intro, reused by several steps: a character limit for typed-out text,
     * a delay count, and a frame selector in step 13. Steps that finish with it reset it to 0.
     */
    private static int introCounter;

    /**
     * Packed sprite ids with the module in the high byte, the state in the middle byte and the
     * frame in the low byte, built once in the static initialiser.
     */
    private static final int imgID_BackDrop;
    private static final int imgID_UI;
    private static final int imgID_Card;
    private static final int imgID_Card2;
    private static final int imgID_Light;
    private static final int imgID_LightSprite;
    private static final int imgID_Scene;
    private static final int imgID_BkSprite;
    private static final int imgID_NpcFace;
    private static final int imgID_NpcHead;
    private static final int imgID_NpcBlackFace;
    private static final int imgID_TownMask;
    private static final int imgID_GangLightSprite;
    private static final int imgID_TownSprite;

    /**
     * Pixels the intro backdrop has scrolled; it grows by one each frame of steps 0 to 5.
     */
    private static int scrollOffset;
    /**
     * Layout rectangles looked up in Resources.dspTable for the sprite being drawn; each row is a
     * five-int rectangle, and the intro picks rows by index.
     */
    private static int[][] dspData;
    /**
     * Sideways offsets for intro steps 6 to 8; each grows by one per frame and stops at 40.
     */
    private static int slideRight;
    /**
     * Bottom edge of the top black band and top edge of the bottom band in intro step 9. Both
     * start at 160 and move 4 pixels apart per frame to uncover the scene.
     */
    private static int maskTop;
    private static int slideLeft;
    private static int maskBottom;
    /**
     * RGB of the full-screen underlay drawn first in each intro frame; it is black from pushState
     * until the end of step 5, and step 6 brightens it.
     */
    private static int bgColor;
    /**
     * RGB of the fade overlay; startFade always sets it to 0, so every fade is to or from black.
     */
    private static int fadeColor;
    /**
     * Alpha of the underlay, set to 255 when the intro starts; render clamps it to 255 after
     * drawing.
     */
    private static int bgAlpha;
    /**
     * Overlay alpha from 0 to 255; after the overlay is drawn, render moves it by fadeStep in the
     * direction fadeDir gives.
     */
    private static int fadeAlpha;
    /**
     * With 0 the overlay alpha rises towards an opaque black screen; with 1 it falls and uncovers
     * the scene.
     */
    private static byte fadeDir;
    /**
     * Always 17, so a full fade takes 255 / 17 = 15 frames and lands exactly on 0 or 255.
     */
    private static int fadeStep;
    /**
     * Seven entries whose indices match the cases of the main-menu switch in updateInput: 0 new
     * game, 1 continue, 2 more games, 3 sound, 4 help, 5 about, 6 exit. Entry 3 is replaced at
     * draw time by a label that shows the current sound setting.
     */
    private static String[] mainMenuItems;
    /**
     * Selected main-menu entry; it wraps at both ends and pushState resets it to 0.
     */
    private static int mainMenuIndex;
    /**
     * Overlay flags of the menus. While one is set, updateInput handles only that overlay, and
     * render draws it over the menu.
     */
    private static boolean showHelp;
    private static boolean showAbout;
    private static boolean confirmExit;
    private static boolean confirmNewGame;
    private static boolean noSaveNotice;
    /**
     * Vertical offset of the help text. Opening help sets it to 20, and drawInfoPage lowers it by
     * 2 each frame.
     */
    private static int helpScroll;
    /**
     * Only its length, four, bounds the wrap of pauseMenuIndex; render takes the drawn pause
     * labels from TextTable.pauseMenuLabels.
     */
    private static String[] pauseMenuItems;
    private static int pauseMenuIndex;
    private static boolean confirmReturnMain;
    /**
     * Frames drawn on the loading screen since state 3 was last pushed.
     */
    private static int tipTicks;
    /**
     * Index into TextTable.gameTips of the tip shown on the loading screen, picked when state 3 is
     * pushed.
     */
    private static int tipIndex;
    /**
     * Packed ids for frames 2 to 7 of module 5, state 0; for example packId(5, 0, 2) is 5 << 16 |
     * 2 = 327682.
     */
    private static int bgLightId;
    private static int bgWaterId;
    private static int bgRoofId;
    private static int bgRoleId;
    private static int bgFaceId;
    private static int bgTopId;
    /**
     * Chooses the tile base for the level digits, 12 for style 0 and 22 otherwise. setPageIndex
     * sets it to 0, and drawProgressBars moves it to 1 after the first units tile is drawn.
     */
    private static byte digitStyle;
    /**
     * The level digits are drawn only while this is above 0.
     */
    public static int pageIndex;
    /**
     * Each row is {portrait frame, value, maximum, frames left}. setSlot fills row 0 with a count
     * of 20, and drawProgressBars shows the row and counts it down while the count is non-zero.
     */
    public static int[][] slots; //for draw progress bar of actors
    /**
     * Module 7 ids for the choice screen: its layout, a looping animation for each option, and one
     * transition animation in each direction.
     */
    private static int imgID_ChoiceLayout;
    private static int imgID_FirstChoice;
    private static int imgID_ToSecond;
    private static int imgID_SecondChoice;
    private static int imgID_ToFirst;
    /**
     * Selected option, 0 or 1; confirming copies it to Display2.selectedChoice.
     */
    private static byte choice;
    /**
     * updateInput sets these transition flags, and render clears them after the last frame of the
     * transition. While either is set the choice screen ignores keys.
     */
    private static boolean switchingToSecond;
    private static boolean switchingToFirst;
    /**
     * Frame offset added to a packed id on the choice screen; it wraps at the number of frames in
     * that sprite's state.
     */
    private static int animFrame;

    static {
        int resourceFlag = Resources.initFlag;
        tmpRect = new int[5];
        screenRect = new int[]{0, 0, 0, 240, 320}; //stage scroll area in LCD
        // Room for 15 stacked states; stackTop -1 marks the stack as empty.
        stateStack = new int[15];
        stackTop = -1;
        curRect = new int[5];

        // For example packId(0, 2, 0) is 2 << 8 = 512, so imgID_Card is 512 and imgID_Card2, one
        // higher, is frame 1 of the same module and state.
        imgID_BackDrop = packId(0, 0, 0);
        imgID_UI = packId(0, 1, 0);
        imgID_Card = packId(0, 2, 0);
        imgID_Card2 = imgID_Card + 1;
        imgID_Light = packId(0, 3, 0);
        imgID_LightSprite = imgID_Light + 1;
        imgID_Scene = packId(0, 4, 0);
        imgID_BkSprite = imgID_Scene + 1;
        imgID_NpcFace = packId(0, 6, 0);
        // Module 1 ids start at 1 << 16 = 65536; packId(1, 4, 0) is 65536 + 1024 = 66560.
        imgID_NpcHead = packId(1, 0, 0);
        imgID_NpcBlackFace = packId(1, 1, 0);
        imgID_TownMask = packId(1, 2, 0);
        imgID_GangLightSprite = packId(1, 3, 0);
        imgID_TownSprite = packId(1, 4, 0);
        // The order here must stay in step with the case numbers in updateInput and the index
        // tests in render.
        mainMenuItems = new String[]{"新游戏", "继续游戏", "更多游戏", "声音 开", "帮助", "关于", "退出"};
        confirmNewGame = false;
        noSaveNotice = false;
        helpScroll = 0;
        pauseMenuItems = new String[]{"继续游戏", "声音 开", "帮助", "返回主菜单？"};
        confirmReturnMain = false;
        bgLightId = packId(5, 0, 2);
        bgWaterId = packId(5, 0, 3);
        bgRoofId = packId(5, 0, 4);
        bgRoleId = packId(5, 0, 5);
        bgFaceId = packId(5, 0, 6);
        bgTopId = packId(5, 0, 7);

        // A single slot row; setSlot writes only row 0.
        slots = new int[1][4];
        // packId(7, 0, 0) is 7 << 16 = 458752; the other choice-screen ids differ from it only in
        // the state byte.
        imgID_ChoiceLayout = packId(7, 0, 0);
        imgID_FirstChoice = packId(7, 1, 0);
        imgID_ToSecond = packId(7, 2, 0);
        imgID_SecondChoice = packId(7, 3, 0);
        imgID_ToFirst = packId(7, 4, 0);
    }

    /**
     * Reads the image entries of a resource package and creates the images
     * whose ids are listed in imageIds (all of them when it is null).
     */
    private static void loadPicInfo(String resID, int[] imageIds) {
        // The package is read as one short that is skipped, a short entry count, and then for each
        // entry a short image id, an int byte length and that many bytes of encoded image.
        DataInputStream dinData = null;
        try {
            dinData = Display2.openResource(resID);
            int i, j, k;
            dinData.readShort();
            short subImgCount = dinData.readShort();
            for (i = 0; i < subImgCount; i++) {
                // The stored id is used directly as the index into Resources.images, so the
                // package ids must lie within that array.
                short imageId = dinData.readShort();
                int length = dinData.readInt();
                j = 0;
                // j serves as a found flag. A null list selects every entry, and an empty list
                // selects none.
                if (imageIds != null) {
                    for (k = 0; k < imageIds.length; k++) {
                        if (imageIds[k] == imageId) {
                            j = 1;
                            break;
                        }
                    }
                } else {
                    j = 1;
                }
                if (j != 0) {
                    // Listed entries are decoded in full. A list that repeats an id is harmless,
                    // because each package entry is read only once.
                    byte[] data = new byte[length];
                    dinData.readFully(data);
                    Resources.images[imageId] = Image.createImage(data, 0, data.length);
                } else {
                    // Entries that are not wanted are skipped by their length, so the stream stays
                    // aligned on the next entry header.
                    dinData.skip(length);
                }
            }
            dinData.close();
        } catch (Exception e) {
            System.out.println("readPicInfo()");
            try {
                dinData.close();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Collects the image ids used by every frame of one module, or of all modules when module is
     * -1, then loads just those images from the "ur" package in one pass.
     */
    private static void loadUrList(int module, int sno, int level) {
        short imageId;
        Vector vector = new Vector();
        for (int i = 0; i < Resources.frames.length; i++) {
            if (i == module || module == -1) {
                for (int j = 0; j < Resources.frames[i].length; j++) {
                    for (int k = 0; k < Resources.frames[i][j].length; k++) {
                        // Frame arrays are flat triples of sub-image id, x and y, so stepping by 3
                        // visits only the sub-image ids.
                        for (int ii = 0; ii < Resources.frames[i][j][k].length; ii = ii + 3) {
                            // Sub-images whose image index is negative need no image and are left
                            // out; an id used by several frames is added once per use.
                            if ((imageId = Resources.subImages[Resources.frames[i][j][k][ii]][0]) >= 0) {
                                // Vector holds only objects, so each id is wrapped in a
                                // one-element array and unwrapped below.
                                vector.addElement(new int[]{
                                        imageId});
                            }
                        }
                    }
                }
            }
        }
        int[] imageIds = new int[vector.size()];
        for (int i = 0; i < imageIds.length; i++)
            imageIds[i] = ((int[]) vector.elementAt(i))[0];
        // Each call reopens and reads the whole "ur" package, so loading two modules reads it
        // twice.
        loadPicInfo("ur", imageIds);
    }

    /**
     * Extracts the module byte of a packed id; for packId(7, 2, 0) = 459264 it returns 7.
     */
    private static int highByte(int packedValue) {
        return packedValue >> 16 & 255; //high Byte
    }

    /**
     * Extracts the state byte; for 459264 it returns 2, so frames[7][2] holds that sprite's
     * frames.
     */
    private static int midByte(int packedValue) {
        return packedValue >> 8 & 255;
    }

    /**
     * Layouts are keyed by the packed id in decimal text. A missing layout returns null, and the
     * callers here index the result without a check.
     */
    private static int[][] getDspData(int imgID) {
        return (int[][]) Resources.dspTable.get(String.valueOf(imgID));
    }

    /**
     * Draws every sub-image of one frame, placing each one by its stored offset from (posX, posY),
     * in the order listed in the frame.
     */
    private static void drawSprite(Graphics g, int imgID, int posX, int posY) {
        int nModule = imgID >> 16 & 255; //high byte
        int nSubModule = imgID >> 8 & 255;
        int frameNo = imgID & 255;  //Low byte
        for (int i = 0, n = Resources.frames[nModule][nSubModule][frameNo].length; i < n; ) {
            short subImgID = Resources.frames[nModule][nSubModule][frameNo][i++];  //subImage ID
            // A sub-image whose image index is negative is skipped, and its x and y entries are
            // stepped over so the read stays on triple boundaries.
            if (Resources.subImages[subImgID][0] < 0) {
                i++;
                i++;
                continue;
            }
            short transform;
            // A sub-image row is {image index, source x, source y, width, height} with an optional
            // sixth transform value, which defaults to 0.
            if (Resources.subImages[subImgID].length > 5) {
                transform = Resources.subImages[subImgID][5];
            } else {
                transform = 0;
            }
            short subImgPosX = Resources.frames[nModule][nSubModule][frameNo][i++];
            short subImgPosY = Resources.frames[nModule][nSubModule][frameNo][i++];

            // Both offsets have already been read at this point, so continuing leaves the index
            // aligned on the next triple.
            if (Resources.images[Resources.subImages[subImgID][0]] == null) {
                System.out.println("UI image=null! subImgID=" + subImgID);
                System.out.println("\tid=" + nModule + "  state=" + nSubModule + "  frameID=" + frameNo);
                continue;
            }
            // the sub image is centred on its offset from the given position
            Display2.drawRegion(
                            g,
                            Resources.images[Resources.subImages[subImgID][0]],
                            Resources.subImages[subImgID][1],
                            Resources.subImages[subImgID][2],
                            Resources.subImages[subImgID][3],  //width
                            Resources.subImages[subImgID][4],  //height
                            posX + subImgPosX - (Resources.subImages[subImgID][3] >> 1), //screen x + offx - w/2
                            posY + subImgPosY - (Resources.subImages[subImgID][4] >> 1), //screen y + offy - h/2
                            Graphics.TOP | Graphics.LEFT, transform);
        }
    }

    /**
     * Width and height are set to zero so that the centre drawSpriteInRect computes is exactly
     * (posX, posY).
     */
    private static void drawSpriteAt(Graphics g, int module, int posX, int posY) {
        tmpRect[1] = posX;
        tmpRect[2] = posY;
        tmpRect[3] = (tmpRect[4] = 0);
        drawSpriteInRect(g, module, tmpRect);
    }

    /**
     * Centres the sprite on the rectangle's midpoint; for screenRect that is (0 + 240 / 2, 0 + 320
     * / 2) = (120, 160).
     */
    private static void drawSpriteInRect(Graphics g, int module, int[] rect) {
        drawSprite(g, module, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
    }

    /**
     * Draws the sprite centred on the screen, the form that the choice screen and the intro use
     * for full-screen art.
     */
    private static void drawSpriteFull(Graphics g, int module) {
        drawSpriteInRect(g, module, screenRect);
    }

    /**
     * Draws text wrapped to the given width; '&' starts a new line.
     * Returns the height of the drawn text.
     */
    private static int drawWrappedText(Graphics g, String str, int offset, int x, int y, int width, int height, int anchor, int length) {
        // Holds a finished line waiting to be drawn; null means no line is pending.
        String line = null;
        int lineWidth = 0;
        int lineX = x;
        int lineY = y;
        int bottom = 0;
        int lineStart = 0;
        // A length of 0 or more truncates the text so that callers can reveal it a character at a
        // time; -1, or a length past the end, keeps the whole string.
        if ((length >= 0) && (length < str.length())) {
            str = str.substring(0, length);
        }
        for (int i = 0; i < str.length(); ++i) {
            // The width includes the current character before the tests below, and the '&' case
            // resets it, so a marker never adds to the next line's width.
            lineWidth += g.getFont().charWidth(str.charAt(i));

            // The '&' ends the current line and is not drawn. A leading '&' yields an empty first
            // line that still advances the line position by one line, which leaves a blank row.
            if (str.charAt(i) == '&') {
                line = str.substring(lineStart, i);
                lineStart = i + 1;
                lineWidth = 0;
            } else if (lineWidth > width) {
                // Stepping back makes the character that overflowed begin the next line, because
                // the loop's ++i returns to it with the width reset.
                --i;
                line = str.substring(lineStart, i + 1);
                lineWidth = 0;
                lineStart = i + 1;
            } else if (i == str.length() - 1) {
                line = str.substring(lineStart, i + 1);
                lineWidth = 0;
            }
            if (line != null) {
                // The clip keeps lines inside the box, so text shifted up or down by offset is
                // hidden outside it.
                g.setClip(x, y, width, height);

                // TOP|HCENTER centres on the box and falls through to the drawing of TOP|LEFT. Any
                // other anchor draws nothing but still advances the line height.
                switch (anchor) {
                    case Graphics.TOP | Graphics.HCENTER:
                        lineX = x + width / 2;
                    case Graphics.TOP | Graphics.LEFT:
                        Display2.drawString(line, lineX, lineY + offset, anchor);
                        break;
                    default:
                        break;
                }
                // Lines are spaced one pixel apart beyond the font height.
                lineY += g.getFont().getHeight() + 1;
                line = null;

                bottom = lineY;
                // Resets the clip to the full 240 by 320 screen after each line, replacing any
                // clip the caller had set.
                g.setClip(0, 0, 240, 320);
            }
        }
        // Height of all lines drawn; with a font 12 pixels high, three lines give 3 * 13 = 39.
        return bottom - y;
    }

    /**
     * Unpacks x, y, width and height from the five-int rectangle; a length of -1 draws the whole
     * text.
     */
    private static int drawTextInRect(Graphics g, String str, int offset, int[] rect, int anchor) {
        return drawWrappedText(g, str, offset, rect[1], rect[2], rect[3], rect[4], anchor, -1);
    }

    /**
     * Draws at most length characters, aligned top-left in the rectangle; the intro raises length
     * by one each frame to type text out.
     */
    private static int drawTextInRectLimited(Graphics g, String str, int offset, int[] rect, int anchor, int length) {
        return drawWrappedText(g, str, 0, rect[1], rect[2], rect[3], rect[4], Graphics.TOP | Graphics.LEFT, length);
    }

    /**
     * Handles keys for curState only and returns a code. It returns 1 when the intro is over, 6
     * after a confirmed new game, a new game with no save, or a confirmed choice, 7 to continue a
     * save, 3 from pause item 0, and 5 after confirming a return to the main menu or backing out
     * of the choice screen. The codes 0 and -1 both mean no change; -1 comes from the new-game
     * confirmation, the no-save notice, the pause return confirmation and unknown states.
     */
    public static int updateInput() {
        int result = -1;
        switch (curState) {
            case 0: {
                // The intro reads no keys; render advances introStep, and this only reports when
                // it has reached 15.
                result = introStep == 15 ? 1 : 0;
            }
            break;
            case 1: {
                // Overlays are checked in a fixed priority order: new-game confirmation, no-save
                // notice, exit confirmation, about and help. The menu itself moves only when none
                // of them is open.
                if (confirmNewGame) {
                    if (KeyInput.isPressed(328192)) {
                        KeyInput.clear();
                        confirmNewGame = false;
                        // The save is deleted before 6 is returned, so a confirmed new game cannot
                        // go back to the old save.
                        Display2.deleteSave();
                        result = 6;
                    } else if (KeyInput.isPressed(131072)) {
                        KeyInput.clear();
                        confirmNewGame = false;
                        result = -1;
                    } else {
                        result = -1;
                    }
                } else if (noSaveNotice) {
                    if (KeyInput.isPressed(131072)) {
                        KeyInput.clear();
                        noSaveNotice = false;
                    }
                    result = -1;
                } else {
                    if (confirmExit) {
                        // With the prompt enabled, confirming only sets Display2.exitRequested for
                        // other code to act on. Without it, selecting exit destroys the app on the
                        // next pass without asking.
                        if (Display2.exitPromptEnabled) {
                            if (KeyInput.isPressed(328192)) {
                                Display2.exitRequested = true;
                            } else if (KeyInput.isPressed(131072)) {
                                confirmExit = false;
                            }

                        } else
                            CMIDlet.instance.destroyApp(true);
                        result = 0;
                    } else if (showAbout) {
                        if (KeyInput.isPressed(131072)) {
                            KeyInput.clear();
                            showAbout = false;
                        }
                        result = 0;
                    } else if (showHelp) {
                        if (KeyInput.isPressed(131072)) {
                            KeyInput.clear();
                            showHelp = false;
                        }
                        result = 0;
                    } else {
                        if (KeyInput.isPressed(260)) {
                            KeyInput.clear();
                            // Moving up from entry 0 goes to entry 6, and moving down from entry 6
                            // goes back to entry 0.
                            --mainMenuIndex;
                            if (mainMenuIndex < 0)
                                mainMenuIndex = mainMenuItems.length - 1;
                        }
                        if (KeyInput.isPressed(1032)) {
                            KeyInput.clear();
                            ++mainMenuIndex;
                            if (mainMenuIndex >= mainMenuItems.length)
                                mainMenuIndex = 0;
                        }
                        if (KeyInput.isPressed(328192)) {
                            KeyInput.clear();
                            switch (mainMenuIndex) {
                                case 0: { // new game: ask before overwriting a save
                                    // With no save there is nothing to overwrite, so 6 is returned
                                    // at once without the confirmation.
                                    if (Display2.hasSave())
                                        confirmNewGame = true;
                                    else
                                        return 6;
                                }
                                break;
                                case 1: {  // continue
                                    // A save must exist to continue; otherwise the no-save notice
                                    // opens and the menu stays.
                                    if (Display2.hasSave())
                                        return 7;
                                    else
                                        noSaveNotice = true;
                                }
                                break;
                                case 3: // sound
                                {
                                    // All sounds are stopped in both directions, and turning sound
                                    // on then starts music 6 afresh.
                                    Display2.soundOn = !Display2.soundOn;
                                    if (Display2.soundOn) {
                                        SoundPlayer.stopAll();
                                        Display2.music.play(6, -1);
                                    } else
                                        SoundPlayer.stopAll();
                                }
                                break;
                                case 4: // help
                                    showHelp = true;
                                    // Help opens 20 pixels below the top of its area and scrolls
                                    // upward in drawInfoPage.
                                    helpScroll = 20;
                                    break;
                                case 5: // about
                                {
                                    showAbout = true;
                                }
                                break;
                                case 2: {  // more games
                                    Display2.openMoreGames(CMIDlet.instance, Display2.moreGamesLink);
                                }
                                break;
                                case 6: {
                                    confirmExit = true;
                                }
                                break;
                            }
                        }
                        result = 0;
                    }
                }
            }
            break;
            case 2: {
                // The pause screen checks its return confirmation first, then help, and only then
                // the menu itself.
                if (confirmReturnMain) {
                    if (KeyInput.isPressed(328192)) {
                        KeyInput.clear();
                        confirmReturnMain = false;
                        result = 5;
                    } else {
                        if (KeyInput.isPressed(131072)) {
                            KeyInput.clear();
                            confirmReturnMain = false;
                        }
                        result = -1;
                    }
                } else if (showHelp) {
                    if (KeyInput.isPressed(131072)) {
                        KeyInput.clear();
                        showHelp = false;
                    }

                    result = 0;
                } else {
                    // Confirm is tested before the move keys, so a confirm and a move in the same
                    // pass act on the old index.
                    if (KeyInput.isPressed(328192)) {
                        KeyInput.clear();
                        switch (pauseMenuIndex) {
                            case 0: {
                                return 3;
                            }
                            case 1: {
                                // Unlike the main menu, turning sound on here plays effect 3 and
                                // starts no music; popState restarts the music when the pause
                                // state is left.
                                Display2.soundOn = !Display2.soundOn;
                                if (Display2.soundOn) {
                                    Display2.soundEffects.playEffect(3);
                                }
                            }
                            break;
                            case 2: {
                                showHelp = true;
                                helpScroll = 20;
                            }
                            break;
                            case 3: {
                                confirmReturnMain = true;
                            }
                            break;
                        }
                    }
                    if (KeyInput.isPressed(65)) {
                        KeyInput.clear();
                        // Wraps over four items, so up from 0 goes to 3 and down from 3 goes to 0.
                        pauseMenuIndex--;
                        if (pauseMenuIndex < 0)
                            pauseMenuIndex = pauseMenuItems.length - 1;
                    }
                    if (KeyInput.isPressed(4098)) {
                        KeyInput.clear();
                        pauseMenuIndex++;
                        if (pauseMenuIndex >= pauseMenuItems.length)
                            pauseMenuIndex = 0;
                    }
                    result = 0;
                }
            }
            break;
            case 3: {
                result = 0;
            }
            break;
            case 4: {
                result = 0;
            }
            break;
            case 5: {
                // All keys are ignored until render finishes the transition animation that is
                // playing.
                if (!switchingToSecond && !switchingToFirst) {
                    // With only two options, either direction key toggles the choice and starts
                    // the matching transition at frame 0.
                    if (KeyInput.isPressed(260) || KeyInput.isPressed(1032)) {
                        KeyInput.clear();
                        if (choice == 1) {
                            choice = 0;
                            switchingToFirst = true;
                            animFrame = 0;
                        } else {
                            choice = 1;
                            switchingToSecond = true;
                            animFrame = 0;
                        }
                    }
                    if (KeyInput.isPressed(328192)) {
                        KeyInput.clear();
                        // The choice is stored on Display2 before 6 is returned, so callers read
                        // it there.
                        Display2.selectedChoice = choice;
                        result = 6;
                    } else if (KeyInput.isPressed(131072)) {
                        KeyInput.clear();
                        result = 5;
                    } else
                        result = 0;
                } else
                    result = 0;
            }
            break;
        }
        return result;
    }

    /**
     * Draws every state from the bottom of the stack to the top, so later entries paint over
     * earlier ones. It also advances animation state: intro steps, fades, choice frames, help
     * scrolling, loading counters and slot counts. Each call therefore moves these forward by one
     * frame.
     */
    public static void render(Graphics g) {
        for (int i = 0; i <= stackTop; ++i) {
            switch (stateStack[i]) {
                // The choice screen plays a transition once, then loops the idle animation of
                // whichever option is selected.
                case 5: {
                    if (switchingToSecond) {
                        drawSpriteFull(g, imgID_ToSecond + animFrame);
                        // A state's frame count is the length of its frames array, here
                        // Resources.frames[7][2].length for imgID_ToSecond.
                        if (++animFrame >= Resources.frames[highByte(imgID_ToSecond)][midByte(imgID_ToSecond)].length) {
                            animFrame = 0;
                            switchingToSecond = false;
                        }
                    } else if (switchingToFirst) {
                        drawSpriteFull(g, imgID_ToFirst + animFrame);
                        if (++animFrame >= Resources.frames[highByte(imgID_ToFirst)][midByte(imgID_ToFirst)].length) {
                            animFrame = 0;
                            switchingToFirst = false;
                        }
                    } else {
                        dspData = getDspData(imgID_ChoiceLayout);
                        int chosen = choice == 0 ? imgID_FirstChoice : imgID_SecondChoice;
                        drawSpriteFull(g, chosen + animFrame);
                        if (++animFrame >= Resources.frames[highByte(chosen)][midByte(chosen)].length) {
                            animFrame = 0;
                        }
                    }
                }
                break;
                case 0: { // the intro
                    // The underlay is painted first in every intro frame; it stays black until
                    // step 6 changes bgColor.
                    Effects.fillAlpha(g, 0, 0, 240, 320, (bgAlpha << 24) | bgColor);
                    if (bgAlpha > 255) {
                        bgAlpha = 255;
                    }
                    switch (introStep) {
                        // Steps 0 to 2 share a backdrop that moves left one pixel per frame until
                        // its centre stops at x = 120, the middle of the screen.
                        case 0: {

                            dspData = getDspData(imgID_NpcHead);
                            curRect = dspData[2];
                            drawSprite(g, imgID_BackDrop, curRect[1] + curRect[3] / 2 - scrollOffset, curRect[2] + curRect[4] / 2);
                            scrollOffset += 1;
                            if (scrollOffset > curRect[1] + curRect[3] / 2 - 120) {
                                scrollOffset = curRect[1] + curRect[3] / 2 - 120;
                            }
                            drawSpriteFull(g, imgID_NpcHead);
                            // Step 0 waits for the opening fade, which falls from 255, to uncover
                            // the scene.
                            if (isFadeDone()) {
                                introStep = 1;
                            }
                        }
                        break;
                        case 1: {
                            dspData = getDspData(imgID_NpcHead);
                            curRect = dspData[2];
                            drawSprite(g, imgID_BackDrop, curRect[1] + curRect[3] / 2 - scrollOffset, curRect[2] + curRect[4] / 2);
                            scrollOffset += 1;
                            if (scrollOffset > curRect[1] + curRect[3] / 2 - 120) {
                                scrollOffset = curRect[1] + curRect[3] / 2 - 120;
                            }
                            drawSpriteFull(g, imgID_NpcHead);
                            Display2.setColor(16777215);  //white

                            // introCounter limits the text to that many characters, so one more
                            // character appears each frame.
                            drawTextInRectLimited(g, "张宁受雇枪杀了一香港男子逃往内地，四位名捕在经历了漫长的追踪终于在荒漠发现了逃亡的张宁和孙静……", 0, dspData[1], Graphics.TOP | Graphics.LEFT, introCounter);
                            // The typing goes on past the end of the text until the counter
                            // exceeds the length by more than 10. For a text of 50 characters the
                            // step changes when the counter reaches 61, and a fade to black then
                            // starts.
                            if ((introCounter += 1) - "张宁受雇枪杀了一香港男子逃往内地，四位名捕在经历了漫长的追踪终于在荒漠发现了逃亡的张宁和孙静……".length() > 10) {
                                introStep = 2;
                                startFade((byte) 0, 1000, 0);
                                introCounter = 0;
                            }
                        }
                        break;
                        case 2: {
                            dspData = getDspData(imgID_NpcHead);
                            curRect = dspData[2];
                            drawSprite(g, imgID_BackDrop, curRect[1] + curRect[3] / 2 - scrollOffset, curRect[2] + curRect[4] / 2);
                            scrollOffset += 1;
                            if (scrollOffset > curRect[1] + curRect[3] / 2 - 120) {
                                scrollOffset = curRect[1] + curRect[3] / 2 - 120;
                            }
                            drawSpriteFull(g, imgID_NpcHead);
                            Display2.setColor(16777215);
                            // The full text stays up while the screen fades to black.
                            drawTextInRectLimited(g, "张宁受雇枪杀了一香港男子逃往内地，四位名捕在经历了漫长的追踪终于在荒漠发现了逃亡的张宁和孙静……", 0, dspData[1], Graphics.TOP | Graphics.LEFT, -1);
                            if (isFadeDone()) {
                                // Once the screen is black, the fade reverses to uncover the next
                                // scene.
                                introStep = 3;
                                startFade((byte) 1, 1000, 0);
                            }
                        }
                        break;
                        case 3: {
                            // Steps 3 to 5 scroll their backdrop upward one pixel per frame;
                            // unlike steps 0 to 2 it has no stopping point.
                            dspData = getDspData(imgID_NpcBlackFace);
                            curRect = dspData[2];
                            drawSprite(g, imgID_UI, curRect[1] + curRect[3] / 2, curRect[2] + curRect[4] / 2 - scrollOffset);
                            curRect = dspData[3];
                            scrollOffset += 1;
                            drawSpriteFull(g, imgID_NpcBlackFace);
                            if (isFadeDone()) {
                                introStep = 4;
                            }
                        }
                        break;
                        case 4: {
                            dspData = getDspData(imgID_NpcBlackFace);
                            curRect = dspData[2];
                            drawSprite(g, imgID_UI, curRect[1] + curRect[3] / 2, curRect[2] + curRect[4] / 2 - scrollOffset);
                            scrollOffset += 1;
                            drawSpriteFull(g, imgID_NpcBlackFace);
                            Display2.setColor(16777215);
                            drawTextInRectLimited(g, "一场三方势力的较量，在西部的荒漠上展开，正义与邪恶，在清冷的月光之下呈现出异样的形态……", 0, dspData[1], Graphics.TOP | Graphics.LEFT, introCounter);

                            if ((introCounter += 1) - "张宁受雇枪杀了一香港男子逃往内地，四位名捕在经历了漫长的追踪终于在荒漠发现了逃亡的张宁和孙静……".length() > 10) {
                                introStep = 5;
                                startFade((byte) 0, 1000, 0);
                                introCounter = 0;
                            }
                        }
                        break;
                        case 5: {
                            dspData = getDspData(imgID_NpcBlackFace);
                            curRect = dspData[2];
                            drawSprite(g, imgID_UI, curRect[1] + curRect[3] / 2, curRect[2] + curRect[4] / 2 - scrollOffset);
                            scrollOffset += 1;
                            drawSpriteFull(g, imgID_NpcBlackFace);
                            Display2.setColor(16777215);
                            drawTextInRectLimited(g, "一场三方势力的较量，在西部的荒漠上展开，正义与邪恶，在清冷的月光之下呈现出异样的形态……", 0, dspData[1], Graphics.TOP | Graphics.LEFT, -1);
                            if (isFadeDone()) {
                                introStep = 6;
                                startFade((byte) 1, 1000, 0);
                                // Sets the underlay colour that step 6 starts from before it
                                // brightens.
                                bgColor = 15066597;
                            }
                        }
                        break;
                        case 6: {
                            dspData = getDspData(imgID_TownMask);
                            curRect = dspData[2];
                            // Steps 6 to 8 slide two sprites apart, the first to the right and the
                            // second to the left, by one pixel per frame up to 40.
                            drawSprite(g, imgID_LightSprite, curRect[1] + curRect[3] / 2 + slideRight, curRect[2] + curRect[4] / 2);
                            curRect = dspData[1];
                            drawSpriteAt(g, imgID_Card2, curRect[1] + curRect[3] / 2 - slideLeft, curRect[2] + curRect[4] / 2);
                            slideRight += 1;
                            slideLeft += 1;
                            if (slideRight > 40) {
                                slideRight = 40;
                            }
                            if (slideLeft > 40) {
                                slideLeft = 40;
                            }
                            // From the value set when step 5 ends, exactly 26 additions reach
                            // 16777215, so the equality test below fires.
                            bgColor += 65793; // brighten each channel by one step
                            // The clamp ensures that the step still ends even if an addition
                            // overshoots.
                            if (bgColor >= 16777215) {
                                bgColor = 16777215;
                            }
                            if (bgColor == 16777215) {
                                introStep = 7;
                            }
                        }
                        break;
                        case 7: {
                            dspData = getDspData(imgID_TownMask);
                            curRect = dspData[2];
                            drawSprite(g, imgID_Light, curRect[1] + curRect[3] / 2 + slideRight, curRect[2] + curRect[4] / 2);
                            curRect = dspData[1];
                            drawSpriteAt(g, imgID_Card, curRect[1] + curRect[3] / 2 - slideLeft, curRect[2] + curRect[4] / 2);
                            // Blacks out everything below the second sprite's layout rectangle.
                            fillBlack(g, 0, curRect[2] + curRect[4], 240, 320 - (curRect[2] + curRect[4]), 0);
                            slideRight += 1;
                            slideLeft += 1;
                            if (slideRight > 40) {
                                slideRight = 40;
                            }
                            if (slideLeft > 40) {
                                slideLeft = 40;
                            }
                            introCounter += 1;
                            // Step 7 ends only after both slides have stopped at 40 and more than
                            // 20 frames have been counted.
                            if (slideRight == 40 && slideLeft == 40 && introCounter > 20) {
                                introStep = 8;
                                startFade((byte) 0, 1000, 0);
                                introCounter = 0;
                            }
                        }
                        break;
                        case 8: {
                            dspData = getDspData(imgID_TownMask);
                            curRect = dspData[2];
                            drawSprite(g, imgID_Light, curRect[1] + curRect[3] / 2 + slideRight, curRect[2] + curRect[4] / 2);
                            curRect = dspData[1];
                            drawSpriteAt(g, imgID_Card, curRect[1] + curRect[3] / 2 - slideLeft, curRect[2] + curRect[4] / 2);
                            fillBlack(g, 0, 0, 240, maskTop, 0);
                            fillBlack(g, 0, curRect[2] + curRect[4], 240, 320 - (curRect[2] + curRect[4]), 0);
                            if (isFadeDone()) {
                                introStep = 9;
                                // Both band edges start at the middle of the screen, so step 9
                                // opens from a fully closed mask.
                                maskBottom = 160;
                                maskTop = 160;
                                startFade((byte) 1, 1000, 0);
                            }
                        }
                        break;
                        case 9: {
                            dspData = getDspData(imgID_GangLightSprite);
                            curRect = dspData[1];
                            drawSpriteInRect(g, imgID_BkSprite, curRect);
                            fillBlack(g, 0, 0, 240, maskTop, 0);
                            fillBlack(g, 0, maskBottom, 240, 320 - maskBottom, 0);
                            maskTop -= 4;
                            maskBottom += 4;
                            // Step 9 ends when the fade-in is done, the top band has risen to the
                            // bottom of layout row 3, and the bottom band has dropped to the top
                            // of row 2.
                            if (isFadeDone() && maskTop <= dspData[3][2] + dspData[3][4] && maskBottom >= dspData[2][2]) {
                                introStep = 10;
                            }
                        }
                        break;
                        case 10: {
                            dspData = getDspData(imgID_GangLightSprite);
                            curRect = dspData[1];
                            drawSpriteInRect(g, imgID_Scene, curRect);
                            fillBlack(g, 0, 0, 240, maskTop, 0);
                            fillBlack(g, 0, curRect[2] + curRect[4], 240, 320 - (curRect[2] + curRect[4]), 0);
                            // Holds the scene for 21 frames before fading out.
                            if ((introCounter += 1) > 20) {
                                introCounter = 0;
                                startFade((byte) 0, 1000, 0);
                                introStep = 11;
                            }
                        }
                        break;
                        case 11: {
                            // Step 11 shows only the underlay and overlay; it waits for the fade
                            // to black to end, then starts a fade back in.
                            if (isFadeDone()) {
                                introStep = 12;
                                startFade((byte) 1, 1000, 0);
                            }
                        }
                        break;
                        case 12: {
                            dspData = getDspData(imgID_TownSprite);
                            curRect = dspData[0];
                            fillBlack(g, 0, 0, 240, maskTop, 0);
                            // Blacks out everything from the top of layout row 2 down to the
                            // bottom of the screen.
                            fillBlack(g, 0, dspData[2][2], 240, 320 - dspData[2][2], 0);
                            drawSpriteInRect(g, imgID_NpcFace, curRect);
                            if (isFadeDone()) {
                                introStep = 13;
                            }
                        }
                        break;
                        case 13: {
                            dspData = getDspData(imgID_TownSprite);
                            curRect = dspData[0];
                            // introCounter runs from 0 to 14 here, so introCounter / 5 shows
                            // frames 0, 1 and 2 for five frames each.
                            drawSpriteInRect(g, imgID_NpcFace + introCounter / 5, curRect);
                            fillBlack(g, 0, 0, 240, maskTop, 0);
                            fillBlack(g, 0, dspData[2][2], 240, 320 - dspData[2][2], 0);
                            if ((introCounter += 1) >= 15) {
                                introStep = 14;
                                startFade((byte) 0, 1000, 0);
                            }
                        }
                        break;
                        case 14: {
                            if (isFadeDone()) {
                                // 15 is the value updateInput reports as the end of the intro.
                                introStep = 15;
                            }
                        }
                        break;
                    }
                    // The overlay covers the scene, and its alpha changes only after it is drawn,
                    // so isFadeDone sees the value that the next frame will draw.
                    Effects.fillAlpha(g, 0, 0, 240, 320, (fadeAlpha << 24) | fadeColor);
                    if (fadeDir == 0) { // fadein
                        if ((fadeAlpha += fadeStep) > 255) {
                            fadeAlpha = 255;
                        }
                    } else if (fadeDir == 1) { //fadeout
                        if ((fadeAlpha -= fadeStep) < 0) {
                            fadeAlpha = 0;
                        }
                    }
                }
                break;
                case 1: { // the main menu
                    // The main menu shows only the selected entry, between the markers drawn above
                    // and below it.
                    Display2.fillScreen(g, 0);
                    g.drawImage(Display2.menuBackground, 0, 0, 0);
                    curRect = new int[]{
                            0, 85, 280, 70, 20};
                    // Entry 2 is drawn in a different colour from the other entries.
                    if (mainMenuIndex == 2) {
                        Display2.setColor(16711680);
                    } else {
                        Display2.setColor(16777215);
                    }
                    String label = mainMenuItems[mainMenuIndex];
                    if (mainMenuIndex == 3) // sound item shows the current state
                    {
                        label = Display2.soundOn ? "声音 开" : "声音 关";
                    }
                    // The centre of {0, 85, 280, 70, 20} is (85 + 35, 280 + 10) = (120, 290);
                    // subtracting half the font height centres the text vertically.
                    Display2.drawString(label, curRect[1] + curRect[3] / 2,
                            curRect[2] + curRect[4] / 2 - g.getFont().getHeight() / 2,
                            Graphics.TOP | Graphics.HCENTER);

                    Display2.setColor(0x00ffffff);
                    curRect = new int[]{0, 70, 280, 15, 20};
                    Display2.drawString("<", curRect[1] + curRect[3] / 2,
                            curRect[2] + curRect[4] / 2 - g.getFont().getHeight() / 2,
                            Graphics.TOP | Graphics.HCENTER);
                    curRect = new int[]{0, 155, 280, 15, 20};

                    Display2.drawString(">", curRect[1] + curRect[3] / 2,
                            curRect[2] + curRect[4] / 2 - g.getFont().getHeight() / 2,
                            Graphics.TOP | Graphics.HCENTER);

                    Display2.drawString("确定", 0, 319, Graphics.BOTTOM | Graphics.LEFT);
                    // Overlays are drawn after the menu; the confirmations and the notice first
                    // clear the screen to black, covering everything beneath.
                    if (showHelp || showAbout) {
                        drawInfoPage(g, showHelp);
                    }
                    if (confirmExit) {
                        Display2.fillScreen(g, 0);
                        Display2.setColor(16777215);
                        Display2.drawString("确定退出吗？", 120, 160 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                        Display2.drawString("是", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                        Display2.drawString("否", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    if (confirmNewGame) {
                        Display2.fillScreen(g, 0);
                        Display2.setColor(16777215);
                        Display2.drawString("新游戏将删除存档？", 120, 160 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                        Display2.drawString("是", 0, 317, Graphics.BOTTOM | Graphics.LEFT);
                        Display2.drawString("否", 240, 317, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    if (noSaveNotice) {
                        Display2.fillScreen(g, 0);
                        Display2.setColor(16777215);
                        Display2.drawString("无存档", 120, 160 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                        Display2.drawString("返回", 240, 317, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
                break;

                case 2: { // the pause menu
                    Display2.fillScreen(g, 0);
                    // Four icons are placed in a 2 by 2 grid at x 35 and 120, y 95 and 160.
                    g.drawImage(Display2.pauseIcons[0], 35, 95, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Display2.pauseIcons[1], 120, 95, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Display2.pauseIcons[2], 35, 160, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Display2.pauseIcons[3], 120, 160, Graphics.TOP | Graphics.LEFT);
                    // Rows start at y = 120 and are 22 pixels apart. The highlighted row gets its
                    // own colour, and row 1 shows the current sound setting instead of its table
                    // label.
                    for (int j = 0, n = TextTable.pauseMenuLabels.length; j < n; ++j)
                    {
                        if (pauseMenuIndex == j) {
                            Display2.setColor(0xaeff65);
                        } else {
                            Display2.setColor(0xffffff);
                        }

                        if (j == 1) {
                            if (Display2.soundOn)
                                Display2.drawString("声音 开", 120, 120 + j * 22, Graphics.TOP | Graphics.HCENTER);
                            else
                                Display2.drawString("声音 关", 120, 120 + j * 22, Graphics.TOP | Graphics.HCENTER);

                        } else
                            Display2.drawString(TextTable.pauseMenuLabels[j], 120, 120 + j * 22, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (showHelp) {
                        drawInfoPage(g, true);
                    }
                    if (confirmReturnMain) {
                        Display2.fillScreen(g, 0);
                        Display2.setColor(16777215);
                        Display2.drawString("返回主菜单？", 120, 160 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                        Display2.drawString("是", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                        Display2.drawString("否", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
                break;
                case 3: { // the loading screen
                    // The background is anchored by its bottom edge at y = 135, and the tip frame
                    // hangs just below that line.
                    g.drawImage(Display2.loadingBackground, 0, 135, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(Display2.tipFrame, 1, 135, Graphics.TOP | Graphics.LEFT);
                    curRect = new int[]{
                            0, 7, 145, Display2.tipFrame.getWidth() - 2, Display2.tipFrame.getHeight() - 5};
                    Display2.setColor(16777215);
                    drawTextInRect(g, TextTable.gameTips[tipIndex], 0, curRect, Graphics.TOP | Graphics.LEFT);
                    // tipTicks only counts frames here; pushState resets it to 0.
                    tipTicks++;
                    int bar = Display2.loadProgress;
                    // Converts the load percentage into a pixel width of the 240-pixel bar; 50
                    // gives 120.
                    bar = bar * 240 / 100;
                    // The image is first drawn at y 274 and clipped to 38 rows, which shows its
                    // top strip; then it is drawn 38 pixels higher, clipped to the filled width,
                    // so its second strip shows over the loaded part.
                    g.setClip(0, 274, 240, 38);
                    g.drawImage(Display2.progressBar, 0, 274, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 274, bar, 38);
                    g.drawImage(Display2.progressBar, 0, 236, Graphics.TOP | Graphics.LEFT);
                    Display2.loadingFrames = Display2.loadingFrames + 1;
                }
                break;

            }
        }
    }

    /**
     * If the state is already on the stack, everything above it is dropped instead of pushing a
     * duplicate; otherwise the state is pushed on top. In both cases the fields of that state are
     * then reset. For example, with a stack of [1, 2, 3], pushState(1) leaves [1] with prevState
     * -1.
     */
    public static void pushState(int state) {
        int found = 0;
        for (int i = 0; i <= stackTop; ++i) {
            if (stateStack[i] == state) {
                found = 1;
                stackTop = i;
                curState = stateStack[stackTop];
                if (stackTop > 0) {
                    prevState = stateStack[stackTop - 1];
                } else {
                    prevState = -1;
                }
                break;
            }
        }
        if (found == 0) {
            prevState = curState;
            curState = state;
            // This write has no bounds check, which is why at most 15 distinct states can be
            // stacked.
            stateStack[++stackTop] = curState;
        }
        switch (curState) {
            case 0:
                introStep = 0;
                introCounter = 0;
                // The intro opens on a fully opaque black overlay that fades away over 15 frames.
                startFade((byte) 1, 1000, 0);
                bgAlpha = 255;
                bgColor = 0;
                break;
            case 1:
                mainMenuIndex = 0;
                showAbout = false;
                showHelp = false;
                confirmNewGame = false;
                noSaveNotice = false;
                break;
            case 2:
                SoundPlayer.stopAll();
                pauseMenuIndex = 0;
                confirmReturnMain = false;
                break;
            case 3:
                tipTicks = 0;
                // The tip is picked through Effects.random, using the number of tips.
                tipIndex = Effects.random(TextTable.gameTips.length);
                break;
            case 4:
                break;
            case 5:
                // The choice screen always opens on option 0 with its animation at the first
                // frame.
                choice = 0;
                animFrame = 0;
                break;
        }
    }

    /**
     * Removes the top state and runs the action for the state just left, found in prevState.
     * Popping an empty stack leaves stackTop at -1 and curState at -1.
     */
    public static void popState() {
        prevState = curState;
        --stackTop;
        if (stackTop >= 0) {
            curState = stateStack[stackTop];
        } else {
            curState = -1;
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
        switch (prevState) {
            case 1:
                break;
            case 2:
                // Leaving the pause menu restarts the current music if sound is on, since entering
                // it stopped all sound.
                if (Display2.soundOn)
                    Display2.music.play(Display2.currentMusic, -1);
                break;
            case 0:
                break;
        }
    }

    // only y and height are used: always fills the full screen width
    private static void fillBlack(Graphics g, int posX, int y, int width, int height, int color) {
        int oldColor = g.getColor();
        Display2.setColor(0);
        g.fillRect(0, y, 240, height);
        Display2.setColor(oldColor);
    }

    // packs module, state and frame into one id
    private static int packId(int module, int state, int frame) {
        // Each part must fit in eight bits, because a larger value spills into the next field;
        // packId(1, 4, 0) is 65536 + 1024 = 66560.
        return module << 16 | state << 8 | frame;
    }

    private static void startFade(byte dir, int index, int color) {
        // Direction 0 starts transparent and rises, and direction 1 starts opaque and falls. Any
        // other value keeps the current alpha, and render then stops stepping it.
        if (dir == 0) {
            fadeAlpha = 0;
        } else if (dir == 1) {
            fadeAlpha = 255;
        }
        fadeColor = 0;
        fadeDir = dir;
        fadeStep = 17;
    }

    private static boolean isFadeDone() {
        // Reports done only on the exact end value; render clamps the alpha to 0 or 255, so the
        // end value is always reached.
        if (fadeDir == 0) {
            if (fadeAlpha == 255)
                return true;
        } else if (fadeDir == 1) {
            if (fadeAlpha == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a full-screen page with a title, a rule under the title, text clipped to a 240 by 263
     * area starting at y 30, and a return label at the bottom right.
     */
    private static void drawInfoPage(Graphics g, boolean help) {
        Display2.fillScreen(g, 0);
        Display2.setColor(16777215);
        Display2.drawString(help ? "帮助" : "关于", 120, 3, Graphics.TOP | Graphics.HCENTER);
        g.drawLine(0, g.getFont().getHeight(), 240, g.getFont().getHeight());
        curRect = new int[]{
                0, 0, 30, 240, 263};
        Display2.setColor(16777215);
        g.setClip(curRect[1], curRect[2], curRect[3], curRect[4]);
        if (help) {
            // The help text is shifted by helpScroll inside the clipped area; the returned height
            // decides when the text has scrolled out of view.
            int textHeight = drawTextInRect(g,
                    "&菜单操作&方向键：移动选项&左软键：确定&右软键：返回&游戏操作&2,4,6,8键及方向键：四方向移动&1,3,7,9键：斜方向移动&移动过程中碰到敌人，可将敌人抓起&双击方向键实现跑动，跑动中按攻击键可发动跑动攻击&5键及中间键：确定和对话，普通攻击&技能攻击：0键&游戏中左软键调出菜单",
                    helpScroll, curRect, Graphics.TOP | Graphics.HCENTER);
            // scroll up and restart once the text has left the area
            if ((helpScroll = helpScroll - 2) < -textHeight - 10) {
                // Restarting at the area height, 263, brings the text back up from the bottom
                // edge.
                helpScroll = curRect[4];
            }
        } else {
            // The about text is drawn without an offset, so it does not scroll.
            drawTextInRect(g, "&游戏名称：狂野战士-魔鬼代言人&发行商：示例发行&提供商：devstudio&客服电话：010－12345678&客服邮箱：help@publisher.example&公司网站：www.publisher.example",
                    0, curRect, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, 240, 320);
        g.drawLine(0, 320 - g.getFont().getHeight() - 3, 240, 320 - g.getFont().getHeight() - 3);
        Display2.setColor(0xffff00);
        Display2.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Returns a fixed rectangle for a layout code and part: part 0 gives row 2, part 1 row 1, part
     * 2 row 3. The two listed codes differ only in the x of part 2, 0 against 137, and any other
     * code gets one text box with zero rows for the other parts.
     */
    public static final int[] getLayoutRect(int layout, int part) {
        int[][] rects;
        if (layout == 262144)
        {
            rects = new int[][]{
                    new int[0],
                    new int[]{
                            0, 15, 250, 211, 46},
                    new int[]{
                            0, 10, 232, 216, 21},
                    new int[]{
                            0, 0, 112, 103, 115}};
        } else if (layout == 262145)
        {
            rects = new int[][]{
                    new int[0],
                    new int[]{
                            0, 15, 250, 211, 46},
                    new int[]{
                            0, 10, 232, 216, 21},
                    new int[]{
                            0, 137, 112, 103, 115}};
        } else {
            rects = new int[][]{
                    new int[0],
                    new int[]{
                            0, 12, 135, 220, 60},
                    new int[]{
                            0, 0, 0, 0, 0},
                    new int[]{
                            0, 0, 0, 0, 0}
            };
        }
        switch (part) {
            case 0: {
                return rects[2];
            }
            case 1: {
                return rects[1];
            }
            case 2: {
                return rects[3];
            }
        }
        // Parts outside 0 to 2 return null, and row 0, which is empty, is never returned.
        return null;
    }

    public static void onReset()
    {
    }

    /**
     * Resetting digitStyle makes the next draw of the level digits use the first tile set again.
     */
    public static void setPageIndex(int val) {
        digitStyle = 0;
        pageIndex = val;
    }

    /**
     * Draws the HUD image and a player bar, then each active slot's bar and portrait, then the
     * level number when pageIndex is above 0. Each call counts active slots down by one frame, so
     * a slot stays visible for 20 draws after setSlot.
     */
    public static void drawProgressBars(Graphics g)
    {
        g.drawImage(Display2.hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Scales stats[4] against stats[5], which must not be 0, to the bar's width; with a
        // 100-pixel bar and 30 of 60, w is 50.
        int w = (Display2.hpBar.getWidth() * Display2.player.stats[4] / Display2.player.stats[5]);
        // Only the part of hpBar right of w is drawn; with w = 50 of 100 it covers screen x 99 to
        // 148.
        g.setClip(w + 49, 18, (Display2.hpBar.getWidth() - w), 12);
        g.drawImage(Display2.hpBar, 49, 18, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < slots.length; i++) {
            int[] slot = slots[i];
            // A slot is shown and counted down only while its frame count is non-zero.
            if (slot[3] != 0) {
                int maxValue = slot[2];
                int value = slot[1];
                curRect = new int[]{
                        0, 106, 48, 49, 10};
                int maxWidth = curRect[3];

                // A maximum up to 2500 uses one layer, image 0 over image 1; 1250 of 2500 across
                // 49 pixels fills 24.
                if (maxValue <= 2500) {
                    int fill = (value * maxWidth / maxValue);
                    // Negative values draw as an empty bar rather than a negative clip width.
                    if (fill < 0) {
                        fill = 0;
                    }
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(Display2.barImages[1], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                    g.setClip(curRect[1], curRect[2], fill, curRect[4]);
                    g.drawImage(Display2.barImages[0], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                } else { // larger maxima are drawn as stacked bar layers
                    if (maxValue <= 5000) {
                        // Up to 5000 the bar has two layers: fill runs to 98 pixels, and the
                        // overflow above 49 is drawn with image 2 over a full image 0. For
                        // example, 3750 of 5000 gives fill 73, so image 2 covers 24 pixels.
                        int fill = (value * maxWidth << 1) / maxValue;
                        if (fill < 0) {
                            fill = 0;
                        }
                        if (fill > maxWidth) {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(Display2.barImages[0], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                            g.setClip(curRect[1], curRect[2], fill - maxWidth, curRect[4]);
                            g.drawImage(Display2.barImages[2], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(Display2.barImages[1], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                            g.setClip(curRect[1], curRect[2], fill, curRect[4]);
                            g.drawImage(Display2.barImages[0], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // Above 5000 there are three layers, with fill up to 147 pixels; 5000 of
                        // 6000 gives fill 122, so image 3 covers 24 pixels over a full image 2.
                        int fill = (value * maxWidth * 3) / maxValue;
                        if (fill < 0) {
                            fill = 0;
                        }
                        if (fill > (maxWidth << 1)) {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(Display2.barImages[2], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                            g.setClip(curRect[1], curRect[2], fill - (maxWidth << 1), curRect[4]);
                            g.drawImage(Display2.barImages[3], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                        } else if (fill > maxWidth) {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(Display2.barImages[0], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                            g.setClip(curRect[1], curRect[2], fill - maxWidth, curRect[4]);
                            g.drawImage(Display2.barImages[2], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(Display2.barImages[1], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                            g.setClip(curRect[1], curRect[2], fill, curRect[4]);
                            g.drawImage(Display2.barImages[0], curRect[1], curRect[2], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                g.setClip(0, 0, 240, 320);
                curRect = new int[]{
                        0, 65, 25, 50, 50};
                // A portrait is drawn only while portraitIndex is 0 or more, using slot[0] as the
                // frame and centred at (65 + 25, 25 + 25) = (90, 50).
                if (Display2.portraitIndex >= 0) {
                    Sprite sprite = Display2.portraits[Display2.portraitIndex];
                    sprite.drawFrame(g, slot[0], 0, curRect[1]
                            + curRect[3] / 2, curRect[2] + curRect[4] / 2, false);
                }
                // Counting down makes the bar disappear after 20 draws unless setSlot refreshes
                // it.
                slot[3]--;
            }
        }
        g.setClip(0, 0, 240, 320);
        if (pageIndex > 0) {
            // Digit d is drawn as tile base + d, so with base 12 a level of 37 uses tiles 15 and
            // 19.
            int digitTiles = digitStyle == 0 ? 12 : 22;
            curRect = new int[]{
                    -1, 139, 91, 20};
            // The tens digit is drawn only when it is non-zero, at x 139. The units digit is drawn
            // at 169 and tile 33 at 199, all at y 91.
            int tens = Display2.player.level / 10 % 10;
            if (tens > 0) {
                Display2.drawTile(g, (byte) 3, digitTiles + tens, curRect[1], curRect[2]);
            }
            boolean unitsDrawn = Display2.drawTile(g, (byte) 3, digitTiles + Display2.player.level % 10, curRect[1] + 30, curRect[2]);
            Display2.drawTile(g, (byte) 3, 33, curRect[1] + 60, curRect[2]);
            // After the units tile draws successfully in style 0, later frames switch to the tiles
            // based at 22.
            if (unitsDrawn && digitStyle == 0) {
                digitStyle = 1;
            }
        }
    }

    /**
     * Writes only row 0, so a newer call replaces the shown bar. A negative slot is ignored, and
     * the count of 20 sets how many draws the bar lasts.
     */
    public static void setSlot(int slot, int value, int maxValue, int ignored) {
        int[] si;
        if (slot < 0) return;

        (si = slots[0])[0] = slot;
        si[1] = value;
        si[2] = maxValue;
        si[3] = 20;
    }

    /**
     * Loads the images referenced by modules 0 and 1, which hold the intro sprites.
     */
    public static void loadImagesA() {
        loadUrList(0, -1, -1);
        loadUrList(1, -1, -1);
    }

    public static void loadImagesB() {
    }

    /**
     * Loads the images for modules 2 and 7; module 7 holds the choice-screen sprites.
     */
    public static void loadImagesC() {
        loadUrList(2, -1, -1);
        loadUrList(7, -1, -1);
    }

    public static void loadImagesD() {
    }

    /**
     * Loads the images for modules 3 to 6, reading the "ur" package once for each module.
     */
    public static void loadImagesE() {
        loadUrList(3, -1, -1);
        loadUrList(4, -1, -1);
        loadUrList(5, -1, -1);
        loadUrList(6, -1, -1);
    }

    public static void loadImagesF() {
    }
}
