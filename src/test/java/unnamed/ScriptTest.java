package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
    @BeforeClass
    public static void setUp() {
        MicroEmu.init();
    }

    /** Presses fire each frame until the running script is over, dismissing its messages. */
    static void finish(GameCanvas c) {
        for (int i = 0; i < 200 && (c.scriptState == 1 || c.scriptState == 2); i++) {
            c.keyPressed(-5);
            c.update();
        }
        assertEquals(3, c.scriptState);
    }

    /** The elder gives potions and gold the first time only, and answers differently the second. */
    @Test
    public void npcGivesOnceThenAnswersDifferently() {
        GameCanvas c = new GameCanvas();
        c.newGame();
        finish(c);
        Actor elder = (Actor) GameCanvas.map.actors.elementAt(0);
        c.hero.setPosition(elder.posX - 26, elder.posY);
        c.keyPressed(-5);
        c.update();
        assertEquals("村长：村外有妖物作乱，这些东西你拿着防身。", c.message);
        finish(c);
        assertEquals(2, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
        assertEquals(600, GameCanvas.itemBag.total);
        c.keyPressed(-5);
        c.update();
        assertEquals("村长：你身上的玉佩有些古怪，去问问行商吧。", c.message);
        finish(c);
        assertEquals(2, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
        assertEquals(600, GameCanvas.itemBag.total);
    }

    /** The jade world's x6(20) waits out the spirit's 20-tick walk: it goes on at the 20th update. */
    @Test
    public void waitResumesAfterItsTicks() {
        GameCanvas c = new GameCanvas();
        c.newGame();
        finish(c);
        c.enterScene("148");
        c.keyPressed(-5);
        c.update();
        for (int i = 0; i < 19; i++) {
            c.update();
        }
        assertNull(c.message);
        assertEquals(2, c.scriptState);
        c.update();
        assertEquals("玉灵：你终于来了。", c.message);
        assertEquals(206, ((Actor) GameCanvas.map.actors.elementAt(0)).posY);
    }
}
