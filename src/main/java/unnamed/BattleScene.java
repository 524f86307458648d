package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle: the heroes' and the enemies' Combatants, their turns and the command menu.
 * Turns go round in a fixed order, the heroes in party order and then the enemies (Combatant has
 * no initiative stat). At the start of its turn a poisoned unit takes its poison damage, the buff
 * timers run down, and a stunned unit loses the turn. A hero's turn opens the command menu (attack,
 * skill, potion, flee): up and down choose, fire or 5 (or the left soft key) confirms, the right
 * soft key goes back. Attack, skill and potion then choose the target with the arrows; a group
 * skill marks the whole side at once. An enemy attacks a random standing hero. The battle is over
 * when one side has nobody standing or the party flees: a message tells how it went and, once it
 * is dismissed, GameCanvas.endBattle takes over.
 */
public class BattleScene {
    /** The shared hit, poison, stun, miss, curse and instant-kill overlay. */
    public static ActionFile effectAnim;
    public static int shakeX;
    public static int shakeY;
    /** Ticks left of the screen shake and of the white flash. */
    static int shakeTimer;
    static int flashTimer;

    public static final byte COMMAND = 0;
    public static final byte SKILLS = 1;
    public static final byte ITEMS = 2;
    public static final byte TARGET = 3;
    public static final byte MELEE = 4;
    public static final byte CAST = 5;
    public static final byte WAIT = 6;
    public static final byte OVER = 7;

    static final String[] commandLabels = { "攻击", "技能", "物品", "逃跑" };

    public Combatant[] heroes;
    public Combatant[] enemies;
    /** Heroes, then enemies: the turn order. */
    Combatant[] order;
    int turn;
    /** The unit whose turn it is. */
    public Combatant actor;
    public byte phase;
    Menu commands;
    /** The skill or potion list of the hero's turn. */
    Menu list;
    /** The bag entries (ItemTooltip) that the potion list shows. */
    Vector potionEntries;
    /** What the hero chose: a skill, a potion, or neither for a plain attack. */
    Item skill;
    ItemData2 potion;
    /** The units the target cursor runs over; groupTarget chooses all of them. */
    Combatant[] candidates;
    boolean groupTarget;
    int cursor;
    /** The phase that back returns to from the target choice. */
    byte backPhase;
    Combatant[] targets;
    CombatAction action;
    /** Whether the melee attacker has struck yet. */
    boolean struck;
    int delay;
    /** How it ended, for GameCanvas.endBattle: 0 won, 1 fled, 2 lost. */
    public byte result;
    Image digits;

