/*
 * Loads a sprite sheet once and draws one rectangle of it bottom-centred on a screen point. The
 * rectangle's row is given directly or comes from a camera depth through sectionOf, so farther
 * objects use later rows. Drawing narrows the Graphics clip to the frame and then puts the
 * caller's clip back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite sheet, /<name>.png, and the rectangles of its frames. Row 0 of frames is the frame
 * for the nearest depth; each row is {x, y, width, height} on the sheet. A frame is drawn
 * bottom-centred on the point it is given.
 */
public final class CarModel {
   /**
    * Upper depth bounds of sections 0 to 8, in world units; deeper is section 9.
    */
   private static final long[] sectionDepths = new long[]{FixedMath.parse("2.65"), FixedMath.parse("2.95"), FixedMath.parse("3.35"), FixedMath.parse("3.75"), FixedMath.parse("4.45"), FixedMath.parse("5.6"), FixedMath.parse("7.3"), FixedMath.parse("10.4"), FixedMath.parse("18.75")};
   /**
    * Null when no name was given or loading failed; drawFrame then draws nothing.
    */
   public Image image;
   /**
    * Must have at least one row, since drawFrame indexes frames.length - 1.
    */
   public int[][] frames;

   /**
    * A null name makes a model with no picture, which draws nothing.
    */
   public CarModel(String name, int[][] frames) {
      this.frames = frames;
      if (name != null) {
         try {
            this.image = Image.createImage("/" + name + ".png");
         } catch (Exception e) {
            System.out.println("no image " + name + " " + e);
         }
      }
   }

   /**
    * The frame row for a camera depth: 0 up to 2.65 units, then one row further per band.
    */
   public static int sectionOf(long depth) {
      // Counts the bounds at or below depth: 3.0 passes 2.65 and 2.95 but not 3.35, giving row 2;
      // 18.75 or more gives 9, and a negative depth gives 0.
      int section = 0;
      while (section < sectionDepths.length && depth >= sectionDepths[section]) {
         ++section;
      }

      return section;
   }

   public final void draw(Graphics g, int x, int y, long depth) {
      this.drawFrame(g, x, y, sectionOf(depth));
   }

   public final void draw(Graphics g, int x, int y) {
      this.drawFrame(g, x, y, 0);
   }

   /**
    * Draws frame row (the last row when row is past the end), clipped to that frame, then gives
    * back the clip it found.
    */
   public final void drawFrame(Graphics g, int x, int y, int row) {
      if (this.image != null) {
         int[] frame = this.frames[Math.min(row, this.frames.length - 1)];
         // Example: frame {10, 20, 30, 16} drawn at (50, 100) gets its top-left corner at (35,
         // 84).
         int left = x - frame[2] / 2;
         int top = y - frame[3];
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         g.clipRect(left, top, frame[2], frame[3]);
         // The sheet is shifted by the frame's corner so that corner lands on (left, top), and the
         // clip shows only the frame.
         g.drawImage(this.image, left - frame[0], top - frame[1], Graphics.TOP | Graphics.LEFT);
         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }
}
