package unnamed;

import Engine.Midlet;

/**
 * Number helpers of the script evaluator.
 */
public final class Util {
    /** msg[n] in a condition is true where messageFlags[n] is 1. */
    public static int[] messageFlags = new int[100];

    public static int indexOf(String text, String part, int from) {
        return text.indexOf(part, from);
    }

    /** The number written from start to end (exclusive); throws when there is none. */
    public static int parseInt(String text, int start, int end) {
        // Spaces around the number are allowed; an empty or non-numeric part throws
        // NumberFormatException.
        return Integer.parseInt(text.substring(start, end).trim());
    }

    /** A number, or "mem[n]" for the game's memory slot n; anything else gives 0. */
    public static int toInt(String text) {
        try {
            if (text.startsWith("mem[")) {
                // "mem[3]" reads slot 3. A missing ']' or a slot outside the array throws, and the
                // catch makes it 0.
                return Midlet.canvas.ui.memory[parseInt(text, 4, text.indexOf(']'))];
            }
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
