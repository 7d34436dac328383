package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The SMS offer shown over the map. Its pages (lines) are the SMS-IntroNN properties that the
 * map's callers read, each {number, message, event run once paid, text}; lineIndex is the page
 * shown, charIndex how much of its text is shown yet, speed how many characters a frame add.
 * Up/down page, fire or the left soft key send the page's message, the right soft key leaves.
 */
public final class SmsOffer extends AnimatedLayer {
    public int count;
    public Vector lines = new Vector();
    public int lineIndex;
    public int charIndex;
    public int speed;
    private PagedText text = new PagedText();

    /** Shows the offer, the core in the given screen state; nothing happens when it has no page. */
    public final void open(int state) {
        // Pages are read modulo count, so an empty offer must never open; count must match
        // lines.size().
        if (this.count > 0) {
            this.gameState.ui.gameMode = 3;
            this.gameState.ui.setState(state);
            this.gameState.switchTo(this);
        }
    }

    /** The callers fill the offer before it opens. */
    public final void load() {
    }

    /** Leaving empties the offer for the next time. */
    public final void release() {
        this.lines.removeAllElements();
        this.count = 0;
    }

    public final void update() {
        // charIndex grows every frame without limit; paint clamps it to the text's length.
        this.charIndex += this.speed;
        if (KeyInput.isPressed(0, true) || KeyInput.isPressed(3, true)) {
            // Adding count - 1 instead of subtracting 1 keeps the result non-negative: page 0 of 3
            // goes to 2.
            this.lineIndex = (this.lineIndex + this.count - 1) % this.count;
            this.charIndex = 0;
        } else if (KeyInput.isPressed(2, true) || KeyInput.isPressed(1, true)) {
            this.lineIndex = (this.lineIndex + 1) % this.count;
            this.charIndex = 0;
        } else if (KeyInput.isPressed(4, true) || KeyInput.isPressed(5, true)) {
            String[] page = (String[]) this.lines.elementAt(this.lineIndex);
            if (send(page[0], page[1])) {
                // The page's event is queued only after a send that succeeded; the offer stays
                // open either way.
                this.gameState.ui.showMessage(-1, GameUtil.texts[45], null, false);
                this.gameState.ui.addCommand(new String[]{"trigger", page[2]}, false);
            } else {
                this.gameState.ui.showMessage(-1, GameUtil.texts[44], null, false);
            }
        } else if (KeyInput.isPressed(6, true)) {
            this.gameState.ui.setState(4);
        }
    }

    public final void paint(Graphics g) {
        this.gameState.world.paint(g);
        g.setClip(0, 0, 240, 320);
        GameUtil.drawFrame(g, 10, 30, 220, 230, GameUtil.frameColors);
        String page = ((String[]) this.lines.elementAt(this.lineIndex))[3];
        // The text is laid out again each frame from the part shown so far.
        this.text.layout(page.substring(0, Math.min(this.charIndex, page.length())), 20, 40, 200, 190, GameUtil.textColor, 4);
        this.text.draw(g);
        g.setClip(0, 0, 240, 320);
        g.setColor(GameUtil.textColor);
        // Pages are counted from 1, as in "2/3".
        String number = (this.lineIndex + 1) + "/" + this.count;
        GameUtil.drawText(g, number, 220 - GameUtil.textWidth(number), 240);
        int buttonY = 320 - GameHost.lineHeight - 4;
        // Both buttons take the width of the longer label plus 4 pixels on each side.
        int buttonWidth = Math.max(GameUtil.textWidth(GameUtil.texts[42]), GameUtil.textWidth(GameUtil.texts[43])) + 8;
        GameUtil.drawFrame(g, 0, buttonY, buttonWidth, GameHost.lineHeight + 4, GameUtil.frameColors);
        GameUtil.drawFrame(g, 240 - buttonWidth, buttonY, buttonWidth, GameHost.lineHeight + 4, GameUtil.frameColors);
        g.setColor(GameUtil.textColor);
        GameUtil.drawText(g, GameUtil.texts[42], 4, buttonY + 2);
        GameUtil.drawText(g, GameUtil.texts[43], 240 - buttonWidth + 4, buttonY + 2);
    }

    /** Sends a text message; true only when the phone sent it. */
    static boolean send(String number, String message) {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            sms.setPayloadText(message);
            connection.send(sms);
            connection.close();
            return true;
        } catch (Throwable e) {
            GameUtil.log("SMS to " + number + " not sent: " + e);
            return false;
        }
    }
}
