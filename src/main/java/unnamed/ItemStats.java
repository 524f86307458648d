/*
 * Plain holder for one item's stats: name, price, level requirement, attack and magic ranges,
 * defense, and status-effect chances, all public with no validation. toString shows the name, two
 * spaces, then the price.
 */
package unnamed;

public class ItemStats {
	public String name;
	public String description;
	public short mp;
	public byte type;
	public byte slot;
	public byte rarity;
	public short level;
	public short attack;
	public short hp;
	public short attackMin;
	public int price;
	public byte icon;
	public short magicDefense;
	public byte dodge;
	public byte element;
	public byte[] payload;
	public boolean enabled;
	public short magicAttackMin;
	public byte flags;
	public short magicAttackMax;
	public short attackMax;
	public short defense;
	public byte sound;
	public byte status;
	public byte tier;
	public byte crit;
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
