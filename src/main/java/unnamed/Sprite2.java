package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames, numbered left to right, then row by row.
 */
public final class Sprite2 {
    public Image image;
    private int frameWidth;
    private int frameHeight;
    private int columns;

    /** One row of frames. */
    public Sprite2(Image image, int frames) {
        this.image = image;
        // Integer division: a 100-wide image of 4 frames gives frames 25 wide, and any remainder
        // at the right is never drawn.
        this.frameWidth = image.getWidth() / frames;
        this.frameHeight = image.getHeight();
        this.columns = frames;
    }

    public Sprite2(String path, int frameWidth, int frameHeight) {
        this.image = GameConstants.loadImage(path);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Frames that don't fill a whole column at the right edge are left out of the count.
        this.columns = this.image.getWidth() / frameWidth;
    }

    /**
     * Frame 5 with 4 columns is cut from column 1, row 1. A frame past the sheet asks for a region
     * outside the image, which drawRegion rejects.
     */
    public final void draw(Graphics g, int frame, int x, int y) {
        g.drawRegion(this.image, frame % this.columns * this.frameWidth, frame / this.columns * this.frameHeight, this.frameWidth, this.frameHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** The whole image. */
    public final void draw(Graphics g, int x, int y) {
        g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int getWidth() {
        return this.frameWidth;
    }

    public final int getHeight() {
        return this.frameHeight;
    }

    /** Frames are cut as they are drawn, so there is nothing to prepare before a run of draws. */
    public final void begin() {
    }
}
