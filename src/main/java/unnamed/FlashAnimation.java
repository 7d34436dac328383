/*
 * Plays a timeline animation described by whitespace-separated integers in basePath/flash.txt.
 * load resets state and parses that file into one int array per row, kept in frames. It loads each
 * referenced PNG into imageCache and keeps a snapshot of every looping row in loopFrames. update
 * advances a frame counter once every frameInterval + 1 calls; it shows, hides and restarts rows,
 * and moves, rotates and grows the visible ones. paint draws each visible row as a filled
 * rectangle or an image, and update hands control to gameState's view once the counter passes
 * startFrame + holdFrames or loading failed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// FlashAnimation.java — Flash-like timeline animation. / Flash风格时间轴动画。
public final class FlashAnimation extends AnimatedLayer {
    /**
     * Snapshots of looping rows: element 0 is the row's index in frames and element k + 1 is the
     * row's field k as loaded, so a restart can restore the row.
     */
    private Vector loopFrames;
    private int loopCount;
    /**
     * One int array per timeline row, in file order; update changes these arrays in place each
     * frame and paint reads them.
     */
    private Vector frames;
    private int frameTotal;
    /**
     * Row count of each segment; only 8 segments fit, and a larger count in the header throws
     * inside loadFlashData and ends as a failed load.
     */
    private int[] segmentLengths;
    /**
     * Alternating pairs: an Integer image id followed by its Image, so ids sit at even indices and
     * each image at the next odd index.
     */
    private Vector imageCache;
    /**
     * Scratch reference to the row being processed, shared by loadFlashData, paint and update; it
     * has no meaning between calls.
     */
    private int[] currentFrame;
    /**
     * Slots per row apart from the visibility flag: 22 for a rectangle row (type -1) and 30 for an
     * image row, with the flag stored at index fieldCount.
     */
    private int fieldCount;
    /**
     * Index of the current row's visibility flag, where 1 means shown; a type -2 row keeps the
     * previous row's value.
     */
    private short fieldIndex;
    /**
     * startFrame + holdFrames is the last frame counted before update hands control to the game
     * view.
     */
    private int startFrame;
    /**
     * Update calls skipped between frame advances: 0 advances on every call, 2 on every third
     * call.
     */
    private int frameInterval;
    private int holdFrames;
    private int segmentCount;
    /**
     * Set only when parsing throws; a missing flash.txt returns early and leaves it false.
     */
    private boolean loadFailed;
    /**
     * Timeline frame counter; starting at -1 makes the first advance reach frame 0.
     */
    private int elapsedFrames;
    private String basePath;
    /**
     * True when the current image id matched the id at the head of imageCache, so no image is
     * loaded for that row.
     */
    private boolean cacheHit;
    /**
     * Counts update calls since the last frame advance; load does not reset it.
     */
    private int tickCounter;
    /**
     * Rotated position computed in update and then written back into fields 5 and 6.
     */
    private int rotatedX;
    private int rotatedY;
    private int[] cosTable;
    private int[] sinTable;
    /**
     * Index into cosTable and sinTable: the row's angle rounded down to a multiple of 30 degrees.
     */
    private int angleIndex;
    /**
     * Snapshot found for the row being restarted.
     */
    private int[] loopFrame;

    /**
     * Sets the same empty defaults that load applies and the default folder /flash; the timeline
     * is parsed only when load runs.
     */
    public FlashAnimation() {
        elapsedFrames = -1;
        loopFrames = new Vector();
        loopCount = 0;
        frames = new Vector();
        frameTotal = 0;
        segmentLengths = new int[8];
        imageCache = new Vector();
        currentFrame = null;
        fieldCount = 0;
        fieldIndex = 0;
        tickCounter = 0;
        rotatedX = 0;
        rotatedY = 0;
        // 30-degree steps in 12-bit fixed point
        cosTable = new int[]{4096, 3547, 2048, 0, -2048, -3547, -4096, -3547, -2048, 0, 2048, 3547};
        sinTable = new int[]{0, 2048, 3547, 4096, 3547, 2048, 0, -2048, -3547, -4096, -3547, -2048};
        angleIndex = 0;
        loopFrame = null;
        setBasePath(null);
    }
	// Reads a whitespace-delimited decimal integer from the stream.
	private static int readInt(DataInputStream ds, int limit) {
		// Skips leading whitespace and ends at the first whitespace after a digit. A '-' anywhere
		// sets the sign, and every other byte is taken as a digit via ch - 48. For example, " -12
		// " gives -12. A failed read, as at the end of the file, counts as whitespace, and limit
		// bounds the number of bytes read.
		int val = 0;
		byte ch = 0;
		boolean s = false;
		boolean seenDigit = false;
		int iter = 0;
		while (iter < limit) {
			iter++;
			try {
				ch = ds.readByte();
			} catch (Exception ex) {
				ch = 32;
            }
			if ((ch == 32 || ch == 9 || ch == 13 || ch == 10)) {
				if (seenDigit) {
					if (s) {
						val = -val;
					}

					break;
				}

				continue;
			}

			if (ch == 45) {
				s = true;
				continue;
			}

			seenDigit = true;
			val = val * 10 + (ch - 48);
		}

		return val;
	}
    /**
     * A null path selects /flash; any other value is used as given, and both flash.txt and the
     * numbered PNG files are looked up beneath it.
     */
    public final void setBasePath(String path) {
        if (path == null) {
            basePath = "/flash";
        } else {
            basePath = path;
        }
    }

    /**
     * Reads a header of four numbers (startFrame, frameInterval, holdFrames, segmentCount), then,
     * for each segment, a row count followed by that many rows. Each row begins with its type and
     * continues with fieldCount - 1 further numbers. Any exception marks the load as failed, and
     * the stream is closed either way.
     */
    private void loadFlashData() {
        InputStream resource = null;
        try {
            String str = new StringBuffer().append(basePath).append("/flash.txt").toString();
            resource = getClass().getResourceAsStream(str);
            if (resource == null) {
                return;
            }
            DataInputStream in = new DataInputStream(resource);
            in.mark(0);
            int[] nums = new int[4];
            for (int k = 0; k < 4; k++) {
                nums[k] = readInt(in, 100);
            }
            startFrame = nums[0];
            frameInterval = nums[1];
            holdFrames = nums[2];
            segmentCount = nums[3];
            for (int seg = 0; seg < segmentCount; seg++) {
                segmentLengths[seg] = readInt(in, 100);
                for (int l = 0; l < segmentLengths[seg]; l++) {
                    int rowType = readInt(in, 100);
                    // The type fixes the row length: -1 is a filled rectangle with 22 slots, any
                    // other value except -2 is an image id with 30 slots, and -2 is never drawn
                    // and reuses the previous row's fieldCount.
                    switch (rowType) {
                        case -2:
                            break;
                        case -1:
                            fieldCount = 22;
                            break;
                        default:
                            fieldCount = 30;
                            // Only the id at element 0 is compared; a match reuses that image, and
                            // any other id appends a new id and image pair.
                            cacheHit = false;
                            if (0 < imageCache.size()) {
                                if (((Integer) imageCache
                                        .elementAt(0)).intValue() == rowType) {
                                    cacheHit = true;
                                }
                            }
                            if (!cacheHit) {
                                int imageId = rowType;
                                imageCache.addElement(new Integer(imageId));
                                String basePath = this.basePath;
                                StringBuffer sb = new StringBuffer()
                                    .append(basePath);
                                String file = "/";
                                sb.append(file);
                                sb.append(imageId);
                                String filename = ".png";
                                sb.append(filename);
                                String path = sb.toString();
                                Image img = GameConstants.loadImage(path);
                                imageCache.addElement(img);
                            }
                            break;
                    }
                    // The array has one slot more than fieldCount: slots 1 to fieldCount - 1 come
                    // from the file, and the last slot, the visibility flag, starts at 0, so every
                    // row begins hidden.
                    int[] rowTypeIn = new int[fieldCount + 1];
                    rowTypeIn[0] = rowType;
                    for (int j = 1; j < fieldCount; j++) {
                        rowTypeIn[j] = readInt(in, 100);
                    }
                    currentFrame = rowTypeIn;
                    frames.addElement(currentFrame);
                    frameTotal++;
                    // A nonzero repeat count in field 3 makes the row loop, so a copy of its
                    // loaded values is saved, tagged with its index frameTotal - 1, for update to
                    // restore on each restart.
                    if (currentFrame[3] != 0) {
                        int[] loopFrameData = new int[fieldCount + 1];
                        loopFrameData[0] = (frameTotal - 1);
                        for (int lf = 1; lf < fieldCount + 1; lf++) {
                            loopFrameData[lf] = currentFrame[lf - 1];
                        }
                        loopFrames.addElement(loopFrameData);
                        loopCount++;
                    }
                }
            }
        } catch (Exception ex) {
            loadFailed = true;
            return;
        } finally {
            try {
                if (resource != null) {
                    resource.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws rows in file order, so later rows paint over earlier ones; a row is drawn only while
     * its visibility flag is 1.
     */
    public final void paint(Graphics g) {
        if (loadFailed) {
            return;
        }
        for (int current = 0; current < frameTotal; current++) {
            currentFrame = (int[]) frames.elementAt(current);
            switch (currentFrame[0]) {
                case -2:
                    break;
                case -1:
                    fieldIndex = 22;
                    break;
                default:
                    fieldIndex = 30;
                    break;

            }
            if (currentFrame[fieldIndex] == 1) {
                switch (currentFrame[0]) {
                    case -2:
                        break;

                    case -1:
                        // Rectangle row: fields 16 to 18 give the RGB colour, fields 5 and 6 the
                        // top-left corner, and fields 12 and 13 the width and height.
                        g.setClip(0, 0, 240, 320);
                        g.setColor(currentFrame[16], currentFrame[17], currentFrame[18]);
                        g.fillRect(currentFrame[5], currentFrame[6], currentFrame[12], currentFrame[13]);
                        break;

                    default:
                        Image localImage1 = null;
                        // Scans the id slots two at a time; the first matching pair supplies the
                        // image.
                        for (int m = 0; m < imageCache.size(); m += 2) {
                            if (((Integer) imageCache
                                    .elementAt(m)).intValue() == currentFrame[0]) {
                                localImage1 = (Image) imageCache
                                    .elementAt(m + 1);
                                break;
                            }
                        }
                        // Field 28 holds alpha + 1, so 0 draws the image unchanged and 1 to 256
                        // give alpha 0 to 255. A new image is built on every paint: each pixel
                        // whose RGB is not pure black gets that alpha, and black pixels keep the
                        // alpha that getRGB returned.
                        if (currentFrame[28] != 0) {
                            int alpha = currentFrame[28]
                                - 1;
                            Image localImage7 = localImage1;
                            int[] data = new int[localImage7.getWidth()
                                * localImage7.getHeight()];
                            int w = localImage7.getWidth();
                            int h = localImage7.getHeight();
                            localImage7.getRGB(data, 0, w,
                                0, 0, w, h);
                            for (int n = 0; n < w * h; n++) {
                                if ((data[n] & 0xffffff) != 0) {
                                    data[n] = (alpha << 24)
                                        | (data[n] & 0xffffff);
                                }
                            }
                            localImage1 = Image.createRGBImage(data, w, h, true);
                        }
                        // When all four clip fields are zero there is no clip rectangle, and the
                        // whole 240 by 320 screen is used.
                        if ((((currentFrame[16]
                            | currentFrame[17])
                            | currentFrame[18])
                            | currentFrame[19]) == 0) {
                            g.setClip(0, 0,
                                240,
                                320);
                        } else {
                            g.setClip(currentFrame[16],
                                currentFrame[17],
                                currentFrame[18],
                                currentFrame[19]);
                        }
                        // A positive value in any of fields 12 to 15 selects cropped drawing: each
                        // tile shows a window of the image, field 14 wide and field 15 high,
                        // starting at source offset (field 12, field 13), centred on the tile
                        // position.
                        if (currentFrame[12] > 0
                            || currentFrame[13] > 0
                            || currentFrame[14] > 0
                            || currentFrame[15] > 0) {
                            int rows = currentFrame[24] + 1;
                            int cols = currentFrame[25] + 1;
                            int spacingX = currentFrame[26];
                            int spacingY = currentFrame[27];
                            // Tiles form field 24 + 1 rows by field 25 + 1 columns, stepped by
                            // fields 26 and 27 from the position in fields 5 and 6.
                            for (int rr = 0; rr < rows; rr++) {
                                for (int cc = 0; cc < cols; cc++) {
                                    int w = currentFrame[14];
                                    int h = currentFrame[15];
                                    int ax = currentFrame[5] + cc * spacingX;
                                    int ay = currentFrame[6] + rr * spacingY;
                                    // The setClip below replaces the clip set above, so the clip
                                    // rectangle is applied here by shrinking the tile to its
                                    // overlap. A tile centred at x 100 with width 40 spans 80 to
                                    // 120; a clip starting at x 90 gives width 120 - 90 = 30 and
                                    // centre (100 + 20 + 90) / 2 = 105. No overlap gives a
                                    // zero-size tile that draws nothing.
                                    if ((((currentFrame[16] | currentFrame[17])
                                        | currentFrame[18]) | currentFrame[19]) != 0) {
                                        int cx = currentFrame[16];
                                        int cy = currentFrame[17];
                                        int cw = currentFrame[18];
                                        int ch = currentFrame[19];
                                        int x1 = cx;
                                        int y1 = cy;
                                        int x2 = cx + cw;
                                        int y2 = cy + ch;
                                        int dx1 = ax - w / 2;
                                        int dy1 = ay - h / 2;
                                        int dx2 = ax + w / 2;
                                        int dy2 = ay + h / 2;
                                        int outX = ax;
                                        int outY = ay;
                                        int outW = w;
                                        int outH = h;
                                        if (x1 <= dx2 && x2 >= dx1 && y1 <= dy2
                                            && y2 >= dy1) {
                                            if (x1 > dx1) {
                                                outX = (outX + outW / 2 + x1)
                                                    / 2;
                                                outW = dx2 - x1;
                                            }
                                            if (x2 < outX + outW / 2) {
                                                outW = x2 - (outX - outW / 2);
                                            }
                                            if (y1 > outY - outH / 2) {
                                                outY = (outY + outH / 2 + y1)
                                                    / 2;
                                                outH = dy2 - y1;
                                            }
                                            if (y2 < outY + outH / 2) {
                                                outH = y2 - (outY - outH / 2);
                                            }
                                        } else {
                                            outX = ax;
                                            outY = ay;
                                            outW = 0;
                                            outH = 0;
                                        }
                                        ax = outX;
                                        ay = outY;
                                        w = outW;
                                        h = outH;
                                    }
                                    int sx = currentFrame[12];
                                    int sy = currentFrame[13];
                                    int fw = w;
                                    int fh = h;
                                    int bx = sx;
                                    int by = sy;
                                    int ex = ax;
                                    int ey = ay;
                                    Image img = localImage1;
                                    Graphics gg = g;
                                    // Anchor 20 is TOP | LEFT, so subtracting the source offset
                                    // puts image pixel (sx, sy) at the tile's top-left corner.
                                    gg.setClip(ex - fw / 2,
                                        ey - fh / 2, fw, fh);
                                    gg.drawImage(img,
                                        ex - bx - fw / 2,
                                        ey - by - fh / 2, 20);
                                }
                            }
                            break;
                        }
                        // Uncropped drawing: anchor 3 is HCENTER | VCENTER, so each copy is
                        // centred on its tile position, inside the clip set above.
                        for (int rr = 0; rr < currentFrame[24] + 1; rr++) {
                            for (int cc = 0; cc < currentFrame[25] + 1; cc++) {
                                int posx = currentFrame[5] + cc * currentFrame[26];
                                int posy = currentFrame[6] + rr * currentFrame[27];
                                g.drawImage(localImage1, posx, posy,
                                    3);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Resets every timeline field and parses the file again, so each call restarts the animation
     * from the beginning; tickCounter and basePath carry over.
     */
    public final void load() {
        elapsedFrames = -1;
        loopFrames = new Vector();
        loopCount = 0;
        frames = new Vector();
        frameTotal = 0;
        segmentLengths = new int[8];
        imageCache = new Vector();
        currentFrame = null;
        fieldCount = 0;
        fieldIndex = 0;
        startFrame = 0;
        frameInterval = 0;
        holdFrames = 0;
        segmentCount = 0;
        loadFailed = false;
        loadFlashData();
    }

    /**
     * Drops the rows, snapshots and cached images and sets the vectors to null, so load must run
     * again before update or paint reach them.
     */
    public final void release() {
        loopFrames.removeAllElements();
        loopFrames = null;
        frames.removeAllElements();
        frames = null;
        segmentLengths = null;
        imageCache.removeAllElements();
        imageCache = null;
        currentFrame = null;
    }

    /**
     * The hand-off does not return, so the rest of the method still runs for this call.
     */
    public final void update() {
        if (elapsedFrames > startFrame + holdFrames || loadFailed) {
            gameState.switchTo(gameState.view);
        }
        tickCounter++;
        // A frame advances on the call where tickCounter exceeds frameInterval, which gives one
        // frame per frameInterval + 1 calls.
        if (tickCounter > frameInterval) {
            elapsedFrames++;
            tickCounter = 0;
            for (int i = 0; i < frameTotal; i++) {
                currentFrame = (int[]) frames.elementAt(i);
                switch (currentFrame[0]) {
                    case -2:
                        break;
                    case -1:
                        fieldIndex = 22;
                        break;
                    default:
                        fieldIndex = 30;
                        break;
                }
                // Field 1 is the start frame, field 2 the duration, field 3 the repeats left (-1
                // repeats without end) and field 4 the gap before a repeat shows. A row is shown
                // on its start frame and is not moved on that frame.
                if (currentFrame[1] == elapsedFrames) {
                    currentFrame[fieldIndex] = 1;
                    continue;
                }
                // Past its duration, a row with no repeats left is hidden; any other row is reset
                // from its snapshot and rescheduled. Start 5, duration 3, repeats 2, gap 4: shown
                // at 5, moved through 8, then at 9 it is reset, hidden and given start 13 with 1
                // repeat left.
                if (elapsedFrames > currentFrame[1]
                        + currentFrame[2]) {
                    if (currentFrame[3] == 0) {
                        currentFrame[fieldIndex] = 0;
                        continue;
                    }
                    int j = 0;
                    while (j < loopCount) {
                        loopFrame = (int[]) loopFrames.elementAt(j);
                        if (loopFrame[0] == i) {
                            switch (currentFrame[0]) {
                                case -2:
                                    break;
                                case -1:
                                    fieldCount = 22;
                                    break;
                                default:
                                    fieldCount = 30;
                                    break;
                            }
                            int k = 0;
                            // Fields 1 and 3 are skipped so the new start and repeat count set
                            // below survive; the loop stops before index fieldCount, so the flag
                            // is left alone.
                            while (k < fieldCount) {
                                if (k != 3
                                    && k != 1
                                    && k != fieldIndex) {
                                    currentFrame[k] = loopFrame[k
                                        + 1];
                                }
                                k++;
                            }
                            break;
                        }
                        j++;
                    }
                    // With a gap of 0 the row stays visible and moves on from the restored values,
                    // because its new start equals the current frame and is never matched again.
                    if (currentFrame[4] > 0) {
                        currentFrame[fieldIndex] = 0;
                    }
                    currentFrame[1] = elapsedFrames
                        + currentFrame[4];
                    if (currentFrame[3] != -1) {
                        currentFrame[3]--;
                    }
                    continue;
                }
                // A visible row moves by its velocity in fields 7 and 8 and is then rotated about
                // the pivot in fields 9 and 10 by the angle in field 11. A nonzero angle therefore
                // turns the row again on every frame.
                if (currentFrame[fieldIndex] == 1) {
                    currentFrame[5] += currentFrame[7];
                    currentFrame[6] += currentFrame[8];
                    // Wraps the angle into 0 to 359 and rounds it down to a 30 degree step: -45
                    // becomes 315, which is index 10, the 300 degree entry.
                    angleIndex = ((currentFrame[11]
                        % 360 + 360) % 360)
                        / 30;
                    // The tables are scaled by 4096, so each product is shifted right by 12 bits;
                    // rotating the offset (10, 0) with index 3 gives (0, 10) relative to the
                    // pivot.
                    rotatedX = ((currentFrame[5]
                        - currentFrame[9])
                        * cosTable[angleIndex] >> 12)
                        - ((currentFrame[6]
                        - currentFrame[10])
                        * sinTable[angleIndex] >> 12)
                        + currentFrame[9];
                    rotatedY = ((currentFrame[5]
                        - currentFrame[9])
                        * sinTable[angleIndex] >> 12)
                        + ((currentFrame[6]
                        - currentFrame[10])
                        * cosTable[angleIndex] >> 12)
                        + currentFrame[10];
                    currentFrame[5] = rotatedX;
                    currentFrame[6] = rotatedY;
                    switch (currentFrame[0]) {
                        case -2:
                            break;
                        case -1:
                            // Rectangle row: fields 14 and 15 grow the width and height within 0
                            // to 240, and fields 19 to 21 shift each colour channel within 0 to
                            // 255.
                            if (currentFrame[14] != 0) {
                                currentFrame[12] = clamp(
                                    currentFrame[12],
                                    currentFrame[14],
                                    240);
                            }
                            if (currentFrame[15] != 0) {
                                currentFrame[13] = clamp(
                                    currentFrame[13],
                                    currentFrame[15],
                                    240);
                            }
                            if (currentFrame[19] != 0) {
                                currentFrame[16] = clamp(
                                    currentFrame[16],
                                    currentFrame[19],
                                    255);
                            }
                            if (currentFrame[20] != 0) {
                                currentFrame[17] = clamp(
                                    currentFrame[17],
                                    currentFrame[20],
                                    255);
                            }
                            if (currentFrame[21] != 0) {
                                currentFrame[18] = clamp(
                                    currentFrame[18],
                                    currentFrame[21],
                                    255);
                            }
                            break;
                        default:
                            // Image row: fields 20 to 23 grow the clip rectangle, with x and width
                            // capped at 240 and y and height at 320.
                            if (currentFrame[20] != 0) {
                                currentFrame[16] = clamp(
                                    currentFrame[16],
                                    currentFrame[20],
                                    240);
                            }
                            if (currentFrame[21] != 0) {
                                currentFrame[17] = clamp(
                                    currentFrame[17],
                                    currentFrame[21],
                                    320);
                            }
                            if (currentFrame[22] != 0) {
                                currentFrame[18] = clamp(
                                    currentFrame[18],
                                    currentFrame[22],
                                    240);
                            }
                            if (currentFrame[23] != 0) {
                                currentFrame[19] = clamp(
                                    currentFrame[19],
                                    currentFrame[23],
                                    320);
                            }
                            // Field 29 fades the image. Wrapping modulo 257 keeps field 28 between
                            // 0 and 256: 250 plus 10 gives 3, which is alpha 2, and a result of 0
                            // switches the fade off.
                            if (currentFrame[29] != 0) {
                                currentFrame[28] += currentFrame[29];
                                currentFrame[28] = (currentFrame[28]
                                    % 257 + 257) % 257;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Adds the increment and keeps the sum between 0 and limit: clamp(250, 10, 255) gives 255 and
     * clamp(5, -9, 240) gives 0.
     */
    private static int clamp(int val, int increment, int limit) {
        int newVal = val + increment;
        if (newVal < 0) {
            newVal = 0;
        } else if (newVal > limit) {
            newVal = limit;
        }
        return newVal;
    }

    /**
     * Both handlers ignore their argument and change no state, so the animation advances only
     * through update.
     */
    public final void onStep(int i) {
    }

    public final void onSelect(int i) {
    }

    /**
     * Returns false for any Graphics passed; g is never read.
     */
    public final boolean isDirty(Graphics g) {
        return false;
    }
}
