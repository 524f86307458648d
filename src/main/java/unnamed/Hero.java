/*
 * Holds one hero's progression and combat numbers: a class record supplies the starting base stats
 * and skill unlock table, levelling raises the base stats, and recalcStats rebuilds every derived
 * stat from base values, equipped items, per-hero bonuses and global bonuses on GameCanvas. Skills
 * are kept in two lists: activeSkills, which is ordered by rank, and availableSkills, which is
 * rebuilt from the unlock table. In both lists only one skill per group survives. A small phase
 * counter steps toward a target set by the facing direction, one step per animation tick. Any
 * change to base stats, items or bonuses must be followed by recalcStats, which runs at the end of
 * setLevel, equipItem and unequipItem.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Hero extends Actor {
    /**
     * Class record whose fields seed the base stats, the slot types, the unlock table and the
     * per-level growth divisors.
     */
    public ItemData level;
    /**
     * Equipped item per slot, null when empty; indexes match slotTypes.
     */
    public ItemStats[] items = new ItemStats[5];
    /**
     * Item type each equipment slot accepts; equipItem ignores items whose type differs.
     */
    public byte[] slotTypes = new byte[5];
    public int xp;
    public int xpNeeded;
    public boolean paused;
    /**
     * Per-hero additive bonuses, summed into the derived stats by recalcStats on top of item and
     * global bonuses.
     */
    public int bonusHp;
    public int bonusMp;
    public int bonusAttack;
    public int bonusDefense;
    public int bonusMagicAttack;
    public int bonusMagicDefense;
    public int currentLevel;
    /**
     * Each base* field is the growth-only value and its partner is the derived total from
     * recalcStats, so writes belong in the base field.
     */
    public int hp;
    public int baseHp;
    public int maxHp;
    public int mp;
    public int baseMp;
    public int maxMp;
    public int baseAttackMin;
    public int attackMin;
    public int baseAttackMax;
    public int attackMax;
    public int baseMagicAttackMin;
    public int magicAttackMin;
    public int baseMagicAttackMax;
    public int magicAttackMax;
    public int baseDefense;
    public int defense;
    public int baseMagicDefense;
    public int magicDefense;
    public int baseCrit;
    public int crit;
    public int baseStun;
    public int stun;
    public int baseDodge;
    public int dodge;
    public int basePoison;
    public int poison;
    public int baseInstantKill;
    public int instantKill;
    public boolean flagged;
    boolean highPhase;
    static final int[] walkFrameOffsets = {3, 2, 1, 0, -1, -2, -3, -2, -1, 0, 1, 2};
    static final int[] jumpFrameOffsets = {0, -2, -3, -4, -3, -2, 0, 2, 3, 4, 3, 2};
    /**
     * Animation phase 0..11, stepped toward targetPhase and wrapped at the 12-entry length of
     * walkFrameOffsets.
     */
    int phase;
    int targetPhase;
    public boolean attacking;
    int attackTimer;
    public byte dirCode;
    public int unusedCounter;
    public Vector activeSkills = new Vector();
    public Vector availableSkills = new Vector();
    /** The equipment slot chosen on the menu's equipment page. */
    public int slotIndex;
    /**
     * Extra skills per class type code, indexed by level.typeCode; a row may be null, and there
     * are only three rows.
     */
    public static int[][] skillTable = new int[3][];
    public int pending;
    /** Set from the class record and at construction; nothing reads them yet. */
    public short typeId;
    public short spriteId;
    public boolean initialized;
    public int facing;

    public Hero() {
        // currentLevel is still 0 here, so setLevel(1) takes the level-1 branch and sets xp 0 and
        // xpNeeded 4.
        reset();
        setLevel(1);
        facing = 0;
    }

    public Hero(ItemData levelData) {
        reset();
        this.facing = 0;
        this.level = levelData;
        // initStats has to run before setLevel and skill loading, because those read currentLevel
        // and the base stats it fills.
        initStats();
        setLevel(1);
        loadStaticSkills();
        // Skills listed for this type code are inserted after the level-unlocked ones and follow
        // the same per-group replacement rule.
        if (skillTable[this.level.typeCode] != null) {
            for (int i = 0; i < skillTable[this.level.typeCode].length; i++) {
                insertSkill(GameCanvas.skills[skillTable[this.level.typeCode][i]]);
            }
        }
    }

    public void initStats() {
        this.typeId = this.level.typeCode;
        this.spriteId = this.level.typeCode;
        // The first two slots take item types from the class record, and the last three are fixed
        // to types 7, 5 and 6.
        this.slotTypes[0] = this.level.priority;
        this.slotTypes[1] = this.level.visible;
        this.slotTypes[2] = 7;
        this.slotTypes[3] = 5;
        this.slotTypes[4] = 6;
        this.currentLevel = 1;
        // HP and MP start full, equal to their base values.
        this.hp = this.level.price;
        this.baseHp = this.level.price;
        this.mp = this.level.defense;
        this.baseMp = this.level.defense;
        this.baseAttackMin = this.level.health;
        this.baseAttackMax = this.level.mana;
        this.baseMagicAttackMin = this.level.cooldown;
        this.baseMagicAttackMax = this.level.duration;
        this.baseDefense = this.level.range;
        this.baseMagicDefense = this.level.weight;
        this.baseCrit = this.level.flags;
        this.baseDodge = this.level.tier;
        recalcStats();
        this.initialized = true;
    }

    public void refreshLayout() {
        // Reloads the sprite from the class record, then resets the actor state through
        // Actor.reset.
        loadSprite(this.level.subtitle, this.level.options);
        reset();
    }

    public void loadStaticSkills() {
        // Each spawnTable row holds the required level at index 0 and skill indexes into
        // GameCanvas.skills after it; a row counts once currentLevel reaches its level.
        for (int i = 0; i < this.level.spawnTable.length; i++) {
            if (this.level.spawnTable[i][0] <= this.currentLevel) {
                for (int j = 1; j < this.level.spawnTable[i].length; j++) {
                    insertSkill(GameCanvas.skills[this.level.spawnTable[i][j]]);
                }
            }
        }
    }

    public void loadAvailableSkills() {
        // Cleared first, so this list always reflects the current level rather than accumulating.
        this.availableSkills.removeAllElements();
        for (int i = 0; i < this.level.spawnTable.length; i++) {
            if (this.level.spawnTable[i][0] <= this.currentLevel) {
                for (int j = 1; j < this.level.spawnTable[i].length; j++) {
                    addSkill(GameCanvas.skills[this.level.spawnTable[i][j]]);
                }
            }
        }
    }

    public boolean addSkill(Item skill) {
        for (int i = 0; i < this.availableSkills.size(); i++) {
            Item rem = (Item) this.availableSkills.elementAt(i);
            // A lower-rank skill of the same group is replaced, while a same-group skill of equal
            // or higher rank blocks the new one and returns false.
            if (rem.rank < skill.rank && rem.group == skill.group) {
                this.availableSkills.removeElement(rem);
            } else if (rem.group == skill.group) {
                return false;
            }
        }
        this.availableSkills.addElement(skill);
        return true;
    }

    public boolean insertSkill(Item skill) {
        for (int i = 0; i < this.activeSkills.size(); i++) {
            Item rem = (Item) this.activeSkills.elementAt(i);
            if (rem.rank < skill.rank && rem.group == skill.group) {
                // removeSkill matches by rank, not by identity, so it drops the first active skill
                // with the replaced skill's rank.
                removeSkill(rem);
            } else if (rem.group == skill.group) {
                return false;
            }
        }
        // keep the active skills ordered by rank
        int insertPosition = 0;
        // With an empty list the loop exits at once with insertPosition 0. Otherwise it stops at
        // the first higher rank, or ends at -1 so the skill is appended. For example, ranks 2, 5,
        // 9 and a new rank 6 insert at index 2.
        int pos = 0;
        while (true) {
            if (pos >= this.activeSkills.size()) {
                break;
            }
            Item rem2 = (Item) this.activeSkills.elementAt(pos);
            if (skill.rank < rem2.rank) {
                insertPosition = pos;
                break;
            }
            insertPosition = -1;
            pos++;
        }
        if (insertPosition != -1) {
            this.activeSkills.insertElementAt(skill, insertPosition);
        } else {
            this.activeSkills.addElement(skill);
        }
        return true;
    }

    public boolean insertSkillAt(Item skill, int position) {
        for (int i = 0; i < this.activeSkills.size(); i++) {
            // Rejects any rank already active regardless of group; position must be within 0..size
            // or Vector throws.
            if (((Item) this.activeSkills.elementAt(i)).rank == skill.rank) {
                return false;
            }
        }
        this.activeSkills.insertElementAt(skill, position);
        return true;
    }

    public Item removeSkill(Item skill) {
        for (int i = 0; i < this.activeSkills.size(); i++) {
            Item reject = (Item) this.activeSkills.elementAt(i);
            if (reject.rank == skill.rank) {
                this.activeSkills.removeElementAt(i);
                return reject;
            }
        }
        return null;
    }

    public int indexOfSkill(Item skill) {
        for (int i = 0; i < this.activeSkills.size(); i++) {
            if (((Item) this.activeSkills.elementAt(i)).rank == skill.rank) {
                return i;
            }
        }
        // Returns 0 both for a match at index 0 and when no active skill has that rank.
        return 0;
    }

    public void setSpeed(byte speed) {
        // Negative values are ignored; others become the Actor direction and only retarget the
        // phase, so it changes gradually.
        if (speed < 0) {
            return;
        }
        this.direction = speed;
        updateTargetPhase(false);
    }

    public void setAttacking(boolean attacking) {
        if (!this.flagged && attacking) {
            // Only the false-to-true edge snaps the phase straight to its target; repeated true
            // calls leave the gradual stepping alone.
            updateTargetPhase(true);
        }
        this.flagged = attacking;
    }

    public void updateTargetPhase(boolean instant) {
        // Directions 0 and 2 use the first half of the phase cycle, and every other direction uses
        // the second half starting at 6.
        if (this.direction == 0 || this.direction == 2) {
            this.targetPhase = 0;
        } else {
            this.targetPhase = 6;
        }
        if (instant) {
            this.phase = this.targetPhase;
        }
    }

    public void tickAnimation() {
        advanceFrame();
        if (this.phase != this.targetPhase) {
            // Moves one step per tick and wraps, so going from 6 back to 0 passes through 7..11
            // and takes 6 ticks.
            this.phase++;
            this.phase %= walkFrameOffsets.length;
        }
        if (this.phase < 6) {
            this.highPhase = false;
        } else {
            this.highPhase = true;
        }
    }

    public void paintBack(Graphics g, int x, int y) {
        if (this.visible) {
            return;
        }
    }

    public void paintFront(Graphics g, int x, int y) {
        if (this.visible) {
            return;
        }
        if (this.attacking) {
        }
    }

    public void setLevel(int lvl) {
        int prevLvl = this.currentLevel;
        this.currentLevel = lvl;
        if (this.currentLevel == 1) {
            this.xp = 0;
            this.xpNeeded = (this.currentLevel * this.currentLevel) + 3;
        } else {
            // Applies one growth step for each level gained, capped at 99. After each step xp
            // drops by the old requirement and the requirement becomes xpForLevel plus the level
            // squared. For example, going from 1 to 2 with xp 5 and xpNeeded 4 leaves xp 1 and
            // sets xpNeeded to 3+4=7. A lower level skips the loop.
            for (int i = 1; i <= Math.min(this.currentLevel, 99) - prevLvl; i++) {
                int newLevelUp = prevLvl + i;
                int baseXp = xpForLevel(newLevelUp);
                applyLevelBonus(newLevelUp);
                this.xp -= this.xpNeeded;
                this.xpNeeded = baseXp + (newLevelUp * newLevelUp);
            }
        }
        // Clamps xp at zero, since subtracting requirements can drive it negative when levels are
        // granted without enough xp.
        this.xp = this.xp > 0 ? this.xp : 0;
        // Above 99 the level is pinned with fixed xp values; the loop already stopped applying
        // growth at 99.
        if (this.currentLevel > 99) {
            this.currentLevel = 99;
            this.xp = 0;
            this.xpNeeded = 100;
        }
        recalcStats();
    }

    public void addLevels(int count, boolean animate) {
        // Levels are granted directly, not through xp, so each one still subtracts its requirement
        // from xp.
        setLevel(this.currentLevel + count);
        if (animate) {
            startAttack();
        }
    }

    public void startAttack() {
        // Restarts the attack state with its timer at zero.
        this.attacking = true;
        this.attackTimer = 0;
    }

    public void addXp(int amount) {
        this.xp += amount;
    }

    public void applyLevelBonus(int newLevel) {
        // Growth per level is power + newLevel - newLevel/2 for HP, using integer division. For
        // example, power 10 at level 5 gives 10+5-2 = +13. HP and MP are refilled to the new base.
        this.hp = this.baseHp;
        this.baseHp = this.hp + (this.level.power + newLevel) - (newLevel / 2);
        this.hp = this.baseHp;
        this.mp = this.baseMp;
        this.baseMp = this.mp + (this.level.speed + newLevel) - (newLevel / 2);
        this.mp = this.baseMp;
        // level.level and level.element are used as divisors, so both must be nonzero; for
        // example, divisor 10 at level 25 adds 1+2 = 3.
        int bonus = 1 + (newLevel / this.level.level);
        this.baseAttackMin += bonus;
        this.baseAttackMax += bonus;
        this.baseDefense += 1 + (newLevel / this.level.element);
    }

    public boolean canLevelUp() {
        return this.xp >= this.xpNeeded;
    }

    public int countLevelUps() {
        int levelUps = 0;
        // Simulates setLevel's xp arithmetic on copies, leaving state untouched. For example, with
        // xp 12, need 4 and level 1 it counts one level up (remaining 8, need 3+4=7), then a
        // second (remaining 1, need 3+9=12), and returns 2.
        int xpRemaining = this.xp;
        int xpToLevel = this.xpNeeded;
        int level = this.currentLevel;
        while (xpRemaining >= xpToLevel) {
            levelUps++;
            level++;
            int baseXp = xpForLevel(level);
            xpRemaining -= xpToLevel;
            xpToLevel = baseXp + (level * level);
        }
        return levelUps;
    }

    private int xpForLevel(int lvl) {
        // Stepped base requirement: 3 up to level 9, then 30 from 10, 300 from 30, 3000 from 50
        // and 7000 from 70 on.
        int baseXP = 0;
        if (lvl <= 9) {
            baseXP = 3;
        } else if (lvl >= 10 && lvl < 30) {
            baseXP = 30;
        } else if (lvl >= 30 && lvl < 50) {
            baseXP = 300;
        } else if (lvl >= 50 && lvl < 70) {
            baseXP = 3000;
        } else if (lvl >= 70) {
            baseXP = 7000;
        }
        return baseXP;
    }

    public void recalcStats() {
        int itemMaxHpAdd = 0;
        int itemMaxMpAdd = 0;
        int itemCritAdd = 0;
        int itemAttackMinAdd = 0;
        int itemAttackMaxAdd = 0;
        int itemDefenseAdd = 0;
        int itemMagicAttackMinAdd = 0;
        int itemMagicAttackMaxAdd = 0;
        int itemMagicDefenseAdd = 0;
        int itemDodgeAdd = 0;
        int itemPoisonAdd = 0;
        int itemInstantKillAdd = 0;
        int itemStunAdd = 0;
        // Sums the item bonuses across all filled slots; the item's status, slot and icon fields
        // feed poison, instant kill and stun respectively.
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != null) {
                itemMaxHpAdd += this.items[i].hp;
                itemMaxMpAdd += this.items[i].mp;
                itemCritAdd += this.items[i].crit;
                itemAttackMinAdd += this.items[i].attackMin;
                itemAttackMaxAdd += this.items[i].attackMax;
                itemDefenseAdd += this.items[i].defense;
                itemMagicAttackMinAdd += this.items[i].magicAttackMin;
                itemMagicAttackMaxAdd += this.items[i].magicAttackMax;
                itemMagicDefenseAdd += this.items[i].magicDefense;
                itemDodgeAdd += this.items[i].dodge;
                itemPoisonAdd += this.items[i].status;
                itemInstantKillAdd += this.items[i].slot;
                itemStunAdd += this.items[i].icon;
            }
        }
        // Each total is base + items + per-hero bonus + GameCanvas global bonus. HP and MP are
        // capped at 9999 and the other stats at 999, with no lower bound.
        this.maxHp = this.baseHp + itemMaxHpAdd + this.bonusHp + GameCanvas.maxHpBonus;
        if (this.maxHp > 9999) {
            this.maxHp = 9999;
            this.maxHp = 9999;
        }
        this.maxMp = this.baseMp + itemMaxMpAdd + this.bonusMp + GameCanvas.maxMpBonus;
        if (this.maxMp > 9999) {
            this.maxMp = 9999;
            this.maxMp = 9999;
        }
        this.attackMin = this.baseAttackMin + itemAttackMinAdd + this.bonusAttack + GameCanvas.attackBonus;
        if (this.attackMin > 999) {
            this.attackMin = 999;
            this.attackMin = 999;
        }
        this.attackMax = this.baseAttackMax + itemAttackMaxAdd + this.bonusAttack + GameCanvas.attackBonus;
        if (this.attackMax > 999) {
            this.attackMax = 999;
            this.attackMax = 999;
        }
        this.magicAttackMin = this.baseMagicAttackMin + itemMagicAttackMinAdd + this.bonusMagicAttack + GameCanvas.magicAttackBonus;
        if (this.magicAttackMin > 999) {
            this.magicAttackMin = 999;
            this.magicAttackMin = 999;
        }
        this.magicAttackMax = this.baseMagicAttackMax + itemMagicAttackMaxAdd + this.bonusMagicAttack + GameCanvas.magicAttackBonus;
        if (this.magicAttackMax > 999) {
            this.magicAttackMax = 999;
            this.magicAttackMax = 999;
        }
        this.defense = this.baseDefense + itemDefenseAdd + this.bonusDefense + GameCanvas.defenseBonus;
        if (this.defense > 999) {
            this.defense = 999;
            this.defense = 999;
        }
        this.magicDefense = this.baseMagicDefense + itemMagicDefenseAdd + this.bonusMagicDefense + GameCanvas.magicDefenseBonus;
        if (this.magicDefense > 999) {
            this.magicDefense = 999;
            this.magicDefense = 999;
        }
        // Crit and dodge take a global bonus but no per-hero bonus, while stun, poison and instant
        // kill use only base plus items.
        this.crit = this.baseCrit + itemCritAdd + GameCanvas.critBonus;
        if (this.crit > 999) {
            this.crit = 999;
            this.crit = 999;
        }
        this.stun = this.baseStun + itemStunAdd;
        if (this.stun > 999) {
            this.stun = 999;
            this.stun = 999;
        }
        this.dodge = this.baseDodge + itemDodgeAdd + GameCanvas.dodgeBonus;
        if (this.dodge > 999) {
            this.dodge = 999;
            this.dodge = 999;
        }
        this.poison = this.basePoison + itemPoisonAdd;
        if (this.poison > 999) {
            this.poison = 999;
            this.poison = 999;
        }
        this.instantKill = this.baseInstantKill + itemInstantKillAdd;
        if (this.instantKill > 999) {
            this.instantKill = 999;
            this.instantKill = 999;
        }
        // Current HP and MP are clamped to a lowered maximum but not raised when it grows;
        // syncStats refills them.
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        if (this.mp > this.maxMp) {
            this.mp = this.maxMp;
        }
    }

    public void equipItem(int slot, ItemStats item) {
        if (slot < 0 || slot >= 5) {
            return;
        }
        // The old item goes back to the bag only when the slot is being cleared or replaced by a
        // type-matching item; a mismatched item leaves the slot and bag unchanged.
        if (this.items[slot] != null && (item == null || item.type == this.slotTypes[slot])) {
            GameCanvas.itemBag.addEffect(this.items[slot], 1);
        }
        if (item != null) {
            if (item.type == this.slotTypes[slot]) {
                this.items[slot] = item;
                // The item is taken from the bag with a count of -1, the counterpart of the +1
                // used when returning an item.
                GameCanvas.itemBag.addEffect(item, -1);
            }
        } else {
            this.items[slot] = null;
        }
        recalcStats();
    }

    public void unequipItem(ItemStats item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            // Matches by the item's level field, so every slot holding an item with that value is
            // cleared and each one is returned to the bag.
            if (this.items[i] != null && this.items[i].level == item.level) {
                this.items[i] = null;
                GameCanvas.itemBag.addEffect(item, 1);
            }
        }
        recalcStats();
    }

    public void syncStats() {
        // Refills to the maxima, so it should follow recalcStats to use current totals.
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }
}
