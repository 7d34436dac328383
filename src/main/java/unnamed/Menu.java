package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list menu of pages, one Vector of entries a page (page 0 unused), or a choice box. An entry is
 * an option (ScriptLine: its label and the page it opens, 0 for none), a String or a ShopItem; a
 * ShopItem opens the page after its own when there is one. getResult() is polled once a frame: it
 * reads the keys (up/down move, fire or the left soft key confirm, the right soft key backs out)
 * and gives 2 when a row is confirmed, 3 when the menu is backed out of, 0 otherwise. selection
 * holds the entries that opened the pages before the current one.
 */
public final class Menu {
    public int page;
    public int index;
    /** A page to show from the next poll on; 0 for none. */
    public int nextPage;
    public Vector selection = new Vector();
    public boolean showIcons;
    public boolean closable;
    public boolean forceShow;
    public boolean inputEnabled;
    public boolean visible;
    public boolean hasCaption;
    public String caption;
    private Vector[] pages;
    private int shownRows;
    private int firstRow;

    public Menu() {
        this(new Vector[2]);
    }

    public Menu(Vector[] pages) {
        this.pages = pages;
        reset();
    }

    /** A one-page menu of these entries. */
    public final void setEntries(Vector entries) {
        this.pages[1] = entries;
        reset();
    }

    public final void reset() {
        this.page = 1;
        this.index = 0;
        this.nextPage = 0;
        this.firstRow = 0;
        this.selection.removeAllElements();
        this.closable = true;
        this.visible = true;
        this.inputEnabled = true;
    }

    /** Moves the highlight by rows, round from the last row to the first and back. */
    public final void move(int rows) {
        int count = this.pages[this.page].size();
        if (count > 0) {
            // The second modulo brings a negative remainder into range: index 0 moved by -1 among
            // 5 rows gives 4.
            this.index = ((this.index + rows) % count + count) % count;
        }
    }

    public final int getResult() {
        if (this.nextPage > 0) {
            this.page = this.nextPage;
            this.nextPage = 0;
            this.index = 0;
            this.firstRow = 0;
            // Keeps page - 1 entries, one for each page before this one: opening page 3 keeps 2,
            // backing to page 1 clears them all.
            while (this.selection.size() >= this.page) {
                this.selection.removeElementAt(this.selection.size() - 1);
            }
            // The page change uses up this poll; keys are read again from the next one.
            return 0;
        }
        if (!this.inputEnabled) {
            return 0;
        }
        Vector entries = this.pages[this.page];
        // Only one key acts per poll, in this order, and each is consumed when read.
        if (KeyInput.isPressed(0, true)) {
            move(-1);
        } else if (KeyInput.isPressed(2, true)) {
            move(1);
        } else if (entries.size() > 0 && (KeyInput.isPressed(4, true) || KeyInput.isPressed(5, true))) {
            Object entry = entries.elementAt(this.index);
            // An option opens its own page, a ShopItem the page after this one, a String none.
            int opens = entry instanceof ScriptLine ? ((ScriptLine) entry).index : (entry instanceof ShopItem ? this.page + 1 : 0);
            // A page outside the array, or with no Vector, opens nothing, but the confirm still
            // returns 2.
            if (opens > 0 && opens < this.pages.length && this.pages[opens] != null) {
                this.selection.addElement(entry);
                this.nextPage = opens;
            }
            return 2;
        } else if (KeyInput.isPressed(6, true)) {
            // Backing out of a later page goes to the one before and returns 3; on page 1 the menu
            // can only be left when closable.
            if (this.page > 1) {
                this.nextPage = this.page - 1;
                return 3;
            }
            return this.closable ? 3 : 0;
        }
        return 0;
    }

    /** Draws the menu in a box in the middle of the screen. */
    public final void paint(Paintable painter, Graphics g, int rows, int width) {
        draw(painter, g, rows, width, -1, -1, -1);
    }

