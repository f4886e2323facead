import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start. The instance is set before the canvas is made, because GameCanvas reads
 * the suite's attributes through it.
 */
public class TheMIDlet extends MIDlet {

    public static TheMIDlet instance;
    private GameCanvas canvas;

    public TheMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Ends the game from the menu: stops the run loop, frees the images and leaves.
     */
    public static void quit() {
        GameCanvas.running = false;
        instance.canvas.clearMenuImages();
        instance.canvas.unloadResources();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
