/*
 * Holds a rectangle's position and size; the copy constructor copies all four fields from another
 * instance.
 */
package unnamed;

public class Stats {
    
    public int x;
    
    public int y;
    
    public int width;
    
    public int height;
    
    
    public Stats() {
	
    }
    
    public Stats(Stats src) {
	x = src.x;
	y = src.y;
	width = src.width;
	height = src.height;
    }
}
