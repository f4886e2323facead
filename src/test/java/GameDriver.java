import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts TheMIDlet in this JVM as the emulator does, then drives its GameCanvas by keys and
 * paints. Private state is read and set by name.
 */
public class GameDriver {

    static GameCanvas canvas;
    static Image screen;

    /**
     * Starts the suite with the given SettingName, and stops the run loop unless keepLoop is set,
     * so that the test paints by itself.
     */
    static GameCanvas start(String settingName, boolean keepLoop) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        BufferedReader in = new BufferedReader(new FileReader("src/main/jad/game.jad"));
        FileWriter out = new FileWriter(jad);
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            out.write((line.startsWith("SettingName:") ? "SettingName: " + settingName : line) + "\n");
        }
        in.close();
        out.close();
        Headless.main(new String[] {"--appclassloader", "system", "TheMIDlet", "--propertiesjad", jad.getPath()});
        for (int wait = 0; canvas == null && wait < 100; ++wait) {
            Thread.sleep(50);
            canvas = (GameCanvas) Display.getDisplay(TheMIDlet.instance).getCurrent();
        }
        screen = Image.createImage(176, 208);
        if (!keepLoop) {
            GameCanvas.running = false;
            ((Thread) get("gameThread")).join(2000);
            paint();
        }
        return canvas;
    }

    static void paint() {
        canvas.paint(screen.getGraphics());
    }

    /**
     * A key pressed and released, then a paint, as one tap in the emulator.
     */
    static void tap(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        paint();
    }

    static int fire() {
        return canvas.getKeyCode(Canvas.FIRE);
    }

    static int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    /**
     * Leaves whatever is showing for the menu and starts a new game from its first item.
     */
    static void newGame() throws Exception {
        canvas.unloadResources();
        set("mode", new Byte((byte) 1));
        set("subMenuState", new Integer(0));
        set("menuIndex", new Integer(0));
        paint();
        tap(fire());
    }

    static Object get(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas, value);
    }

    static Sprite sprite(String name) throws Exception {
        return (Sprite) get(name);
    }

    static Sprite hand() throws Exception {
        return sprite("playerSprite");
    }

    static int[] flags() throws Exception {
        return (int[]) get("progressFlags");
    }

    static Sprite[] inventory() throws Exception {
        return (Sprite[]) get("inventory");
    }

    static Object call(String name, Class[] types, Object[] args) throws Exception {
        Method method = GameCanvas.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(canvas, args);
    }

    /**
     * Puts an item into the inventory as the game's own pickups do.
     */
    static void give(String image, int tag, int progress) throws Exception {
        Object picture = call("loadImage", new Class[] {String.class}, new Object[] {image});
        call("addItem", new Class[] {Image.class, int.class, int.class},
                new Object[] {picture, new Integer(tag), new Integer(progress)});
    }

    /**
     * Enters a room the way its doors do, and paints it once.
     */
    static void enter(String scene) throws Exception {
        set("currentScene", scene.intern());
        paint();
    }

    /**
     * Places the hand on the top left of a hotspot's hit box, paints, and clicks with 5.
     */
    static void click(String spriteName) throws Exception {
        Sprite target = sprite(spriteName);
        hand().x = target.x + target.hitX;
        hand().y = target.y + target.hitY;
        paint();
        tap(Canvas.KEY_NUM5);
    }

    /**
     * Opens the inventory, chooses the item with this tag, takes it into use and clicks it on a
     * hotspot.
     */
    static void use(int tag, String spriteName) throws Exception {
        tap(Canvas.KEY_NUM1);
        while (inventory()[((Integer) get("selectedSlot")).intValue()].tag != tag) {
            tap(Canvas.KEY_NUM6);
        }
        tap(Canvas.KEY_NUM5);
        click(spriteName);
    }

    static int held() throws Exception {
        int count = 0;
        while (count < inventory().length && inventory()[count] != null) {
            ++count;
        }
        return count;
    }

    static boolean holds(int tag) throws Exception {
        for (int i = 0; i < held(); ++i) {
            if (inventory()[i].tag == tag) {
                return true;
            }
        }
        return false;
    }
}
