package unnamed;

/**
 * Where ExpressionEvaluator's formula parser stands in the expression, and the value it read.
 */
public final class ParseCursor {
    public int index;
    public int value;
}
