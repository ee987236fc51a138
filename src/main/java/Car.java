/**
 * A computer car. Its trackObject stands for it in the objects of the segment it is on; the other
 * models are the sprites RaceView draws for it as the road bends. placeOnGrid puts it on the track,
 * then update drives it one frame at its pace along its lane, passing slower cars by moving to the
 * other lane, and takes it out of the race when the player crashes into it.
 */
public final class Car {
   /**
    * The view whose segments and standings the cars drive in, and its canvas; RaceView sets both.
    */
   public static RaceView raceView;
   /**
    * Read for track, which picks the rankThresholds row in placeOnGrid, and for crashState, which
    * update watches to hide and retire a car.
    */
   public static GameCanvas game;
   /**
    * Sideways offset of the two lanes (the grid's columns).
    */
   private static final long LANE = TrackSegment.GRID_SIDE;
   /**
    * Frames after the start or a touch (crashTimer reset) over which the car speeds up from half
    * to full pace.
    */
   private static final long RECOVER_FRAMES = 24L;
   /**
    * Sideways move a frame while changing lanes.
    */
   private static final long LANE_STEP = FixedMath.parse("0.04");
   /**
    * A car closer ahead than this in the same lane makes this car pass or wait.
    */
   private static final long LOOK_AHEAD = FixedMath.toFixed(6L);
   /**
    * One vector shared by every car; isBesideCamera fills and reads it within a single call, so no
    * other code may keep it across calls.
    */
   private static final Vector2 scratch = new Vector2();
   /**
    * Holds the car's place: offsetX across the road and offsetY, the distance into segment
    * segmentIndex, which update keeps below that segment's length; its carRef points back to this
    * car.
    */
   public TrackObject trackObject;
   /**
    * Car only stores these sprites; the sprite the car starts with is the constructor's model
    * argument, put in trackObject.model.
    */
   public CarModel defaultModel;
   public CarModel leftModel1;
   public CarModel leftModel2;
   public CarModel leftModel3;
   public CarModel leftModel4;
   public CarModel leftModel5;
   public CarModel leftModel6;
   public CarModel leftTurnRight;
   public CarModel leftTurnLeft;
   public CarModel rightModel1;
   public CarModel rightModel2;
   public CarModel rightModel3;
   public CarModel rightModel4;
   public CarModel rightModel5;
   public CarModel rightModel6;
   public CarModel rightTurnRight;
   public CarModel rightTurnLeft;
   public CarModel crashFrame1;
   public CarModel crashFrame2;
   /**
    * GameCanvas.startRun matches it against rankedCars names to give the car its qualifying slot;
    * with two cars of one name, the first one not yet placed takes the first slot.
    */
   public String name;
   /**
    * Index into raceView.segments of the segment whose objects array lists trackObject; update and
    * placeOnGrid change it only together with put and remove.
    */
   public int segmentIndex;
   /**
    * Times the car has crossed the start line.
    */
   public int lapsDone;
   /**
    * Distance driven a frame at full speed; set by placeOnGrid, never 0 (sortByFinishTime divides
    * by it).
    */
   public long pace = FixedMath.toFixed(1L);
   /**
    * Turning sprite, -7..7: 0 when the car's segment runs along the camera's forward direction,
    * positive (rightModelN) when it bends to the right of it (towards segment z), negative
    * (leftModelN) when it bends left; 7 is about a right angle.
    */
   public int animState;
   /**
    * Frames since the start or the last close touch (RaceView sets it to 0); the car drives
    * slower while it is under RECOVER_FRAMES.
    */
   public long crashTimer;
   /**
    * Out of the race.
    */
   public boolean retired;
   /**
    * Holds raceView.raceTime from when lapsDone reached trackLength + 1, else 0. The grid lies
    * behind segment 0, so the first crossing is the start itself: a 3-lap race ends on the fourth
    * crossing.
    */
   public long sortTime;
   public int points;
   public int score;
   /**
    * Set by update to lapsDone before the move, while prevSegment takes segmentIndex, so the pair
    * tells where the car stood a frame ago.
    */
   public int prevDistance;
   public int prevSegment;
   public int prevRank;

