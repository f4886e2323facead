import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the suite with its own attributes, and a new game before each test.
 */
public abstract class NewGameDriver extends GameDriver {

    @BeforeClass
    public static void startSuite() throws Exception {
        start("Nokia7610", false);
    }

    @Before
    public void startNewGame() throws Exception {
        newGame();
        paint();
    }
}
