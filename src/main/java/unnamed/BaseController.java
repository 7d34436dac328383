package unnamed;

/**
 * Moves a sprite on the map tile by tile. A sprite is settled on its tile or stepping to
 * it (settled is false). While settled, updateActor may start a step by clearing settled;
 * the step stops where the map's top layer, the map edge or another sprite blocks (onBump) and
 * onArrive is called when the sprite reaches its new tile. The plain controller never starts a
 * step, so its sprites stand still.
 */
public class BaseController {
    /**
     * Indexed by direction: 0 up, 1 right, 2 down, 3 left. y grows downward.
     */
    private static final int[] STEP_X = {0, 1, 0, -1};
    private static final int[] STEP_Y = {-1, 0, 1, 0};
    protected GameCanvas host;

    public BaseController(GameCanvas host) {
        this.host = host;
    }

    /** A sprite is placed on the map: it stands on its tile, facing its direction. */
    public boolean onEnter(Sprite actor) {
        actor.settled = true;
        actor.setAnimIndex(actor.direction);
        return true;
    }

    public void updateActor(Sprite actor) {
    }

    /** blocker is the kind of the sprite in the way, or -1 for the map. */
    public boolean onBump(Sprite actor, int blocker) {
        actor.settled = true;
        return false;
    }

    public void onArrive(Sprite actor) {
        actor.settled = true;
    }

    public final void refresh(Sprite sprite) {
        this.host.refresh();
    }

    public final void updateSprite(Sprite actor) {
        if (actor.settled) {
            updateActor(actor);
            if (actor.settled) {
                return;
            }
            TileMapScreen map = this.host.state.world;
            int x = actor.tileX + STEP_X[actor.direction];
            int y = actor.tileY + STEP_Y[actor.direction];
            Sprite other = null;
            // Only whether a sprite stands on the target tile matters, and its kind. When several
            // stand there, the last one found is reported.
            for (int i = 0; i < map.sprites.size(); i++) {
                Sprite s = (Sprite) map.sprites.elementAt(i);
                if (s != actor && s.tileX == x && s.tileY == y) {
                    other = s;
                }
            }
            // The bounds are checked before topLayer is read, so the index stays inside the map.
            // Any non-zero top tile blocks the step.
            if (x < 0 || y < 0 || x >= map.mapWidth || y >= map.mapHeight || map.topLayer[y * map.mapWidth + x] != 0 || other != null) {
                onBump(actor, other == null ? -1 : other.kind);
                return;
            }
            // The tile changes at once. The pixel position then follows below, at most stepSize
            // pixels a frame on each axis, 24 pixels a tile. With stepSize 4, a step takes 6
            // frames.
            actor.tileX = (short) x;
            actor.tileY = (short) y;
        }
        int dx = actor.tileX * 24 - actor.posX;
        int dy = actor.tileY * 24 - actor.posY;
        actor.posX += GameConstants.sign(dx) * Math.min(actor.stepSize, Math.abs(dx));
        actor.posY += GameConstants.sign(dy) * Math.min(actor.stepSize, Math.abs(dy));
        // onArrive fires only when both axes have reached the tile, which ends the step.
        if (actor.posX == actor.tileX * 24 && actor.posY == actor.tileY * 24) {
            onArrive(actor);
        }
    }
}
