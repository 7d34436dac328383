/*
 * Runs script commands through the game's command queue on a fresh game and checks what they leave
 * behind: memory slots, money, party stats, the dialog box and the painted screen. Each test
 * queues commands with Game.run or addCommand, then drives frames and key presses by hand, since
 * the frame loop is stopped. Most assertions follow Game.settle or dismissAll, which return once
 * level.isReady reports an empty queue with nothing waiting.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The core's command queue: event scripts, dialog box, choices, conditions and screen effects. */
public class EventScriptTest {
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        Game.newGame();
        host = Game.host;
        // A zeroed memory array for each test, so slots written by event 0 or an earlier test
        // can't satisfy the checks below.
        host.ui.memory = new int[100];
    }

    @Test
    public void eventScriptsRunInOrderAndSkipFalseBlocksWithTheirNestedOnes() {
        Game.run(new String[]{"trigger", "200"});
        Game.settle(10);
        int[] m = host.ui.memory;
        assertEquals(1, m[11]);
        assertEquals(0, m[12]);
        assertEquals(1, m[13]);
        // The sum is non-zero if any of slots 14 to 16 was set.
        assertEquals(0, m[14] + m[15] + m[16]);
        assertEquals(1, m[17]);
        assertTrue(GameRegistry.isEventSet(200));
    }

    @Test
    public void nowPutsACommandBeforeThoseQueued() {
        host.ui.addCommand(new String[]{"set", "mem[20]=1"}, false);
        host.ui.addCommand(new String[]{"set", "mem[20]=2"}, true);
        Game.frames(1);
        // The assertion expects 1, which is what is left when the command added with true runs
        // first and the one added earlier then overwrites the slot.
        assertEquals(1, host.ui.memory[20]);
    }

    @Test
    public void infoWaitsForAKeyAndShowsFurtherPages() {
        // Forty extra words make the text longer than one page, so a later fire press has a
        // further page to move to.
        StringBuffer text = new StringBuffer("\\1red\\c");
        for (int i = 0; i < 40; i++) {
            text.append(" word");
        }
        Game.run(new String[]{"info", text.toString(), "1", "1"});
        Game.frames(3);
        assertFalse(host.ui.level.isReady());
        Game.press(Game.FIRE);
        Game.frames(1);
        int[] row = new int[200];
        // One 200-pixel row, 5 pixels into the text area below the dialog's top padding; with
        // alpha masked off, any pixel equal to palette[1] counts as red.
        Game.screen.getRGB(row, 0, 200, 0, GameUtil.dialogY + GameUtil.padding[2] + 5, 200, 1);
        boolean red = false;
        for (int i = 0; i < row.length; i++) {
            red |= (row[i] & 0xFFFFFF) == GameUtil.palette[1];
        }
        assertTrue(red);
        Game.press(Game.FIRE);
        // A start index past 0 means the box now shows text after the first page.
        assertTrue(host.ui.dialog.startIndex > 0);
        Game.dismissAll();
        assertTrue(host.ui.level.isReady());
        assertTrue(host.ui.dialog.isHidden());
    }

    @Test
    public void ptextAnswersYesAndNo() {
        Game.run(new String[]{"ptext", "1", "13"});
        Game.press(Game.FIRE);
        Game.frames(2);
        assertEquals(1, host.ui.result);
        Game.run(new String[]{"ptext", "1", "13"});
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.frames(2);
        assertEquals(0, host.ui.result);
    }

    @Test
    public void chooseKeepsTheNumberOfTheAnswer() {
        Game.run(new String[]{"choose", "0", "Where?", "a|b|c"});
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.frames(2);
        // Two downs from a select c, kept as answer 2, counting from 0.
        assertEquals(2, host.ui.answerState);
        assertTrue(host.ui.level.isReady());
    }

    @Test
    public void moneyStaysWithinItsLimits() {
        host.ui.money = GameUtil.maxMoney - 10;
        Game.run(new String[]{"money", "50"});
        // 10 below the limit plus 50 clamps to maxMoney; a loss larger than the purse clamps to 0.
        assertEquals(GameUtil.maxMoney, host.ui.money);
        Game.run(new String[]{"money", "-2000000"});
        assertEquals(0, host.ui.money);
    }

    @Test
    public void stateRestoresTheParty() {
        RuleEntry member = (RuleEntry) host.ui.party.elementAt(0);
        member.hp = 1;
        member.attack = 0;
        Game.run(new String[]{"state", "-1", "-1"});
        assertEquals(member.stats[2], member.hp);
        assertEquals(member.stats[6], member.attack);
    }

    @Test
    public void everyEffectChangesTheScreenAndRunsToItsEnd() {
        String[][] effects = {{"0", "120", "160"}, {"1", "120", "160"}, {"2"}, {"3"}, {"4"}, {"6", "1"}, {"6", "0"}, {"8", "1"}, {"10"}};
        for (int i = 0; i < effects.length; i++) {
            String[] command = new String[effects[i].length + 1];
            command[0] = "effect";
            System.arraycopy(effects[i], 0, command, 1, effects[i].length);
            Game.frames(1);
            // The screen painted one frame before the effect is the reference that each later
            // frame is measured against.
            int[] map = Game.rgb(0, 0, 240, 320);
            Game.run(command);
            assertFalse(host.ui.level.isReady());
            // the most pixels that differ from the map in a frame while the effect runs
            int changed = 0;
            // At most 200 frames per effect, stopping once the queue is ready; an effect that
            // never ends fails the isReady assertion below.
            for (int frame = 0; frame < 200 && !host.ui.level.isReady(); frame++) {
                int[] shown = Game.rgb(0, 0, 240, 320);
                int differ = 0;
                for (int p = 0; p < shown.length; p++) {
                    differ += shown[p] != map[p] ? 1 : 0;
                }
                changed = Math.max(changed, differ);
                Game.frames(1);
            }
            assertTrue("effect " + effects[i][0], host.ui.level.isReady());
            assertEquals(0, host.ui.busyCount);
            // At least 240 * 320 / 4 + 1 = 19201 pixels must differ in the frame that differs
            // most.
            assertTrue("effect " + effects[i][0] + " drew " + changed, changed > 240 * 320 / 4);
        }
    }

    @Test
    public void letterboxBarsAndFadeOverlayStayOnTheMap() {
        Game.run(new String[]{"effect", "5", "1"});
        Game.settle(100);
        assertTrue(host.world.showTopBars);
        Game.frames(1);
        assertEquals(0, Game.pixel(120, 10));
        Game.run(new String[]{"effect", "5", "0"});
        Game.settle(100);
        assertFalse(host.world.showTopBars);
        Game.run(new String[]{"effect", "7", "10", "2"});
        Game.settle(100);
        assertTrue(host.world.showOverlay);
        // Effect 7 with 10 and 2 shows the overlay at fade level 10; with 0 it hides the overlay
        // again.
        assertEquals(10, GameConstants.fadeLevel);
        Game.run(new String[]{"effect", "7", "0", "2"});
        Game.settle(100);
        assertFalse(host.world.showOverlay);
    }
}
