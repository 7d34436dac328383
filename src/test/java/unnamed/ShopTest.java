/*
 * Drives the shop screen through the game harness and checks what each purchase or sale leaves
 * behind. Each test starts a fresh game and opens a shop by running a command array: "shop" then
 * "1" followed by item ids builds a buy list, and "shop" then "0" lists the items owned. Rows are
 * picked with key presses. The tests then read money, item counts, dialog text and event flags
 * from the shared host. The expected values assume a new game starts with 500 money.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The shop over the map: buying, no room, triggers, too little money, selling, leaving. */
public class ShopTest {
    /**
     * Re-read from Game.host after each new game, so no test sees a previous test's host.
     */
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        Game.newGame();
        host = Game.host;
    }

    /**
     * Two frames let the screen switch finish; the assertion fails the test early if the command
     * did not open a shop.
     */
    private void open(String[] command) {
        Game.run(command);
        Game.frames(2);
        assertTrue(host.current instanceof ShopScreen);
    }

    /** Picks a row of the list and answers yes. */
    private void confirm(int row) {
        // DOWN presses move the highlight from the top row, the first FIRE picks the row, one
        // frame lets the question appear, and the second FIRE answers it.
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.frames(1);
        Game.press(Game.FIRE);
        Game.frames(2);
    }

    @Test
    public void buyingTakesTheMoneyAndAddsTheItem() {
        // The list is items 1, 2 and 3, so row 0 is item 1 (price 50) and row 2 is item 3 (price
        // 20): 500 - 50 - 20 = 430.
        open(new String[]{"shop", "1", "1", "2", "3"});
        confirm(0);
        confirm(2);
        assertEquals(500 - 50 - 20, host.ui.money);
        assertEquals(1, ItemUtil.findItem(1).count);
        assertEquals(1, ItemUtil.findItem(3).count);
    }

    @Test
    public void noRoomKeepsTheMoneyAndSaysSo() {
        // A count already at MAX_COUNT leaves no room for one more.
        ItemUtil.findItem(1).count = ResourceLoader.MAX_COUNT;
        open(new String[]{"shop", "1", "1"});
        confirm(0);
        assertEquals(500, host.ui.money);
        assertEquals(GameUtil.texts[16], host.ui.dialog.text);
    }

    @Test
    public void aBuyTriggerRunsItsEventInstead() {
        // Item 5 carries a buy trigger, so picking it sets event 31 instead of charging or adding.
        open(new String[]{"shop", "1", "5"});
        confirm(0);
        assertEquals(500, host.ui.money);
        assertEquals(0, ItemUtil.findItem(5).count);
        assertTrue(GameRegistry.isEventSet(31));
    }

    @Test
    public void tooLittleMoneyOffersAnSmsThatIsRefused() {
        // 10 money is below item 4's price, which leads to the info text and the SMS question.
        host.ui.money = 10;
        open(new String[]{"shop", "1", "4"});
        confirm(0);
        // the info, then yes to the SMS question, then the answer
        for (int i = 0; i < 20 && !host.ui.dialog.text.startsWith("Gửi tin nhắn SMS không thành công"); i++) {
            Game.press(Game.FIRE);
            Game.frames(1);
        }
        assertTrue(host.ui.dialog.text.startsWith("Gửi tin nhắn SMS không thành công"));
        // A result of 0 records the refused send.
        assertEquals(0, host.ui.result);
        Game.dismissAll();
        assertEquals(10, host.ui.money);
    }

    @Test
    public void sellingPaysHalfAndDropsSoldOutItems() {
        // Two owned items give a sell list of two rows.
        ItemUtil.findItem(1).count = 1;
        ItemUtil.findItem(3).count = 2;
        open(new String[]{"shop", "0"});
        ShopScreen shop = (ShopScreen) host.current;
        assertEquals(2, shop.items.size());
        confirm(0);
        // Item 1 costs 50 to buy and sells for half: 500 + 25 = 525.
        assertEquals(500 + 25, host.ui.money);
        assertEquals(0, ItemUtil.findItem(1).count);
        // The sold-out item leaves the list, and the remaining row is the same item 3 object.
        assertEquals(1, shop.items.size());
        assertSame(ItemUtil.findItem(3), shop.items.elementAt(0));
    }

    @Test
    public void aSellTriggerRunsItsEventInstead() {
        // Item 4 carries a sell trigger, so selling it sets event 30 and keeps both the item and
        // the money.
        ItemUtil.findItem(4).count = 1;
        open(new String[]{"shop", "0"});
        confirm(0);
        assertEquals(500, host.ui.money);
        assertEquals(1, ItemUtil.findItem(4).count);
        assertTrue(GameRegistry.isEventSet(30));
    }

    @Test
    public void backReturnsToTheMap() {
        open(new String[]{"shop", "1", "1"});
        // SOFT_RIGHT leaves the shop and puts screenState back to 4 on the map.
        Game.press(Game.SOFT_RIGHT);
        Game.frames(1);
        assertSame(host.world, host.current);
        assertEquals(4, host.ui.screenState);
    }
}
