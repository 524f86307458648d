package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The pause menu's equipment, skill, potion, jade-world and quest pages. */
public class MenuTest extends GameTest {
    Hero[] heroes = new Hero[3];

    /** A new game after the elder's gifts: 金创药 x2, 青钢剑, 600 gold, quests 0-2. */
    @Before
    public void newGame() throws Exception {
        super.newGame();
        c.runScript("n0");
        settle();
        GameCanvas.party.copyInto(heroes);
    }

    @After
    public void clearBonuses() {
        GameCanvas.healBonus = 0;
        GameCanvas.mpCostCut = 0;
    }

    /** Opens the menu and enters the page of that tab (0-4), going right. */
    void openPage(int tab) {
        press(MENU);
        assertEquals(GameCanvas.MENU, c.screen);
        press(RIGHT, tab);
        press(FIRE);
        assertEquals(tab, c.menu.menuState);
    }

    /**
     * The weapon list shows 青钢剑 and 精钢剑 and previews the one under the cursor; 精钢剑 needs
     * level 5 and is refused at level 1 (the cursor goes back to the first), 青钢剑 is worn and
     * leaves the bag, and at level 5 精钢剑 takes its place and gives it back. The page draws the
     * level and exp digits.
     */
    @Test
    public void equippingFromTheBagChecksTheLevelAndSwapsWithTheBag() {
        GameCanvas.itemBag.addEffect(GameCanvas.equipments[8], 1);
        Hero hero = heroes[0];
        int attackMin = hero.attackMin;
        int attackMax = hero.attackMax;
        openPage(0);
        press(FIRE);
        assertEquals(1, c.menu.equipState);
        frames(1);
        assertSame(GameCanvas.equipments[0], c.menu.equipPreview);
        press(RIGHT);
        assertSame(GameCanvas.equipments[8], c.menu.equipPreview);

        press(FIRE);
        assertEquals(2, c.menu.equipState);
        press(FIRE);
        assertEquals(3, c.menu.equipState);
        assertFalse(c.menu.equipOk);
        assertNull(hero.items[0]);
        press(FIRE);
        frames(1);
        assertSame(GameCanvas.equipments[0], c.menu.equipPreview);
        press(FIRE);
        press(FIRE);
        assertTrue(c.menu.equipOk);
        assertSame(GameCanvas.equipments[0], hero.items[0]);
        assertEquals(attackMin + 6, hero.attackMin);
        assertEquals(attackMax + 10, hero.attackMax);
        assertEquals(0, GameCanvas.itemBag.getEffectCount(GameCanvas.equipments[0]));
        assertEquals(1, GameCanvas.itemBag.getEffects((byte) 0).size());

        hero.setLevel(5);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertTrue(c.menu.equipOk);
        assertSame(GameCanvas.equipments[8], hero.items[0]);
        assertEquals(1, GameCanvas.itemBag.getEffectCount(GameCanvas.equipments[0]));
        assertEquals(0, GameCanvas.itemBag.getEffectCount(GameCanvas.equipments[8]));
        press(FIRE);
        press(BACK);
        press(BACK);
        assertFalse(c.menu.menuActive);
    }

    /** 剑气 (200) is raised to 剑气二重 in place for 600 gold; 剑气二重 (500) is refused for 400. */
    @Test
    public void upgradingASkillCostsGold() {
        openPage(1);
        press(FIRE);
        assertEquals(1, c.menu.skillState);
        press(FIRE);
        assertEquals(2, c.menu.skillState);
        press(FIRE);
        assertEquals(3, c.menu.skillState);
        press(FIRE);
        assertEquals(4, c.menu.skillState);
        assertSame(GameCanvas.skills[1], heroes[0].activeSkills.elementAt(0));
        assertEquals(1, heroes[0].activeSkills.size());
        assertEquals(400, GameCanvas.itemBag.total);
        press(FIRE);
        assertEquals(1, c.menu.skillState);
        frames(1);
        assertSame(GameCanvas.skills[1], c.menu.detailItem);

        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(4, c.menu.skillState);
        assertSame(GameCanvas.skills[1], heroes[0].activeSkills.elementAt(0));
        assertEquals(400, GameCanvas.itemBag.total);
    }

