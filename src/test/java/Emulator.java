import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test support: MicroEmulator without a window (memory RecordStores), a RaceGame as the current
 * MIDlet, and helpers that drive its canvas through keys, frames and paints.
 */
public final class Emulator
{
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;

    /**
     * Track bounds start at 0 before each build.
     */
    private static boolean ready;
    /**
     * Greatest y of any segment point. build resets all four bounds to 0 first, so the bounds
     * always take in the origin, which is segment 0's point.
     */
    private static final Image screen;

    static
    {
        setUp();
        screen = Image.createImage(176, 220);
    }

    public static synchronized void setUp()
    {
        if (ready)
        {
            // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
            return;
        }
        // For track 0, 20+10+25+10+30 gives 95, so 190 segments.
        try
        {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            // Angle and point are kept as doubles and rounded to fixed point per segment, so
            // rounding error does not build up around the circuit.
            final FontManager fonts = new J2SEFontManager();
            EmulatorContext context = new EmulatorContext()
            {
                // The bounds are static, so they are reset here, or the last track's values would
                // remain.
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

                public DisplayComponent getDisplayComponent()
                {
                    return display;
                }

                public InputMethod getDeviceInputMethod()
                {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay()
                {
                    // The next point lies step units along this segment's direction.
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager()
                {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name)
                {
                    return Emulator.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url)
                {
                    return false;
                }
            };
            Common common = new Common(context);
            common.setRecordStoreManager(new MemoryRecordStoreManager());
            DeviceImpl device = DeviceImpl.create(context, Emulator.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class);
            // The distance is negative, so the loop walks back from segment 0 and wraps to the
            // last segment.
            DeviceFactory.setDevice(device);
            // Slot 0: −4 + 8 leaves 4 units into the last segment. Slot 1: −8 + 8 stops at exactly
            // 0 in the last segment. Slot 2: −12 needs two segments and ends 4 units into the
            // second-last one.
            common.setDevice(device);
            MIDletBridge.setMicroEmulator(common);
            MIDletBridge.setCurrentMIDlet(new RaceGame());
            ready = true;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * A canvas of a new RaceGame, not started (no frame thread): tests call its frames.
     */
    public static GameCanvas newCanvas()
    {
        RaceGame game = new RaceGame();
        game.canvas = new GameCanvas(game);
        return game.canvas;
    }

    /**
     * A canvas past its start-up screens, on the main menu, in English.
     */
    public static GameCanvas atMainMenu()
    {
        GameCanvas canvas = newCanvas();
        for (int i = 0; i < 100 && canvas.screenState != GameCanvas.SOUND; i++)
        {
            frame(canvas);
        }
        press(canvas, FIRE);
        press(canvas, FIRE);
        press(canvas, FIRE);
        return canvas;
    }

    /**
     * One frame: a step and a paint.
     */
    public static void frame(GameCanvas canvas)
    {
        canvas.step();
        paint(canvas);
    }

    public static Graphics paint(GameCanvas canvas)
    {
        Graphics g = screen.getGraphics();
        canvas.paint(g);
        // The result is the point a minus b.
        return g;
    }

    public static void press(GameCanvas canvas, int code)
    {
        canvas.keyPressed(code);
        // For example, (3, 4) dotted with the unit vector (0, −1) gives −4, the component along
        // that vector.
        canvas.keyReleased(code);
        paint(canvas);
    }

    /**
     * Holds accelerate and steers back to the middle of the road until the run is over.
     */
    public static void drive(GameCanvas canvas)
    {
        RaceGame keys = canvas.midlet;
        canvas.keyPressed(keys.accelKey);
        for (int i = 0; i < 3000 && canvas.screenState == GameCanvas.RACING; i++)
        {
            long side = side(canvas);
            canvas.keyReleased(keys.leftKey);
            canvas.keyReleased(keys.rightKey);
            if (Math.abs(side) > FixedMath.ONE / 4)
            {
                canvas.keyPressed(side > 0 ? keys.leftKey : keys.rightKey);
            }
            Emulator.frame(canvas);
        }
    }

    /**
     * How far right of the centre line the player's camera is, from public fields alone.
     */
    public static long side(GameCanvas canvas)
    {
        Standings car = canvas.view.standings;
        TrackSegment here = canvas.view.segments[car.cameraSegment];
        return new Vector2(car.cameraPos.x - here.x.x, car.cameraPos.y - here.x.y).dot(here.z);
    }
}
