/*
 * Tests the SMS offer screen and the revive question. The platform has no SMS service, so every
 * send is refused, and each test checks that the offer opens, moves or closes correctly. The tests
 * also check that no money, event or health is granted.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The SMS offers and the revive question: every send is refused, so nothing is given. */
public class SmsOfferTest {
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        // A fresh game gives 500 money and no events set, which the later assertions rely on.
        Game.newGame();
        host = Game.host;
    }

    @Test
    public void rightSoftKeyOpensTheOfferOfItsEntries() {
        // SOFT_RIGHT on the map opens the offer with two entries. Element 1 of each line's String
        // array holds its code.
        Game.press(Game.SOFT_RIGHT);
        Game.frames(1);
        assertSame(host.smsOffer, host.current);
        assertEquals(2, host.smsOffer.count);
        assertEquals("HERO100", ((String[]) host.smsOffer.lines.elementAt(0))[1]);
        Game.press(Game.DOWN);
        assertEquals(1, host.smsOffer.lineIndex);
    }

    @Test
    public void sendingIsRefusedAndGivesNothing() {
        Game.press(Game.SOFT_RIGHT);
        Game.frames(1);
        Game.press(Game.FIRE);
        Game.frames(2);
        // texts[44] is the refusal shown after the send fails. Money stays at 500 and event 40
        // stays unset.
        assertEquals(GameUtil.texts[44], host.ui.dialog.text);
        Game.dismissAll();
        assertEquals(500, host.ui.money);
        assertFalse(GameRegistry.isEventSet(40));
    }

    @Test
    public void leavingReturnsToTheMapAndEmptiesTheOffer() {
        Game.press(Game.SOFT_RIGHT);
        Game.frames(1);
        // A second SOFT_RIGHT leaves the offer and clears both its count and its lines.
        Game.press(Game.SOFT_RIGHT);
        Game.frames(1);
        assertSame(host.world, host.current);
        assertEquals(0, host.smsOffer.count);
        assertEquals(0, host.smsOffer.lines.size());
    }

    @Test
    public void toolbarRightZoneOpensItsOwnEntries() {
        // The point (215, 310) lies in the toolbar's right zone on the 240x320 screen, which fills
        // the offer with a different list.
        host.world.handlePointer(215, 310);
        Game.frames(1);
        assertSame(host.smsOffer, host.current);
        assertEquals("TOOL31", ((String[]) host.smsOffer.lines.elementAt(0))[1]);
    }

    @Test
    public void reviveQuestionRestoresNobodyWhenTheSmsIsRefused() {
        RuleEntry member = (RuleEntry) host.ui.party.elementAt(0);
        // HP 1 together with menuState 1 brings up the revive question. DOWN then FIRE picks the
        // send, answerState becomes 1, and the refusal leaves HP unchanged.
        member.hp = 1;
        host.world.menuState = 1;
        Game.frames(2);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.frames(2);
        assertEquals(1, host.ui.answerState);
        Game.dismissAll();
        Game.frames(3);
        assertEquals(0, host.world.menuState);
        assertEquals(1, member.hp);
    }
}
