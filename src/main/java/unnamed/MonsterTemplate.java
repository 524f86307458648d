/*
 * Data holder for one monster type: identity, size, level, behaviour codes, combat stats, rewards,
 * drops and description. It has no constructor or methods, so every field keeps Java's default of
 * 0 or null until assigned, and the byte and short types cap the ranges, for example level at 127.
 */
package unnamed;

// 怪物模板
public class MonsterTemplate {
    
    public short id;
    
    public String name;
    public byte width;
    public byte height;
    
    public byte level;
    public byte moveType;
    public byte element;
    public byte attackRange;
    public byte spriteSet;
    public byte groupId;
    public byte aiType;
    public byte flags;
    public byte sound;
    public byte tier;
    
    public byte rank;
    public byte speed;
    public byte count;
    
    public short maxHp;
    public short maxMp;
    public short hp;
    public short mp;
    public short attack;
    public short defense;
    public byte magicAttack;
    public byte magicDefense;
    
    public short exp;
    public short gold;
    
    public short skillId;
    
    public short[][] drops;
    
    public byte dropRate;
    
    public String description;
    
    public short respawnTime;
    
    public byte kind;
    public short magicAttackBonus;
    public short magicDefenseBonus;
    public byte iconIndex;
    
}
