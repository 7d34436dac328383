/*
 * Loads an animation description from a binary resource and draws its frames, with the images
 * coming either from a sheet cut into one Image per piece or from one whole image. The constructor
 * fills three tables: frameRects (source rectangles), frameData (one row per frame) and actions
 * (sequences of frame id and tick pairs). The images go into a static cache shared by every
 * instance with the same cache name. Callers pick an action with setActionIndex or setActionBase
 * and setActionOffset, call advance once per tick, and draw with drawSprite or
 * drawPathAndCheckEnd.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{
  /**
   * Shared by all instances: maps a cache name to an Image[] in sheet mode or to a single Image
   * otherwise. release removes the entry, so the next constructor with that name loads the images
   * again.
   */
  private static Hashtable cache = new Hashtable();
  private ImageSheet sheet = null;
  private Image image = null;
  private Image[] frames = null;
  private short[] frameRects = null;
  private short[][] frameData = null;
  private short[][] actions = null;
  /**
   * Position inside the current action's list of frame and tick pairs; advance moves it forward
   * and wraps it to 0.
   */
  private short sequenceIndex = 0;
  private short actionIndex = 0;
  /**
   * Ticks spent on the current pair; it is compared with that pair's tick count.
   */
  private short frameTick = 0;
  private boolean fromSheet = false;
  public byte actionBase = 0;
  public byte actionOffset = 0;
  private String resourcePath = null;
  private String cacheKey = null;

  /**
   * Any failure while reading or decoding is caught and printed, so the object can end up with
   * some tables still null.
   */
  public Animation(String path, String cacheName, boolean fromSheet) {
    try {
      this.resourcePath = path;
      this.cacheKey = cacheName;
      this.fromSheet = true;

      DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
      // A header of one int and two bytes is read and not kept.
      in.readInt();
      in.readByte();
      in.readByte();

      int rectCount = in.readInt();
      // Four shorts per rectangle (x, y, width, height), addressed as idx << 2.
      this.frameRects = new short[rectCount << 2];
      for (int i = 0; i < rectCount; i++) {
        this.frameRects[(i << 2)] = in.readShort();
        this.frameRects[(i << 2) + 1] = in.readShort();
        this.frameRects[(i << 2) + 2] = in.readShort();
        this.frameRects[(i << 2) + 3] = in.readShort();
      }

      int spriteFrameCount = in.readInt();
      this.frameData = new short[spriteFrameCount][];
      for (int i = 0; i < spriteFrameCount; i++) {
        int rcount = in.readInt();
        int pcount = in.readInt();
        int lcount = in.readInt();

        // Row layout: eight header shorts, then four shorts per draw part, four per region and two
        // per point. For example, with rcount 2, pcount 1 and lcount 3 the row holds 8 + 8 + 4 + 6
        // = 26 shorts.
        int nlen = 8 + (rcount << 2) + (pcount << 2) + (lcount << 1);
        this.frameData[i] = new short[nlen];

        // Slots 0 to 3 hold the length and the three counts, which the getters use to find each
        // section; slots 4 to 7 are four more values read from the file.
        this.frameData[i][0] = ((short)nlen);
        this.frameData[i][1] = ((short)rcount);
        this.frameData[i][2] = ((short)pcount);
        this.frameData[i][3] = ((short)lcount);

        this.frameData[i][4] = in.readShort();
        this.frameData[i][5] = in.readShort();
        this.frameData[i][6] = in.readShort();
        this.frameData[i][7] = in.readShort();

        int index = 8;
        for (int j = 0; j < rcount; j++) {
          this.frameData[i][index] = in.readShort();
          this.frameData[i][(index + 1)] = in.readShort();
          this.frameData[i][(index + 2)] = in.readShort();
          this.frameData[i][(index + 3)] = in.readShort();
          index += 4;
        }

        for (int j = 0; j < pcount; j++) {
          this.frameData[i][index] = in.readShort();
          this.frameData[i][(index + 1)] = in.readShort();
          this.frameData[i][(index + 2)] = in.readShort();
          this.frameData[i][(index + 3)] = in.readShort();
          index += 4;
        }

        for (int j = 0; j < lcount; j++) {
          this.frameData[i][index] = in.readShort();
          this.frameData[i][(index + 1)] = in.readShort();
          index += 2;
        }
      }

      int actionCount = in.readInt();
      this.actions = new short[actionCount][];
      for (int i = 0; i < actionCount; i++) {
        // Each action is stored as [length, pair count, tag, int value], then (frame id, ticks)
        // pairs starting at slot 4.
        int count = in.readInt();

        byte tag = in.readByte();
        // Any tag other than 1 aborts loading through the catch block below.
        if (tag != 1)
          throw new Exception("action paramter error\n");

        int len = 4 + (count << 1);
        this.actions[i] = new short[len];

        this.actions[i][0] = ((short)len);
        this.actions[i][1] = ((short)count);
        this.actions[i][2] = tag;
        // drawSprite draws the action only when this slot is 0.
        this.actions[i][3] = ((short)in.readInt());

        int index = 4;
        for (int j = 0; j < count; j++) {
          this.actions[i][index] = in.readShort();
          this.actions[i][(index + 1)] = in.readShort();
          index += 2;
        }

      }

      in.close();

      String key = cacheName;
      if (this.fromSheet) {
        this.sheet = new ImageSheet();
        this.sheet.load(key);
        // The sheet is cut into images only on a cache miss; on a hit the cached array is reused,
        // although the sheet has still been loaded.
        if (!cache.containsKey(key)) {
          this.frames = new Image[this.sheet.imageCount];
          for (int i = 0; i < this.sheet.imageCount; i++) {
            // cut the i-th image out of the sheet data
            ImageSheet s = this.sheet;
            Image frame;
            if (i >= s.imageCount) {
              frame = null;
            } else {
              // The stored offset is corrected by the header and footer bytes of the i entries
              // before it, minus the (imageCount + 1) * 4 bytes of the offset table. For example,
              // with imageCount 3, offset 100 and header plus footer 8, image 1 starts at 100 + 8
              // - 16 = 92.
              int start = s.imageOffsets[i] + (s.entryHeaderSize + s.entryFooterSize) * i - (s.imageCount + 1 << 2);
              int next = i + 1;
              int length;
              if (next < s.imageCount) {
                length = s.imageOffsets[next] + (s.entryHeaderSize + s.entryFooterSize) * next - (s.imageCount + 1 << 2) - start;
              } else {
                // The last image runs to the end of the sheet data.
                length = s.data.length - start;
              }
              frame = Image.createImage(s.data, start, length);
            }
            this.frames[i] = frame;
            if (this.frames[i] == null)
              break;
          }

          cache.put(key, this.frames);
        } else {
          this.frames = ( Image[])cache.get(key);
        }
        // Only the cut images are kept; the raw sheet is dropped.
        this.sheet = null;
      } else if (cache.get(key) == null) {
        this.image = Image.createImage(cacheName);
        cache.put(key, this.image);
      } else {
        this.image = ((Image)cache.get(key));
      }
    } catch (Exception e) {
      System.out.println(path + "Số hình ảnh động báo lỗi! !");
    }
  }

  /**
   * Walks the current frame's draw parts, four shorts each: rectangle index, x and y offsets from
   * (pX, pY), and a transform code. In sheet mode the rectangle index selects a whole cut image
   * drawn from (0, 0); otherwise it selects a region of the single image.
   */
  public final void drawSprite(Graphics g, int pX, int pY)
  {
    if (this.actions[this.actionIndex][3] == 0)
    {
      short frameId = getFrameId();
      short rectCount = this.frameData[frameId][1];int index = 8;
      for (int i = 0; i < rectCount; i++) {
        short idx = this.frameData[frameId][index];
        int npX = this.frameData[frameId][(index + 1)] + pX;
        int npY = this.frameData[frameId][(index + 2)] + pY;

        short sTrans = this.frameData[frameId][(index + 3)];
        int sX = this.frameRects[(idx << 2)];int sY = this.frameRects[((idx << 2) + 1)];
        int sW = this.frameRects[((idx << 2) + 2)];int sH = this.frameRects[((idx << 2) + 3)];

        // draw only parts that overlap the 240x320 screen
        if ((320 >= npY) && (0 <= npY + sH) && (240 >= npX) && (0 <= npX + sW))
        {
          if (this.fromSheet)
            drawTransformed(g, this.frames[idx], 0, 0, sW, sH, sTrans, npX, npY, 20);
          else
            drawTransformed(g, this.image, sX, sY, sW, sH, sTrans, npX, npY, 20);
        }
        index += 4;
      }
    }
  }

  /**
   * Call once per game tick. For example, if the current pair has 2 ticks, the first call leaves
   * frameTick at 1 and the second resets it and moves to the next pair, wrapping to 0 after the
   * last one.
   */
  public final void advance() {
    this.frameTick += 1;
    if (this.frameTick >= getFrameTicks()) {
      this.frameTick = 0;
      this.sequenceIndex += 1;
      if (this.sequenceIndex >= getFrameCount())
        this.sequenceIndex = 0;
    }
  }

  public final short getActionIndex()
  {
    return this.actionIndex;
  }

  public final short getSequenceIndex()
  {
    return this.sequenceIndex;
  }

  /**
   * An actionIndex past the end is clamped to the last action, and the clamp is stored in the
   * field. The same happens in getFrameId and getFrameTicks.
   */
  private short getFrameCount() {
    if (this.actionIndex >= this.actions.length) {
      this.actionIndex = ((short)(this.actions.length - 1));
    }
    return this.actions[this.actionIndex][1];
  }

  public final short getFrameId()
  {
    if (this.actionIndex >= this.actions.length) {
      this.actionIndex = ((short)(this.actions.length - 1));
    }
    // Pair n sits at slots 4 + 2n (frame id) and 4 + 2n + 1 (ticks).
    return this.actions[this.actionIndex][(4 + (this.sequenceIndex << 1))];
  }

  private short getFrameTicks() {
    if (this.actionIndex >= this.actions.length) {
      this.actionIndex = ((short)(this.actions.length - 1));
    }
    return this.actions[this.actionIndex][(4 + (this.sequenceIndex << 1) + 1)];
  }

  /**
   * Points sit after all draw parts and regions, two shorts each. For an index at or past the
   * point count, the exception built here is caught at once, and the array read below decides what
   * happens.
   */
  public final short getPointX(int FrameIndex, int idx)
  {
    short rcount = this.frameData[FrameIndex][1];
    short pcount = this.frameData[FrameIndex][2];
    short lcount = this.frameData[FrameIndex][3];
    if (idx >= lcount) {
      try {
        throw new Exception("动画：" + this.resourcePath + " 第"  + FrameIndex + "Khung hình, các điểm tham chiếu là:" + lcount + " <= " + idx + " 数组越界。");
      } catch (Exception e) {
      }
    }
    return this.frameData[FrameIndex][(8 + (rcount << 2) + (pcount << 2) + (idx << 1))];
  }

  public final short getPointY(int FrameIndex, int idx)
  {
    short rcount = this.frameData[FrameIndex][1];
    short pcount = this.frameData[FrameIndex][2];
    short lcount = this.frameData[FrameIndex][3];
    if (idx >= lcount) {
      try {
        throw new Exception("动画：" + this.resourcePath + " 第" + FrameIndex + "Khung hình, các điểm tham chiếu là:" + lcount + " <= " + idx + " 数组越界。");
      } catch (Exception e) {
      }
    }
    return this.frameData[FrameIndex][(8 + (rcount << 2) + (pcount << 2) + (idx << 1) + 1)];
  }

  /**
   * Difference between header slots 5 and 4 of the frame row.
   */
  public final short getFrameWidth(int FrameIndex)
  {
    return ((short)(this.frameData[FrameIndex][5] - this.frameData[FrameIndex][4]));
  }

  /**
   * Regions sit right after the draw parts, four shorts each (x, y, width, height). These four
   * getters throw ArrayIndexOutOfBoundsException for a region index outside 0 to pcount - 1.
   */
  public final int getSpriteX(int index, int regionIdx)
  {
    if ((regionIdx >= 0) && (regionIdx < this.frameData[index][2]))
      return this.frameData[index][(8 + (this.frameData[index][1] << 2) + (regionIdx << 2))];
    throw new ArrayIndexOutOfBoundsException();
  }

  public final int getSpriteY(int index, int regionIdx) {
    if ((regionIdx >= 0) && (regionIdx < this.frameData[index][2]))
      return this.frameData[index][(8 + (this.frameData[index][1] << 2) + (regionIdx << 2) + 1)];
    throw new ArrayIndexOutOfBoundsException();
  }

  public final int getSpriteWidth(int index, int regionIdx) {
    if ((regionIdx >= 0) && (regionIdx < this.frameData[index][2]))
      return this.frameData[index][(8 + (this.frameData[index][1] << 2) + (regionIdx << 2) + 2)];
    throw new ArrayIndexOutOfBoundsException();
  }

  public final int getSpriteHeight(int index, int regionIdx) {
    if ((regionIdx >= 0) && (regionIdx < this.frameData[index][2]))
      return this.frameData[index][(8 + (this.frameData[index][1] << 2) + (regionIdx << 2) + 3)];
    throw new ArrayIndexOutOfBoundsException();
  }

  /**
   * Draws the whole image shifted by the source offset, so with a (0, 0) region from a cut sheet
   * image it lands at the destination. No clip is set, and anchor is not read. Code 0 uses plain
   * Graphics.drawImage; codes 1 to 7 pick a Nokia DirectGraphics manipulation value and an offset
   * that places the turned image at the destination.
   */
  private static void drawTransformed(Graphics g, Image img, int region_x, int region_y, int region_width, int region_height, int transform, int x_dst, int y_dst, int anchor)
  {
    int angle = 0;
    int dispX = 0, dispY = 0;
    int w = region_height;
    int h = region_width;
    int sx = region_y;
    int sy = region_x;
    Image m_image = img;
    switch (transform)
    {
    case 0:
        g.drawImage(m_image, x_dst - sy, y_dst - sx, 0);
        return;
    case 2: // Horizontal flip
        angle = 0x2000;
        dispX = m_image.getWidth() - (sy + h);
        dispY = sx;
        break;
    case 3: // Rotate 180
        angle = 0xB4;
        dispX = m_image.getWidth() - (sy + h);
        dispY = m_image.getHeight() - (sx + w);
        break;
    case 1: // Vertical flip
        angle = 0x20B4;
        dispX = sy;
        dispY = m_image.getHeight() - (sx + w);
        break;
    case 5: // CC: xy = (height-y, x)
        angle = 0x10E;
        dispX = m_image.getHeight() - (sx + w);
        dispY = sy;
        break;
    case 4: // AC + Fliped: xy = (y, x)
        angle = 0x210E;
        dispX = sx;
        dispY = sy;
        break;
    case 6: // AC: xy = (y, width-x)
        angle = 0x5A;
        dispX = sx;
        dispY = m_image.getWidth() - (sy + h);
        break;
    case 7: // Flip + rotate 90
        angle = 0x205A;
        dispX = m_image.getHeight() - (sx + w);
        dispY = m_image.getWidth() - (sy + h);
        break;
    }
    DirectGraphics drawGraphic = DirectUtils.getDirectGraphics(g);
    drawGraphic.drawImage(m_image, x_dst - dispX, y_dst - dispY, 0, angle);
  }

  /**
   * Changing base, offset or index restarts the sequence at its first pair. The sum is cast to a
   * byte, so values above 127 wrap to negative.
   */
  public final void setActionBase(int idx)
  {
    this.sequenceIndex = 0;
    this.frameTick = 0;
    this.actionBase = ((byte)idx);
    this.actionIndex = ((byte)(this.actionBase + this.actionOffset));
  }

  public final void setActionOffset(int idx)
  {
    this.sequenceIndex = 0;
    this.frameTick = 0;
    this.actionOffset = ((byte)idx);
    this.actionIndex = ((byte)(this.actionBase + this.actionOffset));
  }

  public final void setActionIndex(int idx)
  {
    this.sequenceIndex = 0;
    this.frameTick = 0;
    this.actionIndex = ((byte)idx);
  }

  public final int getSlotCount(byte idx) {
    return this.frameData[idx][2];
  }

  public final int getLinkCount(byte idx) {
    return this.frameData[idx][3];
  }

  /**
   * paths holds x, y pairs; the current frame is drawn once per pair. The method returns true
   * during the last tick of the last pair. For example, with 3 pairs whose last has 4 ticks, it
   * returns true once sequenceIndex is 2 and frameTick is 3.
   */
  public final boolean drawPathAndCheckEnd(Graphics g, int[] paths)
  {
    for (int i = 0; i < paths.length >> 1; i++) {
      drawSprite(g, paths[(i << 1)], paths[((i << 1) + 1)]);
    }

    if ((this.sequenceIndex >= getFrameCount() - 1) && (this.frameTick >= getFrameTicks() - 1)) {
      return true;
    }
    return false;
  }

  /**
   * Drops the shared cache entry, which also affects other instances using the same name, and
   * nulls every table. Any later draw or getter call on this object will then fail.
   */
  public final void release()
  {
    if (cache.containsKey(this.cacheKey)) {
      cache.remove(this.cacheKey);
    }
    this.sheet = null;
    this.image = null;
    this.frames = null;
    this.frameRects = null;
    this.frameData = null;
    this.actions = null;
    this.resourcePath = null;
    this.cacheKey = null;
  }
}
