/*
 * Checks the splash screen, the menu and its pages with the suite's own profile. Mode, menu index
 * and frame counter are set directly to put the canvas in each state before keys are tapped. The
 * splash lasts 60 paints or until a key, arrows step over five items and wrap, fire opens and
 * closes the pages for items 1 to 3, and help and about text is wrapped to the page and scrolls
 * between its ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start, the menu and its pages, with the suite's own attributes.
 */
public class MenuTest extends GameDriver {

    @BeforeClass
    public static void startSuite() throws Exception {
        start("Nokia7610", false);
    }

    private static int menuIndex() throws Exception {
        return ((Integer) get("menuIndex")).intValue();
    }

    private static int page() throws Exception {
        return ((Integer) get("subMenuState")).intValue();
    }

    @Test
    public void splashGivesWayToMenuAfterItsPaintsOrAtOnceOnAnyKey() throws Exception {
        set("mode", new Byte((byte) 0));
        set("frameCounter", new Integer(0));
        // After 59 paints from a zeroed counter the splash still shows; the 60th switches mode to
        // 1.
        for (int i = 0; i < 59; ++i) {
            paint();
        }
        assertEquals(0, ((Byte) get("mode")).byteValue());
        paint();
        assertEquals(1, ((Byte) get("mode")).byteValue());

        set("mode", new Byte((byte) 0));
        paint();
        // Any key, here 0, ends the splash before its count.
        tap(Canvas.KEY_NUM0);
        assertEquals(1, ((Byte) get("mode")).byteValue());
    }

    @Test
    public void arrowsStepOverTheFiveItemsAndWrapBothWays() throws Exception {
        set("mode", new Byte((byte) 1));
        set("menuIndex", new Integer(0));
        paint();
        // From item 0, UP wraps to item 4, the last of five, and DOWN wraps back; LEFT and RIGHT
        // step the same way.
        tap(key(Canvas.UP));
        assertEquals(4, menuIndex());
        tap(key(Canvas.DOWN));
        assertEquals(0, menuIndex());
        tap(key(Canvas.LEFT));
        assertEquals(4, menuIndex());
        tap(key(Canvas.RIGHT));
        assertEquals(0, menuIndex());
        tap(key(Canvas.RIGHT));
        assertEquals(1, menuIndex());
    }

    @Test
    public void fireOpensEachPageAndFireAgainReturns() throws Exception {
        set("mode", new Byte((byte) 1));
        for (int item = 1; item <= 3; ++item) {
            set("menuIndex", new Integer(item));
            tap(fire());
            assertEquals(item, page());
            // On an open page, RIGHT must leave the menu selection where it is.
            tap(key(Canvas.RIGHT));
            assertEquals(item, menuIndex());
            tap(fire());
            assertEquals(0, page());
        }
    }

    @Test
    public void helpAndAboutAreWrappedToThePageAndScrollBetweenTheirEnds() throws Exception {
        Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
        for (int item = 2; item <= 3; ++item) {
            set("mode", new Byte((byte) 1));
            set("menuIndex", new Integer(item));
            tap(fire());
            String[] lines = (String[]) get("textLines");
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < lines.length; ++i) {
                // Each wrapped line must fit the 176-pixel screen less 18 pixels of margin.
                assertTrue(lines[i], font.stringWidth(lines[i]) <= 176 - 18);
                text.append(lines[i]);
            }
            if (item == 2) {
                assertTrue(text.toString().indexOf("左软键:选择菜单") >= 0);
                assertTrue(lines.length > 10);
            }
            // UP at the top keeps the offset at 0.
            tap(key(Canvas.UP));
            assertEquals(0, ((Integer) get("scrollOffset")).intValue());
            // Three presses more than there are lines check that the offset stops at the last
            // line, lines.length - 1.
            for (int i = 0; i < lines.length + 3; ++i) {
                tap(key(Canvas.DOWN));
            }
            assertEquals(lines.length - 1, ((Integer) get("scrollOffset")).intValue());
            tap(key(Canvas.UP));
            assertEquals(lines.length - 2, ((Integer) get("scrollOffset")).intValue());
            // Fire closes the page and sets the wrapped lines to null.
            tap(fire());
            assertSame(null, get("textLines"));
        }
    }

    @Test
    public void nokiaProfileKeepsTheUsualSoftKeys() throws Exception {
        assertEquals("Nokia7610", get("deviceName"));
        // In this profile the left soft key is -6, not the star key.
        assertEquals(-6, ((Integer) get("leftSoftKeyCode")).intValue());
    }
}
