/*
 * Lap counting, finish-order ranking and retiring a crashed car are checked by running a loaded
 * race through GameCanvas.step or Emulator.frame and reading the public state of the Car, RaceView
 * and Standings. Each test starts from TrackTest.loaded(0, true) on track 0. Static fields such as
 * GameCanvas.trackLength and Standings.position are set directly, so they stay set for later tests
 * in the same JVM. The ranking checks call copyCarStates before sortByFinishTime, because the sort
 * works on rankedCars, not on activeCars.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The computer cars: they count laps at the line, are ranked by finish time, and a car crashed
 * into is out of the race.
 */
public class CarTest
{
    @Test
    public void aCarCountsALapEachTimeItCrossesTheLineAndFinishesWithTheRaceTime()
    {
        GameCanvas canvas = TrackTest.loaded(0, true);
        GameCanvas.trackLength = 1;
        Car car = canvas.view.activeCars[0];
        // At most 3000 steps, so a car that never reaches two laps fails the final assertion
        // instead of hanging.
        for (int i = 0; i < 3000 && car.lapsDone < 2; i++)
        {
            canvas.step();
            // prevDistance differs from lapsDone only on the step a lap is counted, and that step
            // must take the car from the last segment to segment 0.
            if (car.lapsDone != car.prevDistance)
            {
                assertEquals(car.prevDistance + 1, car.lapsDone);
                assertEquals(canvas.view.segments.length - 1, car.prevSegment);
                assertEquals(0, car.segmentIndex);
            }
        }
        assertEquals(2, car.lapsDone);
        // The loop stops on the step that counts the second lap, so that step's raceTime must be
        // the car's finish time.
        assertEquals(canvas.view.raceTime, car.sortTime);
    }

    @Test
    public void finishTimesOrderTheFieldWithThePlayerAtItsPlace()
    {
        GameCanvas canvas = TrackTest.loaded(0, true);
        for (int i = 0; i < 100; i++)
        {
            canvas.step();
        }
        RaceView view = canvas.view;
        view.copyCarStates();
        // Place 4 is index 3 of rankedCars after the sort.
        Standings.position = 4;
        view.standings.finishTime = view.raceTime;
        view.sortByFinishTime();
        assertEquals(Crash.playerName, view.rankedCars[3].name);
        assertEquals(view.raceTime, view.rankedCars[3].sortTime);
        // Every other car must be slower than the player, and times must never fall down the
        // table; the player's own slot is skipped.
        long last = 0;
        for (int i = 0; i < view.rankedCars.length; i++)
        {
            long time = view.rankedCars[i].sortTime;
            if (i != 3)
            {
                assertTrue("place " + (i + 1), time > view.raceTime && time >= last);
                last = time;
            }
        }
    }

    @Test
    public void aCarCrashedIntoIsOutOfTheRaceAndRankedLast()
    {
        GameCanvas canvas = TrackTest.loaded(0, true);
        RaceView view = canvas.view;
        // From the grid the player cannot catch a car ahead; driving just under the field's pace
        // makes a car from behind run into the player's car.
        for (int i = 0; i < 200 && canvas.crashState == 0; i++)
        {
            // Accelerates only below 0.65 speed, so the player's car holds just under the field's
            // pace.
            canvas.accelerating = view.standings.speed < FixedMath.parse("0.65");
            Emulator.frame(canvas);
        }
        // A crash must have happened within 200 frames.
        assertEquals(1, canvas.crashState);
        canvas.accelerating = false;
        for (int i = 0; i < 30; i++)
        {
            Emulator.frame(canvas);
        }
        // Thirty frames with no throttle must end the crash.
        assertEquals(0, canvas.crashState);
        // The player's place counts the cars ahead before they move, so it drops the out car a
        // frame later.
        Emulator.frame(canvas);
        assertEquals(1, canvas.crashCount);
        Car out = null;
        for (int i = 0; i < RaceView.carCount; i++)
        {
            if (view.activeCars[i].retired)
            {
                // Only one car may be retired by the crash.
                assertNull(out);
                out = view.activeCars[i];
            }
        }
        assertNotNull(out);
        for (int i = 0; i < view.segments.length; i++)
        {
            for (int j = 0; j < view.segments[i].objects.length; j++)
            {
                // The retired car's object must be gone from every slot of every segment, so it is
                // neither drawn nor hit.
                assertTrue(view.segments[i].objects[j] != out.trackObject);
            }
        }
        view.copyCarStates();
        view.sortByFinishTime();
        assertEquals(out.name, view.rankedCars[view.rankedCars.length - 1].name);
    }
}
