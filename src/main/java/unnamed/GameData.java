package unnamed;

/** An enemy type, as Combatant reads it. */
public class GameData {
    public String name;
    /** The battle .a2 name and its sheet images, under /action/. */
    public String spriteName;
    public String[] frameNames;
    public int hp;
    /** Attack min and max. */
    public int attackMin;
    public int attackMax;
    /** Magic attack min and max. */
    public int magicAttackMin;
    public int magicAttackMax;
    /** Physical and magic defence. */
    public int defense;
    public int magicDefense;
    /** Dodge, crit, stun and poison chances in percent. */
    public int dodge;
    public int crit;
    public int stun;
    public int poison;
    /** A boss: no level scaling, no instant kill. */
    public boolean boss;
    public int damageMultiplier;
    /** Growth per level: HP, attack, magic attack, magic defence, defence. */
    public int hpPerLevel;
    public int attackPerLevel;
    public int magicAttackPerLevel;
    public int magicDefensePerLevel;
    public int defensePerLevel;
    /** Rewards for beating one. */
    public int exp;
    public int gold;
    /** Potion ids and their drop chances in percent, in pairs. */
    public short[] drops;
    /** The level it is met at. */
    public int level;
}
