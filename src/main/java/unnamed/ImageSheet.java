package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A file of packed PNG images: an int count, then count + 1 int offsets measured from the start
 * of that offset table (the last one is the end of the file), then the images back to back with
 * no header or footer around each. Animation cuts the images out of data.
 */
final class ImageSheet {
    int imageCount;
    int[] imageOffsets;
    int entryHeaderSize;
    int entryFooterSize;
    byte[] data;

    final void load(String path) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        this.imageCount = in.readInt();
        this.imageOffsets = new int[this.imageCount + 1];
        for (int i = 0; i <= this.imageCount; i++) {
            this.imageOffsets[i] = in.readInt();
        }
        // + binds before <<, so this is (count + 1) * 4, the size of the offset table: 3 images
        // ending at offset 1016 leave 1000 bytes of image data.
        this.data = new byte[this.imageOffsets[this.imageCount] - (this.imageCount + 1 << 2)];
        in.readFully(this.data);
        in.close();
    }
}