   /**
    * The car is on no segment until placeOnGrid; carRef lets code that meets the TrackObject in a
    * segment's objects find its Car.
    */
   public Car(CarModel model, CarModel defaultModel, CarModel leftModel1, CarModel leftModel2, CarModel leftModel3, CarModel leftModel4, CarModel leftModel5, CarModel leftModel6, CarModel leftTurnRight, CarModel leftTurnLeft, CarModel rightModel1, CarModel rightModel2, CarModel rightModel3, CarModel rightModel4, CarModel rightModel5, CarModel rightModel6, CarModel rightTurnRight, CarModel rightTurnLeft, CarModel crashFrame1, CarModel crashFrame2, String name) {
      this.trackObject = new TrackObject();
      this.trackObject.model = model;
      this.trackObject.carRef = this;
      this.defaultModel = defaultModel;
      this.leftModel1 = leftModel1;
      this.leftModel2 = leftModel2;
      this.leftModel3 = leftModel3;
      this.leftModel4 = leftModel4;
      this.leftModel5 = leftModel5;
      this.leftModel6 = leftModel6;
      this.leftTurnRight = leftTurnRight;
      this.leftTurnLeft = leftTurnLeft;
      this.rightModel1 = rightModel1;
      this.rightModel2 = rightModel2;
      this.rightModel3 = rightModel3;
      this.rightModel4 = rightModel4;
      this.rightModel5 = rightModel5;
      this.rightModel6 = rightModel6;
      this.rightTurnRight = rightTurnRight;
      this.rightTurnLeft = rightTurnLeft;
      this.crashFrame1 = crashFrame1;
      this.crashFrame2 = crashFrame2;
      this.name = name;
   }

   /**
    * The lane (offsetX) the car steers to.
    */
   private long lane;
   /**
    * Distance driven in the last frame.
    */
   private long lastStep;

   /**
    * Puts the car on grid slot slot (0 = pole) of raceView.segments, ready to race: (slot + 1) *
    * 4.0 units behind segment 0's point, in the left lane for even slots and the right lane for odd
    * ones. Its pace makes its lap time fall between about 0.97 times the track's first
    * rankThresholds time (pole) and the third (slot 9), faster on a harder difficulty, with a
    * little random spread.
    */
   public final void placeOnGrid(int slot) {
      // Takes the car off every segment first, since remove only clears slots holding this
      // trackObject and a previous run may have left it on any segment.
      TrackSegment[] segments = raceView.segments;
      for(int index = 0; index < segments.length; ++index) {
         this.remove(segments[index]);
      }

      // gridPlace returns the start segment and, as the next line reads back, leaves the lane in
      // trackObject.offsetX.
      int index = TrackSegment.gridPlace(segments, slot, this.trackObject);
      this.segmentIndex = this.prevSegment = index;
      // The steering target equals the current offset, so update does not begin with a lane
      // change.
      this.lane = this.trackObject.offsetX;
      this.put(segments[index]);
      this.lapsDone = this.prevDistance = 0;
      // Clears a hidden flag left by a crash in an earlier run, which would otherwise make update
      // retire the car at once.
      this.retired = this.trackObject.hidden = false;
      this.sortTime = 0L;
      this.crashTimer = this.lastStep = 0L;
      this.animState = 0;
      // The sum of the segment lengths, in fixed-point units, is the distance of one lap.
      long lapLength = 0L;
      for(index = 0; index < segments.length; ++index) {
         lapLength += segments[index].length;
      }

      // Target lap time in ms: pole at 0.97 x the fastest threshold, slot 9 at the slowest one,
      // 2.5% faster per difficulty step above 2, and up to 1% either way at random.
      long[] thresholds = RaceView.rankThresholds[game.track];
      long fastest = thresholds[0] * 97L / 100L;
      // Example with thresholds {60000, 65000, 70000}: fastest is 58200; slot 3 gives 58200 +
      // 11800 * 3 / 9 = 62133; slot 9 and beyond give 70000, and a negative slot counts as 0.
      long lapMs = fastest + (thresholds[2] - fastest) * Math.min(Math.max(slot, 0), 9) / 9L;
      // Shifting before abs keeps the value off Integer.MIN_VALUE, whose abs stays negative; % 21
      // - 10 then gives -10 to 10 per mille. At difficulty 4 with no spread the factor is 950, so
      // 62133 becomes 59026.
      lapMs = lapMs * (1000L - 25L * (RaceView.difficulty - 2) + (Math.abs(RaceView.random.nextInt() >> 1) % 21 - 10)) / 1000L;
      // A lap lasts lapMs / FRAME_MS frames, so each frame covers lapLength * FRAME_MS / lapMs;
      // the floor of 1 keeps pace from becoming 0 when lapLength * FRAME_MS is below lapMs.
      this.pace = Math.max(1L, lapLength * GameCanvas.FRAME_MS / lapMs);
   }

