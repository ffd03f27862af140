/**
 * Parses an indexed image: a palette count byte, that many RGB triples packed into 0xRRGGBB ints,
 * a little-endian 16-bit width and height, then one palette-index byte per pixel.
 */
public class IndexedBitmap {

    public int width = 0;
    public int height = 0;
    public int[] palette;
    public byte[] pixels;

    public IndexedBitmap(byte[] input) {
        int colorCount = (input[0] & 0xFF) * 3;
        // With 2 colours, colorCount is 6 and the width is bytes 7 and 8.
        this.width = (input[colorCount + 1] & 0xFF) + (input[colorCount + 2] & 0xFF) * 256;
        this.height = (input[colorCount + 3] & 0xFF) + (input[colorCount + 4] & 0xFF) * 256;

        this.palette = new int[colorCount / 3];

        for (int i = 0; i < colorCount / 3; ++i) {
            this.palette[i] = ((input[i * 3 + 1] & 0xFF) << 16) | ((input[i * 3 + 2] & 0xFF) << 8) | (input[i * 3 + 3] & 0xFF);
        }

        this.pixels = new byte[this.width * this.height];

        for (int i = 0; i < this.width * this.height; ++i) {
            this.pixels[i] = input[colorCount + 5 + i];
        }
    }
}
