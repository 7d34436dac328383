/*
 * Tests the title menu, starting from its sound prompt. Setup starts the game, resets the UI,
 * clears sessionState and switches to a new MenuScreen, so each test begins at the prompt.
 * SOFT_LEFT answers the prompt with sound on and SOFT_RIGHT with sound off, after which RIGHT
 * presses step across rows "1" to "7". The tests cover new game, the sub-menu without a game,
 * vibration, the sound level editor, the WAP row and the news box, and the title painter. Shared
 * static settings such as extendedMode and Settings.flags are put back inside the tests that
 * change them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import static org.junit.Assert.*;

/** The title menu: sound prompt, rows 1..7, sound level editor, title painter. */
public class TitleMenuTest {
    private GameHost host;

    /**
     * One frame after the switch lets the prompt be painted before any key is pressed.
     */
    @Before
    public void showSoundPrompt() throws Exception {
        host = Game.start();
        host.ui.reset();
        host.sessionState = 0;
        host.view = new MenuScreen();
        host.switchTo(host.view);
        Game.frames(1);
    }

    /** Leaves the prompt with sound off and moves the highlight to a row (0 is row "1"). */
    private void toRow(int row) {
        // Answering the prompt with sound off sets the level to 0 before moving, which the sound
        // editor test counts from.
        Game.press(Game.SOFT_RIGHT);
        for (int i = 0; i < row; i++) {
            Game.press(Game.RIGHT);
        }
    }

    @Test
    public void soundOnPlaysTheTitleMusicAndKeepsTheLevel() throws Exception {
        // With sound on, level 3 is kept and written as the first byte of record 1 in the "sound"
        // record store.
        GameConstants.soundLevel = 3;
        Game.press(Game.SOFT_LEFT);
        assertEquals(0, host.music.track);
        assertEquals(-1, host.music.loops);
        assertTrue(host.music.hasLevel());
        RecordStore store = RecordStore.openRecordStore("sound", false);
        assertEquals(3, store.getRecord(1)[0]);
        store.closeRecordStore();
    }

    @Test
    public void soundOffMutesAtLevelZero() {
        GameConstants.soundLevel = 3;
        Game.press(Game.SOFT_RIGHT);
        assertEquals(0, GameConstants.soundLevel);
        assertFalse(host.music.hasLevel());
        assertSame(host.view, host.current);
    }

    @Test
    public void firstRowStartsANewGame() {
        // Row 0 starts a new game. dismissAll clears the dialogs it shows, and the map named "1"
        // becomes current.
        toRow(0);
        Game.press(Game.FIRE);
        Game.dismissAll();
        Game.frames(2);
        assertSame(host.world, host.current);
        assertEquals("1", host.world.mapName);
    }

    @Test
    public void subMenuWithoutARunningGameSaysSo() {
        // A null mapName counts as no running game, so the sub-menu answers with texts[25] and
        // stays on the title.
        host.world.mapName = null;
        toRow(1);
        Game.press(Game.FIRE);
        Game.frames(1);
        Game.press(Game.FIRE);
        Game.frames(2);
        assertFalse(host.ui.dialog.isHidden());
        assertEquals(GameUtil.texts[25], host.ui.dialog.text);
        Game.dismissAll();
        assertSame(host.view, host.current);
    }

    @Test
    public void vibrationRowsKeepTheTitleMenu() {
        // Row 2 is vibration. Picking either option returns to the title with no dialog left open.
        toRow(2);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.frames(2);
        assertSame(host.view, host.current);
        assertTrue(host.ui.dialog.isHidden());
    }

    @Test
    public void soundEditorChangesTheLevelAndCancelPutsItBack() {
        // Row 4 opens the editor at level 0. Two RIGHTs give level 2 and start the music, and
        // SOFT_RIGHT cancels back to 0 and stops it. Reopening and pressing RIGHT then LEFT
        // returns to 0, which stays muted.
        toRow(4);
        Game.press(Game.FIRE);
        Game.frames(1);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        assertEquals(2, GameConstants.soundLevel);
        assertTrue(host.music.isPlaying());
        Game.press(Game.SOFT_RIGHT);
        assertEquals(0, GameConstants.soundLevel);
        assertFalse(host.music.isPlaying());
        Game.press(Game.FIRE);
        Game.frames(1);
        Game.press(Game.RIGHT);
        Game.press(Game.LEFT);
        assertEquals(0, GameConstants.soundLevel);
        assertFalse(host.music.hasLevel());
    }

    @Test
    public void wapUrlAddsTheSeventhRowBeforeTheNews() {
        // The harness watches the platform with this URL so opened links can be read back from
        // Game.opened. The finally block restores extendedMode and the emulator so later tests see
        // the normal menu.
        MicroEmulator emulator = Game.watchPlatform("http://localhost/wap");
        GameConstants.extendedMode = true;
        try {
            host.view = new MenuScreen();
            host.switchTo(host.view);
            Game.frames(1);
            // One news entry takes three strings: a title and two empty fields.
            GameCanvas.news = new Vector();
            GameCanvas.news.addElement("Tin");
            GameCanvas.news.addElement("");
            GameCanvas.news.addElement("");
            toRow(5);
            Game.press(Game.FIRE);
            Game.frames(2);
            assertEquals("http://localhost/wap", Game.opened.elementAt(0));
            Game.press(Game.RIGHT);
            Game.press(Game.FIRE);
            Game.frames(2);
            // The news box is sampled at y = 320 - (lineHeight*4 + 4) - lineHeight - 10, that is
            // 306 - 5*lineHeight. It must show frameColors[2].
            int newsBox = Game.pixel(120, 320 - ((GameHost.lineHeight << 2) + 4) - GameHost.lineHeight - 10);
            assertEquals(GameUtil.frameColors[2], newsBox);
        } finally {
            GameConstants.extendedMode = false;
            MIDletBridge.setMicroEmulator(emulator);
        }
    }

    @Test
    public void titlePainterDrawsTheTitleAndSnowWhenItsFlagsAreSet() {
        toRow(0);
        Game.frames(1);
        // The pixel at (120, 20) is taken with no title flags set, as a baseline to compare
        // against.
        int plain = Game.pixel(120, 20);
        // Flags 6 and titleY 10 make a new MenuScreen paint the title and snow. The flags are
        // reset to 0 before the assertion so other tests do not inherit them.
        Settings.flags = 6;
        Settings.titleY = 10;
        host.view = new MenuScreen();
        host.switchTo(host.view);
        Game.frames(1);
        toRow(0);
        Game.frames(5);
        Settings.flags = 0;
        assertTrue(Game.pixel(120, 20) != plain);
    }
}
