/*
 * Runs a point-and-click puzzle game on a full-screen canvas. A background thread repaints about
 * every 80 ms, paint dispatches on mode to the splash, menu or game drawing, and key callbacks
 * change state that the next paint reads. In game mode currentScene picks one of nine pairs of
 * drawScene and handle key methods: draw methods lazily load images and sprites, step animations
 * and set the hand cursor's frame from what it hovers, while key handlers move the cursor, change
 * rooms, pick up items and apply them. Puzzle state lives in progressFlags, shared by all rooms
 * and also indexed by item tag. Leaving a room calls its resetScene method, which frees that
 * room's objects and re-centers the cursor.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Public and static so other classes can read the screen size; the constructor sets 176 by
     * 208, and applyDeviceKeys may raise the height to 220.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Rows of wrapped text drawn per page on the help and about screens, passed to drawTextLines
     * as maxLines.
     */
    private static int visibleLines;
    /**
     * Device codes for the five game actions, looked up with getKeyCode; room handlers also accept
     * the number keys 2, 4, 6, 8 and 5 alongside these.
     */
    private static int keyUp;
    private static int keyDown;
    private static int keyLeft;
    private static int keyRight;
    private static int keyFire;
    /**
     * Key codes that act as the left and right soft keys; the left one activates a menu entry and,
     * in game, first asks and then confirms leaving to the menu.
     */
    private static int leftSoftKeyCode;
    private static int rightSoftKeyCode;
    /**
     * Key names shown to the player; the left label is inserted into the help text, so it names
     * whichever key acts as left soft key on this device.
     */
    private static String leftSoftKeyLabel;
    private static String rightSoftKeyLabel;
    /**
     * Values for mode. paint and keyPressed handle only 0 to 2.
     */
    private static final byte MODE_SPLASH = 0;
    private static final byte MODE_MENU = 1;
    private static final byte MODE_GAME = 2;
    private static final byte MODE_RESERVED_3 = 3;
    private static final byte MODE_RESERVED_4 = 4;
    /**
     * Single font for all menu text; wrapText measures with it and drawTextLines spaces rows by
     * its height plus 2 pixels.
     */
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Main menu selection, 0 to 4, wrapping at both ends; handleMenuKey treats 0 as start, 1 as
     * sound settings, 2 as help, 3 as about and 4 as quit.
     */
    private int menuIndex = 0;
    private Image flashImage;
    private Image splashImage;
    private Image titleLogo;
    /**
     * Set once by startThread, so a second call starts no further loop.
     */
    private Thread gameThread;
    /**
     * While true, the run loop keeps sleeping but stops requesting repaints; resetState clears it.
     */
    private boolean repaintPaused;
    /**
     * Wrapped lines for whichever text page is open. Help and about share this cache, so it is
     * nulled when either page closes, which lets the other page rebuild its own text.
     */
    private String[] textLines;
    private byte mode;
    /**
     * Counts splash paints; reset when the splash ends or is skipped.
     */
    private int frameCounter;
    /**
     * 0 shows the main menu, 1 sound settings, 2 help and 3 about; menu keys act differently on
     * each.
     */
    private int subMenuState;
    /**
     * First text row shown on the help or about page; keys may push it out of range, and
     * drawTextLines clamps it and writes it back.
     */
    private int scrollOffset;
    /**
     * Set at the end of each successful paint and cleared when entering or leaving the game, so
     * keys pressed before the new screen's first paint are ignored by keyPressed and keyReleased.
     */
    private boolean paintReady = false;
    /**
     * Set by the first left soft key in game; any other game key clears it, and a second left soft
     * key while it is set returns to the menu.
     */
    private boolean exitConfirm = false;
    /**
     * Graphics of the current paint call; every draw helper uses this field, so they may only run
     * from inside paint.
     */
    public Graphics graphics;
    public static boolean running = true;
    private String deviceName = "";
    private Panel menuPanel;
    private Image menuButtonImage;
    private Image selectorImage;
    /**
     * Name of the active room. Only string literals are stored here and the dispatchers compare
     * with ==, which matches because equal literals are interned as one object.
     */
    private String currentScene;
    // Hand cursor; its frame is 0 when idle, 1 while using an item, 2 over a hotspot
    private Sprite playerSprite;
    /**
     * Puzzle and item state, 35 ints. An item's tag is also its index here: 0 weight, 1 valve, 2
     * spoon, 15 coin, 17, 18, 23 and 28 puzzle pieces, 24 diode. Other slots: 3 to 5 pipe pieces,
     * 7 to 10 bell swings, 11 to 14 bell positions, 19 to 22 meter digits, 25 meter opened, 26
     * lever, 27 gate sequence, 29 cabinet stage.
     */
    private int[] progressFlags;
    /**
     * Up to 13 held items, packed from slot 0 with no gaps: addItem fills the first null slot and
     * removeItem shifts later items left, so the first null marks the end of the list.
     */
    private Sprite[] inventory;
    /**
     * Index of the highlighted inventory slot, or -1 for none; removeItem sets -1 and drawItemInfo
     * picks slot 0 again when any item exists.
     */
    private int selectedSlot;
    private Image toolBackImage;
    /**
     * Message drawn at the bottom while non-empty; cleared on each game key other than the left
     * soft key, and replaced by drawItemInfo with the selected item's description while the
     * inventory is open.
     */
    private String hintText;
    /**
     * While true, game keys go to moveSelection instead of the room handler; key 1 opens it from
     * every room.
     */
    private boolean inventoryOpen;
    /**
     * Created on first pickup or first use and kept until unloadResources; runGetPanel and
     * runUsePanel play them.
     */
    private Panel getPanel;
    private Panel usePanel;
    private Image bgImageB3;
    private Sprite leftDoorB3;
    private Sprite rightDoorB3;
    private Sprite ladderUpRightB3;
    private Image bgImageB2;
    private Sprite leftDoorB2;
    private Sprite rightDoorB2;
    private Sprite ladderDownRightB2;
    private Sprite cabinetB2;
    private Image xiaoImage1B2;
    private Image xiaoImage2B2;
    private Image xiaoImage3B2;
    private Image xiaoImage4B2;
    /**
     * Cabinet ending image: at stage 9 it is built from over1 with a clickable box, and set to
     * null when clicked so the next paint builds it again from over2.
     */
    private Sprite endingOverlay;
    private Image bgImageB1;
    private Sprite rightDoorB1;
    private Image guandaoImageB1;
    private Sprite guanItem1B1;
    private Sprite guanItem2B1;
    private Sprite guanItem3B1;
    private Sprite spoonB1;
    private Sprite famenB1;
    private Image bgImageA1;
    private Sprite ladderDownRightA1;
    private Image guandaoImageA1;
    /**
     * Falling drop in room A1; its tag counts paints since the drop was last released.
     */
    private Sprite waterSprite;
    private Sprite famenA1;
    private Sprite zhongbaizhuiA1;
    private Image waterShadowImage;
    private Image bgImageB4;
    private Image dianbiaoImage;
    private Sprite leftDoorB4;
    private Sprite button1B4;
    private Sprite button2B4;
    private Sprite button3B4;
    private Sprite button4B4;
    /**
     * One sprite drawn four times per paint at different x, once for each meter digit.
     */
    private Sprite digitSprite;
    private Image dianbiaokaimenImage;
    private Sprite dianrongSpriteB4;
    private Sprite jiguanXiao3B4;
    private Image bgImageC1;
    private Sprite ladderUpRightC1;
    private Sprite ladderDownLeftC1;
    private Sprite xianluheSprite;
    private Image dianrongImageC1;
    private Image bgImageD1;
    private Sprite ladderUpLeftD1;
    private Sprite ladderDownRightD1;
    private Sprite zuozhongSprite;
    private Image zhongbaizhuiImageD1;
    private Image zuozhongMenImage;
    private Sprite jiguanXiao1D1;
    private Image bgImageE1;
    private Sprite ladderUpRightE1;
    private Sprite rightDoorE1;
    private Image zhaImage;
    private Sprite spoonE1;
    private Sprite laganSprite;
    private Image zhamenImage;
    private Sprite jiguanXiao4E1;
    private Sprite dianSprite;
    private Image xianImage;
    private Image bgImageE2;
    private Sprite leftDoorE2;
    /**
     * Four bells sharing one image and one frame table; each tag holds that bell's base x: 31, 62,
     * 93 and 124.
     */
    private Sprite bellSprite;
    private Sprite bellSprite2;
    private Sprite bellSprite3;
    private Sprite bellSprite4;
    private Image heziImage;
    private Image jiguanImageE2;
    private Sprite biSmallSprite;
    private Image menImage;
    private Sprite jiguanXiao2E2;
    private Panel bellPanel;

    /**
     * Starts from defaults for a 176 by 208 screen and -6/-7 soft keys, lets applyDeviceKeys
     * override them from the application's settings, then builds the game. applyDeviceKeys must
     * come first because initGame centers the cursor using the screen size. An exception is
     * printed and skips the remaining steps.
     */
    public GameCanvas() {
        try {
            screenWidth = 176;
            screenHeight = 208;
            visibleLines = 10;
            keyUp = getKeyCode(FullCanvas.UP);
            keyDown = getKeyCode(FullCanvas.DOWN);
            keyLeft = getKeyCode(FullCanvas.LEFT);
            keyRight = getKeyCode(FullCanvas.RIGHT);
            keyFire = getKeyCode(FullCanvas.FIRE);
            leftSoftKeyCode = -6;
            rightSoftKeyCode = -7;
            leftSoftKeyLabel = "左软键";
            rightSoftKeyLabel = "右软键";
            applyDeviceKeys();
            initGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the SettingName application property and, for each of eight known values, sets screen
     * size, action key codes and soft-key codes and labels; any other value keeps the
     * constructor's defaults. Four settings use a 220 pixel height, and soft keys vary between
     * -6/-7, 22/21, -22/-21 and the star and pound keys.
     */
    private void applyDeviceKeys() {
        this.deviceName = TheMIDlet.instance.getAppProperty("SettingName");

        if (deviceName.equals("Nokia7610")) {
            screenWidth = 176;
            screenHeight = 208;

            keyUp = getKeyCode(FullCanvas.UP);
            keyDown = getKeyCode(FullCanvas.DOWN);
            keyLeft = getKeyCode(FullCanvas.LEFT);
            keyRight = getKeyCode(FullCanvas.RIGHT);
            keyFire = getKeyCode(FullCanvas.FIRE);
            leftSoftKeyCode = -6;
            rightSoftKeyCode = -7;
            leftSoftKeyLabel = "左软键";
            rightSoftKeyLabel = "右软键";

        } else if (deviceName.equals("NokiaS60")) {
            screenWidth = 176;
            screenHeight = 208;

            keyUp = getKeyCode(FullCanvas.UP);
            keyDown = getKeyCode(FullCanvas.DOWN);
            keyLeft = getKeyCode(FullCanvas.LEFT);
            keyRight = getKeyCode(FullCanvas.RIGHT);
            keyFire = getKeyCode(FullCanvas.FIRE);
            leftSoftKeyCode = -6;
            rightSoftKeyCode = -7;
            leftSoftKeyLabel = "左软键";
            rightSoftKeyLabel = "右软键";

        } else if (deviceName.equals("MOTOV600")) {
            screenWidth = 176;
            screenHeight = 208;

            keyUp = getKeyCode(FullCanvas.UP);
            keyDown = getKeyCode(FullCanvas.DOWN);
            keyLeft = getKeyCode(FullCanvas.LEFT);
            keyRight = getKeyCode(FullCanvas.RIGHT);
            keyFire = getKeyCode(FullCanvas.FIRE);
            // This setting binds the left soft action to code 22 and gives it the right soft key's
            // label, so the help text names the key the player actually presses.
            leftSoftKeyCode = 22;
            rightSoftKeyCode = 21;
            leftSoftKeyLabel = "右软键";
            rightSoftKeyLabel = "左软键";

        } else if (deviceName.equals("MOTOE398")) {
            screenWidth = 176;
            screenHeight = 208;

            keyUp = getKeyCode(FullCanvas.UP);
            keyDown = getKeyCode(FullCanvas.DOWN);
            keyLeft = getKeyCode(FullCanvas.LEFT);
            keyRight = getKeyCode(FullCanvas.RIGHT);
            keyFire = getKeyCode(FullCanvas.FIRE);
            leftSoftKeyCode = -22;
            rightSoftKeyCode = -21;
            leftSoftKeyLabel = "右软键";
            rightSoftKeyLabel = "左软键";

        } else if (deviceName.equals("MOTOV3")) {
            screenWidth = 176;
            // Same keys as the setting above, but a 220 pixel tall screen.
            screenHeight = 220;

            keyUp = getKeyCode(FullCanvas.UP);
            keyDown = getKeyCode(FullCanvas.DOWN);
            keyLeft = getKeyCode(FullCanvas.LEFT);
            keyRight = getKeyCode(FullCanvas.RIGHT);
            keyFire = getKeyCode(FullCanvas.FIRE);
            leftSoftKeyCode = -22;
            rightSoftKeyCode = -21;
            leftSoftKeyLabel = "右软键";
            rightSoftKeyLabel = "左软键";

        } else if (deviceName.equals("SEK700C")) {
            screenWidth = 176;
            screenHeight = 220;

            keyUp = getKeyCode(FullCanvas.UP);
            keyDown = getKeyCode(FullCanvas.DOWN);
            keyLeft = getKeyCode(FullCanvas.LEFT);
            keyRight = getKeyCode(FullCanvas.RIGHT);
            keyFire = getKeyCode(FullCanvas.FIRE);
            leftSoftKeyCode = -6;
            rightSoftKeyCode = -7;
            leftSoftKeyLabel = "左软键";
            rightSoftKeyLabel = "右软键";

        } else if (deviceName.equals("PanasonicX800")) {
            screenWidth = 176;
            screenHeight = 220;

            keyUp = getKeyCode(FullCanvas.UP);
            keyDown = getKeyCode(FullCanvas.DOWN);
            keyLeft = getKeyCode(FullCanvas.LEFT);
            keyRight = getKeyCode(FullCanvas.RIGHT);
            keyFire = getKeyCode(FullCanvas.FIRE);
            leftSoftKeyCode = -6;
            rightSoftKeyCode = -7;
            leftSoftKeyLabel = "左软键";
            rightSoftKeyLabel = "右软键";

        } else if (deviceName.equals("SamSungD508")) {
            screenWidth = 176;
            screenHeight = 220;

            keyUp = getKeyCode(FullCanvas.UP);
            keyDown = getKeyCode(FullCanvas.DOWN);
            keyLeft = getKeyCode(FullCanvas.LEFT);
            keyRight = getKeyCode(FullCanvas.RIGHT);
            keyFire = getKeyCode(FullCanvas.FIRE);
            // The '*' and '#' keys are used here in place of soft keys.
            leftSoftKeyCode = Canvas.KEY_STAR;
            rightSoftKeyCode = Canvas.KEY_POUND;
            leftSoftKeyLabel = "*键";
            rightSoftKeyLabel = "#键";
        }
    }

    /**
     * Builds the cursor from the hand image as three frames, enters splash mode, clears progress
     * with resetState and starts the loop thread only after all of this state is set.
     */
    private void initGame() {
        try {
            playerSprite = new Sprite(loadImage("hand"), 3);
            centerPlayer();
            // Frame table: column 2 is 9 for every frame and column 0 becomes 9 and 18 for frames
            // 1 and 2; elsewhere column 2 is read as a frame's width and column 3 as its height.
            playerSprite.frames[0][2] = 9;
            playerSprite.frames[1][0] = 9;
            playerSprite.frames[1][2] = 9;
            playerSprite.frames[2][0] = 18;
            playerSprite.frames[2][2] = 9;
            playerSprite.frame = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mode = MODE_SPLASH;
        frameCounter = 0;
        subMenuState = 0;
        scrollOffset = 0;
        resetState();
        startThread();
    }

    /**
     * Places the cursor at the screen center, stops its motion and drops any held item by
     * returning to frame 0. With a 9 pixel wide frame on a 176 wide screen, x = (176 - 9) / 2 =
     * 83.
     */
    private void centerPlayer() {
        playerSprite.x = (screenWidth - playerSprite.frames[playerSprite.frame][2]) / 2;
        playerSprite.y = (screenHeight - playerSprite.frames[playerSprite.frame][3]) / 2;
        playerSprite.speedX = 0;
        playerSprite.speedY = 0;
        playerSprite.frame = 0;
    }

    /**
     * Starts a new game: flags and inventory become fresh arrays, the room is B3, and no hint or
     * inventory shows. Runs at construction and each time Start is chosen.
     */
    private void resetState() {
        running = true;
        repaintPaused = false;
        frameCounter = 0;
        exitConfirm = false;
        currentScene = "B3";
        progressFlags = new int[35];
        inventory = new Sprite[13];
        hintText = "";
        inventoryOpen = false;
    }

    /**
     * Guards against a second loop thread; the thread runs run() while running stays true.
     */
    public void startThread() {
        if (null == gameThread) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Frees every room's objects and the inventory when the game returns to the menu; resetState
     * must build a new inventory before the game is painted again, which the Start entry does.
     */
    public void unloadResources() {
        resetSceneA1();
        resetSceneB1();
        resetSceneB2();
        resetSceneB3();
        resetSceneB4();
        resetSceneC1();
        resetSceneD1();
        resetSceneE1();
        resetSceneE2();
        inventory = null;
        toolBackImage = null;
        getPanel = null;
        usePanel = null;
    }

    /**
     * Creates the pickup panel on first use, then plays it.
     */
    private void runGetPanel() {
        if (getPanel == null) {
            getPanel = new Panel("get");
        }
        if (getPanel != null) {
            getPanel.play();
        }
    }

    private void runMenuPanel() {
        if (menuPanel == null) {
            menuPanel = new Panel("menu");
        }
        if (menuPanel != null) {
            menuPanel.play();
        }
    }

    private void runUsePanel() {
        if (usePanel == null) {
            usePanel = new Panel("use");
        }
        if (usePanel != null) {
            usePanel.play();
        }
    }

    /**
     * Draws the screen for the current mode; paintReady is set only when drawing finished without
     * an exception.
     */
    public void paint(Graphics graphics) {
        this.graphics = graphics;
        try {
            switch (mode) {
            case MODE_SPLASH:
                drawSplash();
                break;
            case MODE_MENU:
                drawMenu();
                break;
            case MODE_GAME:
                drawCurrentScene();
                break;
            default:
                break;
            }
            paintReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores keys until the current screen has painted. On the splash, any key goes straight to
     * the menu and frees both splash images.
     */
    public void keyPressed(int keyCode) {
        try {
            if (paintReady) {
                System.out.println("keyCode: " + keyCode);
                switch (mode) {
                case MODE_SPLASH:
                    frameCounter = 0;
                    flashImage = null;
                    splashImage = null;
                    mode = MODE_MENU;
                    break;
                case MODE_MENU:
                    handleMenuKey(keyCode);
                    break;
                case MODE_GAME:
                    handleGameKey(keyCode);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one key on the menu. On the main page the four arrow keys move the selection with
     * wraparound, so up from 0 gives 4 and down from 4 gives 0; on the text pages up and down
     * scroll, and on the sound page either one toggles sound, since there are two choices.
     */
    private void handleMenuKey(int keyCode) {
        if (menuPanel == null) {
            menuPanel = new Panel("menu");
        }
        if (keyCode == keyUp) {
            if (subMenuState == 2 || subMenuState == 3) {
                // May go below zero or past the last line; drawTextLines clamps it on the next
                // paint.
                --scrollOffset;
            } else if (subMenuState == 1) {
                Panel.soundOn = !Panel.soundOn;
            } else if (subMenuState == 0) {
                runMenuPanel();
                --menuIndex;
                if (menuIndex < 0) {
                    menuIndex = 4;
                }
            }
        }
        if (keyCode == keyRight && subMenuState == 0) {
            runMenuPanel();
            menuIndex = (menuIndex + 1) % 5;
        }
        if (keyCode == keyDown) {
            if (subMenuState == 2 || subMenuState == 3) {
                ++scrollOffset;
            } else if (subMenuState == 1) {
                Panel.soundOn = !Panel.soundOn;
            } else if (subMenuState == 0) {
                runMenuPanel();
                menuIndex = (menuIndex + 1) % 5;
            }
        }
        if (keyCode == keyLeft && subMenuState == 0) {
            runMenuPanel();
            --menuIndex;
            if (menuIndex < 0) {
                menuIndex = 4;
            }
        }
        // Fire or left soft activates the entry. Entries 1 to 3 toggle between the main page and
        // their own page; arrows leave menuIndex alone on those pages, so the same key closes the
        // page again.
        if (keyCode == keyFire || keyCode == leftSoftKeyCode) {
            if (menuIndex == 0) {
                // Clears paintReady so keys are ignored until the first game frame is drawn;
                // resetState gives a fresh game each time.
                paintReady = false;
                mode = MODE_GAME;
                resetState();
            } else if (menuIndex == 2) {
                if (subMenuState == 0) {
                    subMenuState = 2;
                } else {
                    subMenuState = 0;
                }
                if (subMenuState == 0) {
                    textLines = null;
                }
                scrollOffset = 0;
            } else if (menuIndex == 1) {
                if (subMenuState == 0) {
                    subMenuState = 1;
                } else {
                    subMenuState = 0;
                }
                scrollOffset = 0;
            } else if (menuIndex == 3) {
                if (subMenuState == 0) {
                    subMenuState = 3;
                } else {
                    subMenuState = 0;
                }
                if (subMenuState == 0) {
                    textLines = null;
                }
                scrollOffset = 0;
            } else if (menuIndex == 4) {
                TheMIDlet.quit();
            }
        }
    }

    /**
     * Routes a game key. Once the final image shows, any key returns to the menu. The left soft
     * key needs two presses to leave; other keys clear the hint and go to the inventory while it
     * is open, else to the current room.
     */
    private void handleGameKey(int keyCode) {
        if (progressFlags[29] == 10) {
            paintReady = false;
            mode = MODE_MENU;
            subMenuState = 0;
            unloadResources();
            return;
        }
        if (keyCode == keyFire) {
            // This rewrite happens before the inventory check as well, so moveSelection and every
            // room handler see fire as key 5.
            keyCode = Canvas.KEY_NUM5;
        }
        if (keyCode == leftSoftKeyCode) {
            if (exitConfirm) {
                paintReady = false;
                mode = MODE_MENU;
                subMenuState = 0;
                unloadResources();
            } else {
                exitConfirm = true;
            }
        } else {
            hintText = "";
            if (inventoryOpen) {
                moveSelection(keyCode);
            } else {
                // Frame 1 means an item is in hand. The invalid-use hint is set before the room
                // handler runs; a successful use calls removeItem, which clears hintText, so the
                // hint stays only when the item matched no target.
                if (playerSprite.frame == 1 && keyCode == Canvas.KEY_NUM5) {
                    hintText = "无效使用！";
                } else {
                    hintText = "";
                }
                if (currentScene == "B3") {
                    handleB3Key(keyCode);
                } else if (currentScene == "B2") {
                    handleB2Key(keyCode);
                } else if (currentScene == "B1") {
                    handleB1Key(keyCode);
                } else if (currentScene == "A1") {
                    handleA1Key(keyCode);
                } else if (currentScene == "B4") {
                    handleB4Key(keyCode);
                } else if (currentScene == "C1") {
                    handleC1Key(keyCode);
                } else if (currentScene == "D1") {
                    handleD1Key(keyCode);
                } else if (currentScene == "E1") {
                    handleE1Key(keyCode);
                } else if (currentScene == "E2") {
                    handleE2Key(keyCode);
                }
            }
            // Any key other than the left soft key cancels a pending exit question.
            exitConfirm = false;
        }
    }

    /**
     * Sets one axis to a speed of 3 pixels per paint and leaves the other alone, so holding up and
     * then pressing right moves diagonally; keyReleased zeroes both axes on any release.
     */
    private void handleCommonKey(int keyCode) {
        if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2) {
            playerSprite.speedY = -3;
        } else if (keyCode == keyLeft || keyCode == Canvas.KEY_NUM4) {
            playerSprite.speedX = -3;
        } else if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8) {
            playerSprite.speedY = 3;
        } else if (keyCode == keyRight || keyCode == Canvas.KEY_NUM6) {
            playerSprite.speedX = 3;
        }
    }

    /**
     * Key 1 opens the inventory. Key 5 acts only while the last paint set hover frame 2, so it
     * acts on whatever drawSceneB3 found under the cursor; a door or ladder switches rooms, and
     * resetSceneB3 frees this room and re-centers the cursor.
     */
    private void handleB3Key(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = true;
            return;
        }
        handleCommonKey(keyCode);
        if (keyCode == Canvas.KEY_NUM5) {
            if (playerSprite.frame == 2) {
                if (playerSprite.hits(leftDoorB3)) {
                    currentScene = "B2";
                    resetSceneB3();
                } else if (playerSprite.hits(rightDoorB3)) {
                    currentScene = "B4";
                    resetSceneB3();
                } else if (playerSprite.hits(ladderUpRightB3)) {
                    currentScene = "A1";
                    resetSceneB3();
                }
            } else if (playerSprite.frame == 1) {
            }
        }
    }

    /**
     * Handles B2: doors and the ladder lead to B1, B3 and C1, the open cabinet at stage 8 advances
     * to 9, and clicking the ending box at stage 9 moves to 10. A puzzle piece held over the
     * cabinet is removed, and its flag is set to the value drawSceneB2 waits for: 2 for tags 17,
     * 23 and 28, and 3 for tag 18.
     */
    private void handleB2Key(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = true;
            return;
        }
        handleCommonKey(keyCode);
        if (keyCode == Canvas.KEY_NUM5) {
            if (playerSprite.frame == 2) {
                if (playerSprite.hits(leftDoorB2)) {
                    currentScene = "B1";
                    resetSceneB2();
                } else if (playerSprite.hits(rightDoorB2)) {
                    currentScene = "B3";
                    resetSceneB2();
                } else if (playerSprite.hits(ladderDownRightB2)) {
                    currentScene = "C1";
                    resetSceneB2();
                }
                // Runs even after a door hit above; resetSceneB2 has then nulled cabinetB2 and
                // endingOverlay, which is why both are tested for null.
                if (progressFlags[29] == 8) {
                    if (cabinetB2 != null && playerSprite.hits(cabinetB2)) {
                        progressFlags[29] = 9;
                    }
                } else if (progressFlags[29] == 9) {
                    if (endingOverlay != null && playerSprite.hits(endingOverlay)) {
                        progressFlags[29] = 10;
                        // Nulling makes drawSceneB2 load the second ending image on the next
                        // paint.
                        endingOverlay = null;
                    }
                }
            } else if (playerSprite.frame == 1) {
                if (cabinetB2 != null) {
                    // selectedSlot is valid here because moveSelection sets frame 1 only when a
                    // slot is selected.
                    if (inventory[selectedSlot].tag == 17 && playerSprite.hits(cabinetB2)) {
                        runUsePanel();
                        removeItem(selectedSlot, 17, 2);
                    } else if (inventory[selectedSlot].tag == 18 && playerSprite.hits(cabinetB2)) {
                        runUsePanel();
                        removeItem(selectedSlot, 18, 3);
                    } else if (inventory[selectedSlot].tag == 23 && playerSprite.hits(cabinetB2)) {
                        runUsePanel();
                        removeItem(selectedSlot, 23, 2);
                    } else if (inventory[selectedSlot].tag == 28 && playerSprite.hits(cabinetB2)) {
                        runUsePanel();
                        removeItem(selectedSlot, 28, 2);
                    }
                }
            }
        }
    }

    /**
     * Handles B1: right door to B2, spoon pickup, and clicks on the three pipe pieces and the
     * fitted valve, each of which bumps its flag for drawSceneB1 to animate. Fitting the valve
     * item (tag 1) sets flag 1 to 2, which makes the valve visible and clickable.
     */
    private void handleB1Key(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = true;
            return;
        }
        handleCommonKey(keyCode);
        if (keyCode == Canvas.KEY_NUM5) {
            if (playerSprite.frame == 2) {
                if (playerSprite.hits(rightDoorB1)) {
                    currentScene = "B2";
                    resetSceneB1();
                }
                if (spoonB1 != null && playerSprite.hits(spoonB1)) {
                    spoonB1 = null;
                    runGetPanel();
                    // The picked spoon sets flag 2 to 1, so drawSceneB1 stops drawing it.
                    addItem(loadImage("toolspoon"), 2, 1);
                }
                if (null != guanItem1B1 && playerSprite.hits(guanItem1B1)) {
                    // From 0 or 3 this starts a turn that drawSceneB1 plays out; where the counter
                    // comes to rest decides the pipe's frame.
                    progressFlags[3]++;
                }
                if (guanItem2B1 != null && playerSprite.hits(guanItem2B1)) {
                    progressFlags[4]++;
                }
                if (guanItem3B1 != null && playerSprite.hits(guanItem3B1)) {
                    progressFlags[5]++;
                }
                if (famenB1 != null && playerSprite.hits(famenB1)) {
                    // Each click after fitting flips the valve's drawn frame through flag 1 modulo
                    // 2 and raises the count that A1's pipe check reads.
                    progressFlags[1]++;
                }
            } else if (playerSprite.frame == 1 && inventory[selectedSlot].tag == 1 && famenB1 != null && playerSprite.hits(famenB1)) {
                runUsePanel();
                removeItem(selectedSlot, 1, 2);
            }
        }
    }

    /**
     * Handles A1: the ladder down to B3, and pickups of the valve (flag 1 becomes 1, which hides
     * it in A1) and the weight (flag 0 becomes 2, which hides it; D1 later needs exactly 2).
     */
    private void handleA1Key(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = true;
            return;
        }
        handleCommonKey(keyCode);
        if (keyCode == Canvas.KEY_NUM5) {
            if (playerSprite.frame == 2) {
                if (playerSprite.hits(ladderDownRightA1)) {
                    currentScene = "B3";
                    resetSceneA1();
                }
                if (famenA1 != null && playerSprite.hits(famenA1)) {
                    famenA1 = null;
                    runGetPanel();
                    addItem(loadImage("toolfamen"), 1, 1);
                }
                if (zhongbaizhuiA1 != null && playerSprite.hits(zhongbaizhuiA1)) {
                    zhongbaizhuiA1 = null;
                    runGetPanel();
                    addItem(loadImage("tool_zhongbaizhui"), 0, 2);
                }
            } else if (playerSprite.frame == 1) {
            }
        }
    }

    /**
     * Handles B4: each click stops after the first matched hotspot. The door leads to B3 without
     * calling resetSceneB4, so B4's loaded objects and the cursor position stay as they are.
     * Buttons step their digit from 0 to 9 and wrap, so 9 becomes (9 + 1) % 10 = 0.
     */
    private void handleB4Key(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = true;
            return;
        }
        handleCommonKey(keyCode);
        if (keyCode == Canvas.KEY_NUM5) {
            if (playerSprite.frame == 2) {
                if (playerSprite.hits(leftDoorB4)) {
                    currentScene = "B3";
                    return;
                }
                if (button1B4 != null && playerSprite.hits(button1B4)) {
                    progressFlags[19] = (progressFlags[19] + 1) % 10;
                    return;
                }
                if (button2B4 != null && playerSprite.hits(button2B4)) {
                    progressFlags[20] = (progressFlags[20] + 1) % 10;
                    return;
                }
                if (button3B4 != null && playerSprite.hits(button3B4)) {
                    progressFlags[21] = (progressFlags[21] + 1) % 10;
                    return;
                }
                if (button4B4 != null && playerSprite.hits(button4B4)) {
                    progressFlags[22] = (progressFlags[22] + 1) % 10;
                    return;
                }
                // One click takes both items shown in the open meter box, piece 23 and the diode;
                // each flag is set to 1, so drawSceneB4 no longer builds their sprites.
                if (jiguanXiao3B4 != null && playerSprite.hits(jiguanXiao3B4)) {
                    jiguanXiao3B4 = null;
                    dianrongSpriteB4 = null;
                    dianbiaokaimenImage = null;
                    runGetPanel();
                    addItem(loadImage("B2_jiguan_da3"), 23, 1);
                    addItem(loadImage("tool_dianrong"), 24, 1);
                    return;
                }
            } else if (playerSprite.frame == 1) {
            }
        }
    }

    /**
     * Handles C1: ladders to B2 and D1; fitting the diode (tag 24) into the wiring box sets flag
     * 24 to 2, which C1 draws and E1 requires.
     */
    private void handleC1Key(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = true;
            return;
        }
        handleCommonKey(keyCode);
        if (keyCode == Canvas.KEY_NUM5) {
            if (playerSprite.frame == 2) {
                if (playerSprite.hits(ladderUpRightC1)) {
                    currentScene = "B2";
                    resetSceneC1();
                } else if (playerSprite.hits(ladderDownLeftC1)) {
                    currentScene = "D1";
                    resetSceneC1();
                }
            } else if (playerSprite.frame == 1 && inventory[selectedSlot].tag == 24 && playerSprite.hits(xianluheSprite)) {
                runUsePanel();
                removeItem(selectedSlot, 24, 2);
            }
        }
    }

    /**
     * Handles D1: ladders to C1 and E1, pickup of piece 17 (flag 17 becomes 1), and hanging the
     * weight on the clock, which needs flag 0 at 2 and sets it to 3 so drawSceneD1 shows the
     * weight, the open door and piece 17.
     */
    private void handleD1Key(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = true;
            return;
        }
        handleCommonKey(keyCode);
        if (keyCode == Canvas.KEY_NUM5) {
            if (playerSprite.frame == 2) {
                if (playerSprite.hits(ladderUpLeftD1)) {
                    currentScene = "C1";
                    resetSceneD1();
                    return;
                }
                if (playerSprite.hits(ladderDownRightD1)) {
                    currentScene = "E1";
                    resetSceneD1();
                    return;
                }
                if (jiguanXiao1D1 != null && playerSprite.hits(jiguanXiao1D1)) {
                    jiguanXiao1D1 = null;
                    runGetPanel();
                    addItem(loadImage("B2_jiguan_da1"), 17, 1);
                    return;
                }
            } else if (playerSprite.frame == 1 && progressFlags[0] == 2 && inventory[selectedSlot].tag == 0 && playerSprite.hits(zuozhongSprite)) {
                runUsePanel();
                removeItem(selectedSlot, 0, 3);
                return;
            }
        }
    }

    /**
     * Handles E1: door to E2, ladder to D1, lever clicks that flip flag 26 between 0 and 1, pickup
     * of piece 28 after the gate sequence, and placing the spoon item (tag 2) on its spot, which
     * sets flag 2 to 2.
     */
    private void handleE1Key(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = true;
            return;
        }
        handleCommonKey(keyCode);
        if (keyCode == Canvas.KEY_NUM5) {
            if (playerSprite.frame == 2) {
                if (playerSprite.hits(rightDoorE1)) {
                    currentScene = "E2";
                    resetSceneE1();
                } else if (playerSprite.hits(ladderUpRightE1)) {
                    currentScene = "D1";
                    resetSceneE1();
                }
                if (laganSprite != null && playerSprite.hits(laganSprite)) {
                    // Nulling makes drawSceneE1 rebuild the lever from the image and position that
                    // match the new flag.
                    laganSprite = null;
                    progressFlags[26] = (progressFlags[26] + 1) % 2;
                }
                if (jiguanXiao4E1 != null && playerSprite.hits(jiguanXiao4E1) && progressFlags[28] == 0) {
                    jiguanXiao4E1 = null;
                    runGetPanel();
                    addItem(loadImage("B2_jiguan_da4"), 28, 1);
                }
            } else if (playerSprite.frame == 1 && inventory[selectedSlot].tag == 2 && spoonE1 != null && playerSprite.hits(spoonE1)) {
                runUsePanel();
                removeItem(selectedSlot, 2, 2);
            }
        }
    }

    /**
     * Handles E2: door to E1, bell clicks, coin pickup and piece 18 pickup. A bell starts a swing
     * only when its counter is 0, so clicks during a swing do nothing; drawSceneE2 runs the swing
     * and flips the bell's position flag at its end.
     */
    private void handleE2Key(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = true;
            return;
        }
        handleCommonKey(keyCode);
        if (keyCode == Canvas.KEY_NUM5) {
            if (playerSprite.frame == 2) {
                if (playerSprite.hits(leftDoorE2)) {
                    currentScene = "E1";
                    resetSceneE2();
                }
                if ((null != bellSprite && progressFlags[7] == 0) && playerSprite.hits(bellSprite)) {
                    progressFlags[7]++;
                    if (bellPanel == null) {
                        bellPanel = new Panel("B4_bell");
                    }
                    if (bellPanel != null) {
                        bellPanel.play();
                    }
                }
                if ((null != bellSprite2 && progressFlags[8] == 0) && playerSprite.hits(bellSprite2)) {
                    progressFlags[8]++;
                    if (bellPanel == null) {
                        bellPanel = new Panel("B4_bell");
                    }
                    if (bellPanel != null) {
                        bellPanel.play();
                    }
                }
                if ((null != bellSprite3 && progressFlags[9] == 0) && playerSprite.hits(bellSprite3)) {
                    progressFlags[9]++;
                    if (bellPanel == null) {
                        bellPanel = new Panel("B4_bell");
                    }
                    if (bellPanel != null) {
                        bellPanel.play();
                    }
                }
                if ((null != bellSprite4 && progressFlags[10] == 0) && playerSprite.hits(bellSprite4)) {
                    progressFlags[10]++;
                    if (bellPanel == null) {
                        bellPanel = new Panel("B4_bell");
                    }
                    if (bellPanel != null) {
                        bellPanel.play();
                    }
                }
                if (biSmallSprite != null && progressFlags[15] == 0 && playerSprite.hits(biSmallSprite)) {
                    biSmallSprite = null;
                    runGetPanel();
                    addItem(loadImage("tool_bi"), 15, 1);
                }
                if (jiguanXiao2E2 != null && playerSprite.hits(jiguanXiao2E2)) {
                    jiguanXiao2E2 = null;
                    runGetPanel();
                    // Piece 18 uses 2 for held, because 1 means the open box is showing it; the
                    // cabinet later needs 3.
                    addItem(loadImage("B2_jiguan_da2"), 18, 2);
                }
            } else if (playerSprite.frame == 1) {
            }
        }
    }

    /**
     * Any key release stops the cursor on both axes, in game mode only.
     */
    public void keyReleased(int keyCode) {
        if (!paintReady) {
            return;
        }
        switch (mode) {
        case MODE_GAME:
            playerSprite.speedX = 0;
            playerSprite.speedY = 0;
            break;
        default:
            break;
        }
    }

    /**
     * Repaints about 12 times a second: each pass requests a repaint, waits for it with
     * serviceRepaints so drawing time is measured, and sleeps for the rest of an 80 ms budget. A
     * 30 ms paint leaves 50 ms of sleep; a paint over 80 ms gets no sleep.
     */
    public void run() {
        long frameStart = 0L;
        long frameEnd = 0L;
        while (running) {
            frameStart = System.currentTimeMillis();

            if (!repaintPaused) {
                repaint();
                serviceRepaints();
            }

            frameEnd = System.currentTimeMillis();

            try {
                Thread.sleep(80L - (frameEnd - frameStart) > 0L ? 80L - (frameEnd - frameStart) : 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the name plus .png from the root of the application's resources; on failure it prints
     * and returns null instead of throwing, so a later use of the image fails inside the caller's
     * try block or paint's.
     */
    private Image loadImage(String name) {
        System.out.println("load image " + name + " !");
        try {
            return Image.createImage(String.valueOf(new StringBuffer("/").append(name).append(".png")));
        } catch (Exception e) {
            System.out.println("load image " + name + " error !");
            return null;
        }
    }

    /**
     * Clears to white and shows the splash image, then the flash image, each loaded once and freed
     * when the sequence ends.
     */
    private void drawSplash() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (null == flashImage) {
            flashImage = loadImage("flash");
        }
        if (null == splashImage) {
            splashImage = loadImage("m");
        }
        ++frameCounter;
        if (frameCounter < 30) {
            graphics.drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2,
                    (screenHeight - splashImage.getHeight()) / 2, 0);
        } else if (frameCounter < 60) {
            graphics.drawImage(flashImage, (screenWidth - flashImage.getWidth()) / 2, (screenHeight - flashImage.getHeight()) / 2, 0);
        } else {
            frameCounter = 0;
            flashImage = null;
            splashImage = null;
            // 30 paints per image, about 2.4 s each, then mode steps from splash to menu.
            // Any key skips ahead.
            ++mode;
        }
    }

    /**
     * Main page: the logo sits 20 left and 40 up from center, a selector at y 120 has an x that
     * depends on menuIndex, and the menu strip is at y 148; the other pages are drawn by their own
     * methods.
     */
    private void drawMenu() {
        graphics.setColor(7, 11, 20);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (subMenuState == 0) {
            if (null == titleLogo) {
                titleLogo = loadImage("LOGO");
            }
            graphics.drawImage(titleLogo, (screenWidth - titleLogo.getWidth()) / 2 - 20, (screenHeight - titleLogo.getHeight()) / 2 - 40, 0);
            if (selectorImage == null) {
                selectorImage = loadImage("select");
            }
            switch (menuIndex) {
            case 0:
                // Selector offsets from center step -38, -19, 0, +20 and +40 for entries 0 to 4;
                // with a 16 pixel wide selector, entry 0 sits at (176 - 16) / 2 - 38 = 42.
                graphics.drawImage(selectorImage, (screenWidth - selectorImage.getWidth()) / 2 - 38, 120, 0);
                break;
            case 1:
                graphics.drawImage(selectorImage, (screenWidth - selectorImage.getWidth()) / 2 - 19, 120, 0);
                break;
            case 2:
                graphics.drawImage(selectorImage, (screenWidth - selectorImage.getWidth()) / 2, 120, 0);
                break;
            case 3:
                graphics.drawImage(selectorImage, (screenWidth - selectorImage.getWidth()) / 2 + 20, 120, 0);
                break;
            case 4:
                graphics.drawImage(selectorImage, (screenWidth - selectorImage.getWidth()) / 2 + 40, 120, 0);
                break;
            default:
                break;
            }
            if (menuButtonImage == null) {
                menuButtonImage = loadImage("menu");
            }
            graphics.drawImage(menuButtonImage, (screenWidth - menuButtonImage.getWidth()) / 2, 148, 0);
        } else if (subMenuState == 1) {
            drawSoundSettings();
        } else if (subMenuState == 2) {
            drawHelp();
        } else if (subMenuState == 3) {
            drawAbout();
        }
    }

    /**
     * Builds the help text once per visit, wraps it to screenWidth - 18 pixels (158 on a 176 wide
     * screen), and draws the title, a line of underscores and one page of rows from y 30.
     */
    private void drawHelp() {
        try {
            if (textLines == null) {
                String text = new StringBuffer().append("[游戏名称]\n").append("古宝魅影之晶影迷魂\n").toString();
                text = new StringBuffer().append(text).append("[开发商]\n").toString();
                text = new StringBuffer().append(text).append("示范游戏工作室").append("\n").toString();
                text = new StringBuffer().append(text).append("[内容简介]\n").toString();
                text = new StringBuffer().append(text).append("国际文物黑市上，频频出现显然是来自秘鲁但绝对不属于印加文明的文物。").toString();
                text = new StringBuffer().append(text).append("这一迹象表明，又一重要墓葬被盗了。为了保护文物不被继续偷盗，艾玛").toString();
                text = new StringBuffer().append(text).append("必须火速赶到秘鲁北部奇科拉附近，一边询问一边搜寻。终于在一个几乎").toString();
                text = new StringBuffer().append(text).append("可以说是卑微的，没有任何显著标志，位置隐秘的山谷里，找到了一座异").toString();
                text = new StringBuffer().append(text).append("常神秘的幕穴。幕的入口已经被盗幕者打开，墓穴由大大小小几十个墓室").toString();
                text = new StringBuffer().append(text).append("组成，如迷宫般复杂，能否在这里找到丰富的宝藏，使之不再被盗墓者掠夺呢\n").toString();
                text = new StringBuffer().append(text).append("\n[使用说明]\n").toString();
                // Inserts the name of this device's own left soft key.
                text = new StringBuffer().append(text).append(leftSoftKeyLabel).append(":选择菜单\n").toString();
                textLines = wrapText(new StringBuffer().append(text).append("5键:点击物品或使用道具").toString(), screenWidth - 18, smallFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.setFont(smallFont);
        graphics.setColor(100, 100, 255);
        graphics.drawString("帮助信息", screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2, 8, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("____________", screenWidth / 2 - smallFont.stringWidth("____________") / 2, 13, Graphics.TOP | Graphics.LEFT);
        // Storing the clamped value back keeps further scroll presses counting from a valid row.
        scrollOffset = drawTextLines(textLines, 5, 30, scrollOffset, visibleLines, smallFont);
    }

    /**
     * Draws both options; the current one is white with a * beside it and the other is grey.
     */
    private void drawSoundSettings() {
        graphics.setColor(1, 1, 1);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(smallFont);
        graphics.setColor(100, 100, 255);
        graphics.drawString("声音设置", screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2, 8, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("____________", screenWidth / 2 - smallFont.stringWidth("____________") / 2, 13, Graphics.TOP | Graphics.LEFT);
        if (Panel.soundOn) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("打开声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, screenHeight / 2 - 15,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawString("*", (screenWidth - smallFont.stringWidth("打开声音")) / 2 - 8, screenHeight / 2 - 13,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setColor(200, 200, 200);
            graphics.drawString("关闭声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, screenHeight / 2 + 5,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setColor(200, 200, 200);
            graphics.drawString("打开声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, screenHeight / 2 - 15,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 255, 255);
            graphics.drawString("关闭声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, screenHeight / 2 + 5,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawString("*", (screenWidth - smallFont.stringWidth("打开声音")) / 2 - 8, screenHeight / 2 + 7,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Builds the about text once per visit and draws it the same way as the help page.
     */
    private void drawAbout() {
        try {
            if (textLines == null) {
                String text = new StringBuffer().append("示范游戏工作室制作发行").append("\n").toString();
                text = new StringBuffer().append(text).append("网址:www.studio.example").append("\n").toString();
                text = new StringBuffer().append(text).append("客服电话:000-00000000").append("\n").toString();
                text = new StringBuffer().append(text).append("客服Mail:support@studio.example").append("\n").toString();
                textLines = wrapText(text, screenWidth - 18, smallFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.setFont(smallFont);
        graphics.setColor(100, 100, 255);
        graphics.drawString("关于信息", screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2, 8, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("____________", screenWidth / 2 - smallFont.stringWidth("____________") / 2, 13, Graphics.TOP | Graphics.LEFT);
        scrollOffset = drawTextLines(textLines, 5, 30, scrollOffset, visibleLines, smallFont);
    }

    private int drawTextLines(String[] lines, int x, int y, int startLine, int maxLines, Font font) {
        int line = startLine;
        int gap = 2;
        graphics.setFont(font);
        if (line <= 0) {
            line = 0;
        }
        if (line >= lines.length - 1) {
            line = lines.length - 1;
        }
        graphics.setColor(255, 255, 255);
        for (int row = 0; row < maxLines && row + line < lines.length; ++row) {
            graphics.drawString(lines[row + line], x, y + row * (smallFont.getHeight() + gap), Graphics.TOP | Graphics.LEFT);
        }
        return line;
    }

    /**
     * Frees the menu's cached images, text and panel; each one is reloaded when next drawn.
     */
    public void clearMenuImages() {
        textLines = null;
        titleLogo = null;
        menuButtonImage = null;
        selectorImage = null;
        menuPanel = null;
    }

    /**
     * Draws room B3: background, left and right doors near the bottom corners and a ladder at the
     * top right, each built once per visit; then sets the hover frame and moves and draws the
     * cursor.
     */
    private void drawSceneB3() {
        if (bgImageB3 == null) {
            bgImageB3 = loadImage("B2");
        }
        graphics.drawImage(bgImageB3, (screenWidth - bgImageB3.getWidth()) / 2, (screenHeight - bgImageB3.getHeight()) / 2, 0);
        if (leftDoorB3 == null) {
            try {
                leftDoorB3 = new Sprite(loadImage("door_left"), 1);
                leftDoorB3.x = 8;
                leftDoorB3.y = screenHeight - leftDoorB3.frames[leftDoorB3.frame][3] - 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        leftDoorB3.draw(graphics);
        if (rightDoorB3 == null) {
            try {
                rightDoorB3 = new Sprite(loadImage("door_right"), 1);
                rightDoorB3.x = screenWidth - 17;
                rightDoorB3.y = screenHeight - rightDoorB3.frames[rightDoorB3.frame][3] - 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rightDoorB3.draw(graphics);
        if (ladderUpRightB3 == null) {
            try {
                ladderUpRightB3 = new Sprite(loadImage("lader_up_right"), 1);
                ladderUpRightB3.x = screenWidth - 50;
                ladderUpRightB3.y = 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ladderUpRightB3.draw(graphics);
        // Frame 1 means an item is held, so it is left alone and hovering never hides the held
        // state. Otherwise frame 2 marks a clickable target under the cursor and 0 means none; the
        // key handler reads this on the next key 5.
        if (playerSprite.frame != 1) {
            if (playerSprite.hits(ladderUpRightB3)) {
                playerSprite.frame = 2;
            } else if (playerSprite.hits(leftDoorB3)) {
                playerSprite.frame = 2;
            } else if (playerSprite.hits(rightDoorB3)) {
                playerSprite.frame = 2;
            } else {
                playerSprite.frame = 0;
            }
        }
        updatePlayer();
    }

    /**
     * Stops the cursor at the screen edges before applying its speed. Because the check runs
     * before the move, the cursor may stop up to 3 pixels past an edge: with a 9 pixel frame the
     * right limit is 167, so at x = 167 it still moves to 170 and only then stops.
     */
    private void updatePlayer() {
        if (playerSprite.speedX > 0 && playerSprite.x > screenWidth - playerSprite.frames[playerSprite.frame][2]) {
            playerSprite.speedX = 0;
        }
        if (playerSprite.speedX < 0 && playerSprite.x < 0) {
            playerSprite.speedX = 0;
        }
        if (playerSprite.speedY > 0 && playerSprite.y > screenHeight - playerSprite.frames[playerSprite.frame][3]) {
            playerSprite.speedY = 0;
        }
        if (playerSprite.speedY < 0 && playerSprite.y < 0) {
            playerSprite.speedY = 0;
        }
        playerSprite.move();
        playerSprite.draw(graphics);
    }

    /**
     * Frees B3's objects and re-centers the cursor; drawSceneB3 rebuilds them on the next visit.
     */
    private void resetSceneB3() {
        bgImageB3 = null;
        leftDoorB3 = null;
        rightDoorB3 = null;
        ladderUpRightB3 = null;
        centerPlayer();
    }

    /**
     * Draws room B2 and its cabinet. Flag 29 stays 0 while pieces are being fitted, counts 1 to 8
     * while the cabinet opens, holds 8 while it is open and clickable, 9 while the first ending
     * image shows, and 10 at the final image.
     */
    private void drawSceneB2() {
        // At stage 9 only the ending image and the cursor are drawn; its 50 by 50 box at offset
        // 63, 120 is the only hotspot.
        if (progressFlags[29] == 9) {
            if (endingOverlay == null) {
                try {
                    endingOverlay = new Sprite(loadImage("over1"), 1);
                    endingOverlay.hitX = 63;
                    endingOverlay.hitY = 120;
                    endingOverlay.hitWidth = 50;
                    endingOverlay.hitHeight = 50;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (playerSprite.hits(endingOverlay)) {
                playerSprite.frame = 2;
            } else {
                playerSprite.frame = 0;
            }
            endingOverlay.draw(graphics);
            updatePlayer();
            return;
        }
        // Stage 10 draws no cursor; handleGameKey then returns to the menu on any key.
        if (progressFlags[29] == 10) {
            if (endingOverlay == null) {
                try {
                    endingOverlay = new Sprite(loadImage("over2"), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            endingOverlay.draw(graphics);
            return;
        }
        if (bgImageB2 == null) {
            bgImageB2 = loadImage("B2");
        }
        graphics.drawImage(bgImageB2, (screenWidth - bgImageB2.getWidth()) / 2, 0, 0);
        if (cabinetB2 == null) {
            try {
                // Four frames of different widths, starting at 0, 72, 144 and 207. Because the
                // widths differ, x is recomputed from the current frame on each paint: frame 3 is
                // 90 wide, giving (176 - 90) / 2 = 43.
                cabinetB2 = new Sprite(loadImage("B2_jiguan"), 4);
                cabinetB2.frames[0][2] = 72;
                cabinetB2.frames[1][0] = 72;
                cabinetB2.frames[1][2] = 72;
                cabinetB2.frames[2][0] = 144;
                cabinetB2.frames[2][2] = 63;
                cabinetB2.frames[3][0] = 207;
                cabinetB2.frames[3][2] = 90;
                // Only a 36 by 36 area inside the cabinet, 18 and 15 pixels in, counts for hover
                // and use.
                cabinetB2.hitX = 18;
                cabinetB2.hitY = 15;
                cabinetB2.hitWidth = 36;
                cabinetB2.hitHeight = 36;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cabinetB2.y = 89;
        if (progressFlags[29] == 0) {
            cabinetB2.x = (screenWidth - cabinetB2.frames[cabinetB2.frame][2]) / 2;
            cabinetB2.draw(graphics);
            // Each fitted piece's inset appears once its flag reaches the value removeItem set in
            // handleB2Key.
            if (progressFlags[17] == 2) {
                if (xiaoImage1B2 == null) {
                    xiaoImage1B2 = loadImage("B2_jiguan_xiao1");
                }
                graphics.drawImage(xiaoImage1B2, 76, 112, 0);
            }
            if (progressFlags[18] == 3) {
                if (xiaoImage2B2 == null) {
                    xiaoImage2B2 = loadImage("B2_jiguan_xiao2");
                }
                graphics.drawImage(xiaoImage2B2, 86, 112, 0);
            }
            if (progressFlags[23] == 2) {
                if (xiaoImage3B2 == null) {
                    xiaoImage3B2 = loadImage("B2_jiguan_xiao3");
                }
                graphics.drawImage(xiaoImage3B2, 76, 123, 0);
            }
            if (progressFlags[28] == 2) {
                if (xiaoImage4B2 == null) {
                    xiaoImage4B2 = loadImage("B2_jiguan_xiao4");
                }
                graphics.drawImage(xiaoImage4B2, 86, 123, 0);
            }
        } else if (progressFlags[29] < 8) {
            // Opening runs one step per paint up to 8. Values 2 and 3 show frame 1, 4 and 5 show
            // frame 2, and 6 to 8 the last frame, 3.
            progressFlags[29]++;
            cabinetB2.frame = Math.min(progressFlags[29] / 2, 3);
            cabinetB2.x = (screenWidth - cabinetB2.frames[cabinetB2.frame][2]) / 2;
            cabinetB2.draw(graphics);
        } else {
            cabinetB2.frame = 3;
            cabinetB2.x = (screenWidth - cabinetB2.frames[cabinetB2.frame][2]) / 2;
            cabinetB2.draw(graphics);
        }
        // Checked after drawing, so the opening starts on the next paint.
        if (progressFlags[29] == 0 && progressFlags[17] == 2 && progressFlags[18] == 3 && progressFlags[23] == 2 && progressFlags[28] == 2) {
            progressFlags[29] = 1;
        }
        if (leftDoorB2 == null) {
            try {
                leftDoorB2 = new Sprite(loadImage("door_left"), 1);
                leftDoorB2.x = 8;
                leftDoorB2.y = screenHeight - leftDoorB2.frames[leftDoorB2.frame][3] - 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        leftDoorB2.draw(graphics);
        if (rightDoorB2 == null) {
            try {
                rightDoorB2 = new Sprite(loadImage("door_right"), 1);
                rightDoorB2.x = screenWidth - 17;
                rightDoorB2.y = screenHeight - rightDoorB2.frames[rightDoorB2.frame][3] - 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rightDoorB2.draw(graphics);
        if (ladderDownRightB2 == null) {
            try {
                ladderDownRightB2 = new Sprite(loadImage("lader_down_right"), 1);
                ladderDownRightB2.x = screenWidth - 50;
                ladderDownRightB2.y = screenHeight - 25;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ladderDownRightB2.draw(graphics);
        if (playerSprite.frame != 1) {
            playerSprite.frame = 0;
            if (playerSprite.hits(ladderDownRightB2)) {
                playerSprite.frame = 2;
            } else if (playerSprite.hits(leftDoorB2)) {
                playerSprite.frame = 2;
            } else if (playerSprite.hits(rightDoorB2)) {
                playerSprite.frame = 2;
            }
            // The cabinet becomes a hover target only when fully open, matching handleB2Key's
            // stage 8 check.
            if (cabinetB2 != null && progressFlags[29] == 8 && playerSprite.hits(cabinetB2)) {
                playerSprite.frame = 2;
            }
        }
        updatePlayer();
    }

    private void resetSceneB2() {
        bgImageB2 = null;
        leftDoorB2 = null;
        rightDoorB2 = null;
        ladderDownRightB2 = null;
        cabinetB2 = null;
        xiaoImage1B2 = null;
        xiaoImage2B2 = null;
        xiaoImage3B2 = null;
        xiaoImage4B2 = null;
        endingOverlay = null;
        centerPlayer();
    }

    /**
     * Draws room B1: the door, the spoon until taken, the pipe backdrop, three pipe pieces and the
     * valve once fitted; animations advance one step per paint.
     */
    private void drawSceneB1() {
        if (bgImageB1 == null) {
            bgImageB1 = loadImage("B2");
        }
        graphics.drawImage(bgImageB1, (screenWidth - bgImageB1.getWidth()) / 2, 0, 0);
        if (rightDoorB1 == null) {
            try {
                rightDoorB1 = new Sprite(loadImage("door_right"), 1);
                rightDoorB1.x = screenWidth - 17;
                rightDoorB1.y = screenHeight - rightDoorB1.frames[rightDoorB1.frame][3] - 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rightDoorB1.draw(graphics);
        if (progressFlags[2] == 0) {
            if (spoonB1 == null) {
                try {
                    spoonB1 = new Sprite(loadImage("B1spoon"), 1);
                    spoonB1.x = 20;
                    spoonB1.y = 175;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            spoonB1.draw(graphics);
        }
        if (guandaoImageB1 == null) {
            guandaoImageB1 = loadImage("B1_guandao");
        }
        graphics.drawImage(guandaoImageB1, (screenWidth - guandaoImageB1.getWidth()) / 2, (screenHeight - guandaoImageB1.getHeight()) / 2, 0);
        if (guanItem1B1 == null) {
            try {
                guanItem1B1 = new Sprite(loadImage("B1_guanItem"), 4);
                guanItem1B1.hitY = 79;
                guanItem1B1.hitHeight = 15;
                guanItem1B1.x = 52;
                guanItem1B1.y = 80;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A piece's counter runs from 0 to 7: values 0 to 3 show that frame and 4 to 7 show frames
        // 3, 2, 1, 0. The counter only advances off 0 and 3, so a click at rest 0 plays frames 1,
        // 2, 3 and stops, and a click at 3 plays 3, 2, 1, 0 and wraps to 0.
        if (progressFlags[3] < 4) {
            guanItem1B1.frame = progressFlags[3];
        } else {
            guanItem1B1.frame = 3 - progressFlags[3] % 4;
        }
        guanItem1B1.draw(graphics);
        if (progressFlags[3] != 0 && progressFlags[3] != 3) {
            progressFlags[3] = (progressFlags[3] + 1) % 8;
        }
        if (guanItem2B1 == null) {
            try {
                // The other two pieces share the first piece's image, each 18 pixels further
                // right; all three hit boxes start 79 pixels down and are 15 tall.
                guanItem2B1 = new Sprite(guanItem1B1.image, 4);
                guanItem2B1.hitY = 79;
                guanItem2B1.hitHeight = 15;
                guanItem2B1.x = 70;
                guanItem2B1.y = 80;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (progressFlags[4] < 4) {
            guanItem2B1.frame = progressFlags[4];
        } else {
            guanItem2B1.frame = 3 - progressFlags[4] % 4;
        }
        guanItem2B1.draw(graphics);
        if (progressFlags[4] != 0 && progressFlags[4] != 3) {
            progressFlags[4] = (progressFlags[4] + 1) % 8;
        }
        if (guanItem3B1 == null) {
            try {
                guanItem3B1 = new Sprite(guanItem1B1.image, 4);
                guanItem3B1.hitY = 79;
                guanItem3B1.hitHeight = 15;
                guanItem3B1.x = 88;
                guanItem3B1.y = 80;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (progressFlags[5] < 4) {
            guanItem3B1.frame = progressFlags[5];
        } else {
            guanItem3B1.frame = 3 - progressFlags[5] % 4;
        }
        guanItem3B1.draw(graphics);
        if (progressFlags[5] != 0 && progressFlags[5] != 3) {
            progressFlags[5] = (progressFlags[5] + 1) % 8;
        }
        if (famenB1 == null) {
            try {
                famenB1 = new Sprite(loadImage("B1_famen"), 2);
                famenB1.frames[0][0] = -1;
                famenB1.frames[0][2] = 19;
                famenB1.frames[1][0] = 19;
                famenB1.x = 133;
                famenB1.y = 51;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Drawn only after the valve item is fitted (flag 1 at 2 or more); each later click flips
        // it between frames 0 and 1 by parity.
        if (progressFlags[1] > 1) {
            famenB1.frame = progressFlags[1] % 2;
            famenB1.draw(graphics);
        }
        if (playerSprite.frame != 1) {
            playerSprite.frame = 0;
            if (playerSprite.hits(rightDoorB1)) {
                playerSprite.frame = 2;
            }
            if (spoonB1 != null && playerSprite.hits(spoonB1)) {
                playerSprite.frame = 2;
            }
            if (guanItem1B1 != null && playerSprite.hits(guanItem1B1)) {
                playerSprite.frame = 2;
            }
            if (guanItem2B1 != null && playerSprite.hits(guanItem2B1)) {
                playerSprite.frame = 2;
            }
            if (guanItem3B1 != null && playerSprite.hits(guanItem3B1)) {
                playerSprite.frame = 2;
            }
            if (famenB1 != null && playerSprite.hits(famenB1) && progressFlags[1] > 1) {
                playerSprite.frame = 2;
            }
        }
        updatePlayer();
    }

    private void resetSceneB1() {
        bgImageB1 = null;
        rightDoorB1 = null;
        guandaoImageB1 = null;
        guanItem1B1 = null;
        guanItem2B1 = null;
        guanItem3B1 = null;
        spoonB1 = null;
        famenB1 = null;
        centerPlayer();
    }

    /**
     * Draws room A1: checks the pipe puzzle, then draws the pipe backdrop, either a repeating
     * water drop or the weight, the valve until taken, and the ladder.
     */
    private void drawSceneA1() {
        if (bgImageA1 == null) {
            bgImageA1 = loadImage("B2");
        }
        graphics.drawImage(bgImageA1, (screenWidth - bgImageA1.getWidth()) / 2, 0, 0);
        if (waterShadowImage == null) {
            waterShadowImage = loadImage("A1_shuizi");
        }
        graphics.drawImage(waterShadowImage, 75, 182, 0);
        // The pipe puzzle is solved when the valve was clicked at least three times after fitting
        // (2 becomes 5), the first and third pipe pieces rest at 3, and the middle one rests at 0.
        if (progressFlags[0] == 0 && progressFlags[1] > 4 && progressFlags[3] == 3 && progressFlags[5] == 3 && progressFlags[4] == 0) {
            progressFlags[0] = 1;
        }
        // The check above runs before this load, so entering A1 after solving picks the second
        // pipe image; the choice stays cached until resetSceneA1.
        if (guandaoImageA1 == null) {
            if (progressFlags[0] == 0) {
                guandaoImageA1 = loadImage("A1guandao");
            } else {
                guandaoImageA1 = loadImage("A1guandao2");
            }
        }
        graphics.drawImage(guandaoImageA1, (screenWidth - guandaoImageA1.getWidth()) / 2, 59, 0);
        if (progressFlags[0] == 0) {
            if (waterSprite == null) {
                try {
                    waterSprite = new Sprite(loadImage("A1Water"), 2);
                    waterSprite.frames[0][2] = 2;
                    waterSprite.frames[1][0] = 2;
                    waterSprite.frames[1][2] = 16;
                    // Starting above 50 releases the first drop on the first paint.
                    waterSprite.tag = 101;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every 51 paints a new drop is released at 95, 92; otherwise its speed grows by 1 per
            // paint, up to 10 pixels.
            waterSprite.tag++;
            if (waterSprite.tag > 50) {
                waterSprite.tag = 0;
                waterSprite.speedY = 1;
                waterSprite.x = 95;
                waterSprite.y = 92;
                waterSprite.frame = 0;
                waterSprite.moving = true;
            } else if (waterSprite.speedY < 10) {
                waterSprite.speedY++;
            }
            if (waterSprite.frame == 1) {
                waterSprite.moving = false;
            } else if (waterSprite.y > screenHeight - 31) {
                waterSprite.frame = 1;
                waterSprite.speedY = 0;
                waterSprite.x -= 8;
            }
            waterSprite.move();
            waterSprite.draw(graphics);
        } else if (progressFlags[0] == 1) {
            if (zhongbaizhuiA1 == null) {
                try {
                    zhongbaizhuiA1 = new Sprite(loadImage("A1_zhongbaizhui"), 1);
                    zhongbaizhuiA1.x = 76;
                    zhongbaizhuiA1.y = 183;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zhongbaizhuiA1.draw(graphics);
        }
        if (progressFlags[1] == 0) {
            if (famenA1 == null) {
                try {
                    famenA1 = new Sprite(loadImage("A1famen"), 1);
                    famenA1.x = 25;
                    famenA1.y = 182;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            famenA1.draw(graphics);
        }
        if (ladderDownRightA1 == null) {
            try {
                ladderDownRightA1 = new Sprite(loadImage("lader_down_right"), 1);
                ladderDownRightA1.x = screenWidth - 50;
                ladderDownRightA1.y = screenHeight - 25;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ladderDownRightA1.draw(graphics);
        if (playerSprite.frame != 1) {
            playerSprite.frame = 0;
            if (playerSprite.hits(ladderDownRightA1)) {
                playerSprite.frame = 2;
            } else if (progressFlags[1] == 0 && playerSprite.hits(famenA1)) {
                playerSprite.frame = 2;
            }
            if (zhongbaizhuiA1 != null && playerSprite.hits(zhongbaizhuiA1)) {
                playerSprite.frame = 2;
            }
        }
        updatePlayer();
    }

    private void resetSceneA1() {
        bgImageA1 = null;
        ladderDownRightA1 = null;
        guandaoImageA1 = null;
        waterSprite = null;
        famenA1 = null;
        zhongbaizhuiA1 = null;
        waterShadowImage = null;
        centerPlayer();
    }

    /**
     * Draws room B4: the meter and, until it is solved, four digits from the button counters;
     * after the code is entered, the open box with piece 23 and the diode until taken. Buttons and
     * the door follow, then hover and the cursor.
     */
    private void drawSceneB4() {
        if (bgImageB4 == null) {
            bgImageB4 = loadImage("B2");
        }
        graphics.drawImage(bgImageB4, (screenWidth - bgImageB4.getWidth()) / 2, 0, 0);
        if (dianbiaoImage == null) {
            dianbiaoImage = loadImage("B4_dianbiao");
        }
        graphics.drawImage(dianbiaoImage, 56, 0, 0);
        if (progressFlags[25] == 0) {
            if (digitSprite == null) {
                try {
                    digitSprite = new Sprite(loadImage("shuzi"), 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            digitSprite.y = 101;
            digitSprite.x = 65;
            // The shown frame is the counter minus 1, wrapping: counter 0 shows frame 9 and
            // counter 7 shows frame 6.
            digitSprite.frame = (progressFlags[19] + 9) % 10;
            digitSprite.draw(graphics);
            digitSprite.x = 73;
            digitSprite.frame = (progressFlags[20] + 9) % 10;
            digitSprite.draw(graphics);
            digitSprite.x = 81;
            digitSprite.frame = (progressFlags[21] + 9) % 10;
            digitSprite.draw(graphics);
            digitSprite.x = 89;
            digitSprite.frame = (progressFlags[22] + 9) % 10;
            digitSprite.draw(graphics);
            // Counters 7, 5, 2 and 1 open the meter for good; the buttons keep cycling, but their
            // digits are no longer drawn.
            if (progressFlags[19] == 7 && progressFlags[20] == 5 && progressFlags[21] == 2 && progressFlags[22] == 1) {
                progressFlags[25] = 1;
            }
        } else {
            if (dianbiaokaimenImage == null) {
                dianbiaokaimenImage = loadImage("B4_dianbiaokaimen");
            }
            graphics.drawImage(dianbiaokaimenImage, 62, 92, 0);
            if (progressFlags[23] == 0) {
                if (jiguanXiao3B4 == null) {
                    try {
                        jiguanXiao3B4 = new Sprite(loadImage("B2_jiguan_xiao3"), 1);
                        jiguanXiao3B4.x = 74;
                        jiguanXiao3B4.y = 103;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jiguanXiao3B4.draw(graphics);
            }
            if (progressFlags[24] == 0) {
                if (dianrongSpriteB4 == null) {
                    try {
                        dianrongSpriteB4 = new Sprite(loadImage("B4_dianrong"), 1);
                        dianrongSpriteB4.x = 71;
                        dianrongSpriteB4.y = 109;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dianrongSpriteB4.draw(graphics);
            }
        }
        // All four buttons are built together from one image, 6 pixels apart, so testing button1B4
        // covers all of them.
        if (button1B4 == null) {
            try {
                button1B4 = new Sprite(loadImage("B4_button"), 1);
                button1B4.x = 116;
                button1B4.y = 145;
                button2B4 = new Sprite(button1B4.image, 1);
                button2B4.x = 122;
                button2B4.y = 145;
                button3B4 = new Sprite(button1B4.image, 1);
                button3B4.x = 128;
                button3B4.y = 145;
                button4B4 = new Sprite(button1B4.image, 1);
                button4B4.x = 134;
                button4B4.y = 145;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        button1B4.draw(graphics);
        button2B4.draw(graphics);
        button3B4.draw(graphics);
        button4B4.draw(graphics);
        if (leftDoorB4 == null) {
            try {
                leftDoorB4 = new Sprite(loadImage("door_left"), 1);
                leftDoorB4.x = 8;
                leftDoorB4.y = screenHeight - leftDoorB4.frames[leftDoorB4.frame][3] - 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        leftDoorB4.draw(graphics);
        if (playerSprite.frame != 1) {
            playerSprite.frame = 0;
            if (playerSprite.hits(leftDoorB4)) {
                playerSprite.frame = 2;
            }
            if (button1B4 != null && playerSprite.hits(button1B4)) {
                playerSprite.frame = 2;
            }
            if (button2B4 != null && playerSprite.hits(button2B4)) {
                playerSprite.frame = 2;
            }
            if (button3B4 != null && playerSprite.hits(button3B4)) {
                playerSprite.frame = 2;
            }
            if (button4B4 != null && playerSprite.hits(button4B4)) {
                playerSprite.frame = 2;
            }
            if (jiguanXiao3B4 != null && playerSprite.hits(jiguanXiao3B4)) {
                playerSprite.frame = 2;
            }
        }
        updatePlayer();
    }

    private void resetSceneB4() {
        bgImageB4 = null;
        leftDoorB4 = null;
        dianbiaoImage = null;
        button1B4 = null;
        button2B4 = null;
        button3B4 = null;
        button4B4 = null;
        digitSprite = null;
        dianbiaokaimenImage = null;
        dianrongSpriteB4 = null;
        jiguanXiao3B4 = null;
        centerPlayer();
    }

    /**
     * Draws room C1: the wiring box, whose 31 by 17 target sits 33 and 27 pixels inside it, the
     * fitted diode once flag 24 is 2, and ladders at the top right and bottom left.
     */
    private void drawSceneC1() {
        if (bgImageC1 == null) {
            bgImageC1 = loadImage("B2");
        }
        graphics.drawImage(bgImageC1, (screenWidth - bgImageC1.getWidth()) / 2, 0, 0);
        if (xianluheSprite == null) {
            try {
                xianluheSprite = new Sprite(loadImage("C1_xianluhe"), 1);
                xianluheSprite.y = 67;
                xianluheSprite.hitX = 33;
                xianluheSprite.hitY = 27;
                xianluheSprite.hitWidth = 31;
                xianluheSprite.hitHeight = 17;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        xianluheSprite.draw(graphics);
        if (progressFlags[24] == 2) {
            if (dianrongImageC1 == null) {
                dianrongImageC1 = loadImage("B4_dianrong");
            }
            graphics.drawImage(dianrongImageC1, 39, 99, 0);
        }
        if (ladderUpRightC1 == null) {
            try {
                ladderUpRightC1 = new Sprite(loadImage("lader_up_right"), 1);
                ladderUpRightC1.x = screenWidth - 50;
                ladderUpRightC1.y = 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ladderUpRightC1.draw(graphics);
        if (ladderDownLeftC1 == null) {
            try {
                ladderDownLeftC1 = new Sprite(loadImage("lader_down_left"), 1);
                ladderDownLeftC1.x = 20;
                ladderDownLeftC1.y = screenHeight - 25;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ladderDownLeftC1.draw(graphics);
        if (playerSprite.frame != 1) {
            if (playerSprite.hits(ladderUpRightC1)) {
                playerSprite.frame = 2;
            } else if (playerSprite.hits(ladderDownLeftC1)) {
                playerSprite.frame = 2;
            } else {
                playerSprite.frame = 0;
            }
        }
        updatePlayer();
    }

    private void resetSceneC1() {
        bgImageC1 = null;
        ladderDownLeftC1 = null;
        ladderUpRightC1 = null;
        xianluheSprite = null;
        dianrongImageC1 = null;
        centerPlayer();
    }

    /**
     * Draws room D1: the clock and, once flag 0 reaches 3, the weight, the opened door and piece
     * 17 placed relative to the clock's position; then two ladders.
     */
    private void drawSceneD1() {
        if (bgImageD1 == null) {
            bgImageD1 = loadImage("B2");
        }
        graphics.drawImage(bgImageD1, (screenWidth - bgImageD1.getWidth()) / 2, 0, 0);
        if (zuozhongSprite == null) {
            try {
                zuozhongSprite = new Sprite(loadImage("D1_zuozhong"), 1);
                zuozhongSprite.x = 94;
                zuozhongSprite.y = 96;
                zuozhongSprite.hitX = 10;
                zuozhongSprite.hitY = 47;
                zuozhongSprite.hitWidth = 17;
                zuozhongSprite.hitHeight = 25;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        zuozhongSprite.draw(graphics);
        if (progressFlags[0] >= 3) {
            if (zhongbaizhuiImageD1 == null) {
                zhongbaizhuiImageD1 = loadImage("A1_zhongbaizhui");
            }
            graphics.drawImage(zhongbaizhuiImageD1, zuozhongSprite.x + 16, zuozhongSprite.y + 56, 0);
            if (zuozhongMenImage == null) {
                zuozhongMenImage = loadImage("D1_zuozhong_men");
            }
            graphics.drawImage(zuozhongMenImage, zuozhongSprite.x + 10, zuozhongSprite.y + 22, 0);
            // Piece 17 shows while flag 17 is 0; its pickup sets 1.
            if (progressFlags[17] == 0) {
                if (jiguanXiao1D1 == null) {
                    try {
                        jiguanXiao1D1 = new Sprite(loadImage("B2_jiguan_xiao1"), 1);
                        jiguanXiao1D1.x = zuozhongSprite.x + 15;
                        jiguanXiao1D1.y = zuozhongSprite.y + 23;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jiguanXiao1D1.draw(graphics);
            }
        }
        if (ladderUpLeftD1 == null) {
            try {
                ladderUpLeftD1 = new Sprite(loadImage("lader_up_left"), 1);
                ladderUpLeftD1.x = 20;
                ladderUpLeftD1.y = 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ladderUpLeftD1.draw(graphics);
        if (ladderDownRightD1 == null) {
            try {
                ladderDownRightD1 = new Sprite(loadImage("lader_down_right"), 1);
                ladderDownRightD1.x = screenWidth - 50;
                ladderDownRightD1.y = screenHeight - 25;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ladderDownRightD1.draw(graphics);
        if (playerSprite.frame != 1) {
            playerSprite.frame = 0;
            if (playerSprite.hits(ladderUpLeftD1)) {
                playerSprite.frame = 2;
            }
            if (playerSprite.hits(ladderDownRightD1)) {
                playerSprite.frame = 2;
            }
            if (jiguanXiao1D1 != null && playerSprite.hits(jiguanXiao1D1)) {
                playerSprite.frame = 2;
            }
        }
        updatePlayer();
    }

    private void resetSceneD1() {
        bgImageD1 = null;
        ladderDownRightD1 = null;
        ladderUpLeftD1 = null;
        zuozhongSprite = null;
        zhongbaizhuiImageD1 = null;
        zuozhongMenImage = null;
        jiguanXiao1D1 = null;
        centerPlayer();
    }

    /**
     * Draws room E1. When the lever is down (flag 26 at 1), the spoon is placed and the diode is
     * fitted, flag 27 starts a sequence: five paints of a cycling spark, two paints of the wire
     * image alone, then piece 28 until taken.
     */
    private void drawSceneE1() {
        if (bgImageE1 == null) {
            bgImageE1 = loadImage("B2");
        }
        graphics.drawImage(bgImageE1, (screenWidth - bgImageE1.getWidth()) / 2, 0, 0);
        if (zhaImage == null) {
            zhaImage = loadImage("E1_zha");
        }
        graphics.drawImage(zhaImage, 0, 8, 0);
        if (spoonE1 == null) {
            try {
                spoonE1 = new Sprite(loadImage("B1spoon"), 1);
                spoonE1.x = 30;
                spoonE1.y = 107;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (progressFlags[2] == 2) {
            spoonE1.draw(graphics);
        }
        // Once flag 27 leaves 0 it only increases, so moving the lever back later does not close
        // the gate.
        if (progressFlags[27] == 0 && progressFlags[26] == 1 && progressFlags[2] == 2 && progressFlags[24] == 2) {
            progressFlags[27] = 1;
        }
        if (progressFlags[27] == 0) {
            if (zhamenImage == null) {
                zhamenImage = loadImage("E1_zhamen");
            }
            graphics.drawImage(zhamenImage, 32, 169, 0);
        } else if (progressFlags[27] <= 5) {
            if (dianSprite == null) {
                try {
                    dianSprite = new Sprite(loadImage("E1_dian"), 4);
                    dianSprite.x = 9;
                    dianSprite.y = 97;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cycles the spark through its four frames, one per paint.
            dianSprite.frame = (dianSprite.frame + 1) % 4;
            dianSprite.draw(graphics);
            progressFlags[27]++;
        } else {
            if (xianImage == null) {
                xianImage = loadImage("E1_xian");
            }
            graphics.drawImage(xianImage, 0, 114, 0);
            if (progressFlags[27] <= 7) {
                progressFlags[27]++;
            } else if (progressFlags[28] == 0) {
                if (jiguanXiao4E1 == null) {
                    try {
                        jiguanXiao4E1 = new Sprite(loadImage("B2_jiguan_xiao4"), 1);
                        jiguanXiao4E1.x = 40;
                        jiguanXiao4E1.y = 172;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jiguanXiao4E1.draw(graphics);
            }
        }
        // The lever's image and y come from flag 26 only when the sprite is rebuilt, which
        // handleE1Key forces by nulling it.
        if (laganSprite == null) {
            try {
                if (progressFlags[26] == 0) {
                    laganSprite = new Sprite(loadImage("E1_lagan1"), 1);
                    laganSprite.x = 28;
                    laganSprite.y = 130;
                } else {
                    laganSprite = new Sprite(loadImage("E1_lagan2"), 1);
                    laganSprite.x = 28;
                    laganSprite.y = 157;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        laganSprite.draw(graphics);
        if (rightDoorE1 == null) {
            try {
                rightDoorE1 = new Sprite(loadImage("door_right"), 1);
                rightDoorE1.x = screenWidth - 17;
                rightDoorE1.y = screenHeight - rightDoorE1.frames[rightDoorE1.frame][3] - 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rightDoorE1.draw(graphics);
        if (ladderUpRightE1 == null) {
            try {
                ladderUpRightE1 = new Sprite(loadImage("lader_up_right"), 1);
                ladderUpRightE1.x = screenWidth - 50;
                ladderUpRightE1.y = 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ladderUpRightE1.draw(graphics);
        if (playerSprite.frame != 1) {
            playerSprite.frame = 0;
            if (playerSprite.hits(rightDoorE1)) {
                playerSprite.frame = 2;
            } else if (playerSprite.hits(ladderUpRightE1)) {
                playerSprite.frame = 2;
            }
            if (laganSprite != null && playerSprite.hits(laganSprite)) {
                playerSprite.frame = 2;
            }
            if (jiguanXiao4E1 != null && playerSprite.hits(jiguanXiao4E1)) {
                playerSprite.frame = 2;
            }
        }
        updatePlayer();
    }

    private void resetSceneE1() {
        bgImageE1 = null;
        rightDoorE1 = null;
        ladderUpRightE1 = null;
        zhaImage = null;
        spoonE1 = null;
        laganSprite = null;
        zhamenImage = null;
        jiguanXiao4E1 = null;
        dianSprite = null;
        centerPlayer();
    }

    /**
     * Draws room E2: four bells, the box whose four bars show the bells' positions, the open box
     * with piece 18, the coin until taken, and the door.
     */
    private void drawSceneE2() {
        if (bgImageE2 == null) {
            bgImageE2 = loadImage("B2");
        }
        graphics.drawImage(bgImageE2, (screenWidth - bgImageE2.getWidth()) / 2, 0, 0);
        if (bellSprite == null) {
            try {
                // Frame table: widths 25, 22 and 25, with frames 1 and 2 starting at 25 and 47.
                // The other bells are given this same array object, so a change to one bell's
                // table changes all four.
                bellSprite = new Sprite(loadImage("E2_bell"), 3);
                bellSprite.frames[0][0] = -1;
                bellSprite.frames[0][2] = 25;
                bellSprite.frames[1][0] = 25;
                bellSprite.frames[1][2] = 22;
                bellSprite.frames[2][0] = 47;
                bellSprite.frames[2][2] = 25;
                bellSprite.y = 4;
                bellSprite.tag = 31;
                bellSprite2 = new Sprite(bellSprite.image, 3);
                bellSprite2.frames = bellSprite.frames;
                bellSprite2.y = bellSprite.y;
                bellSprite2.tag = 62;
                bellSprite3 = new Sprite(bellSprite.image, 3);
                bellSprite3.frames = bellSprite.frames;
                bellSprite3.y = bellSprite.y;
                bellSprite3.tag = 93;
                bellSprite4 = new Sprite(bellSprite.image, 3);
                bellSprite4.frames = bellSprite.frames;
                bellSprite4.y = bellSprite.y;
                bellSprite4.tag = 124;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Swing: counter 0 rests on frame 1 at tag - 6; a click sets 1, which shows frame 2 at
        // tag, then frame 1 again, then frame 0 at tag - 15. After frame 0 the counter passes 3,
        // returns to 0 and flips the bell's position flag. Bell 1, with tag 31, goes 25, 31, 25,
        // 16 and rests at 25.
        if (progressFlags[7] == 0) {
            bellSprite.frame = 1;
        } else if (progressFlags[7] == 1) {
            bellSprite.frame = 2;
        } else if (progressFlags[7] == 2) {
            bellSprite.frame = 1;
        } else if (progressFlags[7] == 3) {
            bellSprite.frame = 0;
        }
        if (bellSprite.frame == 1) {
            bellSprite.x = bellSprite.tag - 6;
        } else if (bellSprite.frame == 0) {
            bellSprite.x = bellSprite.tag - 15;
        } else if (bellSprite.frame == 2) {
            bellSprite.x = bellSprite.tag;
        }
        bellSprite.draw(graphics);
        if (progressFlags[7] != 0 && ++progressFlags[7] > 3) {
            progressFlags[7] = 0;
            progressFlags[11] = (progressFlags[11] + 1) % 2;
        }
        if (progressFlags[8] == 0) {
            bellSprite2.frame = 1;
        } else if (progressFlags[8] == 1) {
            bellSprite2.frame = 2;
        } else if (progressFlags[8] == 2) {
            bellSprite2.frame = 1;
        } else if (progressFlags[8] == 3) {
            bellSprite2.frame = 0;
        }
        if (bellSprite2.frame == 1) {
            bellSprite2.x = bellSprite2.tag - 6;
        } else if (bellSprite2.frame == 0) {
            bellSprite2.x = bellSprite2.tag - 15;
        } else if (bellSprite2.frame == 2) {
            bellSprite2.x = bellSprite2.tag;
        }
        bellSprite2.draw(graphics);
        if (progressFlags[8] != 0 && ++progressFlags[8] > 3) {
            progressFlags[8] = 0;
            progressFlags[12] = (progressFlags[12] + 1) % 2;
        }
        if (progressFlags[9] == 0) {
            bellSprite3.frame = 1;
        } else if (progressFlags[9] == 1) {
            bellSprite3.frame = 2;
        } else if (progressFlags[9] == 2) {
            bellSprite3.frame = 1;
        } else if (progressFlags[9] == 3) {
            bellSprite3.frame = 0;
        }
        if (bellSprite3.frame == 1) {
            bellSprite3.x = bellSprite3.tag - 6;
        } else if (bellSprite3.frame == 0) {
            bellSprite3.x = bellSprite3.tag - 15;
        } else if (bellSprite3.frame == 2) {
            bellSprite3.x = bellSprite3.tag;
        }
        bellSprite3.draw(graphics);
        if (progressFlags[9] != 0 && ++progressFlags[9] > 3) {
            progressFlags[9] = 0;
            progressFlags[13] = (progressFlags[13] + 1) % 2;
        }
        if (progressFlags[10] == 0) {
            bellSprite4.frame = 1;
        } else if (progressFlags[10] == 1) {
            bellSprite4.frame = 2;
        } else if (progressFlags[10] == 2) {
            bellSprite4.frame = 1;
        } else if (progressFlags[10] == 3) {
            bellSprite4.frame = 0;
        }
        if (bellSprite4.frame == 1) {
            bellSprite4.x = bellSprite4.tag - 6;
        } else if (bellSprite4.frame == 0) {
            bellSprite4.x = bellSprite4.tag - 15;
        } else if (bellSprite4.frame == 2) {
            bellSprite4.x = bellSprite4.tag;
        }
        bellSprite4.draw(graphics);
        if (progressFlags[10] != 0 && ++progressFlags[10] > 3) {
            progressFlags[10] = 0;
            progressFlags[14] = (progressFlags[14] + 1) % 2;
        }
        if (heziImage == null) {
            heziImage = loadImage("E2_hezi");
        }
        graphics.drawImage(heziImage, 52, 153, 0);
        // Bell positions 1, 1, 0 and 1 open the box; flag 18 at 1 shows piece 18 until pickup sets
        // 2.
        if (progressFlags[18] == 0 && progressFlags[11] == 1 && progressFlags[12] == 1 && progressFlags[13] == 0 && progressFlags[14] == 1) {
            progressFlags[18] = 1;
        }
        if (progressFlags[18] >= 1) {
            if (menImage == null) {
                menImage = loadImage("E2_men");
            }
            graphics.drawImage(menImage, 50, 169, 0);
            if (progressFlags[18] == 1) {
                if (jiguanXiao2E2 == null) {
                    try {
                        jiguanXiao2E2 = new Sprite(loadImage("B2_jiguan_xiao2"), 1);
                        jiguanXiao2E2.x = 85;
                        jiguanXiao2E2.y = 177;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jiguanXiao2E2.draw(graphics);
            }
        }
        if (jiguanImageE2 == null) {
            jiguanImageE2 = loadImage("E2_jiguan");
        }
        // Position 0 draws a bar at y 144 and position 1 at y 134; the bars sit 12 pixels apart
        // from x 60.
        if (progressFlags[11] == 0) {
            graphics.drawImage(jiguanImageE2, 60, 144, 0);
        } else {
            graphics.drawImage(jiguanImageE2, 60, 134, 0);
        }
        if (progressFlags[12] == 0) {
            graphics.drawImage(jiguanImageE2, 72, 144, 0);
        } else {
            graphics.drawImage(jiguanImageE2, 72, 134, 0);
        }
        if (progressFlags[13] == 0) {
            graphics.drawImage(jiguanImageE2, 84, 144, 0);
        } else {
            graphics.drawImage(jiguanImageE2, 84, 134, 0);
        }
        if (progressFlags[14] == 0) {
            graphics.drawImage(jiguanImageE2, 96, 144, 0);
        } else {
            graphics.drawImage(jiguanImageE2, 96, 134, 0);
        }
        if (progressFlags[15] == 0) {
            if (biSmallSprite == null) {
                try {
                    biSmallSprite = new Sprite(loadImage("E2_bi_small"), 1);
                    biSmallSprite.x = 137;
                    biSmallSprite.y = 182;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            biSmallSprite.draw(graphics);
        }
        if (leftDoorE2 == null) {
            try {
                leftDoorE2 = new Sprite(loadImage("door_left"), 1);
                leftDoorE2.x = 8;
                leftDoorE2.y = screenHeight - leftDoorE2.frames[leftDoorE2.frame][3] - 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        leftDoorE2.draw(graphics);
        if (playerSprite.frame != 1) {
            playerSprite.frame = 0;
            if (playerSprite.hits(leftDoorE2)) {
                playerSprite.frame = 2;
            }
            // The bells are built together, so one null test covers all four.
            if (bellSprite != null) {
                if (playerSprite.hits(bellSprite)) {
                    playerSprite.frame = 2;
                }
                if (playerSprite.hits(bellSprite2)) {
                    playerSprite.frame = 2;
                }
                if (playerSprite.hits(bellSprite3)) {
                    playerSprite.frame = 2;
                }
                if (playerSprite.hits(bellSprite4)) {
                    playerSprite.frame = 2;
                }
            }
            if (biSmallSprite != null && playerSprite.hits(biSmallSprite)) {
                playerSprite.frame = 2;
            }
            if (jiguanXiao2E2 != null && playerSprite.hits(jiguanXiao2E2)) {
                playerSprite.frame = 2;
            }
        }
        updatePlayer();
    }

    private void resetSceneE2() {
        bgImageE2 = null;
        leftDoorE2 = null;
        bellSprite = null;
        bellSprite2 = null;
        bellSprite3 = null;
        bellSprite4 = null;
        heziImage = null;
        jiguanImageE2 = null;
        biSmallSprite = null;
        jiguanXiao2E2 = null;
        menImage = null;
        bellPanel = null;
        centerPlayer();
    }

    /**
     * Draws the room, then the inventory over it, then the hint; while an exit question is
     * pending, it replaces the hint on each paint.
     */
    private void drawCurrentScene() {
        if (currentScene == "B3") {
            drawSceneB3();
        } else if (currentScene == "B2") {
            drawSceneB2();
        } else if (currentScene == "B1") {
            drawSceneB1();
        } else if (currentScene == "A1") {
            drawSceneA1();
        } else if (currentScene == "B4") {
            drawSceneB4();
        } else if (currentScene == "C1") {
            drawSceneC1();
        } else if (currentScene == "D1") {
            drawSceneD1();
        } else if (currentScene == "E1") {
            drawSceneE1();
        } else if (currentScene == "E2") {
            drawSceneE2();
        }
        if (inventoryOpen) {
            drawItemInfo();
        }
        if (exitConfirm) {
            hintText = "确定要退出吗?\n左软键确定";
        }
        if (hintText.length() > 0) {
            drawHintBox(hintText);
        }
    }

    /**
     * Draws up to two lines of a message on a black panel under a 3 pixel strip, starting 60
     * pixels above the bottom. The first line grows one character at a time until it passes
     * screenWidth - 10, reaches the end or meets a newline; the second is taken the same way from
     * after that point, and any further text is not shown.
     */
    private void drawHintBox(String text) {
        if (text.length() == 0) {
            return;
        }
        graphics.setFont(smallFont);
        graphics.setColor(187, 171, 93);
        graphics.fillRect(0, screenHeight - 60, screenWidth, 3);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, screenHeight - 57, screenWidth, 87);
        graphics.setColor(255, 255, 255);
        String firstLine = "";
        String secondLine = "";
        int splitAt = 0;
        try {
            while (true) {
                firstLine = text.substring(0, splitAt);
                if (smallFont.stringWidth(firstLine) > screenWidth - 10 || splitAt >= text.length() || text.charAt(splitAt) == '\n') {
                    break;
                }
                ++splitAt;
            }
            // The + 1 skips the newline that ended the first line.
            String rest = splitAt < text.length() ? text.substring(splitAt + 1, text.length()) : "";
            int splitAt2 = 0;
            if (rest.length() > 0) {
                while (true) {
                    secondLine = rest.substring(0, splitAt2 + 1);
                    if (smallFont.stringWidth(secondLine) > screenWidth - 10 || splitAt2 >= rest.length() - 1 || rest.charAt(splitAt2) == '\n') {
                        break;
                    }
                    ++splitAt2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.drawString(firstLine, 2, screenHeight - 55, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(secondLine, 2, screenHeight - 40, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Splits text into lines no wider than maxWidth by summing the width of each character. A
     * newline ends a line and is dropped; the character that would overflow starts the next line.
     * If every glyph were 12 pixels wide, a 158 pixel limit would give lines of 13 characters,
     * since a 14th would make 168. The do loop always yields at least one line, and empty text
     * gives one empty line.
     */
    public String[] wrapText(String text, int maxWidth, Font font) {
        Vector lines = new Vector();
        int lineCount = 0;
        int length = text.length();
        int pos = 0;
        do {
            int width = 0;
            int hadNewline = 0;
            int start = pos;
            for (; pos < length; ++pos) {
                if (text.charAt(pos) == '\n') {
                    ++pos;
                    hadNewline = 1;
                    break;
                }
                width = font.stringWidth(new StringBuffer().append("").append(text.charAt(pos)).toString()) + width;
                if (width > maxWidth) {
                    break;
                }
            }
            lineCount++;
            if (hadNewline != 0) {
                lines.addElement(text.substring(start, pos - 1));
            } else {
                lines.addElement(text.substring(start, pos));
            }
        } while (pos < length);
        String[] result = new String[lineCount];
        lines.copyInto(result);
        return result;
    }

    /**
     * Puts an item into the first empty slot with its type as tag and sets progressFlags at that
     * type to the given value. With all 13 slots full nothing is stored and the flag is left
     * unchanged. The y matches the inventory backdrop's vertical center, 20 pixels up; x is set
     * when the item is drawn.
     */
    private void addItem(Image image, int itemType, int progress) {
        int slot = 0;
        while (slot < inventory.length) {
            if (inventory[slot] != null) {
                ++slot;
                continue;
            }
            progressFlags[itemType] = progress;
            try {
                inventory[slot] = new Sprite(image, 1);
                inventory[slot].tag = itemType;
                inventory[slot].y = (screenHeight - inventory[slot].frames[inventory[slot].frame][3]) / 2 - 20;
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Removes the item at slot by shifting later items left up to the first gap, which keeps the
     * list packed. It then records the use in the flag, returns the cursor to frame 0 and clears
     * the selection, so the next inventory opening selects slot 0 if any item remains.
     */
    private void removeItem(int slot, int flagIndex, int value) {
        for (int next = slot + 1; next < inventory.length; ++next) {
            if (inventory[next] == null) {
                inventory[next - 1] = null;
                break;
            }
            inventory[next - 1] = inventory[next];
        }
        hintText = "";
        progressFlags[flagIndex] = value;
        playerSprite.frame = 0;
        selectedSlot = -1;
    }

    /**
     * Draws the open inventory: fixes the selection, shows the selected item's description as the
     * hint, draws the backdrop, then the selected item centered with a white frame and up to two
     * neighbours on each side laid edge to edge.
     */
    private void drawItemInfo() {
        // A selection that points at an emptied slot is dropped, then slot 0 is chosen if any item
        // exists; with no items nothing is selected and only the backdrop is drawn.
        if (selectedSlot != -1 && inventory[selectedSlot] == null) {
            selectedSlot = -1;
        }
        if (selectedSlot == -1 && inventory[0] != null) {
            selectedSlot = 0;
        }
        if (selectedSlot != -1 && inventory[selectedSlot] != null) {
            switch (inventory[selectedSlot].tag) {
            case 0:
                hintText = "一个钟表坠";
                break;
            case 1:
                hintText = "一个阀门";
                break;
            case 2:
                hintText = "一个金属勺，\n它导电性能良好";
                break;
            case 15:
                hintText = "一枚硬币，\n上面好像有数字";
                break;
            case 17:
                hintText = "拼图碎片";
                break;
            case 18:
                hintText = "拼图碎片";
                break;
            case 23:
                hintText = "拼图碎片";
                break;
            case 24:
                hintText = "一个二极管";
                break;
            case 28:
                hintText = "拼图碎片";
                break;
            default:
                hintText = "请选择道具.";
                break;
            }
        }
        if (toolBackImage == null) {
            toolBackImage = loadImage("toolback");
        }
        graphics.drawImage(toolBackImage, (screenWidth - toolBackImage.getWidth()) / 2, (screenHeight - toolBackImage.getHeight()) / 2 - 20, 0);
        if (selectedSlot != -1) {
            // Neighbour example: a 20 pixel selected item sits at (176 - 20) / 2 = 78 and its
            // right neighbour at (176 + 20) / 2 = 98, just after it; left neighbours step back by
            // their own widths.
            inventory[selectedSlot].x = (screenWidth - inventory[selectedSlot].frames[0][2]) / 2;
            inventory[selectedSlot].draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawRect(inventory[selectedSlot].x - 1, inventory[selectedSlot].y - 1, inventory[selectedSlot].frames[inventory[selectedSlot].frame][2], inventory[selectedSlot].frames[inventory[selectedSlot].frame][3]);
            if (selectedSlot > 0 && inventory[selectedSlot - 1] != null) {
                inventory[selectedSlot - 1].x = (screenWidth - inventory[selectedSlot].frames[0][2]) / 2 - inventory[selectedSlot - 1].frames[0][2];
                inventory[selectedSlot - 1].draw(graphics);
            }
            if (selectedSlot > 1 && inventory[selectedSlot - 2] != null) {
                inventory[selectedSlot - 2].x = (screenWidth - inventory[selectedSlot].frames[0][2]) / 2
                        - inventory[selectedSlot - 1].frames[0][2] - inventory[selectedSlot - 2].frames[0][2];
                inventory[selectedSlot - 2].draw(graphics);
            }
            if (selectedSlot < inventory.length - 1 && inventory[selectedSlot + 1] != null) {
                inventory[selectedSlot + 1].x = (screenWidth + inventory[selectedSlot].frames[0][2]) / 2;
                inventory[selectedSlot + 1].draw(graphics);
            }
            if (selectedSlot < inventory.length - 2 && inventory[selectedSlot + 2] != null) {
                inventory[selectedSlot + 2].x = (screenWidth + inventory[selectedSlot].frames[0][2]) / 2 + inventory[selectedSlot + 1].frames[0][2];
                inventory[selectedSlot + 2].draw(graphics);
            }
        }
    }

    /**
     * Handles keys while the inventory is open: key 1 closes it and drops any held item, left and
     * right move between filled slots, and key 5 takes the selected item in hand as cursor frame 1
     * and closes the inventory.
     */
    private void moveSelection(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            inventoryOpen = false;
            playerSprite.frame = 0;
        } else if (keyCode == Canvas.KEY_NUM4 || keyCode == keyLeft) {
            if (selectedSlot > 0) {
                --selectedSlot;
            }
        } else if (keyCode == Canvas.KEY_NUM6 || keyCode == keyRight) {
            // Slots are packed, so a null next slot marks the end of the list and the selection
            // stays where it is.
            if (inventory[selectedSlot + 1] != null) {
                ++selectedSlot;
            }
        } else if ((keyCode == Canvas.KEY_NUM5 || keyCode == keyFire) && selectedSlot != -1) {
            playerSprite.frame = 1;
            inventoryOpen = false;
        }
    }
}
