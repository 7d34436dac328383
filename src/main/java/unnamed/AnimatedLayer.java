package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen layer of the game (intro, title menu, map, shop, SMS offer). The GameHost shows
 * one at a time: load() when it is switched to, then update() and paint(g) each frame, release()
 * when another is switched to.
 */
public abstract class AnimatedLayer {
    public GameHost gameState;

    public abstract void load();

    public abstract void release();

    public abstract void update();

    public abstract void paint(Graphics g);

    public void handleKey(int key) {
    }

    public void handlePointer(int x, int y) {
    }

    /**
     * The MIDP game action of a raw key code (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8); the soft
     * keys -6 and -7 stay as they are, a key with no action gives 0.
     */
    public final int mapKey(int key) {
        // The soft keys have no game action of their own, so they are passed on as they are and
        // layers can compare against -6 and -7.
        if (key == -6 || key == -7) {
            return key;
        }
        // getGameAction throws for a code that is not a valid key; such a key gives 0.
        try {
            return this.gameState.getGameAction(key);
        } catch (Exception e) {
            return 0;
        }
    }
}
