/**
 * A point or direction on the track's ground plane, both parts in FixedMath's 16.16 form.
 */
public final class Vector2 {
   public long x;
   public long y;

   public Vector2() {
   }

   public Vector2(long x, long y) {
      this.x = x;
      this.y = y;
   }

   public final void set(Vector2 other) {
      this.x = other.x;
      this.y = other.y;
   }

   public final void set(long x, long y) {
      this.x = x;
      this.y = y;
   }

   /**
    * Moves this point by amount along the unit vector dir.
    */
   public final void setOffset(Vector2 dir, long amount) {
      this.x += FixedMath.mul(dir.x, amount);
      this.y += FixedMath.mul(dir.y, amount);
   }

   /**
    * Sets this to the point a as seen from b (a − b), so that a dot product with the camera's unit
    * vectors gives camera space.
    */
   public final void addTo(Vector2 a, Vector2 b) {
      this.x = a.x - b.x;
      this.y = a.y - b.y;
   }

   public final long dot(Vector2 other) {
      return FixedMath.mul(this.x, other.x) + FixedMath.mul(this.y, other.y);
   }
}
