/*
 * Tests the drawing and input helpers on their own, without a running game: menu scrolling and
 * wrap-around, loading and painting a hand-built action file, a trailing '<' in wrapped text,
 * field splitting and clipped gradient text. The action file is written field by field with
 * DataOutputStream, so each expected position and box can be worked out from its numbers. Painted
 * pixels are read back with getRGB.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetTest {

    @BeforeClass
    public static void setUp() {
        MicroEmu.init();
    }

    /**
     * Runs one menu update with this key and checks that primaryKey is -1 afterwards, so each call
     * is exactly one consumed key press.
     */
    private static void press(Menu menu, int keyCode) {
        GameState.setPrimaryKey(keyCode);
        menu.update();
        assertEquals("the key is consumed", -1, GameState.primaryKey);
    }

    @Test
    public void menuSelectionWrapsAndScrollsItsWindow() {
        // Five items, and the menu behaves as a window of three rows. Two downs select 2 with the
        // top still 0, and a third down selects 3 and scrolls the top to 1. Wrapping up from 0
        // selects 4 with the top at 4 - 3 + 1 = 2, and moving up to 3 keeps the top at 2 because 3
        // is still inside rows 2 to 4.
        Menu menu = new Menu(new String[] { "a", "b", "c", "d", "e" }, 100, 20, 3,
                new BitmapFont(Font.getDefaultFont()));
        press(menu, -2);
        press(menu, -2);
        assertEquals(2, menu.getSelected());
        assertEquals(0, menu.getTopIndex());
        press(menu, -2);
        assertEquals(3, menu.getSelected());
        assertEquals(1, menu.getTopIndex());
        press(menu, -2);
        press(menu, -2);
        assertEquals("down past the end wraps to the top", 0, menu.getSelected());
        assertEquals(0, menu.getTopIndex());
        press(menu, -1);
        assertEquals("up past the top wraps to the end", 4, menu.getSelected());
        assertEquals(2, menu.getTopIndex());
        press(menu, 50); // the '2' key is up as well
        assertEquals(3, menu.getSelected());
        assertEquals(2, menu.getTopIndex());
    }

    /** One 8x8 module; frame 0 draws it at dx 0, frame 1 at dx 20; one sequence of both frames. */
    private static byte[] twoFrameFile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(40); // width
        out.writeShort(30); // height
        // One module, then its source rectangle on the sheet: 0,0 with size 8 by 8.
        out.writeShort(1);
        out.writeShort(0); out.writeShort(0); out.writeShort(8); out.writeShort(8);
        // Two frames, each with one piece whose horizontal offset is f * 20, then three boxes; the
        // hit box width is 10 + f, so frame 1's is 11.
        out.writeShort(2);
        for (int f = 0; f < 2; f++) {
            out.writeShort(1);
            out.writeByte(0); out.writeShort(0); out.writeByte(0); out.writeShort(f * 20); out.writeShort(2);
            out.writeShort(1); out.writeShort(2); out.writeShort(30); out.writeShort(28); // body box
            out.writeShort(0); out.writeShort(0); out.writeShort(0); out.writeShort(0); // attack box
            out.writeShort(5); out.writeShort(4); out.writeShort(10 + f); out.writeShort(20); // hit box
        }
        // One sequence of two entries, for frames 0 and 1; the last byte of the entries is 0 and
        // then 1, which is what the visited check below expects.
        out.writeShort(1);
        out.writeShort(2);
        out.writeShort(0); out.writeShort(3); out.writeShort(0); out.writeByte(0);
        out.writeShort(1); out.writeShort(3); out.writeShort(0); out.writeByte(1);
        out.close();
        return bytes.toByteArray();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void actionFileLoadsWrapsTicksAndMirrors() throws IOException {
        Image sheet = Image.createImage(8, 8);
        Graphics sg = sheet.getGraphics();
        sg.setColor(0xFF0000);
        sg.fillRect(0, 0, 8, 8);
        ActionFile file = ActionFile.load(twoFrameFile(), new Image[] { sheet });
        assertEquals(40, file.width);
        // frameCount counts sequences, so it is 1 here, and that sequence holds 2 entries.
        assertEquals(1, file.frameCount);
        assertEquals(2, file.frames[0].count);
        assertTrue(file.frames[0].visited[1] && !file.frames[0].visited[0]);

        Image screen = Image.createImage(60, 20);
        Graphics g = screen.getGraphics();
        file.paintFrameCyclic(g, 0, 5, 0, 0, false); // 5 % 2 -> frame 1, drawn at x 20
        assertEquals(0xFF0000, pixel(screen, 23, 5));
        // A new mutable image starts white, so 0xFFFFFF means nothing was painted there.
        assertEquals(0xFFFFFF, pixel(screen, 3, 5));

        screen = Image.createImage(60, 20);
        file.paintFrameCyclic(screen.getGraphics(), 0, 4, 0, 0, true); // frame 0 flipped: 40 - 0 - 8
        assertEquals(0xFF0000, pixel(screen, 33, 5));
        assertEquals(0xFFFFFF, pixel(screen, 3, 5));

        // Mirrored in the 40-wide file, frame 1's hit box (x 5, width 11) moves to 40 - 5 - 11 =
        // 24 and keeps its y. The unmirrored call and the stored box both stay at 5.
        Stats hit = file.getHitBox(file.actions[1], true);
        assertEquals(40 - 5 - 11, hit.x);
        assertEquals(4, hit.y);
        assertEquals(5, file.getHitBox(file.actions[1], false).x);
        assertEquals("the file's box is not changed", 5, file.actions[1].hitBox.x);
    }

    /** A text ending in '<' is laid out as plain characters. */
    @Test
    public void aTrailingLessThanSignIsPlainText() {
        BitmapFont font = new BitmapFont(Font.getDefaultFont());
        TextWrapper wrapper = new TextWrapper("a<", 100, font, null, null);
        // The '<' is not read as the start of markup, so the text stays one line that is as wide
        // as the font measures both characters.
        assertEquals(1, wrapper.lineCount());
        assertEquals(font.getStringWidth("a<"), wrapper.lineWidth(0));
    }

    @Test
    public void splitKeepsEmptyFields() {
        // Empty fields are kept at the start, between two separators and at the end; a string
        // without the separator comes back whole, trailing space included.
        assertArrayEquals(new String[] { "", "ff0000" }, BitmapFont.split(",ff0000", ','));
        assertArrayEquals(new String[] { "a", "", "b", "" }, BitmapFont.split("a,,b,", ','));
        assertArrayEquals(new String[] { "x " }, BitmapFont.split("x ", '='));
    }

    @Test
    public void gradientTextStaysInAndRestoresTheCallersClip() {
        BitmapFont font = new BitmapFont(Font.getDefaultFont());
        Image screen = Image.createImage(200, 40);
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 30, 40);
        int[] rows = { 0xFFFF0000, 0xFF00FF00 };
        // Text is drawn from x 10 against a clip that ends at 30. The test needs some pixels
        // inside the clip, none at x 30 or beyond, and the caller's clip back unchanged after the
        // call.
        font.drawString(g, "WWWWWWWW", 10, 10, rows, (byte) 0, 0, (byte) 1);
        assertEquals(0, g.getClipX());
        assertEquals(30, g.getClipWidth());
        assertEquals(40, g.getClipHeight());
        boolean drawnInside = false;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 40; y++) {
                int p = pixel(screen, x, y);
                if (x >= 30) {
                    assertEquals("nothing outside the clip at " + x + "," + y, 0xFFFFFF, p);
                } else if (p != 0xFFFFFF) {
                    drawnInside = true;
                }
            }
        }
        assertTrue(drawnInside);
    }
}
