/*
 * Plays the game from a new game in B3 to its ending. The first test walks every door and ladder
 * both ways and returns to B3, and the next checks choosing and using an inventory item. Each
 * puzzle test then gives the items and sets the progress flags that earlier puzzles leave, enters
 * the room and clicks hotspots by sprite name, checking progressFlags entries and the held tags.
 * The last tests run the ending back to a fresh menu and the exit confirmation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The rooms from a new game to the ending. Each puzzle starts from the state that the earlier
 * ones leave, set directly.
 */
public class PlayThroughTest extends NewGameDriver {

    private static String scene() throws Exception {
        return (String) get("currentScene");
    }

    private static void paints(int count) {
        for (int i = 0; i < count; ++i) {
            paint();
        }
    }

    @Test
    public void doorsAndLaddersJoinTheNineRoomsBothWays() throws Exception {
        // Pairs of a scene and the exit sprite to click in it; each exit leads to the scene after
        // it, so the route ends where it began.
        String[] route = {"B3", "leftDoorB3", "B2", "leftDoorB2", "B1", "rightDoorB1", "B2", "ladderDownRightB2", "C1",
            "ladderDownLeftC1", "D1", "ladderDownRightD1", "E1", "rightDoorE1", "E2", "leftDoorE2", "E1", "ladderUpRightE1",
            "D1", "ladderUpLeftD1", "C1", "ladderUpRightC1", "B2", "rightDoorB2", "B3", "ladderUpRightB3", "A1",
            "ladderDownRightA1", "B3", "rightDoorB3", "B4", "leftDoorB4", "B3"};
        // i walks the exit names at odd indexes; route[i - 1] is the scene expected before the
        // click.
        for (int i = 1; i < route.length; i += 2) {
            assertEquals(route[i - 1], scene());
            Sprite exit = sprite(route[i]);
            hand().x = exit.x;
            hand().y = exit.y;
            paint();
            // Frame 2 shows the hand is over an exit; the message names the exit that failed.
            assertEquals(route[i], 2, hand().frame);
            tap(Canvas.KEY_NUM5);
        }
        assertEquals("B3", scene());
    }

    @Test
    public void inventoryChoosesShowsTheHintTakesIntoUseAndRefusesAnInvalidUse() throws Exception {
        give("toolspoon", 2, 1);
        give("tool_bi", 15, 1);
        // Key 1 opens the inventory and shows the selected item's hint; 6 steps to the next slot.
        tap(Canvas.KEY_NUM1);
        assertEquals("一个金属勺，\n它导电性能良好", get("hintText"));
        tap(Canvas.KEY_NUM6);
        assertEquals("一枚硬币，\n上面好像有数字", get("hintText"));
        // LEFT steps back to the first item and fire takes it into use, giving hand frame 1 and
        // closing the inventory.
        tap(key(Canvas.LEFT));
        tap(fire());
        assertEquals(1, hand().frame);
        assertFalse(((Boolean) get("inventoryOpen")).booleanValue());
        // Clicking the item where nothing takes it gives the invalid-use hint and keeps both
        // items.
        tap(Canvas.KEY_NUM5);
        assertEquals("无效使用！", get("hintText"));
        assertEquals(2, held());
        // Opening and closing the inventory again puts the item down, back to hand frame 0.
        tap(Canvas.KEY_NUM1);
        tap(Canvas.KEY_NUM1);
        assertEquals(0, hand().frame);
    }

    @Test
    public void valveTurnedThreeTimesWithThePipePiecesSetPutsTheWeightInA1() throws Exception {
        enter("A1");
        click("famenA1");
        assertTrue(holds(1));
        assertEquals(Player.STARTED, ((Panel) get("getPanel")).player.getState());
        enter("B1");
        click("spoonB1");
        assertTrue(holds(2));
        use(1, "famenB1");
        assertEquals(2, flags()[1]);
        assertEquals(Player.STARTED, ((Panel) get("usePanel")).player.getState());
        // Three clicks turn the valve; after the two pipe pieces, five paints pass before flags 3
        // and 5 read 3 and flag 4 reads 0.
        for (int i = 0; i < 3; ++i) {
            click("famenB1");
        }
        click("guanItem1B1");
        click("guanItem3B1");
        paints(5);
        assertEquals(3, flags()[3]);
        assertEquals(0, flags()[4]);
        assertEquals(3, flags()[5]);
        click("rightDoorB1");
        enter("A1");
        // Flag 0 reads 1 in A1 before the weight is taken and 2 after.
        assertEquals(1, flags()[0]);
        click("zhongbaizhuiA1");
        assertTrue(holds(0));
        assertEquals(2, flags()[0]);
    }

