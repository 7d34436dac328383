package unnamed;

import Engine.Midlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The start: data loads, the intro plays and leaves for the title menu's sound prompt. */
public class StartTest {

    @Test
    public void startsThroughTheIntroToTheSoundPrompt() throws Exception {
        GameHost host = Game.start();
        assertEquals(47, GameUtil.texts.length);
        assertEquals(5, ResourceLoader.items.size());
        assertEquals(2, GameCanvas.news.size() / 3);
        Game.frames(1);
        assertTrue(host.current instanceof FlashAnimation);
        Game.frames(70);
        assertSame(host.view, host.current);
        Game.press(Game.SOFT_LEFT);
        assertEquals(0, host.screen.lastIndex);
        assertTrue(GameConstants.coins >= 1);
    }

    @Test
    public void pauseStopsTheMusicAndResumeStartsItAgain() throws Exception {
        GameHost host = Game.start();
        host.screen.setState(0, -1);
        MIDletBridge.getMIDletAccess(Midlet.instance).pauseApp();
        assertFalse(host.screen.isLoaded());
        MIDletBridge.getMIDletAccess(Midlet.instance).startApp();
        assertTrue(host.screen.isLoaded());
        assertEquals(0, host.screen.lastIndex);
        assertEquals(-1, host.screen.lastSlot);
    }
}
