package unnamed;

import Engine.Midlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game core: the script command queue and what the commands change (money, memory, names,
 * party, items, event flags), the dialog box and the running effect. A command is a String[]
 * {name, args...}; it stays at the head of the queue until it is done, so level.isReady() is true
 * only when nothing is queued or waiting. Event scripts are /event/N.txt, one command a line,
 * arguments split at spaces, "quoted text" kept whole.
 *
 * Commands: trigger N; info text [layout [lines [who [icon]]]] (layout 2 is a box in the middle
 * of the screen); ptext a n (text n, a yes/no choice when a is 1, yes giving result 1); choose who
 * text a|b (the answer's number from 0 in answerState); if condition ... end; sendmsg id [count];
 * money n; state member (-1 for all: restores the party); set mem[n]=x or chr[n]=x; effect type
 * [x [y]]; shop 1 id... (buy) or shop 0 (sell); newgame; map (back to a running game).
 */
public final class GameCanvas {
    /** /news: text, url and image of each entry in turn; null when there is none. */
    public static Vector news;
    public static boolean loading;

    public GameHost state;
    public Level level = new Level();
    public RichTextItem dialog;
    public Effect effect;
    public int screenState;
    public int gameMode;
    public int money;
    public int result;
    public int selection;
    public int answerState;
    public int[] memory = new int[100];
    public String[] names = new String[20];
    public Vector party = new Vector();
    public int busyCount;
    public int lockCount;
    public boolean busy;
    public int transition;
    public boolean hidden;
    public int[] bgColor = new int[3];
    /** The events of the toolbar's three middle zones (index 1..3). */
    public int[] triggerIds = {-1, 101, 102, 103};
    /** The items of the item keys; a key runs the event numbered as its item. */
    public int[] itemSlots = {-1, -1, -1, -1, -1, -1};
    public int selectedItem = -1;
    private ExpressionEvaluator evaluator;
    private boolean started;
    private int insertAt;

    public GameCanvas(GameHost state) {
        this.state = state;
        this.dialog = new RichTextItem(this);
        this.effect = new Effect(state);
        this.evaluator = new ExpressionEvaluator(state);
        for (int i = 0; i < this.names.length; i++) {
            this.names[i] = "";
        }
    }

    /** Queues a command; now puts it before those queued (after the one running). */
    public final void addCommand(String[] command, boolean now) {
        if (now) {
            // insertAt is 1 while a command runs, so commands added now go right after the running
            // head. Incrementing it keeps several of them in the order they were added: an event's
            // lines land at 1, 2, 3.
            this.level.insertFrame(this.insertAt++, command);
        } else {
            this.level.addFrame(command);
        }
    }

    /** Shows text in the dialog box; who is a name's number (-1 none), icon a sheet name or null. */
    public final void showMessage(int who, String text, String icon, boolean now) {
        addCommand(new String[]{"info", text, "1", "0", String.valueOf(who), icon}, now);
    }

    public final void setState(int n) {
        this.screenState = n;
        if (n == 1) {
            // the menu phase: the title menu over the kept game
            this.state.switchTo(this.state.view);
        } else if (n == 4) {
            this.gameMode = 0;
            this.state.switchTo(this.state.world);
        }
    }

    /** Drops what is queued and closes the dialog box. */
    public final void reset() {
        this.level.clear();
        this.started = false;
        this.insertAt = 0;
        this.dialog.visible = false;
    }

    public final void close() {
        Midlet.shutdown();
    }

    /** Whether there is a running game to go back to. */
    public final boolean isEnabled(int entry) {
        return this.state.world.mapName != null;
    }

    public final void refresh() {
        this.state.world.needsRedraw = true;
    }

    public final void turnActor(int kind, int direction) {
        Sprite sprite = this.state.world.findSprite(kind);
        if (sprite != null) {
            sprite.direction = (byte) direction;
            sprite.setAnimIndex((byte) direction);
        }
    }

    /** Runs the event of the trigger cell at x, y; false when there is none. */
    public final boolean hasTrigger(int x, int y) {
        Vector cells = this.state.world.entities;
        for (int i = 0; i < cells.size(); i++) {
            int[] cell = (int[]) cells.elementAt(i);
            if (cell[0] == x && cell[1] == y) {
                addCommand(new String[]{"trigger", String.valueOf(cell[2])}, false);
                return true;
            }
        }
        return false;
    }

    /** Once a frame: steps the effect, pages the dialog box, runs commands until one waits. */
    public final void update() {
        this.effect.update();
        // Keys 4, 5 and 6 are FIRE and the two soft keys. A press first shows the whole page being
        // drawn, then turns to the text past length, and on the last page closes the box.
        if (!this.dialog.isHidden() && (KeyInput.isPressed(4, true) || KeyInput.isPressed(5, true) || KeyInput.isPressed(6, true))) {
            RichTextItem d = this.dialog;
            if (d.startIndex + d.drawCount < d.length) {
                d.drawCount = d.length;
            } else if (d.length < d.text.length()) {
                d.startIndex = d.length;
                d.length = d.text.length();
                d.drawCount = 0;
                d.hasMore = true;
            } else {
                d.visible = false;
            }
        }
        // A command runs when it first reaches the head (started set). It is removed on a later
        // pass, once the dialog box is closed and no effect runs. A command that opens a box or an
        // effect therefore holds the queue, while other commands run and are removed in the same
        // frame.
        while (this.level.frames.count > 0 && this.dialog.isHidden() && this.effect.getEffectType() == -1) {
            String[] command = (String[]) this.level.frames.data[0];
            if (this.started) {
                if ("ptext".equals(command[0])) {
                    // The choice effect leaves selection behind; 1 is the first option, yes.
                    this.result = this.selection == 1 ? 1 : 0;
                } else if ("choose".equals(command[0])) {
                    // selection counts options from 1, and answers are numbered from 0.
                    this.answerState = this.selection - 1;
                }
                this.level.removeFrame(0);
                this.started = false;
                // The next command at the head starts fresh, and commands added now go to its
                // front.
                this.insertAt = 0;
            } else {
                this.started = true;
                this.insertAt = 1;
                run(command);
            }
        }
    }

    public final void paint(Graphics g) {
        this.effect.render(g);
        if (!this.dialog.isHidden()) {
            if (!this.dialog.centered) {
                GameUtil.drawFrame(g, GameUtil.dialogX, GameUtil.dialogY, GameUtil.dialogWidth, GameUtil.dialogHeight, GameUtil.frameColors);
            }
            this.dialog.paint(g);
        }
    }

    private void run(String[] c) {
        String name = c[0];
        if ("trigger".equals(name)) {
            trigger(Util.toInt(c[1]));
        } else if ("info".equals(name)) {
            say(c[1], c.length > 2 ? Util.toInt(c[2]) : 1, c.length > 3 ? Util.toInt(c[3]) : 0, c.length > 4 ? Util.toInt(c[4]) : -1, c.length > 5 ? c[5] : null);
        } else if ("ptext".equals(name)) {
            // c[2] is an index into GameUtil.texts. The yes and no labels are texts 14 and 15.
            String text = GameUtil.texts[Util.toInt(c[2])];
            if (Util.toInt(c[1]) == 1) {
                this.effect.start(20, 0, 0, new String[]{name, "3", text, GameUtil.texts[14], GameUtil.texts[15]});
            } else {
                say(text, 1, 0, -1, null);
            }
        } else if ("choose".equals(name)) {
            int who = Util.toInt(c[1]);
            Vector args = new Vector();
            args.addElement(name);
            args.addElement("3");
            // who -1 shows the question with no name before it.
            args.addElement(who >= 0 ? this.names[who] + ": " + c[2] : c[2]);
            int from = 0;
            // "a|b|c" gives the answers a, b and c. Text with no bar gives a single answer.
            for (int bar; (bar = c[3].indexOf('|', from)) != -1; from = bar + 1) {
                args.addElement(c[3].substring(from, bar));
            }
            args.addElement(c[3].substring(from));
            String[] choice = new String[args.size()];
            args.copyInto(choice);
            this.effect.start(20, 0, 0, choice);
        } else if ("if".equals(name)) {
            if (!this.evaluator.evaluateCondition(c[1])) {
                // skip the block up to its end, nested blocks with it
                for (int depth = 0; this.level.frames.count > 1; ) {
                    String skipped = ((String[]) this.level.frames.data[1])[0];
                    this.level.removeFrame(1);
                    if ("if".equals(skipped)) {
                        depth++;
                    } else if ("end".equals(skipped) && depth-- == 0) {
                        break;
                    }
                }
            }
        } else if ("sendmsg".equals(name)) {
            boolean sent = true;
            // The count defaults to 1. Sending stops at the first SMS not sent, and result is 1
            // only when all were sent.
            for (int i = c.length > 2 ? Util.toInt(c[2]) : 1; i > 0 && sent; i--) {
                sent = GameConstants.isUnlocked(Util.toInt(c[1]));
            }
            this.result = sent ? 1 : 0;
        } else if ("money".equals(name)) {
            // Clamped to 0..GameUtil.maxMoney: with money 50, "money -80" leaves 0.
            this.money = Math.max(0, Math.min(GameUtil.maxMoney, this.money + ExpressionEvaluator.evaluate(c[1])));
        } else if ("state".equals(name)) {
            int member = Util.toInt(c[1]);
            for (int i = 0; i < this.party.size(); i++) {
                RuleEntry entry = (RuleEntry) this.party.elementAt(i);
                // member -1 restores every member of the party.
                if (member == -1 || entry.id == member) {
                    entry.restore();
                }
            }
        } else if ("set".equals(name)) {
            this.evaluator.assign(c[1]);
        } else if ("effect".equals(name)) {
            this.effect.start(Util.toInt(c[1]), c.length > 2 ? Util.toInt(c[2]) : 0, c.length > 3 ? Util.toInt(c[3]) : 0, null);
        } else if ("shop".equals(name)) {
            ShopScreen shop = new ShopScreen();
            // buyMode is static and set before the shop loads on the next frame. "shop 0" gives no
            // ids.
            ShopScreen.buyMode = Util.toInt(c[1]) == 1;
            short[] ids = new short[c.length - 2];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = (short) Util.toInt(c[i + 2]);
            }
            ResourceLoader.sortItems(ids, shop.items, 1);
            this.gameMode = 2;
            this.screenState = 2;
            this.state.switchTo(shop);
        } else if ("newgame".equals(name)) {
            newGame();
        } else if ("map".equals(name)) {
            // Does nothing when no game has been started.
            if (this.state.world.mapName != null) {
                setState(4);
            }
        }
    }

    private void say(String text, int layout, int lines, int who, String icon) {
        RichTextItem d = this.dialog;
        d.text = GameConstants.expandText(text).toString();
        d.title = who >= 0 ? this.names[who] : null;
        d.iconName = icon;
        d.boxed = true;
        d.centered = layout == 2;
        d.startIndex = 0;
        d.drawCount = 0;
        d.length = d.text.length();
        d.hasMore = true;
        if (d.centered) {
            // A centred box is the text width plus 16 wide, and at least one line plus 16 high. A
            // box 100 wide on the 240-pixel screen has left 70.
            d.width = GameUtil.textWidth(d.text) + 16;
            d.height = Math.max(1, lines) * GameHost.lineHeight + 16;
            d.left = (240 - d.width) / 2;
            d.top = (320 - d.height) / 2;
        } else {
            d.left = GameUtil.dialogX;
            d.top = GameUtil.dialogY;
            d.width = GameUtil.dialogX + GameUtil.dialogWidth - GameUtil.padding[1];
            d.height = GameUtil.dialogHeight;
            // With no line count given, as many lines as fit the dialog height less padding[2] and
            // padding[3].
            d.maxLines = (byte) (lines > 0 ? lines : (GameUtil.dialogHeight - GameUtil.padding[2] - GameUtil.padding[3]) / GameHost.lineHeight);
        }
        d.visible = true;
    }

    /** Queues the lines of /event/N.txt to run next and marks event N as run. */
    private void trigger(int event) {
        // The flag is set only for a number within eventFlags. The script is read anyway, and a
        // missing file queues nothing.
        if (event >= 0 && event < GameRegistry.eventFlags.length) {
            GameRegistry.eventFlags[event] = true;
        }
        String[] lines = readLines("/event/" + event + ".txt");
        for (int i = 0; i < lines.length; i++) {
            // readLines trims, so blank lines and lines of spaces are skipped.
            if (lines[i].length() > 0) {
                // Inserted to run before commands queued earlier, in the file's order.
                addCommand(split(lines[i]), true);
            }
        }
    }

    /** Starts a new game on the map and tile that /set.prm gives, with the player and the party. */
    private void newGame() {
        this.money = 0;
        this.result = 0;
        // Fresh arrays clear memory and the event flags while keeping their sizes.
        this.memory = new int[this.memory.length];
        GameRegistry.eventFlags = new boolean[GameRegistry.eventFlags.length];
        for (int i = 0; i < ResourceLoader.items.size(); i++) {
            ShopItem item = (ShopItem) ResourceLoader.items.elementAt(i);
            item.count = 0;
            // The first items, in ResourceLoader order, fill the item keys.
            if (i < this.itemSlots.length) {
                this.itemSlots[i] = item.id;
            }
        }
        this.party.removeAllElements();
        for (int i = 0; i < ResourceLoader.party.size(); i++) {
            RuleEntry member = (RuleEntry) ResourceLoader.party.elementAt(i);
            // Every member starts the game restored.
            member.restore();
            this.party.addElement(member);
        }
        TileMapScreen map = this.state.world;
        // Frees the sheet of the map shown before.
        ItemUtil.releaseSheet(map.mapName);
        map.mapName = String.valueOf(GameUtil.startMap);
        map.readMap(new DataInputStream(getClass().getResourceAsStream("/map/" + map.mapName + ".map")));
        // Sprites and trigger cells of the map before are dropped. The player is always the first
        // sprite.
        map.sprites.removeAllElements();
        map.entities.removeAllElements();
        Sprite player = new Sprite(0, "player", GameUtil.startX, GameUtil.startY, (byte) GameUtil.startDirection, (byte) 0, GameUtil.moveSpeed, "hero", new PlayerController(this), null, (byte) 0, null, 48, 48);
        player.direction = (byte) GameUtil.startDirection;
        map.sprites.addElement(player);
        map.focusSprite = player;
        // what stands on the map: "npc kind x y direction animation controller", "trigger x y event"
        String[] lines = readLines("/map/" + map.mapName + ".txt");
        for (int i = 0; i < lines.length; i++) {
            String[] f = split(lines[i]);
            // Lines of any other shape are ignored.
            if (f.length == 7 && "npc".equals(f[0])) {
                int direction = Util.toInt(f[4]);
                Sprite npc = new Sprite(Util.toInt(f[1]), f[5], Util.toInt(f[2]), Util.toInt(f[3]), (byte) direction, (byte) 0, (byte) 0, f[5], ItemUtil.lookup(f[6]), null, (byte) 0, null, 48, 48);
                npc.direction = (byte) direction;
                map.sprites.addElement(npc);
            } else if (f.length == 4 && "trigger".equals(f[0])) {
                map.entities.addElement(new int[]{Util.toInt(f[1]), Util.toInt(f[2]), Util.toInt(f[3])});
            }
        }
        // onEnter runs only once every sprite is on the map: each stands settled, facing its
        // direction.
        for (int i = 0; i < map.sprites.size(); i++) {
            Sprite sprite = (Sprite) map.sprites.elementAt(i);
            sprite.controller.onEnter(sprite);
        }
        setState(4);
    }

    /** The lines of a text resource (UTF-8); none when it is missing. */
    private String[] readLines(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Read to the end of the stream before decoding, so a character split over bytes
                // stays whole.
                for (int b; (b = in.read()) != -1; ) {
                    bytes.write(b);
                }
                in.close();
                String text = new String(bytes.toByteArray(), "UTF-8");
                int from = 0;
                // Lines end at '\n'. trim drops the '\r' of CRLF files and surrounding spaces, and
                // a last line with no newline is kept.
                for (int end; from < text.length(); from = end + 1) {
                    end = text.indexOf('\n', from);
                    if (end == -1) {
                        end = text.length();
                    }
                    lines.addElement(text.substring(from, end).trim());
                }
            }
        } catch (Exception e) {
            // A read failure is logged, and the result is still an array, never null.
            GameUtil.log("can't read " + path + ": " + e);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** A script line's words; a word in double quotes may hold spaces. */
    private static String[] split(String line) {
        Vector words = new Vector();
        for (int i = 0, end; i < line.length(); i = end + 1) {
            // A space ends no word, so runs of spaces give no empty words.
            if (line.charAt(i) == ' ') {
                end = i;
            } else if (line.charAt(i) == '"') {
                // A quote with no closing quote runs to the end of the line. 'info "Hi there" 2'
                // gives info, Hi there and 2.
                end = line.indexOf('"', i + 1);
                if (end == -1) {
                    end = line.length();
                }
                words.addElement(line.substring(i + 1, end));
            } else {
                // A quote inside a word stays part of that word.
                end = line.indexOf(' ', i);
                if (end == -1) {
                    end = line.length();
                }
                words.addElement(line.substring(i, end));
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }
}
