package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ScriptTest extends GameTest {
    /** The elder gives potions and gold the first time only, and answers differently the second. */
    @Test
    public void npcGivesOnceThenAnswersDifferently() {
        Actor elder = (Actor) GameCanvas.map.actors.elementAt(0);
        c.hero.setPosition(elder.posX - 26, elder.posY);
        press(FIRE);
        assertEquals("村长：村外有妖物作乱，这些东西你拿着防身。", c.message);
        settle();
        assertEquals(2, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
        assertEquals(600, GameCanvas.itemBag.total);
        press(FIRE);
        assertEquals("村长：你身上的玉佩有些古怪，去问问行商吧。", c.message);
        settle();
        assertEquals(2, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
        assertEquals(600, GameCanvas.itemBag.total);
    }

    /** The jade world's x6(20) waits out the spirit's 20-tick walk: it goes on at the 20th update. */
    @Test
    public void waitResumesAfterItsTicks() {
        c.enterScene("148");
        press(FIRE);
        frames(19);
        assertNull(c.message);
        assertEquals(2, c.scriptState);
        frames(1);
        assertEquals("玉灵：你终于来了。", c.message);
        assertEquals(206, ((Actor) GameCanvas.map.actors.elementAt(0)).posY);
    }
}
