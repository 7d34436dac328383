package unnamed;

import Engine.Midlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Settings and shared state of the screens, with their helpers.
 */
public final class GameConstants {
    /** Icons drawn over the sprites that carry an item; nothing sets it. */
    public static Sprite2 itemIcons;
    /** The title menu has its seventh row (a link) when the WAPURL property exists. */
    public static boolean extendedMode = Midlet.getProperty("WAPURL") != null;
    /** Effects 0 and 1 fade instead of closing an iris when set. */
    public static boolean fading;
    /** The sound level, 0 (off) to 9; kept in the record store "sound" by applySound. */
    public static int soundLevel = readSoundLevel();
    public static int savedSoundLevel;
    /** The fade overlay of effect 7: level 0..16 (255 opaque), colour, and the last target. */
    public static int fadeLevel;
    public static int[] fillColor = {0, 0, 0};
    public static int lastPosition;
    /** Title menu positions; 0 keeps the positions MenuScreen works out. */
    public static int compactX;
    public static int compactY;
    public static int normalX;
    public static int normalY;
    public static int itemSpacing;
    public static int imageX;
    public static int imageY;
    /** The height of the sprite the camera keeps in the middle of the screen. */
    public static int focusHeight = 24;
    /** The first walking action of a sprite's animation; 0..3 are the standing ones. */
    public static int frameBase = 4;
    /** Play time: milliseconds of this run, and seconds of earlier ones. */
    public static int baseTime;
    public static int timeOffset;
    private static Random random = new Random();

    /** Refills list with one option a label; pages[i], when given, is the page option i opens. */
    public static void buildOptions(Vector list, String[] labels, int[] icons, int[] pages) {
        list.removeAllElements();
        for (int i = 0; i < labels.length; i++) {
            list.addElement(new ScriptLine(labels[i], pages == null ? 0 : pages[i]));
        }
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            GameUtil.log("no image " + path + ": " + e);
            return null;
        }
    }

    /** 0 to n - 1. */
    public static int randomInt(int n) {
        // >>> 1 clears the sign bit, so the remainder is never negative. n must be above 0, since
        // % 0 throws.
        return (random.nextInt() >>> 1) % n;
    }

    public static int sign(int value) {
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }

    /** Milliseconds to seconds. */
    public static int scale(int millis) {
        return millis / 1000;
    }

    /** The key an animation's images are cached under: its name. */
    public static String toCacheKey(String name) {
        return name;
    }

    /** The text with every "chr[n]" replaced by the name n. */
    public static StringBuffer expandText(String text) {
        StringBuffer buffer = new StringBuffer(text);
        int start;
        // Repeats until no "chr[" is left. With names[2] "An", "Hi chr[2]!" becomes "Hi An!". The
        // name index is the number between "chr[" and the next "]".
        while ((start = buffer.toString().indexOf("chr[")) != -1) {
            int end = buffer.toString().indexOf("]", start);
            String name = Midlet.canvas.ui.names[Util.parseInt(buffer.toString(), start + 4, end)];
            buffer.delete(start, end + 1);
            buffer.insert(start, name);
        }
        return buffer;
    }

    /**
     * Applies the sound choice (on is 1 for sound on) and the level; keep stores the level so the
     * next start begins with it.
     */
    public static void applySound(boolean keep, GameHost host, int on) {
        host.setAudioOn(on == 1);
        // Level 0..9 is passed on as 0..90.
        host.music.setLevel(soundLevel * 10);
        if (keep) {
            try {
                RecordStore store = RecordStore.openRecordStore("sound", true);
                byte[] record = {(byte) soundLevel};
                // The store holds one record: the first save adds it, later saves overwrite record
                // 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, 1);
                } else {
                    store.setRecord(1, record, 0, 1);
                }
                store.closeRecordStore();
            } catch (Exception e) {
                GameUtil.log("sound level not kept: " + e);
            }
        }
    }

    private static int readSoundLevel() {
        try {
            RecordStore store = RecordStore.openRecordStore("sound", true);
            // With nothing stored, the level is 0, so setAudioOn keeps the music muted.
            int level = store.getNumRecords() == 0 ? 0 : store.getRecord(1)[0];
            store.closeRecordStore();
            return level;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Sends the SMS of the SMS-IntroN property; true only when the phone sent it (paid). */
    public static boolean isUnlocked(int id) {
        String entry = Midlet.getProperty("SMS-Intro" + id);
        if (entry == null) {
            return false;
        }
        // The first word of the property is the number. The SMS text runs from after the first
        // space to the next space, so the property needs a space after the text.
        int space = entry.indexOf(' ');
        return SmsOffer.send(entry.substring(0, space), entry.substring(space + 1, entry.indexOf(' ', space + 1)));
    }

    /** The sound level editor: its title and a bar of nine steps, soundLevel of them lit. */
    public static void drawSoundLevel(Graphics g, int x, int y) {
        g.setColor(0);
        g.fillRect(x, y, 240, 320);
        g.setColor(GameUtil.textColor);
        String title = GameUtil.texts[46];
        GameUtil.drawText(g, title, x + (240 - GameUtil.textWidth(title)) / 2, y + 110);
        for (int i = 0; i < 9; i++) {
            // Steps below soundLevel are lit: level 3 lights the first three.
            int[] colors = {GameUtil.frameColors[0], i < soundLevel ? GameUtil.selectColor : 0, GameUtil.frameColors[2]};
            // Steps are 24 pixels apart from x + 12, so the ninth ends at x + 224.
            GameUtil.drawFrame(g, x + 12 + i * 24, y + 150, 20, 20, colors);
        }
        g.setColor(GameUtil.textColor);
        String level = String.valueOf(soundLevel);
        GameUtil.drawText(g, level, x + (240 - GameUtil.textWidth(level)) / 2, y + 200);
    }

    /**
     * One step of a blind: the screen in 15 bands, band i starting at step i, each band's level
     * (0 clear .. 16 black) moving by 2 toward black when darken is set, toward clear otherwise.
     * True once every band has arrived.
     */
    public static boolean drawBlinds(Graphics g, boolean darken, int step, int[] levels) {
        boolean done = true;
        int target = darken ? 16 : 0;
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < levels.length; i++) {
            // Band i starts moving once step passes i, so the bands follow each other down the
            // screen. From 0 to 16 in steps of 2 takes 8 steps, so with 15 bands the last arrives
            // at step 22. Levels must start even to meet the target exactly.
            if (i < step && levels[i] != target) {
                levels[i] += darken ? 2 : -2;
            }
            done &= levels[i] == target;
            // Integer division makes the bands cover all 320 rows: 21 or 22 rows each for 15
            // bands.
            int top = i * 320 / levels.length;
            // Only alpha is set, so the overlay is black. The level times 16 gives the opacity,
            // capped at 255: level 8 is 128, level 16 is opaque.
            GameUtil.fillFrame(g, 0, top, 240, (i + 1) * 320 / levels.length - top, Math.min(255, levels[i] << 4) << 24);
        }
        return done;
    }
}
