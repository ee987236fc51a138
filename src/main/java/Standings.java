/*
 * Drives the player's car through a race or a qualifying run, one frame at a time. Pedal calls
 * change speed and return a backdrop scroll step; update then applies drag, steering, cornering
 * push and tyre grip, moves the car along the segment array, counts line crossings and re-places
 * the camera behind the car. The camera fields and the screen box in bounds and limitValues are
 * shared with RaceView, which projects the road and other cars through them. Crossing the line
 * records lap times in a static array, ends the run and adds tyre wear, and a stop on segment 0
 * refits the tyres.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The player's car: its setup, speed and place on the track, the camera that follows it, its
 * collision bounds on screen, and the race HUD.
 * <p>
 * The car keeps its own track place (segment, distance along it, sideways offset); the camera
 * rides CAMERA_BACK units behind it at the same sideways offset, so the car drawn at the bottom of
 * the screen stands where the car really is. Speeds are in world units a frame. Each frame RaceView
 * calls throttle() or brake() (while those keys are held), then update().
 */
public final class Standings {
   /**
    * Tyres: 0 soft, 1 medium, 2 hard. Harder tyres: more top speed, less grip, slower wear.
    */
   public static int tireIndex = 1;
   /**
    * 0..9: higher gearing gives more top speed and less acceleration.
    */
   public static int gearSetting = 4;
   /**
    * 0..9: harder suspension gives a little more top speed and less grip.
    */
   public static int suspensionSetting = 4;
   /**
    * 0..9, rear to front: more front brake steers more sharply while braking, but the car twitches
    * sideways under braking.
    */
   public static int brakeSetting = 4;
   /**
    * A zero-based grid slot after rankQualifying, a 1-based place during and after a race.
    */
   public static int position = 1;
   /**
    * The two qualifying lap times, in ms.
    */
   public static long[] lapTimes = new long[2];
   public GameCanvas game;
   /**
    * World units a frame.
    */
   public long speed;
   /**
    * Speed factor on a hit.
    */
   public long friction = FixedMath.parse("0.5");
   /**
    * Frame 1..24 of the player's car sprite, steered by RaceView.updatePhysics.
    */
   public int spriteFrame = 12;
   /**
    * Speed x 100, set by RaceView.updatePhysics.
    */
   public int speedReading;
   /**
    * The bend's direction at the camera (1 right, -1 left, 0 straight): RaceView scrolls the
    * backdrop by throttle()'s step only while this is non-zero.
    */
   public int throttleBend;
   /**
    * As throttleBend, for brake()'s step.
    */
   public int brakeBend;
   /**
    * Steer left / steer right held this frame (copied from the canvas by RaceView).
    */
   public boolean steerLeft;
   public boolean steerRight;
   /**
    * The segment the camera is in.
    */
   public int cameraSegment;
   /**
    * Camera world position.
    */
   public Vector2 cameraPos = new Vector2();
   /**
    * Camera right and forward unit vectors.
    */
   public Vector2 projX = new Vector2(FixedMath.ONE, 0L);
   public Vector2 projY = new Vector2(0L, FixedMath.ONE);
   /**
    * Minus the camera height.
    */
   public long cameraZ = -FixedMath.ONE;
   /**
    * Times the car has crossed the start/finish line.
    */
   public int lapsDone;
   /**
    * raceTime (ms) when the run ended; 0 while it goes on.
    */
   public long finishTime;
   /**
    * Best lap of the run in ms, 0 for none.
    */
   public long bestLap;
   /**
    * points is not touched by any code in this class.
    */
   public int points;
   /**
    * Screen half-planes around the player's car for RaceView's collision test (a point hits when
    * point.dot(bounds[i]) &lt; limitValues[i] for all i): right side, top edge, left side.
    */
   public Vector2[] bounds = new Vector2[]{new Vector2(FixedMath.ONE, 0L), new Vector2(0L, -FixedMath.ONE), new Vector2(-FixedMath.ONE, 0L)};
   public long[] limitValues = new long[3];

