package unnamed;

import javax.microedition.media.Manager;

/**
 * The key the player holds, as the codes the game reads: 0 up, 1 right, 2 down, 3 left, 4 fire,
 * 5 left soft key, 6 right soft key, 7..12 the item keys (1, 3, 7, 9, *, #). A short tap is kept
 * until it has been read once.
 */
public final class KeyInput {
    private static int key = -1;
    private static boolean seen;
    private static boolean released;

    static void press(int code) {
        // Only one key is held at a time; a new press replaces one not yet read.
        key = code;
        seen = false;
        released = false;
    }

    static void release(int code) {
        // Releasing any other key is ignored. A tap released before any read stays down until
        // isPressed sees it once.
        if (code == key) {
            if (seen) {
                key = -1;
            } else {
                released = true;
            }
        }
    }

    /** Whether the key with this code is down; consume makes it read as up until pressed again. */
    public static boolean isPressed(int code, boolean consume) {
        if (key != code) {
            return false;
        }
        seen = true;
        // This also clears a tap already released, so it reads as down exactly once.
        if (consume || released) {
            key = -1;
        }
        return true;
    }

    public static void consume() {
        key = -1;
    }

    public static void reset() {
        consume();
    }

    /** A short tick, unless the sound is off. */
    public static void playClick() {
        if (GameConstants.soundLevel > 0) {
            try {
                // Note 84 for 40 ms, at a volume of soundLevel * 10.
                Manager.playTone(84, 40, GameConstants.soundLevel * 10);
            } catch (Exception e) {
                // no tone generator: the click stays silent
            }
        }
    }
}
