/*
 * Runs one timed screen effect or script dialog at a time: wipes, bands, letterbox bars, blinds,
 * colour fades, a white flash, a notice screen with music, and a choice menu built from script
 * lines. start picks the type and seeds the shared fields posX, posY and extent, whose meaning
 * differs per type, and raises the ui busy and lock counts unless the type is 8. update advances
 * those fields on each call, and most types stop once both their own condition and a minimum frame
 * count from durations are met. render draws the current state and, on its first call after the
 * run stops, drops the menu, lowers the counts and sets the type back to -1, so both must keep
 * being called until then.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Effect {
    private GameHost game;
    /**
     * Set by start and cleared only by update; while it is set, start ignores new requests, and
     * render's cleanup waits for it to fall.
     */
    private boolean running;
    /**
     * Fifteen per-slot levels handed to GameConstants.drawBlinds for types 6 and 8, reset by start
     * to all 0 or all 16.
     */
    private int[] fadeLevels;
    public static int[] dialogParams;
    /**
     * -1 while idle, and render draws nothing then. It keeps the finished type until render's
     * cleanup, so getEffectType still reports it for one more render call.
     */
    private int effectType;
    /**
     * Counts update calls since start; for types 0 to 8 it is compared, before incrementing,
     * against durations.
     */
    private int frameCount;
    /**
     * The Menu built by type 20; render nulls it once the run ends.
     */
    private Object content;
    private Object currentItem;
    /**
     * Menu entries: ShopItem for variants 0, 5, 2, 4 and -1, plain strings for variants 1 and 3.
     */
    private Vector entries;
    /**
     * One ScriptLine per kept script argument, holding its text and its original argument
     * position; the vector is kept between runs and emptied at the start and end of each dialog.
     */
    private Vector lines;
    /**
     * 255 for every type except 20, where it is the number in the second expanded argument and
     * picks how the other arguments are read.
     */
    private int variant;
    /**
     * Music to restore when type 4 ends; -1 until a type 4 run saves it.
     */
    private int savedTrack;
    private int savedLoops;
    /**
     * Minimum update calls for types 0 to 8, by index. A run can end on the call where frameCount
     * reaches the entry, so 10 means the 11th update at the earliest. Types 10 and 20 lie past the
     * end and never consult it.
     */
    private int[] durations;
    /**
     * posX, posY and extent mean different things per type: hole centre and half-size for 0 and 1,
     * band edges for 2 and 3, mode and target bar height for 5, blinds direction and frame for 6
     * and 8, current level, target level and step for 7, flash step for 10, and entry kind and
     * force-show flag for 20.
     */
    private int posX;
    private int posY;
    private int extent;
    /**
     * Type 7 only: 0 while still stepping toward the target, 1 once it is reached.
     */
    private int stage;
    /**
     * Type 7 only: 0 steps posX down, 1 steps it up.
     */
    private int direction;

    /**
     * effectType starts at -1 so render draws nothing before the first start.
     */
    public Effect(GameHost game) {
        this.fadeLevels = new int[15];
        this.lines = null;
        this.savedTrack = -1;
        this.savedLoops = -1;
        this.durations = new int[]{10, 10, 14, 14, 60, 1, 1, 0, 1};
        this.game = game;
        this.frameCount = 0;
        this.extent = 0;
        this.effectType = -1;
    }

    /**
     * Arms an effect unless one is already running. x and y are read per type, and args is read
     * only by type 20.
     */
    public final void start(int effectType, int x, int y, String[] args) {
        if (this.running) {
            return;
        }
        this.running = true;
        if (effectType != 8) {
            // Type 8 leaves these counts untouched, and render skips the matching decrement for it
            // too, so each run balances them.
            this.game.ui.busyCount++;
            this.game.ui.lockCount++;
        }
        this.frameCount = 0;
        this.variant = 255;
        this.effectType = effectType;
        switch (this.effectType) {
            case 0:
                this.posX = x;
                this.posY = y;
                // Type 0 closes a square hole from a half-size of 320 by 16 per update; type 1
                // opens one from 0.
                this.extent = 320;
                return;
            case 1:
                this.posX = x;
                this.posY = y;
                this.extent = 0;
                return;
            case 2:
                // Type 2 grows a black band downward from the top by 24 per update; type 3 starts
                // with a full-screen band and moves its top edge down, uncovering the screen.
                this.posX = 0;
                this.posY = 0;
                return;
            case 3:
                this.posX = 0;
                this.posY = 320;
                return;
            case 4:
                // Saves the playing music so update can restore it after the 60-frame hold;
                // meanwhile render shows a black screen with texts[0] in white.
                this.savedTrack = this.game.music.track;
                this.savedLoops = this.game.music.loops;
                this.game.music.play(2, 1);
                break;
            case 5:
                this.posX = x;
                // posY is always 5 here, so the guard never fires: 5 / 2 = 2 and 2 * 24 = 48. The
                // bars therefore grow from 0 to 48 when x is 1. Otherwise they start at 48 and
                // shrink, and showTopBars is cleared.
                this.posY = 5;
                if (this.posY <= 1) {
                    this.posY = 2;
                }
                this.posY /= 2;
                this.posY *= 24;
                if (this.posX == 1) {
                    this.extent = 0;
                    return;
                }
                this.extent = this.posY;
                this.game.world.showTopBars = false;
                return;
            case 6:
            case 8:
                this.posX = x;
                this.posY = 0;
                // Type 8 differs from 6 only in leaving the ui counts alone.
                this.extent = 0;
                if (this.posX == 1) {
                    // Starting fade levels handed to drawBlinds: all 0 when x is 1, otherwise all
                    // 16.
                    for (int i = 0; i < this.fadeLevels.length; i++) {
                        this.fadeLevels[i] = 0;
                    }
                    return;
                }
                for (int i = 0; i < this.fadeLevels.length; i++) {
                    this.fadeLevels[i] = 16;
                }
                return;
            case 7:
                if (this.game.world.showOverlay && GameConstants.fadeLevel == x) {
                    break;
                }
                // y becomes the step added to or taken from posX on each update.
                this.extent = y;
                this.stage = 0;
                // Direction 0 steps posX down toward x. Direction 1 steps up from fadeLevel,
                // and only that branch records x as lastPosition.
                if (x < GameConstants.lastPosition) {
                    this.posX = GameConstants.lastPosition;
                    this.posY = x;
                    this.direction = 0;
                } else {
                    this.posX = GameConstants.fadeLevel;
                    this.posY = x;
                    this.direction = 1;
                    GameConstants.lastPosition = x;
                }
                this.game.world.showOverlay = false;
                return;
            case 10:
                // -1 so a render before any update keeps the black colour set at the top of
                // render; update then walks posX through 0 to 3 for black, white, black, white.
                this.posX = -1;
                return;
            case 20:
                this.content = new Menu();
                this.entries = new Vector();
                if (this.lines == null) {
                    this.lines = new Vector();
                } else {
                    this.lines.removeAllElements();
                }
                // Type 20 treats each arg as one script line; prefixed lines are filtered or
                // substituted before expansion.
                int length = args.length;
                for (int i = 0; i < length; i++) {
                    // "event[" and "chr[" are only honoured at the very start of a line.
                    if (args[i].indexOf("event[") != -1 && args[i].indexOf("event[") == 0) {
                        int indexOf;
                        // The code ends one character before ':'. For example, "event[12]:Hi"
                        // checks "12" and keeps "Hi". A line failing GameRegistry.isEventSet is
                        // dropped.
                        if ((indexOf = args[i].indexOf(":")) != -1 && GameRegistry.isEventSet(Util.toInt(args[i].substring("event[".length(), indexOf - 1)))) {
                            ScriptLine line = new ScriptLine(args[i].substring(indexOf + 1, args[i].length()), i);
                            this.lines.addElement(line);
                        }
                    } else if (args[i].indexOf("chr[") != -1 && args[i].indexOf("chr[") == 0) {
                        int openBracket = args[i].indexOf("[");
                        int closeBracket = args[i].indexOf("]");
                        // "chr[n]" is replaced by ui.names[n]. A non-numeric n throws
                        // NumberFormatException.
                        int parsed = Integer.parseInt(args[i].substring(openBracket + 1, closeBracket));
                        String text = this.game.ui.names[parsed];
                        ScriptLine line = new ScriptLine(text, i);
                        this.lines.addElement(line);
                    } else {
                        ScriptLine line = new ScriptLine(args[i], i);
                        this.lines.addElement(line);
                    }
                }
                // Rebuilds args from the kept lines so later indices skip dropped event lines; if
                // every line was dropped, the original args stay.
                if (this.lines.size() > 0) {
                    args = new String[this.lines.size()];
                    for (int i = 0; i < args.length; i++) {
                        Object obj;
                        if ((obj = this.lines.elementAt(i)) instanceof ScriptLine) {
                            args[i] = ((ScriptLine) obj).text;
                        } else {
                            args[i] = (String) obj;
                        }
                    }
                    length = args.length;
                }
                for (int i = 0; i < length; i++) {
                    args[i] = GameConstants.expandText(args[i]).toString();
                }
                this.variant = Util.toInt(args[1]);
                // Variants 0 and 5 read each arg from the third on as an item id.
                if (this.variant == 0 || this.variant == 5) {
                    this.posX = 0;
                    for (int i = 0; i < length - 2; i++) {
                        ShopItem item = ItemUtil.findItem(Util.toInt(args[i + 2]));
                        this.entries.addElement(item);
                    }
                } else if (this.variant == 1 || this.variant == 3) {
                    this.posX = 1;
                    // Variants 1 and 3 list the remaining lines as text choices; variant 3 holds
                    // its caption in args[2], so its choices start at args[3].
                    int count = length - 2;
                    int offset = 2;
                    if (this.variant == 3) {
                        count--;
                        offset = 3;
                    }
                    for (int k = 0; k < count; k++) {
                        this.entries.addElement(args[k + offset]);
                    }
                } else if (this.variant == 2 || this.variant == 4 || this.variant == -1) {
                    this.posX = 0;
                    int count = 0;
                    int offset = 0;
                    // Pairs of id and count follow: for variant 4 from args[2], for variants 2 and
                    // -1 after the caption. Example, variant 2 with the five args "x", "2", "Cap",
                    // "7", "3": count is (5 - 3) / 2 = 1, giving item 7 with count 3. An odd
                    // leftover arg is dropped by the integer division.
                    if (this.variant == 4) {
                        count = (length - 2) / 2;
                        offset = 2;
                    } else if (this.variant == 2 || this.variant == -1) {
                        count = (length - 3) / 2;
                        offset = 3;
                    }
                    for (int k = 0; k < count; k++) {
                        ShopItem item;
                        (item = new ShopItem(ItemUtil.findItem(Util.toInt(args[(k << 1) + offset])))).count = (byte) Util.toInt(args[(k << 1) + 1 + offset]);
                        this.entries.addElement(item);
                    }
                }
                ((Menu) this.content).setEntries(this.entries);
                // Text choices cannot be dismissed without picking one.
                if (this.posX == 1) {
                    ((Menu) this.content).closable = false;
                }
                // Clears the previous answer; variant -1 never writes one, so it leaves the old
                // value in place.
                if (this.variant != -1) {
                    this.game.ui.selection = -1;
                }
                if (this.variant == 2 || this.variant == 3 || this.variant == -1) {
                    Menu box = (Menu) this.content;
                    String caption = args[2];
                    box.hasCaption = true;
                    box.caption = caption;
                }
                ((Menu) this.content).visible = true;
                ((Menu) this.content).inputEnabled = true;
                // x of 1 sets posY, which makes render force the menu to show.
                if (x == 1) {
                    this.posY = 1;
                } else {
                    this.posY = 0;
                }
                if (dialogParams[0] == 1) {
                    ((Menu) this.content).visible = false;
                    return;
                }
                break;
        }
    }

    /**
     * Turns -1 only after render's cleanup, not at the moment update stops the run.
     */
    public final int getEffectType() {
        return this.effectType;
    }

    public final int getVariant() {
        return this.variant;
    }

    /**
     * The Menu while a type 20 run is live, null before and after.
     */
    public final Object getContent() {
        return this.content;
    }

    /**
     * Advances the running effect by one step. Types 10 and 20 end inside the switch; types 0 to 8
     * end in the timer check below, which also applies each type's own exit condition.
     */
    public final void update() {
        if (!this.running) {
            return;
        }
        switch (this.effectType) {
            case 0:
                // Worked case: extent 320 falls to 144 by the 11th update, when the timer is due,
                // but the run waits until extent drops below 16, which is the 20th update, at 0.
                this.extent -= 16;
                break;
            case 1:
                this.extent += 16;
                break;
            case 2:
                this.posY += 24;
                break;
            case 3:
                this.posX += 24;
                break;
            case 5:
                // Growing bars add 4 until they pass posY; shrinking bars take 4 until they are at
                // or below 0. With posY 48 both finish on the 12th update, at 48 or at 0.
                if (this.posX == 1) {
                    if (this.extent <= this.posY) {
                        this.extent += 4;
                    }
                    break;
                }
                if (this.extent >= 0) {
                    this.extent -= 4;
                }
                break;
            case 6:
            case 8:
                // posY counts blind frames for drawBlinds; the run ends only after render sees
                // drawBlinds return true and sets extent.
                this.posY++;
                break;
            case 7:
                if (this.stage != 1) {
                    int target;
                    // target is 1 when stepping down has reached posY and 2 when stepping up has;
                    // only the upward finish raises the overlay here. Example: direction 1, posX
                    // 0, posY 8, step 2 moves to 2, 4, 6, 8 over four updates, and the fifth sets
                    // stage 1.
                    if ((target = this.posY >= this.posX && this.direction == 0 ? 1 : this.posY <= this.posX && this.direction == 1 ? 2 : 0) == 1) {
                        this.stage = 1;
                    } else if (target == 2) {
                        this.game.world.showOverlay = true;
                        this.stage = 1;
                    }
                    if (this.stage != 1) {
                        if (this.direction == 0) {
                            // Clamping stops posX from overshooting when the step does not divide
                            // the distance, e.g. 8 down to 3 by 2 gives 6, 4, then 3.
                            this.posX -= this.extent;
                            if (this.posX < this.posY) {
                                this.posX = this.posY;
                            }
                            break;
                        } else {
                            this.posX += this.extent;
                            if (this.posX > this.posY) {
                                this.posX = this.posY;
                            }
                        }
                    }
                }
                break;
            case 10:
                this.posX++;
                // After the initial -1, posX goes 0, 1, 2, 3, and the fifth update makes it 4 and
                // stops.
                if (this.posX > 3) {
                    this.running = false;
                }
                break;
            case 20:
                int result;
                // On result 2 the choice is written to ui.selection, except for variant -1; result
                // 2 or 3 ends the run below.
                if ((result = ((Menu) this.content).getResult()) == 2 && this.variant != -1) {
                    if (this.posX == 0) {
                        // Item variants report the chosen ShopItem's id.
                        this.game.ui.selection = ((ShopItem) this.entries.elementAt(((Menu) this.content).index)).id;
                    } else if (this.posX == 1) {
                        int offset = 2;
                        if (this.variant == 3) {
                            offset = 3;
                        }
                        // Text variants look up the chosen line past the leading args and report
                        // its original arg position minus the offset plus 1. Example: variant 1
                        // with args "a", "1", "Yes", "No"; choosing index 1 reads lines[3], whose
                        // index is 3, so selection is 3 - 2 + 1 = 2. Lines dropped by event
                        // filtering keep later choices at their original numbers.
                        this.currentItem = this.lines.elementAt(((Menu) this.content).index + offset);
                        if (this.currentItem instanceof ScriptLine) {
                            this.game.ui.selection = ((ScriptLine) this.currentItem).index - offset;
                            this.game.ui.selection++;
                        } else {
                            this.game.ui.selection = ((Menu) this.content).index + 1;
                        }
                    }
                }
                if (result != 2 && result != 3) {
                    break;
                }
                // Returns before the timer check, since type 20 has no durations entry.
                this.lines.removeAllElements();
                this.running = false;
                return;
        }
        // frameCount++ compares the old count, so a duration of n lets the timer fire from the
        // (n+1)th update on; each case then either returns, to check again next update, or falls
        // through to stop.
        if (this.effectType != -1 && this.effectType < this.durations.length && this.frameCount++ >= this.durations[this.effectType]) {
            switch (this.effectType) {
                case 0:
                    if (this.extent >= 16) {
                        return;
                    }
                    break;
                case 4:
                    // Restores the music saved by start.
                    this.game.music.play(this.savedTrack, this.savedLoops);
                    break;
                case 5:
                    // Bars hold until fully grown or fully gone; full bars also set showTopBars.
                    if (this.extent < this.posY && this.posX == 1) {
                        return;
                    }
                    if (this.extent >= this.posY && this.posX == 1) {
                        this.game.world.showTopBars = true;
                    }
                    if (this.extent > 0 && this.posX == 0) {
                        return;
                    }
                    break;
                case 6:
                case 8:
                    // render sets extent to 1 when the blinds finish.
                    if (this.extent == 0) {
                        return;
                    }
                    break;
                case 7:
                    // The duration is 0, so this runs on every update and only the stage gates the
                    // end.
                    if (this.stage == 0) {
                        return;
                    }
                    // The reached level becomes the shared fadeLevel; level 0 means no overlay.
                    if ((GameConstants.fadeLevel = this.posY) == 0) {
                        this.game.world.showOverlay = false;
                        break;
                    } else {
                        this.game.world.showOverlay = true;
                        break;
                    }
            }
            this.running = false;
        }
    }

    /**
     * Draws the current effect in black unless a case sets another colour. After drawing, it runs
     * the cleanup for a run that update has stopped, so the last state is drawn once more before
     * the type resets.
     */
    public final void render(Graphics graphics) {
        if (this.effectType == -1) {
            return;
        }
        graphics.setColor(0);
        switch (this.effectType) {
            case 0:
            case 1:
                // With fading on, types 0 and 1 fill the whole screen at a level taken from the
                // frame count instead of drawing the hole: type 0 rises with frameCount, type 1
                // falls from durations[1].
                if (GameConstants.fading) {
                    if (this.effectType == 0) {
                        GraphicsUtil.fillBackground(graphics, 0, this.frameCount);
                        break;
                    } else {
                        GraphicsUtil.fillBackground(graphics, 0, this.durations[1] - this.frameCount);
                        break;
                    }
                } else {
                    // Four black rectangles frame a clear square of half-size extent around (posX,
                    // posY) on the 240 by 320 screen: left strip, right strip, then above and
                    // below the square. With extent 0 the whole screen is covered.
                    graphics.fillRect(0, 0, this.posX - this.extent, 320);
                    graphics.fillRect(this.posX + this.extent, 0, 240 - this.posX - this.extent, 320);
                    graphics.fillRect(this.posX - this.extent, 0, this.extent << 1, this.posY - this.extent);
                    graphics.fillRect(this.posX - this.extent, this.posY + this.extent, this.extent << 1, 320 - this.posY - this.extent);
                    break;
                }
            case 2:
            case 3:
                // Type 2 fills from 0 down to posY; type 3 fills from posX down to posY, which is
                // 320.
                graphics.fillRect(0, this.posX, 240, this.posY - this.posX);
                break;
            case 4:
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                // Centres texts[0] horizontally and uses Layout.limit for the vertical offset.
                GameUtil.drawText(graphics, GameUtil.texts[0], (240 - GameUtil.textWidth(GameUtil.texts[0])) / 2, (320 - Layout.limit) / 2);
                break;
            case 5:
                graphics.fillRect(0, 0, 240, this.extent);
                graphics.fillRect(0, 320 - this.extent, 240, this.extent);
                break;
            case 6:
            case 8:
                // Passes whether the blinds run in reverse (posX 1) and the current frame; a true
                // return marks them finished for update.
                if (GameConstants.drawBlinds(graphics, this.posX == 1, this.posY, this.fadeLevels)) {
                    this.extent = 1;
                }
                break;
            case 7:
                // The fade fills the screen in GameConstants.fillColor at level posX until the
                // overlay takes over.
                if (!this.game.world.showOverlay) {
                    graphics.setColor(GameConstants.fillColor[0], GameConstants.fillColor[1], GameConstants.fillColor[2]);
                    GraphicsUtil.fillBackground(graphics, 0, this.posX);
                    break;
                }
                break;
            case 10:
                switch (this.posX) {
                    case 0:
                        graphics.setColor(0);
                        break;
                    case 1:
                        graphics.setColor(16777215);
                        break;
                    case 2:
                        graphics.setColor(0);
                        break;
                    case 3:
                        graphics.setColor(16777215);
                        break;
                }
                // Resets the clip so the flash covers the full screen.
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                break;
            case 20:
                // posY is 1 when start got an x of 1.
                if (this.posY == 1) {
                    ((Menu) this.content).forceShow = true;
                }
                ((Menu) this.content).draw(this.game.world, graphics, dialogParams[1], dialogParams[2], dialogParams[3], dialogParams[4], dialogParams[5]);
                break;
        }
        // Runs once per finished run, since effectType then becomes -1 and later calls return at
        // the top.
        if (!this.running) {
            if (this.entries != null) {
                this.entries.removeAllElements();
            }
            this.entries = null;
            this.content = null;
            if (this.effectType != 8) {
                this.game.ui.busyCount--;
                this.game.ui.lockCount--;
            }
            this.effectType = -1;
        }
    }

    static {
        // Entry 0 hides the dialog when it is 1. Entries 1 to 5 are passed straight to
        // Menu.draw.
        dialogParams = new int[]{0, 7, -1, -1, -1, -1};
    }
}