   private static final long ONE = FixedMath.ONE;
   /**
    * How far the camera rides behind the car: the road at the car's place is then drawn at
    * y = 110 + 180 / 2 = 200, the middle of the car's sprite.
    */
   private static final long CAMERA_BACK = FixedMath.toFixed(2L);
   /**
    * Acceleration from standstill at gear setting 4; it falls to half at top speed.
    */
   private static final long ACCEL = FixedMath.parse("0.0345");
   /**
    * Top speed = TOP_BASE + TOP_GEAR x gearSetting + TYRE_TOP + TOP_SUSPENSION x (setting - 4).
    */
   private static final long TOP_BASE = FixedMath.parse("1.9");
   private static final long TOP_GEAR = FixedMath.parse("0.025");
   private static final long TOP_SUSPENSION = FixedMath.parse("0.01");
   private static final long BRAKE = FixedMath.parse("0.06");
   /**
    * Speed lost a frame with neither pedal.
    */
   private static final long COAST = FixedMath.parse("0.01");
   /**
    * Sideways move a frame at full lock, from speed 1 up.
    */
   private static final long STEER = FixedMath.parse("0.09");
   /**
    * Outward push a frame = speed^2 x bend x PUSH - grip (bend = sine of the segment's turn).
    */
   private static final long PUSH = FixedMath.parse("0.28");
   /**
    * Off the road the car slows down to this.
    */
   private static final long OFF_ROAD_SPEED = FixedMath.parse("0.6");
   /**
    * The car never gets farther than this from the centre line.
    */
   private static final long MAX_SIDE = FixedMath.toFixed(2L);
   /**
    * Per tyre (soft, medium, hard): grip a frame, top speed bonus, and wear a lap in long races.
    */
   private static final long[] TYRE_GRIP = new long[]{FixedMath.parse("0.045"), FixedMath.parse("0.035"), FixedMath.parse("0.025")};
   private static final long[] TYRE_TOP = new long[]{-FixedMath.parse("0.02"), 0L, FixedMath.parse("0.02")};
   /**
    * Grip lost per suspension step.
    */
   private static final long GRIP_SUSPENSION = FixedMath.parse("0.002");
   private static final long[] TYRE_WEAR = new long[]{FixedMath.parse("0.15"), FixedMath.parse("0.1"), FixedMath.parse("0.06")};
   /**
    * Backdrop pixels a frame = bend x speed x 22.5 (the camera's turn x the 180 focal length);
    * RaceView doubles the step, so this is half that.
    */
   private static final long SCROLL_SCALE = FixedMath.parse("11.25");
   /**
    * Width of the backdrop pictures: drawBackground draws its copies 176 pixels apart.
    */
   private static final int BACKDROP = 176;
   /**
    * Frames the "Pit Stop" notice stays up after a tyre change.
    */
   private static final int PIT_FRAMES = 24;
   /**
    * One sprite model shared by every instance, built on the first draw.
    */
   private static CarModel model;

   /**
    * The car's own track place: segment index, distance along it and sideways offset.
    */
   private int segment;
   private long along;
   private long side;
   /**
    * The bend (sine of the turn) at the camera, for the backdrop scroll.
    */
   private long cameraBend;
   /**
    * 1 after throttle(), -1 after brake(), 0 with no pedal; cleared by update().
    */
   private int pedal;
   /**
    * Race time when the current lap began.
    */
   private long lapStart;
   /**
    * Tyre wear, 0 (new) to 1.0; it takes grip and steering away (see tyreLife).
    */
   private long wear;
   /**
    * Frames left to show "Pit Stop" and to shudder after a hit.
    */
   private int pitTimer;
   private int shake;

   /**
    * The canvas must call placeOnGrid before the first update() or render.
    */
   public Standings(GameCanvas game) {
      this.game = game;
      // RaceView tests the point where it draws the other car (centred there), so the box is
      // centred on the player's car; its top edge is the nearest sprite section's far end (depth
      // 2.65), which a car closing at up to 0.65 a frame cannot jump over.
      int centre = game.screenWidth / 2;
      // Example for a 176 pixel wide screen: centre 88, so a point hits when its x is between 66
      // and 110 and its y lies below screenHeight - 42.
      this.limitValues[0] = FixedMath.toFixed(centre + 22);
      this.limitValues[1] = -FixedMath.toFixed(game.screenHeight - 42);
      this.limitValues[2] = -FixedMath.toFixed(centre - 22);
   }

   /**
    * Puts the car on grid slot slot (0 = pole): (slot + 1) x 4 units behind the start line, on the
    * left for even slots, the right for odd ones, and the camera behind it. In the race, position
    * becomes the 1-based place slot + 1.
    */
   public final void placeOnGrid(int slot) {
      // gridPlace fills place with the distance along and the sideways offset and returns the
      // segment index.
      TrackSegment[] track = this.game.view.segments;
      TrackObject place = new TrackObject();
      this.segment = TrackSegment.gridPlace(track, slot, place);
      this.along = place.offsetY;
      this.side = place.offsetX;
      this.speed = 0L;
      if (this.game.racing) {
         position = slot + 1;
      }

      // The camera is set here as well, so the first frame draws from the grid before any update.
      this.placeCamera(track);
   }