    /** A battle of the party against the enemies of these ids, each met at its table level. */
    public BattleScene(short[] enemyIds) {
        if (effectAnim == null) {
            effectAnim = ActionFile.loadFromResource("/action/effect.a2",
                    new Image[] { GameState.loadImage("/action/effect" + GameCanvas.imageSuffix) });
        }
        digits = GameState.loadImage("/digits" + GameCanvas.imageSuffix);
        shakeX = shakeY = shakeTimer = flashTimer = 0;
        heroes = new Combatant[GameCanvas.party.size()];
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = new Combatant((Hero) GameCanvas.party.elementAt(i), 195, 80 + i * 60);
        }
        // the enemies in rows of three, each under its HP bar
        enemies = new Combatant[enemyIds.length];
        for (int i = 0; i < enemies.length; i++) {
            EquipSlot slot = new EquipSlot(enemyIds[i], 0, i);
            enemies[i] = new Combatant(slot, 25 + i % 3 * 50, 115 + i / 3 * 100, slot.enemyType.level);
            // the enemy constructor leaves the frame unset until the first tick
            enemies[i].setState(0);
        }
        order = new Combatant[heroes.length + enemies.length];
        System.arraycopy(heroes, 0, order, 0, heroes.length);
        System.arraycopy(enemies, 0, order, heroes.length, enemies.length);
        commands = new Menu(commandLabels, 64, GameState.mainFont.getCharHeight() + 2, commandLabels.length,
                GameState.mainFont);
        turn = -1;
        nextTurn();
    }

    public static void startShake(int kind) {
        shakeTimer = 6;
    }

    public static void startFlash(int kind) {
        flashTimer = 2;
    }

    public void update() {
        for (int i = 0; i < order.length; i++) {
            order[i].advanceFrame();
            order[i].updateFlash();
            order[i].updatePopups();
            order[i].tickEffects();
        }
        if (shakeTimer > 0) {
            shakeTimer--;
            shakeX = GraphicsUtil.randomBetween(-3, 4);
            shakeY = GraphicsUtil.randomBetween(-3, 4);
        } else {
            shakeX = 0;
            shakeY = 0;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        switch (phase) {
        case COMMAND:
            updateCommand();
            break;
        case SKILLS:
            updateSkills();
            break;
        case ITEMS:
            updateItems();
            break;
        case TARGET:
            updateTarget();
            break;
        case MELEE:
            updateMelee();
            break;
        case CAST:
            updateCast();
            break;
        case WAIT:
            if (--delay <= 0) {
                nextTurn();
            }
            break;
        case OVER:
            GameCanvas.instance.endBattle(result);
            break;
        }
    }

    static boolean confirmPressed() {
        return GameCanvas.isConfirmPressed() || GameState.consumeKey(9, true);
    }

    void updateCommand() {
        commands.update();
        if (!confirmPressed()) {
            return;
        }
        skill = null;
        potion = null;
        switch (commands.getSelected()) {
        case 0:
            chooseTargets(enemies, false, false, COMMAND);
            break;
        case 1:
            Vector skills = actor.hero.activeSkills;
            if (skills.isEmpty()) {
                showMessage("没有技能");
                break;
            }
            String[] labels = new String[skills.size()];
            for (int i = 0; i < labels.length; i++) {
                Item s = (Item) skills.elementAt(i);
                labels[i] = s.name + " " + s.mpCost();
            }
            list = newList(labels);
            phase = SKILLS;
            break;
        case 2:
            // potions that heal, cure or revive; the permanent ones are for the field
            potionEntries = new Vector();
            Vector bag = GameCanvas.itemBag.itemSlots[0];
            for (int i = 0; i < bag.size(); i++) {
                ItemData2 p = ((ItemTooltip) bag.elementAt(i)).item;
                if (p.hpRestoreFlat > 0 || p.hpRestorePercent > 0 || p.mpRestoreFlat > 0 || p.mpRestorePercent > 0
                        || p.cureStun || p.antidote || p.revive) {
                    potionEntries.addElement(bag.elementAt(i));
                }
            }
            if (potionEntries.isEmpty()) {
                showMessage("没有可用的物品");
                break;
            }
            labels = new String[potionEntries.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = potionEntries.elementAt(i).toString();
            }
            list = newList(labels);
            phase = ITEMS;
            break;
        default:
            if (GraphicsUtil.randomBetween(0, 100) < 50 + GameCanvas.fleeBonus) {
                finish((byte) 1, "逃跑成功");
            } else {
                showMessage("逃跑失败");
                endTurn();
            }
            break;
        }
    }

    Menu newList(String[] labels) {
        return new Menu(labels, 160, GameState.mainFont.getCharHeight() + 2, Math.min(labels.length, 4),
                GameState.mainFont);
    }

    /** The skill list sets the hero's pending skill; it is cast when its MP is there. */
    void updateSkills() {
        list.update();
        if (GameState.consumeKey(10, true)) {
            phase = COMMAND;
        } else if (confirmPressed()) {
            actor.hero.pending = list.getSelected();
            skill = actor.currentSquad();
            if (actor.mp < skill.mpCost()) {
                showMessage("真气不足");
            } else if (skill.targetType == 3 || skill.targetType == 4) {
                chooseTargets(heroes, skill.targetType == 4, skill.revive, SKILLS);
            } else {
                chooseTargets(enemies, skill.targetType != 0, false, SKILLS);
            }
        }
    }

    void updateItems() {
        list.update();
        if (GameState.consumeKey(10, true)) {
            phase = COMMAND;
        } else if (confirmPressed()) {
            potion = ((ItemTooltip) potionEntries.elementAt(list.getSelected())).item;
            chooseTargets(heroes, false, potion.revive, ITEMS);
        }
    }

    /** The standing units of a side (and the fallen ones too for a revive) become the candidates. */
    void chooseTargets(Combatant[] side, boolean group, boolean withFallen, byte from) {
        Vector v = new Vector();
        for (int i = 0; i < side.length; i++) {
            if (withFallen || !side[i].removed) {
                v.addElement(side[i]);
            }
        }
        candidates = new Combatant[v.size()];
        v.copyInto(candidates);
        groupTarget = group;
        cursor = 0;
        backPhase = from;
        phase = TARGET;
        markTargets(true);
    }

    void markTargets(boolean on) {
        for (int i = 0; i < candidates.length; i++) {
            candidates[i].selected = on && (groupTarget || i == cursor);
        }
    }

    void updateTarget() {
        if (!groupTarget) {
            if (GameCanvas.isUpPressed() || GameCanvas.isLeftPressed()) {
                cursor = (cursor + candidates.length - 1) % candidates.length;
            } else if (GameCanvas.isDownPressed() || GameCanvas.isRightPressed()) {
                cursor = (cursor + 1) % candidates.length;
            }
            markTargets(true);
        }
        if (GameState.consumeKey(10, true)) {
            markTargets(false);
            phase = backPhase;
        } else if (confirmPressed()) {
            markTargets(false);
            targets = groupTarget ? candidates : new Combatant[] { candidates[cursor] };
            act();
        }
    }

    /** The hero's choice is carried out on the targets. */
    void act() {
        if (potion != null) {
            usePotion(targets[0]);
            endTurn();
        } else if (skill != null) {
            actor.drainMp(skill.mpCost());
            action = new CombatAction();
            action.initFromLevel(skill);
            action.start(skill, actor, targets);
            actor.setState(2);
            phase = CAST;
        } else {
            strike(targets[0]);
        }
    }

    /** A melee attack: the attacker steps up to the target and strikes on its attack frame. */
    void strike(Combatant target) {
        actor.setTarget(target);
        actor.placeAfterTarget();
        actor.setState(1);
        targets = new Combatant[] { target };
        struck = false;
        phase = MELEE;
    }

    void updateMelee() {
        Combatant target = targets[0];
        if (!struck) {
            if (actor.isAttackFrame()) {
                target.finished = false;
                actor.attack(target);
                struck = true;
            }
        } else if (!target.finished) {
            actor.advanceAttack();
        } else {
            land(target);
            actor.resetPosition();
            endTurn();
        }
    }

    /**
     * The skill animation runs; each of its hit frames deals the skill's damage, or for a heal
     * skill (target types 3 and 4) heals, cures, revives and strengthens the targets.
     */
    void updateCast() {
        action.step();
        if (action.active) {
            if (skill.targetType == 3 || skill.targetType == 4) {
                if (action.hasHitFrame()) {
                    for (int i = 0; i < targets.length; i++) {
                        heal(targets[i]);
                    }
                }
            } else {
                action.applyToTargets();
            }
        } else {
            for (int i = 0; i < targets.length; i++) {
                land(targets[i]);
            }
            endTurn();
        }
    }

    /** The damage the attack left on the unit is taken. */
    static void land(Combatant c) {
        c.takeDamage(c.damageTaken);
        c.clearDamage();
    }

    /**
     * A heal skill: healPoints plus healPercent of max HP, as Menu2.castHealSkill heals in the
     * field; its boosts raise attack and defence by a percentage and crit and dodge by points, for
     * three turns.
     */
    void heal(Combatant t) {
        restore(t, skill.healPoints + t.maxHp * skill.healPercent / 100, 0, skill.revive, skill.cureStun,
                skill.curePoison);
        if (skill.attackBoost > 0) {
            t.bonusPower = t.attackMin * skill.attackBoost / 100;
            t.playEffect(6, 3);
        }
        if (skill.defenseBoost > 0) {
            t.bonusDefense = t.defense * skill.defenseBoost / 100;
            t.playEffect(7, 3);
        }
        if (skill.dodgeBoost > 0) {
            t.bonusDodge = skill.dodgeBoost;
            t.playEffect(8, 3);
        }
        if (skill.critBoost > 0) {
            t.bonusCrit = skill.critBoost;
            t.playEffect(9, 3);
        }
    }

    /**
     * A potion heals as Menu2.usePotion does in the field, healBonus added to what it restores
     * (HP, MP or both), then cures or revives.
     */
    void usePotion(Combatant t) {
        restore(t, potionHeal(potion.hpRestoreFlat, potion.hpRestorePercent, t.maxHp),
                potionHeal(potion.mpRestoreFlat, potion.mpRestorePercent, t.maxMp),
                potion.revive, potion.cureStun, potion.antidote);
        GameCanvas.itemBag.addItem(potion, -1);
    }

    static int potionHeal(int flat, int percent, int max) {
        if (flat <= 0 && percent <= 0) {
            return 0;
        }
        return flat + max * (percent + GameCanvas.healBonus) / 100;
    }

    static void restore(Combatant t, int hp, int mp, boolean revive, boolean cureStun, boolean curePoison) {
        if (revive && t.removed) {
            t.removed = false;
            t.setState(0);
        }
        t.hp = Math.min(t.hp + hp, t.maxHp);
        t.mp = Math.min(t.mp + mp, t.maxMp);
        if (cureStun) {
            t.stunTimer = 0;
        }
        if (curePoison) {
            t.poisonTimer = 0;
        }
        if (hp > 0) {
            t.addPopup(hp, 1);
        }
    }

    void endTurn() {
        delay = 12;
        phase = WAIT;
    }

    /** The next unit in the order that can act gets its turn, unless a side is out. */
    void nextTurn() {
        while (true) {
            if (allDown(enemies)) {
                finish((byte) 0, null);
                return;
            }
            if (allDown(heroes)) {
                finish((byte) 2, "全军覆没……");
                return;
            }
            turn = (turn + 1) % order.length;
            Combatant c = order[turn];
            if (c.removed) {
                continue;
            }
            c.applyPoison();
            c.tickBonusPower();
            c.tickBonusDefense();
            c.tickBonusCrit();
            c.tickBonusDodge();
            if (c.removed) {
                continue;
            }
            if (c.stunTimer > 0) {
                c.tickStun();
                continue;
            }
            actor = c;
            if (c.side == 0) {
                phase = COMMAND;
            } else {
                strike(randomHero());
            }
            return;
        }
    }

    static boolean allDown(Combatant[] side) {
        for (int i = 0; i < side.length; i++) {
            if (!side[i].removed) {
                return false;
            }
        }
        return true;
    }

    Combatant randomHero() {
        int standing = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (!heroes[i].removed) {
                standing++;
            }
        }
        int k = GraphicsUtil.randomBetween(0, standing);
        for (int i = 0; i < heroes.length; i++) {
            if (!heroes[i].removed && k-- == 0) {
                return heroes[i];
            }
        }
        return null;
    }

    /** The heroes' hp and mp go back to the party; a win pays out; the message tells the end. */
    void finish(byte how, String text) {
        result = how;
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].syncBattleStats();
        }
        if (how == 0) {
            text = reward();
        }
        showMessage(text);
        phase = OVER;
    }

    /**
     * Every enemy's exp and gold, raised by the cultivation percentages, and its drops; the
     * standing heroes gain the exp and go up the levels it is worth, learning the skills of them.
     */
    String reward() {
        int exp = 0;
        int gold = 0;
        String got = "";
        for (int i = 0; i < enemies.length; i++) {
            GameData d = enemies[i].unitType;
            exp += d.exp;
            gold += d.gold;
            for (int k = 0; k + 1 < d.drops.length; k += 2) {
                if (GraphicsUtil.randomBetween(0, 100) < d.drops[k + 1]) {
                    GameCanvas.itemBag.addItem(GameCanvas.potions[d.drops[k]], 1);
                    got += " 得到" + GameCanvas.potions[d.drops[k]].name;
                }
            }
        }
        exp = exp * (100 + GameCanvas.expBonus) / 100;
        gold = gold * (100 + GameCanvas.goldBonus) / 100;
        GameCanvas.itemBag.addTotal(gold);
        String text = "胜利！经验+" + exp + " 银两+" + gold + got;
        for (int i = 0; i < heroes.length; i++) {
            if (!heroes[i].removed) {
                Hero h = heroes[i].hero;
                h.addXp(exp);
                int levels = h.countLevelUps();
                if (levels > 0) {
                    h.addLevels(levels, false);
                    h.loadStaticSkills();
                    text += " " + h.level.title + "升到" + h.currentLevel + "级";
                }
            }
        }
        return text;
    }

    static void showMessage(String text) {
        GameCanvas.instance.showMessage(text, (byte) 1, (byte) 0, false);
    }

    public void paint(Graphics g) {
        GameState.fillClip(g, 0x2c4a30);
        for (int i = 0; i < order.length; i++) {
            if (order[i] != actor) {
                order[i].render(g);
                GameState.applyClip(g);
            }
        }
        // the unit acting is drawn over the one it strikes
        actor.render(g);
        GameState.applyClip(g);
        if (phase == CAST && action.active) {
            action.render(g);
            GameState.applyClip(g);
        }
        for (int i = 0; i < order.length; i++) {
            order[i].drawPopups(g, digits);
        }
        GameState.applyClip(g);
        g.setColor(0xFFD572);
        for (int i = 0; i < order.length; i++) {
            Combatant c = order[i];
            if (c.selected) {
                int top = c.posY - (c.spriteHeight >> 1) - 4;
                g.fillTriangle(c.posX - 6, top - 8, c.posX + 6, top - 8, c.posX, top);
            }
        }
        paintStatus(g);
        if (phase == COMMAND) {
            GameCanvas.drawFrame(g, 166, 238, 72, commands.getHeight() + 8, false);
            GameCanvas.instance.paintMenu(g, commands, 170, 242, (byte) 0);
            GameState.applyClip(g);
        } else if (phase == SKILLS || phase == ITEMS) {
            GameCanvas.drawFrame(g, 36, 120, 168, list.getHeight() + 8, false);
            GameCanvas.instance.paintMenu(g, list, 40, 124, (byte) 0);
            GameState.applyClip(g);
        }
        if (flashTimer > 0) {
            GameState.fillClip(g, 0xFFFFFF);
        }
    }

    /** Each hero's name, HP and MP; the one whose turn it is in gold, a fallen one in grey. */
    void paintStatus(Graphics g) {
        BitmapFont font = GameState.mainFont;
        int row = font.getCharHeight() + 4;
        GameCanvas.drawFrame(g, 0, 236, 240, 84, false);
        for (int i = 0; i < heroes.length; i++) {
            Combatant c = heroes[i];
            int colour = c.removed ? 0x808080 : (c == actor ? 0xFFD572 : 0xFFFFFF);
            int y = 242 + i * row;
            font.drawStringOutlined(g, c.hero.level.title, 8, y, colour, 0, (byte) 2);
            font.drawStringOutlined(g, c.hp + "/" + c.maxHp, 50, y, colour, 0, (byte) 2);
            font.drawStringOutlined(g, c.mp + "/" + c.maxMp, 112, y, 0x9FD8FF, 0, (byte) 2);
        }
    }
}
