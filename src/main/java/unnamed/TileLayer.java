/*
 * Holds per-entry data as parallel arrays, each sized to count in the constructor, so index i of
 * imageIndex, moduleIndex, transform, offsetX and offsetY all describe the same entry, along with
 * three Stats objects and a dirty flag that starts false.
 */
package unnamed;

public class TileLayer {

	public short count;
	public byte[] imageIndex;
	public short[] moduleIndex;
	public byte[] transform;
	public short[] offsetX;
	public short[] offsetY;
	public Stats bodyBox;
	public Stats secondaryList;
	public boolean dirty;
	public Stats hitBox;
	
	/**
	 * @param count 单元数量
	 */
	public TileLayer(short count) {
		this.count = count;
		this.imageIndex = new byte[count];
		this.moduleIndex = new short[count];
		this.transform = new byte[count];
		this.offsetX = new short[count];
		this.offsetY = new short[count];
		this.bodyBox = new Stats();
		this.secondaryList = new Stats();
		this.hitBox = new Stats();
		this.dirty = false;
	}
	
}
