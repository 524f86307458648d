package unnamed;

/** Template of a map object or NPC, from which an Actor is made. */
public class ItemDef {
    /** 10 passive, 20, 30 wanderer, 40 zone guard; any other kind is a plain actor. */
    public int kind;
    public int baseRange;
    /** Greater than 0 makes the actor collidable. */
    public int collisionSize;
    /** The .a2 name under /action/. */
    public String spriteName;
    /** The sheet images of the sprite, under /action/. */
    public String[] frameNames;
}
