/*
 * Ties an enemy entry and an animation sequence, both found by index through GameCanvas, to a
 * layer value; setAnimation replaces only the sequence.
 */
package unnamed;

public class EquipSlot {

    public GameData enemyType;
    
    public Sequence animation;
    
    public int layer;
    
    public EquipSlot(int typeIndex, int animIndex, int priority) {
        enemyType = GameCanvas.findEnemy(typeIndex);
        animation = GameCanvas.findSequence(animIndex);
        layer = priority;
    }
    
    public void setAnimation(int animIndex) {
        animation = GameCanvas.findSequence(animIndex);
    }

}
