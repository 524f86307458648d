/*
 * Drifting particle that moves up and sideways on each update until it passes above y = 0, after
 * which it is marked dead and never updates or draws again. Once age exceeds lifeTime, reset
 * re-rolls the speed and lifetime but keeps the position, so the particle goes on rising. It draws
 * one frame from a three-frame strip and never collides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 粒子类：向上飘升，超出上边界后消失
public class Particle extends GameObject {
        
    int spriteIndex;

    int velocityX;
    
    int riseTime;
    
    int lifeTime;
    
    int age;

    
    public boolean dead;

    
    //
    // # 构造函数与初始化
    //

    // 创建一个新的粒子实例
    public Particle(int spriteType, int startX, int startY) {
        spriteIndex = spriteType;
        posX = startX;
        posY = startY;
        
        reset();
    }

    // 重置粒子状态，随机运动参数
    public void reset() {
        velocityX = GraphicsUtil.randomBetween(-1, 2);  // 水平速度
        riseTime = GraphicsUtil.randomBetween(0, 2);    // 大于0时每tick上升，否则隔tick上升
        lifeTime = GraphicsUtil.randomBetween(20, 40);  // 生命周期
        age = 0;
    }

    //
    // # 更新与渲染
    //

    // 更新粒子状态，处理运动和生命周期
    public void update() {
        if (dead)
            return;

        // 检查是否超出上边界
        if (posY < 0) {
            dead = true;
            return;
        }

        // 移动逻辑
        if (riseTime > 0 || GraphicsUtil.tickCounter % 2 == 0) {
            posY--;
        }
        posX += velocityX;
        
        // 更新年龄并检查生命周期
        age++;
        // Example: a lifeTime of 20 triggers reset on the 21st update, when age becomes 21.
        if (age > lifeTime) {
            reset();
        }
    }

    // 渲染粒子到画布
    public void render(Graphics g, int worldX, int worldY, int offsetX, int offsetY) {
        if (dead)
            return;

        // 计算渲染位置
        int screenX = posX - worldX + offsetX;
        int screenY = posY - worldY + offsetY;                
        
        // 动态获取sprite尺寸
        int frameWidth = GameCanvas.cursorImage.getWidth() / 3;
        int frameHeight = GameCanvas.cursorImage.getHeight();
        
        GraphicsUtil.drawGridFrame(g, GameCanvas.cursorImage, spriteIndex, frameWidth, frameHeight, type, screenX, screenY);
    }

	public boolean hitTest(int cx, int cy, int cw, int ch) {
		//不参与碰撞
		return false;
	}
}