    /**
     * Draws at most rows rows (0 for all) of width pixels (180 when not above 0), in a box at
     * left, top (-1 to centre it), rowHeight apart (Layout.paddedBase when not above 0), below the
     * caption when there is one.
     */
    public final void draw(Paintable painter, Graphics g, int rows, int width, int left, int top, int rowHeight) {
        // A hidden menu draws only with forceShow; when the painter draws everything itself,
        // nothing more is drawn here.
        if (!this.visible && !this.forceShow || painter.drawMenuItems(g)) {
            return;
        }
        Vector entries = this.pages[this.page];
        int count = entries.size();
        if (rowHeight <= 0) {
            rowHeight = Layout.paddedBase;
        }
        if (width <= 0) {
            width = 180;
        }
        // 0 rows, or more rows than entries, shows every entry.
        this.shownRows = rows > 0 && rows < count ? rows : count;
        // Scrolls just far enough to keep the highlighted row on screen.
        if (this.index < this.firstRow) {
            this.firstRow = this.index;
        } else if (this.index >= this.firstRow + this.shownRows) {
            this.firstRow = this.index - this.shownRows + 1;
        }
        // the caption, wrapped to the width
        Vector captionLines = new Vector();
        if (this.hasCaption && this.caption != null) {
            int start = 0;
            int lineWidth = 0;
            for (int i = 0; i < this.caption.length(); i++) {
                lineWidth += GameUtil.charWidth(this.caption.charAt(i));
                // The character that overflows starts the next line. An empty caption still takes
                // one line.
                if (lineWidth > width) {
                    captionLines.addElement(this.caption.substring(start, i));
                    start = i;
                    lineWidth = GameUtil.charWidth(this.caption.charAt(i));
                }
            }
            captionLines.addElement(this.caption.substring(start));
        }
        // The 8 is a 4-pixel margin above and below the rows.
        int height = captionLines.size() * GameHost.lineHeight + this.shownRows * rowHeight + 8;
        if (left < 0) {
            // Centred on the 240 x 320 screen; the frame is 8 wider than the rows.
            left = (240 - width - 8) / 2;
        }
        if (top < 0) {
            top = (320 - height) / 2;
        }
        g.setClip(0, 0, 240, 320);
        GameUtil.drawFrame(g, left, top, width + 8, height, GameUtil.frameColors);
        int y = top + 4;
        g.setColor(GameUtil.titleColor);
        for (int i = 0; i < captionLines.size(); i++) {
            GameUtil.drawText(g, (String) captionLines.elementAt(i), left + 4, y);
            y += GameHost.lineHeight;
        }
        for (int row = 0; row < this.shownRows; row++) {
            int i = this.firstRow + row;
            Object entry = entries.elementAt(i);
            if (i == this.index) {
                g.setColor(GameUtil.selectColor);
                g.fillRect(left + 4, y, width, rowHeight);
            }
            g.setColor(GameUtil.textColor);
            if (!painter.paintItem(g, entry, left + 4, y)) {
                String label = entry instanceof ScriptLine ? ((ScriptLine) entry).text : (entry instanceof ShopItem ? ((ShopItem) entry).name : entry.toString());
                int x = left + 4;
                if (this.showIcons && entry instanceof ShopItem) {
                    x += GameUtil.drawItemLabel(g, x, y, (ShopItem) entry)[2];
                }
                g.setClip(0, 0, 240, 320);
                g.setColor(GameUtil.textColor);
                // Centres the label in the room right of the icon, leaving space for the scroll
                // bar.
                GameUtil.drawText(g, label, x + (left + 4 + width - scrollBarWidth() - x - GameUtil.textWidth(label)) / 2, y + 1);
            }
            y += rowHeight;
        }
        if (count > this.shownRows) {
            int barTop = top + 4 + captionLines.size() * GameHost.lineHeight;
            int barHeight = this.shownRows * rowHeight;
            g.setColor(GameUtil.frameColors[0]);
            // The thumb's size and place scale by shownRows / count: 10 entries, 4 shown, rows 20
            // high give an 80-pixel track and a 32-pixel thumb, 48 down at firstRow 6.
            g.fillRect(left + width, barTop + this.firstRow * barHeight / count, 4, this.shownRows * barHeight / count);
        }
    }

    /** The room the scroll bar takes at the right of the rows: 6 when not every row fits. */
    public final int scrollBarWidth() {
        return this.shownRows < this.pages[this.page].size() ? 6 : 0;
    }
}
