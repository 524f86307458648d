/*
 * Drives the pause menu's system page with key presses on a new game set up by GameTest. The tests
 * save, change and reload the game state, show the empty-slot message, step the volume through its
 * wrap points and return to the title. Each test starts with all three save stores deleted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** The system page of the pause menu: save and load, volume, back to the title. */
public class SystemTest extends GameTest {
    @Before
    public void newGame() throws Exception {
        // Stores save0 to save2 are deleted so every slot begins empty; a store that does not
        // exist only throws RecordStoreNotFoundException, which is ignored.
        for (int i = 0; i < 3; i++) {
            try {
                RecordStore.deleteRecordStore("save" + i);
            } catch (RecordStoreNotFoundException e) {
                // not saved yet
            }
        }
        super.newGame();
    }

    /** Opens the menu, goes left from the first tab to the system tab, and down to that row. */
    void openSystemRow(int row) {
        // LEFT from the first tab wraps round to the system tab, and FIRE enters its rows.
        press(MENU);
        press(LEFT);
        press(FIRE);
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
    }

    @Test
    public void saveChangeAndLoadBringsTheGameBack() {
        // The values set here are the ones asserted after the load: a bag total of 777, level 4,
        // three potions, fly 1 and position 120,140.
        GameCanvas.itemBag.addTotal(277);
        Hero second = (Hero) GameCanvas.party.elementAt(1);
        second.setLevel(4);
        GameCanvas.itemBag.addItem(GameCanvas.potions[1], 3);
        ScriptRunner.setVar("fly", 1);
        c.hero.setPosition(120, 140);
        openSystemRow(0);
        press(FIRE);
        press(FIRE);
        assertEquals("games.example", c.message);
        press(FIRE);
        // The third FIRE writes slot 0, so that slot exists with a title built from the hero's
        // level title, and slot 1 stays empty.
        assertTrue(c.recordExists[0]);
        assertEquals(c.hero.level.title + " 1级", c.recordTitles[0]);
        assertFalse(c.recordExists[1]);

        // Every saved value is changed here, so each assertion below passes only if the load
        // restores it.
        GameCanvas.itemBag.addTotal(-700);
        second.setLevel(9);
        GameCanvas.itemBag.addItem(GameCanvas.potions[1], -3);
        ScriptRunner.setVar("fly", 0);
        c.hero.setPosition(200, 200);
        // DOWN moves from the save row to the load row, and the two FIRE presses open it and load
        // slot 0.
        press(DOWN);
        press(FIRE);
        press(FIRE);

        assertEquals(GameCanvas.SCENE, c.screen);
        assertEquals("1", c.sceneId);
        assertEquals(777, GameCanvas.itemBag.total);
        assertEquals(4, ((Hero) GameCanvas.party.elementAt(1)).currentLevel);
        assertEquals(3, GameCanvas.itemBag.getItemCount(GameCanvas.potions[1]));
        assertEquals(1, ScriptRunner.getVar("fly"));
        assertEquals(120, c.hero.posX);
        assertEquals(140, c.hero.posY);
    }

    @Test
    public void loadingAnEmptyRecordShowsItsMessage() {
        openSystemRow(1);
        press(FIRE);
        press(FIRE);
        // Loading an empty slot only shows the message: the menu stays open and the scene is
        // unchanged.
        assertEquals("无记录！", c.message);
        assertEquals(GameCanvas.MENU, c.screen);
        assertEquals("1", c.sceneId);
    }

    @Test
    public void volumeWrapsAndStopsTheMusicAtZero() {
        assertNotNull("the scene's music", c.player);
        openSystemRow(2);
        // Two LEFT presses give 20, so the volume moves in steps of 20. Then LEFT from 20 gives 0
        // and drops the player, LEFT from 0 wraps to 100, RIGHT from 100 wraps to 0, and RIGHT
        // from 0 gives 20 and starts the music again.
        press(FIRE);
        press(LEFT);
        press(LEFT);
        assertEquals(20, c.volume);
        assertNotNull(c.player);
        press(LEFT);
        assertEquals(0, c.volume);
        assertNull(c.player);
        press(LEFT);
        assertEquals(100, c.volume);
        assertNotNull(c.player);
        press(RIGHT);
        assertEquals(0, c.volume);
        assertNull(c.player);
        press(RIGHT);
        assertEquals(20, c.volume);
        assertNotNull(c.player);
    }

    @Test
    public void backToTheTitleLeavesNoSceneAndTheTitleLoads() {
        openSystemRow(0);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        // These five DOWN presses bring the cursor to the row that returns to the title.
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(GameCanvas.TITLE, c.screen);
        assertNull(GameCanvas.map);
        assertNull(c.sceneId);
        assertNull(c.player);

        // No slot was saved, so loading from the title also shows the empty-slot message; the last
        // keys then start a new game in scene 1.
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals("无记录！", c.message);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(GameCanvas.SCENE, c.screen);
        assertEquals("1", c.sceneId);
    }
}
