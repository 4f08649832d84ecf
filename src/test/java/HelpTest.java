import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpTest extends GameDriver {
    /** Job 3: the help menus with their strips, the info pages, the delivery guide, the credits, back. */
    @Test
    public void helpPagesOpenScrollAndGoBack() throws Exception {
        startGame();
        go(1, FIRE);
        go(2, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertStrip(2, 0);
        press(DOWN);                                     // the strip follows the selected row
        assertStrip(2, 1);
        go(6, FIRE);                                     // GAME MODES
        press(DOWN);
        assertStrip(1, 1);
        go(13, FIRE);
        assertPage();
        go(6, STAR);
        go(12, FIRE);
        assertPage();
        go(6, STAR);
        go(2, STAR);

        go(5, FIRE);                                     // HOW TO PLAY
        assertStrip(0, 0);
        go(7, FIRE);                                     // bat keys
        go(5, STAR);
        go(8, DOWN, FIRE);                               // bowl keys, its left label to the guide
        go(29, FIRE);
        assertEquals(0, intOf(GameScreen.class, "menuScroll"));
        press(DOWN);
        assertEquals(1, intOf(GameScreen.class, "menuScroll"));
        go(8, STAR);
        go(5, STAR);
        go(10, DOWN, DOWN, FIRE);                        // the batting text is longer than a page
        assertPage();
        int page = intOf(GameScreen.class, "lineCount") - 1;
        press(DOWN);
        int row = intOf(GameScreen.class, "scrollRow");
        assertTrue(row > 0 && row <= page);
        press(DOWN);                                     // the last page is already showing
        assertEquals(row, intOf(GameScreen.class, "scrollRow"));
        press(UP);
        assertEquals(0, intOf(GameScreen.class, "scrollRow"));
        go(5, STAR);
        go(11, DOWN, DOWN, DOWN, FIRE);
        assertPage();
        go(5, STAR);
        go(2, STAR);

        go(9, DOWN, DOWN, FIRE);                         // the delivery guide from the help menu
        assertGuide();
        go(2, STAR);
        go(14, DOWN, DOWN, DOWN, FIRE);                  // tips
        go(2, STAR);
        go(40, DOWN, DOWN, DOWN, DOWN, FIRE);            // credits: fire does nothing there
        assertPage();
        press(FIRE);
        assertEquals(40, screen());
        go(2, STAR);
        go(1, STAR);
    }

    /** The scrolling strip under the menu shows item `row` of help list `list`. */
    static void assertStrip(int list, int row) throws Exception {
        int text = (Integer) call(GameScreen.class, "getItemOffset", new Class<?>[] {int.class, int.class}, list, row);
        int width = (Integer) call(GameScreen.class, "measureEntry", new Class<?>[] {int.class, int.class}, 0, text);
        assertEquals(width, ((Image) get(GameScreen.class, "panelImage")).getWidth());
    }

    /** A text page opens with its text wrapped into lines. */
    static void assertPage() throws Exception {
        assertTrue(intOf(GameScreen.class, "lineCount") > 1);
    }

    /** The guide starts at the first delivery, scrolls with down to the last two of 12 and back with up. */
    static void assertGuide() throws Exception {
        assertEquals(0, intOf(GameScreen.class, "menuScroll"));
        for (int i = 0; i < 11; i++) press(DOWN);
        assertEquals(10, intOf(GameScreen.class, "menuScroll"));
        press(UP);
        assertEquals(9, intOf(GameScreen.class, "menuScroll"));
    }
}
