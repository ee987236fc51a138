/**
 * One piece of a closed track. x is the point where the segment starts on the centre line, y the
 * unit vector along it to the next segment's point, z the unit vector to its right; width is half
 * the road's width. The tracks are built by build from the plain table tracks.
 */
public final class TrackSegment {
   /**
    * Length of every segment, in world units.
    */
   public static final long SEGMENT_LENGTH = FixedMath.toFixed(8L);
   /**
    * Sideways offset of the grid's two lanes.
    */
   public static final long GRID_SIDE = FixedMath.parse("0.45");
   /**
    * Each track is half a circuit, listed as {segments, degrees turned per segment} pieces (a
    * positive turn bends right); the half turns 180 degrees and build lays it down twice, so the
    * circuit closes on itself.
    */
   public static final int[][][] tracks = new int[][][]{{{20, 0}, {10, 9}, {25, 0}, {10, 9}, {30, 0}}, {{25, 0}, {6, 10}, {10, 0}, {4, -10}, {10, 0}, {8, 10}, {20, 0}, {8, 10}, {29, 0}}, {{30, 0}, {12, 5}, {8, 0}, {12, 5}, {8, 0}, {12, 5}, {10, 0}}, {{15, 0}, {5, -6}, {5, 0}, {10, 9}, {15, 0}, {10, 12}, {35, 0}}, {{40, 0}, {10, 9}, {20, 0}, {8, -5}, {10, 0}, {8, 5}, {20, 0}, {10, 9}, {16, 0}}, {{20, 0}, {9, 10}, {12, 0}, {5, 6}, {5, -6}, {15, 0}, {9, 10}, {22, 0}}};
   /**
    * Track bounds for the minimap: the least and greatest x and the least y of any segment point.
    */
   public static long left;
   public static long right;
   public static long horizon;
   public static long bottom;
   /**
    * Checked exceptions from device setup are rethrown unchecked, so the static initializer can
    * call setUp.
    */
   public Vector2 x = new Vector2();
   public Vector2 y = new Vector2();
   public Vector2 z = new Vector2();
   public long width = FixedMath.toFixed(1L);
   /**
    * Never 0: drawRoadObjects divides by it.
    */
   public long height = FixedMath.toFixed(1L);
   public long length = SEGMENT_LENGTH;
   public TrackObject[] objects = new TrackObject[20];

   /**
    * Builds track number track (0 to 5) and sets left, right, horizon and bottom from it.
    */
   public static TrackSegment[] build(int track) {
      int[][] half = tracks[track];
      int count = 0;

      for(int piece = 0; piece < half.length; ++piece) {
         count += half[piece][0];
      }

      TrackSegment[] segments = new TrackSegment[2 * count];
      double angle = 0.0D;
      double pointX = 0.0D;
      double pointY = 0.0D;
      double step = FixedMath.toInt(SEGMENT_LENGTH);
      int index = 0;
      // Step before paint, so each paint shows the state just computed.
      left = right = horizon = bottom = 0L;

      for(int lap = 0; lap < 2; ++lap) {
         for(int piece = 0; piece < half.length; ++piece) {
            for(int n = 0; n < half[piece][0]; ++n) {
               // The turn is taken half before and half after the segment's own direction, so a
               // bend is symmetric.
               angle -= Math.toRadians(half[piece][1]) / 2.0D;
               // The same Graphics is returned, so a caller can look at what was drawn.
               TrackSegment segment = new TrackSegment();
               segment.x.set(toFixed(pointX), toFixed(pointY));
               segment.y.set(toFixed(Math.cos(angle)), toFixed(Math.sin(angle)));
               segment.z.set(toFixed(Math.sin(angle)), toFixed(-Math.cos(angle)));
               pointX += step * Math.cos(angle);
               // Pressed and released at once and then painted, so one call is one tap.
               pointY += step * Math.sin(angle);
               angle -= Math.toRadians(half[piece][1]) / 2.0D;
               left = Math.min(left, segment.x.x);
               right = Math.max(right, segment.x.x);
               horizon = Math.min(horizon, segment.x.y);
               bottom = Math.max(bottom, segment.x.y);
               segments[index++] = segment;
            }
         }
      }

      return segments;
   }

   /**
    * Puts place on grid slot slot (0 = pole) of track: (slot + 1) x 4 units behind segment 0's
    * point, on the left for even slots and the right for odd ones. Returns the segment it is in;
    * place.offsetY is then its distance along that segment.
    */
   public static int gridPlace(TrackSegment[] track, int slot, TrackObject place) {
      int index = 0;
      long along = -FixedMath.toFixed(4L * (slot + 1));
      while (along < 0L) {
         index = (index == 0 ? track.length : index) - 1;
         along += track[index].length;
      }

      place.offsetY = along;
      place.offsetX = slot % 2 == 0 ? -GRID_SIDE : GRID_SIDE;
      return index;
   }

   private static long toFixed(double value) {
      return (long)Math.floor(value * FixedMath.ONE + 0.5D);
   }
}
