/*
 * Scrolls a block of word-wrapped text upward through a fixed-height window, like credits or a
 * reel. The constructor wraps the string into lines of the cell width. startSpin sets the geometry
 * and decides whether scrolling is needed, and tick lowers the offset after a short delay and
 * applies the stop mode. paint draws only the lines that fall inside a clipped window, aligning
 * each line in its cell. startSpin must run before paint, which divides by cellHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollReel {
    TextWrapper symbols;
    int cellWidth;
    int viewHeight;
    int cellHeight;
    /**
     * Vertical pixel offset of the first line from the top of the view; it goes negative as text
     * scrolls up.
     */
    int offset;
    int speed;
    byte alignment;
    BitmapFont palette;
    boolean spinning;
    private int frameCount;
    private byte stopMode;

    public ScrollReel(String symbolString, int width, BitmapFont font, Directive anim, byte align) {
        if (symbolString == null) {
            // A null string leaves symbols null, so the reel cannot be started or painted.
            return;
        }
        this.cellWidth = width;
        this.palette = font;
        this.alignment = align;
        this.symbols = new TextWrapper(symbolString, this.cellWidth, this.palette, anim, null);
    }

    public void startSpin(int viewH, int cellH, int gap) {
        this.viewHeight = viewH;
        this.cellHeight = cellH;
        this.speed = gap;
        this.offset = 0;
        this.frameCount = 0;
        // Scrolling only starts when the total line height exceeds the view; shorter text stays
        // still at offset 0.
        if (this.cellHeight * this.symbols.lineCount() > this.viewHeight) {
            this.spinning = true;
        } else {
            this.spinning = false;
        }
    }

    public void setStopMode(byte mode) {
        this.stopMode = mode;
    }

    public void setSpeed(int speedValue) {
        // Restarts from just below the view so the text enters from the bottom; frameCount is not
        // reset, so the delay may already have passed.
        this.offset = this.viewHeight;
        this.speed = speedValue;
        this.spinning = true;
    }

    public int getSymbolCount() {
        return this.symbols.lineCount();
    }

    public void tick() {
        if (this.spinning) {
            this.frameCount++;
            // The first 10 spinning ticks hold still, then the offset drops by speed on every
            // tick.
            if (this.frameCount > 10) {
                this.offset -= this.speed;
                int totalHeight = this.cellHeight * this.symbols.lineCount();
                switch (this.stopMode) {
                    // Mode 0 loops back below the view, 1 stops once all text has left the top, 2
                    // stops when the last line reaches the bottom edge, and 3 stops when it
                    // reaches the middle. For example, with 5 lines of 10 px and a 30 px view,
                    // mode 2 stops at offset -20.
                    case 0:
                        if (this.offset <= (-totalHeight)) {
                            this.offset = this.viewHeight;
                            return;
                        }
                        return;
                    case 1:
                        if (this.offset <= (-totalHeight)) {
                            this.spinning = false;
                            return;
                        }
                        return;
                    case 2:
                        if (this.offset <= ((-totalHeight) + this.viewHeight)) {
                            this.spinning = false;
                            return;
                        }
                        return;
                    case 3:
                        if (this.offset <= ((-totalHeight) + (this.viewHeight >> 1))) {
                            this.spinning = false;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public int getCellWidth() {
        return this.cellWidth;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public void paint(Graphics g, int x, int y) {
        // The clip extends one pixel beyond each side of the cell, and it stays set on g after
        // painting.
        g.setClip(x - 1, y, this.cellWidth + 2, this.viewHeight);
        int first = (-this.offset) / this.cellHeight;
        int firstVisible = first < 0 ? 0 : first;
        int lastVisible = ((this.viewHeight - this.offset) / this.cellHeight) + 1;
        if (lastVisible >= this.symbols.lineCount()) {
            lastVisible = this.symbols.lineCount() - 1;
        }
        int alignX = 0;
        int alignY = 0;
        for (int line = firstVisible; line <= lastVisible; line++) {
            alignX = x;
            alignY = y + (this.cellHeight * line) + this.offset;
            // Alignment 0 centres each line, 2 right-aligns it, and any other value leaves it
            // left-aligned.
            if (this.alignment == 0) {
                alignX += (this.cellWidth - this.symbols.lineWidth(line)) >> 1;
            } else if (this.alignment == 2) {
                alignX += this.cellWidth - this.symbols.lineWidth(line);
            }
            this.symbols.drawLine(g, line, alignX, alignY);
        }
    }
}
