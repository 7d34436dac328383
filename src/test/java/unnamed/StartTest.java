package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The start: data loads, the intro plays and leaves for the title menu's sound prompt. */
public class StartTest {

    @Test
    public void startsThroughTheIntroToTheSoundPrompt() throws Exception {
        GameHost host = Game.start();
        // News keeps three entries per item, so 6 entries make 2 items.
        assertEquals(47, GameUtil.texts.length);
        assertEquals(5, ResourceLoader.items.size());
        assertEquals(2, GameCanvas.news.size() / 3);
        Game.frames(1);
        assertTrue(host.current instanceof FlashAnimation);
        // Seventy frames are enough for the intro to end and hand over to the title view.
        Game.frames(70);
        assertSame(host.view, host.current);
        Game.press(Game.SOFT_LEFT);
        // SOFT_LEFT answers the sound prompt with sound on, which starts track 0.
        assertEquals(0, host.music.track);
        assertTrue(GameConstants.soundLevel >= 1);
    }

    @Test
    public void pauseStopsTheMusicAndResumeStartsItAgain() throws Exception {
        GameHost host = Game.start();
        host.music.play(0, -1);
        // Pause and resume go through the emulator's MIDlet access, as the platform would call
        // them.
        MIDletBridge.getMIDletAccess(Midlet.instance).pauseApp();
        assertFalse(host.music.isPlaying());
        MIDletBridge.getMIDletAccess(Midlet.instance).startApp();
        assertTrue(host.music.isPlaying());
        assertEquals(0, host.music.track);
        assertEquals(-1, host.music.loops);
    }

    @Test
    public void introRowsClipFadeAndTurnAsTheirFieldsSay() throws Exception {
        GameHost host = Game.start();
        FlashAnimation flash = new FlashAnimation();
        flash.gameState = host;
        // The rows under /flashtest are the ones the pixel checks below are made for.
        flash.setBasePath("/flashtest");
        flash.load();
        // the rows show on the first tick and take one step on the second
        flash.update();
        flash.update();
        Graphics g = Game.screen.getGraphics();
        // A black background means any white pixel below comes from the rows.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        flash.paint(g);
        // a clip 2 pixels wide growing by 2 a tick is 4 wide after one step
        assertEquals(0xFFFFFF, Game.pixel(113, 30));
        assertEquals(0, Game.pixel(114, 30));
        // a window cut by the clip's left edge starts at that edge
        assertEquals(0xFFFFFF, Game.pixel(55, 90));
        assertEquals(0, Game.pixel(54, 90));
        // -90 degrees about (200, 180) takes (200, 200) to (220, 180)
        assertEquals(0xFFFFFF, Game.pixel(220, 180));
        // a fade from alpha 0 by -2 wraps to alpha 255
        assertEquals(0xFFFFFF, Game.pixel(100, 150));
    }
}
