/*
 * Drives the game's menus by key presses through Emulator on a GameCanvas that starts at the main
 * menu, then checks screen states, loaded texts and the settings the menus change. Before each
 * test, setup builds a fresh canvas and routes System.out and System.err into one shared buffer.
 * Teardown puts both streams back and fails the test if anything at all was printed. The choose
 * helper counts rows from wherever the cursor stands, so each call assumes the position the
 * previous presses left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Menus, options and texts, driven by keys through the canvas; nothing may be printed on the way.
 */
public class MenuTest
{
    /**
     * Collects output from both streams, so a print to either one fails the check in nothing
     * printed.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    private PrintStream err;
    private GameCanvas canvas;

    @Before
    public void atMainMenu()
    {
        // The canvas is built before the streams are redirected, so anything printed while the
        // game starts up is not checked here.
        canvas = Emulator.atMainMenu();
        out = System.out;
        err = System.err;
        // Autoflush makes every println reach the buffer before the teardown check reads it.
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
    }

    @After
    public void nothingPrinted()
    {
        // Both streams are restored before the assert, so a failure here still reports to the real
        // console.
        System.setOut(out);
        System.setErr(err);
        assertEquals("", printed.toString());
    }

    /**
     * From the current menu, moves down to row and presses fire.
     */
    private void choose(int row)
    {
        // Presses DOWN row times from the current cursor and then FIRE; choose(0) just confirms
        // the row already highlighted.
        for (int i = 0; i < row; i++)
        {
            Emulator.press(canvas, Emulator.DOWN);
        }
        Emulator.press(canvas, Emulator.FIRE);
    }

    private void assertTextsLoaded()
    {
        // Every main menu caption must translate to a non-empty string, and help and about must
        // each have more lines than VISIBLE_ROWS, so a text that is missing or cut short fails.
        for (int i = 0; i < GameCanvas.MAIN_MENU_ITEMS.length; i++)
        {
            assertFalse(GameCanvas.MAIN_MENU_ITEMS[i], canvas.screens.translate(GameCanvas.MAIN_MENU_ITEMS[i]).length() == 0);
        }
        assertTrue(canvas.helpLines.length > GameCanvas.VISIBLE_ROWS);
        assertTrue(canvas.aboutLines.length > GameCanvas.VISIBLE_ROWS);
    }

    @Test
    public void languagesLoadCaptionsHelpAndAbout()
    {
        assertTextsLoaded();
        // Main menu row 3 opens OPTIONS, then row 1 twice; the last asserts expect the captions of
        // the language picked there to be German.
        choose(3);
        choose(1);
        choose(1);
        assertEquals(GameCanvas.OPTIONS, canvas.screenState);
        assertTextsLoaded();
        assertEquals("Neues Spiel", canvas.screens.translate("New Game"));
        assertEquals("Hauptmen\u00fc", canvas.screens.translate("Main Menu"));
    }

    @Test
    public void keySetupRebindsAndBlankKeyBlocksLeaving()
    {
        choose(3);
        choose(2);
        choose(0);
        assertTrue(canvas.screens.waitingForKey);
        // Key code 35 is bound to left while the setup waits for a key.
        Emulator.press(canvas, 35);
        assertEquals(35, canvas.midlet.leftKey);
        // Binding 35 to right as well leaves left at 0, so one code never drives two actions.
        choose(1);
        Emulator.press(canvas, 35);
        assertEquals(35, canvas.midlet.rightKey);
        assertEquals(0, canvas.midlet.leftKey);
        // The cursor is still on row 1, so three downs reach row 4, the row that choose(4) later
        // uses to get back to OPTIONS; with left unbound, the game stays in KEY_SETUP.
        choose(3);
        assertEquals(GameCanvas.KEY_SETUP, canvas.screenState);
        assertTrue(canvas.screens.waitingForKey);
        for (int i = 0; i < 4; i++)
        {
            Emulator.press(canvas, Emulator.UP);
        }
        choose(0);
        // Binding 42 to left fills the blank, and after that row 4 leads back to OPTIONS.
        Emulator.press(canvas, 42);
        choose(4);
        assertEquals(GameCanvas.OPTIONS, canvas.screenState);
    }