    @Test
    public void weightInTheClockOpensItOnPieceOne() throws Exception {
        // Progress 2 matches flag 0 after the weight is taken in A1.
        give("tool_zhongbaizhui", 0, 2);
        enter("D1");
        use(0, "zuozhongSprite");
        assertEquals(3, flags()[0]);
        paint();
        click("jiguanXiao1D1");
        assertTrue(holds(17));
    }

    @Test
    public void codeOnTheButtonsOpensTheMeterOnPieceThreeAndTheCapacitor() throws Exception {
        enter("B4");
        String[] buttons = {"button1B4", "button2B4", "button3B4", "button4B4"};
        // Each button is clicked as many times as its digit, in order, which sets flag 25 to 1.
        int[] code = {7, 5, 2, 1};
        for (int b = 0; b < 4; ++b) {
            for (int i = 0; i < code[b]; ++i) {
                click(buttons[b]);
            }
        }
        assertEquals(1, flags()[25]);
        paint();
        click("jiguanXiao3B4");
        assertTrue(holds(23));
        assertTrue(holds(24));
    }

    @Test
    public void capacitorFitsTheLineBox() throws Exception {
        give("tool_dianrong", 24, 1);
        enter("C1");
        use(24, "xianluheSprite");
        assertEquals(2, flags()[24]);
        assertEquals(0, held());
    }

    @Test
    public void spoonLeverAndCapacitorOpenTheGateOnPieceFour() throws Exception {
        // Sets flag 24 to the value the line box leaves once the capacitor is fitted.
        flags()[24] = 2;
        give("toolspoon", 2, 1);
        enter("E1");
        use(2, "spoonE1");
        assertEquals(2, flags()[2]);
        click("laganSprite");
        assertEquals(1, flags()[26]);
        // Nine paints pass after the lever before piece four is clicked.
        paints(9);
        click("jiguanXiao4E1");
        assertTrue(holds(28));
    }

    @Test
    public void bellsRungToThePatternOpenTheBoxOnPieceTwo() throws Exception {
        enter("E2");
        String[] bells = {"bellSprite", "bellSprite2", "bellSprite4"};
        for (int i = 0; i < bells.length; ++i) {
            click(bells[i]);
            // Three paints after each ring before the next bell is clicked.
            paints(3);
        }
        assertEquals(1, flags()[18]);
        click("jiguanXiao2E2");
        assertTrue(holds(18));
        click("biSmallSprite");
        assertTrue(holds(15));
    }

    @Test
    public void fourPiecesOpenTheCabinetOnBothEndingsAndBackToAFreshMenu() throws Exception {
        give("B2_jiguan_da1", 17, 1);
        give("B2_jiguan_da2", 18, 2);
        give("B2_jiguan_da3", 23, 1);
        give("B2_jiguan_da4", 28, 1);
        enter("B2");
        int[] tags = {17, 18, 23, 28};
        for (int i = 0; i < tags.length; ++i) {
            use(tags[i], "cabinetB2");
        }
        assertEquals(0, held());
        Sprite cabinet = sprite("cabinetB2");
        // After each paint, the screen pixel at 88, 100 must equal the pixel of the cabinet's
        // current cell at that spot, so every frame drawn comes from the right cell.
        int[] pixel = new int[1];
        for (int i = 0; i < 9; ++i) {
            paint();
            screen.getRGB(pixel, 0, 1, 88, 100, 1, 1);
            int[] cell = cabinet.frames[cabinet.frame];
            int[] expected = new int[1];
            cabinet.image.getRGB(expected, 0, 1, cell[0] + 88 - cabinet.x, 100 - cabinet.y, 1, 1);
            assertEquals(expected[0], pixel[0]);
        }
        // Flag 29 reads 8 after the nine paints, 9 after the cabinet click and 10 after the
        // overlay.
        assertEquals(8, flags()[29]);
        click("cabinetB2");
        assertEquals(9, flags()[29]);
        paint();
        click("endingOverlay");
        assertEquals(10, flags()[29]);
        paint();
        // Key 0 leaves for the menu; a new game from there must start in B3 with flag 29 cleared
        // and nothing held.
        tap(Canvas.KEY_NUM0);
        assertEquals(1, ((Byte) get("mode")).byteValue());
        tap(fire());
        assertEquals("B3", scene());
        assertEquals(0, flags()[29]);
        assertEquals(0, held());
    }

    @Test
    public void leftSoftKeyAsksBeforeLeavingAndAnyOtherKeyCancels() throws Exception {
        // -6 is the left soft key in this profile: it asks first, any other key cancels, and two
        // presses in a row leave to the menu and set the inventory to null.
        tap(-6);
        assertEquals("确定要退出吗?\n左软键确定", get("hintText"));
        tap(Canvas.KEY_NUM0);
        assertFalse(((Boolean) get("exitConfirm")).booleanValue());
        tap(-6);
        tap(-6);
        assertEquals(1, ((Byte) get("mode")).byteValue());
        assertNull(get("inventory"));
    }
}
