/*
 * Draws one text box of a dialog: an optional frame, an optional icon placed by
 * GameUtil.iconAlign, a title followed by a full-width colon, then the body text. The body uses
 * backslash escapes for colours, line breaks and an inline icon. paint reveals the text gradually:
 * each call draws the characters from startIndex through startIndex plus drawCount, then
 * increments drawCount, so repeated paints type the text out. Lines wrap at a right limit chosen
 * by the layout mode. Unless centered is set, drawing stops after maxLines wraps and length is cut
 * at that point. When hasMore is false and continuation is set, a second box of prepared lines and
 * a marker image is drawn at boxLeft/boxTop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextItem {

    public GameCanvas owner;
    boolean visible;
    public boolean active;
    boolean boxed;
    public boolean compact;
    public boolean enabled;
    public int left;
    public int top;
    String title;
    String text;
    String continuation;
    int lineCount;
    int lastRow;
    int scrollOffset;
    int startIndex;
    int length;
    boolean centered;
    boolean hasMore;
    int marginX;
    int lineIndex;
    int width;
    int height;
    /**
     * Loaded once per item in the constructor. If loading fails, the exception is swallowed and
     * the field stays null.
     */
    private Image background;

    String iconName = null;
    int iconWidth = 0;
    int[] iconPos = new int[]{0, 0};

    byte maxLines;
    byte columns = 1;
    int indent = 0;
    public int fixedLeft = -1;
    public int fixedTop = -1;
    public int fixedWidth = -1;
    public int fixedX = -1;
    public int boxWidth = 0;
    public int boxHeight = 0;
    public int boxLeft = 0;
    public int boxTop = 0;
    public StringBuffer[] lines = null;
    /**
     * Grows by one on every paint. A call draws drawCount+1 indices starting at startIndex, and
     * escape characters also use up indices.
     */
    int drawCount = 0;

    public RichTextItem(GameCanvas owner) {
        try {
            this.owner = owner;
            compact = false;
            enabled = false;
            maxLines = 0;
            lineIndex = GameUtil.startLine;
            active = false;
            if (this.background == null) {
                background = Image.createImage("/system/9.png");
            }
        } catch (Exception ex) {
        }
    }

    public final boolean isHidden() {
        return !visible;
    }

    public final void paint(Graphics graphics) {
        try {
            if (!visible) {
                return;
            }
            // Clips to a 240×320 screen; the layout constants below assume that size.
            graphics.setClip(0, 0, 240, 320);

            if (boxed && !compact && centered) {
                GameUtil.drawFrame(graphics, left, top, width, height, GameUtil.frameColors);
            }

            int tempMaxLine = 0;
            graphics.setColor(GameUtil.textColor);

            int px = 0;
            int py = 0;

            // With several columns and a negative indent, the text starts at left plus half of
            // (width − |indent|). For example, left 10, width 200 and indent -40 give px 90.
            if (columns > 1 && indent < 0) {
                px = left + (width - -indent) / 2;
            } else {
                if (centered || compact) {
                    px = left + 8;
                } else {
                    px = left + GameUtil.padding[0];
                }
            }

            if (!centered && !compact) {
                py = top + GameUtil.padding[2];
            } else {
                py = top + 8;
            }

            // Draw icon
            if (iconName != null) {
                Sprite2 image = ItemUtil.loadSheet(iconName);
                graphics.setClip(0, 0, 240, 320);

                if (image != null) {
                    // Code -1 puts the icon at x 3, sitting above the box top. Code -2 puts it at
                    // padding[0] and centres it vertically; it also sets iconWidth, which shifts
                    // the text start and every wrapped line right by the icon width plus 1. Code
                    // -3 puts it at x 0, above the top. Any other code keeps the earlier iconPos.
                    if (GameUtil.iconAlign[0] == -1) {
                        iconPos[0] = 3;
                    }
                    if (GameUtil.iconAlign[1] == -1) {
                        iconPos[1] = top - image.getHeight();
                    }

                    if (GameUtil.iconAlign[0] == -2) {
                        iconPos[0] = GameUtil.padding[0];
                        iconWidth = image.getWidth() + 1;
                        px += iconWidth;
                    }
                    if (GameUtil.iconAlign[1] == -2) {
                        iconPos[1] = top + (height - image.getHeight()) / 2;
                    }

                    if (GameUtil.iconAlign[0] == -3) {
                        iconPos[0] = 0;
                    }
                    if (GameUtil.iconAlign[1] == -3) {
                        iconPos[1] = top - image.getHeight();
                    }

                    image.draw(graphics, iconPos[0], iconPos[1]);
                }
            }

            // The title is drawn only on the first page, where startIndex is 0.
            if (startIndex == 0 && title != null && title.length() > 0) {
                graphics.setColor(GameUtil.titleColor);
                GameUtil.drawText(graphics, title, px, py);
                px += GameUtil.textWidth(title);
                GameUtil.drawChar(graphics, '\uff1a', px, py);
                px += GameUtil.charWidth('\uff1a');
                graphics.setColor(GameUtil.textColor);
            }

            for (int c = 0; c < this.length; c++) {
                char ch = text.charAt(c);
                // Escape codes: colours, line break, inline icon
                if (ch == '\\') {
                    ch = text.charAt(c + 1);

                    if (ch >= '0' && ch <= '9') {
                        graphics.setColor(GameUtil.palette[ch - 48]);
                    } else if (ch == 'b') {
                        graphics.setColor(GameUtil.titleColor);
                    } else if (ch == 'c') {
                        graphics.setColor(GameUtil.textColor);
                    }

                    if (ch == 'n' && c >= startIndex) {
                        // A 240-pixel jump exceeds every right limit, so the next visible
                        // character forces a wrap.
                        px += 240;
                    } else if (ch == 'd' && c >= startIndex) {
                        // Centres the 12-pixel icon on the font's line; for example, fontHeight 16
                        // gives an offset of 2.
                        ItemUtil.loadSheet("system_" + 12).draw(graphics, 0, px, py + Math.abs((GameHost.fontHeight - 12) / 2));
                        px += 13;
                        c++;
                        continue;
                    }

                    if (c >= this.length - 1) {
                        this.length++;
                    }
                    c++;
                    if (ch != '\"') {
                        continue;
                    }
                }

                // Characters before the window are still scanned, so colour escapes that come
                // earlier in the text take effect before the first drawn glyph.
                if (c >= startIndex && c <= drawCount + startIndex) {
                    int maxpx = 0;
                    // The right limit depends on the mode. Centred boxes use left+width+16.
                    // Compact boxes use fixedX when it is positive, else dialogWidth, and a
                    // dialogWidth of -1 becomes width−21. Plain boxes use width.
                    if (centered) {
                        maxpx = width + left + 16;
                    } else if (compact) {
                        maxpx = this.fixedX > 0 ? this.fixedX : GameUtil.dialogWidth;
                        if (maxpx == -1) {
                            maxpx = width - 16 - 5;
                        }
                    } else if (!centered) {
                        maxpx = width;
                    }

                    // Draw text char
                    if (px + GameHost.unitWidth >= maxpx) {
                        tempMaxLine++;
                        // When a non-centred box reaches maxLines wraps, length is set to the
                        // current index c, which ends this page at that character.
                        if (tempMaxLine >= this.maxLines && !centered) {
                            // Next page
                            hasMore = false;
                            this.length = c;
                            break;
                        }
                        if (columns > 1 && indent < 0) {
                            px = left + (width - -indent) / 2;
                        } else {
                            if (centered || compact) {
                                px = left + 8;
                            } else {
                                px = left + GameUtil.padding[0] + iconWidth;
                            }
                        }
                        py += GameHost.lineHeight;
                    }
                    px += GameUtil.drawChar(graphics, ch, px, py);

                }
            }
            drawCount++;
            // While hasMore is set, length is raised to the full text length. Once it already
            // covers the whole text, hasMore is cleared.
            if (hasMore) {
                if (this.length < text.length()) {
                    this.length = text.length();
                } else {
                    hasMore = false;
                }
            } else if (!hasMore && continuation != null) {
                // Draw continuation / box
                if (boxed && !compact) {
                    // The fill sits 15 pixels left of and 5 pixels above boxLeft/boxTop. The frame
                    // colour is forced fully opaque by setting the alpha bits.
                    GameUtil.fillFrame(graphics, boxLeft - 10 - 5, boxTop - 5, boxWidth, boxHeight, GameUtil.frameColors[1] | 0xff000000);
                }
                int tempX = boxLeft + 10;
                int tempY = boxTop;
                graphics.setColor(0x00ffffff);
                // Draws lineCount prepared lines in white, one lineHeight apart. Each of those
                // entries in lines must be non-null.
                for (int c = 0; c < lineCount; c++) {
                    graphics.drawString(lines[c].toString(), tempX, tempY, Graphics.LEFT | Graphics.TOP);
                    tempY += GameHost.lineHeight;
                }

                // The marker image is drawn at the row given by lastRow.
                graphics.drawImage(background, boxLeft - 10, boxTop + (lastRow) * GameHost.lineHeight, Graphics.LEFT | Graphics.TOP);
                graphics.setClip(0, 0, 240, 320);
            }
        } catch (Exception ex) {

        }
    }
}
