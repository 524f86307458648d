package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneTest extends GameTest {
    /** The wall row below stops the leader; walking right moves it and the camera. */
    @Test
    public void walkingMovesTheLeaderAndTheCameraUntilABlockedCell() {
        Hero hero = c.hero;
        hero.setPosition(100, 300);
        hold(-2, 30);
        assertEquals(100, hero.posX);
        assertEquals(320, hero.posY);
        assertEquals(1, hero.direction);
        hold(54, 60);
        assertEquals(220, hero.posX);
        assertEquals(3, hero.direction);
        assertEquals(hero.posX + 12 - 120, GameCanvas.cameraX);
    }

    /** 1 lets the leader fly over the wall and back; the soft key and 7 open the menu pages. */
    @Test
    public void keysFlyAndOpenTheMenu() {
        c.hero.setPosition(100, 300);
        press(49);
        assertEquals(1, ScriptRunner.getVar("fly"));
        hold(-2, 40);
        assertTrue(c.hero.posY > 352);
        press(49);
        assertFalse(c.flying);
        press(55);
        assertEquals(GameCanvas.MENU, c.screen);
        assertEquals(4, c.menu.menuState);
        c.enterScene("148");
        assertTrue(c.inJadeWorld);
        c.enterScene("1");
        assertFalse(c.inJadeWorld);
    }

    /** Walking into a zone guard's zone starts its battle; it covers the guard whichever way it faces. */
    @Test
    public void aZoneGuardsZoneStartsABattle() {
        Actor guard = (Actor) GameCanvas.map.actors.elementAt(2);
        c.hero.setPosition(guard.posX, guard.posY);
        c.update();
        assertEquals(GameCanvas.BATTLE, c.screen);
        assertSame(guard, c.battleGuard);
    }

    /** The zone guard sets out left from its post, turns once past its range of 40 and walks back home. */
    @Test
    public void theZoneGuardPatrolsOutAndBack() {
        c.enterScene("1");
        settle();
        Actor guard = (Actor) GameCanvas.map.actors.elementAt(2);
        frames(30);
        assertEquals(316, guard.posX);
        frames(30);
        assertEquals(316, guard.posX);
        frames(40);
        assertEquals(362, guard.posX);
        assertEquals(400, guard.posY);
    }

    /**
     * The wandering trader stands still while his script runs and wanders on after it; the elder
     * turns to the leader and back.
     */
    @Test
    public void talkingHoldsTheActorUntilItsScriptEnds() {
        c.enterScene("1");
        settle();
        Actor trader = (Actor) GameCanvas.map.actors.elementAt(1);
        int x = trader.posX;
        int y = trader.posY;
        c.hero.setPosition(x, y - 34);
        press(FIRE);
        assertEquals("行商：走过路过，看看我的货！", c.message);
        for (int i = 0; i < 40; i++) {
            c.updateScene();
        }
        assertEquals(x, trader.posX);
        assertEquals(y, trader.posY);
        settle();
        press(BACK);
        assertEquals(GameCanvas.SCENE, c.screen);
        assertEquals(3, c.scriptState);
        boolean moved = false;
        for (int i = 0; i < 40; i++) {
            frames(1);
            moved |= trader.posX != x || trader.posY != y;
        }
        assertTrue(moved);

        Actor elder = (Actor) GameCanvas.map.actors.elementAt(0);
        c.hero.setPosition(elder.posX - 26, elder.posY);
        press(FIRE);
        assertEquals(2, elder.direction);
        settle();
        assertEquals(1, elder.direction);
    }
}
