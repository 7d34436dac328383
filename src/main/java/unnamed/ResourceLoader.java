package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Reads /property.bin and /item.bin, and keeps the items the player holds.
 *
 * property.bin: short count, then each property's text (UTF); then a byte count of party
 * members, each a byte id, ten shorts of base stats (see RuleEntry) and a byte count of magic ids
 * followed by those bytes.
 *
 * item.bin: short count, then each item: short id, UTF name, int price, byte icon, byte alternate
 * icon, byte count of triggers, each a byte kind and a short event.
 */
public final class ResourceLoader {
    /** Every item of the game, with the count the player holds. */
    static Vector items = new Vector();
    /** The party members a new game starts with. */
    static Vector party = new Vector();
    /** The most of one item the player can hold. */
    static final int MAX_COUNT = 99;

    public static void readProperties(DataInputStream in) {
        try {
            // readShort is signed: a count above 32767 comes out negative and ends the read in the
            // catch.
            GameRegistry.properties = new GameRegistry.Property[in.readShort()];
            for (int i = 0; i < GameRegistry.properties.length; i++) {
                GameRegistry.properties[i] = new GameRegistry.Property();
                GameRegistry.properties[i].value = in.readUTF();
            }
            // The party is rebuilt on every read, never appended to.
            party.removeAllElements();
            int members = in.readUnsignedByte();
            for (int i = 0; i < members; i++) {
                RuleEntry member = new RuleEntry();
                member.id = in.readUnsignedByte();
                for (int s = 0; s < member.stats.length; s++) {
                    member.stats[s] = in.readShort();
                }
                member.magicIds = new int[in.readUnsignedByte()];
                for (int m = 0; m < member.magicIds.length; m++) {
                    member.magicIds[m] = in.readUnsignedByte();
                }
                party.addElement(member);
            }
        } catch (Exception e) {
            // Errors are only logged: properties and party keep what was read before the failure.
            GameUtil.log("property.bin err:" + e);
        }
    }

    public static void readItems(DataInputStream in) {
        try {
            items.removeAllElements();
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                ShopItem item = new ShopItem();
                item.id = in.readShort();
                item.name = in.readUTF();
                item.price = in.readInt();
                item.iconId = in.readUnsignedByte();
                item.altIconId = in.readUnsignedByte();
                // Two ints per trigger: 3 triggers make an array of 6, each kind followed by its
                // event.
                item.triggers = new int[in.readUnsignedByte() << 1];
                for (int t = 0; t < item.triggers.length; t += 2) {
                    item.triggers[t] = in.readUnsignedByte();
                    // Event ids are read as signed shorts.
                    item.triggers[t + 1] = in.readShort();
                }
                items.addElement(item);
            }
        } catch (Exception e) {
            GameUtil.log("item.bin err:" + e);
        }
    }

    /**
     * Adds count (negative to take away) of an item to what the player holds. True means there
     * was no room (or no such item) and nothing changed.
     */
    public static boolean addItem(int id, int count) {
        ShopItem item = ItemUtil.findItem(id);
        // The count must stay within 0..MAX_COUNT: holding 98, adding 2 fails; holding 1, taking 2
        // fails.
        if (item == null || item.count + count > MAX_COUNT || item.count + count < 0) {
            return true;
        }
        item.count += count;
        return false;
    }

    /**
     * Fills list with the items whose ids are listed, in that order; mode 2 takes only the items
     * the player holds.
     */
    public static void sortItems(short[] ids, Vector list, int mode) {
        list.removeAllElements();
        for (int i = 0; i < ids.length; i++) {
            // Unknown ids are skipped and an id listed twice appears twice. The list holds the
            // item objects themselves, so a count changed through it changes the store.
            ShopItem item = ItemUtil.findItem(ids[i]);
            if (item != null && (mode != 2 || item.count > 0)) {
                list.addElement(item);
            }
        }
    }
}
