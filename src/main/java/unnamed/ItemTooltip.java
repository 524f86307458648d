/*
 * Pairs an ItemData2 with a count and builds display text from its fields. toString shows the name
 * and the absolute count, so a count of -2 prints as ×2.
 */
package unnamed;

public class ItemTooltip {
    
    public ItemData2 item;
    
    public int count;
    
    
    public ItemTooltip(ItemData2 item, int count) {
        this.item = item;
        this.count = count;
    }
    
    
    public String toString() {
        int num;
        if (count < 0)
            num = -count;
        else
            num = count;
        return item.name + "  ×" + num;
    }
    
    
    /**
     * 显示效果、描述内容
     */
    public String describe() {
        // Builds newline-separated lines starting with the name. Each restore line merges the
        // percent and flat parts when both are positive: hpRestorePercent 10 with hpRestoreFlat 50
        // gives 生命恢复10%+50点, while zero or negative values add no line.
        String description = item.name;
        if (item.hpRestorePercent > 0 && item.hpRestoreFlat > 0)
            description += "\n生命恢复" + item.hpRestorePercent + "%" + "+" + item.hpRestoreFlat + "点";
        else if (item.hpRestorePercent > 0)
            description += "\n生命恢复" + item.hpRestorePercent + "%";
        else if (item.hpRestoreFlat > 0)
            description += "\n生命恢复" + item.hpRestoreFlat + "点";
            
        if (item.mpRestorePercent > 0 && item.mpRestoreFlat > 0)
            description += "\n真气恢复" + item.mpRestorePercent + "%" + "+" + item.mpRestoreFlat + "点";
        else if (item.mpRestorePercent > 0)
            description += "\n真气恢复" + item.mpRestorePercent + "%";
        else if (item.mpRestoreFlat > 0)
            description += "\n真气恢复" + item.mpRestoreFlat + "点";
            
        // Bonuses and then cures follow in a fixed order, one line each, added only when the value
        // is positive or the flag is set.
        if (item.bonusMaxHp > 0)
            description += "\n提升生命最大值" + item.bonusMaxHp + "点";
        if (item.bonusMaxMp > 0)
            description += "\n提升真气最大值" + item.bonusMaxMp + "点";
        if (item.bonusAttack > 0)
            description += "\n提升攻击" + item.bonusAttack + "点";
        if (item.bonusDefense > 0)
            description += "\n提升防御" + item.bonusDefense + "点";
        if (item.bonusMagicAttack > 0)
            description += "\n提升法术攻击" + item.bonusMagicAttack + "点";
        if (item.bonusMagicDefense > 0)
            description += "\n提升法术防御" + item.bonusMagicDefense + "点";
        if (item.antidote)
            description += "\n解毒";
        if (item.cureStun)
            description += "\n解眩晕";
        if (item.revive)
            description += "\n复活";
            
        // The free-text description is always appended last, so an item with no effects still
        // yields its name, a newline and the description.
        return description + "\n" + item.description;
    }
}
