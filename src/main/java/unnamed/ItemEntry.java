/*
 * Pairs an ItemStats entry with a count; toString shows the name and the count's absolute value,
 * so -3 and 3 both display ×3, and getDescription forwards the entry's description.
 */
package unnamed;

public class ItemEntry {
    
    public ItemStats entry;
    
    public int count;
    
    
    public ItemEntry(ItemStats entry, int count) {
        this.entry = entry;
        this.count = count;
    }
    
    
    public String toString() {
        int countDisplay;
        if (count < 0)
            countDisplay = -count;
        else
            countDisplay = count;
        
        return entry.name + "  ×" + countDisplay;
    }
    
    
    public String getDescription() {
        return entry.description;
    }
}
