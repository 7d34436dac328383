package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics (a class here, an interface on the phones), with
 * the members the game calls, drawn for real through MIDP 2.0 Graphics. A manipulation is a sum
 * of 0x2000 (flip horizontally), 0x4000 (flip vertically) and 90, 180 or 270 (degrees of
 * counter-clockwise rotation, turned before the flips are made).
 */
public final class DirectGraphics {

    private static final int FLIP_HORIZONTAL = 0x2000;
    private static final int FLIP_VERTICAL = 0x4000;
    /** MIDP transforms for 0, 90, 180 and 270 degrees counter-clockwise, unflipped and flipped. */
    private static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90};
    private static final int[] MIRRORED_TURNS = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int quarter = (manipulation & 0x1FF) / 90;
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        if ((manipulation & FLIP_VERTICAL) != 0) {
            // A vertical flip is a horizontal one after half a turn.
            quarter += 2;
            mirror = !mirror;
        }
        int transform = mirror ? MIRRORED_TURNS[quarter & 3] : TURNS[quarter & 3];
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * Fills the polygon (even-odd rule, pixel centres) with an ARGB colour; the alpha byte blends
     * it over what is drawn already.
     */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb) {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
        }
        if (right <= left || bottom <= top) {
            return;
        }
        int width = right - left;
        int[] pixels = new int[width * (bottom - top)];
        int[] crossings = new int[nPoints];
        for (int y = top; y < bottom; y++) {
            double cy = y + 0.5;
            int count = 0;
            for (int i = 0; i < nPoints; i++) {
                int j = (i + 1) % nPoints;
                int y1 = yPoints[yOffset + i];
                int y2 = yPoints[yOffset + j];
                if ((y1 <= cy) != (y2 <= cy)) {
                    int x1 = xPoints[xOffset + i];
                    int x2 = xPoints[xOffset + j];
                    crossings[count++] = (int) Math.ceil(x1 + (cy - y1) * (x2 - x1) / (y2 - y1) - 0.5);
                }
            }
            java.util.Arrays.sort(crossings, 0, count);
            for (int k = 0; k + 1 < count; k += 2) {
                for (int x = Math.max(crossings[k], left); x < Math.min(crossings[k + 1], right); x++) {
                    pixels[(y - top) * width + x - left] = argb;
                }
            }
        }
        // drawn as an image, which blends its alpha over the screen
        g.drawImage(Image.createRGBImage(pixels, width, bottom - top, true), left, top, Graphics.TOP | Graphics.LEFT);
    }
}
