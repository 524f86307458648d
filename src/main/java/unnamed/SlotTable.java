/*
 * Groups parallel per-slot arrays, all sized by count and all zero or false at creation, with a
 * dirty flag that starts false.
 */
package unnamed;

public class SlotTable
{
	public short	count;
	public short[]	starts;
	public short[]	ends;
	public short[]	lengths;
	public boolean[]	visited;
	public boolean[]	marked;
	public boolean	dirty;

	public SlotTable(short count)
	{
		this.count = count;
		this.starts = new short[count];
		this.ends = new short[count];
		this.lengths = new short[count];
		this.visited = new boolean[count];
		this.marked = new boolean[count];
		this.dirty = false;
	}
}
