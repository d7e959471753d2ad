package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Glyphs are indexed by character code 0–255. Each row is a bit mask with the leftmost pixel in
 * the highest used bit.
 */
public class BitmapFont {
    private URL fontUrl;
    private String fontName;
    private int cellWidth;
    private int cellHeight;
    public int ascent;
    public int lineHeight;
    public Block[] glyphs = new Block[256];
    public int letterSpacing = 1;

    /**
     * Characters without a glyph are skipped and take no space. Drawing stops at the right or
     * bottom edge of the canvas.
     */
    public void drawText(PixelCanvas canvas, String text, int x, int y, int colorIndex) {
        if (text == null) {
            return;
        }
        if (text.length() > 0) {
            int currentX = x;
            int currentY = y;
            for (int i = 0; i < text.length(); i++) {
                char letter = text.charAt(i);
                if (glyphs[letter] != null) {
                    int imageX = currentX + glyphs[letter].xOffset;
                    // Aligns glyph bottoms: with lineHeight 12, height 9 and yOffset 0, the top
                    // row lands 3 below y.
                    int imageY = currentY + lineHeight - (glyphs[letter].height + glyphs[letter].yOffset);
                    // Highest bit of a row, rounded up to a whole byte.
                    int offset = glyphs[letter].width;
                    while (offset % 8 != 0) {
                        offset++;
                    }
                    // Width 5 rounds up to 8, giving offset 7, so col 0 tests bit 7 and col 4
                    // tests bit 3.
                    offset--;
                    for (int row = 0; row < glyphs[letter].height; row++) {
                        if (imageX >= canvas.getSize().width || imageY >= canvas.getSize().height) {
                            break;
                        }
                        for (int col = 0; col < glyphs[letter].width; col++) {
                            // Shift binds tighter than &, so this tests bit (offset - col) of the
                            // row.
                            if ((glyphs[letter].rows[row] & (1 << offset) >> col) != 0) {
                                canvas.pixels[imageX + imageY * canvas.getSize().width] = (byte)colorIndex;
                            }
                            imageX++;
                            if (imageX >= canvas.getSize().width) {
                                break;
                            }
                        }
                        imageY++;
                        imageX = currentX + glyphs[letter].xOffset;
                    }
                    // The advance counts from the glyph origin, so the xOffset added when drawing
                    // is taken back here.
                    currentX += glyphs[letter].advance + -glyphs[letter].xOffset + letterSpacing;
                    if (currentX >= canvas.getSize().width) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Format: int name length and name bytes, cell width and height bytes, a metric-size selector,
     * an int glyph count, then each glyph's code, metrics and rows.
     */
    private void readFont(InputStream in) {
        try {
            DataInputStream din = new DataInputStream(new BufferedInputStream(in));
            byte[] buffer = new byte[din.readInt()];
            din.readFully(buffer);
            fontName = new String(buffer);
            cellWidth = din.readByte();
            cellHeight = din.readByte();
            int glyphSize = din.readByte();
            int glyphCount = din.readInt();
            for (int i = 0; i < glyphCount; i++) {
                Block glyph = new Block(din.readUnsignedByte());
                glyphs[glyph.character] = glyph;
                // Metric-size selector: 0 or less reads signed bytes, 1 reads shorts, anything
                // larger reads ints.
                if (glyphSize <= 0) {
                    glyph.advance = din.readByte();
                    glyph.width = din.readByte();
                    glyph.height = din.readByte();
                    glyph.xOffset = din.readByte();
                    glyph.yOffset = din.readByte();
                } else if (glyphSize <= 1) {
                    glyph.advance = din.readShort();
                    glyph.width = din.readShort();
                    glyph.height = din.readShort();
                    glyph.xOffset = din.readShort();
                    glyph.yOffset = din.readShort();
                } else {
                    glyph.advance = din.readInt();
                    glyph.width = din.readInt();
                    glyph.height = din.readInt();
                    glyph.xOffset = din.readInt();
                    glyph.yOffset = din.readInt();
                }
                // lineHeight ends as the tallest glyph height; drawText aligns every glyph on it.
                if (lineHeight < glyph.height) {
                    lineHeight = glyph.height;
                }
                glyph.rows = new long[din.readByte()];
                // Row-width selector: 0 or less reads unsigned bytes, 1 unsigned shorts, 2–3 ints,
                // larger values longs.
                int cellSize = din.readByte();
                for (int j = 0; j < glyph.rows.length; j++) {
                    if (cellSize <= 0) {
                        glyph.rows[j] = din.readUnsignedByte();
                    } else if (cellSize <= 1) {
                        glyph.rows[j] = din.readUnsignedShort();
                    } else if (cellSize <= 3) {
                        glyph.rows[j] = din.readInt();
                    } else {
                        glyph.rows[j] = din.readLong();
                    }
                }
            }
            din.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void load(URL url) {
        fontUrl = url;
        try {
            readFont(fontUrl.openStream());
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Sums advances with spacing between characters but none after the last. Advances 6 and 7 with
     * spacing 1 give 14; null or empty gives 0.
     */
    public int measureText(String text) {
        int total = 0;
        if (text == null) {
            return total;
        }
        if (text.length() > 0) {
            for (int i = 0; i < text.length(); i++) {
                total += glyphs[text.charAt(i)].advance + letterSpacing;
            }
            return total - letterSpacing;
        } else {
            return total;
        }
    }
}