    @Test
    public void nameNeedsALetterAndLapsStayInRange()
    {
        // FIRE types the highlighted cell; RIGHT and FIRE add the next cell, giving "AB".
        choose(0);
        assertEquals(GameCanvas.NAME_ENTRY, canvas.screenState);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals("AB", Crash.playerName);
        Emulator.press(canvas, Emulator.UP);
        Emulator.press(canvas, Emulator.LEFT);
        Emulator.press(canvas, Emulator.LEFT);
        Emulator.press(canvas, Emulator.LEFT);
        // Up once and left three times lands on the '<' cell, and each FIRE on it removes the last
        // letter.
        assertEquals('<', Crash.CELLS.charAt(Crash.cursorRow * Crash.COLUMNS + Crash.cursorCol));
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals("A", Crash.playerName);
        Emulator.press(canvas, Emulator.FIRE);
        // The cell right of '<' confirms the name; with the name empty, the game stays in
        // NAME_ENTRY.
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(GameCanvas.NAME_ENTRY, canvas.screenState);
        // DOWN from the confirm cell reaches 'I', and UP returns to the confirm cell, which now
        // leaves for LAP_COUNT.
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.UP);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(GameCanvas.LAP_COUNT, canvas.screenState);
        assertEquals("I", Crash.playerName);
        // MAX_LAPS presses in one direction always reach the clamp, which shows that selectedLaps
        // stops at MIN_LAPS and MAX_LAPS rather than wrapping.
        for (int i = 0; i < GameCanvas.MAX_LAPS; i++)
        {
            Emulator.press(canvas, Emulator.LEFT);
        }
        assertEquals(GameCanvas.MIN_LAPS, GameCanvas.selectedLaps);
        for (int i = 0; i < GameCanvas.MAX_LAPS; i++)
        {
            Emulator.press(canvas, Emulator.RIGHT);
        }
        assertEquals(GameCanvas.MAX_LAPS, GameCanvas.selectedLaps);
    }

    @Test
    public void eachMenuRowOpensItsScreen()
    {
        // Clears stored championship data first, so that row 1 opens NO_SAVED_GAME whatever
        // earlier tests stored.
        Records.clearChampionship();
        int[] opens = {GameCanvas.NAME_ENTRY, GameCanvas.NO_SAVED_GAME, GameCanvas.CHAMPIONSHIP_RECORDS, GameCanvas.OPTIONS, GameCanvas.HELP, GameCanvas.ABOUT, GameCanvas.CONFIRM_EXIT};
        for (int row = 0; row < opens.length; row++)
        {
            // Returns to the main menu on every pass, so choose(row) counts from row 0.
            canvas.go(GameCanvas.MAIN_MENU);
            choose(row);
            assertEquals(GameCanvas.MAIN_MENU_ITEMS[row + 1], opens[row], canvas.screenState);
        }
        // The loop ends on CONFIRM_EXIT; FIRE on its first choice goes back to the main menu with
        // running still true.
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(GameCanvas.MAIN_MENU, canvas.screenState);
        assertTrue(canvas.running);
    }

    @Test
    public void weatherCyclesAndSoundCanBeTurnedOff()
    {
        choose(3);
        choose(3);
        assertEquals(GameCanvas.WEATHER_OPTION, canvas.screenState);
        String[] cycle = {"Cloudy", "Drizzle", "Sunny"};
        for (int i = 0; i < cycle.length; i++)
        {
            Emulator.press(canvas, Emulator.RIGHT);
            assertEquals(cycle[i], canvas.weather);
        }
        // LEFT steps the cycle back one, from Sunny to Drizzle.
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals("Drizzle", canvas.weather);
        choose(0);
        choose(0);
        assertEquals(GameCanvas.SOUND, canvas.screenState);
        // Row 1 of SOUND turns the sound off and returns straight to OPTIONS.
        choose(1);
        assertFalse(canvas.soundOn);
        assertEquals(GameCanvas.OPTIONS, canvas.screenState);
    }
}
