package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The values of /set.prm (DataLoader fills them; the array lengths fix the file's layout) and the
 * text, frame and number drawing of the game.
 */
public final class GameUtil {
    public static DataInputStream input;

    public static int[][] paramTable = new int[4][2];
    public static int gameMode;
    public static int difficulty;
    public static String[] titles = new String[5];
    public static int[] frameColors = {0xFFFFFF, 0x102860, 0x4060C0};
    public static int textColor = 0xFFFFFF;
    public static int titleColor = 0xFFFF00;
    public static int selectColor = 0x4060C0;
    public static int cellWidth;
    public static int cellHeight;
    public static int startX;
    public static int startY;
    public static int startMap;
    public static int startDirection;
    public static int startFrame;
    public static int startLine;
    public static byte partySize;
    public static byte moveSpeed;
    public static byte walkFrames;
    public static byte runFrames;
    public static int[] expTable = new int[10];
    public static int maxLevel;
    public static int[] statLimits = new int[8];
    public static int maxHp;
    public static int maxMp;
    public static int maxMoney = 999999;
    public static Vector skills = new Vector();
    public static String[] texts = new String[0];
    public static int fontStyle;
    public static boolean soundOn;
    public static int dialogWidth = 240;
    public static int dialogHeight = 88;
    public static int dialogX = 0;
    public static int dialogY = 212;
    public static boolean autoSave;
    public static boolean showHud;
    public static boolean allowSave;
    /** Space inside the dialog box: left, right, top, bottom. */
    public static int[] padding = {8, 8, 8, 8};
    public static int[] iconAlign = new int[2];
    /** The colours of the \0..\9 escapes in dialog text. */
    public static int[] palette = new int[10];
    /** The three entries of the title menu's sub-menu. */
    public static String[] menuLabels = {"1", "2", "3"};
    public static int battleSpeed;
    public static byte[] flags = new byte[8];

    /** Opens a resource for reading into input, or sets input to null when there is none. */
    public static void openFile(String path) {
        InputStream in = GameUtil.class.getResourceAsStream(path);
        // Callers must check input for null before reading from it.
        input = in == null ? null : new DataInputStream(in);
    }

    public static void setLoading(boolean loading) {
        GameCanvas.loading = loading;
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void drawText(Graphics g, String text, int x, int y) {
        g.setFont(GameHost.font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int textWidth(String text) {
        return GameHost.font.stringWidth(text);
    }

    /** Draws one character and gives its width. */
    public static int drawChar(Graphics g, char ch, int x, int y) {
        g.setFont(GameHost.font);
        g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
        // The width comes from GameHost.font, the same font the character was drawn in.
        return charWidth(ch);
    }

    public static int charWidth(char ch) {
        return GameHost.font.charWidth(ch);
    }

    /** A box: filled with colors[1], with a border of colors[0] and an inner line of colors[2]. */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, int[] colors) {
        g.setColor(colors[1]);
        g.fillRect(x, y, width, height);
        g.setColor(colors[0]);
        // drawRect covers width + 1 by height + 1 pixels, so the - 1 keeps the border inside the
        // box; the inner line sits one pixel further in.
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(colors[2]);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /** A box filled with an ARGB colour; an alpha below 0xFF lets what is behind show through. */
    public static void fillFrame(Graphics g, int x, int y, int width, int height, int argb) {
        int[] xs = {x, x + width, x + width, x};
        int[] ys = {y, y, y + height, y + height};
        // DirectGraphics is the Nokia extension; plain Graphics has no alpha fill. The polygon's
        // corners are the box's four corners.
        com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).fillPolygon(xs, 0, ys, 0, 4, argb);
    }

    /**
     * Draws value with the digit frames 0..9 of a sheet, frame 10 being the "x" drawn before it
     * when times is set; the number ends at x, or starts there when leftAligned.
     */
    public static void drawNumber(Graphics g, String sheetName, int x, int y, int value, boolean times, boolean leftAligned) {
        Sprite2 digits = ItemUtil.loadSheet(sheetName);
        String text = String.valueOf(value);
        int width = digits.getWidth();
        // When right-aligned, step back one frame width per digit and one more for the "x": 250
        // with times and frames 8 wide starts at x - 32.
        int px = leftAligned ? x : x - (text.length() + (times ? 1 : 0)) * width;
        if (times) {
            digits.draw(g, 10, px, y);
            px += width;
        }
        for (int i = 0; i < text.length(); i++) {
            // Each digit character picks its frame by its offset from '0', so '7' draws frame 7.
            digits.draw(g, text.charAt(i) - '0', px, y);
            px += width;
        }
    }

    /** Draws an item's icon (a frame of system_12) at the start of a row; gives {x, y, width}. */
    public static int[] drawItemLabel(Graphics g, int x, int y, ShopItem item) {
        Sprite2 icons = ItemUtil.loadSheet("system_12");
        // Centres the icon in a row Layout.paddedBase high; abs keeps the offset positive when the
        // icon is the taller of the two.
        int iconY = y + Math.abs(Layout.paddedBase - icons.getHeight()) / 2;
        icons.draw(g, item.iconId, x + 1, iconY);
        // The width counts a pixel of space on each side of the icon, so a label can start right
        // after it.
        return new int[]{x + 1, iconY, icons.getWidth() + 2};
    }
}
