/*
 * Wraps a string into lines by pixel width and records each line as a start and end character
 * index. It then shows a window of linesPerPage lines starting at line pageIndex. layout sets
 * every field that draw reads, so it must come first. It also adds a scroll bar when the text is
 * taller than the box. onKey and scroll move the window one line at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class PagedText {
   /**
    * With these values, capWidth is 2 and capHeight is 5. barPadding is the gap kept at each end
    * of the bar for its arrow caps.
    */
   private int barWidth = 4;
   private int barHeight;
   private int barPadding = 7;
   private int capWidth;
   private int capHeight;
   /**
    * Copied once when the class initialises, so a later change to GameHost.lineHeight is not seen
    * here.
    */
   private static final int lineHeight = GameHost.lineHeight;
   private String text;
   private int textColor;
   private int textX;
   private int textY;
   private int textWidth;
   private int maxLineWidth;
   private int viewHeight;
   private int topOffset;
   private int alignFlags;
   private int lineSpacing;
   private int pageIndex;
   private int lineCount;
   private int linesPerPage;
   private int barColor;
   private int barHighlightColor;
   private int[] lineRanges;
   private boolean scrollable;

   public PagedText() {
      this.capWidth = this.barWidth - 2;
      this.capHeight = this.barPadding - 2;
      this.text = null;
      this.scrollable = false;
      this.topOffset = 0;
      this.alignFlags = 0;
      this.linesPerPage = 0;
      this.lineRanges = null;
      this.barColor = 16777215;
      this.barHighlightColor = 16711680;
   }

   /**
    * pageIndex is the first visible line, not a page number. Scrolling down stops once the last
    * line is visible: with 10 lines and 4 per page, the largest pageIndex is 6.
    */
   public final void scroll(boolean up) {
      if(up) {
         if(this.pageIndex > 0) {
            --this.pageIndex;
         }
      } else if(this.pageIndex + this.linesPerPage < this.lineCount) {
         ++this.pageIndex;
      }

   }

   public final void onKey(int key) {
      if(key == 1) {
         this.scroll(true);
      } else {
         if(key == 6) {
            this.scroll(false);
         }
      }

   }

   public final void draw(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(this.textColor);
      int y = this.textY + this.topOffset;
      // The default left edge is a fixed 5 that ignores textX. Bit 1 centres the block inside
      // textWidth, and bit 4 then replaces that with textX. Per-line centring under bit 1 still
      // applies either way.
      int x = 5;
      if((this.alignFlags & 1) != 0) {
         x = this.textX + (this.textWidth - this.maxLineWidth) / 2;
      }

      if((this.alignFlags & 4) != 0) {
         x = this.textX;
      }

      for(int line = this.pageIndex; line < this.pageIndex + this.linesPerPage && line < this.lineCount; ++line) {
         String lineText = this.text.substring(this.lineRanges[line << 1], this.lineRanges[(line << 1) + 1]);
         int width = GameUtil.textWidth(lineText);
         // Under bit 1, each line is centred within the widest line, so short lines sit in the
         // middle of the block.
         GameUtil.drawText(graphics, lineText, x + ((this.alignFlags & 1) != 0 ? (this.maxLineWidth - width) / 2 : 0), y);
         y += lineHeight + this.lineSpacing;
      }

      if(this.scrollable && this.lineCount > 0) {
         // scroll bar on the right of the text area
         int barX = this.textX + this.textWidth + this.barWidth - 1 - this.barWidth;
         int barY = this.textY;
         int height = this.viewHeight;
         // Position and size are percentages of lineCount. With pageIndex 6, 4 lines per page and
         // 10 lines, position is 61 and size is 40.
         int position = this.pageIndex * 100 / this.lineCount + 1;
         int size = this.linesPerPage * 100 / this.lineCount;
         this.barHeight = height;
         graphics.setClip(0, 0, 240, 320);
         int savedColor = graphics.getColor();
         graphics.setColor(this.barColor);
         graphics.fillRect(barX, barY, this.barWidth, height);
         graphics.setColor(this.barHighlightColor);
         int centerX = barX + this.barWidth / 2;
         GraphicsUtil.drawSlope(graphics, centerX, barY + 2, this.capWidth, this.capHeight, 1);
         GraphicsUtil.drawSlope(graphics, centerX, barY + height - 2, this.capWidth, this.capHeight, 2);
         int thumbColor = graphics.getColor();
         // The track excludes barPadding at each end. With height 68, the track is 54, the thumb
         // starts 61 * 54 / 100 = 32 pixels in, and it is 40 * 54 / 100 = 21 high. A height of 0
         // becomes 2, and the height is capped at the track.
         int track = this.barHeight - (this.barPadding << 1);
         int thumbY = barY + this.barPadding + Math.max(1, position * track / 100);
         int thumbHeight;
         if((thumbHeight = size * track / 100) == 0) {
            thumbHeight = 2;
         } else if(thumbHeight > track) {
            thumbHeight = track;
         }

         graphics.setColor(0);
         graphics.fillRect(barX + 1, thumbY, this.barWidth - 1, thumbHeight);
         graphics.setColor(thumbColor);
         graphics.setColor(this.barColor);
         graphics.drawRect(barX, barY, this.barWidth, height);
         int lineY = barY + this.barPadding + 1;
         graphics.drawLine(barX, lineY, barX + this.barWidth, lineY);
         lineY = barY + this.barHeight - this.barPadding - 1;
         graphics.drawLine(barX, lineY, barX + this.barWidth, lineY);
         graphics.setColor(savedColor);
      }

   }

   /**
    * The first pass uses the full width. Only if the lines overflow the page does a second pass
    * re-wrap at width - barWidth, leaving room for the bar.
    */
   public final void layout(String text, int x, int y, int width, int height, int color, int align) {
      this.scrollable = false;
      this.paginate(text, x, y, width, height, 1, color, align);
      if(this.linesPerPage < this.lineCount) {
         this.scrollable = true;
         this.paginate(text, x, y, width - this.barWidth, height, 1, color, align);
      }

   }

   private void paginate(String text, int x, int y, int width, int height, int spacing, int color, int align) {
      this.text = text;
      this.textColor = color;
      this.textX = x;
      this.textY = y;
      this.textWidth = width;
      this.maxLineWidth = 0;
      this.viewHeight = height;
      this.alignFlags = align;
      this.lineCount = 0;
      this.pageIndex = 0;
      this.lineSpacing = 1;
      // Every line takes lineHeight + 1 pixels, so a 68-pixel box with lineHeight 16 holds 4
      // lines.
      this.linesPerPage = height / (lineHeight + 1);
      // line ranges are written as start/end index pairs
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      int pos = 0;
      int lineWidth = 0;
      int lineStart = 0;

      try {
         while(pos < text.length()) {
            int charWidth = GameUtil.charWidth(text.charAt(pos));
            char ch;
            // A line ends at '\n', at '\r', or at the two characters backslash and 'n' written in
            // the text.
            boolean lineBreak = (ch = text.charAt(pos)) == '\n' || ch == '\r';
            int escapeLength = 0;
            if(pos + 1 < text.length() && ch == '\\' && text.charAt(pos + 1) == 'n') {
               escapeLength = 1;
               lineBreak = true;
            }

            // The character's width is added first. If the line still fits and the character is
            // not a break, the character stays on the line.
            if((lineWidth += charWidth) <= this.textWidth && !lineBreak) {
               ++pos;
               continue;
            }

            out.writeInt(lineStart);
            if(lineBreak) {
               // The end index excludes the break character. A '\r' and '\n' pair in either order
               // counts as one break, but two identical breaks leave an empty line.
               out.writeInt(pos);
               ++pos;
               if(pos < text.length()) {
                  char next = text.charAt(pos);
                  if(ch != next && (next == '\r' || next == '\n')) {
                     ++pos;
                  }
               }

               // For a written backslash-n, this skips the 'n', since pos is already past the
               // backslash.
               pos += escapeLength;
            } else {
               // The character that overflowed goes back: the end is written before it, and the
               // same char starts the next line. A char wider than the box has a line of its own.
               if(pos > lineStart) {
                  lineWidth -= charWidth;
               } else {
                  ++pos;
               }
               out.writeInt(pos);
            }

            if(lineWidth > this.maxLineWidth) {
               this.maxLineWidth = lineWidth;
            }

            lineWidth = 0;
            lineStart = pos;
         }

         // Text left over after the last break or wrap becomes the final line. A string that ends
         // with a break gets no empty last line.
         if(lineWidth > 0) {
            out.writeInt(lineStart);
            out.writeInt(text.length());
         }
      } catch (Exception e) {
         ;
      }

      byte[] data = bytes.toByteArray();
      this.lineRanges = new int[data.length / 4];
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

      try {
         for(int index = 0; index < data.length / 4; ++index) {
            this.lineRanges[index] = in.readInt();
         }

         this.lineCount = this.lineRanges.length / 2;
      } catch (Exception e) {
         this.lineRanges = null;
      }

      int lines = this.linesPerPage;
      // Bit 2 centres vertically only the lines that exist when they are fewer than a page. The
      // offset is (height - lines * (lineHeight + 1) + 1) / 2, so 4 full lines of 17 in a 68-pixel
      // box give 0.
      if((align & 2) != 0 && lines > this.lineCount) {
         lines = this.lineCount;
      }

      this.topOffset = (height - lines * (lineHeight + 1) + 1) / 2;
      // If no width was recorded, or one character was wider than the box, the centring width
      // falls back to the box width.
      if(this.maxLineWidth == 0 || this.maxLineWidth > this.textWidth) {
         this.maxLineWidth = this.textWidth;
      }
   }
}
