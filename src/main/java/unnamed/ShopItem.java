package unnamed;

/**
 * An item from /item.bin, with how many the player holds (count) and how many of those can't be
 * sold (reserved). triggers holds (kind, event) pairs: kind 65 runs the event instead of a
 * purchase, kind 66 instead of a sale.
 */
public final class ShopItem {
    public int id;
    public String name;
    public int price;
    public int count;
    public int reserved;
    public int[] triggers;
    public int iconId;
    public int altIconId;

    public ShopItem() {
    }

    public ShopItem(ShopItem item) {
        this.id = item.id;
        this.name = item.name;
        this.price = item.price;
        this.count = item.count;
        this.reserved = item.reserved;
        // The trigger array is shared, not copied: changing an entry through one item changes it
        // in the other.
        this.triggers = item.triggers;
        this.iconId = item.iconId;
        this.altIconId = item.altIconId;
    }
}
