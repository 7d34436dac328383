/*
 * Draws the shop over the world view using a paged menu. Page 1 lists ShopItems with their price
 * when buying, or their remaining stock when selling. Page 2 offers two options that confirm or
 * cancel the trade. The static buyMode selects buying or selling for every load, paint and update.
 * load must run before paint or update, because it creates the menu and icon that both use, and
 * release clears them. Items whose trigger pairs match the current mode hand the trade to a script
 * trigger instead of changing money or stock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends AnimatedLayer implements Paintable {

    /**
     * Static, so it is shared by every shop instance and must be set before load.
     */
    public static boolean buyMode = true;
    private Sprite2 icon;
    private Vector tempItems = null;
    public Vector items = new Vector();
    private Menu menu = null;
    private static final short[] sortKeys = {
        0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14
    };

    public final boolean paintItem(Graphics graphics, Object obj, int x, int y) {
        graphics.setClip(0, 0, 240, 320);

        // Vertically centres the 11-pixel digits and the 12-pixel icon in a row of paddedBase−2
        // pixels. For example, paddedBase 20 gives a row of 18 and an offset of 3 for both.
        int numberOffset = Math.abs(Layout.paddedBase - 2 - 11) / 2;
        int iconOffset = Math.abs(Layout.paddedBase - 2 - 12) / 2;
        if (menu.page == 1) {
            ShopItem trade = (ShopItem) obj;
            int[] result = GameUtil.drawItemLabel(graphics, x, y, trade);
            int maxpriceSpace = buyMode ? 40 : 21;
            // Centres the name in the space left after the price column and scroll bar, with
            // result[2] from drawItemLabel added back. For example, buying with scroll bar 4,
            // result[2] 0 and a name 60 wide gives (180−44−60)/2 = 38.
            int left = (180 - (maxpriceSpace + menu.scrollBarWidth() - result[2]) - GameUtil.textWidth(trade.name)) / 2;
            GameUtil.drawText(graphics, trade.name, x + left, y);

            int price = 0;
            int iconSpace = 0;
            if (buyMode) {
                price = trade.price;
                iconSpace = 12;
                icon.draw(graphics, 0, x + (180 - menu.scrollBarWidth() - icon.getWidth() - 1), y + iconOffset);
            } else {
                // When selling, the number shown is the stock not held by reserved. It is
                // clamped at 0 below.
                price = trade.count - trade.reserved;
            }
            if (price < 0) {
                price = 0;
            }
            // The number ends iconSpace pixels short of the right edge, so in buy mode it sits to
            // the left of the coin icon.
            GameUtil.drawNumber(graphics, "system_11", x + (180 - menu.scrollBarWidth() - iconSpace), y + numberOffset, price, !buyMode, false);

            return true;
        }

        return false;
    }

    /**
     * Sorts the items, then removes each one whose whole count is reserved. The index steps back
     * after a removal so that the element shifted into slot i is also checked.
     */
    private void removeSoldOut() {
        ResourceLoader.sortItems(sortKeys, items, 2);
        for (int i = 0; i < items.size(); i++) {
            ShopItem trade = (ShopItem) items.elementAt(i);
            if (trade.count == trade.reserved) {
                items.removeElementAt(i--);
            }
        }
    }

    public final void paint(Graphics graphics) {
        // The world is always drawn first. While a dialog is showing, nothing of the shop is drawn
        // over it.
        gameState.world.paint(graphics);
        if (!gameState.ui.dialog.isHidden()) {
            return;
        }
        if (menu.page != 2) {
            menu.paint(this, graphics, 7, 180);
        } else {
            menu.paint(this, graphics, 2, -1);
        }
        GameUtil.drawFrame(graphics, 141, 5, 96, 18, GameUtil.frameColors);
        GameUtil.drawNumber(graphics, "system_11", 221, 9, gameState.ui.money, false, false);
        if (icon != null) {
            icon.draw(graphics, 0, 223, 7);
        }
    }

    public final void load() {
        try {
            tempItems = new Vector();
            // Page 1 is the item list and page 2 is the confirm page with the options from
            // texts[14] and texts[15]. Slot 0 is unused.
            menu = new Menu(new Vector[]{null, items, tempItems});
            menu.showIcons = true;

            icon = new Sprite2("/system/12.png", 12, 12);

            GameConstants.buildOptions(tempItems, new String[]{GameUtil.texts[14], GameUtil.texts[15]}, null, null);
            menu.reset();

            if (!buyMode) {
                // When selling, fully reserved items are removed before the list is first shown.
                removeSoldOut();
            }
        } catch (Exception ex) {
            GameUtil.log("S_Shop err:" + ex);
        }
    }

    public final void release() {
        tempItems = null;
        menu = null;
        icon = null;
    }

    public final void update() {
        if (!gameState.ui.dialog.isHidden()) {
            return;
        }
        int index = menu.getResult();

        if (menu.page == 1) {
            // Back
            if (index == 3) {
                gameState.ui.setState(4);
            }

        } else if (menu.page == 2) {
            // OK
            if (index == 2) {
                // Only the first confirm option trades. Either option returns to the list page
                // through nextPage = 1.
                if (menu.index == 0) {
                    // The item being traded is the last entry of menu.selection.
                    ShopItem trade = (ShopItem) menu.selection.elementAt(menu.selection.size() - 1);

                    if (buyMode) {
                        if (gameState.ui.money >= trade.price) {

                            // A matching trigger queues a script and returns to the list, leaving
                            // money and stock unchanged.
                            if (handleTrigger(trade, true)) {
                                menu.nextPage = 1;
                                return;
                            }

                            if (!ResourceLoader.addItem(trade.id, 1)) {
                                // Update money if not gift item
                                gameState.ui.money -= trade.price;
                            } else {
                                // add log
                                gameState.ui.showMessage(-1, GameUtil.texts[16], null, true);
                            }

                        } else {
                            // Queued when money is short: a message, a prompt, then nested if/end
                            // blocks on result. One branch runs sendmsg and adds 50000 money; the
                            // other shows a failure message.
                            gameState.ui.addCommand(new String[]{"info", "Là không đủ, xin vui lòng quay trở lại!"}, false);
                            gameState.ui.addCommand(new String[]{"ptext", "1", "41"}, false);
                            gameState.ui.addCommand(new String[]{"if", "result=1"}, false);
                            gameState.ui.addCommand(new String[]{"sendmsg", "21", "1", "0"}, false);
                            gameState.ui.addCommand(new String[]{"if", "result=1"}, false);
                            gameState.ui.addCommand(new String[]{"info", "Gửi! \\ N nhận được 50.000 vàng"}, false);
                            gameState.ui.addCommand(new String[]{"money", "50000"}, false);
                            gameState.ui.addCommand(new String[]{"end"}, false);
                            gameState.ui.addCommand(new String[]{"if", "result=0"}, false);

                            gameState.ui.addCommand(new String[]{"info", "Gửi tin nhắn SMS không thành công \\ n không thể trở về!"}, false);
                            gameState.ui.addCommand(new String[]{"end"}, false);

                            gameState.ui.addCommand(new String[]{"end"}, false);
                        }
                    } else {
                        // Sell mode
                        if (handleTrigger(trade, false)) {
                            menu.nextPage = 1;
                            return;
                        }

                        // Selling pays half the price using integer division, so a price of 25
                        // pays 12. removeSoldOut then drops the item if its stock is used up.
                        gameState.ui.money += trade.price / 2;
                        ResourceLoader.addItem(trade.id, -1);
                        // Reload shop
                        removeSoldOut();
                    }
                }
                menu.nextPage = 1;
            }
        }
    }

    public final boolean isOpaque(Graphics graphics) {
        return true;
    }

    public final boolean drawMenuItems(Graphics graphics) {
        return false;
    }

    /**
     * triggers holds (kind, id) pairs. Kind 65 applies when buying and kind 66 when selling. The
     * first matching pair queues a trigger command with that id and returns true, and the
     * remaining pairs are ignored.
     */
    private boolean handleTrigger(ShopItem item, boolean buying) {
        if (item.triggers != null) {
            // Handle trigger
            for (int s = 0; s < item.triggers.length; s += 2) {
                if (item.triggers[s] == 65 && buying || item.triggers[s] == 66 && !buying) {
                    gameState.ui.addCommand(new String[]{"trigger", item.triggers[s + 1] + ""}, true);
                    return true;
                }
            }
        }
        return false;
    }
}
