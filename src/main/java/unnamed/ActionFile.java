package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation file (.a2): image regions (modules), frames built of parts that each draw one
 * module, and sequences of frames. Layout, big-endian:
 * short width, short height, short moduleCount, moduleCount x {short x, y, w, h},
 * short frameTotal, frameTotal x {short partCount, partCount x {byte image, short module,
 * byte transform, short dx, short dy}, 4 short body box, 4 short attack box, 4 short hit box},
 * short sequenceTotal, sequenceTotal x {short count, count x {short frame, short dx, short dy,
 * byte flags (1 hit frame, 2 marked)}}.
 */
public class ActionFile {

    /**
     * Sprite transform after a horizontal mirror, indexed by Sprite.TRANS_* value.
     */
    private static final int[] MIRRORED = { 2, 3, 0, 1, 5, 4, 7, 6 };

    /** Nominal width, also the axis frames are mirrored about. */
    public int width;
    /** Nominal height. */
    public int height;
    /** Number of sequences. */
    public int frameCount;
    /** The sequences. */
    public SlotTable[] frames;
    /** The frames, indexed by SlotTable.starts. */
    public TileLayer[] actions;

    private Image[] images;
    private short[] moduleX;
    private short[] moduleY;
    private short[] moduleW;
    private short[] moduleH;

    public static ActionFile loadFromResource(String path, Image[] images) {
        try {
            return load(GraphicsUtil.readAllBytes(ActionFile.class.getResourceAsStream(path)), images);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ActionFile load(byte[] data, Image[] images) {
        ActionFile file = new ActionFile();
        file.images = images;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            file.width = in.readShort();
            file.height = in.readShort();
            short moduleCount = in.readShort();
            file.moduleX = new short[moduleCount];
            file.moduleY = new short[moduleCount];
            file.moduleW = new short[moduleCount];
            file.moduleH = new short[moduleCount];
            for (int i = 0; i < moduleCount; i++) {
                file.moduleX[i] = in.readShort();
                file.moduleY[i] = in.readShort();
                file.moduleW[i] = in.readShort();
                file.moduleH[i] = in.readShort();
            }
            file.actions = new TileLayer[in.readShort()];
            for (int i = 0; i < file.actions.length; i++) {
                TileLayer frame = new TileLayer(in.readShort());
                for (int k = 0; k < frame.count; k++) {
                    frame.imageIndex[k] = in.readByte();
                    frame.moduleIndex[k] = in.readShort();
                    frame.transform[k] = in.readByte();
                    frame.offsetX[k] = in.readShort();
                    frame.offsetY[k] = in.readShort();
                }
                readBox(in, frame.bodyBox);
                readBox(in, frame.secondaryList);
                readBox(in, frame.hitBox);
                file.actions[i] = frame;
            }
            file.frameCount = in.readShort();
            file.frames = new SlotTable[file.frameCount];
            for (int i = 0; i < file.frameCount; i++) {
                SlotTable sequence = new SlotTable(in.readShort());
                for (int k = 0; k < sequence.count; k++) {
                    sequence.starts[k] = in.readShort();
                    sequence.ends[k] = in.readShort();
                    sequence.lengths[k] = in.readShort();
                    byte flags = in.readByte();
                    sequence.visited[k] = (flags & 1) != 0;
                    sequence.marked[k] = (flags & 2) != 0;
                }
                file.frames[i] = sequence;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private static void readBox(DataInputStream in, Stats box) throws IOException {
        box.x = in.readShort();
        box.y = in.readShort();
        box.width = in.readShort();
        box.height = in.readShort();
    }

    /**
     * Draws every part of the frame at (x + dx, y + dy). Flipped, a part goes to
     * x + width - dx - its drawn width and its transform is mirrored. Each part sets the clip
     * to its own rectangle; callers restore theirs.
     */
    public void paintAction(Graphics g, TileLayer frame, int x, int y, boolean flip) {
        for (int k = 0; k < frame.count; k++) {
            int module = frame.moduleIndex[k];
            int transform = frame.transform[k];
            int px = x + frame.offsetX[k];
            if (flip) {
                int drawnWidth = transform < 4 ? moduleW[module] : moduleH[module];
                px = x + width - frame.offsetX[k] - drawnWidth;
                transform = MIRRORED[transform];
            }
            GraphicsUtil.drawRegion(g, images[frame.imageIndex[k]], moduleX[module], moduleY[module], moduleW[module],
                    moduleH[module], transform, px, y + frame.offsetY[k]);
        }
    }

    /**
     * Draws step tick of sequence seq, wrapping tick over the sequence length.
     */
    public void paintFrameCyclic(Graphics g, int seq, int tick, int x, int y, boolean flip) {
        SlotTable sequence = frames[seq];
        paintAction(g, actions[sequence.starts[tick % sequence.count]], x, y, flip);
    }

    public Stats getBodyBox(TileLayer frame, boolean flip) {
        return box(frame.bodyBox, flip);
    }

    public Stats getHitBox(TileLayer frame, boolean flip) {
        return box(frame.hitBox, flip);
    }

    /**
     * The box itself, or a copy mirrored about width when flip is set.
     */
    private Stats box(Stats box, boolean flip) {
        if (!flip) {
            return box;
        }
        Stats mirrored = new Stats(box);
        mirrored.x = width - box.x - box.width;
        return mirrored;
    }

    /**
     * Width of the body box of the first frame of sequence seq, the advance of an inline icon. An id
     * past the last sequence reads sequence 0, as TextWrapper draws it.
     */
    public int getFrameWidthAt(int seq) {
        if (seq >= frameCount) {
            seq = 0;
        }
        return actions[frames[seq].starts[0]].bodyBox.width;
    }
}
