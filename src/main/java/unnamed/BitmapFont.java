package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing over a system font. Strings are drawn with (x, y) as their top-left corner; a
 * non-zero style byte draws the outline colour at the four one-pixel offsets first.
 */
public class BitmapFont {

    private Font font;

    public BitmapFont(Font font) {
        this.font = font;
    }

    /**
     * Reads a font description resource: plain text "face style size" holding the
     * javax.microedition.lcdui.Font constants.
     */
    public BitmapFont(String path) {
        try {
            String[] values = split(new String(GraphicsUtil.readAllBytes(getClass().getResourceAsStream(path))).trim(), ' ');
            font = Font.getFont(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits at every separator and keeps empty fields: n separators give n + 1 pieces.
     */
    public static String[] split(String s, char sep) {
        Vector pieces = new Vector();
        int start = 0;
        int index;
        while ((index = s.indexOf(sep, start)) >= 0) {
            pieces.addElement(s.substring(start, index));
            start = index + 1;
        }
        pieces.addElement(s.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    public int getStringWidth(String s) {
        return font.stringWidth(s);
    }

    public int charAdvance(char c) {
        return font.charWidth(c);
    }

    /**
     * Width of one full-width (CJK) character cell.
     */
    public int getCharWidth() {
        return font.charWidth('中');
    }

    /**
     * Line height.
     */
    public int getCharHeight() {
        return font.getHeight();
    }

    /**
     * Draws s with its top-left corner at (x, y). The top byte of a colour is ignored. Style 0 is
     * plain text; any other style first draws the outline colour one pixel left, right, up and down.
     */
    public void drawStringOutlined(Graphics g, String s, int x, int y, int colour, int outline, byte style) {
        g.setFont(font);
        if (style != 0) {
            g.setColor(outline & 0xFFFFFF);
            g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(colour & 0xFFFFFF);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Gradient text: pixel row r of the line takes rowColours[r * rowColours.length / height]. Each
     * row is drawn through a one-row clip inside the caller's clip, which is restored afterwards.
     * The byte b is not used.
     */
    public void drawString(Graphics g, String s, int x, int y, int[] rowColours, byte b, int outline, byte style) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int height = font.getHeight();
        int width = font.stringWidth(s);
        if (style != 0) {
            // the outline, with the text cell in the outline colour, which the rows then cover
            drawStringOutlined(g, s, x, y, outline, outline, style);
        }
        for (int r = 0; r < height; r++) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.clipRect(x, y + r, width, 1);
            drawStringOutlined(g, s, x, y, rowColours[r * rowColours.length / height], outline, (byte) 0);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
