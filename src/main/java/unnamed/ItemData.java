package unnamed;

public class ItemData {

	/**
	 * 道具类型
	 */
	public short typeCode;

	/**
	 * 道具名字
	 */
	public String title;

	/**
	 * 道具附带信息
	 */
	public String subtitle;

	/**
	 * UI操作选项
	 */
	public String[] options;

	/**
	 * 图标路径
	 */
	public String iconPath;

	/**
	 * 选项标签
	 */
	public String[] optionLabels;

	/**
	 * 道具种类
	 */
	public byte category;

	/**
	 * 价格
	 */
	public short price;

	/**
	 * 攻击力加成
	 */
	public short power;

	/**
	 * 防御加成
	 */
	public short defense;

	/**
	 * 速度加成
	 */
	public short speed;

	/**
	 * 生命加成
	 */
	public short health;

	/**
	 * 法力加成
	 */
	public short mana;

	/**
	 * 所需等级
	 */
	public byte level;

	/**
	 * 道具作用范围
	 */
	public short range;

	/**
	 * 道具元素类型
	 */
	public byte element;

	/**
	 * 道具冷却
	 */
	public short cooldown;

	/**
	 * 道具持续时间
	 */
	public short duration;

	/**
	 * 道具稀有度
	 */
	public byte rarity;

	/**
	 * 道具重量
	 */
	public short weight;

	/**
	 * 道具堆叠上限
	 */
	public byte stackLimit;

	/**
	 * 道具属性标志
	 */
	public byte flags;

	/**
	 * 道具所需装备槽类型
	 */
	public byte slot;

	/**
	 * 道具品级
	 */
	public byte tier;

	/**
	 * 道具动画集
	 */
	public byte animationSet;

	/**
	 * 道具声音集
	 */
	public byte soundSet;

	/**
	 * 道具效果集
	 */
	public byte effectSet;

	/**
	 * 道具使用优先级
	 */
	public byte priority;

	/**
	 * 道具是否可见
	 */
	public byte visible;

	/**
	 * 生成概率表
	 */
	public short[][] spawnTable;
}
