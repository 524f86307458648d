/*
 * Checks battles from start to end by pressing keys and playing frames: attacks, group and heal
 * skills, battle potions, a win and its rewards, fleeing from a zone guard, defeat, and status
 * effects. runTo and attack step a battle to a given phase, so each test can check hp, mp, phase
 * and messages at fixed points. Tests set dodge rates, bonuses or hp directly first so that
 * chance-based outcomes are certain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest extends GameTest {
    /** Plays frames until the battle reaches that phase, a message waits or the battle is over. */
    void runTo(byte phase) {
        // The 500-frame cap stops a phase that is never reached from hanging the test. A waiting
        // message also ends the loop, so the caller can press FIRE to dismiss it.
        for (int i = 0; i < 500 && c.screen == GameCanvas.BATTLE && c.message == null && c.battle.phase != phase; i++) {
            frames(1);
        }
    }

    /** The hero whose turn it is attacks the first standing enemy. */
    void attack() {
        // The first FIRE opens target choice on the first standing enemy and the second confirms
        // it, as anAttackLowersTheEnemysHp checks step by step.
        press(FIRE);
        press(FIRE);
        runTo(BattleScene.COMMAND);
    }

    @Test
    public void anAttackLowersTheEnemysHp() {
        c.startBattle(new short[] { 0 });
        BattleScene b = c.battle;
        Combatant enemy = b.enemies[0];
        // With dodge at 0 the hit always lands, so the hp check cannot fail on a dodge.
        enemy.dodgeRate = 0;
        int hp = enemy.hp;
        assertSame(b.heroes[0], b.actor);
        press(FIRE);
        assertEquals(BattleScene.TARGET, b.phase);
        assertTrue(enemy.selected);
        press(FIRE);
        assertEquals(BattleScene.MELEE, b.phase);
        runTo(BattleScene.WAIT);
        assertTrue(enemy.hp < hp);
        assertEquals(0, enemy.damageTaken);
    }

    @Test
    public void aGroupSkillSpendsMpAndHitsEveryEnemy() {
        c.startBattle(new short[] { 0, 1 });
        BattleScene b = c.battle;
        for (int i = 0; i < 2; i++) {
            // 500 hp keeps both enemies standing after the first hero's attack, so the group skill
            // still has two targets.
            b.enemies[i].hp = b.enemies[i].maxHp = 500;
        }
        attack();
        Combatant hero = b.heroes[1];
        assertSame(hero, b.actor);
        int mp = hero.mp;
        int[] hp = { b.enemies[0].hp, b.enemies[1].hp };
        // -2 steps the command cursor once, onto the skills entry, which FIRE then opens.
        press(-2);
        press(FIRE);
        assertEquals(BattleScene.SKILLS, b.phase);
        press(FIRE);
        // targetType 1 selects every enemy at once, which the next line checks.
        assertEquals(1, hero.currentSquad().targetType);
        assertTrue(b.enemies[0].selected && b.enemies[1].selected);
        press(FIRE);
        assertEquals(BattleScene.CAST, b.phase);
        runTo(BattleScene.WAIT);
        // The mp spent equals the skill's power.
        assertEquals(mp - hero.currentSquad().power, hero.mp);
        assertTrue(b.enemies[0].hp < hp[0]);
        assertTrue(b.enemies[1].hp < hp[1]);
    }

    @Test
    public void aHealSkillHealsAnAlly() {
        c.startBattle(new short[] { 2 });
        BattleScene b = c.battle;
        // Two attacks pass the turn on to the third hero, who holds the heal skill.
        attack();
        attack();
        assertSame(b.heroes[2], b.actor);
        b.heroes[0].hp = 30;
        press(-2);
        press(FIRE);
        press(FIRE);
        Item skill = b.heroes[2].currentSquad();
        assertEquals(3, skill.targetType);
        assertTrue(b.heroes[0].selected);
        press(FIRE);
        runTo(BattleScene.WAIT);
        // Expected hp is 30 plus the flat heal plus healPercent of max hp, capped at max hp. For
        // example, healPoints 20, healPercent 10 and maxHp 200 give min(30 + 20 + 20, 200) = 70.
        assertEquals(Math.min(30 + skill.healPoints + b.heroes[0].maxHp * skill.healPercent / 100, b.heroes[0].maxHp),
                b.heroes[0].hp);
    }

    @Test
    public void battlePotionsReviveCureAndHealOnlyWhatTheyRestore() {
        GameCanvas.itemBag.addItem(GameCanvas.potions[2], 1);
        GameCanvas.itemBag.addItem(GameCanvas.potions[3], 1);
        c.startBattle(new short[] { 2 });
        BattleScene b = c.battle;
        // 999 damage knocks hero 1 out, and effect 1 poisons hero 2.
        b.heroes[1].takeDamage(999);
        b.heroes[2].playEffect(1, 2);
        b.heroes[2].hp = 10;
        // A healBonus of 10 would show in hero 2's hp if the antidote healed at all.
        GameCanvas.healBonus = 10;
        press(-2);
        press(-2);
        press(FIRE);
        assertEquals(BattleScene.ITEMS, b.phase);
        // FIRE picks the revive potion, then -2 moves the target onto the knocked-out hero 1.
        press(FIRE);
        press(-2);
        assertTrue(b.heroes[1].selected);
        press(FIRE);
        assertFalse(b.heroes[1].removed);
        assertTrue(b.heroes[1].hp > 0);
        assertEquals(0, GameCanvas.itemBag.getItemCount(GameCanvas.potions[2]));
        // Using the potion spends the turn, so the revived hero 1 acts next.
        runTo(BattleScene.COMMAND);
        assertSame(b.heroes[1], b.actor);
        // Back at the commands, the two FIREs reach the antidote, and the two -2 presses move the
        // target on to hero 2.
        press(FIRE);
        press(FIRE);
        press(-2);
        press(-2);
        assertTrue(b.heroes[2].selected);
        press(FIRE);
        assertEquals(0, b.heroes[2].poisonTimer);
        // the antidote restores no HP, so healBonus adds none
        assertEquals(10, b.heroes[2].hp);
        GameCanvas.healBonus = 0;
    }

    @Test
    public void aWinHidesTheGuardLevelsAHeroAndPaysGoldAndDrops() {
        // The actor at index 2 of the start scene is a zone guard; standing on it starts its
        // battle on the next update.
        Actor guard = (Actor) GameCanvas.map.actors.elementAt(2);
        c.hero.setPosition(guard.posX, guard.posY);
        c.update();
        BattleScene b = c.battle;
        for (int i = 0; i < b.enemies.length; i++) {
            b.enemies[i].hp = 1;
            b.enemies[i].dodgeRate = 0;
            // A {0, 100} drop list makes each enemy drop potions[0] at a 100 percent chance.
            b.enemies[i].unitType.drops = new short[] { 0, 100 };
        }
        Hero hero = (Hero) GameCanvas.party.elementAt(0);
        int gold = GameCanvas.itemBag.total;
        attack();
        attack();
        assertEquals(BattleScene.OVER, b.phase);
        assertTrue(c.message.startsWith("胜利"));
        press(FIRE);
        c.update();
        assertEquals(GameCanvas.SCENE, c.screen);
        assertTrue(hero.currentLevel > 1);
        // Gold rises by 35 scaled by goldBonus percent in integer arithmetic. For example,
        // goldBonus 20 gives 35 * 120 / 100 = 42.
        assertEquals(gold + 35 * (100 + GameCanvas.goldBonus) / 100, GameCanvas.itemBag.total);
        assertEquals(2, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
        assertTrue(guard.visible);
        assertNull(c.battleGuard);
    }

    /**
     * The leader walks into the zone of the guard coming toward it and flees: the guard walks on
     * without a new battle until the leader has left its zone.
     */
    @Test
    public void fleeEndsTheBattleAndTheGuardLetsTheLeaderLeaveItsZone() {
        c.enterScene("1");
        settle();
        Actor guard = (Actor) GameCanvas.map.actors.elementAt(2);
        // Starting 80 pixels left of the guard, holding -4 walks the leader until the encounter
        // switches to BATTLE, for at most 60 updates.
        c.hero.setPosition(guard.posX - 80, guard.posY);
        c.keyPressed(-4);
        for (int i = 0; i < 60 && c.screen == GameCanvas.SCENE; i++) {
            c.update();
        }
        c.keyReleased(-4);
        assertEquals(GameCanvas.BATTLE, c.screen);
        // fleeBonus 100 makes the flight succeed. The hp of 50 checks that battle hp carries back
        // to the scene hero.
        GameCanvas.fleeBonus = 100;
        c.battle.heroes[0].hp = 50;
        // -1 steps the command cursor back, onto flee.
        press(-1);
        press(FIRE);
        assertEquals("逃跑成功", c.message);
        press(FIRE);
        c.update();
        c.update();
        assertEquals(GameCanvas.SCENE, c.screen);
        assertEquals(50, c.hero.hp);
        assertFalse(guard.visible);
        assertNull(c.battleGuard);
        // Ten frames later the hero still overlaps the guard's attack area, yet no battle starts
        // while the hero has not left the zone.
        frames(10);
        assertTrue(guard.overlapsAttack(c.hero));
        assertEquals(GameCanvas.SCENE, c.screen);
        // Leaving the zone for one frame re-arms the guard, so stepping back onto it starts a new
        // battle.
        c.hero.setPosition(100, 300);
        frames(1);
        c.hero.setPosition(guard.posX, guard.posY);
        frames(1);
        assertEquals(GameCanvas.BATTLE, c.screen);
    }

    @Test
    public void aDefeatReturnsToTheTitle() {
        c.startBattle(new short[] { 2 });
        BattleScene b = c.battle;
        b.heroes[1].takeDamage(999);
        b.heroes[2].takeDamage(999);
        b.heroes[0].hp = 1;
        b.heroes[0].dodgeRate = 0;
        // fleeBonus -100 makes the flight fail, so the enemy's turn follows. With dodge at 0, its
        // hit knocks out the last hero, who has 1 hp.
        GameCanvas.fleeBonus = -100;
        press(-1);
        press(FIRE);
        assertEquals("逃跑失败", c.message);
        press(FIRE);
        runTo(BattleScene.OVER);
        assertTrue(b.heroes[0].removed);
        assertEquals("全军覆没……", c.message);
        press(FIRE);
        c.update();
        assertEquals(GameCanvas.TITLE, c.screen);
    }

    /** The stun overlay loops on the stun clip, poison lowers the HP bar, recoil drains below 30 max HP. */
    @Test
    public void stunOverlayPoisonBarAndRecoilSlips() {
        c.startBattle(new short[] { 0 });
        Combatant e = c.battle.enemies[0];
        // The stun clip's frame count, from the effect animation, sets how many ticks the loop
        // plays.
        int stunClip = BattleScene.effectAnim.frames[2].count;
        e.playEffect(2, 2);
        for (int i = 0; i < stunClip; i++) {
            e.tickEffects();
        }
        // After one full clip, stunFrame wraps back to 0 and stunLimit equals the clip length, so
        // the stun loops.
        assertEquals(0, e.stunFrame);
        assertEquals(stunClip, e.stunLimit);

        // A fixed poison of 5 makes the drop exact: displayHp falls by 5 on one applyPoison.
        e.poisonMin = 5;
        e.poisonMax = 5;
        e.playEffect(1, 2);
        int shown = e.displayHp;
        e.applyPoison();
        assertEquals(shown - 5, e.displayHp);

        // With maxHp 20, which is below 30, ten flash updates drain all 10 recoil and end the
        // fade-out.
        e.maxHp = 20;
        e.recoil = 10;
        e.fadingOut = true;
        for (int i = 0; i < 10; i++) {
            e.updateFlash();
        }
        assertEquals(0, e.recoil);
        assertFalse(e.fadingOut);
    }
}