   /**
    * Drives one frame; does nothing for a car out of the race (retired). The car the player has
    * just crashed into (game.crashState 1, its trackObject last drawn at RaceView.crashX/crashY) is
    * hidden and stops; when the crash is over it is out of the race and leaves the track. Crossing
    * the start line counts a lap in lapsDone; the crossing that finishes the race sets sortTime.
    */
   public final void update() {
      if (this.retired) {
         return;
      }

      TrackSegment[] segments = raceView.segments;
      // A hidden car waits without moving until the crash animation ends (crashState back to 0),
      // then leaves the race and its segment.
      if (this.trackObject.hidden) {
         if (game.crashState == 0) {
            this.retired = true;
            this.remove(segments[this.segmentIndex]);
         }

         return;
      }

      // screenPos is where the car was last drawn, so matching it to the crash point picks the car
      // hit; isBesideCamera rules out a far car whose old screenPos matches, and isOtherCrashed
      // keeps it to one car a crash.
      if (game.crashState == 1 && FixedMath.toInt(this.trackObject.screenPos.x) == RaceView.crashX && FixedMath.toInt(this.trackObject.screenPos.y) == RaceView.crashY && this.isBesideCamera() && !this.isOtherCrashed()) {
         this.trackObject.hidden = true;
         this.lastStep = 0L;
         return;
      }

      // Capped at RECOVER_FRAMES, which is also where the step below reaches full pace.
      if (this.crashTimer < RECOVER_FRAMES) {
         ++this.crashTimer;
      }

      // Half pace plus a share that grows with crashTimer: with pace 1.0 (65536) and crashTimer
      // 12, 32768 + 32768 * 12 / 24 = 49152, three quarters of full speed.
      long step = (this.pace >> 1) + (this.pace >> 1) * this.crashTimer / RECOVER_FRAMES;
      // The nearest car in this car's own lane, up to LOOK_AHEAD in front.
      Car ahead = this.carNear(this.trackObject.offsetX, 0L);
      // Only a car settled in its lane reacts, and only to a car ahead that covered less distance
      // last frame; a car part way through a lane change keeps its step.
      if (ahead != null && this.lane == this.trackObject.offsetX && ahead.lastStep < step) {
         // Pass in the other lane when it is free from just behind to LOOK_AHEAD, else keep
         // behind the car ahead.
         if (this.carNear(-this.lane, -LOOK_AHEAD) == null) {
            this.lane = -this.lane;
         } else {
            // Takes the car ahead's last step, so the gap does not shrink.
            step = Math.min(step, ahead.lastStep);
         }
      }

      // Steers towards lane by at most LANE_STEP a frame and is clamped so it never overshoots;
      // going from lane to -lane takes 2 * |lane| / LANE_STEP frames.
      if (this.trackObject.offsetX < this.lane) {
         this.trackObject.offsetX = Math.min(this.lane, this.trackObject.offsetX + LANE_STEP);
      } else if (this.trackObject.offsetX > this.lane) {
         this.trackObject.offsetX = Math.max(this.lane, this.trackObject.offsetX - LANE_STEP);
      }

      // Other cars read this as this car's speed when they decide to pass or follow.
      this.lastStep = step;
      this.prevSegment = this.segmentIndex;
      this.prevDistance = this.lapsDone;
      int index = this.segmentIndex;
      // A step longer than a segment crosses several, so the loop subtracts lengths until offsetY
      // fits; passing the last segment wraps to segment 0 and counts a lap.
      this.trackObject.offsetY += step;
      while(this.trackObject.offsetY >= segments[index].length) {
         this.trackObject.offsetY -= segments[index].length;
         if (++index == segments.length) {
            index = 0;
            // Equality, not >=, sets sortTime once, at the finishing crossing; later crossings
            // leave it unchanged.
            if (++this.lapsDone == GameCanvas.trackLength + 1) {
               this.sortTime = raceView.raceTime;
            }
         }
      }

      // Moves trackObject from the old segment's objects to the new one's, so each segment lists
      // only what is on it.
      if (index != this.segmentIndex) {
         this.remove(segments[this.segmentIndex]);
         this.put(segments[index]);
         this.segmentIndex = index;
      }

      // The cross product of the camera's forward vector and the segment's direction is the sine
      // of the bend between them, negative when the road bends right; 7 steps span a right angle.
      Vector2 forward = raceView.standings.projY;
      Vector2 direction = segments[index].y;
      long bend = FixedMath.mul(forward.y, direction.x) - FixedMath.mul(forward.x, direction.y);
      // Adding half of ONE before toInt rounds to nearest: bend 0.5 (32768) gives (229376 + 32768)
      // >> 16 = 4; the result is then held within -7..7.
      this.animState = (int)Math.min(7L, Math.max(-7L, FixedMath.toInt(bend * 7L + (FixedMath.ONE >> 1))));
   }

