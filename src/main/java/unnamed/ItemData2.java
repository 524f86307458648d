/*
 * Plain record for one item: name, quality, price, stat bonuses, HP and MP restore amounts, cure
 * and revive flags, and description, with toString returning the name. ItemTooltip.describe reads
 * its restore, bonus and cure fields to build display text.
 */
package unnamed;

public class ItemData2 {
    
    public short itemId;
    
    public String name;
    public byte quality;
    
    public short price;
    
    public byte[] effectData;
    public short bonusMaxHp;
    public short bonusMaxMp;
    public short hpRestoreFlat;
    public byte hpRestorePercent;
    public short mpRestoreFlat;
    public byte mpRestorePercent;
    public byte bonusAttack;
    public byte bonusDefense;
    public byte bonusMagicAttack;
    public byte bonusMagicDefense;
    public boolean cureStun;
    public boolean antidote;
    public boolean reserved1;
    public boolean revive;
    public boolean reserved2;
    public byte reserved3;
    public boolean battleOnly;
    public byte iconIndex;
    public byte[] shopIds;
    
    public String description;
    
    
    public String toString() {
        return name;
    }
}
