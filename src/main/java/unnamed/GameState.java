/*
 * Static shared state for input, fonts, a drawing clip rectangle, the display and an image cache.
 * Key handlers store translated slots in primaryKey and secondaryKey, where -1 means no key; game
 * logic polls them with hasPrimaryKey or consumeKey and clears them afterward. setClip must run
 * before applyClip or fillClip, or they use a zero-sized rectangle, and initFonts must run before
 * either font is read, since both start null.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {
    
    public static int primaryKey = -1;
    public static int secondaryKey = -1;
    
    
    public static BitmapFont smallFont;
    public static BitmapFont mainFont;
    
    
    public static int clipX;
    public static int clipY;
    
    public static int clipWidth;
    public static int clipHeight;
    
    
    public static Hashtable imageCache = new Hashtable();
    
    
    public static Display display;
    public static Canvas canvas;
    
    
    public static void initFonts() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallFont = new BitmapFont(font);
        mainFont = new BitmapFont("/12.fn");
    }
    
    
    /**
     * Always reports true; nothing is checked.
     */
    public static boolean isReady() {
        return true;
    }
    
    
    public static void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        
        clipWidth = width;
        clipHeight = height;
    }
    
    
    public static void setDisplayCanvas(Display disp, Canvas cv) {
        display = disp;
        canvas = cv;
    }
    
    
    /**
     * Maps codes 1 to 5 onto slots 0 to 4; every other code returns -1, which the setters take as
     * the cue to try keyToIndex.
     */
    public static int keyToAction(int keyCode) {
        int keyIndex = -1;
    
        switch (keyCode) {
        case 1:
            keyIndex = 0;
            break;
        
        case 2:
            keyIndex = 1;
            break;
    
        case 3:
            keyIndex = 2;
            break;
    
        case 4:
            keyIndex = 3;
            break;
    
        case 5:
            keyIndex = 4;
            break;
        }
    
        return keyIndex;
    }

    /**
     * Maps 6 to 9, 7 to 10, the digit keys to 11 through 20, pound to 21 and star to 22. Example:
     * KEY_NUM5 gives 11 + 5 = 16. Slots 5 to 8 are never produced, and unknown codes give -1.
     */
    public static int keyToIndex(int keyCode) {
        int keyIndex = -1;
    
        switch (keyCode) {
        case 6:
            keyIndex = 9;
            break;

        case 7:
            keyIndex = 10;
            break;

        case Canvas.KEY_POUND:
            keyIndex = 21;
            break;

        case Canvas.KEY_STAR:
            keyIndex = 22;
            break;
        
        default:
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
                keyIndex = 11 + (keyCode - Canvas.KEY_NUM0);
            break;
        }
    
        return keyIndex;
    }
    
    
    public static void setPrimaryKey(int keyCode) {
        // A negative code maps like its positive magnitude; keyToAction is tried first, so codes 1
        // to 5 never reach keyToIndex.
        keyCode = Math.abs(keyCode);
        primaryKey = keyToAction(keyCode);
        if (primaryKey < 0)
            primaryKey = keyToIndex(keyCode);
    }
    
    
    public static void setSecondaryKey(int keyCode) {
        keyCode = Math.abs(keyCode);
        secondaryKey = keyToAction(keyCode);
        if (secondaryKey < 0)
            secondaryKey = keyToIndex(keyCode);
    }
    
    
    public static final boolean hasPrimaryKey() {
        return primaryKey >= 0;
    }
    
    public static final boolean hasSecondaryKey() {
        return secondaryKey >= 0;
    }
    
    
    /**
     * Checks only primaryKey; with autoConsume a match clears it so one press is handled once,
     * while a mismatch leaves it untouched.
     */
    public static final boolean consumeKey(int key, boolean autoConsume) {
        boolean isMatched = (primaryKey == key);
        if (autoConsume)
            if (isMatched)
                primaryKey = -1;
                
        return isMatched;
    }


    public static void clearKeys() {
        primaryKey = -1;
        secondaryKey = -1;
    }
    
    
    public static void clearPrimaryKey() {
        primaryKey = -1;
    }
    
    
    public static void clearSecondaryKey() {
        secondaryKey = -1;
    }
    
    
    public static void applyClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    
    public static void fillClip(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(clipX, clipY, clipWidth, clipHeight);
    }
    
    
    /**
     * Keyed by path, so each image is loaded once and later calls share the same Image object;
     * nothing here ever empties the cache.
     */
    public static Image loadImage(String path) {
        if (imageCache.containsKey(path))
            return (Image) imageCache.get(path);
            
        Image image = GraphicsUtil.loadImage(path);
        imageCache.put(path, image);
        
        return image;
    }
}
