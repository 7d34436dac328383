/*
 * Starts a new game before each test and checks the map screen: the start state, walking and
 * blocking, NPC reactions, trigger cells, item keys, the toolbar and menu, camera clamping,
 * layers, water animation, sprite mirroring and re-reading a map. Tiles are 24 pixels square. The
 * helpers place and step put the player on a tile and drive a walk to its end, so positions can be
 * checked in whole tiles. The drawing checks compare the painted Game.screen with images built
 * from the same resources.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** A new game on the map: walking, blocking, NPCs, trigger cells, item keys, toolbar, camera. */
public class MapTest {
    private GameHost host;
    private Sprite player;

    @Before
    public void setUp() throws Exception {
        Game.newGame();
        host = Game.host;
        player = host.world.findSprite(0);
    }

    /** Puts the player on a tile, settled. */
    private void place(int x, int y) {
        player.tileX = (short) x;
        player.tileY = (short) y;
        // Tile and pixel position are set together, for example tile 5 at pixel 120, so the sprite
        // starts settled rather than between tiles.
        player.posX = x * 24;
        player.posY = y * 24;
        Game.frames(1);
    }

    private void step(int key) {
        Game.press(key);
        // press runs one frame and six more follow, seven in all, so a one-tile walk has ended
        // before the position is read.
        Game.frames(6);
    }

    @Test
    public void newGameStartsOnTheStartTileOfTheStartMap() {
        assertSame(host.world, host.current);
        assertEquals(4, host.ui.screenState);
        assertEquals(String.valueOf(GameUtil.startMap), host.world.mapName);
        assertEquals(GameUtil.startX, player.tileX);
        assertEquals(GameUtil.startY, player.tileY);
        assertEquals(GameUtil.startDirection, player.direction);
        assertTrue(player.controller instanceof PlayerController);
        assertEquals(3, host.world.sprites.size());
        assertEquals(2, host.ui.party.size());
        assertEquals(500, host.ui.money);
    }

    @Test
    public void arrowKeysWalkTileByTile() {
        place(5, 9);
        step(Game.RIGHT);
        assertEquals(6, player.tileX);
        assertEquals(6 * 24, player.posX);
        // Walking right leaves direction 1; pressing up then lowers tileY by one, from 9 to 8.
        assertEquals(1, player.direction);
        step(Game.UP);
        assertEquals(8, player.tileY);
        assertEquals(8 * 24, player.posY);
    }

    @Test
    public void wallsStopTheWalk() {
        place(1, 9);
        step(Game.LEFT);
        assertEquals(1, player.tileX);
        // The wall to the left keeps the player on tile 1, at pixel 24.
        assertEquals(24, player.posX);
    }

    @Test
    public void bumpingAnNpcTurnsItBack() {
        Sprite npc = host.world.findSprite(2);
        place(npc.tileX, npc.tileY - 1);
        step(Game.DOWN);
        // The player stays one tile above the NPC, which ends with direction 0.
        assertEquals(npc.tileY - 1, player.tileY);
        assertEquals(0, npc.direction);
    }

    @Test
    public void fireTurnsAStandingNpcToThePlayer() {
        Sprite npc = host.world.findSprite(1);
        place(npc.tileX + 1, npc.tileY);
        Game.press(Game.FIRE);
        // From the NPC's right side it turns to 1, the number the player gets when walking right;
        // from below it turns to 2.
        assertEquals(1, npc.direction);
        place(npc.tileX, npc.tileY + 1);
        Game.press(Game.FIRE);
        assertEquals(2, npc.direction);
    }

    @Test
    public void aTriggerCellRunsItsEventOnArrival() {
        place(4, 10);
        step(Game.LEFT);
        assertEquals(3, player.tileX);
        assertFalse(host.ui.dialog.isHidden());
        assertTrue(host.ui.dialog.text.startsWith("Xin chào!"));
    }

    @Test
    public void theMapDrawsItsTilesTheHeroAndTheToolbar() throws Exception {
        place(6, 3);
        Game.frames(1);
        int x = host.world.offsetX;
        int y = host.world.offsetY;
        // The tileset has 8 tiles of 24 pixels per row, so tile 10, for example, is cut from (48,
        // 24); it must appear at column 7, row 2, shifted by the camera offset.
        int tile = host.world.baseLayer[2 * host.world.mapWidth + 7];
        Game.assertShows(Image.createImage(Image.createImage("/map/1.png"), tile % 8 * 24, tile / 8 * 24, 24, 24, 0), x + 7 * 24, y + 2 * 24);
        // the hero drawn over what the map shows without it
        int heroX = x + player.posX;
        // The hero's 24 by 32 box starts 8 pixels above its tile, which is why the frame is drawn
        // at y 8 inside it.
        int heroY = y + player.posY - 8;
        player.visible = false;
        host.paint(Game.screen.getGraphics());
        int[] withoutHero = Game.rgb(heroX, heroY, 24, 32);
        Image hero = Image.createImage(24, 32);
        Graphics g = hero.getGraphics();
        // The expected hero is the map painted without the hero, with the animation frame drawn
        // over it; the assertFalse below also shows that the hero changed those pixels.
        g.drawImage(Game.screen, -heroX, -heroY, Graphics.TOP | Graphics.LEFT);
        player.animation.drawSprite(g, 0, 8);
        player.visible = true;
        host.paint(Game.screen.getGraphics());
        assertFalse(Arrays.equals(withoutHero, Game.rgb(heroX, heroY, 24, 32)));
        Game.assertShows(hero, heroX, heroY);
        // The toolbar image must appear from y 300, at the bottom of the 320-pixel screen.
        Game.assertShows(Image.createImage("/toolbar.png"), 0, 300);
    }

