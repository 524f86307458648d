/*
 * Keeps counted stacks of items in item slots and of effects in effect slots, each slot being a
 * Vector of entry objects. Items are filed by quality and kept in ascending item id order; effects
 * are filed by type, matched by level and kept in arrival order. A negative amount takes from an
 * existing stack, and the stack is dropped once its count reaches zero. Both kinds of stack can be
 * flattened into int pairs: id and count for items, level and count for effects.
 */
package unnamed;

import java.util.Vector;

public class Inventory
{
	/**
	 * Never below zero, because addTotal clamps a negative result to 0 before returning it.
	 */
	public int	total = 0;
	/**
	 * There is a single slot, so only items whose quality is 0 can be filed without an index
	 * error.
	 */
	public	Vector[]	itemSlots = new Vector[1];
	public	Vector[]	effectSlots;

	public Inventory()
	{
		for (int i = 0; i < itemSlots.length; i++)
		itemSlots[i] = new Vector();
		// Eight slots, so effect types run from 0 to 7.
		this.effectSlots = new Vector[8];
		for (int i = 0; i < effectSlots.length; i++)
		effectSlots[i] = new Vector();
	}

	public int addTotal(int amount)
	{
		total += amount;
		if (total < 0)
		total = 0;
		return total;
	}

	public int addItem(ItemData2 item, int amount)
	{
		if (item == null)
		return 0;
		if (amount == 0)
		return 0;
		boolean found = false;
		byte slot = item.quality;
		int insertAt = 0;
		for (int i = 0; i < itemSlots[slot].size(); i++)
		{
			ItemTooltip itemTooltip;
			itemTooltip = (ItemTooltip) itemSlots[slot]
			        .elementAt(i);
			// For a matching stack, amount is added, or taken when negative, and the new count is
			// returned; the return is 0 when the stack emptied and was removed.
			if (itemTooltip.item.itemId == item.itemId)
			{
				itemTooltip.count += amount;
				if (itemTooltip.count <= 0)
				{
					itemSlots[slot].removeElementAt(i);
					return 0;
				}
				found = true;
				return itemTooltip.count;
			}
		}
		// keep the slot sorted by item id
		for (int i = 0; i < itemSlots[slot].size(); i++)
		{
			ItemTooltip itemTooltip;
			itemTooltip = (ItemTooltip) itemSlots[slot]
			        .elementAt(i);
			// insertAt ends at the first entry with a larger id, or -1 when none is larger; e.g.
			// with ids 3 and 7, adding 5 gives 1 and adding 9 gives -1, while an empty slot leaves
			// it at 0.
			if (item.itemId < itemTooltip.item.itemId)
			{
				insertAt = i;
				break;
			}
			insertAt = -1;
		}
		// A negative amount for an item that is not held changes nothing and returns 0.
		if (amount > 0 && !found)
		{
			if (insertAt != -1)
			itemSlots[slot].insertElementAt(
			        new ItemTooltip(item, amount), insertAt);
			else
			itemSlots[slot]
			        .addElement(new ItemTooltip(item, amount));
			return amount;
		}
		return 0;
	}

	public int getItemCount(ItemData2 item)
	{
		// Returns 0 when the item is not held.
		byte slot = item.quality;
		int result = 0;
		for (int i = 0; i < itemSlots[slot].size(); i++)
		{
			ItemTooltip itemTooltip;
			itemTooltip = (ItemTooltip) itemSlots[slot]
			        .elementAt(i);
			if (itemTooltip.item.itemId == item.itemId)
			return itemTooltip.count;
		}
		return result;
	}

	public Vector getEffects(byte type)
	{
		// Returns a new Vector with the same entry objects, so adding to or removing from it
		// leaves the slot untouched, though the entries themselves are shared.
		Vector vector = new Vector();
		for (int i = 0; i < effectSlots[type].size(); i++)
		vector.addElement(effectSlots[type].elementAt(i));
		return vector;
	}

	public int[] toItemArray()
	{
		int size = 0;
		ItemTooltip itemTooltip;
		for (int i = 0; i < itemSlots.length; i++)
		size += itemSlots[i].size();
		// Null rather than an empty array when nothing is held.
		if (size == 0)
		return (int[]) null;
		// Two ints per stack, id then count, slot by slot in stored order; e.g. stacks (3,2) and
		// (7,1) give [3,2,7,1].
		int[] ints = new int[size * 2];
		int pos = 0;
		for (int slot = 0; slot < itemSlots.length; slot++)
		{
			for (int i = 0; i < itemSlots[slot].size();
					i++)
			{
				itemTooltip = (ItemTooltip) itemSlots[slot]
				        .elementAt(i);
				ints[pos] = itemTooltip.item.itemId;
				pos++;
				ints[pos] = itemTooltip.count;
				pos++;
			}
		}
		return ints;
	}

	public int[] toEffectArray()
	{
		int size = 0;
		ItemEntry itemEntry;
		for (int i = 0; i < effectSlots.length; i++)
		size += effectSlots[i].size();
		if (size == 0)
		return (int[]) null;
		int[] ints = new int[size * 2];
		int pos = 0;
		for (int slot = 0; slot < effectSlots.length; slot++)
		{
			for (int i = 0; i < effectSlots[slot].size();
					i++)
			{
				itemEntry = (ItemEntry) effectSlots[slot]
				        .elementAt(i);
				// Level then count per effect, in type order and then arrival order.
				ints[pos] = itemEntry.entry.level;
				pos++;
				ints[pos] = itemEntry.count;
				pos++;
			}
		}
		return ints;
	}

	public int addEffect(ItemStats item, int amount)
	{
		if (item == null)
		return 0;
		if (amount == 0)
		return 0;
		boolean found = false;
		byte slot = item.type;
		for (int i = 0; i < effectSlots[slot].size(); i++)
		{
			ItemEntry itemEntry;
			itemEntry = (ItemEntry) effectSlots[slot]
			        .elementAt(i);
			// Effects of one type are told apart only by level, and a new level is appended rather
			// than sorted in.
			if (itemEntry.entry.level == item.level)
			{
				itemEntry.count += amount;
				if (itemEntry.count <= 0)
				{
					effectSlots[slot].removeElementAt(i);
					return 0;
				}
				found = true;
				return itemEntry.count;
			}
		}
		if (amount > 0 && !found)
		{
			effectSlots[slot].addElement(new ItemEntry(item, amount));
			return amount;
		}
		return 0;
	}

	public int getEffectCount(ItemStats item)
	{
		int result = 0;
		byte slot = item.type;
		for (int i = 0; i < effectSlots[slot].size(); i++)
		{
			ItemEntry itemEntry;
			itemEntry = (ItemEntry) effectSlots[slot]
			        .elementAt(i);
			if (itemEntry.entry.level == item.level)
			return itemEntry.count;
		}
		return result;
	}
}
