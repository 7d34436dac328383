/*
 * Drives the title menu's news view with entries put straight into GameCanvas.news and with the
 * platform wrapped by Game.watchPlatform, so that ending the MIDlet and opening a link are only
 * counted. The first test checks where the banner is placed, paging with down and up, and the keys
 * that end the MIDlet or open the link. The second lays out short strings with PagedText and
 * compares the pixels with lines drawn one under another.
 */
package unnamed;

import Engine.Midlet;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

/** The title menu's news view, in a JVM of its own since its keys end the MIDlet. */
public class NewsTest {

    @Test
    public void newsShowsItsBannerPagesItsTextAndItsKeysOpenTheLinkOrEndTheGame() throws Exception {
        GameHost host = Game.start();
        Midlet midlet = Midlet.instance;
        host.sessionState = 0;
        host.view = new MenuScreen();
        host.switchTo(host.view);
        Game.frames(1);
        Game.watchPlatform(null);
        StringBuffer text = new StringBuffer("Tin");
        for (int i = 0; i < 60; i++) {
            text.append(" mới ").append(i);
        }
        GameCanvas.news = new Vector();
        GameCanvas.news.addElement(text.toString());
        // The second entry is the link that fire opens, and the third names the banner image
        // shown.
        GameCanvas.news.addElement("http://localhost/game");
        GameCanvas.news.addElement("banner.png");
        Game.press(Game.SOFT_RIGHT);
        for (int i = 0; i < 5; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.frames(2);
        // the banner is centred above the text box, over black
        Image banner = Image.createImage("/banner.png");
        // For example, with lineHeight 16 the box is 68 high at y 320 - 68 - 2 - 16 - 10 = 224,
        // and the banner is centred across the width and within the 224 rows above the box.
        int boxHeight = (GameHost.lineHeight << 2) + 4;
        int boxY = 320 - boxHeight - 2 - GameHost.lineHeight - 10;
        Game.assertShows(banner, (240 - banner.getWidth()) / 2, (boxY - banner.getHeight()) / 2);
        assertEquals(0, Game.pixel(0, 0));

        int[] firstPage = Game.rgb(0, boxY, 240, boxHeight);
        Game.press(Game.DOWN);
        assertFalse(Arrays.equals(firstPage, Game.rgb(0, boxY, 240, boxHeight)));
        Game.press(Game.UP);
        assertArrayEquals(firstPage, Game.rgb(0, boxY, 240, boxHeight));

        Game.press(Game.SOFT_RIGHT);
        // The right soft key ends the MIDlet once, opens nothing and leaves no canvas.
        assertEquals(1, Game.ended);
        assertEquals(0, Game.opened.size());
        assertNull(Midlet.canvas);

        // Putting the instance and canvas back lets the fire press reach the view again; it opens
        // the link and ends the MIDlet a second time.
        Midlet.instance = midlet;
        Midlet.canvas = host;
        Game.press(Game.FIRE);
        assertEquals("http://localhost/game", Game.opened.elementAt(0));
        assertEquals(2, Game.ended);
    }

    @Test(timeout = 20000)
    public void newsTextWrapsBeforeTheCharThatOverflowsAndGivesAWideCharItsOwnLine() throws Exception {
        Game.start();
        int width = GameUtil.charWidth('a');
        assertLines("aaaa", 2 * width, new String[]{"aa", "aa"});
        assertLines("ab", width, new String[]{"a", "b"});
        // Width 1 is narrower than 'a', yet each char still gets its own line; the timeout makes
        // the test fail rather than hang if layout stops advancing.
        assertLines("ab", 1, new String[]{"a", "b"});
    }

    /** What the news box draws for text laid out this wide equals the lines drawn one under another. */
    private static void assertLines(String text, int width, String[] lines) {
        int lineStep = GameHost.lineHeight + 1;
        PagedText pager = new PagedText();
        // The text is laid out at x 5, y 0, in a box four line steps high; the expected image
        // draws each line in black at x 5, i * lineStep.
        pager.layout(text, 5, 0, width, 4 * lineStep, 0, 0);
        Image shown = Image.createImage(240, 320);
        pager.draw(shown.getGraphics());
        Image expected = Image.createImage(240, 320);
        Graphics g = expected.getGraphics();
        g.setColor(0);
        for (int i = 0; i < lines.length; i++) {
            GameUtil.drawText(g, lines[i], 5, i * lineStep);
        }
        int[] shownRgb = new int[240 * 320];
        int[] expectedRgb = new int[240 * 320];
        shown.getRGB(shownRgb, 0, 240, 0, 0, 240, 320);
        expected.getRGB(expectedRgb, 0, 240, 0, 0, 240, 320);
        assertArrayEquals(text + " in " + width, expectedRgb, shownRgb);
    }
}
