package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.zip.CRC32;

import org.junit.Test;

public class EncodingTest {
    @Test
    public void resourceTableLoadsTheLanguagesResourceClass() {
        ResourceTable table = new ResourceTable("com.normetix.games.tetris.", "English");
        assertEquals("Over!", table.apply("OVER"));
        assertEquals("sound/tetris/quad.au", table.apply("SOUNDQUAD"));
        assertNull(table.apply("MISSING"));
    }

    @Test
    public void crc32IsTheStandardChecksum() {
        CRC32 standard = new CRC32();
        standard.update("123456789".getBytes());
        assertEquals((int)standard.getValue(), Crc32.checksumOf("123456789"));
        assertEquals("score=1<CRC32 " + Crc32.checksumOf("score=1") + "/>", Crc32.tagWithCrc("score=1"));
    }

    @Test
    public void urlEncodeKeepsLettersDigitsAndUnderscoreAndToHexWritesTwoDigitsEach() {
        assertEquals("a+Z_9%26%3d%2f", KeyedEncoder.urlEncode("a Z_9&=/"));
        assertEquals("0A41FF", KeyedEncoder.toHex("\n" + "A" + (char)255));
    }
}
