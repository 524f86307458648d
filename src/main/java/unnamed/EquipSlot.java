package unnamed;

public class EquipSlot {

    public GameData bodyPart;
    
    public Sequence animation;
    
    public int layer;
    
    public EquipSlot(int partIndex, int animIndex, int priority) {
        bodyPart = GameCanvas.findBuff(partIndex);
        animation = GameCanvas.findMapData(animIndex);
        layer = priority;
    }
    
    public void setAnimation(int animIndex) {
        animation = GameCanvas.findMapData(animIndex);
    }

}