   /**
    * The nearest car more than from (may be negative: behind) and less than LOOK_AHEAD ahead of
    * this one along the track, with its trackObject less than LANE (half the lanes' gap) beside
    * offsetX, or null. Cars out of the race or hidden by a crash do not count.
    */
   private Car carNear(long offsetX, long from) {
      TrackSegment[] segments = raceView.segments;
      Car nearest = null;
      // Starting at LOOK_AHEAD means only cars whose gap is smaller than LOOK_AHEAD in size can be
      // chosen.
      long nearestGap = LOOK_AHEAD;
      for(int index = 0; index < raceView.activeCars.length; ++index) {
         Car car = raceView.activeCars[index];
         if (car != this && !car.retired && !car.trackObject.hidden && Math.abs(car.trackObject.offsetX - offsetX) < LANE) {
            int segmentsAhead = car.segmentIndex - this.segmentIndex;
            // Wraps the segment difference into about half a lap either way, so a car just past
            // the start line still counts as near: with 40 segments, this car on 39 and the other
            // on 1, 1 - 39 = -38 becomes 2.
            if (segmentsAhead < -segments.length / 2) {
               segmentsAhead += segments.length;
            } else if (segmentsAhead > segments.length / 2) {
               segmentsAhead -= segments.length;
            }

            // The segments between the two cars are measured with this car's own segment length,
            // then the difference of their offsets into their segments is added.
            long gap = segmentsAhead * segments[this.segmentIndex].length + car.trackObject.offsetY - this.trackObject.offsetY;
            // With from 0 only cars ahead count; with -LOOK_AHEAD a car just behind counts too,
            // and the nearer one on either side wins.
            if (gap > from && Math.abs(gap) < Math.abs(nearestGap)) {
               nearest = car;
               nearestGap = gap;
            }
         }
      }

      return nearest;
   }

   /**
    * True when the car stands within a segment's length in front of or behind the camera, where
    * the collision test can reach it (a stale screenPos of a car far away cannot match).
    */
   private boolean isBesideCamera() {
      // Rebuilds the car's point from the segment origin x, moved offsetX along z and offsetY
      // along y, then combined with cameraPos; its dot product with the forward vector projY is
      // compared against one segment length.
      TrackSegment segment = raceView.segments[this.segmentIndex];
      scratch.set(segment.x);
      scratch.setOffset(segment.z, this.trackObject.offsetX);
      scratch.setOffset(segment.y, this.trackObject.offsetY);
      scratch.addTo(scratch, raceView.standings.cameraPos);
      return Math.abs(raceView.standings.projY.dot(scratch)) < segment.length;
   }

   /**
    * True when another car is already hidden by the crash under way: one car goes out per crash.
    */
   private boolean isOtherCrashed() {
      // The car hidden by the current crash is not yet retired, so it is found here; one retired
      // by an earlier crash does not count.
      for(int index = 0; index < raceView.activeCars.length; ++index) {
         Car car = raceView.activeCars[index];
         if (car != this && !car.retired && car.trackObject.hidden) {
            return true;
         }
      }

      return false;
   }

   /**
    * Takes the first free slot; when every slot is taken the car is not listed on that segment.
    */
   private void put(TrackSegment segment) {
      for(int slot = 0; slot < segment.objects.length; ++slot) {
         if (segment.objects[slot] == null) {
            segment.objects[slot] = this.trackObject;
            return;
         }
      }
   }

   /**
    * Clears every slot holding this car, so even a double entry is removed.
    */
   private void remove(TrackSegment segment) {
      for(int slot = 0; slot < segment.objects.length; ++slot) {
         if (segment.objects[slot] == this.trackObject) {
            segment.objects[slot] = null;
         }
      }
   }
}
