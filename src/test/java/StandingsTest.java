/*
 * Checks the car model in Standings against its setup. The car is driven either directly through
 * throttle and brake or through the canvas's keys and step loop on a track from TrackTest.loaded.
 * The setup fields gearSetting, tireIndex and suspensionSetting are static, so a test sets them
 * before it builds the car. The @After method puts them back to the mid values 4, 1 and 4 for
 * later tests. Apart from the off-road limit and the lap time bounds, the asserts compare one
 * setup with another rather than with fixed speeds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The player's car: the setup's trade-offs, braking, the off-road slow-down and lap timing.
 */
public class StandingsTest
{
    @After
    public void midSetup()
    {
        Standings.gearSetting = 4;
        Standings.tireIndex = 1;
        Standings.suspensionSetting = 4;
    }

    /**
     * The speed after frames presses of accelerate from a standing start on the grid.
     */
    private static long speedAfter(GameCanvas canvas, int frames)
    {
        // A fresh car each call starts from standstill, so no speed carries from one measurement
        // to the next.
        canvas.view.standings = new Standings(canvas);
        canvas.view.standings.placeOnGrid(0);
        for (int i = 0; i < frames; i++)
        {
            canvas.view.standings.throttle();
        }
        return canvas.view.standings.speed;
    }

    @Test
    public void higherGearingAndHarderTyresGiveTopSpeedAndGearingCostsAcceleration()
    {
        GameCanvas canvas = TrackTest.loaded(0, false);
        Standings.gearSetting = 0;
        // 20 frames measure early acceleration, and 400 frames run long enough to be taken as top
        // speed.
        long lowEarly = speedAfter(canvas, 20);
        long lowTop = speedAfter(canvas, 400);
        Standings.gearSetting = 9;
        long highEarly = speedAfter(canvas, 20);
        long highTop = speedAfter(canvas, 400);
        assertTrue(lowEarly > highEarly);
        assertTrue(highTop > lowTop);
        Standings.tireIndex = 0;
        long softTop = speedAfter(canvas, 400);
        Standings.tireIndex = 2;
        assertTrue(speedAfter(canvas, 400) > softTop);
        // This is the car from the last speedAfter call, with hard tyres and gear 9 at speed, so
        // braking has speed to remove.
        Standings car = canvas.view.standings;
        long before = car.speed;
        car.brake();
        assertTrue(car.speed < before);
    }

    /**
     * The farthest the car drifts from the centre line in its first frames at full throttle,
     * without steering, into track 0's first bend.
     */
    private static long drift(int tyres, int suspension)
    {
        Standings.tireIndex = tyres;
        Standings.suspensionSetting = suspension;
        // A fresh canvas is loaded after the statics are set, and accelerate stays held for all
        // 130 frames.
        GameCanvas canvas = TrackTest.loaded(0, false);
        canvas.keyPressed(canvas.midlet.accelKey);
        long farthest = 0;
        for (int i = 0; i < 130; i++)
        {
            canvas.step();
            farthest = Math.max(farthest, Math.abs(Emulator.side(canvas)));
        }
        return farthest;
    }

    @Test
    public void harderTyresAndSuspensionGripLessInABend()
    {
        // Tyres are compared at suspension 4 and suspension at tyre index 1, so only one setting
        // changes per comparison.
        assertTrue(drift(2, 4) > drift(0, 4));
        assertTrue(drift(1, 9) > drift(1, 0));
    }

    @Test
    public void offTheRoadTheCarSlows()
    {
        GameCanvas canvas = TrackTest.loaded(0, false);
        canvas.keyPressed(canvas.midlet.accelKey);
        // Holding left along with accelerate for 150 frames steers the car off the road, so it
        // must end below 0.7 in fixed point.
        canvas.keyPressed(canvas.midlet.leftKey);
        for (int i = 0; i < 150; i++)
        {
            canvas.step();
        }
        assertTrue(canvas.view.standings.speed < FixedMath.parse("0.7"));
    }

    @Test
    public void theTimedLapRunsFromTheFirstCrossingOfTheLineToTheSecond()
    {
        GameCanvas canvas = TrackTest.loaded(0, false);
        Standings car = canvas.view.standings;
        canvas.qualifyingRound = 1;
        Emulator.drive(canvas);
        // Two laps are done because the first crossing of the line starts the timed lap and the
        // second one ends it.
        assertEquals(2, car.lapsDone);
        assertEquals(car.bestLap, Standings.lapTimes[1]);
        // From slot 0 the line is 4 units ahead, under two seconds from a standing start.
        long runUp = car.finishTime - car.bestLap;
        assertTrue(runUp > 0 && runUp < 2000);
        assertTrue(car.bestLap > 60000 && car.bestLap < RaceView.rankThresholds[0][2]);
    }
}
