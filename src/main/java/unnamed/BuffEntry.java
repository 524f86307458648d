/*
 * BuffEntry tracks one upgradeable bonus defined by a MonsterTemplate: its current level, the cost
 * of the next level, and a status byte. The constructor copies the template's kind into status and
 * computes the level-0 cost. If the template has no drops list, it then sets status to 1.
 * checkRequirements checks each drop pair against levels in the shared GameCanvas.buffs array.
 * describe builds display text from the nonzero template fields, each scaled by the current level.
 */
package unnamed;

public class BuffEntry {

	//下一级强化所需的个数
	public int requirements;
	//对应 template
	MonsterTemplate template;
	//当前强化级别
	public short level;
	/**
	 * Starts as template.kind and becomes 1 once every prerequisite is met, or when there are
	 * none.
	 */
	public byte status;

	public BuffEntry(MonsterTemplate template) {
		this.template = template;
		this.status = this.template.kind;
		this.level = 0;
		this.updateCost();
		// Runs after the kind copy so that a template without drops overrides kind with 1.
		this.initStatus();
	}

	private void initStatus() {
		if (template.drops == null) {
			this.status = 1;
		}
	}

	public void updateCost() {
		// Cheap templates cost respawnTime plus four times level*respawnTime, so respawnTime 10 at
		// level 2 gives 10 + 80 = 90; all others cost a flat 2000. Only the constructor calls this
		// here, so the cost is recomputed only when a caller calls it again after changing level.
		if (template.hp < 16) {
			this.requirements =

					(template.respawnTime +
							(this.level * template.respawnTime)*4);
		} else {
			this.requirements = 2000;
		}

	}

	public void checkRequirements() {
		// Before buffs are loaded, status is left unchanged.
		if (GameCanvas.buffs == null) {
			return;
		}
		int metCount = 0;
		for (int i = 0; i < template.drops.length; i++) {
			// Each drops row is a pair: column 0 indexes nodeTemplates, whose id selects the buff
			// to check, and column 1 is the minimum level that buff must reach.
			int index = template.drops[i][0];
			int value = GameCanvas.nodeTemplates[index].id;
			if (GameCanvas.buffs[value].level >= template.drops[i][1]) {
				metCount++;
			}
		}
		// Every pair must be satisfied; an empty drops array gives 0 >= 0 and also sets status to
		// 1.
		if (metCount >= template.drops.length) {
			this.status = 1;
		}
	}

	public String describe() {

		//已达等级
		short m = this.level;
		// Only the displayed level is capped at template.count; the bonus amounts below still
		// multiply the uncapped level.
		if (m > template.count) {
			m = template.count;
		}

		// Bonus phrases are appended back to back with no separator between them.
		String li = "";

		// 物理减伤
		if (template.attack != 0) {
			li = li + "物理伤害减免" + this.level * template.attack;
		}
		// 全体物理追加
		if (template.defense != 0) {
			li = li + "全体最终物理追加伤害" + this.level * template.defense;
		}
		// 全体法术追加
		if (template.exp != 0) {
			li = li + "全体最终法术追加伤害" + this.level * template.exp;
		}
		// 全体药品恢复率
		if (template.speed != 0) {
			li = li + "全体药品恢复率" + this.level * template.speed + "%";
		}
		// 全体机率逃走成功
		if (template.element != 0) {
			li = li + "全体逃跑成功率" + this.level * template.element + "%";
		}
		// 全体释放技能消耗真气
		if (template.spriteSet != 0) {
			li = li + "全体释放技能消耗真气-" + this.level * template.spriteSet + "%";
		}
		// 全体機率中放毒术
		if (template.skillId != 0) {
			li = li + "全体技能中毒几率" + this.level * template.skillId + "%";
		}
		// 全体武器中毒机率
		if (template.level != 0) {
			li = li + "全体武器中毒几率 " + this.level * template.level + "%";
		}
		// 全体武器眩晕机率
		if (template.rank != 0) {
			li = li + "全体武器眩晕几率 " + this.level * template.rank + "%";
		}
		// 全体技能伤害
		if (template.aiType != 0) {
			li = li + "全体技能伤害 " + this.level * template.aiType + "%";
		}
		// 全体技能眩晕机率
		if (template.attackRange != 0) {
			li = li + "全体技能眩晕几率 " + this.level * template.attackRange + "%";
		}
		// 全体铸币获得
		if (template.magicDefense != 0) {
			li = li + "全体金钱获得 " + this.level * template.magicDefense + "%";
		}
		// 全体经验获得
		if (template.magicAttack != 0) {
			li = li + "全体经验获得 " + this.level * template.magicAttack + "%";
		}
		// 全体一击必杀		
		if (template.height != 0) {
			li = li + "全体一击必杀几率 " + this.level * template.height + "%";
		}
		// 体躯杀攻击力提高
		if (template.dropRate != 0) {
			li = li + "体必杀攻击力提高 " + this.level * template.dropRate + "倍";
		}
		// 全体异常抗性
		if (template.flags != 0) {
			li = li + "全体异常抗性 " + this.level * template.flags + "%";
		}
		// 生命上限
		if (template.gold != 0) {
			li = li + "生命上限 " + this.level * template.gold;
		}
		// 真气上限
		if (template.maxHp != 0) {
			li = li + "真气上限 " + this.level * template.maxHp;
		}
		// 攻击上限
		if (template.maxMp != 0) {
			li = li + "攻击上限 " + this.level * template.maxMp;
		}
		// 防御上限
		if (template.mp != 0) {
			li = li + "防御上限 " + this.level * template.mp;
		}
		// 魔攻上限
		if (template.magicAttackBonus != 0) {
			li = li + "魔攻上限 " + this.level * template.magicAttackBonus;
		}
		// 魔防上限
		if (template.magicDefenseBonus != 0) {
			li = li + "魔防上限 " + this.level * template.magicDefenseBonus;
		}
		// 暴击几率
		if (template.groupId != 0) {
			li = li + "暴击几率 " + this.level * template.groupId + "%";
		}
		// 闪避几率
		if (template.tier != 0) {
			li = li + "闪避几率 " + this.level * template.tier + "%";
		}

		String text = template.name + "（" + m + "级）" + "\n";
		text += li + "\n";
		text += template.description + "\n";
		// The remaining-level count goes negative if level has passed template.count.
		return text + "可提升" + (template.count - this.level) + "级";
	}

}
