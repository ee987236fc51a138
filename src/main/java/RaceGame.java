/*
 * The MIDlet's lifecycle methods create one GameCanvas, show it and run it on its own thread, and
 * stop that thread's loop when the program is destroyed. The canvas and screens read the key codes
 * and the two loading counters kept here, and keyName asks the canvas for a key's display name.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the program's start. It shows the GameCanvas full screen and starts its loop, and
 * holds the key bindings and the loading counters that the screens draw.
 */
public final class RaceGame extends MIDlet
{
    /**
     * Row indent step of the car setup menu.
     */
    public static int itemSpacing = 4;

    public GameCanvas canvas;
    /**
     * Key bindings, as key codes; 0 is a blank key. The defaults are the phone's arrows.
     */
    public int leftKey = -3;
    public int rightKey = -4;
    public int accelKey = -1;
    public int brakeKey = -2;
    /**
     * Start-up loading, drawn by drawSplashProgress.
     */
    public int currentStage;
    public int totalStages = 5;
    /**
     * Track loading, drawn by drawLoading.
     */
    public int loadProgress;
    public int loadTotal = 10;

    protected void startApp()
    {
        // startApp runs again whenever the program resumes from a pause, so the canvas and its
        // thread are made only the first time.
        if (canvas == null)
        {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        if (canvas != null)
        {
            // Clears the canvas's running flag; the canvas's own loop is left to read it.
            canvas.running = false;
        }
    }

    /**
     * Ends the program.
     */
    public void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * The key's name as the phone gives it, or "" for a blank key.
     */
    public String keyName(int code)
    {
        // A blank key gives "" here without asking the canvas.
        if (code == 0)
        {
            return "";
        }
        return canvas.getKeyName(code);
    }
}
