package unnamed;

import Engine.Midlet;

// PlayerController.java — Player-controlled actor (4 directions). / 玩家角色控制器（4方向移动）。
public final class PlayerController extends BaseController {
    /**
     * Only hands the host to the base controller; all per-tick behaviour is in the overrides
     * below.
     */
    public PlayerController(GameCanvas host) { super(host); }

    /**
     * Clears any pending turn-around and marks the actor as settled. Exceptions are swallowed so
     * the base onEnter still runs even if the refresh fails.
     */
    public final boolean onEnter(Sprite actor) {
        try { actor.flipped = false; actor.settled = true; host.refresh(); } catch (Exception e) {}
        return super.onEnter(actor);
    }

    /**
     * Runs once per tick. Input is ignored while the level has pending entries, the actor has a
     * frame set, the host is busy, or a transition is running.
     */
    public final void updateActor(Sprite actor) {
        if (host.level.frames.count > 0) return;
        if (actor.frameSet) return;
        if (host.busy) return;
        if (host.transition != 0) return;

        // A queued flip reverses the facing instead of reading keys: (direction + 2) % 4 turns 0
        // into 2 and 3 into 1. The flag is cleared so the reversal happens only once.
        if (actor.flipped) {
            actor.action = 1;
            actor.direction = (byte) ((actor.direction + 2) % 4);
            actor.flipped = false;
        } else {
            // An invisible actor reads no keys, so it neither turns nor walks.
            if (!actor.visible) return;
            actor.action = 1;

            // Keys 5 and 6 open the menu phase only for the actor of kind 0. The key is consumed
            // so the same press is not read again next tick.
            if (KeyInput.isPressed(5, false) && actor.kind == 0) {
                actor.action = 0;
                KeyInput.consume();
                host.setState(1);
            } else if (KeyInput.isPressed(6, false) && actor.kind == 0) {
                actor.action = 0;
                KeyInput.consume();
                host.setState(1);
                // Each entry holds four space-separated fields, the last one ending at ';'.
                for (int n = 100; n < 120; n++) {
                    String entry = Midlet.getProperty("SMS-Intro" + n);
                    if (entry == null) break;
                    host.state.smsOffer.count += 1;
                    // 32 is the space character and 59 is ';'. For example, "a b c d;" splits into
                    // "a", "b", "c" and "d".
                    int first = entry.indexOf(32);
                    int second = entry.indexOf(32, first + 1);
                    int third = entry.indexOf(32, second + 1);
                    int end = entry.indexOf(59);
                    String part1 = entry.substring(0, first);
                    String part2 = entry.substring(first + 1, second);
                    String part3 = entry.substring(second + 1, third);
                    String part4 = entry.substring(third + 1, end);
                    host.state.smsOffer.lines.addElement(new String[]{part1, part2, part3, part4});
                }
                host.state.smsOffer.lineIndex = 0;
                host.state.smsOffer.charIndex = 0;
                host.state.smsOffer.speed = 10;
                host.state.smsOffer.open(8);
            } else if (KeyInput.isPressed(0, false)) {
                // Direction keys only set the facing; action stays 1, so the walking branch at the
                // end of this method runs for them.
                actor.direction = 0;
            } else if (KeyInput.isPressed(1, false)) {
                actor.direction = 1;
            } else if (KeyInput.isPressed(2, false)) {
                actor.direction = 2;
            } else if (KeyInput.isPressed(3, false)) {
                actor.direction = 3;
            } else if (KeyInput.isPressed(4, false)) {
                // Key 4 interacts with an orthogonally adjacent sprite that "still2" controls. That
                // sprite is turned to face the actor, which is the opposite of the actor's facing:
                // a sprite above (tileY - 1) is turned to 2 while the actor shows frame 0.
                actor.action = 0;
                KeyInput.consume();
                for (int i = 0; i < host.state.world.sprites.size(); i++) {
                    Sprite other = (Sprite) host.state.world.sprites.elementAt(i);
                    if (((actor.tileX == other.tileX && actor.tileY - 1 == other.tileY)
                        || (actor.tileX + 1 == other.tileX && actor.tileY == other.tileY)
                        || (actor.tileX == other.tileX && actor.tileY + 1 == other.tileY)
                        || (actor.tileX - 1 == other.tileX && actor.tileY == other.tileY))
                        && other.controller == ItemUtil.lookup("still2")) {
                        if (actor.tileX == other.tileX && actor.tileY - 1 == other.tileY) {
                            host.turnActor(other.kind, 2);
                            actor.setAnimIndex((byte) 0);
                        } else if (actor.tileX + 1 == other.tileX && actor.tileY == other.tileY) {
                            host.turnActor(other.kind, 3);
                            actor.setAnimIndex((byte) 1);
                        } else if (actor.tileX == other.tileX && actor.tileY + 1 == other.tileY) {
                            host.turnActor(other.kind, 0);
                            actor.setAnimIndex((byte) 2);
                        } else if (actor.tileX - 1 == other.tileX && actor.tileY == other.tileY) {
                            host.turnActor(other.kind, 1);
                            actor.setAnimIndex((byte) 3);
                        }
                    }
                }
            } else {
                actor.action = 0;
            }
        }

        // Action 0 means the actor is standing this tick. Item keys are read only in world mode 0
        // and only for the actor of kind 0.
        if (actor.action == 0) {
            actor.setAnimSpeed(actor.baseSpeed);
            if (host.state.world.menuState == 0 && actor.kind == 0) {
                int itemTrigger = -1;
                // Key 6 fires the selected item. Keys 7 to 12 fire item slots 0 to 5, and -1 means
                // no item key was pressed.
                if (KeyInput.isPressed(6, false)) {
                    itemTrigger = host.selectedItem;
                } else if (KeyInput.isPressed(7, false)) {
                    itemTrigger = host.itemSlots[0];
                } else if (KeyInput.isPressed(8, false)) {
                    itemTrigger = host.itemSlots[1];
                } else if (KeyInput.isPressed(9, false)) {
                    itemTrigger = host.itemSlots[2];
                } else if (KeyInput.isPressed(10, false)) {
                    itemTrigger = host.itemSlots[3];
                } else if (KeyInput.isPressed(11, false)) {
                    itemTrigger = host.itemSlots[4];
                } else if (KeyInput.isPressed(12, false)) {
                    itemTrigger = host.itemSlots[5];
                }
                if (itemTrigger != -1) {
                    KeyInput.consume();
                    // The item id is passed to the script as a decimal string, for example
                    // {"trigger", "3"}.
                    String[] act = { "trigger", "" + itemTrigger };
                    host.addCommand(act, false);
                }
                return;
            }
        } else {
            // Walking: the animation row follows the direction and the speed gets frameBase added.
            // Clearing settled marks a step in progress, which onArrive or onBump sets
            // back.
            actor.setAnimIndex(actor.direction);
            actor.setAnimSpeed((byte)(GameConstants.frameBase + actor.baseSpeed));
            actor.settled = false;
        }
    }

    /**
     * Called when a step is blocked. The actor stops, and a blocking sprite that is not under the
     * "still2" controller is turned to face back toward the actor. Always returns false.
     */
    public final boolean onBump(Sprite actor, int blockLayer) {
        actor.settled = true;
        actor.setAnimSpeed(actor.baseSpeed);
        if (blockLayer >= 0
            && host.state.world.findSprite(blockLayer) != null
            && host.state.world.findSprite(blockLayer).controller
                != ItemUtil.lookup("still2")) {
            host.turnActor(blockLayer, (actor.direction + 2) % 4);
        }
        return false;
    }
    public final void onArrive(Sprite actor) {
        // The settled flag makes this run once per arrival. Keys are consumed on a trigger cell so
        // a held key does not act again straight after the trigger.
        if (actor.settled) return;
        actor.settled = true;
        if (host.hasTrigger(actor.tileX, actor.tileY)) KeyInput.consume();
    }
}
