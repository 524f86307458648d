/*
 * Runs a static particle effect for weather. setState loads the frame images and fills the shared
 * particle arrays for one weather kind, update moves the particles each frame, and render draws
 * them. setState has to run before update or render with a nonzero state, because until then the
 * arrays and frames are null. Rain and snow live in screen coordinates, while clouds live in map
 * coordinates and are shifted by the camera.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class WeatherEffect {

	/**
	 * Set by setState: 1 is rain, 2 is snow and 3 is cloud; any other value matches no branch in
	 * update or render.
	 */
	static byte state;
	private static int particleCount;
	static int[] particleX;
	static int[] particleY;
	static int[] particleFrame;
	static int[] particleVx;
	static int[] particleVy;
	public static Image[] frames;

	/**
	 * A count of zero or less drops every array, so loops bounded by particleCount run no times.
	 */
	private static void allocate(int count) {
		particleCount = count;
		if (count <= 0) {
			particleX = null;
			particleY = null;
			particleFrame = null;
			particleVx = null;
			particleVy = null;
		} else {
			particleX = new int[particleCount];
			particleY = new int[particleCount];
			particleFrame = new int[particleCount];
			particleVx = new int[particleCount];
			particleVy = new int[particleCount];
		}
	}

	/**
	 * 设置天气：1雨，2雪，3云，其他为无天气效果
	 */
	public static void setState(byte weather) {
		state = weather;

		switch (state) {
		case 1:
			frames = new Image[4];
			for (int i = 0; i < 4; i++) {
				frames[i] = GraphicsUtil.loadImage(GameCanvas.imageDir + "rain" + i
						+ GameCanvas.imageSuffix);
			}
			// randomBetween excludes its upper bound, so x falls in [10, clipWidth) and the frame
			// index falls in 0..3, matching the four rain frames.
			allocate(40);
			for (int i = 0; i < particleCount; i++) {
				particleX[i] = GraphicsUtil.randomBetween(10,
						GameState.clipWidth);
				particleY[i] = GraphicsUtil.randomBetween(10,
						GameState.clipHeight);
				particleFrame[i] = GraphicsUtil.randomBetween(0, 4);
				particleVx[i] = -3;
				particleVy[i] = GraphicsUtil.randomBetween(3, 10);
			}
			break;
		case 2:
			frames = new Image[3];
			for (int i = 0; i < 3; i++) {
				frames[i] = GraphicsUtil.loadImage(GameCanvas.imageDir + "snow" + i
						+ GameCanvas.imageSuffix);
			}
			allocate(40);
			for (int i = 0; i < particleCount; i++) {
				particleX[i] = GraphicsUtil.randomBetween(10,
						GameState.clipWidth);
				particleY[i] = GraphicsUtil.randomBetween(10,
						GameState.clipHeight);
				particleFrame[i] = GraphicsUtil.randomBetween(0, 3);
				// randomBetween(-2, 0) gives -2 or -1, so snow always drifts left, while vy lies
				// in 1..3.
				particleVx[i] = GraphicsUtil.randomBetween(-2, 0);
				particleVy[i] = GraphicsUtil.randomBetween(1, 4);
			}
			break;
		case 3:
			frames = new Image[1];
			frames[0] = GraphicsUtil.loadImage(GameCanvas.imageDir + "yun"
					+ GameCanvas.imageSuffix);
			int cellWidth = 80;
			int cellHeight = 50;
			// Clouds come from an 80x50 grid over the map, one per four cells; a 480x300 map gives
			// 6*6/4 = 9 clouds.
			int cellLevelCount = GameCanvas.map.width / cellWidth;
			int cellMapCount = GameCanvas.map.height / cellHeight;
			allocate(cellLevelCount * cellMapCount / 4);
			System.out.println("ParNum === " + particleCount);
			for (int i = 0; i < particleCount; i++) {
				// Each cloud sits on a grid corner plus jitter of -30..29 in x and -15..14 in y.
				particleX[i] = GraphicsUtil.randomBetween(0, cellLevelCount)
						* cellWidth
						+ GraphicsUtil.randomBetween(-30, 30);
				particleY[i] = GraphicsUtil.randomBetween(0, cellMapCount)
						* cellHeight
						+ GraphicsUtil.randomBetween(-15, 15);
				// 云的这一项只区分每帧移动(1)和隔帧移动(0)
				particleFrame[i] = GraphicsUtil.randomBetween(0, 2);
				// Maps 0 or 1 to -1 or +1.
				particleVx[i] = GraphicsUtil.randomBetween(0, 2) * 2 - 1;
				particleVy[i] = GraphicsUtil.randomBetween(0, 2) * 2 - 1;
			}
			break;
		default:
			frames = null;
			allocate(0);
			break;
		}
	}

	public static void update() {
		if (state == 0) {
			return;
		}
		if (state == 1) {
			for (int i = 0; i < particleCount; i++) {

				// A drop that leaves on the left or past the bottom respawns. Even indexes come
				// back just above the top edge and odd ones in the strip right of the screen,
				// because drops always move left and down.
				if (particleX[i] <= 0 || particleY[i] >= GameState.clipHeight) {
					if ((i & 1) == 0) {
						particleX[i] = GraphicsUtil.randomBetween(20,
								GameState.clipWidth);
						particleY[i] = GraphicsUtil.randomBetween(-20, 0);
					} else {
						particleX[i] = GraphicsUtil.randomBetween(
								GameState.clipWidth, GameState.clipWidth + 20);
						particleY[i] = GraphicsUtil.randomBetween(0,
								GameState.clipHeight - 20);
					}
					particleFrame[i] = GraphicsUtil.randomBetween(0, 4);
					particleVx[i] = -3;
					particleVy[i] = GraphicsUtil.randomBetween(3, 10);
				}
				// Moving after the respawn check means a respawned drop moves on that same tick.
				particleX[i] += particleVx[i];
				particleY[i] += particleVy[i];
			}
		} else if (state == 2) {
			for (int i = 0; i < particleCount; i++) {
				if (particleX[i] <= 0 || particleY[i] >= GameState.clipHeight) {
					if ((i & 1) == 0) {
						particleX[i] = GraphicsUtil.randomBetween(20,
								GameState.clipWidth);
						particleY[i] = GraphicsUtil.randomBetween(-20, 0);
					} else {
						particleX[i] = GraphicsUtil.randomBetween(
								GameState.clipWidth, GameState.clipWidth + 20);
						particleY[i] = GraphicsUtil.randomBetween(0,
								GameState.clipHeight - 20);
					}
					particleFrame[i] = GraphicsUtil.randomBetween(0, 3);
					particleVx[i] = GraphicsUtil.randomBetween(-2, 0);
					particleVy[i] = GraphicsUtil.randomBetween(1, 4);
				}
				particleX[i] += particleVx[i];
				particleY[i] += particleVy[i];
			}
		} else if (state == 3) {
			for (int i = 0; i < particleCount; i++) {
				// Clouds with frame 0 skip every even tick, so they move at half speed.
				if (particleFrame[i] == 0 && (GraphicsUtil.tickCounter & 1) == 0) {
					continue;
				}
				particleX[i] += particleVx[i];
				// A cloud that leaves one side of the map wraps to just outside the other side,
				// and its speed flag is rerolled.
				if (particleVx[i] > 0 && particleX[i] > GameCanvas.map.width) {
					particleX[i] = -frames[0].getWidth();
					particleFrame[i] = GraphicsUtil.randomBetween(0, 2);
				} else if (particleVx[i] < 0
						&& particleX[i] < -frames[0].getWidth()) {
					particleX[i] = GameCanvas.map.width;
					particleFrame[i] = GraphicsUtil.randomBetween(0, 2);
				}
			}
		}
	}

	public static void render(Graphics graphics) {
		if (state == 0) {
			return;
		}
		GameState.applyClip(graphics);
		if (state == 1) {
			for (int i = 0; i < particleCount; i++) {
				GraphicsUtil.drawImageTransformed(graphics,
						frames[particleFrame[i]], particleX[i], particleY[i],
						Sprite.TRANS_NONE);
			}
		} else if (state == 2) {
			for (int i = 0; i < particleCount; i++) {
				GraphicsUtil.drawImageTransformed(graphics,
						frames[particleFrame[i]], particleX[i], particleY[i],
						Sprite.TRANS_NONE);
			}
		} else if (state == 3) {
			for (int i = 0; i < particleCount; i++) {
				// Clouds outside a 240x320 view at the camera are skipped; because touching edges
				// count as overlap, a cloud right at the edge is still drawn.
				if (!GraphicsUtil.rectsOverlap(GameCanvas.cameraX, GameCanvas.cameraY,
						240, 320, particleX[i], particleY[i],
						frames[0].getWidth(), frames[0].getHeight())) {
					continue;
				}
				GraphicsUtil.drawImageTransformed(graphics, frames[0],
						particleX[i] - GameCanvas.cameraX, particleY[i]
								- GameCanvas.cameraY, Sprite.TRANS_NONE);
			}
		}
	}
}
