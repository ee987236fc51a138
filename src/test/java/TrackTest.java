/*
 * Checks the geometry that TrackSegment.build gives for each of the six tracks, then draws each
 * loaded race into a 176 by 220 off-screen image and samples pixels. StandingsTest also uses
 * loaded: it goes from the main menu through the LOADING screen, runs frames until RACING, and for
 * a race ranks qualifying and starts the run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The race is drawn: the six tracks are closed chains of segments, and each is drawn as loaded.
 */
public class TrackTest
{
    private static final long ONE = FixedMath.ONE;
    private static final int ROAD = 0x787878;

    /**
     * A canvas past the track loader on track, in qualifying or, with cars, in the race.
     */
    static GameCanvas loaded(int track, boolean race)
    {
        GameCanvas canvas = Emulator.atMainMenu();
        canvas.soundOn = false;
        canvas.track = track;
        // The load counters are reset so the loader runs from zero over 8 steps, whatever the
        // start-up left behind.
        canvas.midlet.loadProgress = 0;
        canvas.midlet.loadTotal = 8;
        canvas.go(GameCanvas.LOADING);
        // The cap of 20 frames makes a stuck loader fail at the assert below instead of looping
        // forever.
        for (int i = 0; i < 20 && canvas.screenState != GameCanvas.RACING; i++)
        {
            Emulator.frame(canvas);
        }
        assertEquals(GameCanvas.RACING, canvas.screenState);
        if (race)
        {
            canvas.view.rankQualifying();
            canvas.startRun(true);
        }
        return canvas;
    }

    @Test
    public void eachTrackClosesWithUnitSegmentsTurningRightOverall()
    {
        for (int track = 0; track < 6; track++)
        {
            TrackSegment[] segments = TrackSegment.build(track);
            long turn = 0;
            for (int i = 0; i < segments.length; i++)
            {
                TrackSegment here = segments[i];
                TrackSegment next = segments[(i + 1) % segments.length];
                // Stepping length along direction y from the segment's start must land within 1/16
                // unit of the next start; the modulo pairs the last segment with the first, which
                // closes the loop.
                Vector2 end = new Vector2(here.x.x, here.x.y);
                end.setOffset(here.y, here.length);
                String at = "track " + track + " segment " + i;
                assertTrue(at, Math.abs(end.x - next.x.x) < ONE / 16 && Math.abs(end.y - next.x.y) < ONE / 16);
                // y and z must be unit length and perpendicular, within 64 in fixed point.
                assertEquals(at, ONE, here.y.dot(here.y), 64);
                assertEquals(at, ONE, here.z.dot(here.z), 64);
                assertEquals(at, 0, here.y.dot(here.z), 64);
                // next.y · here.z is positive when the next segment bends toward z, so the sum
                // measures the net turn.
                turn += next.y.dot(here.z);
            }
            // Every half turns 180 degrees to the right, the side z points to.
            assertTrue("track " + track, turn > 0);
        }
    }

    @Test
    public void eachTrackIsDrawnWithRoadAheadAndGrassBeside()
    {
        for (int track = 0; track < 6; track++)
        {
            RaceView view = loaded(track, true).view;
            // 88 is the centre column of the 176-wide screen, where row 150 must be road, while
            // column 0 at the edge must not be road.
            Image screen = Image.createImage(176, 220);
            Graphics g = screen.getGraphics();
            view.drawSky(g);
            view.drawBackground(g);
            view.render(g);
            assertEquals("track " + track, ROAD, pixel(screen, 88, 150));
            assertNotEquals("track " + track, ROAD, pixel(screen, 0, 150));
        }
    }

    private static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so the value compares with the RGB constant ROAD.
        return rgb[0] & 0xFFFFFF;
    }
}
