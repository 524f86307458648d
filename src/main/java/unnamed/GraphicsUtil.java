package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GraphicsUtil {

	public static int spriteTransform = 3;
	public static int anchor = 20;

	/**
	 * PNG文件头及IHDR块起始
	 */
	public static final byte[] pngHeader = new byte[] { (byte) 0x89, 0x50,
			0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49,
			0x48, 0x44, 0x52 };

	/**
	 * PNG文件尾
	 */
	public static final byte[] pngTrailer = new byte[] { 0x00, 0x00, 0x00,
			0x00, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82 };

	/**
	 * 帧计数器，由tick()递增
	 */
	public static int tickCounter = 0;

	/**
	 * 随机数生成器
	 */
	public static Random random = new Random(System.currentTimeMillis());

	/**
	 * 半透明填充矩形时使用的颜色行缓存
	 */
	private static int[] rgbBuffer;

	/**
	 * 透明色，取自新建的1x1空白图片的像素值
	 */
	public static int transparentColor;

	public static boolean debugEnabled = true;

	/**
	 * PNG图片扩展名
	 */
	public static String pngExtension = ".png";

	/**
	 * PNG分块格式图片扩展名
	 */
	public static String packedExtensionPrefix = ".p";

	/**
	 * 数字“0~9”
	 */
	public static String digits = "0123456789";

	/**
	 * 正号加数字“+0~9”
	 */
	public static String signedDigits = "+0123456789";

	/**
	 * 负号加数字“-0~9”
	 */
	public static String negativeDigits = "-0123456789";

	/**
	 * 方向数组，传入方向(0~3)可以获得x上的单位位移。
	 */
	public static int[] directionDx = new int[] { -1, 0, 1, 0 };

	/**
	 * 初始化透明色
	 */
	public static void initTransparentColor() {
		transparentColor = readPixels(Image.createImage(1, 1), 0, 0, 1, 1)[0];
	}

	/**
	 * 更新帧计数器
	 */
	public static void tick() {
		tickCounter++;
	}

	/**
	 * 加载图片，程序可以读取普通PNG图片，以及分块打包的PNG图片
	 * 
	 * @param filename
	 *            图片文件名，以PNG扩展名结尾时按普通图片读取，否则按分块图片读取
	 * @return 图片对象，读取错误返回null
	 */
	public static Image loadImage(String filename) {
		try {
			if (filename.endsWith(pngExtension)) {
				return Image.createImage(filename);
			} else {
				return loadPackedImage(filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将方向(0~3)转变成Sprite变换常量
	 * 
	 * @param direction
	 *            方向(0~3)
	 * @return Sprite中的变换常量
	 */
	public static int rotationToTransform(int direction) {
		int transform = 0;
		switch (direction) {
		case 0:
			transform = Sprite.TRANS_MIRROR;
			break;
		case 1:
			transform = Sprite.TRANS_ROT180;
			break;
		case 2:
			transform = Sprite.TRANS_NONE;
			break;
		case 3:
			transform = Sprite.TRANS_MIRROR_ROT180;
			break;
		default:
			break;
		}
		return transform;
	}

	/**
	 * 绘制图片区域
	 * 
	 * @param graphics
	 *            图形工具
	 * @param sourceImage
	 *            原图片
	 * @param regionX
	 *            区域的x坐标
	 * @param regionY
	 *            区域的y坐标
	 * @param regionWidth
	 *            区域宽度
	 * @param regionHeight
	 *            区域高度
	 * @param transform
	 *            图片变换情况，参考Sprite中的变换常量，包括镜面变换和旋转
	 * @param destX
	 *            要绘制到目标图形工具的x坐标
	 * @param destY
	 *            要绘制到目标图形工具的y坐标
	 */
	public static void drawRegion(Graphics graphics, Image sourceImage,
			int regionX, int regionY, int regionWidth, int regionHeight,
			int transform, int destX, int destY) {
		if (transform < 4) {
			graphics.setClip(destX, destY, regionWidth, regionHeight);
		} else {
			graphics.setClip(destX, destY, regionHeight, regionWidth);
		}
		graphics.drawRegion(sourceImage, regionX, regionY, regionWidth,
				regionHeight, transform, destX, destY, anchor);
	}

	/**
	 * 读取指定区域内的像素
	 * 
	 * @param sourceImage
	 *            源图片
	 * @param regionX
	 *            指定区域的x坐标
	 * @param regionY
	 *            指定区域的y坐标
	 * @param regionWidth
	 *            指定区域的宽度
	 * @param regionHeight
	 *            指定区域的高度
	 * @return 读取到的像素
	 */
	public static int[] readPixels(Image sourceImage, int regionX, int regionY,
			int regionWidth, int regionHeight) {
		int[] pixels = new int[regionWidth * regionHeight];
		sourceImage.getRGB(pixels, 0, regionWidth, regionX, regionY,
				regionWidth, regionHeight);
		return pixels;
	}

	/**
	 * 绘制图片某个区域，透明度处理
	 * 
	 * @param graphics
	 *            图形工具
	 * @param sourceImage
	 *            原图片
	 * @param regionX
	 *            区域x坐标
	 * @param regionY
	 *            区域y坐标
	 * @param regionWidth
	 *            区域宽度
	 * @param regionHeight
	 *            区域高度
	 * @param transform
	 *            图片变换情况，参考Sprite中的变换常量，包括镜像变换和旋转
	 * @param destX
	 *            要绘制到目标图形工具的x坐标
	 * @param destY
	 *            要绘制到目标图形工具的y坐标
	 * @param opacity
	 *            图片不透明度，取值范围为0~255，0表示完全透明，255表示完全不透明（普通绘制图片）。
	 */
	public static void drawRegionAlpha(Graphics graphics, Image sourceImage,
			int regionX, int regionY, int regionWidth, int regionHeight,
			int transform, int destX, int destY, int opacity) {
		if (opacity <= 0) {
			// 完全透明
			return;
		} else if (opacity >= 255) {
			// 完全不透明
			drawRegion(graphics, sourceImage, regionX, regionY, regionWidth,
					regionHeight, transform, destX, destY);
			return;
		}

		// 不透明度移到alpha通道
		int alphaOpacity = opacity << 24;

		int[] pixels = new int[regionWidth * regionHeight];
		sourceImage.getRGB(pixels, 0, regionWidth, regionX, regionY,
				regionWidth, regionHeight);

		// 透明色置为全透明，其余非透明像素替换alpha值
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == transparentColor) {
				pixels[i] = 0;
			} else if (pixels[i] >>> 24 != 0) {
				pixels[i] = (pixels[i] & 0x00ffffff) | alphaOpacity;
			}
		}

		drawPixels(graphics, pixels, destX, destY, regionWidth, regionHeight,
				transform, true);
	}

	/**
	 * 绘制整张图片，带透明度
	 * 
	 * @param graphics
	 *            图形工具
	 * @param sourceImage
	 *            原图片
	 * @param destX
	 *            要绘制到目标图形工具的x坐标
	 * @param destY
	 *            要绘制到目标图形工具的y坐标
	 * @param transform
	 *            图片变换情况，参考Sprite中的变换常量，包括镜像变换和旋转
	 * @param opacity
	 *            图片不透明度，取值范围为0~255，0表示完全透明，255表示完全不透明（普通绘制图片）。
	 */
	public static void drawWholeImage(Graphics graphics, Image sourceImage,
			int destX, int destY, int transform, int opacity) {
		drawRegionAlpha(graphics, sourceImage, 0, 0, sourceImage.getWidth(),
				sourceImage.getHeight(), transform, destX, destY, opacity);
	}

	/**
	 * 按图形变换将像素数组绘制到图形工具上
	 * 
	 * @param graphics
	 *            图形工具
	 * @param pixels
	 *            RGB像素数组
	 * @param pixelsX
	 *            像素x坐标
	 * @param pixelsY
	 *            像素y坐标
	 * @param pixelsWidth
	 *            像素区域宽度
	 * @param pixelsHeight
	 *            像素区域高度
	 * @param transform
	 *            图片变换情况，参考Sprite中的变换常量，包括镜像变换和旋转
	 * @param processAlpha
	 *            是否进行alpha处理
	 */
	public static void drawPixels(Graphics graphics, int[] pixels, int pixelsX,
			int pixelsY, int pixelsWidth, int pixelsHeight, int transform,
			boolean processAlpha) {
		if (transform < 4) {
			graphics.setClip(pixelsX, pixelsY, pixelsWidth, pixelsHeight);
		} else {
			graphics.setClip(pixelsX, pixelsY, pixelsHeight, pixelsWidth);
		}

		int area = pixelsWidth * pixelsHeight;

		switch (transform) {
		case Sprite.TRANS_MIRROR_ROT180: // 上下翻转
		{
			int[] newPixels = new int[area];
			for (int y = 0; y < pixelsHeight; y++) {
				System.arraycopy(pixels, y * pixelsWidth, newPixels, (pixelsHeight
						- y - 1)
						* pixelsWidth, pixelsWidth);
			}
			graphics.drawRGB(newPixels, 0, pixelsWidth, pixelsX, pixelsY,
					pixelsWidth, pixelsHeight, processAlpha);
		}
			break;
		case Sprite.TRANS_MIRROR: // 左右翻转
		{
			int[] newPixels = new int[area];
			for (int y = 0; y < pixelsHeight; y++) {
				for (int x = 0; x < pixelsWidth; x++) {
					newPixels[y * pixelsWidth + x] = pixels[y * pixelsWidth
							+ pixelsWidth - x - 1];
				}
			}
			graphics.drawRGB(newPixels, 0, pixelsWidth, pixelsX, pixelsY,
					pixelsWidth, pixelsHeight, processAlpha);
		}
			break;
		case Sprite.TRANS_ROT180:
		{
			int[] newPixels = new int[area];
			for (int y = 0; y < pixelsHeight; y++) {
				for (int x = 0; x < pixelsWidth; x++) {
					newPixels[y * pixelsWidth + x] = pixels[(pixelsHeight - y
							- 1)
							* pixelsWidth + pixelsWidth - x - 1];
				}
			}
			graphics.drawRGB(newPixels, 0, pixelsWidth, pixelsX, pixelsY,
					pixelsWidth, pixelsHeight, processAlpha);
		}
			break;
		case Sprite.TRANS_ROT90:
		{
			int[] newPixels = new int[area];
			for (int x = 0; x < pixelsWidth; x++) {
				for (int y = 0; y < pixelsHeight; y++) {
					newPixels[x * pixelsHeight + y] = pixels[(pixelsHeight - y
							- 1)
							* pixelsWidth + x];
				}
			}
			graphics.drawRGB(newPixels, 0, pixelsHeight, pixelsX, pixelsY,
					pixelsHeight, pixelsWidth, processAlpha);
		}
			break;
		case Sprite.TRANS_ROT270:
		{
			int[] newPixels = new int[area];
			for (int x = 0; x < pixelsWidth; x++) {
				for (int y = 0; y < pixelsHeight; y++) {
					newPixels[x * pixelsHeight + y] = pixels[y * pixelsWidth
							+ pixelsWidth - x - 1];
				}
			}
			graphics.drawRGB(newPixels, 0, pixelsHeight, pixelsX, pixelsY,
					pixelsHeight, pixelsWidth, processAlpha);
		}
			break;
		case Sprite.TRANS_MIRROR_ROT90:
		case Sprite.TRANS_MIRROR_ROT270:
		{
			int[] newPixels = new int[area];
			for (int x = 0; x < pixelsWidth; x++) {
				for (int y = 0; y < pixelsHeight; y++) {
					newPixels[x * pixelsHeight + y] = transform == Sprite.TRANS_MIRROR_ROT270 ? pixels[y
							* pixelsWidth + x] : pixels[(pixelsHeight - y - 1)
							* pixelsWidth + pixelsWidth - x - 1];
				}
			}
			graphics.drawRGB(newPixels, 0, pixelsHeight, pixelsX, pixelsY,
					pixelsHeight, pixelsWidth, processAlpha);
		}
			break;
		default:
			graphics.drawRGB(pixels, 0, pixelsWidth, pixelsX, pixelsY,
					pixelsWidth, pixelsHeight, processAlpha);
		}
	}

	/**
	 * 网格帧动画绘制，按帧号从网格大图中取出一帧绘制
	 * 
	 * @param graphics
	 *            图形工具
	 * @param sourceImage
	 *            大图，包含全部帧图片
	 * @param frameIndex
	 *            格子帧号
	 * @param frameWidth
	 *            格子帧宽度
	 * @param frameHeight
	 *            格子帧高度
	 * @param transform
	 *            图片变换情况，参考Sprite中的变换常量，包括镜像变换和旋转
	 * @param destX
	 *            要绘制到目标图形工具的x坐标
	 * @param destY
	 *            要绘制到目标图形工具的y坐标
	 */
	public static void drawGridFrame(Graphics graphics, Image sourceImage,
			int frameIndex, int frameWidth, int frameHeight, int transform,
			int destX, int destY) {
		int srcFrameX = frameIndex % (sourceImage.getWidth() / frameWidth)
				* frameWidth;
		int srcFrameY = frameIndex / (sourceImage.getWidth() / frameWidth)
				* frameHeight;
		drawRegion(graphics, sourceImage, srcFrameX, srcFrameY, frameWidth,
				frameHeight, transform, destX, destY);
	}

	/**
	 * 绘制整个图片并进行镜面/角度变换
	 * 
	 * @param graphics
	 *            图形工具
	 * @param sourceImage
	 *            原图片
	 * @param destX
	 *            目标x坐标
	 * @param destY
	 *            目标y坐标
	 * @param transform
	 *            变换常量，Sprite中存在，包括镜像变换，旋转等
	 */
	public static void drawImageTransformed(Graphics graphics,
			Image sourceImage, int destX, int destY, int transform) {
		if (transform == Sprite.TRANS_NONE) {
			graphics.setClip(destX, destY, sourceImage.getWidth(), sourceImage
					.getHeight());
			graphics.drawImage(sourceImage, destX, destY, anchor);
		} else {
			drawRegion(graphics, sourceImage, 0, 0, sourceImage.getWidth(),
					sourceImage.getHeight(), transform, destX, destY);
		}
	}

	/**
	 * 产生一个两数之间的随机整数
	 * 
	 * @param from
	 *            起点（包含）
	 * @param to
	 *            终点（不包含）
	 * @return 产生的随机整数，from>to时结果在(to, from]之间
	 */
	public static int randomBetween(int from, int to) {
		if (to == from) {
			return from;
		} else if (to < from) {
			return from - Math.abs(random.nextInt()) % (from - to);
		} else {
			return from + Math.abs(random.nextInt()) % (to - from);
		}
	}

	/**
	 * 产生一个0~99的随机整数
	 * 
	 * @return 产生的随机整数
	 */
	public static int randomPercent() {
		return Math.abs(random.nextInt()) % 100;
	}

	/**
	 * 按百分比概率选择下标，取值范围参考randomPercent()
	 * 
	 * @param data
	 *            各下标的概率（百分比），依次累加后与随机数比较，返回第一个累计值大于随机数的下标
	 * @param sumMode
	 *            累计概率未命中时，是否随机返回一个下标
	 * @return 选中的下标；未命中且sumMode为false时返回-1
	 */
	public static int pickWeightedIndex(byte[] data, boolean sumMode) {
		int chance = randomPercent();
		int result = 0;

		for (int i = 0; i < data.length; i++) {
			result += data[i];
			if (chance < result) {
				return i;
			}
		}
		if (sumMode) {
			return randomBetween(0, data.length);
		}
		return -1;
	}

	/**
	 * 用图片画数字
	 * 
	 * @param graphics
	 *            图形工具
	 * @param sourceImage
	 *            按顺序包含0~9的数字大图
	 * @param string
	 *            要绘制的字符串，只能包含数字
	 * @param destX
	 *            目标x坐标，左边
	 * @param destY
	 *            目标y坐标，上边
	 * @param numWidth
	 *            数字的宽度
	 * @param spacing
	 *            数字间距
	 */
	public static void drawDigits(Graphics graphics, Image sourceImage,
			String string, int destX, int destY, int numWidth, int spacing) {
		int x = destX;
		int numHeight = sourceImage.getHeight();
		char ch;
		int digitIndex;
		for (int i = 0; i < string.length(); i++) {
			ch = string.charAt(i);
			digitIndex = ch - '0';
			drawGridFrame(graphics, sourceImage, digitIndex, numWidth,
					numHeight, Sprite.TRANS_NONE, x, destY);
			x += numWidth + spacing;
		}
	}

	/**
	 * 绘制纯色矩形，带透明度处理
	 * 
	 * @param graphics
	 *            要绘制到的图形工具
	 * @param argb
	 *            ARGB颜色值
	 * @param x
	 *            目标x坐标
	 * @param y
	 *            目标y坐标
	 * @param width
	 *            矩形宽度
	 * @param height
	 *            矩形高度
	 */
	public static void fillColorRect(Graphics graphics, int argb, int x, int y,
			int width, int height) {
		graphics.setClip(x, y, width, height);

		// 获得A
		int alpha = argb >>> 24;
		if (alpha == 0x00) {
			// 完全透明，不用绘制
			return;
		} else if (alpha == 0xff) {
			// 完全不透明，直接填充
			graphics.setColor(argb & 0x00ffffff);
			graphics.fillRect(x, y, width, height);
			return;
		}
		// MicroEmulator's drawRGB writes past the screen edge where a phone clips, so the
		// rectangle is cut to the screen first.
		int left = Math.max(x, GameState.clipX);
		int top = Math.max(y, GameState.clipY);
		width = Math.min(x + width, GameState.clipX + GameState.clipWidth) - left;
		height = Math.min(y + height, GameState.clipY + GameState.clipHeight) - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		x = left;
		y = top;
		boolean updateFullColorBuffer = false;
		if (rgbBuffer == null) {
			// 首次要创建buffer
			updateFullColorBuffer = true;
		} else if (width != rgbBuffer.length) {
			// 宽度不一样，要重新创建buffer
			updateFullColorBuffer = true;
		} else if (argb != rgbBuffer[0]) {
			// 新的颜色，要重新填充buffer
			updateFullColorBuffer = true;
		}

		if (updateFullColorBuffer) {
			// rgbBuffer每个点的值都是argb值，只需一行即可。
			rgbBuffer = new int[width];
			for (int i = 0; i < width; i++) {
				rgbBuffer[i] = argb;
			}
		}

		// scanlength为0，每一行都重复使用同一行颜色
		graphics.drawRGB(rgbBuffer, 0, 0, x, y, width, height, true);
	}

	/**
	 * 两个矩形是否相交
	 * 
	 * @param x1
	 *            矩形1的x左边
	 * @param y1
	 *            矩形1的y上边
	 * @param width1
	 *            矩形1的宽度
	 * @param height1
	 *            矩形1的高度
	 * @param x2
	 *            矩形2的x左边
	 * @param y2
	 *            矩形2的y上边
	 * @param width2
	 *            矩形2的宽度
	 * @param height2
	 *            矩形2的高度
	 * @return 有相交部分（边缘相接也算）返回true，否则返回false
	 */
	public static boolean rectsOverlap(int x1, int y1, int width1, int height1,
			int x2, int y2, int width2, int height2) {
		if (x2 + width2 >= x1 && x2 <= x1 + width1 && y2 + height2 >= y1
				&& y2 <= y1 + height1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 读取所有数据
	 * 
	 * @param stream
	 *            字节流
	 * @return 数据
	 * @throws IOException
	 *             读取数据发生错误
	 */
	public static byte[] readAllBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int byteCount = 0;
		int totalSize = 0;
		byte[] buffer = new byte[64];
		while ((byteCount = stream.read(buffer)) != -1) {
			totalSize += byteCount;
			output.write(buffer, 0, byteCount);
		}
		byte[] result;
		result = output.toByteArray();
		output.close();
		stream.close();
		return result;
	}

	/**
	 * 打印异常
	 * 
	 * @param exception
	 *            错误对象
	 */
	public static void printException(Exception exception) {
		exception.printStackTrace();
	}

	/**
	 * 加载打包图片。文件以4字节大端长度开头，其后的PNG数据按100字节分块倒序存放，
	 * 读取时补上PNG头和尾。
	 * 
	 * @param imageFilename
	 *            图形文件名
	 * @return 图片对象
	 * @throws IOException
	 *             读取数据发生错误
	 */
	public static Image loadPackedImage(String imageFilename) throws IOException {
		Image image = null;
		DataInputStream imageStream = new DataInputStream("".getClass().getResourceAsStream(imageFilename));

		// 读取4个字节获得图片大小
		byte[] imageBuffer = new byte[4];
		imageStream.readFully(imageBuffer);

		// 图片数据大小
		int imageSize = ((imageBuffer[0] & 0xFF) << 24)
				+ ((imageBuffer[1] & 0xFF) << 16)
				+ ((imageBuffer[2] & 0xFF) << 8) + (imageBuffer[3] & 0xFF);

		//添加PNG头部和尾部信息
		imageBuffer = new byte[pngHeader.length + imageSize
				+ pngTrailer.length];

		// 写入头和尾
		System.arraycopy(pngHeader, 0, imageBuffer, 0, pngHeader.length);
		System.arraycopy(pngTrailer, 0, imageBuffer, imageBuffer.length
				- pngTrailer.length, pngTrailer.length);

		// 完整的100字节块数和最后不足100字节的部分
		int loadRoundCount = (int) (imageSize / 100);
		int length = imageSize % 100;

		// 从数据末尾开始向前写
		int writePosition = pngHeader.length + imageSize;

		// 先读取最后不足100字节的部分
		if (length != 0) {
			writePosition -= length;
			imageStream.readFully(imageBuffer, writePosition, length);
		}

		// 再从后往前依次读取每个100字节块
		for (int i = loadRoundCount - 1; i >= 0; i--) {
			writePosition -= 100;
			imageStream.readFully(imageBuffer, writePosition, 100);
		}

		imageStream.close();

		// 创建图片对象
		image = Image.createImage(imageBuffer, 0, imageBuffer.length);
		return image;
	}

	/**
	 * 画一个带边框的矩形
	 * 
	 * @param graphics
	 *            绘图工具
	 * @param left
	 *            矩形x坐标
	 * @param top
	 *            矩形y坐标
	 * @param width
	 *            矩形宽度
	 * @param height
	 *            矩形高度
	 * @param innerColor
	 *            矩形内部背景色
	 * @param edgeColor
	 *            矩形边框颜色，负数表示不画边框
	 * @param realRect
	 *            true时用drawRect画完整边框，false时画四条不含角点的边
	 */
	public static void drawBox(Graphics graphics, int left, int top, int width,
			int height, int innerColor, int edgeColor, boolean realRect) {
		if (edgeColor < 0) {
			graphics.setColor(innerColor);
			graphics.fillRect(left, top, width, height);
		} else {
			graphics.setColor(innerColor);
			graphics.fillRect(left + 1, top + 1, width - 2, height - 2);
			graphics.setColor(edgeColor);
			if (realRect) {
				graphics.drawRect(left, top, width - 1, height - 1);
			} else {
				graphics.fillRect(left + 1, top, width - 2, 1);
				graphics.fillRect(left + 1, top + height - 1, width - 2, 1);
				graphics.fillRect(left, top + 1, 1, height - 2);
				graphics.fillRect(left + width - 1, top + 1, 1, height - 2);
			}
		}
	}

	/**
	 * 逐位计算整数平方根
	 * 
	 * @param x
	 *            数字
	 * @return 数字开方
	 */
	public static final int integerSqrt(int x) {
		int g = 0;
		int bshft = 30;
		int b = 1 << bshft;
		int t;
		do {
			if (x >= (t = g + b)) {
				x -= t;
				g = t + b;
			}
			g >>= 1;
		} while ((b >>= 2) != 0);
		return g;
	}

	/**
	 * 绘制字符串，在锚点基础上，字符间加上间距（marginX像素）
	 * 
	 * @param graphics
	 *            图形工具
	 * @param sourceImage
	 *            字符大图，包含每个字符
	 * @param string
	 *            要绘制的字符串
	 * @param chars
	 *            大图中按顺序排列的字符，每个字符宽度相同
	 * @param destX
	 *            目标x坐标
	 * @param destY
	 *            目标y坐标
	 * @param anchor
	 *            字符串锚点
	 * @param marginX
	 *            每个字符的x间距，向右增加，负数可以让字符向左靠拢，通常为0。
	 */
	public static void drawText(Graphics graphics, Image sourceImage,
			String string, String chars, int destX, int destY, int anchor,
			int marginX) {
		int charWidth = sourceImage.getWidth() / chars.length();
		int charHeight = sourceImage.getHeight();
		StringBuffer buf = new StringBuffer();
		buf.append(string);
		String copy = buf.toString();

		int sLength = copy.length();
		int align = alignmentOffset(anchor, 0, sLength * charWidth + (sLength - 1) * marginX,
				charHeight);
		destX -= (align & 0xFFFF0000) >> 16;
		destY -= align & 0x0000FFFF;
		char ch;
		int charIndex;
		for (int i = 0; i < sLength; i++) {
			ch = copy.charAt(i);
			charIndex = chars.indexOf(ch);
			if (charIndex != -1) {
				drawRegion(graphics, sourceImage, charIndex * charWidth, 0,
						charWidth, charHeight, Sprite.TRANS_NONE, destX, destY);
			}
			destX += charWidth + marginX;
		}
	}

	/**
	 * 计算锚点偏移量
	 * 
	 * @param anchor
	 *            锚点
	 * @param transform
	 *            图形变换
	 * @param width
	 *            图形宽度
	 * @param height
	 *            图形高度
	 * @return 包含X和Y偏移的int，形式为(x<<16) | y
	 */
	public static int alignmentOffset(int anchor, int transform, int width,
			int height) {
		int xAlign = 0;
		int yAlign = 0;
		if ((transform & 4) != 0) {
			// 变换含90度旋转，宽和高互换
			int temp = width;
			width = height;
			height = temp;
		}
		if ((anchor & Graphics.BASELINE) != 0) {
			throw new IllegalArgumentException();
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			xAlign = width >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			xAlign = width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			yAlign = height >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			yAlign = height;
		}
		return (xAlign << 16) | yAlign;
	}
}
