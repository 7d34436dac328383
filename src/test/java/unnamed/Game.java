package unnamed;

import Engine.Midlet;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/**
 * Starts the game once for all tests, in MicroEmulator without a window, then stops its frame
 * loop so that tests run its frames themselves.
 */
final class Game {
    static GameHost host;
    static Image screen;

    static synchronized GameHost start() throws Exception {
        if (host == null) {
            // The system class loader makes the MIDlet's classes the tests' own, so statics like
            // Midlet.canvas are shared.
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "Engine.Midlet"});
            host = Midlet.canvas;
            // Stops the game's own frame loop so only the tests step it.
            host.release();
            Thread.sleep(200);
            // Loading runs on after start, so the tests wait until the game is ready.
            while (GameCanvas.loading) {
                Thread.sleep(20);
            }
            // An off-screen image that every frame paints into; all pixel reads come from it.
            screen = Image.createImage(240, 320);
        }
        return host;
    }

    /** Runs and paints n frames. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            host.step();
            Graphics g = screen.getGraphics();
            host.paint(g);
        }
    }

    /** A short press of a raw key, then one frame. */
    static void press(int key) {
        host.keyPressed(key);
        // Both key events come before the frame, so the frame sees a press already released.
        host.keyReleased(key);
        frames(1);
    }

    /**
     * The raw codes the emulated device sends for these keys.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int NUM1 = Canvas.KEY_NUM1;

    /** Runs frames until the queue is empty and nothing waits (at most limit frames). */
    static void settle(int limit) {
        for (int i = 0; i < limit && !host.ui.level.isReady(); i++) {
            frames(1);
        }
    }

    /** Answers every dialog box page and choice with fire until the queue is empty. */
    static void dismissAll() {
        // At most 200 presses, so a script that keeps asking can't hang the test.
        for (int i = 0; i < 200 && !host.ui.level.isReady(); i++) {
            press(FIRE);
        }
    }

    /** Runs a script command now and the frames it needs. */
    static void run(String[] command) {
        // False queues the command at the end.
        host.ui.addCommand(command, false);
        frames(1);
    }

    /** Starts a new game through event 0 and shows the map. */
    static void newGame() throws Exception {
        start();
        // Reset before event 0 so each test starts from the same new game.
        host.ui.reset();
        host.ui.addCommand(new String[]{"trigger", "0"}, false);
        dismissAll();
        frames(2);
    }

    /** The pixel of the last painted frame at x, y (RGB). */
    static int pixel(int x, int y) {
        return rgb(x, y, 1, 1)[0] & 0xFFFFFF;
    }

    /** The pixels of a part of the last painted frame (ARGB). */
    static int[] rgb(int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }

    /** Asserts that the last frame shows each opaque pixel of an image at x, y, and that it has some. */
    static void assertShows(Image image, int x, int y) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] expected = new int[w * h];
        image.getRGB(expected, 0, w, 0, 0, w, h);
        int[] shown = rgb(x, y, w, h);
        int seen = 0;
        for (int i = 0; i < expected.length; i++) {
            // Only fully opaque pixels are compared, since translucent ones blend with what is
            // under them.
            if (expected[i] >>> 24 == 255) {
                assertEquals("pixel " + i % w + "," + i / w, expected[i] & 0xFFFFFF, shown[i] & 0xFFFFFF);
                seen++;
            }
        }
        // Guards against an image with no opaque pixel passing vacuously.
        assertTrue(seen > 0);
    }

    /** The links the game asked the phone to open, and the times it ended the MIDlet. */
    static final Vector opened = new Vector();
    static int ended;

    /**
     * Wraps the emulator so that the application property WAPURL is url, and links to open and
     * the end of the MIDlet are only counted. Returns the emulator, to be put back with
     * MIDletBridge.setMicroEmulator.
     */
    static MicroEmulator watchPlatform(final String url) {
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        opened.removeAllElements();
        ended = 0;
        // A proxy of the MicroEmulator interface; every call not caught below goes to the real
        // emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Game.class.getClassLoader(), new Class[]{MicroEmulator.class}, (proxy, method, args) -> {
            String name = method.getName();
            // A null url reports the property as absent.
            if (name.equals("getAppProperty") && "WAPURL".equals(args[0])) {
                return url;
            } else if (name.equals("platformRequest")) {
                opened.addElement(args[0]);
                return Boolean.TRUE;
            } else if (name.equals("notifyDestroyed")) {
                ended++;
                return null;
            } else if (name.equals("destroyMIDletContext")) {
                // Swallowed so ending the MIDlet leaves the emulator's MIDlet context in place.
                return null;
            }
            return method.invoke(emulator, args);
        }));
        return emulator;
    }
}
