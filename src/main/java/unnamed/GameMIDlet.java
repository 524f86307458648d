/*
 * Starts the game once: the first startApp builds the canvas, gives it and the display to
 * GameState, shows it and runs it on its own thread.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    protected void startApp() {
        if (GameCanvas.instance == null) {
            GameCanvas canvas = new GameCanvas();
            GameState.setDisplayCanvas(Display.getDisplay(this), canvas);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
