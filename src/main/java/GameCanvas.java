import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one screen: the state machine of menus and race screens, the frame loop, key
 * handling and painting.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static final int FRAME_MS = 85;
    public static int trackLength = 3;
    public static int selectedLaps = 3;

    public RaceGame midlet;
    public RaceScreens screens;
    public RaceView view;
    public boolean running = true;
    public int screenWidth;
    public int screenHeight;
    public int rightWorld;
    public Image[] segments = new Image[6];
    public String[] modelData = new String[]{"Azure Coast", "Red Valley", "Harbour Loop", "Pine Ridge", "Desert Sands", "Lakeside"};
    public Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public Font streaks = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public String weather = "Sunny";
    public int lineZ;
    public int sortedX;
    public int qualifyingRound;
    public boolean racing;
    public boolean soundOn = true;
    public int totalScore;
    public int place;
    public boolean accelerating;
    public boolean braking;
    public boolean roadSegment;
    public boolean roadY;
    public int crashState;
    public int raceStep;
    public int crashCount;
    public boolean crashFlag;
    public Image carSprite;
    public Image skyImage;
    public Image nightSkyImage;
    public Image mountainImage;
    public Image hillImage;
    public Image leftArrowImage;
    public Image rightArrowImage;

    public GameCanvas(RaceGame midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public void run()
    {
    }

    protected void paint(Graphics g)
    {
    }

    /**
     * Time in "m:ss.t" form, from ms.
     */
    public static String formatTime(long ms)
    {
        long tenths = ms / 100;
        long seconds = tenths / 10 % 60;
        return (tenths / 600) + ":" + (seconds < 10 ? "0" : "") + seconds + "." + (tenths % 10);
    }
}
