package unnamed;

import Engine.Midlet;

import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Caches of image sheets and sprite controllers, and the item lookup.
 */
public final class ItemUtil {
    private static Hashtable sheets = new Hashtable();
    private static Hashtable controllers = new Hashtable();

    /**
     * The sheet cached under name. "system_N" is /system/N.png cut into square frames as high as
     * the image and is loaded on first use; a map's tile sheet must be preloaded.
     */
    public static Sprite2 loadSheet(String name) {
        Sprite2 sheet = (Sprite2) sheets.get(name);
        if (sheet == null && name.startsWith("system_")) {
            // 7 is the length of "system_", so "system_12" opens /system/12.png.
            Image image = GameConstants.loadImage("/system/" + name.substring(7) + ".png");
            // A missing image is not cached, so the next call tries again; a name that is neither
            // "system_" nor preloaded gives null.
            if (image != null) {
                // Frames = width / height: a 160 x 16 image gives 10 frames.
                sheet = new Sprite2(image, image.getWidth() / image.getHeight());
                sheets.put(name, sheet);
            }
        }
        return sheet;
    }

    /** Loads a map's tile sheet, /map/NAME.png, cut into tiles of the given size. */
    public static void preloadTiles(String name, int tileWidth, int tileHeight) {
        // A sheet already cached keeps its tile size; call releaseSheet first to load it with
        // another.
        if (!sheets.containsKey(name)) {
            sheets.put(name, new Sprite2("/map/" + name + ".png", tileWidth, tileHeight));
        }
    }

    public static void releaseSheet(String name) {
        if (name != null) {
            sheets.remove(name);
        }
    }

    /**
     * The controller registered under name; an unknown name gets a plain controller, whose
     * sprites stand still. The player's controller is its own.
     */
    public static BaseController lookup(String name) {
        BaseController controller = (BaseController) controllers.get(name);
        if (controller == null) {
            controller = new BaseController(Midlet.canvas.ui);
            // Cached, so every later lookup of that name returns this same controller.
            controllers.put(name, controller);
        }
        return controller;
    }

    public static ShopItem findItem(int id) {
        for (int i = 0; i < ResourceLoader.items.size(); i++) {
            ShopItem item = (ShopItem) ResourceLoader.items.elementAt(i);
            // When ids repeat, the first match wins.
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }
}
