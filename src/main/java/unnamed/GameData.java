package unnamed;

/** An enemy type, as Combatant reads it. */
public class GameData {
    public String name;
    /** The battle .a2 name and its sheet images, under /action/. */
    public String title;
    public String[] texts;
    /** Base HP. */
    public int value;
    /** Attack min and max. */
    public int offsetY;
    public int extent;
    /** Magic attack min and max. */
    public int speed;
    public int power;
    /** Physical and magic defence. */
    public int delay;
    public int range;
    /** Dodge, crit, stun and poison chances in percent. */
    public int flagB;
    public int flagC;
    public int flagD;
    public int flagE;
    /** A boss: no level scaling, no instant kill. */
    public boolean enabled;
    /** Damage multiplier. */
    public int levelD;
    /** Growth per level: HP, attack, magic attack, magic defence, defence. */
    public int offsetX;
    public int kindA;
    public int kindC;
    public int flagA;
    public int kindB;
    /** Rewards for beating one. */
    public int exp;
    public int gold;
    /** Potion ids and their drop chances in percent, in pairs. */
    public short[] drops;
    /** The level it is met at. */
    public int level;
}
