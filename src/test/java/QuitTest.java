/*
 * Starts the suite with its run loop running and quits from the menu's fifth item, checking that
 * the loop thread ends and the MIDlet is no longer current.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menu's fifth item, with the run loop left running as the program starts it.
 */
public class QuitTest extends GameDriver {

    @Test(timeout = 20000)
    public void fifthItemEndsTheRunLoopAndDestroysTheMIDlet() throws Exception {
        start("Nokia7610", true);
        Thread loop = (Thread) get("gameThread");
        // The loop thread paints and reads keys, so the test waits for its first paint, then for
        // key 0 to end the splash.
        while (!((Boolean) get("paintReady")).booleanValue()) {
            Thread.sleep(20);
        }
        canvas.keyPressed(Canvas.KEY_NUM0);
        while (((Byte) get("mode")).byteValue() != 1) {
            Thread.sleep(20);
        }
        // LEFT from item 0 wraps to the fifth item.
        canvas.keyPressed(key(Canvas.LEFT));
        assertTrue(loop.isAlive());
        canvas.keyPressed(fire());
        loop.join(2000);
        assertFalse(loop.isAlive());
        assertNotSame(TheMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
