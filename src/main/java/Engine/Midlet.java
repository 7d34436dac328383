/*
 * Runs the application lifecycle and serves configuration lookups. The constructor stores the
 * running instance in a static field. startApp builds a GameHost on first start and makes it the
 * current display; later pause and resume calls are forwarded to that canvas. getProperty first
 * asks the application descriptor and otherwise falls back to a colon-separated resource file,
 * which loadProperties parses and which is cached in a static table. shutdown releases the canvas,
 * notifies destruction and clears both statics, so a second call does nothing.
 */
package Engine;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameHost;

public class Midlet extends MIDlet {

    public static GameHost canvas;
    /**
     * Stays null until the first fallback lookup. It also stays null when the resource is missing,
     * so every later fallback lookup tries to load the file again.
     */
    private static Hashtable properties = null;
    public static Midlet instance;

    public Midlet() {
        try {
            instance = this;
        } catch (Exception ex) {
        }
    }

    protected void startApp() {
        // A null current displayable marks the first start. On a resume after pauseApp the canvas
        // is already shown, so only showNotify is sent to it.
        if (Display.getDisplay(this).getCurrent() == null) {
            canvas = new GameHost(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startGame();
        } else if (canvas != null) {
            canvas.showNotify();
        }
    }

    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        shutdown();
    }

    /**
     * Returns null when the key is in neither source. It also returns null on any exception,
     * including a call made before the constructor has set instance.
     */
    public static String getProperty(String key) {
        try {
            String returnValue = instance.getAppProperty(key);
            boolean isUnicode = false;
            if (returnValue != null) {
                for (int i = 0; i < returnValue.length(); i++) {
                    // A descriptor character in the 128–255 range is taken as a sign that UTF-8
                    // bytes were read one byte per character. The value is then re-encoded with
                    // the platform default and decoded as UTF-8. Values from the fallback file
                    // never set this flag.
                    if (returnValue.charAt(i) >= 128 && returnValue.charAt(i) <= 255) {
                        isUnicode = true;
                        break;
                    }
                }
            } else {
                // Fall back to the bundled property file
                if (properties == null) {
                    properties = loadProperties("/asjad");
                }
                if (properties != null) {
                    if (properties.containsKey(key)) {
                        returnValue = properties.get(key).toString();
                    } else {
                        returnValue = null;
                    }
                }
            }
            if (isUnicode) {
                return new String(returnValue.getBytes(), "utf-8");
            } else {
                return returnValue;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns null only when the resource is absent; an exception while reading returns the
     * entries stored so far. A line becomes a trimmed key/value pair split at its first colon, so
     * values may contain colons. Lines with no colon, or a colon at position 0, are skipped.
     */
    public static Hashtable loadProperties(String fileName) {
        Hashtable settings = new Hashtable();

        try {
            // The game's own class reaches its resources (a String's class, in the Java runtime's
            // module, would not). The path starts with "/", so it is looked up from the resource root.
            InputStream is = Midlet.class.getResourceAsStream(fileName);
            if (is != null) {
                // Count the bytes first, then read the whole file
                int length = 0;
                byte[] buffer = null;
                while (is.read() != -1) {
                    length++;
                }
                is.close();
                is = Midlet.class.getResourceAsStream(fileName);
                is.skip(-1);
                buffer = new byte[length];
                is.read(buffer);
                is.close();
                String codec = new String(buffer, "UTF-8");

                String entry = "";
                int pos = -1;
                // Each pass cuts one line, up to the next newline, off the front of codec. For
                // example "a: 1\nb:2" stores a=1 and leaves "b:2" for the step after the loop.
                do {
                    pos = codec.indexOf("\n");
                    if (pos != -1) {
                        entry = codec.substring(0, codec.indexOf("\n"));
                        codec = codec.substring(entry.length() + 1, codec.length());
                        if (entry.indexOf(":") > 0) {
                            settings.put(entry.substring(0, entry.indexOf(":")).trim(),
                                    entry.substring(entry.indexOf(":") + 1, entry.length()).trim());
                        }
                    }
                } while (pos != -1);
                // Handles the text after the last newline. Its value stops one character before
                // the end of the text, then is trimmed.
                if (codec.indexOf(":") != -1) {
                    settings.put(codec.substring(0, codec.indexOf(":")).trim(), codec.substring(codec.indexOf(":") + 1, codec.length() - 1).trim());
                }

            } else {
                return null;
            }
        } catch (Exception ex) {
        } finally {
            System.gc();
        }
        return settings;
    }

    /**
     * Clearing each static after use means notifyDestroyed and release run at most once, even when
     * destroyApp and other callers both reach this method.
     */
    public static final void shutdown() {
        if (canvas != null) {
            canvas.release();
            canvas = null;
        }
        if (instance != null) {
            instance.notifyDestroyed();
            instance = null;
        }
    }
}
