/*
 * A whole championship is walked through with Emulator key presses and frames: menus, car setup,
 * qualifying, the race, results and the table. Records are checked for the saved game, the
 * top-score table and the lap records. A @Before step deletes the "RaceRecords" store and clears
 * Records' static cache, because the memory store and the cache both outlive a single test in the
 * same JVM. Shared static state is set directly: Crash.playerName, GameCanvas.selectedLaps and
 * RaceView.driverScores. TextGraphics collects the strings a screen draws, so its text can be
 * checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The championship: a track from car setup to the table, the records and Resume Game.
 */
public class ChampionshipTest
{
    /**
     * An empty record store, and Records made to read it again.
     */
    @Before
    public void noRecords() throws Exception
    {
        Emulator.setUp();
        try
        {
            // The memory store persists between tests, so it is deleted to start each test empty.
            RecordStore.deleteRecordStore("RaceRecords");
        }
        catch (Exception e)
        {
            // there was none
        }
        // The cache must be cleared too, or Records would keep answering from data it read before
        // the delete.
        reload();
    }

    /**
     * Throws away Records' static cache, so its next call reads the store.
     */
    private static void reload() throws Exception
    {
        // loaded is a private static boolean in Records; clearing it by reflection makes the next
        // call read the store again.
        Field loaded = Records.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
    }

    private static void press(GameCanvas canvas, int code, int times)
    {
        for (int i = 0; i < times; i++)
        {
            Emulator.press(canvas, code);
        }
    }