    /**
     * 素心's 回春术 heals the chosen hero and is refused on a full one; 甘霖 heals everyone; each
     * cast takes its MP, and MP equal to the cost is not enough.
     */
    @Test
    public void healSkillsHealOneOrAllOutsideBattle() {
        Hero healer = heroes[2];
        heroes[0].hp = 10;
        heroes[1].hp = 10;
        openPage(1);
        press(RIGHT, 2);
        press(FIRE);
        frames(1);
        assertSame(GameCanvas.skills[6], c.menu.detailItem);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(5, c.menu.skillState);
        press(RIGHT);
        press(FIRE);
        assertEquals(70, heroes[1].hp);
        assertEquals(10, heroes[0].hp);
        assertEquals(healer.maxMp - 8, healer.mp);
        press(RIGHT);
        press(FIRE);
        assertEquals(6, c.menu.skillState);
        assertEquals(healer.maxMp - 8, healer.mp);

        press(FIRE);
        press(DOWN);
        assertSame(GameCanvas.skills[9], c.menu.detailItem);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(60, heroes[0].hp);
        assertEquals(Math.min(120, heroes[1].maxHp), heroes[1].hp);
        assertEquals(healer.maxHp, healer.hp);
        assertEquals(healer.maxMp - 28, healer.mp);
        healer.mp = 20;
        press(FIRE);
        assertEquals(6, c.menu.skillState);
        assertEquals(60, heroes[0].hp);
        assertEquals(20, healer.mp);
    }

