package unnamed;

/**
 * Stand-in: the scripts' own encoding is not reproduced here. decode hands the bytes back
 * unchanged, so the script files ship as plain writeUTF lines.
 */
public class ByteCodec {
    public static byte[] decode(byte[] data) {
        return data;
    }
}
