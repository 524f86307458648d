package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Word-wraps tagged text into measured lines for a {@link BitmapFont}.
 *
 * <p>Reads {@link Directive} tags inline (style push, style pop, image), keeps
 * a directive stack for style changes, and pre-computes which characters fit on
 * which line. The result can then be drawn line-by-line via
 * {@link #drawLine(Graphics, int, int, int)}.
 */
public class TextWrapper {
    /** Whether to enforce the max-width wrapping (off when {@code maxWidth <= 0}). */
    private boolean wrapEnabled;

    /** Wrap width in pixels (only meaningful when {@link #wrapEnabled} is true). */
    private int maxWidth;

    /** Bitmap font used for measuring and rendering glyphs. */
    private BitmapFont metrics;

    /** Directive at the bottom of the style stack (the default text style). */
    private Directive defaultTag;

    /** Optional image set used to render image directives (kind 2). */
    private ActionFile imageSet;

    /** Wrapped output: each entry is a Vector of (Directive | String). */
    private Vector lines;
    /** Construct a wrapper. Pass {@code maxWidth <= 0} to disable wrapping. */
    public TextWrapper(String source, int maxWidth, BitmapFont font, Directive defaultDirective, ActionFile images) {
        if (maxWidth <= 0) {
            this.wrapEnabled = false;
        } else {
            this.maxWidth = maxWidth;
            this.wrapEnabled = true;
        }
        this.metrics = font;
        this.defaultTag = defaultDirective;
        this.imageSet = images;
        lines = new Vector();
        layout(source);
    }
    /**
     * Parse {@code source} and build all line segments.
     *
     * @param source text with embedded directives of the form {@code <x...>}
     */
    public void layout(String source) {
        Stack<Directive> directiveStack = new Stack<Directive>();
        if (defaultTag == null) {
            defaultTag = new Directive();
        }

        directiveStack.push(defaultTag);
        lines.removeAllElements();
        boolean isNewline = true;
        int lineWidth = 0;
        Vector currentLine = null;
        Object pending = null;
        StringBuffer buffer = null;
        int i = 0;
        while (i <= source.length()) {

            if (isNewline) {
                currentLine = new Vector();
                currentLine.addElement(directiveStack.peek());
                lineWidth = 0;
                buffer = new StringBuffer();
                if (pending != null) {
                    if (pending instanceof Character) {
                        buffer.append(((Character) pending).charValue());
                    } else if (pending instanceof Directive && ((Directive) pending).kind == 2 && imageSet != null) {
                        currentLine.addElement(pending);
                        lineWidth += imageSet.getFrameWidthAt(((Directive) pending).value);
                    }

                    pending = null;
                }

                lines.addElement(currentLine);
                isNewline = false;
            }

            if (i == source.length()) {
                currentLine.addElement(buffer.toString());
                return;
            }

            char ch = source.charAt(i);
            // set when ch is laid out as an ordinary character
            boolean plainChar = false;
            if (ch == '\n') {
                if (buffer.length() > 0) {
                    currentLine.addElement(buffer.toString());
                }

                ++i;
                isNewline = true;
            } else if (ch == '<' && i + 1 < source.length() && Directive.indexOfKind(source.charAt(i + 1)) >= 0) {
                Directive parsed = null;
                int closeIdx = source.indexOf('>', i);
                if (closeIdx >= 0) {
                    parsed = Directive.parse(source.substring(i + 1, closeIdx));
                }

                if (parsed == null) {
                    plainChar = true;
                } else if (parsed.kind == 0) {
                    if (buffer.length() > 0) {
                        currentLine.addElement(buffer.toString());
                        lineWidth += metrics.getStringWidth(buffer.toString());
                        buffer = new StringBuffer();
                    }

                    if (directiveStack.size() > 1) {
                        directiveStack.pop();
                    }

                    currentLine.addElement(directiveStack.peek());
                    i = closeIdx + 1;
                } else if (parsed.kind == 1) {
                    if (buffer.length() > 0) {
                        currentLine.addElement(buffer.toString());
                        lineWidth += metrics.getStringWidth(buffer.toString());
                        buffer = new StringBuffer();
                    }

                    Directive pushed = parsed;
                    directiveStack.push(pushed);
                    currentLine.addElement(pushed);
                    i = closeIdx + 1;
                } else if (parsed.kind == 2) {
                    if (imageSet != null) {
                        if (buffer.length() > 0) {
                            currentLine.addElement(buffer.toString());
                            lineWidth += metrics.getStringWidth(buffer.toString());
                            buffer = new StringBuffer();
                        }

                        int imageWidth = imageSet.getFrameWidthAt(parsed.value);
                        if (this.wrapEnabled && lineWidth + imageWidth > this.maxWidth) {
                            isNewline = true;
                            pending = parsed;
                        } else {
                            currentLine.addElement(parsed);
                            lineWidth += imageWidth;
                        }
                    }

                    i = closeIdx + 1;
                }
            } else {
                plainChar = true;
            }

            if (plainChar) {
                int nextWidth = lineWidth + metrics.getStringWidth(buffer.toString()) + metrics.charAdvance(ch);
                if (!this.wrapEnabled || nextWidth <= this.maxWidth) {
                    buffer.append(ch);
                    if (i == source.length() - 1) {
                        currentLine.addElement(buffer.toString());
                        return;
                    }
                } else {
                    if (buffer.length() > 0) {
                        currentLine.addElement(buffer.toString());
                    }

                    isNewline = true;
                    pending = new Character(ch);
                }

                ++i;
            }
        }

    }
    /** Forget all computed layout data. */
    public void clear() {
        if (this.lines != null) {
            this.lines.removeAllElements();
        }
    }
    /** Number of wrapped lines computed by the last {@link #layout(String)} call. */
    public int lineCount() {
        return this.lines == null ? 0 : this.lines.size();
    }
    /** Render a wrapped line at ({@code x}, {@code y}). */
    public void drawLine(Graphics g, int lineIndex, int x, int y) {
        if (lineIndex >= 0 && lineIndex < this.lines.size()) {
            drawSegments(g, (Vector) this.lines.elementAt(lineIndex), x, y);
        }
    }
    /** Draw a list of segments (directives, strings) onto {@code g}. */
    public void drawSegments(Graphics g, Vector segments, int x, int y) {
        Directive currentDirective = new Directive();

        for (int i = 0; i < segments.size(); ++i) {
            Object current = segments.elementAt(i);
            if (current instanceof Directive) {
                Directive directive = (Directive) current;
                if (directive.kind == 1) {
                    currentDirective = directive;
                } else if (directive.kind == 2 && this.imageSet != null) {
                    int imageId = directive.value;
                    if (directive.value >= this.imageSet.frames.length) {
                        imageId = 0;
                    }

                    this.imageSet.paintFrameCyclic(g, imageId, GraphicsUtil.tickCounter, x, y + this.metrics.getCharHeight(), false);
                    GameState.applyClip(g);
                    x += this.imageSet.getFrameWidthAt(directive.value);
                }
            } else if (current instanceof String) {
                String text = (String) current;
                this.metrics.drawStringOutlined(g, text, x, y, currentDirective.first, currentDirective.second, currentDirective.third);
                x += this.metrics.getStringWidth(text);
            }
        }

    }
    /** Sum the pixel widths of a segment list (for measurement-only callers). */
    public int measureSegments(Vector segments) {
        int totalWidth = 0;

        for (int i = 0; i < segments.size(); ++i) {
            Object current = segments.elementAt(i);
            if (current instanceof Directive) {
                Directive directive = (Directive) current;
                if (directive.kind == 2 && this.imageSet != null) {
                    totalWidth += this.imageSet.getFrameWidthAt(directive.value);
                }
            } else if (current instanceof String) {
                totalWidth += this.metrics.getStringWidth((String) current);
            }
        }

        return totalWidth;
    }

    /** Pixel width of a wrapped line, or {@code 0} for an out-of-range index. */
    public int lineWidth(int lineIndex) {
        return lineIndex >= 0 && lineIndex < this.lines.size() ? measureSegments((Vector) this.lines.elementAt(lineIndex)) : 0;
    }
}
