package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The map of one scene, read from /data/scene&lt;id&gt;.txt: its size, the cells that can be
 * walked, its background, weather, particles, music and script, and its actors.
 */
public class GameMap {
    public String id;
    /** Size in pixels. */
    public int width;
    public int height;
    public int cellSize;
    public int columns;
    public boolean[] blocked;
    public Image background;
    public byte weather;
    public int particleCount;
    public String music;
    public String script;
    public int startX;
    public int startY;
    public byte startDirection;
    /** The scene's actors (NPCs, objects and zone guards), in file order. */
    public Vector actors = new Vector();
    /** The enemy ids of each actor's encounter (empty for all but zone guards), beside actors. */
    public Vector encounters = new Vector();
    public Vector particles = new Vector();

    public GameMap(String id) {
        this.id = id;
        String[][] rows = GameCanvas.readTable("/data/scene" + id + ".txt");
        Vector cells = new Vector();
        for (int i = 0; i < rows.length; i++) {
            String[] f = rows[i];
            if (f[0].equals("map")) {
                cellSize = Integer.parseInt(f[1]);
                background = GameState.loadImage(f[2]);
                weather = Byte.parseByte(f[3]);
                particleCount = Integer.parseInt(f[4]);
                music = f[5];
                script = f[6];
            } else if (f[0].equals("start")) {
                startX = Integer.parseInt(f[1]);
                startY = Integer.parseInt(f[2]);
                startDirection = Byte.parseByte(f[3]);
            } else if (f[0].equals("row")) {
                cells.addElement(f[1]);
            } else if (f[0].equals("actor")) {
                ItemDef def = GameCanvas.objects[Integer.parseInt(f[1])];
                Actor actor = new Actor(actors.size(), def, Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                        Byte.parseByte(f[4]));
                actor.wanderRange = Integer.parseInt(f[5]);
                actor.label = f[6];
                actor.updateAttackArea();
                actors.addElement(actor);
                encounters.addElement(GameCanvas.readShorts(f[7]));
            }
        }
        columns = ((String) cells.elementAt(0)).length();
        width = columns * cellSize;
        height = cells.size() * cellSize;
        blocked = new boolean[columns * cells.size()];
        for (int r = 0; r < cells.size(); r++) {
            String line = (String) cells.elementAt(r);
            for (int c = 0; c < columns; c++) {
                blocked[r * columns + c] = line.charAt(c) == '#';
            }
        }
    }

    /** Whether the box lies inside the map and on walkable cells only. */
    public boolean isFree(int x, int y, int w, int h) {
        if (x < 0 || y < 0 || x + w > width || y + h > height) {
            return false;
        }
        for (int cy = y / cellSize; cy <= (y + h - 1) / cellSize; cy++) {
            for (int cx = x / cellSize; cx <= (x + w - 1) / cellSize; cx++) {
                if (blocked[cy * columns + cx]) {
                    return false;
                }
            }
        }
        return true;
    }
}