   /**
    * Accelerates (not during a crash) and returns the backdrop step for RaceView.
    */
   public final int throttle() {
      this.pedal = 1;
      if (this.game.crashState != 1) {
         long top = this.topSpeed();
         // Gear scales acceleration by (18 - gear) / 14: gear 4 gives 14/14, gear 9 gives 9/14,
         // gear 0 gives 18/14.
         long accel = ACCEL * (18 - gearSetting) / 14;
         // The gain is accel x (1 - speed / (2 x top)), capped at top. Example with the defaults
         // (top 2.0): at speed 1.0 it is 0.0345 x 0.75, about 0.026.
         this.speed = Math.min(top, this.speed + accel - FixedMath.div(FixedMath.mul(accel, this.speed), top << 1));
      }

      return this.scrollStep(false);
   }

   /**
    * Brakes (not during a crash) and returns the backdrop step for RaceView.
    */
   public final long brake() {
      this.pedal = -1;
      if (this.game.crashState != 1) {
         // Braking never makes the speed negative; it stays at 0.
         this.speed = Math.max(0L, this.speed - BRAKE);
      }

      return this.scrollStep(true);
   }

   /**
    * One frame: drag, steering and grip, moving along the track, the line crossings, the camera,
    * the place and the pit stop.
    */
   public final void update() {
      TrackSegment[] track = this.game.view.segments;
      TrackSegment here = track[this.segment];
      boolean crashing = this.game.crashState == 1;
      boolean running = this.finishTime == 0L;
      // During a crash the car loses a quarter of its speed a frame and stops once under 0.02,
      // whatever the pedals do.
      if (crashing) {
         this.speed = this.speed < ONE / 50 ? 0L : this.speed - (this.speed >> 2);
      } else if (this.pedal == 0) {
         this.speed = Math.max(0L, this.speed - COAST);
      }

      // Off the road the car loses 1/16 of its speed a frame, but only while it is above
      // OFF_ROAD_SPEED, so this alone never slows it below that.
      if (Math.abs(this.side) > here.width && this.speed > OFF_ROAD_SPEED) {
         this.speed -= this.speed >> 4;
      }

      if (!crashing && this.speed > 0L) {
         long life = this.tyreLife();
         // Steering grows with speed up to 1.0 and then stays flat; worn tyres cut it down to
         // half.
         long steer = FixedMath.mul(FixedMath.mul(STEER, Math.min(this.speed, ONE)), life);
         if (this.pedal < 0) {
            // Brake balance scales steering under braking: setting 4 gives 1.0, 0 gives 0.6, 9
            // gives 1.5.
            steer = steer * (6 + brakeSetting) / 10;
            // Front-biased brakes make the car twitch: up to speed x brakeSetting / 400 either way.
            this.side += FixedMath.mul(this.speed, (long)(RaceView.random.nextInt() >> 16)) * brakeSetting / 200;
         }

         if (this.steerRight) {
            this.side += steer;
         }

         if (this.steerLeft) {
            this.side -= steer;
         }

         long bend = bendOf(track, this.segment);
         // Example: speed 2, bend 0.1, medium tyres, suspension 4, new tyres: 4 x 0.1 x 0.28 =
         // 0.112, less grip 0.035 - 0.008 = 0.027, gives 0.085 a frame.
         long push = FixedMath.mul(FixedMath.mul(FixedMath.mul(this.speed, this.speed), Math.abs(bend)), PUSH) - FixedMath.mul(TYRE_GRIP[tireIndex] - GRIP_SUSPENSION * suspensionSetting, life);
         if (push > 0L) {
            // The push is outward, against the bend: a right bend (positive) moves the car left.
            this.side += bend > 0L ? -push : push;
         }

         this.side = Math.max(-MAX_SIDE, Math.min(MAX_SIDE, this.side));
      }

      // The pedal is cleared every frame, so coasting drag applies on a frame when neither
      // throttle nor brake was called.
      this.pedal = 0;
      this.along += this.speed;
      // A loop, not an if, so a speed longer than a short segment still ends inside a segment.
      // Wrapping past the last segment is the line crossing.
      while (this.along >= track[this.segment].length) {
         this.along -= track[this.segment].length;
         if (++this.segment == track.length) {
            this.segment = 0;
            this.crossLine();
         }
      }

      this.placeCamera(track);
      // Once the run has ended the place is frozen.
      if (running && this.game.racing) {
         position = 1 + this.carsAhead();
      }

      if (this.shake > 0) {
         --this.shake;
      }

      if (this.pitTimer > 0) {
         --this.pitTimer;
      }

      // A car standing still on segment 0 with worn tyres gets new ones. Wear only builds in races
      // longer than six laps (see crossLine).
      if (this.wear > 0L && this.speed == 0L && this.segment == 0) {
         this.wear = 0L;
         this.pitTimer = PIT_FRAMES;
      }
   }