    @Test
    public void anItemKeyRunsTheEventOfItsItem() {
        Game.press(Game.NUM1);
        Game.frames(2);
        assertFalse(host.ui.dialog.isHidden());
        // The dialog must name the item held in the first item slot.
        assertTrue(host.ui.dialog.text.indexOf(ItemUtil.findItem(host.ui.itemSlots[0]).name) >= 0);
    }

    @Test
    public void leftSoftKeyOpensTheMenuOverTheGameAndEvent100GoesBack() {
        place(6, 8);
        Game.press(Game.SOFT_LEFT);
        Game.frames(1);
        assertSame(host.view, host.current);
        Game.run(new String[]{"trigger", "100"});
        Game.frames(2);
        // Event 100 switches back to the map, with the player still on tile 6.
        assertSame(host.world, host.current);
        assertEquals(6, host.world.findSprite(0).tileX);
    }

    @Test
    public void toolbarZonesRunTheirEventsAndOpenTheMenu() {
        // The pointer at (65, 310) hits a toolbar zone whose event shows names[1]; the one at (10,
        // 310) opens the menu.
        host.world.handlePointer(65, 310);
        Game.frames(2);
        assertTrue(host.ui.dialog.text.indexOf(host.ui.names[1]) >= 0);
        Game.dismissAll();
        host.world.handlePointer(10, 310);
        Game.frames(1);
        assertSame(host.view, host.current);
    }

    @Test
    public void cameraFollowsThePlayerAndStopsAtTheMapEdges() {
        place(6, 9);
        Game.frames(1);
        // Centring tile 6 gives 120 - 144 - 12 = -36; near the corners the offset clamps to 0, and
        // to 240 - mapWidth * 24 and 320 - mapHeight * 24.
        assertEquals(120 - 6 * 24 - 12, host.world.offsetX);
        place(1, 1);
        Game.frames(1);
        assertEquals(0, host.world.offsetX);
        assertEquals(0, host.world.offsetY);
        place(14, 16);
        Game.frames(1);
        assertEquals(240 - host.world.mapWidth * 24, host.world.offsetX);
        assertEquals(320 - host.world.mapHeight * 24, host.world.offsetY);
    }

    @Test
    public void theMapHasThreeLayersAndAnimatedWater() {
        assertNotNull(host.world.overlayLayer);
        // The base layer is -1 at column 9, row 12; the loop samples pixel (3, 7) inside that cell
        // and stops at the first frame where it changes, within 30 frames.
        assertEquals(-1, host.world.baseLayer[12 * host.world.mapWidth + 9]);
        place(10, 10);
        int water = Game.pixel(9 * 24 + host.world.offsetX + 3, 12 * 24 + host.world.offsetY + 7);
        boolean changed = false;
        for (int i = 0; i < 30 && !changed; i++) {
            Game.frames(1);
            changed = Game.pixel(9 * 24 + host.world.offsetX + 3, 12 * 24 + host.world.offsetY + 7) != water;
        }
        assertTrue(changed);
    }

    @Test
    public void animationMirrorsTheRightFacingFramesForLeft() {
        Animation hero = new Animation("/ani/hero.sp2", "/ani/hero", true);
        int[] right = drawn(hero, 1);
        int[] left = drawn(hero, 3);
        int[] blank = new int[24 * 32];
        Image.createImage(24, 32).getRGB(blank, 0, 24, 0, 0, 24, 32);
        // Comparing with a blank image first rules out an empty right-facing frame, whose mirror
        // would match trivially.
        assertFalse(Arrays.equals(blank, right));
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 24; x++) {
                // Pixel x of each left-facing row must equal pixel 23 - x of the same row facing
                // right.
                assertEquals(right[y * 24 + 23 - x], left[y * 24 + x]);
            }
        }
    }

    private int[] drawn(Animation animation, int action) {
        // Each call draws one frame of the given action at (0, 8) on a fresh 24 by 32 image and
        // returns its pixels.
        Image image = Image.createImage(24, 32);
        Graphics g = image.getGraphics();
        animation.setActionIndex(action);
        animation.drawSprite(g, 0, 8);
        int[] rgb = new int[24 * 32];
        image.getRGB(rgb, 0, 24, 0, 0, 24, 32);
        return rgb;
    }

    @Test
    public void aMapReadAfterAnotherKeepsNeitherItsOverlayNorItsAnimatedTiles() throws Exception {
        assertNotNull(host.world.overlayLayer);
        // a 2x2 map of two layers and no animations, after map 1's three layers and animation
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2);
        out.writeInt(2);
        out.writeByte(2);
        out.write(new byte[8]);
        out.writeByte(0);
        // Width 2, height 2, a layer count of 2, eight cell bytes and a final zero are read after
        // map 1 has been loaded.
        host.world.readMap(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertNull(host.world.overlayLayer);
        Field tileMapping = TileMapScreen.class.getDeclaredField("tileMapping");
        tileMapping.setAccessible(true);
        // tileMapping is private, so reflection reads it; null shows that map 1's animated tiles
        // were dropped.
        assertNull(tileMapping.get(host.world));
    }
}
