package unnamed;

/**
 * What the game knows by number: events that have run, items held, and the named properties of
 * /property.bin.
 */
public final class GameRegistry {

    /** A property: a text the scripts can copy into a name (chr[n]=property_k). */
    public static final class Property {
        public String value;
    }

    /** eventFlags[n] is set once event n has been triggered in this game. */
    static boolean[] eventFlags = new boolean[256];
    static Property[] properties = new Property[0];

    public static boolean isEventSet(int id) {
        // An id outside the table reads as not set instead of throwing.
        return id >= 0 && id < eventFlags.length && eventFlags[id];
    }

    public static boolean hasItem(int id, int count) {
        ShopItem item = ItemUtil.findItem(id);
        // An id with no item reads as not held; a count of 0 or less holds for any known item.
        return item != null && item.count >= count;
    }

    public static Property getPropertyDef(int id) {
        // There is no range check: an id outside 0..properties.length - 1 throws.
        return properties[id];
    }
}
