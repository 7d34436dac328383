package unnamed;

/**
 * A queue of entries: the script commands of GameCanvas, or the animated tile records of a map.
 */
public final class Level {

    /** The entries in order, and how many there are. */
    public static final class Frames {
        public Object[] data = new Object[16];
        public int count;
    }

    public final Frames frames = new Frames();

    public final void addFrame(Object frame) {
        insertFrame(this.frames.count, frame);
    }

    final void insertFrame(int at, Object frame) {
        Frames f = this.frames;
        // The array doubles when full: 16, 32, 64 entries.
        if (f.count == f.data.length) {
            Object[] grown = new Object[f.count * 2];
            System.arraycopy(f.data, 0, grown, 0, f.count);
            f.data = grown;
        }
        // Shifts the entries at..count - 1 up one place; at must be within 0..count.
        System.arraycopy(f.data, at, f.data, at + 1, f.count - at);
        f.data[at] = frame;
        f.count++;
    }

    final void removeFrame(int at) {
        Frames f = this.frames;
        System.arraycopy(f.data, at + 1, f.data, at, f.count - at - 1);
        // Nulls the freed slot so the queue keeps no reference to the removed entry.
        f.data[--f.count] = null;
    }

    public final void clear() {
        while (this.frames.count > 0) {
            this.frames.data[--this.frames.count] = null;
        }
    }

    public final boolean isReady() {
        return this.frames.count == 0;
    }
}
