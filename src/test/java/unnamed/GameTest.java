package unnamed;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;

/** A new game under MicroEmulator, driven as the player drives it: keys, frames, the screen painted. */
public abstract class GameTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, BACK = -7;

    GameCanvas c;
    Image screen = Image.createImage(240, 320);

    @BeforeClass
    public static void setUp() {
        MicroEmu.init();
    }

    /** A new game with the first scene's opening script played to its end. */
    @Before
    public void newGame() throws Exception {
        c = new GameCanvas();
        c.newGame();
        settle();
    }

    /** One frame with the key, then the frames a menu popup takes to open or close, each painted. */
    void press(int key) {
        c.keyPressed(key);
        c.update();
        c.keyReleased(key);
        c.paint(screen.getGraphics());
        for (int i = 0; i < 50 && c.screen == GameCanvas.MENU && c.menu.menuState == 6; i++) {
            frames(1);
        }
    }

    void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Holds a key down for some frames. */
    void hold(int key, int frames) {
        c.keyPressed(key);
        frames(frames);
        c.keyReleased(key);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            c.update();
            c.paint(screen.getGraphics());
        }
    }

    /** Plays the running script until it waits on nothing but a menu it opened, dismissing its messages. */
    void settle() {
        for (int i = 0; i < 500 && (c.message != null || c.scriptState == 1 || c.scriptState == 2)
                && !c.scriptToMenu; i++) {
            if (c.message != null) {
                press(FIRE);
            } else {
                frames(1);
            }
        }
        assertNull(c.message);
    }
}