    /**
     * 金创药 heals 80 and stays on target choice, its last one empties its slot; 雪参 raises max
     * HP and MP for good and reports it; a full hero is refused.
     */
    @Test
    public void potionsHealAndRaiseStats() {
        GameCanvas.itemBag.addItem(GameCanvas.potions[5], 1);
        Hero hero = heroes[0];
        hero.hp = 10;
        int maxHp = hero.maxHp;
        Hero second = heroes[1];
        int secondMaxHp = second.maxHp;
        int secondMaxMp = second.maxMp;
        openPage(2);
        press(FIRE);
        assertEquals(1, c.menu.potionState);
        press(FIRE);
        assertEquals(2, c.menu.potionState);
        press(FIRE);
        assertEquals(90, hero.hp);
        assertEquals(2, c.menu.potionState);
        assertEquals(1, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
        press(FIRE);
        assertEquals(Math.min(170, maxHp), hero.hp);
        assertEquals(0, c.menu.potionState);
        assertEquals(1, GameCanvas.itemBag.itemSlots[0].size());
        assertSame(GameCanvas.itemBag.itemSlots[0].elementAt(0), c.menu.detailItem);

        press(FIRE);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        assertEquals(3, c.menu.potionState);
        assertEquals(maxHp, hero.maxHp);
        assertEquals(secondMaxHp + 30, second.maxHp);
        assertEquals(secondMaxMp + 10, second.maxMp);
        assertEquals("青岚生命上限增加了30真气上限增加了10", c.menu.statusText);
        assertTrue(GameCanvas.itemBag.itemSlots[0].isEmpty());
        press(FIRE);
        assertEquals(0, c.menu.potionState);

        GameCanvas.itemBag.addItem(GameCanvas.potions[0], 1);
        second.hp = second.maxHp;
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(3, c.menu.potionState);
        assertEquals(1, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
    }

    /**
     * The jade world is refused before the trader unlocks it and while a script drives the menu;
     * then it is entered (flying as the variable says) and the game is back on the scene with the
     * leader's sprite; from inside it is refused again.
     */
    @Test
    public void theJadeWorldIsRefusedUntilUnlockedThenEntered() {
        press(MENU);
        press(LEFT, 3);
        assertEquals(3, c.menu.menuState);
        press(FIRE);
        assertEquals("剧情未开启", c.message);
        assertFalse(c.menu.menuActive);
        press(FIRE);

        GameCanvas.jadeWorldUnlocked = true;
        c.scriptToMenu = true;
        press(FIRE);
        assertEquals("请按照提示操作！", c.message);
        press(FIRE);
        c.scriptToMenu = false;

        ScriptRunner.setVar("fly", 1);
        press(FIRE);
        assertEquals(GameCanvas.SCENE, c.screen);
        assertEquals("148", c.sceneId);
        assertTrue(c.inJadeWorld);
        assertTrue(c.flying);
        assertNotNull(c.hero.sprite);
        settle();

        press(MENU);
        press(LEFT, 3);
        press(FIRE);
        assertEquals("您已经在玉佩界", c.message);
        assertEquals(GameCanvas.MENU, c.screen);
    }

    /** Moving from a hero with skills to one with none shows no list, and confirm says so. */
    @Test
    public void aHeroWithNoSkillsShowsNoSkillList() {
        heroes[1].activeSkills.removeAllElements();
        openPage(1);
        press(RIGHT);
        frames(2);
        press(FIRE);
        assertEquals("无可使用技能", c.message);
        assertEquals(0, c.menu.skillState);
    }

    /** The quest list browses the three quests, each with its own description. */
    @Test
    public void questsShowTheirDescriptions() {
        openPage(4);
        assertSame(GameCanvas.quests[0], c.menu.detailItem);
        press(DOWN, 2);
        assertEquals(2, c.menu.questIndex);
        assertSame(GameCanvas.quests[2], c.menu.detailItem);
        press(UP);
        assertSame(GameCanvas.quests[1], c.menu.detailItem);
        press(DOWN, 2);
        assertEquals(0, c.menu.questIndex);
        assertSame(GameCanvas.quests[0], c.menu.detailItem);
        press(BACK);
        assertNull(c.menu.questDetail);
        assertFalse(c.menu.menuActive);
    }

    /** Long quest, skill and potion descriptions scroll: their detail boxes are kept across frames. */
    @Test
    public void longDescriptionsScroll() {
        openPage(4);
        press(DOWN);
        ScrollReel reel = c.menu.questDetail;
        assertTrue(reel.spinning);
        frames(20);
        assertSame(reel, c.menu.questDetail);
        assertTrue(reel.offset < 0);
        press(BACK);
        press(BACK);

        openPage(1);
        press(RIGHT, 2);
        press(FIRE);
        frames(1);
        reel = c.menu.skillDetail;
        assertTrue(reel.spinning);
        frames(20);
        assertSame(reel, c.menu.skillDetail);
        assertTrue(reel.offset < 0);
        press(BACK);
        press(BACK);
        press(BACK);

        GameCanvas.itemBag.addItem(GameCanvas.potions[5], 1);
        openPage(2);
        press(RIGHT);
        reel = c.menu.potionDetail;
        assertTrue(reel.spinning);
        frames(20);
        assertSame(reel, c.menu.potionDetail);
        assertTrue(reel.offset < 0);
    }

    /** With a 25% MP discount, 回春术 (8) shows 6 however often its detail is shown, and keeps 8. */
    @Test
    public void showingASkillDoesNotLowerItsMpCost() {
        GameCanvas.mpCostCut = 25;
        openPage(1);
        press(RIGHT, 2);
        press(FIRE);
        for (int i = 0; i < 5; i++) {
            press(DOWN);
            press(UP);
        }
        frames(20);
        assertEquals(8, GameCanvas.skills[6].power);
        assertTrue(GameCanvas.skills[6].describe(false).startsWith("单体（真气6点）"));
    }

    /**
     * With a 10% heal bonus, 回气丹 restores MP (40 + 10%) and leaves HP alone, and 雪参 raises
     * the maxima without healing either.
     */
    @Test
    public void theHealBonusOnlyAddsToWhatAPotionRestores() {
        GameCanvas.healBonus = 10;
        GameCanvas.itemBag.addItem(GameCanvas.potions[1], 1);
        GameCanvas.itemBag.addItem(GameCanvas.potions[5], 1);
        Hero hero = heroes[0];
        hero.hp = 10;
        hero.mp = 5;
        openPage(2);
        press(RIGHT);
        assertSame(GameCanvas.potions[1], ((ItemTooltip) c.menu.detailItem).item);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(10, hero.hp);
        assertEquals(Math.min(hero.maxMp, 5 + 40 + hero.maxMp * 10 / 100), hero.mp);
        hero.mp = 5;

        assertSame(GameCanvas.potions[5], ((ItemTooltip) c.menu.detailItem).item);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(30, hero.bonusHp);
        assertEquals(10, hero.bonusMp);
        assertEquals(10, hero.hp);
        assertEquals(5, hero.mp);
    }
}
