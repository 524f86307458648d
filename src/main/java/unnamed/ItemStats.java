package unnamed;

public class ItemStats {
	public String name;
	public String description;
	public short hp;
	public byte type;
	public byte slot;
	public byte rarity;
	public short level;
	public short attack;
	public short defense;
	public short speed;
	public int price;
	public byte icon;
	public short durability;
	public byte cost;
	public byte element;
	public byte[] payload;
	public boolean enabled;
	public short range;
	public byte flags;
	public short weight;
	public short accuracy;
	public short evasion;
	public byte sound;
	public byte status;
	public byte tier;
	public byte stackLimit;
	public short requiredLevel;
	public byte stage;
	public byte stun;
	public byte poison;
	public byte iconIndex;
	public byte[] shopIds;
	
	public String toString(){
		return this.name+"  "+this.price;
	}
}
