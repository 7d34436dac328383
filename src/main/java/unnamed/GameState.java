package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The game's shared objects, reached from every layer through its GameHost.
 */
public abstract class GameState extends Canvas {
    /** The game core: script queue, money, memory, names, party, dialog box, effect. */
    public GameCanvas ui;
    /** The map layer. */
    public TileMapScreen world;
    /** The SMS offer. */
    public SmsOffer smsOffer;
    /** The layer shown after the intro: the title menu. */
    public AnimatedLayer view;
    /** 1 once the title menu has been through its sound prompt. */
    public int sessionState;
}
