/*
 * Starts the suite with another SettingName and checks what that profile changes: the left soft
 * key code, the screen height and the help page's key text. In play, the star key then leaves the
 * game as the left soft key does in the other profile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The layout and keys come from the suite's SettingName attribute.
 */
public class DeviceKeysTest extends GameDriver {

    @BeforeClass
    public static void startSuite() throws Exception {
        start("SamSungD508", false);
    }

    @Test
    public void samsungProfileUsesTheStarKeyAsLeftSoftKey() throws Exception {
        // 42 is Canvas.KEY_STAR, so this profile maps the left soft key onto the star key.
        assertEquals(42, ((Integer) get("leftSoftKeyCode")).intValue());
        assertEquals(220, GameCanvas.screenHeight);

        set("mode", new Byte((byte) 1));
        set("menuIndex", new Integer(2));
        tap(fire());
        String[] lines = (String[]) get("textLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            text.append(lines[i]);
        }
        // The help text names the star key, not the left soft key.
        assertTrue(text.toString().indexOf("*键:选择菜单") >= 0);
        tap(fire());

        newGame();
        // The first press only asks to confirm, so mode stays 2; the second leaves to the menu,
        // mode 1.
        tap(Canvas.KEY_STAR);
        assertEquals(2, ((Byte) get("mode")).byteValue());
        tap(Canvas.KEY_STAR);
        assertEquals(1, ((Byte) get("mode")).byteValue());
    }
}
