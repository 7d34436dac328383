/*
 * Runs a scrolling tile-map screen on a 240x320 display with 24-pixel tiles. readMap fills the
 * tile layers and animated-tile tables from a stream. Each tick, update advances animated tiles,
 * sprite controllers and camera scrolling, and paint then composites the frame. The base layer is
 * cached in two back buffers that take turns: paint shifts the previous frame's image by the
 * scroll delta and redraws only the exposed edges, unless needsRedraw or a jump of more than 24
 * pixels forces a full redraw. load must run before paint because it creates those buffers.
 * Pointer taps on the bottom strip open menus or queue trigger commands.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapScreen extends AnimatedLayer implements Paintable {

    /**
     * Sheet name used both to preload and to fetch the tile sheet; paint draws no tiles while
     * ItemUtil.loadSheet returns null for it.
     */
    public String mapName = null;
    public int mapWidth;
    public int mapHeight;
    private int layerCount;
    public int[] tileIds = null;
    public short[] spriteFlags;
    public short[] tileOffsets;
    /**
     * Layers are row-major with one byte per tile, indexed row * mapWidth + column. A zero byte
     * draws nothing, and negative bytes mark animated tiles while tileMapping is set.
     */
    public byte[] baseLayer;
    public byte[] overlayLayer;
    public byte[] topLayer;
    /**
     * Slot k holds the tile currently shown for animated marker -k, so slot 0 stays unused; update
     * refreshes it every tick, and it is null when the map has no animations.
     */
    private byte[] tileMapping;
    Level tileAnimator = new Level();
    /**
     * Screen position of the map's top-left pixel, kept by scrollBy either centred (small maps) or
     * clamped so the map still covers the screen.
     */
    public int offsetX;
    public int offsetY;
    public Object[] cacheItems;
    public Vector entities = new Vector();
    public Vector sprites = new Vector();
    Sprite focusSprite;
    private Vector visibleSprites = new Vector();
    private int animTick;
    /**
     * While set, update scrolls toward focusOffsetX/Y, moving by at most maxRecenterStep per tick,
     * and decrements ui.busyCount once when it finishes.
     */
    boolean recentering;
    int maxRecenterStep;
    int focusOffsetX;
    int focusOffsetY;
    private int lastTargetX;
    private int lastTargetY;
    /**
     * Visible tile range computed by paint, with lastCol and lastRow exclusive; drawLayer and
     * drawLayerSpan read it, so it is only current after paint has run.
     */
    private int firstCol;
    private int lastCol;
    private int firstRow;
    private int lastRow;
    /**
     * Offset at the time the cached buffer was drawn; paint compares it with the current offset to
     * get the shift for reusing that image.
     */
    private int prevOffsetX;
    private int prevOffsetY;
    private Image[] backBuffers = null;
    public Graphics[] backGraphics = null;
    public boolean needsRedraw = true;
    /**
     * Back buffer drawn into this frame; the other one holds the previous frame for the shifted
     * copy.
     */
    int bufferIndex = 0;
    public boolean showTopBars = false;
    public boolean showOverlay = false;
    public boolean showCrosshair = false;
    public int gridRadius = 2;
    public Sprite2 cursorFont;
    private Image toolbarImage;
    public int menuState;
    private Sprite2 titleFont;
    private Animation aniPlayer;
    /**
     * Kind of the sprite that should get one aniPlayer frame drawn above it; paint resets it to -1
     * once drawn.
     */
    public int pendingAniSprite = -1;
    public Vector pendingEvents;
    public int totalTime;
    public int turnCount;
    public boolean paused;

    public TileMapScreen() {
        aniPlayer = null;
        // Loads the animation that paint plays over the sprite named by pendingAniSprite, starting
        // at action 0.
        aniPlayer = new Animation("/system/ani/5.sp2", "/system/ani/5", true);
        aniPlayer.setActionIndex(0);
    }

    /**
     * Titles, buffers, toolbar and tile preload must be in place before paint; exceptions are
     * swallowed, so a failure leaves later steps unset.
     */
    public final void load() {
        try {
            this.menuState = 0;
            this.titleFont = ItemUtil.loadSheet("system_12");

            // Buffers are created only once and survive repeated load calls until release clears
            // them.
            if (this.backBuffers == null) {
                this.backBuffers = new Image[2];
                this.backBuffers[0] = Image.createImage(240, 320);
                this.backBuffers[1] = Image.createImage(240, 320);
                this.backGraphics = new Graphics[2];
                this.backGraphics[0] = this.backBuffers[0].getGraphics();
                this.backGraphics[1] = this.backBuffers[1].getGraphics();
            }

            if (this.toolbarImage == null) {
                this.toolbarImage = GameConstants.loadImage("/toolbar.png");
            }

            if (this.mapName != null) {
                ItemUtil.preloadTiles(this.mapName, 24, 24);
            }

            // Fresh or reused buffers may not hold this map, so the next paint draws the full base
            // layer.
            this.needsRedraw = true;
        } catch (Exception e) {
        }
    }

    /**
     * Sheets and back buffers are kept in gameModes 2 and 3. Otherwise they are dropped, and
     * load() must run again before paint().
     */
    public final void release() {
        if (this.gameState.ui.gameMode != 3 && this.gameState.ui.gameMode != 2) {
            ItemUtil.releaseSheet(this.mapName);
            this.backBuffers = null;
            this.backGraphics = null;
            System.gc();
        }
    }

    /**
     * Expected layout: int width, int height, byte layer count, then width*height bytes each for
     * the base layer, the overlay (only when the count is above 2) and the top layer. Then comes a
     * byte animation count, and for each animation a byte n followed by n+1 bytes. Any exception
     * is swallowed and leaves the fields partly set.
     */
    final void readMap(DataInputStream stream) {
        try {
            this.mapWidth = stream.readInt();
            this.mapHeight = stream.readInt();
            this.layerCount = stream.readByte();
            int mapSize = this.mapWidth * this.mapHeight;
            this.baseLayer = new byte[mapSize];
            stream.readFully(this.baseLayer, 0, this.mapWidth * this.mapHeight);
            // Reset so a map without an overlay does not keep the previous map's one.
            this.overlayLayer = null;

            if (this.layerCount > 2) {
                this.overlayLayer = new byte[mapSize];
                stream.readFully(this.overlayLayer, 0, this.mapWidth * this.mapHeight);
            }

            this.topLayer = new byte[mapSize];
            stream.readFully(this.topLayer, 0, this.mapWidth * this.mapHeight);
            byte animCount;
            this.tileMapping = null;
            if ((animCount = stream.readByte()) > 0) {
                this.tileAnimator.clear();
                // One extra slot so markers -1..-animCount index slots 1..animCount directly.
                this.tileMapping = new byte[animCount + 1];

                for (int anim = 0; anim < animCount; ++anim) {
                    // The first byte of each list is the tick count per frame, and the remaining n
                    // bytes are the tile ids shown in turn.
                    byte[] frames = new byte[stream.readByte() + 1];

                    for (int i = 0; i < frames.length; ++i) {
                        frames[i] = stream.readByte();
                    }

                    this.tileAnimator.addFrame(frames);
                }
            }

            stream.close();
            System.gc();
        } catch (Exception e) {
        }
    }

    public final void updateTimer() {
        // Total time is the scaled base time plus the global offset, recomputed on every call.
        this.totalTime = GameConstants.scale(GameConstants.baseTime) + GameConstants.timeOffset;
    }

    /**
     * Acts on the first sprite whose kind matches; it fades it, then releases or just detaches its
     * animation, and removes it from the sprite list. Nothing happens when no sprite matches.
     */
    public final void removeSpriteById(int kind) {
        Sprite source;
        if ((source = this.findSprite(kind)) == null) {
            return;
        }

        // another sprite shares this animation, so it must not be released
        boolean shared = false;

        Sprite other;
        int i;
        for (i = 0; i < this.sprites.size(); ++i) {
            // Another sprite of another kind with the same animationName shares the animation. In
            // that case the animation is only detached, not released, so the other sprite can keep
            // drawing it.
            if ((other = (Sprite) this.sprites.elementAt(i)).kind != source.kind && other.animationName.equals(source.animationName)) {
                shared = true;
                break;
            }
        }

        // source is already known to be non-null here, since the method returned early otherwise.
        if (source != null) {
            source.fade();
            if (!shared) {
                other = source;
                if (source.animation != null) {
                    other.animation.release();
                    other.animation = null;
                }
            } else {
                source.animation = null;
            }

            // Prints the list index of the removed sprite before removal.
            System.out.println(this.sprites.indexOf(source));
            this.sprites.removeElementAt(this.sprites.indexOf(source));
        }
    }

    /**
     * Linear search of ui.party that returns the first entry with a matching id, or null.
     */
    public final RuleEntry findItemById(int id) {
        int size;
        RuleEntry item;
        if ((size = this.gameState.ui.party.size()) > 0) {
            for (int i = 0; i < size; ++i) {
                if ((item = (RuleEntry) this.gameState.ui.party.elementAt(i)).id == id) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Returns getStat(0, 0) of the first party entry with this id, or 0 when none matches, so a
     * missing entry reads the same as a stat of 0.
     */
    public final int getItemValue(int i) {
        RuleEntry item;
        int size;
        if ((size = this.gameState.ui.party.size()) > 0) {
            for (int index = 0; index < size; ++index) {
                if ((item = (RuleEntry) this.gameState.ui.party.elementAt(index)).id == i) {
                    return item.getStat(0, 0);
                }
            }
        }

        return 0;
    }

    /**
     * Returns the first sprite whose kind equals id, or null when the list is null, empty or has
     * no match.
     */
    public final Sprite findSprite(int id) {
        if (this.sprites == null) {
            return null;
        }

        int size;
        if ((size = this.sprites.size()) > 0) {
            for (int i = 0; i < size; ++i) {
                Sprite sp;
                if ((sp = (Sprite) this.sprites.elementAt(i)).kind == id) {
                    return sp;
                }
            }
        }

        return null;
    }

    /**
     * Copies state into every sprite's animating flag; update calls a sprite's controller only
     * while that flag is true.
     */
    public final void setSpritesPaused(boolean state) {
        for (int i = 0; i < this.sprites.size(); ++i) {
            ((Sprite) this.sprites.elementAt(i)).animating = state;
        }

    }

    /**
     * The old offset is saved first so paint can compute the shift. If the map is 240 px wide or
     * less it is centred: for mapWidth 8, 192 px gives offsetX (240-192)/2 = 24. Otherwise the
     * offset is clamped to the range [240-total, 0], so with mapWidth 20 (480 px) it stays between
     * -240 and 0. The vertical axis works the same way with 320.
     */
    private void scrollBy(int dx, int dy) {
        this.prevOffsetX = this.offsetX;
        this.prevOffsetY = this.offsetY;
        int total;
        if ((total = this.mapWidth * 24) <= 240) {
            this.offsetX = (240 - total) / 2;
        } else {
            this.offsetX += dx;
            if (this.offsetX > 0) {
                this.offsetX = 0;
            }

            if (this.offsetX + total < 240) {
                this.offsetX = 240 - total;
            }
        }

        if ((total = this.mapHeight * 24) <= 320) {
            this.offsetY = (320 - total) / 2;
        } else {
            this.offsetY += dy;
            if (this.offsetY > 0) {
                this.offsetY = 0;
            }

            if (this.offsetY + total < 320) {
                this.offsetY = 320 - total;
            }
        }

    }

    /**
     * Scrolls so the focus sprite's tile centre (posX+12) lands at x 120, and its point
     * focusHeight/2 below posY lands at y 160, both subject to scrollBy's clamping.
     */
    final void centerOnFocus() {
        this.scrollBy(120 - this.offsetX - this.focusSprite.posX - 12, 160 - this.offsetY - this.focusSprite.posY - GameConstants.focusHeight / 2);
    }

    /**
     * Draws one column (alongRow false) or one row (alongRow true) of the base layer into the
     * buffer at map line line. Animated markers come back negative from toUnsignedTile while
     * tileMapping exists, so the > 0 test skips them.
     */
    private void drawLayerSpan(Graphics g, Sprite2 sheet, boolean alongRow, int from, int to, int line) {
        int lineOffset = line * 24;

        for (int i = from; i < to; ++i) {
            int tileId;
            if (alongRow) {
                if ((tileId = this.toUnsignedTile(this.baseLayer[line * this.mapWidth + i])) > 0) {
                    sheet.draw(g, tileId, this.offsetX + i * 24, this.offsetY + lineOffset);
                }
            } else if ((tileId = this.toUnsignedTile(this.baseLayer[i * this.mapWidth + line])) > 0) {
                sheet.draw(g, tileId, this.offsetX + lineOffset, this.offsetY + i * 24);
            }
        }

    }

    /**
     * Draws every tile of a layer within the visible range from paint, moving 24 px per column and
     * per row. Negative markers draw their current tileMapping frame.
     */
    private void drawLayer(Graphics g, Sprite2 sheet, byte[] layer, int layerIndex) {
        int tileX = this.firstCol * 24;
        int startRow = this.offsetY + this.firstRow * 24;

        for (int y1 = this.firstRow; y1 < this.lastRow; ++y1) {
            int x = this.offsetX + tileX;
            int mapIdx = y1 * this.mapWidth;

            for (int x1 = this.firstCol; x1 < this.lastCol; ++x1) {
                int tileIndex;
                if ((tileIndex = this.toUnsignedTile(layer[mapIdx + x1])) > 0) {
                    sheet.draw(g, tileIndex, x, startRow);
                }

                if (layerIndex == 0 && tileIndex > 0) {
                    sheet.draw(g, tileIndex, x, startRow);
                } else if (tileIndex < 0 && this.tileMapping != null) {
                    sheet.draw(g, this.tileMapping[-tileIndex], x, startRow);
                }

                x += 24;
            }

            startRow += 24;
        }

    }

    public final void update() {
        try {
            String msg;
            // menuState runs 1 to 2 to 3 to 0 for the confirm dialog. Step 2 waits for the core's
            // script queue (ui.level) before reading the answer, and answer 1 moves on to 3. In
            // state 0 the map animates normally.
            if (this.menuState == 1) {
                this.menuState = 2;
                // A missing application property falls back to the built-in prompt text.
                if ((msg = Midlet.getProperty("SMS-Cheat-Text1")) == null) {
                    msg = "Gửi tin nhắn văn bản tất cả trở lại?";
                }

                this.gameState.ui.addCommand(new String[]{"choose", "-1", msg, "\u5426|\u662f"}, false);
            } else if (this.menuState == 2) {
                // Returns without animating while the queued command has not finished, so the map
                // stays still during the dialog.
                if (!this.gameState.ui.level.isReady()) {
                    return;
                }

                if (this.gameState.ui.answerState == 1) {
                    this.gameState.ui.addCommand(new String[]{"info", "Gửi ..", "2", "1"}, true);
                    this.menuState = 3;
                } else {
                    this.menuState = 0;
                }
            } else if (this.menuState == 3) {
                this.menuState = 0;
                if (GameConstants.isUnlocked(1)) {
                    this.gameState.ui.addCommand(new String[]{"state", "-1", "-1"}, false);
                    this.gameState.ui.addCommand(new String[]{"info", "Tất cả các bài trả lời"}, false);
                }
            } else {
                // Worked example: an animation read as {3, A, B} shows A for animTick 0 to 2, B
                // for 3 to 5, then A again, because the index is tick / 3 % 2 + 1.
                if (this.tileMapping != null) {
                    // pick the current frame of every animated tile
                    for (int i = 0; i < this.tileAnimator.frames.count; ++i) {
                        byte[] frames = (byte[]) this.tileAnimator.frames.data[i % this.tileAnimator.frames.count];
                        this.tileMapping[i + 1] = frames[this.animTick / frames[0] % (frames.length - 1) + 1];
                    }

                    ++this.animTick;
                }

                if (this.sprites != null) {
                    for (int i = 0; i < this.sprites.size(); ++i) {
                        Sprite item;
                        if ((item = (Sprite) this.sprites.elementAt(i)).animating && item.controller != null) {
                            item.controller.updateSprite(item);
                        }

                        if (item.animation != null) {
                            item.animation.advance();
                        }
                    }
                }

                if (this.recentering) {
                    int dx = 120 - this.offsetX - this.focusOffsetX;
                    int dy = 160 - this.offsetY - this.focusOffsetY;
                    boolean done;
                    // With a step limit the camera moves a bounded amount per tick. It stops when
                    // the offset is already there, or when the gap is unchanged from the last
                    // tick, which means clamping kept it from moving.
                    if (this.maxRecenterStep > 0) {
                        if (this.lastTargetX == dx && this.lastTargetY == dy || dx == 0 && dy == 0) {
                            done = true;
                        } else {
                            int ox;
                            int oy;
                            // Worked example: the larger axis takes up to maxRecenterStep and the
                            // other scales with it, so dx 100, dy 30 and step 8 give ox 8 and oy
                            // 30*8/100 = 2.
                            if (Math.abs(dx) >= Math.abs(dy)) {
                                ox = Math.abs(dx) > this.maxRecenterStep ? GameConstants.sign(dx) * this.maxRecenterStep : dx;
                                oy = dy * ox / dx;
                            } else {
                                oy = Math.abs(dy) > this.maxRecenterStep ? GameConstants.sign(dy) * this.maxRecenterStep : dy;
                                ox = dx * oy / dy;
                            }

                            this.scrollBy(ox, oy);
                            this.lastTargetX = dx;
                            this.lastTargetY = dy;
                            done = false;
                        }
                    } else {
                        // Without a step limit the whole distance is scrolled at once and
                        // recentering ends in the same tick.
                        this.scrollBy(dx, dy);
                        done = true;
                    }

                    if (done) {
                        this.recentering = false;
                        --this.gameState.ui.busyCount;
                    }
                } else if (this.focusSprite != null) {
                    this.centerOnFocus();
                }

            }
        } catch (Exception e) {
            GameUtil.log(new StringBuffer().append("S_Main err:").append(e).toString());
        }
    }

    /**
     * Call order matters: the tile range is recomputed here first, and the sprites, the overlay
     * and the screen masks are drawn after it. Exceptions end the frame silently and skip the
     * buffer swap.
     */
    public final void paint(Graphics g) {
        try {
            // nextBuffer holds the previous frame while the buffer swap at the end still
            // alternates.
            int nextBuffer = (this.bufferIndex + 1) % this.backGraphics.length;
            Graphics buffer = this.backGraphics[this.bufferIndex];
            buffer.setClip(0, 0, 240, 320);
            buffer.setColor(0, 0, 0);
            buffer.fillRect(0, 0, 240, 320);
            Sprite2 sheet;
            if ((sheet = ItemUtil.loadSheet(this.mapName)) != null) {
                // Worked example: offsetX -50 gives firstCol 2. A positive offset (a centred map)
                // clamps it to 0.
                this.firstCol = (0 - this.offsetX) / 24;
                if (this.firstCol < 0) {
                    this.firstCol = 0;
                }

                // When the map is wider than the screen this gives firstCol + 11 (10 full columns
                // plus a partial one); for mapWidth 20 and firstCol 0, 20 - 10 + 1 = 11. Narrower
                // maps fall back to mapWidth through the clamp.
                this.lastCol = this.mapWidth - ((this.mapWidth - this.firstCol) * 24 - 240) / 24 + 1;
                if (this.lastCol > this.mapWidth) {
                    this.lastCol = this.mapWidth;
                }

                this.firstRow = (0 - this.offsetY) / 24;
                if (this.firstRow < 0) {
                    this.firstRow = 0;
                }

                // Worked example: mapHeight 30 and firstRow 0 give 30 - 400/24 + 1 = 15 rows,
                // enough for 320 px plus partial rows; short maps clamp to mapHeight.
                this.lastRow = this.mapHeight - ((this.mapHeight - this.firstRow) * 24 - 320) / 24 + 1;
                if (this.lastRow > this.mapHeight) {
                    this.lastRow = this.mapHeight;
                }

                int shiftX;
                int shiftY;
                // A shift larger than one tile would expose more than the two redrawn edge lines,
                // so the whole layer is redrawn instead.
                if (Math.abs(this.prevOffsetX - this.offsetX) > 24 || Math.abs(this.prevOffsetY - this.offsetY) > 24) {
                    this.needsRedraw = true;
                }

                if (this.needsRedraw) {
                    this.drawLayer(buffer, sheet, this.baseLayer, 0);
                    this.needsRedraw = false;
                } else {
                    // reuse the other buffer shifted by the scroll and redraw only the exposed edges
                    shiftX = this.offsetX - this.prevOffsetX;
                    shiftY = this.offsetY - this.prevOffsetY;
                    // Anchor 20 is TOP|LEFT, so the old frame moves by exactly the scroll delta.
                    // Two edge lines are redrawn because a shift of up to 24 px can expose parts
                    // of two tile lines.
                    buffer.drawImage(this.backBuffers[nextBuffer], shiftX, shiftY, 20);
                    if (shiftX < 0) {
                        this.drawLayerSpan(buffer, sheet, false, this.firstRow, this.lastRow, this.lastCol - 1);
                        this.drawLayerSpan(buffer, sheet, false, this.firstRow, this.lastRow, this.lastCol - 2);
                    }

                    if (shiftX > 0) {
                        this.drawLayerSpan(buffer, sheet, false, this.firstRow, this.lastRow, this.firstCol);
                        this.drawLayerSpan(buffer, sheet, false, this.firstRow, this.lastRow, this.firstCol + 1);
                    }

                    if (shiftY < 0) {
                        this.drawLayerSpan(buffer, sheet, true, this.firstCol, this.lastCol, this.lastRow - 1);
                        this.drawLayerSpan(buffer, sheet, true, this.firstCol, this.lastCol, this.lastRow - 2);
                    }

                    if (shiftY > 0) {
                        this.drawLayerSpan(buffer, sheet, true, this.firstCol, this.lastCol, this.firstRow);
                        this.drawLayerSpan(buffer, sheet, true, this.firstCol, this.lastCol, this.firstRow + 1);
                    }
                }

                // The offset drawn into the buffer becomes the baseline for the next frame's
                // shift.
                this.prevOffsetX = this.offsetX;
                this.prevOffsetY = this.offsetY;
            }

            if (!this.gameState.ui.hidden) {
                // Copies the finished buffer to the screen while holding a lock on the buffer
                // array.
                synchronized (this.backBuffers) {
                    g.drawImage(this.backBuffers[this.bufferIndex], 0, 0, 20);
                }

                if (sheet != null) {
                    // animated tiles are drawn over the buffered base layer every frame
                    byte[] layer = this.baseLayer;
                    int col1 = this.firstCol * 24;
                    int y1 = this.offsetY + this.firstRow * 24;

                    for (int rowIdx = this.firstRow; rowIdx < this.lastRow; ++rowIdx) {
                        int x = this.offsetX + col1;
                        int sy = rowIdx * this.mapWidth;

                        for (int colIdx = this.firstCol; colIdx < this.lastCol; ++colIdx) {
                            byte t;
                            if ((t = layer[sy + colIdx]) < 0 && this.tileMapping != null) {
                                sheet.draw(g, this.tileMapping[-t], x, y1);
                            }

                            x += 24;
                        }

                        y1 += 24;
                    }
                }
            } else {
                // While the map is hidden, the screen is filled with ui.bgColor in place of the
                // tiles, and the sprites are drawn over that fill.
                g.setClip(0, 0, 240, 320);
                g.setColor(this.gameState.ui.bgColor[0], this.gameState.ui.bgColor[1], this.gameState.ui.bgColor[2]);
                g.fillRect(0, 0, 240, 320);
            }

            this.visibleSprites.removeAllElements();

            for (int i = 0; i < this.sprites.size(); ++i) {
                Sprite item = (Sprite) this.sprites.elementAt(i);
                // Used as given: cellsH is the horizontal extent and cellsW the vertical one in
                // the visibility test below.
                int spriteW = item.cellsH;
                int spriteH = item.cellsW;
                int drawX = this.offsetX + item.posX;
                int drawY = this.offsetY + item.posY;
                // Only sprites that overlap the 240x320 screen are kept for drawing and for icons.
                if (drawX > -spriteW && drawX < 240 && drawY > -spriteH && drawY < 320) {
                    // keep the visible sprites sorted by posY
                    int index;
                    // Insertion keeps ascending posY, and equal posY keeps list order. Sprites
                    // lower on the map are drawn later, so they appear in front.
                    for (index = 0; index < this.visibleSprites.size() && ((Sprite) this.visibleSprites.elementAt(index)).posY <= item.posY; ++index) {
                    }

                    this.visibleSprites.insertElementAt(item, index);
                }
            }

            int visibleCount = this.visibleSprites.size();

            for (int i = 0; i < visibleCount; ++i) { //draw sprites
                Sprite item = (Sprite) this.visibleSprites.elementAt(i);
                if (item.visible && item.animation != null) {
                    item.animation.drawSprite(g, this.offsetX + item.posX, this.offsetY + item.posY);
                }
            }

            // The overlay layer is drawn straight to the screen over the sprites, so it covers
            // them.
            if (sheet != null && this.overlayLayer != null && !this.gameState.ui.hidden) {
                this.drawLayer(g, sheet, this.overlayLayer, 1);
            }

            if (GameConstants.itemIcons != null) {
                GameConstants.itemIcons.begin();
                int iconSize = GameConstants.itemIcons.getHeight();
                int count = this.visibleSprites.size();

                for (int i = 0; i < count; ++i) {
                    Sprite item = (Sprite) this.visibleSprites.elementAt(i);
                    if (item.itemId != -1 && GameConstants.itemIcons != null && item.cooldown <= 0) {
                        // The icon is centred over the 24-px tile, 48 px above the sprite's
                        // position, and only while the sprite's cooldown is 0 or less.
                        GameConstants.itemIcons.draw(g, item.itemId, this.offsetX + item.posX + (24 - iconSize) / 2, this.offsetY + item.posY - 48);
                    }

                    // The request is cleared as soon as it is served, so each one draws exactly
                    // one advanced frame of aniPlayer.
                    if (item.kind == this.pendingAniSprite) {
                        this.pendingAniSprite = -1;
                        this.aniPlayer.advance();
                        this.aniPlayer.drawSprite(g, this.offsetX + item.posX, this.offsetY + item.posY - 48);
                    }
                }
            }

            g.setClip(0, 0, 240, 320);
            // Black bars 48 px high at the top and bottom.
            if (this.showTopBars) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 48);
                g.fillRect(0, 272, 240, 48);
            }

            if (this.showOverlay) {
                g.setColor(GameConstants.fillColor[0], GameConstants.fillColor[1], GameConstants.fillColor[2]);
                // A fade level of 255 fills the screen solidly; any other level goes through
                // GraphicsUtil.fillBackground.
                if (GameConstants.fadeLevel == 255) {
                    g.setClip(0, 0, 240, 320);
                    g.fillRect(0, 0, 240, 320);
                } else {
                    GraphicsUtil.fillBackground(g, 0, GameConstants.fadeLevel);
                }
            }

            // Blacks out everything outside a square of 2*gridRadius+1 tiles around the focus
            // sprite, which is 120 px for radius 2. It then draws cursorFont's image at the four
            // corners of that square, each call with a different last argument, and it needs
            // focusSprite to be set.
            if (this.showCrosshair) {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                int top = this.focusSprite.posY + this.offsetY - 24 * this.gridRadius;
                g.fillRect(0, 0, 240, top);
                int left = this.focusSprite.posX + this.offsetX - 24 * this.gridRadius;
                g.fillRect(0, top, left, 320);
                GraphicsUtil.drawImage(g, this.cursorFont.image, left, top, 0);
                int right = this.focusSprite.posX + this.offsetX + 24 + 24 * this.gridRadius;
                g.fillRect(right, top, 240 - right, 320);
                GraphicsUtil.drawImage(g, this.cursorFont.image, right - this.cursorFont.getWidth(), top, 8192);
                int bottom = this.focusSprite.posY + this.offsetY + 24 + 24 * this.gridRadius;
                g.fillRect(0, bottom, 240, 320 - bottom);
                GraphicsUtil.drawImage(g, this.cursorFont.image, right - this.cursorFont.getWidth(), bottom - this.cursorFont.getHeight(), 24576);
                GraphicsUtil.drawImage(g, this.cursorFont.image, left, bottom - this.cursorFont.getHeight(), 16384);
            }

            g.setClip(0, 0, 240, 320);
            // The toolbar is centred horizontally on the bottom edge, and only in screen state 4.
            if (this.toolbarImage != null && this.gameState.ui.screenState == 4) {
                g.drawImage(this.toolbarImage, (240 - this.toolbarImage.getWidth()) / 2, 320 - this.toolbarImage.getHeight(), 20);
            }

            // In screen states 1 and 2 the buffers do not swap, so the next frame draws into the
            // same buffer again.
            if (this.gameState.ui.screenState != 1 && this.gameState.ui.screenState != 2) {
                this.bufferIndex = nextBuffer;
            }

        } catch (Exception e) {
        }
    }

    /**
     * True for screen states 1 and 2, the same states in which paint keeps the current buffer.
     */
    public final boolean hasBlockingDialog(Graphics g) {
        return this.gameState.ui.screenState == 1 || this.gameState.ui.screenState == 2;
    }

    /**
     * The Graphics, item and position come from the caller; t may be a ShopItem or a String.
     */
    public final boolean paintItem(Graphics g, Object t, int x, int y) {
        int code = this.gameState.ui.effect.getVariant();
        // Draws only for effect type 20 with codes 2, -1, 4 or 5, and returns false otherwise so
        // the caller draws the row itself. Code 5 adds the title glyph and uses the alternate
        // icon.
        if (this.gameState.ui.effect.getEffectType() == 20 && (code == 2 || code == -1 || code == 4 || code == 5)) {
            int[] itemLayout = new int[]{0, 0, 0};
            int badge = 0;
            String text = null;
            Menu menu = (Menu) this.gameState.ui.effect.getContent();
            g.setClip(0, 0, 240, 320);
            // Vertical offset that centres the number next to a row of height Layout.paddedBase.
            int badgeOffset = Math.abs(Layout.paddedBase - 2 - 11) / 2;
            if (t instanceof ShopItem) {
                text = ((ShopItem) t).name;
                badge = ((ShopItem) t).iconId;
                itemLayout = GameUtil.drawItemLabel(g, x, y, (ShopItem) t);
                if (this.gameState.ui.effect.getVariant() == 5) {
                    badge = ((ShopItem) t).altIconId;
                }
            } else if (t instanceof String) {
                text = (String) t;
                badge = 1;
            }

            g.setColor(GameUtil.textColor);
            // Centres the text in the part of a 180 px row right of the item layout's icon, less
            // the 21 px badge area and the metrics width.
            GameUtil.drawText(g, text, x + (180 - (21 + menu.scrollBarWidth() - itemLayout[2]) - GameUtil.textWidth(text)) / 2, y);
            if (this.gameState.ui.effect.getVariant() == 5) {
                int titleOffset = Math.abs(Layout.paddedBase - 2 - 12) / 2;
                this.titleFont.draw(g, 0, x + (180 - menu.scrollBarWidth() - this.titleFont.getWidth() - 1), y + titleOffset);
                GameUtil.drawNumber(g, "system_11", x + (180 - menu.scrollBarWidth() - 12), y + badgeOffset, badge, false, false);
            } else {
                GameUtil.drawNumber(g, "system_11", x + (180 - menu.scrollBarWidth()), y + badgeOffset, badge, true, false);
            }

            return true;
        }

        return false;
    }

    /**
     * Always returns false.
     */
    public final boolean drawMenuItems(Graphics g) {
        return false;
    }

    /**
     * Non-negative bytes pass through. Negative bytes stay negative as animated markers while
     * tileMapping exists, and otherwise become 128..255, so byte -1 reads as tile 255.
     */
    private int toUnsignedTile(int tile) {
        if (tile >= 0) {
            return tile;
        } else if (this.tileMapping != null) {
            return tile;
        } else {
            if (tile + 256 < 256) {
                tile += 256;
            }

            return tile;
        }
    }

    /**
     * Only touches on the bottom strip (y strictly between 300 and 320) do anything. The two 48-px
     * end zones look up the kind 0 sprite, reset its action and switch the UI state, and the
     * middle zones fire triggers.
     */
    public final void handlePointer(int x, int y) {
        Sprite player = this.findSprite(0);
        if (x > 0 && x < 48 && 300 < y && y < 320) {
            player.action = 0;
            KeyInput.playClick();
            this.gameState.ui.setState(1);
            return;
        }

        if (192 < x && x < 240 && 300 < y && y < 320) {
            player.action = 0;
            KeyInput.playClick();
            this.gameState.ui.setState(1);
            String line;
            // Reads properties SMS-Intro31 to SMS-Intro50 in order and stops at the first one
            // missing, so at most 20 lines are added.
            for (int n = 31; n < 51 && (line = Midlet.getProperty(new StringBuffer().append("SMS-Intro").append(n).toString())) != null; ++n) {
                ++this.gameState.smsOffer.count;
                // four fields: three separated by spaces, the last one ends at ';'
                int first = line.indexOf(32);
                int second = line.indexOf(32, first + 1);
                int third = line.indexOf(32, second + 1);
                int end = line.indexOf(59);
                String part1 = line.substring(0, first);
                String part2 = line.substring(first + 1, second);
                String part3 = line.substring(second + 1, third);
                String part4 = line.substring(third + 1, end);
                this.gameState.smsOffer.lines.addElement(new String[]{part1, part2, part3, part4});
            }

            this.gameState.smsOffer.speed = 10;
            this.gameState.smsOffer.open(8);
            return;
        }

        int triggerId;
        if (55 < x && x < 75 && 300 < y && y < 320) {
            // A trigger id of -1 marks an empty slot, so the tap plays no click and queues
            // nothing.
            if ((triggerId = this.gameState.ui.triggerIds[1]) != -1) {
                KeyInput.playClick();
                this.gameState.ui.addCommand(new String[]{"trigger", new StringBuffer().append("").append(triggerId).toString()}, false);
            }
            return;
        }

        if (85 < x && x < 115 && 300 < y && y < 320) {
            if ((triggerId = this.gameState.ui.triggerIds[2]) != -1) {
                KeyInput.playClick();
                this.gameState.ui.addCommand(new String[]{"trigger", new StringBuffer().append("").append(triggerId).toString()}, false);
            }
            return;
        }

        if (125 < x && x < 155 && 300 < y && y < 320 && (triggerId = this.gameState.ui.triggerIds[3]) != -1) {
            KeyInput.playClick();
            this.gameState.ui.addCommand(new String[]{"trigger", new StringBuffer().append("").append(triggerId).toString()}, false);
        }
    }
}
