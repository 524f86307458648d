/*
 * Holds the numeric and flag properties of one usable item or skill and turns them into a
 * multi-line display text. describe builds that text in three parts: a cost and target line chosen
 * by targetType, a damage or healing amount, and one line for each status effect that is set. It
 * can optionally put the name on its own first line. toString returns only the name, so list
 * widgets show that plain name.
 */
package unnamed;

public class Item {
    public short rank;
    public String name;
    public String description;
    public String[] tags;
    public byte type;
    /**
     * Chooses the first part of describe: 0 and 3 print the single-target wording, 1, 2 and 4
     * print the group wording, and any other value leaves that part empty.
     */
    public byte targetType;
    public short woundPercent;
    public short power;
    /**
     * Only the exact value 1 of this and of poisons and instantKill makes describe add its chance
     * line; any other value prints nothing.
     */
    public byte stunChance;
    public byte poisons;
    public byte shield;
    public byte instantKill;
    public boolean cureStun;
    public boolean curePoison;
    public boolean guard;
    public boolean revive;
    public short attackBoost;
    public short defenseBoost;
    public short critBoost;
    public short dodgeBoost;
    public byte counter;
    public byte aura;
    public int healPoints;
    public byte healPercent;
    public byte radius;
    public byte rangeLevel;
    public boolean shielded;
    public byte ignoreArmor;
    public short speedBoost;
    public byte cooldown;
    /** Skill family: a higher rank of the same group replaces a lower one. */
    public byte group;
    /** The clip of the skill animation that the cast starts on. */
    public byte startPhase;
    /** Flies to its target: launch, flight and impact clips. */
    public boolean projectile;
    /** Percent chance of the skill's stun, poison or instant kill. */
    public int effectChance;
    /** Levels this skill can still be raised; the skill's level is maxLevel - remainingLevels. */
    public byte remainingLevels;
    public byte maxLevel;
    /** Gold to raise the skill to its next level. */
    public int upgradeCost;
    /** Frame in the skill icon strip. */
    public byte iconIndex;
    public boolean isOffensive;
    public short magicDamage;

    public Item() {
        this.power -= (this.power * GameCanvas.mpCostCut / 100);
    }

    public String toString() {
        return this.name;
    }

    /** The MP a cast takes: power lowered by GameCanvas.mpCostCut percent, as describe prints it. */
    public int mpCost() {
        return this.power - this.power * GameCanvas.mpCostCut / 100;
    }

    /**
     * The result starts with the target line and the damage or heal line, then adds effect lines,
     * each preceded by a newline. For example, targetType 0, power 30, woundPercent 150 and
     * cureStun set give the single-target line with 30, a 150% damage line, then the stun-cure
     * line.
     */
    public String describe(boolean withName) {
        String desc = "";
        // Prints power lowered by GameCanvas.mpCostCut percent with integer division; for example,
        // power 100 with index 15 prints 85. The field gets its own value back below.
        short basePower = this.power;
        this.power -= (this.power * GameCanvas.mpCostCut / 100);
        switch (this.targetType) {
            case 0:
                desc = String.valueOf(desc) + "单体（真气" + this.power + "点）";
                if (this.woundPercent > 0) {
                    desc = String.valueOf(desc) + "\n造成" + this.woundPercent + "%伤害";
                    break;
                }
                break;
            case 1:
            case 2:
                desc = String.valueOf(desc) + "群体（真气" + this.power + "点）";
                if (this.woundPercent > 0) {
                    desc = String.valueOf(desc) + "\n造成" + this.woundPercent + "%伤害";
                    break;
                }
                break;
            case 3:
                desc = String.valueOf(desc) + "单体（真气" + this.power + "点）";
                // The three heal checks run in order, so a later one replaces the text of an
                // earlier one. With healPercent 20 and healPoints 50, only the combined "20%, +50"
                // form remains.
                if (this.healPercent > 0) {
                    desc = String.valueOf("单体（真气" + this.power + "点）") + "\n恢复" + this.healPercent + "%生命";
                }
                if (this.healPoints > 0) {
                    desc = String.valueOf("单体（真气" + this.power + "点）") + "\n恢复" + this.healPoints + "点生命";
                }
                if (this.healPercent > 0 && this.healPoints > 0) {
                    desc = String.valueOf("单体（真气" + this.power + "点）") + "\n恢复" + this.healPercent + "%生命,+" + this.healPoints + "点";
                    break;
                }
                break;
            case 4:
                desc = String.valueOf(desc) + "群体（真气" + this.power + "点）";
                if (this.healPercent > 0) {
                    desc = String.valueOf("群体（真气" + this.power + "点）") + "\n恢复" + this.healPercent + "%生命";
                }
                if (this.healPoints > 0) {
                    desc = String.valueOf("群体（真气" + this.power + "点）") + "\n恢复+" + this.healPoints + "点生命";
                }
                if (this.healPercent > 0 && this.healPoints > 0) {
                    desc = String.valueOf("群体（真气" + this.power + "点）") + "\n恢复" + this.healPercent + "%生命,+" + this.healPoints + "点";
                    break;
                }
                break;
        }
        this.power = basePower;
        // Effect lines are collected apart from the target text so that all of them follow it, in
        // this fixed order, whichever targetType branch ran.
        String desc2 = "";
        if (this.revive) {
            desc2 = String.valueOf(desc2) + "\n复活";
        }
        if (this.cureStun) {
            desc2 = String.valueOf(desc2) + "\n解除眩晕";
        }
        if (this.curePoison) {
            desc2 = String.valueOf(desc2) + "\n解毒";
        }
        if (this.attackBoost > 0) {
            desc2 = String.valueOf(desc2) + "\n增加攻击力" + this.attackBoost + "%";
        }
        if (this.defenseBoost > 0) {
            desc2 = String.valueOf(desc2) + "\n增加防御力" + this.defenseBoost + "%";
        }
        if (this.critBoost > 0) {
            desc2 = String.valueOf(desc2) + "\n增加暴击率" + this.critBoost + "%";
        }
        if (this.dodgeBoost > 0) {
            desc2 = String.valueOf(desc2) + "\n增加闪避率" + this.dodgeBoost + "%";
        }
        if (this.stunChance == 1) {
            desc2 = String.valueOf(desc2) + "\n有一定几率造成眩晕";
        }
        if (this.poisons == 1) {
            desc2 = String.valueOf(desc2) + "\n有一定几率造成中毒";
        }
        if (this.instantKill == 1) {
            desc2 = String.valueOf(desc2) + "\n有一定几率使目标立刻死亡";
        }
        String desc3 = String.valueOf(desc) + desc2;
        // With withName set, the name comes first and a newline separates it from the rest;
        // otherwise the text starts directly with the target line.
        if (withName) {
            desc3 = String.valueOf(this.name) + "\n" + desc3;
        }
        return desc3;
    }
}
