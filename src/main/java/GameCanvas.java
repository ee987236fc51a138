/*
 * Runs the whole game on one Canvas: a thread in run calls step and repaints every FRAME_MS. step
 * advances the states that move on their own (the logo timer, staged start-up loading, staged
 * track loading and race frames), while key presses feed the held race keys during RACING and
 * menuKey otherwise. screenState picks both what step does and what drawState paints, and go is
 * where every change of state happens, resetting the shared RaceScreens selection and scroll.
 * step, paint and the key handlers are synchronized on the canvas, so a frame's update never
 * interleaves with a key or a paint. A championship goes from name entry through laps, track
 * intro, weather and car setup to two qualifying runs, the race, three results screens, then the
 * next track.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The game's one screen: the state machine of menus and race screens, the frame loop, key
 * handling and painting. screenState is the current state and previousState the state it was
 * entered from.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Frame period in ms: run paces the loop by it, raceFrame adds exactly this to raceTime
     * whatever the real time, and Car.placeOnGrid uses it to turn a lap time into distance a
     * frame.
     */
    public static final int FRAME_MS = 85;

    public static final int MAIN_MENU = 0;
    public static final int LOGO = 1;
    public static final int SPLASH = 2;
    public static final int SOUND = 3;
    public static final int LANGUAGE = 4;
    public static final int INTRO = 5;
    public static final int NAME_ENTRY = 6;
    public static final int LAP_COUNT = 7;
    public static final int CHAMPIONSHIP_RECORDS = 8;
    public static final int TRACK_RECORDS = 9;
    public static final int OPTIONS = 10;
    public static final int KEY_SETUP = 13;
    public static final int WEATHER_OPTION = 14;
    public static final int HELP = 15;
    public static final int ABOUT = 16;
    public static final int CONFIRM_EXIT = 17;
    public static final int NO_SAVED_GAME = 18;
    public static final int TRACK_INTRO = 20;
    public static final int TRACK_WEATHER = 21;
    /**
     * The car setup menu; it and the main menu are the states a fresh qualifying starts from.
     */
    public static final int CAR_SETUP = 30;
    /**
     * TIRES to BRAKES must stay consecutive and in the setup rows' order, because CAR_SETUP enters
     * TIRES + selectedRow.
     */
    public static final int TIRES = 31;
    public static final int GEARS = 32;
    public static final int SUSPENSION = 33;
    public static final int BRAKES = 34;
    public static final int QUALIFYING = 40;
    public static final int LOADING = 41;
    public static final int RACING = 42;
    public static final int QUALIFYING_RESULTS = 43;
    /**
     * RACE_RESULTS, RACE_STANDINGS and CHAMPIONSHIP must stay consecutive: resultsDone moves on
     * with screenState + 1.
     */
    public static final int RACE_RESULTS = 44;
    public static final int RACE_STANDINGS = 45;
    public static final int CHAMPIONSHIP = 46;

    /**
     * Item 0 is the title, so the selectable rows are the items after it and selectedIndex 0 means
     * New Game; menuKey passes length - 1 as the row count.
     */
    public static final String[] MAIN_MENU_ITEMS = {"Main Menu", "New Game", "Resume Game", "Records", "Game Options", "Help", "About", "Exit"};
    /**
     * Same layout: selectedIndex 0 is Sound.
     */
    public static final String[] OPTIONS_ITEMS = {"Game Options", "Sound", "Language", "Key Setup", "Weather", "Main Menu"};
    /**
     * weather holds one of these; menuKey cycles through them in this order, and loadTrackStep
     * turns Cloudy into nightMode and Drizzle into wetRoad.
     */
    public static final String[] WEATHERS = {"Sunny", "Cloudy", "Drizzle"};
    public static final String[] TIRE_NAMES = {"Soft", "Medium", "Hard"};
    public static final int MIN_LAPS = 1;
    public static final int MAX_LAPS = 12;
    /**
     * The phone's clear key, which deletes a letter of the name.
     */
    public static final int CLEAR_KEY = -8;
    /**
     * Rows a scrolling list shows at once.
     */
    public static final int VISIBLE_ROWS = 7;

    /**
     * Laps in this race.
     */
    public static int trackLength = 3;
    /**
     * Laps chosen on the laps screen.
     */
    public static int selectedLaps = 3;

    public RaceGame midlet;
    public RaceScreens screens;
    /**
     * Made during track loading, so it is null until the first LOADING has run; startRun,
     * raceFrame and endRun all go through it.
     */
    public RaceView view;
    public boolean running = true;
    public int screenWidth;
    public int screenHeight;
    /**
     * The current track, 0 to 5.
     */
    public int track;
    /**
     * Track pictures.
     */
    public Image[] trackImages = new Image[6];
    /**
     * Track names, translated when drawn.
     */
    public String[] trackNames = {"Azure Coast", "Red Valley", "Harbour Loop", "Pine Ridge", "Desert Sands", "Lakeside"};
    public Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public String weather = "Sunny";
    /**
     * The game starts on LOGO, which step leaves for SPLASH after 11 frames.
     */
    public int screenState = LOGO;
    public int previousState = LOGO;
    /**
     * 0 before qualifying round 1 is driven, 1 after.
     */
    public int qualifyingRound;
    /**
     * True in the race, false in qualifying.
     */
    public boolean racing;
    public boolean soundOn = true;
    /**
     * The player's championship points and row in the championship table.
     */
    public int totalScore;
    /**
     * Starts at the last row, RaceView.carCount; newGame resets it.
     */
    public int place = RaceView.carCount;
    /**
     * The accelerate, brake, steer-left and steer-right keys held this frame.
     */
    public boolean accelerating;
    public boolean braking;
    public boolean steerLeft;
    public boolean steerRight;
    /**
     * 1 while the crash animation plays; crashStep counts its frames.
     */
    public int crashState;
    public int crashStep;
    /**
     * Raised on the first frame of each crash animation; startRun sets it back to 0.
     */
    public int crashCount;
    /**
     * Set while accelerating, so that a crash push also runs an extra physics step.
     */
    public boolean crashFlag;
    public Image carSprite;
    public Image skyImage;
    public Image nightSkyImage;
    public Image mountainImage;
    public Image hillImage;
    public Image leftArrowImage;
    public Image rightArrowImage;
    public String[] helpLines;
    public String[] aboutLines;
    /**
     * Counts logo frames only, since the LOGO test comes first in step.
     */
    private int frames;

    public GameCanvas(RaceGame midlet)
    {
        this.midlet = midlet;
        // Full screen is set before reading the size, so screenWidth and screenHeight hold the
        // full-screen size.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        screens = new RaceScreens(midlet);
    }

    /**
     * The frame loop: one step and one repaint about every FRAME_MS.
     */
    public void run()
    {
        while (running)
        {
            long start = System.currentTimeMillis();
            step();
            repaint();
            // serviceRepaints waits for the pending paint, so a frame's drawing is finished before
            // the next step.
            serviceRepaints();
            // Sleeps whatever is left of the frame: a step and paint taking 30 ms leave 55; an
            // overrun still sleeps 1 ms so key events and other threads get a turn.
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 1 ? wait : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * One frame of the states that move by themselves: the logo, start-up loading, track loading
     * and the race.
     */
    public synchronized void step()
    {
        try
        {
            // The && means frames counts only while the logo is shown; the 11th frame moves on.
            if (screenState == LOGO && ++frames > 10)
            {
                go(SPLASH);
            }
            else if (screenState == SPLASH)
            {
                loadStage();
            }
            else if (screenState == LOADING)
            {
                loadTrackStep();
            }
            else if (screenState == RACING)
            {
                raceFrame();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing picture, so any image field loaded through it may be null.
     */
    private Image load(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch (Exception e)
        {
            System.out.println("no image " + name + " " + e);
            return null;
        }
    }

    /**
     * Start-up loading, one stage a frame, then the sound question.
     */
    private void loadStage()
    {
        // One stage a frame: stages 1 to 4 each load one group, and the next call loads the track
        // pictures and leaves SPLASH.
        switch (++midlet.currentStage)
        {
            case 1:
                screens.headerImage = load("/header.png");
                screens.bannerImage = load("/banner.png");
                screens.stripeImage = load("/stripe.png");
                screens.groundImage = load("/ground.png");
                screens.splash = load("/splash.png");
                break;
            case 2:
                screens.sunnyIcon = load("/sunny.png");
                screens.cloudyIcon = load("/cloudy.png");
                screens.drizzleIcon = load("/drizzle.png");
                screens.gridImage = load("/grid.png");
                RaceScreens.arrowImage = load("/arrow.png");
                leftArrowImage = load("/leftArrow.png");
                rightArrowImage = load("/rightArrow.png");
                RaceScreens.column1X = 8;
                RaceScreens.column2X = 112;
                break;
            case 3:
                // Language 0's texts are loaded as the default; the LANGUAGE screen may load
                // another one.
                setLanguage(0);
                break;
            case 4:
                skyImage = load("/sky.png");
                nightSkyImage = load("/nightSky.png");
                mountainImage = load("/mountains.png");
                hillImage = load("/hills.png");
                carSprite = load("/carMarkers.png");
                break;
            default:
                for (int i = 0; i < trackImages.length; i++)
                {
                    trackImages[i] = load("/track" + i + ".png");
                }
                go(SOUND);
                break;
        }
    }

    /**
     * Loads the captions, help and about texts of language number index.
     */
    public void setLanguage(int index)
    {
        String entry = screens.languages[index];
        // The code is the text after the first comma: an entry "A,b" gives "b", and an entry with
        // no comma gives the whole entry.
        screens.languageCode = entry.substring(entry.indexOf(',') + 1);
        screens.translationCount = 0;
        // Menu texts fill translations from 0, then race texts follow them; translationCount ends
        // as the total.
        screens.translationCount = screens.loadTextFile("menu", screens.translations, 0);
        screens.translationCount = screens.loadTextFile("race", screens.translations, screens.translationCount);
        helpLines = loadLines("help");
        aboutLines = loadLines("about");
    }

    private String[] loadLines(String name)
    {
        // Read into a 60-line buffer, then copied to an array of the exact count so that scrolling
        // uses the real line count.
        String[] buffer = new String[60];
        String[] lines = new String[screens.loadTextFile(name, buffer, 0)];
        System.arraycopy(buffer, 0, lines, 0, lines.length);
        return lines;
    }

    /**
     * Track loading, one step a frame, counted in loadProgress of loadTotal; then the run starts.
     */
    private void loadTrackStep()
    {
        // menuKey sets loadProgress to 0 before entering LOADING, so case 1 runs on the first
        // frame and startRun on the eighth, matching loadTotal 8.
        switch (++midlet.loadProgress)
        {
            case 1:
                view = new RaceView(this, (byte) 0);
                break;
            case 2:
                view.initRaceObjects();
                break;
            case 3:
                view.segments = TrackSegment.build(track);
                break;
            case 4:
                // The shared models are built on the first track load only and kept for later
                // tracks.
                if (RaceView.startLineModel == null)
                {
                    RaceView.startLineModel = new CarModel("start", RaceView.modelData[1]);
                    RaceView.roadsideModel = new CarModel("roadside", RaceView.modelData[2]);
                    RaceView.emptyModel = new CarModel(null, RaceView.modelData[0]);
                }
                break;
            case 5:
                RaceView.sideColors = RaceView.colorPairs[track];
                // Weather picks the render flags: Cloudy sets nightMode, Drizzle sets wetRoad, and
                // Sunny sets neither.
                RaceView.nightMode = weather.equals("Cloudy");
                RaceView.wetRoad = weather.equals("Drizzle");
                break;
            case 6:
                view.minimapImage = load("/minimap.png");
                // One scale for both axes, so the track keeps its shape in the 80 x 60 box.
                long scaleX = FixedMath.div(FixedMath.toFixed(80L), TrackSegment.right - TrackSegment.left);
                long scaleY = FixedMath.div(FixedMath.toFixed(60L), TrackSegment.bottom - TrackSegment.horizon);
                // Example: a track 400 units wide and 200 deep gives 0.2 and 0.3, so both axes use
                // 0.2 and the map fills 80 x 40.
                view.minimapScaleX = view.minimapScaleY = Math.min(scaleX, scaleY);
                break;
            case 7:
                System.gc();
                break;
            default:
                startRun(false);
                break;
        }
    }

    /**
     * Puts the player, and in the race the computer cars, on the grid and starts a run: a
     * qualifying lap alone on the track, or the race from the grid that qualifying gave.
     */
    public void startRun(boolean race)
    {
        racing = race;
        // The lap count is fixed when the run starts.
        trackLength = selectedLaps;
        // A new Standings per run starts the player's times afresh; its finishTime stays 0 until
        // the finish, which raceFrame watches.
        view.standings = new Standings(this);
        view.raceTime = 0L;
        crashState = 0;
        crashStep = 0;
        crashCount = 0;
        RaceView.crashedCar = -1;
        // Held keys are cleared because keyReleased only acts in RACING, so a key let go on
        // another screen would still count as held.
        accelerating = braking = steerLeft = steerRight = false;
        for (int i = 0; i < view.segments.length; i++)
        {
            // Fresh 20-slot object lists drop whatever the last run listed on each segment.
            view.segments[i].objects = new TrackObject[20];
        }
        for (int i = 0; i < RaceView.carCount; i++)
        {
            // Every car starts out of the race; in qualifying they stay out and the player drives
            // alone, while in the race placeOnGrid brings back each car it places.
            view.activeCars[i].retired = true;
        }
        if (race)
        {
            // rankedCars holds the grid in qualifying order, the player at Standings.position.
            for (int slot = 0; slot < view.rankedCars.length; slot++)
            {
                // The player's slot is skipped, and since placeOnGrid clears retired each car
                // takes one slot only: with Standings.position 3, slots 0 to 2 and 4 onwards get
                // computer cars.
                for (int i = 0; slot != Standings.position && i < RaceView.carCount; i++)
                {
                    Car car = view.activeCars[i];
                    if (car.retired && car.name.equals(view.rankedCars[slot].name))
                    {
                        car.placeOnGrid(slot);
                        break;
                    }
                }
            }
            // In the race the player starts from the qualifying position; alone in qualifying,
            // from pole.
            view.standings.placeOnGrid(Standings.position);
        }
        else
        {
            view.standings.placeOnGrid(0);
        }
        go(RACING);
    }

    private void raceFrame()
    {
        if (crashState == 1)
        {
            // Crash frames run from crashStep 0 to 29: the first counts the crash and sounds a
            // tone, and after the 30th (about 2.5 s at 85 ms) crashState drops to 0, which lets
            // Car.update retire the hidden car.
            if (crashStep == 0)
            {
                crashCount++;
                if (soundOn)
                {
                    try
                    {
                        // Manager.playTone takes note, duration in ms and volume; a failure is
                        // ignored so sound never stops the frame.
                        Manager.playTone(60, 300, 80);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            if (++crashStep > 29)
            {
                crashState = 0;
                crashStep = 0;
            }
        }
        crashFlag = accelerating;
        // Race time moves by exactly one frame per step, so slow frames do not lengthen lap times.
        view.raceTime += FRAME_MS;
        view.updatePhysics();
        // The run ends on the frame the player finishes.
        if (view.standings.finishTime != 0)
        {
            endRun();
        }
    }

    /**
     * The player's run is over: the next qualifying screen, the grid, or the race's results.
     */
    private void endRun()
    {
        Standings standings = view.standings;
        // Only a run with a completed lap offers a lap record.
        if (standings.bestLap > 0)
        {
            Records.offerLapRecord(track, Crash.playerName, standings.bestLap);
        }
        // Cleared for the same reason as in startRun: the screens that follow never see the key
        // releases.
        accelerating = braking = steerLeft = steerRight = false;
        if (racing)
        {
            view.copyCarStates();
            view.sortByFinishTime();
            view.awardPoints();
            view.updateLeaderboard();
            go(RACE_RESULTS);
        }
        else if (qualifyingRound == 0)
        {
            // After the first qualifying run the QUALIFYING screen shows again; fire there starts
            // the second run without reloading the track.
            qualifyingRound = 1;
            go(QUALIFYING);
        }
        else
        {
            // After the second run the grid is ranked and shown.
            view.rankQualifying();
            go(QUALIFYING_RESULTS);
        }
    }

    /**
     * Enters state, remembering the state it came from.
     */
    public void go(int state)
    {
        // Every change of state resets the shared selection, scroll and key wait, so a state that
        // needs another starting selection sets it after go, as CONFIRM_EXIT and the Sound row do.
        previousState = screenState;
        screenState = state;
        screens.selectedIndex = 0;
        screens.scrollIndex = 0;
        screens.scrollOffset = 0;
        screens.waitingForKey = false;
        if (state == CHAMPIONSHIP)
        {
            // After tracks 0 to 4 the championship is saved with the next track's number; after
            // the last track the save is cleared and the final score goes into the records.
            if (track < 5)
            {
                Records.saveChampionship(this, track + 1);
            }
            else
            {
                Records.clearChampionship();
                Records.addChampionship(Crash.playerName, totalScore);
            }
        }
        else if (state == TRACK_INTRO)
        {
            // The intro opens on the current track.
            screens.selectedIndex = track;
        }
        else if (state == CAR_SETUP)
        {
            // Captions and current values are rebuilt on each entry, so a change made on a setup
            // screen shows on return; settings are shown counting from 1.
            screens.labelItems = new String[] {"Car Setup", "Tires", "Gear Tuning", "Suspension Tuning", "Brake Balance", "Start Qualifying"};
            screens.optionItems = new String[] {"Car Setup", TIRE_NAMES[Standings.tireIndex], "" + (Standings.gearSetting + 1), "" + (Standings.suspensionSetting + 1), "" + (Standings.brakeSetting + 1), ""};
        }
    }

    /**
     * A new championship: no points, no name yet, the first track.
     */
    private void newGame()
    {
        totalScore = 0;
        place = RaceView.carCount;
        track = 0;
        qualifyingRound = 0;
        // Every driver's points start at 0 for the new championship.
        RaceView.driverScores = new int[RaceView.driverNames.length];
        Crash.playerName = "";
        Crash.cursorRow = 0;
        Crash.cursorCol = 0;
        go(NAME_ENTRY);
    }

    private int actionOf(int code)
    {
        // Codes -1 to -5 map straight to UP, DOWN, LEFT, RIGHT and FIRE in that order; others go
        // through getGameAction, which throws for an invalid code, read here as no action (0).
        if (code <= -1 && code >= -5)
        {
            return new int[] {UP, DOWN, LEFT, RIGHT, FIRE}[-code - 1];
        }
        try
        {
            return getGameAction(code);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    protected synchronized void keyReleased(int code)
    {
        // Menus act on presses only, so releases matter only for the held race keys.
        if (screenState == RACING)
        {
            hold(code, false);
        }
    }

    protected synchronized void keyPressed(int code)
    {
        if (screenState == RACING)
        {
            hold(code, true);
            return;
        }
        // While a key row waits, the raw code is bound, so any key works, even one with no game
        // action; row 4 is the way back, not a key.
        if (screenState == KEY_SETUP && screens.waitingForKey && screens.selectedIndex < 4)
        {
            bindKey(code);
            return;
        }
        int action = actionOf(code);
        // vertical is -1 for up and 1 for down, sideways -1 for left and 1 for right, one step a
        // press.
        int vertical = action == UP ? -1 : action == DOWN ? 1 : 0;
        int sideways = action == LEFT ? -1 : action == RIGHT ? 1 : 0;
        menuKey(code, vertical, sideways, action == FIRE);
    }

    private void hold(int code, boolean held)
    {
        // Separate tests, not else-if; bindKey keeps one code from holding two roles.
        if (code == midlet.accelKey)
        {
            accelerating = held;
        }
        if (code == midlet.brakeKey)
        {
            braking = held;
        }
        if (code == midlet.leftKey)
        {
            steerLeft = held;
        }
        if (code == midlet.rightKey)
        {
            steerRight = held;
        }
    }

    /**
     * The key becomes the binding of the chosen row; a binding that had this key is left blank.
     */
    private void bindKey(int code)
    {
        // The array follows the KEY_SETUP rows: left, right, accelerate, brake. Example: left is
        // 52 and 52 is bound on row 2, so left becomes 0 and accelerate 52.
        int[] keys = {midlet.leftKey, midlet.rightKey, midlet.accelKey, midlet.brakeKey};
        for (int i = 0; i < keys.length; i++)
        {
            if (keys[i] == code)
            {
                keys[i] = 0;
            }
        }
        keys[screens.selectedIndex] = code;
        midlet.leftKey = keys[0];
        midlet.rightKey = keys[1];
        midlet.accelKey = keys[2];
        midlet.brakeKey = keys[3];
        screens.waitingForKey = false;
    }

    private static int clamp(int value, int low, int high)
    {
        return Math.max(low, Math.min(high, value));
    }

    /**
     * Moves the selection by step within count rows.
     */
    private void select(int step, int count)
    {
        // Clamped, not wrapped: Up on the first row stays there.
        screens.selectedIndex = clamp(screens.selectedIndex + step, 0, count - 1);
    }

    /**
     * Scrolls a list of rows by step, VISIBLE_ROWS at a time.
     */
    private void scroll(int step, int rows)
    {
        // Held between 0 and rows - VISIBLE_ROWS; for a list shorter than VISIBLE_ROWS that top is
        // negative, and clamp's outer max keeps the index at 0. Each row scrolled moves the list
        // 16 pixels up.
        screens.scrollIndex = clamp(screens.scrollIndex + step, 0, rows - VISIBLE_ROWS);
        screens.scrollOffset = -16 * screens.scrollIndex;
    }

    private void menuKey(int code, int vertical, int sideways, boolean fire)
    {
        switch (screenState)
        {
            case SOUND:
                // Row 0 turns sound on and row 1 off; entered from OPTIONS it returns there,
                // otherwise start-up goes on to the language choice.
                select(vertical, 2);
                if (fire)
                {
                    soundOn = screens.selectedIndex == 0;
                    go(previousState == OPTIONS ? OPTIONS : LANGUAGE);
                }
                break;
            case LANGUAGE:
                select(vertical, screens.languageCount);
                if (fire)
                {
                    // The chosen language replaces all texts at once.
                    setLanguage(screens.selectedIndex);
                    go(previousState == OPTIONS ? OPTIONS : INTRO);
                }
                break;
            case INTRO:
            case NO_SAVED_GAME:
                if (fire)
                {
                    go(MAIN_MENU);
                }
                break;
            case MAIN_MENU:
                select(vertical, MAIN_MENU_ITEMS.length - 1);
                if (fire)
                {
                    mainMenuChoice(screens.selectedIndex);
                }
                break;
            case NAME_ENTRY:
                Crash.move(vertical, sideways);
                // The clear key deletes a letter wherever the cursor is.
                if (code == CLEAR_KEY && Crash.playerName.length() > 0)
                {
                    Crash.playerName = Crash.playerName.substring(0, Crash.playerName.length() - 1);
                }
                if (fire && Crash.select())
                {
                    go(LAP_COUNT);
                }
                break;
            case LAP_COUNT:
                // Left and right change the laps, held within MIN_LAPS to MAX_LAPS.
                selectedLaps = clamp(selectedLaps + sideways, MIN_LAPS, MAX_LAPS);
                if (fire)
                {
                    go(TRACK_INTRO);
                }
                break;
            case TRACK_INTRO:
                if (fire)
                {
                    go(TRACK_WEATHER);
                }
                break;
            case TRACK_WEATHER:
                if (fire)
                {
                    // The setup cursor starts on the first row each time the weather screen is
                    // left.
                    RaceScreens.selectedRow = 0;
                    go(CAR_SETUP);
                }
                break;
            case CAR_SETUP:
                // Rows 0 to 3 open Tires, Gears, Suspension and Brakes; row 4 starts qualifying.
                RaceScreens.selectedRow = clamp(RaceScreens.selectedRow + vertical, 0, 4);
                if (fire)
                {
                    if (RaceScreens.selectedRow < 4)
                    {
                        go(TIRES + RaceScreens.selectedRow);
                    }
                    else
                    {
                        // Round 0 makes fire on QUALIFYING load the track first.
                        qualifyingRound = 0;
                        go(QUALIFYING);
                    }
                }
                break;
            case TIRES:
                // The tyre choice indexes TIRE_NAMES; the tuning settings below run 0 to 9 and
                // show as 1 to 10.
                Standings.tireIndex = clamp(Standings.tireIndex + sideways, 0, 2);
                setupKey(fire);
                break;
            case GEARS:
                Standings.gearSetting = clamp(Standings.gearSetting + sideways, 0, 9);
                setupKey(fire);
                break;
            case SUSPENSION:
                Standings.suspensionSetting = clamp(Standings.suspensionSetting + sideways, 0, 9);
                setupKey(fire);
                break;
            case BRAKES:
                Standings.brakeSetting = clamp(Standings.brakeSetting + sideways, 0, 9);
                setupKey(fire);
                break;
            case QUALIFYING:
                // Round 0 loads the track over eight frames, ending in startRun; round 1 reuses
                // the loaded track.
                if (fire && qualifyingRound == 0)
                {
                    midlet.loadProgress = 0;
                    midlet.loadTotal = 8;
                    go(LOADING);
                }
                else if (fire)
                {
                    startRun(false);
                }
                break;
            case QUALIFYING_RESULTS:
                scroll(vertical, RaceView.carCount + 1);
                if (fire)
                {
                    // The race starts from the grid that rankQualifying made.
                    startRun(true);
                }
                break;
            case RACE_RESULTS:
            case RACE_STANDINGS:
            case CHAMPIONSHIP:
                scroll(vertical, RaceView.carCount + 1);
                if (fire)
                {
                    resultsDone();
                }
                break;
            case CHAMPIONSHIP_RECORDS:
                // Ten rows of championship records; fire goes on to the per-track records,
                // starting at track 0.
                scroll(vertical, 10);
                if (fire)
                {
                    track = 0;
                    go(TRACK_RECORDS);
                }
                break;
            case TRACK_RECORDS:
                // The browsed track is also the one whose records are shown.
                track = (track + sideways + trackImages.length) % trackImages.length;
                // Example: Left from track 0 gives (0 - 1 + 6) % 6 = 5.
                screens.selectedIndex = track;
                if (fire)
                {
                    go(MAIN_MENU);
                }
                break;
            case OPTIONS:
                select(vertical, OPTIONS_ITEMS.length - 1);
                if (fire)
                {
                    int choice = screens.selectedIndex;
                    // Rows map to Sound, Language, Key Setup, Weather and Main Menu; the Sound
                    // screen's row is set after go, which had reset it.
                    go(new int[] {SOUND, LANGUAGE, KEY_SETUP, WEATHER_OPTION, MAIN_MENU}[choice]);
                    if (choice == 0)
                    {
                        screens.selectedIndex = soundOn ? 0 : 1;
                    }
                }
                break;
            case KEY_SETUP:
                if (vertical != 0)
                {
                    // Moving the row cancels a key wait; there are four key rows and a back row.
                    screens.waitingForKey = false;
                    select(vertical, 5);
                }
                else if (fire && screens.selectedIndex < 4)
                {
                    screens.waitingForKey = true;
                }
                else if (fire)
                {
                    // Back only with every key set; otherwise the row shows that a key is blank.
                    boolean blank = midlet.leftKey == 0 || midlet.rightKey == 0 || midlet.accelKey == 0 || midlet.brakeKey == 0;
                    screens.waitingForKey = blank;
                    if (!blank)
                    {
                        go(OPTIONS);
                    }
                }
                break;
            case WEATHER_OPTION:
                // Finds the current weather and steps with wrap-around: Left on Sunny gives
                // Drizzle; a weather not in the list is left alone.
                for (int i = 0; sideways != 0 && i < WEATHERS.length; i++)
                {
                    if (WEATHERS[i].equals(weather))
                    {
                        weather = WEATHERS[(i + sideways + WEATHERS.length) % WEATHERS.length];
                        break;
                    }
                }
                if (fire)
                {
                    go(OPTIONS);
                }
                break;
            case HELP:
            case ABOUT:
                // The row count is the loaded help or about text's line count.
                scroll(vertical, (screenState == HELP ? helpLines : aboutLines).length);
                if (fire)
                {
                    go(MAIN_MENU);
                }
                break;
            case CONFIRM_EXIT:
                select(vertical, 2);
                // Row 0 exits; mainMenuChoice starts the cursor on row 1, so an immediate fire
                // goes back.
                if (fire && screens.selectedIndex == 0)
                {
                    midlet.exit();
                }
                else if (fire)
                {
                    go(MAIN_MENU);
                }
                break;
        }
    }

    private void mainMenuChoice(int choice)
    {
        switch (choice)
        {
            case 0:
                newGame();
                break;
            case 1:
                // Resume goes to QUALIFYING at round 0, so the track is loaded first.
                if (Records.loadChampionship(this))
                {
                    qualifyingRound = 0;
                    go(QUALIFYING);
                }
                else
                {
                    go(NO_SAVED_GAME);
                }
                break;
            case 2:
                go(CHAMPIONSHIP_RECORDS);
                break;
            case 3:
                go(OPTIONS);
                break;
            case 4:
                go(HELP);
                break;
            case 5:
                go(ABOUT);
                break;
            default:
                go(CONFIRM_EXIT);
                // Set after go, which reset it, so the cursor starts on the row that goes back.
                screens.selectedIndex = 1;
                break;
        }
    }

    private void setupKey(boolean fire)
    {
        if (fire)
        {
            go(CAR_SETUP);
        }
    }

    /**
     * Fire on a results screen: the next one, then the next track or, after the last, the menu.
     */
    private void resultsDone()
    {
        // RACE_RESULTS and RACE_STANDINGS lead on to the next state by number; after CHAMPIONSHIP
        // comes the next track, or the menu after track 5.
        if (screenState != CHAMPIONSHIP)
        {
            go(screenState + 1);
        }
        else if (track < 5)
        {
            track++;
            // The next track starts at qualifying round 0, so its track gets loaded.
            qualifyingRound = 0;
            go(TRACK_INTRO);
        }
        else
        {
            go(MAIN_MENU);
        }
    }

    protected synchronized void paint(Graphics g)
    {
        // The clip is reset first so the black fill covers the whole screen whatever clip paint
        // was given.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        try
        {
            // A failing draw is printed, leaving whatever was drawn so far for that frame.
            drawState(g);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void drawState(Graphics g)
    {
        switch (screenState)
        {
            case LOGO: screens.drawLogo(g); break;
            case SPLASH: screens.drawSplashProgress(g); break;
            case SOUND: screens.drawSoundOption(g); break;
            case LANGUAGE: screens.drawLanguageMenu(g); break;
            case INTRO: screens.drawIntro(g); break;
            case MAIN_MENU: screens.drawMenu(g, MAIN_MENU_ITEMS); break;
            case OPTIONS: screens.drawMenu(g, OPTIONS_ITEMS); break;
            case NAME_ENTRY: screens.drawNameEntry(g); break;
            case LAP_COUNT: screens.drawLapCount(g); break;
            case TRACK_INTRO: screens.drawBestChampion(g, false); break;
            case TRACK_WEATHER: screens.drawWeather(g, false); break;
            case CAR_SETUP: screens.drawTwoColumnMenu(g, screens.labelItems, screens.optionItems); break;
            case TIRES: screens.drawTires(g); break;
            case GEARS: screens.drawGearTuning(g); break;
            case SUSPENSION: screens.drawSuspensionTuning(g); break;
            case BRAKES: screens.drawBrakeBalance(g); break;
            case QUALIFYING: screens.drawQualifying(g); break;
            case LOADING: screens.drawLoading(g); break;
            case RACING:
                // Sky, then background, then the road and cars, each over the last.
                view.drawSky(g);
                view.drawBackground(g);
                view.render(g);
                break;
            case QUALIFYING_RESULTS: screens.drawQualifyingResults(g); break;
            case RACE_RESULTS: screens.drawRaceResults(g); break;
            case RACE_STANDINGS: screens.drawRaceStandings(g); break;
            case CHAMPIONSHIP: screens.drawChampionshipTable(g); break;
            case CHAMPIONSHIP_RECORDS: screens.drawChampionshipRecords(g); break;
            case TRACK_RECORDS: screens.drawBestChampion(g, true); break;
            case KEY_SETUP: screens.drawKeySetup(g); break;
            case WEATHER_OPTION: screens.drawWeather(g, true); break;
            case HELP: screens.drawScrollList(g, "Help", helpLines, true); break;
            case ABOUT: screens.drawScrollList(g, "About", aboutLines, true); break;
            case CONFIRM_EXIT: screens.drawConfirmExit(g); break;
            case NO_SAVED_GAME: screens.drawNoSavedGame(g); break;
        }
    }

    /**
     * Time in "m:ss.t" form, from ms.
     */
    public static String formatTime(long ms)
    {
        // Example: 83456 ms is 834 tenths, 83 s giving 23 past the minute, minute 1, so "1:23.4";
        // seconds under 10 get a leading zero.
        long tenths = ms / 100;
        long seconds = tenths / 10 % 60;
        return (tenths / 600) + ":" + (seconds < 10 ? "0" : "") + seconds + "." + (tenths % 10);
    }
}
