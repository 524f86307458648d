package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The hero's own rules: stat caps, slot types, the level cap and the skills a level offers. */
public class HeroTest extends GameTest {

    /**
     * 青钢剑 (+6) over attack 996 is cut to the cap and taking it off gives 996 back; 布甲 does not
     * fit the weapon slot, so the sword stays on and the bag gets no second one.
     */
    @Test
    public void gearKeepsStatsUnderTheCapAndInTheirSlots() {
        Hero hero = (Hero) GameCanvas.party.elementAt(0);
        hero.baseAttackMin = 996;
        hero.recalcStats();
        int attackMin = hero.attackMin;
        GameCanvas.itemBag.addEffect(GameCanvas.equipments[0], 1);
        GameCanvas.itemBag.addEffect(GameCanvas.equipments[3], 1);
        hero.equipItem(0, GameCanvas.equipments[0]);
        assertEquals(999, hero.attackMin);
        hero.equipItem(0, GameCanvas.equipments[3]);
        assertSame(GameCanvas.equipments[0], hero.items[0]);
        assertEquals(0, GameCanvas.itemBag.getEffectCount(GameCanvas.equipments[0]));
        assertEquals(1, GameCanvas.itemBag.getEffectCount(GameCanvas.equipments[3]));
        hero.equipItem(0, null);
        assertEquals(attackMin, hero.attackMin);
    }

    /** Five levels from 98 stop at 99 with no more growth than the one level to 99 gives. */
    @Test
    public void levelsPastTheCapGiveNoBonus() {
        Hero one = new Hero(GameCanvas.heroRecords[0]);
        Hero five = new Hero(GameCanvas.heroRecords[0]);
        one.setLevel(98);
        five.setLevel(98);
        one.addLevels(1, false);
        five.addLevels(5, false);
        assertEquals(99, five.currentLevel);
        assertEquals(one.baseHp, five.baseHp);
        assertEquals(one.baseAttackMin, five.baseAttackMin);
    }

    /** A level offering 剑气 then 剑气二重 lists the higher rank and leaves the active 剑气 alone. */
    @Test
    public void theSkillsALevelOffersLeaveTheActiveOnes() {
        Hero hero = new Hero();
        hero.level = new ItemData();
        hero.level.spawnTable = new short[][] {{1, 0, 1}};
        hero.activeSkills.addElement(GameCanvas.skills[0]);
        hero.loadAvailableSkills();
        assertEquals(1, hero.activeSkills.size());
        assertSame(GameCanvas.skills[0], hero.activeSkills.elementAt(0));
        assertEquals(1, hero.availableSkills.size());
        assertSame(GameCanvas.skills[1], hero.availableSkills.elementAt(0));
    }
}