   /**
    * Called by RaceView on each hit: the car shudders for a few frames.
    */
   public final void brakeCounter() {
      this.shake = 6;
   }

   /**
    * The player's car, bottom-centred near the bottom of the screen, frame spriteFrame.
    */
   public final void draw(Graphics g) {
      if (model == null) {
         int[][] frames = new int[24][];
         for(int i = 0; i < 24; ++i) {
            // The sheet holds 24 frames of 40x30 side by side; frame i starts at x = i x 40.
            frames[i] = new int[]{i * 40, 0, 40, 30};
         }

         model = new CarModel("playerCar", frames);
      }

      // While shake runs down, the car jumps 2 pixels left and right on alternate frames.
      int x = this.game.screenWidth / 2 + (this.shake == 0 ? 0 : (this.shake & 1) == 0 ? -2 : 2);
      // spriteFrame is kept in 1..24 and made zero-based for the model.
      model.drawFrame(g, x, this.game.screenHeight - 5, Math.max(1, Math.min(24, this.spriteFrame)) - 1);
   }

   /**
    * Speed, lap, place (race only), time and the pit stop notice, top left.
    */
   public final void drawHud(Graphics g) {
      RaceScreens screens = this.game.screens;
      int laps = GameCanvas.trackLength;
      g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      int row = 0;
      // The speed shown is speedReading x 3 / 2.
      row = hudLine(g, this.speedReading * 3 / 2 + " " + screens.translate("km/h"), row);
      // lapsDone counts line crossings, and the grid is behind the line, so the lap shown is held
      // between 1 and the race laps; qualifying always shows 1/1.
      row = hudLine(g, screens.translate("Lap") + " " + (this.game.racing ? Math.min(Math.max(this.lapsDone, 1), laps) + "/" + laps : "1/1"), row);
      if (this.game.racing) {
         row = hudLine(g, screens.translate("Place") + " " + position + "/" + (RaceView.carCount + 1), row);
      }

      row = hudLine(g, screens.translate("Time") + " " + GameCanvas.formatTime(this.game.view.raceTime), row);
      if (this.pitTimer > 0) {
         hudLine(g, screens.translate("Pit Stop"), row);
      }
   }

   /**
    * Draws text white on a black shadow in HUD row row and returns the next row.
    */
   private static int hudLine(Graphics g, String text, int row) {
      // Each row is one font height plus a pixel; the black copy is drawn one pixel right and down
      // as a shadow.
      int y = 2 + row * (g.getFont().getHeight() + 1);
      g.setColor(0);
      g.drawString(text, 3, y + 1, Graphics.TOP | Graphics.LEFT);
      g.setColor(0xFFFFFF);
      g.drawString(text, 2, y, Graphics.TOP | Graphics.LEFT);
      return row + 1;
   }

   private long topSpeed() {
      // Example with the defaults (gear 4, medium tyres, suspension 4): 1.9 + 0.1 + 0 + 0 = 2.0.
      return TOP_BASE + TOP_GEAR * gearSetting + TYRE_TOP[tireIndex] + TOP_SUSPENSION * (suspensionSetting - 4);
   }

   /**
    * What the tyres have left of their grip and steering: 1.0 when new, 1/2 when worn out.
    */
   private long tyreLife() {
      // Wear is capped at 1.0 in crossLine, so life never goes below 0.5.
      return ONE - (this.wear >> 1);
   }

   /**
    * The sine of the turn from segment i to the next one: positive bends right.
    */
   private static long bendOf(TrackSegment[] track, int i) {
      // The index wraps, so the last segment's bend is taken against segment 0.
      return track[(i + 1) % track.length].y.dot(track[i].z);
   }

   /**
    * The step for RaceView, which moves the backdrop by twice it (throttle: +, brake: -) and
    * wraps it only one way. The backdrop should turn with the camera (right bend: to the left), so
    * the new offset is moved by whole backdrop widths (invisible) into the range where RaceView's
    * own wrap leaves it alone and the three copies still cover the screen.
    */
   private int scrollStep(boolean braking) {
      // Adding half of ONE rounds the product to the nearest pixel; the minus turns a right bend
      // into a scroll to the left.
      int pixels = -(int)FixedMath.toInt(FixedMath.mul(FixedMath.mul(this.cameraBend, this.speed), SCROLL_SCALE) + ONE / 2);
      int low = braking ? -171 : -BACKDROP;
      int offset = RaceView.roadOffsetX + 2 * pixels;
      while (offset < low) {
         offset += BACKDROP;
      }

      // Together with the loop above, this leaves offset in [low, low + 176): [-176, 0) for
      // throttle, [-171, 5) for brake.
      while (offset >= low + BACKDROP) {
         offset -= BACKDROP;
      }

      // offset differs from roadOffsetX by 2 x pixels plus whole widths of 176, always an even
      // number, so halving is exact. Example: roadOffsetX -100 and pixels -3 give offset -106 and
      // a throttle step of -3.
      return (braking ? RaceView.roadOffsetX - offset : offset - RaceView.roadOffsetX) / 2;
   }

