package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of labels showing visibleRows rows at a time. Up and down move the selection,
 * wrapping at both ends, and the shown window follows it.
 */
public class Menu {

    private String[] labels;
    private int width;
    private int rowHeight;
    private int visibleRows;
    private BitmapFont font;

    private int selected;
    private int topIndex;

    public Menu(String[] labels, int width, int rowHeight, int visibleRows, BitmapFont font) {
        this.labels = labels;
        this.width = width;
        this.rowHeight = rowHeight;
        this.visibleRows = visibleRows;
        this.font = font;
        selected = 0;
        topIndex = 0;
    }

    /**
     * Reads and consumes up or down, moves the selection with wrap and scrolls the window to it.
     */
    public void update() {
        if (GameCanvas.isUpPressed()) {
            selected--;
            if (selected < 0) {
                selected = labels.length - 1;
            }
        } else if (GameCanvas.isDownPressed()) {
            selected++;
            if (selected >= labels.length) {
                selected = 0;
            }
        }
        refreshSelected();
    }

    /**
     * Moves the window so that the selected row is one of the shown rows.
     */
    public void refreshSelected() {
        if (selected < topIndex) {
            topIndex = selected;
        } else if (selected >= topIndex + visibleRows) {
            topIndex = selected - visibleRows + 1;
        }
    }

    public int getSelected() {
        return selected;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return visibleRows * rowHeight;
    }

    public int getVisibleCount() {
        return visibleRows;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public int getItemCount() {
        return labels.length;
    }

    /**
     * Draws the shown rows from (x, y), each label centred vertically in its row. colors and
     * selColors are {colour, outline, style} for the font; align 0 centres the labels in the width,
     * any other value draws them from x.
     */
    public void paint(Graphics g, int x, int y, int[] colors, int[] selColors, byte align) {
        g.setClip(x, y, width, getHeight());
        for (int row = 0; row < visibleRows; row++) {
            int index = topIndex + row;
            int[] c = index == selected ? selColors : colors;
            int tx = x;
            if (align == 0) {
                tx += (width - font.getStringWidth(labels[index])) / 2;
            }
            int ty = y + row * rowHeight + (rowHeight - font.getCharHeight()) / 2;
            font.drawStringOutlined(g, labels[index], tx, ty, c[0], c[1], (byte) c[2]);
        }
    }
}
