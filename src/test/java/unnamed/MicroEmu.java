/*
 * Starts MicroEmulator once per JVM with no window, so game classes can run under plain JUnit.
 * init builds a 240x320 resizable device with memory-backed record stores, through Common and
 * HeadlessContext. It then makes an empty MIDlet the current one. The init method is synchronized
 * and returns at once when DeviceFactory already has a device, so every test class can call it
 * from @BeforeClass.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator set up once per JVM without a window: a 240x320 device, RMS in memory. */
public final class MicroEmu {
    /** The current MIDlet (a strong reference: the bridge keeps contexts in a WeakHashMap). */
    public static MIDlet host;

    private MicroEmu() {
    }

    public static synchronized void init() {
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        // Set before Common and the J2SE device, display and font classes are created.
        System.setProperty("java.awt.headless", "true");
        // "--rms memory" keeps record stores in memory, and the device size matches GameTest's
        // 240x320 screen image.
        ArrayList<Object> params = new ArrayList<Object>(Arrays.asList((Object[]) new String[] {
            "--rms", "memory", "--resizableDevice", "240", "320"}));
        Common common = new Common(new HeadlessContext());
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        // Its lifecycle methods do nothing, since it exists only to be the bridge's current
        // MIDlet.
        host = new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
        MIDletBridge.setCurrentMIDlet(host);
    }

    static final class HeadlessContext implements EmulatorContext {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        /**
         * A name without a leading slash resolves inside package unnamed, relative to MicroEmu's
         * class.
         */
        public InputStream getResourceAsStream(String name) {
            return MicroEmu.class.getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            return false;
        }
    }
}
