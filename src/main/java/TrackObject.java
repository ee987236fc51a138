/**
 * Something standing in a TrackSegment's objects: a computer car's sprite, placed by its sideways
 * and forward offsets from the segment's point.
 */
public final class TrackObject {
   /**
    * Sideways offset along the segment's z.
    */
   public long offsetX;
   /**
    * Offset along the segment's y, from 0 up to its length.
    */
   public long offsetY;
   public long worldZ;
   /**
    * A hidden object is drawn but takes no part in the collision test.
    */
   public boolean hidden;
   /**
    * The Car this object stands for.
    */
   public Object carRef;
   /**
    * Where it was last drawn, in FixedMath screen pixels.
    */
   public Vector2 screenPos = new Vector2();
   public CarModel model;
}
