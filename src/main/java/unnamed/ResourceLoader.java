/*
 * Reads a packed resource file from the jar into memory once and serves its entries by name. The
 * file is an int entry count followed, for each entry, by a UTF name, an int byte length and the
 * bytes. getBytes returns the stored array itself, getImage decodes a new Image from it on every
 * call, and both return null for unknown names.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// jar游戏资源读取类
public class ResourceLoader {
    
    private Hashtable resources = new Hashtable();
    
    // 从资源文件加载
    public ResourceLoader(String path) {
        InputStream in = null;
        DataInputStream dis = null;
        
        try {            
            in = getClass().getResourceAsStream(path);            
            dis = new DataInputStream(in);
            
            // Any read failure, including a missing resource whose null stream fails on the first
            // read, is only printed, and entries read before it stay available. A repeated name
            // replaces the earlier entry.
            int resourceCount = dis.readInt();
            
            for (int i = 0; i < resourceCount; i++) {
                String name = dis.readUTF();
                int length = dis.readInt();
                
                byte[] buf = new byte[length];
                dis.readFully(buf, 0, length);
                
                resources.put(name, buf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public byte[] getBytes(String name) {
        if (resources.containsKey(name)) {
            Object obj = resources.get(name);
            
            return (byte[]) obj;
        } else {
            return null;
        }
    }
    
    public Image getImage(String name) {
        if (resources.containsKey(name)) {
            Object obj = resources.get(name);
            
            byte[] buf = (byte[]) obj;
            return Image.createImage(buf, 0, buf.length);
        } else {
            return null;
        }
    }
}
