/*
 * Drives the hand sprite with held arrow keys and with fire, and probes hit-box edges pixel by
 * pixel against a door, the cabinet and a pipe piece. Every test starts from a new game in B3, so
 * rooms other than B3 are entered directly before their sprites are read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The hand and the hotspots, through the sprites that the rooms build.
 */
public class HandTest extends NewGameDriver {

    /**
     * Presses two arrows without releasing them, so the hand moves on each of the given paints.
     */
    private static void hold(int first, int second, int paints) {
        canvas.keyPressed(key(first));
        canvas.keyPressed(key(second));
        for (int i = 0; i < paints; ++i) {
            paint();
        }
    }

    @Test
    public void heldKeysWalkTheHandOntoTheLeftDoorWhereFireEntersB2() throws Exception {
        canvas.keyPressed(key(Canvas.DOWN));
        canvas.keyPressed(key(Canvas.LEFT));
        // Frame 2 shows the hand is over an exit; the bound of 100 paints ends the loop if it
        // never gets there.
        for (int i = 0; i < 100 && hand().frame != 2; ++i) {
            paint();
        }
        assertEquals(2, hand().frame);
        // With LEFT released and DOWN still held, one more paint must not change x.
        canvas.keyReleased(key(Canvas.LEFT));
        int x = hand().x;
        paint();
        assertEquals(x, hand().x);
        assertTrue(hand().hits(sprite("leftDoorB3")));
        tap(fire());
        assertEquals("B2", get("currentScene"));
    }

    @Test
    public void fireOffEveryHotspotLeavesTheRoomAsItWas() throws Exception {
        tap(fire());
        assertEquals("B3", get("currentScene"));
        assertEquals(0, hand().frame);
        assertEquals(0, held());
        int[] flags = flags();
        for (int i = 0; i < flags.length; ++i) {
            assertEquals(0, flags[i]);
        }
    }

    @Test
    public void theHandStopsAtTheScreenEdges() throws Exception {
        hold(Canvas.LEFT, Canvas.UP, 60);
        // The hand may stop up to 3 pixels past the edge.
        assertTrue(hand().x < 0 && hand().x >= -3);
        assertTrue(hand().y < 0 && hand().y >= -3);
        canvas.keyReleased(key(Canvas.UP));
        hold(Canvas.RIGHT, Canvas.DOWN, 100);
        // 176 - 9 and 208 - 12 are the right and bottom limits for a hand 9 by 12 on the 176 by
        // 208 screen, again with up to 3 pixels past them.
        assertTrue(hand().x > 176 - 9 && hand().x <= 176 - 9 + 3);
        assertTrue(hand().y > 208 - 12 && hand().y <= 208 - 12 + 3);
        canvas.keyReleased(key(Canvas.DOWN));
    }

    private static boolean handAt(int x, int y, String spriteName) throws Exception {
        hand().x = x;
        hand().y = y;
        return hand().hits(sprite(spriteName));
    }

    @Test
    public void hitBoxesCoverTheCellOrTheBoxThatIsSet() throws Exception {
        Sprite door = sprite("leftDoorB3");
        // The hand is 9 wide, so at door.x - 9 its right edge meets the door's left edge, and
        // hits() uses strict comparisons, so there is no overlap; at door.x - 8 one column is
        // shared.
        assertFalse(handAt(door.x - 9, door.y, "leftDoorB3"));
        assertTrue(handAt(door.x - 8, door.y, "leftDoorB3"));
        // The door has no hit box, so its 16 by 40 cell is used: offsets 15 and 39 overlap, 16 and
        // 40 do not.
        assertTrue(handAt(door.x + 15, door.y + 39, "leftDoorB3"));
        assertFalse(handAt(door.x + 16, door.y, "leftDoorB3"));
        assertFalse(handAt(door.x, door.y + 40, "leftDoorB3"));

        enter("B2");
        Sprite cabinet = sprite("cabinetB2");
        // The cabinet's box starts 18, 15 inside it and is 36 by 36, so the cell's top left corner
        // is outside the box.
        assertFalse(handAt(cabinet.x, cabinet.y, "cabinetB2"));
        assertTrue(handAt(cabinet.x + 18, cabinet.y + 15, "cabinetB2"));
        assertTrue(handAt(cabinet.x + 18 + 35, cabinet.y + 15 + 35, "cabinetB2"));
        assertFalse(handAt(cabinet.x + 18 + 36, cabinet.y + 15, "cabinetB2"));
        assertFalse(handAt(cabinet.x + 18, cabinet.y + 15 + 36, "cabinetB2"));

        enter("B1");
        Sprite piece = sprite("guanItem1B1");
        // This piece's box starts 79 down; a hand 12 high placed at 79 - 12 ends exactly on that
        // edge.
        assertFalse(handAt(piece.x, piece.y + 79 - 12, "guanItem1B1"));
        assertTrue(handAt(piece.x + 15, piece.y + 79, "guanItem1B1"));
        // At x - 8 the 9-wide hand shares one column, and row 93 is the last the box covers.
        assertTrue(handAt(piece.x - 8, piece.y + 93, "guanItem1B1"));
        assertFalse(handAt(piece.x + 16, piece.y + 79, "guanItem1B1"));
        assertFalse(handAt(piece.x, piece.y + 94, "guanItem1B1"));
    }
}
