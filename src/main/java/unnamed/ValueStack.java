package unnamed;

/**
 * A fixed-size stack of ints: the operators and operands of ExpressionEvaluator. Popping an empty
 * stack throws, which a malformed condition can cause.
 */
public final class ValueStack {
    private int[] values;
    private int top;

    public ValueStack(int size) {
        this.values = new int[size];
    }

    public final void push(int value) {
        // The stack never grows: pushing past its size throws ArrayIndexOutOfBoundsException.
        this.values[this.top++] = value;
    }

    public final int pop() {
        return this.values[--this.top];
    }

    public final int peek() {
        return this.values[this.top - 1];
    }

    public final void clear() {
        // Only the top moves; old values stay in the array until overwritten.
        this.top = 0;
    }
}