    @Test
    public void trackRunsFromCarSetupToTheChampionshipTable()
    {
        // From the main menu, the keys lead to the lap choice; pressing LEFT MAX_LAPS times brings
        // the laps down to 1.
        GameCanvas canvas = Emulator.atMainMenu();
        press(canvas, Emulator.FIRE, 2);
        press(canvas, Emulator.UP, 1);
        press(canvas, Emulator.LEFT, 1);
        press(canvas, Emulator.FIRE, 1);
        press(canvas, Emulator.LEFT, GameCanvas.MAX_LAPS);
        assertEquals(1, GameCanvas.selectedLaps);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.TRACK_INTRO, canvas.screenState);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.TRACK_WEATHER, canvas.screenState);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.CAR_SETUP, canvas.screenState);
        // Three steps down and FIRE open the BRAKES screen; the value left there shows as "5" in
        // optionItems[4].
        press(canvas, Emulator.DOWN, 3);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.BRAKES, canvas.screenState);
        press(canvas, Emulator.RIGHT, 10);
        press(canvas, Emulator.LEFT, 5);
        press(canvas, Emulator.FIRE, 1);
        assertEquals("5", canvas.screens.optionItems[4]);
        press(canvas, Emulator.DOWN, 1);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.QUALIFYING, canvas.screenState);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.LOADING, canvas.screenState);
        // Loading is stepped for at most 20 frames, until the screen leaves LOADING.
        for (int i = 0; i < 20 && canvas.screenState == GameCanvas.LOADING; i++)
        {
            Emulator.frame(canvas);
        }
        Emulator.drive(canvas);
        assertEquals(GameCanvas.QUALIFYING, canvas.screenState);
        // After the first qualifying run, the round counter is 1 and a lap time has been kept.
        assertEquals(1, canvas.qualifyingRound);
        assertTrue(Standings.lapTimes[0] > 0);
        press(canvas, Emulator.FIRE, 1);
        Emulator.drive(canvas);
        assertEquals(GameCanvas.QUALIFYING_RESULTS, canvas.screenState);
        press(canvas, Emulator.FIRE, 1);
        assertTrue(canvas.racing);
        Emulator.drive(canvas);
        assertEquals(GameCanvas.RACE_RESULTS, canvas.screenState);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.RACE_STANDINGS, canvas.screenState);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.CHAMPIONSHIP, canvas.screenState);
        // After one track, the total is the points-table entry for the player's finishing place
        // (places are 1-based).
        assertEquals(RaceView.pointsTable[Standings.position - 1], canvas.totalScore);
        canvas.place = 0;
        // With every other driver on 99 points, the leaderboard must put the player in the last
        // place, carCount.
        RaceView.driverScores = new int[] {99, 99, 99, 99, 99, 99, 99, 99, 99};
        canvas.view.updateLeaderboard();
        assertEquals(RaceView.carCount, canvas.place);
        GameCanvas resumed = Emulator.newCanvas();
        // A fresh canvas resuming the saved game must be on the next track, 1, with the same
        // total.
        assertTrue(Records.loadChampionship(resumed));
        assertEquals(1, resumed.track);
        assertEquals(canvas.totalScore, resumed.totalScore);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.TRACK_INTRO, canvas.screenState);
        assertEquals(1, canvas.track);
    }

    @Test
    public void afterTheSixthTrackTheTotalEntersTheRecordsAndTheSaveIsGone()
    {
        GameCanvas canvas = Emulator.atMainMenu();
        Crash.playerName = "Ace";
        canvas.totalScore = 55;
        canvas.track = 5;
        // Track 5 is the sixth and last track, counting from 0.
        Records.saveChampionship(canvas, 5);
        // Entering the table after the last track adds the total to the records and removes the
        // save.
        canvas.go(GameCanvas.CHAMPIONSHIP);
        assertEquals("Ace", Records.recordName(0));
        assertEquals(55, Records.recordScore(0));
        assertFalse(Records.loadChampionship(Emulator.newCanvas()));
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(GameCanvas.MAIN_MENU, canvas.screenState);
    }

    @Test
    public void recordsKeepTheBestInOrderAfterReload() throws Exception
    {
        int[] scores = {40, 90, 10, 70, 100, 20, 60, 30, 80, 50};
        for (int i = 0; i < scores.length; i++)
        {
            assertTrue(Records.addChampionship("P" + scores[i], scores[i]));
        }
        // The table is full of ten entries and its lowest is already 10, so an equal score is
        // refused.
        assertFalse(Records.addChampionship("Low", 10));
        // 55 enters and pushes 10 out of the table, as the expected list shows.
        assertTrue(Records.addChampionship("Mid", 55));
        assertTrue(Records.offerLapRecord(5, "Slow", 60000));
        // The lower lap time wins: 61000 is refused and 59000 replaces 60000.
        assertFalse(Records.offerLapRecord(5, "Slower", 61000));
        assertTrue(Records.offerLapRecord(5, "Fast", 59000));
        // The cache is reset before the checks, so the values must come from the store.
        reload();
        int[] expected = {100, 90, 80, 70, 60, 55, 50, 40, 30, 20};
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(expected[i], Records.recordScore(i));
        }
        assertEquals("Mid", Records.recordName(5));
        assertEquals("P20", Records.recordName(9));
        assertEquals("Fast", Records.championName(5));
        assertEquals(59000, Records.lapRecordTime(5));
    }

    @Test
    public void resumeGoesOnWithTheSavedChampionship() throws Exception
    {
        GameCanvas canvas = Emulator.atMainMenu();
        press(canvas, Emulator.DOWN, 1);
        press(canvas, Emulator.FIRE, 1);
        // With no saved game, Resume shows NO_SAVED_GAME, and FIRE leaves it.
        assertEquals(GameCanvas.NO_SAVED_GAME, canvas.screenState);
        press(canvas, Emulator.FIRE, 1);
        Crash.playerName = "Zed";
        GameCanvas.selectedLaps = 5;
        canvas.totalScore = 17;
        Records.saveChampionship(canvas, 2);
        reload();
        // The fields are overwritten after saving, so the values checked below can only come from
        // the store.
        Crash.playerName = "";
        GameCanvas.selectedLaps = 3;
        canvas.totalScore = 0;
        press(canvas, Emulator.DOWN, 1);
        press(canvas, Emulator.FIRE, 1);
        assertEquals(GameCanvas.QUALIFYING, canvas.screenState);
        assertEquals(GameCanvas.MAIN_MENU, canvas.previousState);
        assertEquals(0, canvas.qualifyingRound);
        assertEquals(2, canvas.track);
        assertEquals("Zed", Crash.playerName);
        assertEquals(17, canvas.totalScore);
        // The saved lap count of 5 becomes trackLength on resume.
        assertEquals(5, GameCanvas.trackLength);
        TextGraphics text = new TextGraphics();
        // The qualifying screen is drawn into TextGraphics, so its strings can be searched.
        canvas.screens.drawQualifying(text);
        assertTrue(text.toString(), text.toString().indexOf("Get Ready for Qualifying!") >= 0);
    }

    /**
     * A Graphics that draws nothing and keeps the strings drawn on it.
     */
    private static final class TextGraphics extends Graphics
    {
        private final StringBuffer text = new StringBuffer();

        public void drawString(String s, int x, int y, int anchor)
        {
            text.append(s).append('\n');
        }

        public void drawImage(Image image, int x, int y, int anchor)
        {
        }

        public void fillRect(int x, int y, int width, int height)
        {
        }

        public void setColor(int rgb)
        {
        }

        public void setFont(Font font)
        {
        }

        public String toString()
        {
            return text.toString();
        }
    }
}
