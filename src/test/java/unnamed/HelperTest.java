/*
 * Tests three helpers. Md5.md5 is checked against the JDK's MessageDigest, both for ASCII text and
 * for Chinese text that takes more bytes than chars. XorCodec.xorEncode is checked to give four
 * digits per character. GridCursor is checked to wrap down moves back to the top.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;

import org.junit.Test;

public class HelperTest {

    /** Md5 hashes text.getBytes() (the phone's default encoding), so MessageDigest gets the same bytes. */
    private static String expectedMd5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Setting bit 0x100 before toHexString keeps a leading zero, and substring(1) then
            // drops the extra 1: byte 0x0A gives "10a", which becomes "0a".
            hex.append(Integer.toHexString(0x100 | (digest[i] & 0xFF)).substring(1));
        }
        return hex.toString();
    }

    @Test
    public void md5MatchesMessageDigestForAsciiAndChinese() throws Exception {
        assertEquals(expectedMd5("hello world"), Md5.md5("hello world"));
        String chinese = "中文测试";
        assertTrue("default charset encodes Chinese in more bytes than chars",
                chinese.getBytes().length > chinese.length());
        assertEquals(expectedMd5(chinese), Md5.md5(chinese));
    }

    @Test
    public void xorEncodeGivesFourDigitsPerCharacter() {
        // codes with key 'k': \u0400 -> 1131, 'j' -> 1, 'a' -> 10, \u00ff -> 148
        assertEquals("11310001001001481131", XorCodec.xorEncode("\u0400ja\u00ff\u0400", "k"));
    }

    private static int down(GridCursor grid) {
        // -2 is the DOWN code from GameTest, set as the primary key before moveCursor.
        GameState.setPrimaryKey(-2);
        grid.moveCursor();
        return grid.getCursor();
    }

    @Test
    public void downFromLastRowWrapsToTop() {
        GridCursor full = new GridCursor(16, 4, 8);
        assertEquals(8, down(full));
        assertEquals(0, down(full));
        GridCursor partial = new GridCursor(20, 4, 8);
        assertEquals(8, down(partial));
        assertEquals(16, down(partial));
        assertEquals(0, down(partial));
        // From 12 a step of 8 would land on 20, past the last of 20 entries, so the assert expects
        // 19.
        GridCursor clamp = new GridCursor(20, 4, 8);
        clamp.cursor = 12;
        assertEquals(19, down(clamp));
    }
}
