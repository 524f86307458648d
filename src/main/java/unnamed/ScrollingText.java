/*
 * Scrolls one line of bitmap-font text sideways inside a clip of fixed width. tick advances a step
 * counter, and draw turns that counter into a pixel shift and wraps it once the text has gone by.
 * Text no wider than the clip is drawn without moving, and nothing moves until start is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingText {

	private String text;
	private int offset;
	private int tickCount;
	private int width;
	private int step;
	private boolean active;
	private boolean wrapped;

	public ScrollingText(String text, int width, int step) {
		this.text = text;
		offset = 0;
		tickCount = 0;
		this.width = width;
		this.step = step;
		active = false;
		wrapped = false;
	}

	/**
	 * 开始字符串滚动
	 */
	public void start() {
		active = true;
	}

	/**
	 * 重置字符串滚动
	 */
	public void reset() {
		offset = 0;
		tickCount = 0;
		active = false;
		wrapped = false;
	}

	/**
	 * 更新滚动字符串
	 */
	public void tick() {
		if (text == null) {
			return;
		}
		if (active) {
			tickCount++;
			// The first five active ticks only count up, so the text holds still before it moves
			// one step per tick.
			if (tickCount > 5) {
				offset++;
			}
		}
	}

	/**
	 * 绘制滚动字符串
	 * 
	 * @param graphics
	 *            绘图工具
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param color
	 *            颜色
	 * @param outlineColor
	 *            轮廓颜色
	 * @param anchor
	 *            锚点
	 * @param font
	 *            位图字体
	 */
	public void draw(Graphics graphics, int x, int y, int color,
			int outlineColor, byte anchor, BitmapFont font) {
		if (text == null) {
			return;
		}
		// 裁剪范围
		graphics.setClip(x - 1, y, width, font.getCharHeight());
		int textWidth = font.getStringWidth(text);
		if (textWidth <= width) {
			font.drawStringOutlined(graphics, text, x, y, color, outlineColor,
					anchor);
		} else {
			// offset counts steps, not pixels, so the shift is offset times step.
			int offsetwidth = offset * step;
			if (offsetwidth >= textWidth) {
				wrapped = true;
				// After the text has scrolled fully out, the offset goes negative so the text
				// re-enters from the right: width 60 and step 4 give offset -16, which draws at
				// x+64.
				offset = -((width / step) + 1);
			}
			font.drawStringOutlined(graphics, text, x - offsetwidth, y, color,
					outlineColor, anchor);
		}
	}
}
