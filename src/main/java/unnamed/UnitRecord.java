/*
 * Holds a unit's name, texts, numeric fields and several short arrays; toString returns just the
 * name.
 */
package unnamed;

public class UnitRecord
{
	public short		id;
	public String		name;
	public String		text;
	public boolean		enabled;
	public byte			kind;
	public short[]	levels;
	public short[]	costs;
	public short	range;
	public short		power;
	public short[] ranks;
	public short[] hits;
	public short[] mana;
	public short[] speeds;
	public String		description = "";

	public String toString()
	{
		return name;
	}
}
