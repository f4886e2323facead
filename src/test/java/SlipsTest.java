/*
 * Compares hint lines pixel by pixel with the same text drawn white on black, and checks two cases
 * while an item is in use: placing a piece on the cabinet clears a pending exit, and piece three
 * can be taken from the meter only once.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The hint box, the cabinet in B2 and the meter in B4.
 */
public class SlipsTest extends NewGameDriver {

    /**
     * Copies height full-width rows from top, with a scan length of 176 pixels per row.
     */
    private static int[] row(Image image, int top, int height) {
        int[] pixels = new int[176 * height];
        image.getRGB(pixels, 0, 176, 0, top, 176, height);
        return pixels;
    }

    /**
     * The hint line at top, as the last paint drew it, against the same text drawn white on black.
     */
    private static void assertHintLine(String expected, int top) {
        Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
        Image reference = Image.createImage(176, 208);
        Graphics g = reference.getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        g.setFont(font);
        g.setColor(255, 255, 255);
        g.drawString(expected, 2, top, Graphics.TOP | Graphics.LEFT);
        // Only a font height of rows is compared, so the rest of the screen may differ.
        assertArrayEquals(expected, row(reference, top, font.getHeight()), row(screen, top, font.getHeight()));
    }

    @Test
    public void oneLineHintIsDrawnWholeAndTwoLinesSplitAtTheNewline() throws Exception {
        give("toolspoon", 2, 1);
        tap(Canvas.KEY_NUM1);
        // The first 5 takes the item into use; the second clicks it where nothing takes it.
        tap(Canvas.KEY_NUM5);
        tap(Canvas.KEY_NUM5);
        assertEquals("无效使用！", get("hintText"));
        // A one-line hint is drawn 55 pixels above the bottom; of two lines split at the newline,
        // the second is 15 pixels lower, at 208 - 40.
        assertHintLine("无效使用！", 208 - 55);

        tap(-6);
        assertHintLine("确定要退出吗?", 208 - 55);
        assertHintLine("左软键确定", 208 - 40);
    }

    @Test
    public void placingAPieceOnTheCabinetClearsAPendingExit() throws Exception {
        give("B2_jiguan_da1", 17, 1);
        give("B2_jiguan_da2", 18, 2);
        enter("B2");
        tap(Canvas.KEY_NUM1);
        tap(Canvas.KEY_NUM5);
        Sprite cabinet = sprite("cabinetB2");
        // The hand is placed on the cabinet without a paint, and -6 then asks to exit before the
        // click.
        hand().x = cabinet.x + cabinet.hitX;
        hand().y = cabinet.y + cabinet.hitY;
        tap(-6);
        assertTrue(((Boolean) get("exitConfirm")).booleanValue());
        // Placing piece one sets flag 17 to 2, keeps piece two held and clears the pending exit.
        tap(Canvas.KEY_NUM5);
        assertEquals(2, flags()[17]);
        assertEquals(1, held());
        assertTrue(holds(18));
        assertFalse(((Boolean) get("exitConfirm")).booleanValue());
    }

    @Test
    public void pieceThreeIsTakenFromTheMeterOnce() throws Exception {
        flags()[25] = 1;
        enter("B4");
        click("jiguanXiao3B4");
        // Taking piece three also gives a second item, so two are held; another click after the
        // paint adds nothing.
        assertEquals(2, held());
        paint();
        assertEquals(0, hand().frame);
        tap(Canvas.KEY_NUM5);
        assertEquals(2, held());
    }
}
