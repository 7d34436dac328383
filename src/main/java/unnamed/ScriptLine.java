package unnamed;

/**
 * A line of text with a number: a choice line and its place in the script arguments, or a menu
 * option and the menu page it opens (0 for none).
 */
public final class ScriptLine {
    public String text;
    /**
     * For a menu option, 0 or a page the menu lacks opens nothing.
     */
    public int index;

    public ScriptLine(String text, int index) {
        this.text = text;
        this.index = index;
    }
}
