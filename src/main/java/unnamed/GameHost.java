package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The phone screen: builds the game's shared objects, runs the frame loop (about 20 frames a
 * second) and hands keys and pointer presses to the current layer.
 */
public final class GameHost extends GameState implements Runnable {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = font.getHeight();
    /** The distance from one line of text to the next. */
    public static final int lineHeight = fontHeight + 2;
    /** The width of a CJK character, the widest the game draws. */
    public static final int unitWidth = font.charWidth('\u5b57');
    public static final short defaultBaseValue = (short) fontHeight;
    public static final short maxBaseValue = (short) lineHeight;

    /** The music. */
    public SoundPlayer music = new SoundPlayer();
    private Midlet midlet;
    AnimatedLayer current;
    private AnimatedLayer next;
    private Thread loop;
    private boolean paused;
    private int[] keys = new int[8];
    private int keyCount;
    private int pointerX = -1;
    private int pointerY;
    private int pausedTrack = -1;
    private int pausedLoops;

    public GameHost(Midlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        this.ui = new GameCanvas(this);
        this.world = new TileMapScreen();
        this.world.gameState = this;
        this.smsOffer = new SmsOffer();
        this.smsOffer.gameState = this;
        this.view = new MenuScreen();
        this.view.gameState = this;
    }

    /** Loads the data in the background, shows the intro and starts the frame loop. */
    public final void startGame() {
        GameUtil.setLoading(true);
        new DataLoader().start();
        switchTo(new FlashAnimation());
        this.loop = new Thread(this);
        this.loop.start();
    }

    /** Shows another layer from the next frame on. */
    public final void switchTo(AnimatedLayer layer) {
        this.next = layer;
    }

    public final void setAudioOn(boolean on) {
        this.music.setMuted(!on || GameConstants.soundLevel == 0);
    }

    /** The phone vibrates when vibration is turned on, and stops when it is turned off. */
    public final void setVibrateOn(boolean on) {
        Display.getDisplay(this.midlet).vibrate(on ? 300 : 0);
    }

    public final void run() {
        // release() clears loop, so this thread ends after its current frame.
        while (this.loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            // While paused or loading, nothing steps but the screen is still painted, which keeps
            // the loading text showing.
            if (!this.paused && !GameCanvas.loading) {
                step();
            }
            repaint();
            serviceRepaints();
            try {
                // Aims at 50 ms a frame. The sleep is at least 10 ms even when a frame runs late,
                // so the loader and input threads still get time.
                Thread.sleep(Math.max(10, 50 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame: the layer switch asked for, the keys and pointer, then the core and the layer. */
    final void step() {
        // The switch happens here on the loop thread, never during a layer's update or paint. The
        // old layer is released before the new one loads.
        if (this.next != null) {
            if (this.current != null) {
                this.current.release();
            }
            this.current = this.next;
            this.next = null;
            // Set here, so a layer made with new needs no host of its own.
            this.current.gameState = this;
            this.current.load();
        }
        int[] pressed;
        int x;
        int y;
        // Taken under the same lock as keyPressed and pointerPressed. Presses that arrive during
        // the frame wait for the next one.
        synchronized (this) {
            pressed = new int[this.keyCount];
            System.arraycopy(this.keys, 0, pressed, 0, this.keyCount);
            this.keyCount = 0;
            x = this.pointerX;
            y = this.pointerY;
            this.pointerX = -1;
        }
        for (int i = 0; i < pressed.length; i++) {
            this.current.handleKey(pressed[i]);
        }
        // pointerX -1 means no press. Of several presses in one frame, only the last is kept.
        if (x >= 0) {
            this.current.handlePointer(x, y);
        }
        // The core goes first, so a dialog box or choice it shows takes the keys before the layer.
        this.ui.update();
        this.current.update();
    }

    protected final void paint(Graphics g) {
        // A layer may leave a smaller clip, so it is reset again before the dialog box is painted.
        g.setClip(0, 0, 240, 320);
        if (GameCanvas.loading || this.current == null) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            GameUtil.drawText(g, "\u0110ang t\u1ea3i...", (240 - GameUtil.textWidth("\u0110ang t\u1ea3i...")) / 2, (320 - fontHeight) / 2);
            return;
        }
        this.current.paint(g);
        g.setClip(0, 0, 240, 320);
        this.ui.paint(g);
    }

    protected final synchronized void keyPressed(int key) {
        int code = toCode(key);
        if (code >= 0) {
            KeyInput.press(code);
        }
        // At most 8 presses a frame reach handleKey. Further ones still reach KeyInput.
        if (this.keyCount < this.keys.length) {
            this.keys[this.keyCount++] = key;
        }
    }

    protected final void keyReleased(int key) {
        int code = toCode(key);
        if (code >= 0) {
            KeyInput.release(code);
        }
    }

    protected final synchronized void pointerPressed(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
    }

    /** The KeyInput code of a raw key, -1 for a key the game doesn't read. */
    private int toCode(int key) {
        // The soft keys and number keys are matched before game actions, because getGameAction may
        // give number keys a direction. Codes: 0..3 directions, 4 FIRE, 5 and 6 soft keys, 7..12
        // the corner keys, star and pound.
        switch (key) {
        case -6:
            return 5;
        case -7:
            return 6;
        case KEY_NUM1:
            return 7;
        case KEY_NUM3:
            return 8;
        case KEY_NUM7:
            return 9;
        case KEY_NUM9:
            return 10;
        case KEY_STAR:
            return 11;
        case KEY_POUND:
            return 12;
        }
        int action;
        try {
            // getGameAction throws for a code that is not a valid key.
            action = getGameAction(key);
        } catch (Exception e) {
            return -1;
        }
        switch (action) {
        case UP:
            return 0;
        case RIGHT:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 3;
        case FIRE:
            return 4;
        }
        return -1;
    }

    public final void showNotify() {
        this.paused = false;
        // Resumes the track that was playing when hidden, with its loop count.
        if (this.pausedTrack >= 0) {
            this.music.play(this.pausedTrack, this.pausedLoops);
            this.pausedTrack = -1;
        }
    }

    public final void hideNotify() {
        this.paused = true;
        // A track is remembered only if it was playing, so showNotify never starts music that was
        // stopped.
        if (this.music.isPlaying()) {
            this.pausedTrack = this.music.track;
            this.pausedLoops = this.music.loops;
            this.music.stop();
        }
    }

    /** Ends the frame loop and the music. */
    public final void release() {
        this.loop = null;
        this.music.stop();
    }
}