   /**
    * Puts the camera CAMERA_BACK behind the car, looking along the road: its direction blends
    * the camera segment's with the next one's, so bends turn smoothly.
    */
   private void placeCamera(TrackSegment[] track) {
      int index = this.segment;
      long distance = this.along - CAMERA_BACK;
      // If the car is less than CAMERA_BACK into its segment, the camera lies in an earlier one,
      // wrapping from segment 0 to the last.
      while (distance < 0L) {
         index = (index == 0 ? track.length : index) - 1;
         distance += track[index].length;
      }

      TrackSegment here = track[index];
      TrackSegment next = track[(index + 1) % track.length];
      // t runs from 0 at the segment's start towards 1 at its end, weighting the next segment's
      // direction.
      long t = FixedMath.div(distance, here.length);
      long forwardX = here.y.x + FixedMath.mul(next.y.x - here.y.x, t);
      long forwardY = here.y.y + FixedMath.mul(next.y.y - here.y.y, t);
      // The blend is a little shorter than 1; one Newton step of 1/sqrt from 1 makes it a unit.
      long scale = (3L * ONE - FixedMath.mul(forwardX, forwardX) - FixedMath.mul(forwardY, forwardY)) >> 1;
      this.projY.set(FixedMath.mul(forwardX, scale), FixedMath.mul(forwardY, scale));
      // Right vector = forward turned a quarter turn: (y, -x).
      this.projX.set(this.projY.y, -this.projY.x);
      this.cameraPos.set(here.x);
      this.cameraPos.setOffset(here.y, distance);
      this.cameraPos.setOffset(this.projX, this.side);
      this.cameraZ = -ONE;
      this.cameraSegment = index;
      this.cameraBend = bendOf(track, index);
      // Bends under 0.01 either way count as straight, so the backdrop does not creep on
      // near-straight road.
      this.throttleBend = this.brakeBend = this.cameraBend > ONE / 100 ? 1 : this.cameraBend < -ONE / 100 ? -1 : 0;
   }

   /**
    * A crossing of the start/finish line: lap times, tyre wear and the end of the run.
    */
   private void crossLine() {
      // Crossings after the run has ended change nothing.
      if (this.finishTime != 0L) {
         return;
      }

      long now = this.game.view.raceTime;
      ++this.lapsDone;
      // The first crossing is the start from the grid behind the line, so it only starts the
      // clock; from the second on a full lap has been driven.
      if (this.lapsDone >= 2) {
         long lap = now - this.lapStart;
         if (this.bestLap == 0L || lap < this.bestLap) {
            this.bestLap = lap;
         }

         if (!this.game.racing) {
            lapTimes[this.game.qualifyingRound] = lap;
            // A qualifying run ends after one timed lap, stored for the current round. The max
            // keeps finishTime non-zero, since zero means still running.
            this.finishTime = Math.max(1L, now);
         } else if (GameCanvas.trackLength > 6) {
            this.wear = Math.min(ONE, this.wear + TYRE_WEAR[tireIndex]);
         }
      }

      this.lapStart = now;
      // The grid crossing counts once, so laps + 1 crossings end a race of laps laps.
      if (this.game.racing && this.lapsDone == GameCanvas.trackLength + 1) {
         this.finishTime = Math.max(1L, now);
      }
   }

   /**
    * Computer cars still in the race that are ahead: more crossings, then a later segment, then
    * farther along it.
    */
   private int carsAhead() {
      Car[] cars = this.game.view.activeCars;
      int ahead = 0;
      for(int i = 0; cars != null && i < cars.length; ++i) {
         Car car = cars[i];
         // A tie on all three (same laps, segment and distance) does not count as ahead; retired
         // cars never count.
         if (!car.retired && (car.lapsDone > this.lapsDone || car.lapsDone == this.lapsDone && (car.segmentIndex > this.segment || car.segmentIndex == this.segment && car.trackObject.offsetY > this.along))) {
            ++ahead;
         }
      }

      return ahead;
   }
}
