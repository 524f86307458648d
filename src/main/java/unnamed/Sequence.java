package unnamed;

/** What an enemy entry (EquipSlot.animation) names besides its type; nothing reads it yet. */
public class Sequence {
}
