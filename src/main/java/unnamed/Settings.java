/*
 * Draws a title backdrop made of a fixed or scrolling background, a title image, drifting snow and
 * an optional cursor image, then paints the menu layer on top. Bits of the static flags pick the
 * parts: 1 a fixed background (also drawn when flags is 0), 2 a title image plus scrolling when
 * bit 1 is off, and 4 snow. setup must run after the flags are set and before draw, because it
 * loads the title and snow images and builds the flakes that draw uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Settings {
    public static int flags;
    public static int titleX;
    /**
     * Title position, where -1 centres it; with snow on, titleY is also the flake count.
     */
    public static int titleY;
    /** The edge snowflakes start from: 0 the top, 1 the left. */
    public static int mode;
    /** Values of /set.prm. */
    public static int soundVolume;
    public static int musicVolume;
    public static int language;
    private Image background;
    private Image overlayImage;
    private Menu layer;
    private Paintable state;
    private boolean showOverlay = false;
    /**
     * Cursor position from setCursor; the overlay is drawn 2 pixels up and left of it unless
     * GameConstants.imageX or imageY is nonzero.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Scroll offset, running from 0 down to minus the background width, falling by 2 on each draw.
     */
    private int scrollX;
    private Image titleImage;

    /**
     * 15 until setup reads the count from titleY.
     */
    private int snowCount = 15;
    private Sprite2 snowSheet;

    private SpriteSpawner[] snowflakes;

    public Settings(Paintable state) {
        this.state = state;
    }

    public final void setup(Image background, Image overlayImage, Menu layer, boolean showOverlay) {
        this.background = background;
        this.overlayImage = overlayImage;
        this.layer = layer;
        this.showOverlay = showOverlay;
        if ((Settings.flags & 2) == 2) {
            this.scrollX = 0;
            this.titleImage = GameConstants.loadImage("/title.png");
        }
        if ((Settings.flags & 4) == 4) {
            // titleY doubles as the flake count here, which is why draw places the title at the
            // top when snow is on.
            this.snowCount = Settings.titleY;
            this.snowSheet = new Sprite2(GameConstants.loadImage("/snow.png"), 2);
            this.scrollX = 0;
            this.snowflakes = new SpriteSpawner[this.snowCount];
            for (int i = 0; i < this.snowCount; i++) {
                this.snowflakes[i] = new SpriteSpawner(this.snowSheet);
                // Each flake starts via reset(2); later resets reuse the flake's own span.
                this.snowflakes[i].reset(2);
            }
        }
    }

    public final void setCursor(int cursorX, int cursorY) {
        this.cursorX = cursorX;
        this.cursorY = cursorY;
    }

    public final void draw(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        int x = 0;
        int y = 0;
        // Scrolling runs only when bit 1 is off: two copies are drawn offset by scrollX so the
        // image wraps, and scrollX returns to 0 after a full width. Example with a 480-wide
        // background: after 240 draws scrollX is -480 and resets.
        if ((Settings.flags & 2) == 2 && (Settings.flags & 1) != 1) {
            this.scrollX -= 2;
            GraphicsUtil.drawRegion(graphics, this.background, 0, 0, -this.scrollX, 0, 240, 320);
            GraphicsUtil.drawRegion(graphics, this.background, this.background.getWidth() + this.scrollX, 0, 0, 0, 240, 320);
            if (Math.abs(this.scrollX) >= this.background.getWidth()) {
                this.scrollX = 0;
            }
        }
        if ((Settings.flags & 2) == 2) {
            x = ((Settings.titleX == -1) ? ((240 - this.titleImage.getWidth()) / 2) : Settings.titleX);
            y = ((Settings.titleY == -1) ? ((320 - this.titleImage.getHeight()) / 2) : Settings.titleY);
        }
        // Snow overrides the title position: centred horizontally at the top.
        if ((Settings.flags & 4) == 4 && this.titleImage != null) {
            x = (240 - this.titleImage.getWidth()) / 2;
            y = 0;
        }
        if (Settings.flags == 0 || (Settings.flags & 0x1) == 0x1) {
            graphics.drawImage(this.background, 0, 0, 20);
        }
        if ((Settings.flags & 2) == 2) {
            graphics.drawImage(this.titleImage, x, y, 20);
        }
        if ((Settings.flags & 4) == 4) {
            for (int k = 0; k < this.snowCount; k++) {
                SpriteSpawner spawner;
                // Edge 0 flakes drift left and down, the others right and down; once off screen, a
                // flake counts its delay down by one per draw and is reset when it reaches 0.
                if ((spawner = this.snowflakes[k]).edge == 0) {
                    spawner.posX -= spawner.speedX;
                    spawner.posY += spawner.speedY;
                    if (spawner.posX < -spawner.owner.getWidth() || spawner.posY > 320) {
                        spawner.delay--;
                        if (spawner.delay <= 0) {
                            spawner.reset(spawner.span);
                        }
                    }
                } else {
                    spawner.posX += spawner.speedX;
                    spawner.posY += spawner.speedY;
                    if (spawner.posX > 240 || spawner.posY > 320) {
                        spawner.delay--;
                        if (spawner.delay <= 0) {
                            spawner.reset(spawner.span);
                        }
                    }
                }
                if (spawner.active) {
                    spawner.owner.draw(graphics, spawner.phase, spawner.posX, spawner.posY);
                }
            }
        }
        if (this.showOverlay) {
            int overlayX;
            if (GameConstants.imageX != 0) {
                overlayX = GameConstants.imageX;
            } else {
                overlayX = this.cursorX - 2;
            }
            int overlayY;
            if (GameConstants.imageY != 0) {
                overlayY = GameConstants.imageY;
            } else {
                overlayY = this.cursorY - 2;
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(this.overlayImage, overlayX, overlayY, 20);
        }
        // Painting the layer last keeps the menu above every backdrop part.
        this.layer.paint(this.state, graphics, 0, 0);
    }

    static {
        Settings.flags = 0;
        Settings.titleX = 0;
        Settings.titleY = 0;
    }
}
