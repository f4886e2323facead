/*
 * Checks the menu sound and the sound settings page as a user drives the menu. A menu move starts
 * the menu player only while Panel.soundOn is true, the page highlights the line for the current
 * setting, and a closed player is loaded again on the next play. soundOn is static, so the first
 * test ends with it on again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu sound and the sound settings page, as a user drives the menu.
 */
public class SoundTest extends GameDriver {

    @BeforeClass
    public static void startSuite() throws Exception {
        start("Nokia7610", false);
        set("mode", new Byte((byte) 1));
        paint();
    }

    private static Player menuPlayer() throws Exception {
        return ((Panel) get("menuPanel")).player;
    }

    /**
     * True where a row of the page, as last painted, has white in it: the chosen line is white
     * and the other grey.
     */
    private static boolean whiteIn(int top) {
        // Scans a font-height band across the full width for a pure white pixel, ignoring alpha.
        int height = Font.getFont(0, 0, Font.SIZE_SMALL).getHeight();
        int[] pixels = new int[176 * height];
        screen.getRGB(pixels, 0, 176, 0, top, 176, height);
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & 0xffffff) == 0xffffff) {
                return true;
            }
        }
        return false;
    }

    private static void toggleOnSoundPage(int keyCode) throws Exception {
        set("menuIndex", new Integer(1));
        tap(fire());
        tap(keyCode);
        assertEquals(1, ((Integer) get("subMenuState")).intValue());
        assertEquals(Panel.soundOn, whiteIn(208 / 2 - 15));
        assertEquals(!Panel.soundOn, whiteIn(208 / 2 + 5));
        tap(fire());
    }

    @Test
    public void soundPageTurnsTheMenuSoundOffAndOn() throws Exception {
        tap(key(Canvas.DOWN));
        assertEquals(Player.STARTED, menuPlayer().getState());

        toggleOnSoundPage(key(Canvas.UP));
        assertFalse(Panel.soundOn);
        // The player is stopped here, so staying PREFETCHED after the next move shows that play()
        // returned early while sound is off.
        menuPlayer().stop();
        tap(key(Canvas.DOWN));
        assertEquals(Player.PREFETCHED, menuPlayer().getState());

        toggleOnSoundPage(key(Canvas.DOWN));
        assertTrue(Panel.soundOn);
        tap(key(Canvas.DOWN));
        assertEquals(Player.STARTED, menuPlayer().getState());
    }

    @Test
    public void aPlayerClosedAtTheEndOfItsTrackIsReplayed() throws Exception {
        tap(key(Canvas.DOWN));
        // Closing stands in for the end of a track; play() then loads a new player, which
        // menuPlayer() reads afresh after the tap.
        menuPlayer().close();
        tap(key(Canvas.DOWN));
        assertEquals(Player.STARTED, menuPlayer().getState());
    }
}
