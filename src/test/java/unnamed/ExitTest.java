package unnamed;

import Engine.Midlet;

import org.junit.Test;

import static org.junit.Assert.*;

/** Ending the MIDlet, in a JVM of its own since the game can't run on after it. */
public class ExitTest {

    @Test
    public void endingTheMidletStopsTheGame() throws Exception {
        GameHost host = Game.start();
        // Music is playing so the shutdown can be seen to stop it.
        host.music.play(0, -1);
        Midlet.shutdown();
        // Shutdown clears both static references to the game.
        assertNull(Midlet.canvas);
        assertNull(Midlet.instance);
        assertFalse(host.music.isPlaying());
    }
}
