/*
 * Starts the game MIDlet under the emulator, presses the key with code -5 on the title screen and
 * waits for the canvas to reach the scene. It then checks the scene id, the three-member party and
 * the hero's sprite.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @BeforeClass
    public static void setUp() {
        MicroEmu.init();
    }

    /** The MIDlet shows the title; new game, chosen with the keys, runs the first scene with the party. */
    @Test
    public void newGameFromTheTitleEntersTheFirstScene() throws Exception {
        // Cleared first, so the non-null check below proves that startApp created a new canvas.
        GameCanvas.instance = null;
        GameMIDlet midlet = new GameMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        GameCanvas game = GameCanvas.instance;
        assertNotNull(game);
        assertEquals(GameCanvas.TITLE, game.screen);
        game.keyPressed(-5);
        // Polls up to 100 times at 20 ms, about two seconds, because the screen does not change on
        // this thread.
        for (int i = 0; i < 100 && game.screen != GameCanvas.SCENE; i++) {
            Thread.sleep(20);
        }
        game.keyReleased(-5);
        // Stops the canvas loop before the assertions, so a failing assertion does not leave it
        // running.
        game.running = false;
        assertEquals(GameCanvas.SCENE, game.screen);
        assertEquals("1", game.sceneId);
        assertEquals(3, GameCanvas.party.size());
        assertTrue(game.hero == GameCanvas.party.elementAt(0));
        assertNotNull(game.hero.sprite);
        // Restores the emulator's host MIDlet for the tests that run after this one.
        MIDletBridge.setCurrentMIDlet(MicroEmu.host);
    }
}
