/*
 * Draws a one-line white message on a black strip that scrolls right to left across a 240-pixel
 * width, starting again from the right edge once the text has fully left on the left. The
 * constructor turns newlines into spaces, measures the text with GameUtil and sets the speed.
 * render then moves and draws the text each call, so the speed is in pixels per frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText
{
  private int scrollSpeed;
  private int offsetX;
  private String source;
  private String displayText;
  private int width = 240;
  private int height;
  private int lastState = 0;
  private int textWidth;

  public ScrollingText(String text) {
    this.source = text;
    this.height = GameHost.fontHeight;
    prepare();
  }

  public ScrollingText()
  {
    this("");
  }

  public final void render(Graphics g)
  {
    g.setColor(0);
    // The black strip starts at y 2 and is the font height plus 3 pixels tall.
    g.fillRect(0, 2, this.width, 2 + this.height + 1);

    this.offsetX -= this.scrollSpeed;
    g.setColor(255, 255, 255);
    GameUtil.drawText(g, displayText, offsetX, 3);

    if (this.offsetX <= -this.textWidth)
      this.offsetX = this.width;
  }

  private void prepare()
  {
    if (this.source == null)
      throw new NullPointerException();

    String tmp = this.source;
    StringBuffer buf = new StringBuffer(this.source);
    int pos = 0;	
    boolean hasEnter = false;
    while ((pos = tmp.indexOf('\n', pos)) != -1) {
      buf.setCharAt(pos, ' ');
      pos++;
      hasEnter = true;
    }
    this.displayText = (hasEnter ? buf.toString() : this.source);

    // lastState doubles as a run-once flag and as the speed cap of 5 used below.
    if (this.lastState == 5) {
      return;
    }
    this.lastState = 5;

    this.textWidth = GameUtil.textWidth(this.displayText);
    // The speed is the smaller of the text width and 5. Empty text has width 0, so it never moves.
    this.scrollSpeed = ((this.textWidth < this.lastState) ? this.textWidth : this.lastState);
    this.offsetX = this.width;
  }
}
