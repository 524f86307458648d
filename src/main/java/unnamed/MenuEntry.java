/*
 * Wraps a UnitRecord as a menu entry displayed by its name.
 */
package unnamed;

public class MenuEntry {
	UnitRecord item;
	byte index;
	
	public MenuEntry(UnitRecord item){
		this.item = item;
		this.index = 0;
	}
	
	public String toString(){
		return this.item.name;
	}
}
