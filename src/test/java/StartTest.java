/*
 * Starts the game to the main menu and checks that every loading stage finished, the header image
 * loaded and the English caption comes back from translate unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * The program's start: logo, loading in stages, sound, language, intro, main menu.
 */
public class StartTest
{
    @Test
    public void startsThroughLoadingToTheMainMenu()
    {
        GameCanvas canvas = Emulator.atMainMenu();
        assertEquals(GameCanvas.MAIN_MENU, canvas.screenState);
        assertEquals(canvas.midlet.totalStages, canvas.midlet.currentStage);
        assertNotNull(canvas.screens.headerImage);
        assertEquals("New Game", canvas.screens.translate("New Game"));
    }
}
