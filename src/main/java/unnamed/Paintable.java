package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What a Menu calls back while it is drawn.
 */
public interface Paintable {

    /** True when the painter drew the whole menu itself, so the Menu draws nothing more. */
    boolean drawMenuItems(Graphics g);

    /** True when the painter drew this row's entry at x, y; false lets the Menu draw its label. */
    boolean paintItem(Graphics g, Object item, int x, int y);
}
