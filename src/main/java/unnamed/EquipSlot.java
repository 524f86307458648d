package unnamed;

public class EquipSlot {

    public GameData bodyPart;
    
    public Sequence animation;
    
    public int layer;
    
    public EquipSlot(int partIndex, int animIndex, int priority) {
        bodyPart = Assets.findBuff(partIndex);
        animation = Assets.findMapData(animIndex);
        layer = priority;
    }
    
    public void setAnimation(int animIndex) {
        animation = Assets.findMapData(animIndex);
    }

}
