package unnamed;

public class TileLayer {

	public short count;
	public byte[] cellType;
	public short[] cellHeight;
	public byte[] cellFlag;
	public short[] cellValue;
	public short[] cellOffset;
	public Stats primaryList;
	public Stats secondaryList;
	public boolean dirty;
	public Stats tertiaryList;
	
	/**
	 * @param count 单元数量
	 */
	public TileLayer(short count) {
		this.count = count;
		this.cellType = new byte[count];
		this.cellHeight = new short[count];
		this.cellFlag = new byte[count];
		this.cellValue = new short[count];
		this.cellOffset = new short[count];
		this.primaryList = new Stats();
		this.secondaryList = new Stats();
		this.tertiaryList = new Stats();
		this.dirty = false;
	}
	
}
