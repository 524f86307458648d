/*
 * Abstract base for world objects that holds shared flags, position, size and facing, and leaves
 * update, render and hitTest to subclasses; opposite turns a facing code into its counterpart.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 游戏对象基类
public abstract class GameObject {

	public boolean visible;
	public boolean active;
	public boolean removed;

	public boolean collidable;
	public byte type;
	public byte direction;
	public int randomOffset;

	public int posX, posY;
	public int bodyHeight;
	public int frameWidth;
	public int bodyWidth;
	
	public boolean flipped;

	// 生成随机偏移量
	public void randomizeOffset() {
		randomOffset = GraphicsUtil.randomBetween(0, 100);
	}	
	    
    // 获取相反方向
    public static byte opposite(byte direction) {			
        // Pairs 0 with 1, 2 with 3, 4 with 6 and 5 with 7; any other code, negatives included,
        // yields 0, so callers always get a code in that set.
        switch (direction) {
        case 0:
			return 1;

        case 1:
			return 0;

		case 2:
			return 3;

		case 3:
			return 2;
			
		case 4:
			return 6;
			
		case 5:
			return 7;
			
		case 6:
			return 4;
			
		case 7:
			return 5;
			
		default:
			return 0;
        }
    }
    
    public abstract void update();
    
    public abstract void render(Graphics g, int clipOffsetX, int clipOffsetY, int posX, int posY);
    
    public abstract boolean hitTest(int cx, int cy, int cw, int ch);
}
