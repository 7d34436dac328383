/*
 * Exercises ExpressionEvaluator against a started game: conditions over money, memory, flags,
 * items and party members, assignments into memory and names, plain arithmetic, and battle
 * formulas over two members. setUp fixes money at 120 and memory[1] at 1, and makes the party a
 * single hero with id 1, so every expected value can be worked out from these numbers.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The script conditions, assignments and formulas. */
public class ExpressionEvaluatorTest {
    private GameHost host;
    private ExpressionEvaluator evaluator;
    private RuleEntry hero;

    @Before
    public void setUp() throws Exception {
        host = Game.start();
        evaluator = new ExpressionEvaluator(host);
        host.ui.money = 120;
        host.ui.memory = new int[100];
        host.ui.memory[1] = 1;
        hero = new RuleEntry();
        hero.id = 1;
        hero.magicIds = new int[]{4, 7};
        // As the checks below use them, index 0 is the level that level[1] reads, index 6 the
        // attack and index 7 the base defense.
        hero.stats = new int[]{6, 0, 90, 20, 3, 5, 15, 8, 9, 11};
        hero.restore();
        hero.hp = 40;
        host.ui.party.removeAllElements();
        host.ui.party.addElement(hero);
    }

    @Test
    public void comparesAndCombines() {
        assertTrue(evaluator.evaluateCondition("money>100"));
        assertFalse(evaluator.evaluateCondition("money<100"));
        // '=' binds more tightly than '&' and '|', as '>' and '<' do
        assertTrue(evaluator.evaluateCondition("(money=120)&(mem[1]=1)"));
        assertTrue(evaluator.evaluateCondition("money=120&mem[1]=1"));
        assertTrue(evaluator.evaluateCondition("money>100&mem[1]<2"));
        // A bare non-zero operand counts as true, so 0|4 holds.
        assertTrue(evaluator.evaluateCondition("0|4"));
        assertTrue(evaluator.evaluateCondition("!(money>200)"));
        assertTrue(evaluator.evaluateCondition("((mem[2]=1)|(mem[1]=1))&(money[30]=150)"));
    }

    @Test
    public void unbalancedParenthesesAreFalse() {
        // An unmatched parenthesis on either side gives false rather than an exception.
        assertFalse(evaluator.evaluateCondition("(money>5"));
        assertFalse(evaluator.evaluateCondition("money>5)"));
    }

    @Test
    public void readsTheGameState() {
        GameRegistry.eventFlags[42] = true;
        Util.messageFlags[3] = 1;
        host.ui.result = 1;
        ItemUtil.findItem(2).count = 3;
        assertTrue(evaluator.evaluateCondition("event[42]"));
        assertTrue(evaluator.evaluateCondition("msg[3]"));
        assertTrue(evaluator.evaluateCondition("item[2,3]"));
        assertTrue(evaluator.evaluateCondition("result=1"));
        assertTrue(evaluator.evaluateCondition("level[1]=6"));
        assertTrue(evaluator.evaluateCondition("magic[1,7]"));
        assertTrue(evaluator.evaluateCondition("status[1,0]=40"));
        // No party member has id 9, so the status lookup gives -1.
        assertEquals(-1, ExpressionEvaluator.getStatus("status[9,0]", 7));
        host.ui.names[2] = "Lan";
        assertTrue(evaluator.evaluateCondition("chr[2]=Lan"));
    }

    @Test
    public void assignsMemoryAndNames() {
        // assign returns the value it stores: 1 * 2 + 1 = 3.
        assertEquals(3, evaluator.assign("mem[3]=mem[1]*2+1"));
        assertEquals(3, host.ui.memory[3]);
        evaluator.assign("chr[4]=property_1");
        assertEquals(GameRegistry.getPropertyDef(1).value, host.ui.names[4]);
        evaluator.assign("chr[5]=item_3");
        assertEquals(ItemUtil.findItem(3).name, host.ui.names[5]);
    }

    @Test
    public void evaluatesArithmetic() {
        // Multiplication before addition gives 14, subtraction runs left to right (10 - 3 - 2 =
        // 5), and division truncates (7 / 2 = 3).
        assertEquals(14, ExpressionEvaluator.evaluate("2+3*4"));
        assertEquals(20, ExpressionEvaluator.evaluate("(2+3)*4"));
        assertEquals(5, ExpressionEvaluator.evaluate("10-3-2"));
        assertEquals(3, ExpressionEvaluator.evaluate("7/2"));
        assertEquals(1, ExpressionEvaluator.evaluate("mem[1]"));
        assertThrows(ArithmeticException.class, () -> ExpressionEvaluator.evaluate("7/0"));
    }

    @Test
    public void formulasReadBothMembersStats() {
        RuleEntry foe = new RuleEntry();
        foe.stats = new int[]{1, 0, 30, 0, 0, 0, 10, 4, 2, 1};
        foe.restore();
        foe.defense = 6;
        // \1 is the hero's attack now, \11 the foe's defense now, \10 its base defense, \18 the extra value
        assertEquals(15 * 2 - 6, ExpressionEvaluator.evaluateFormula("\\1*2-\\11", hero, foe, 0));
        assertEquals(4 + 5, ExpressionEvaluator.evaluateFormula("\\10+\\18", hero, foe, 5));
    }
}
