import javax.microedition.lcdui.Graphics;

/**
 * The player's car: its setup, speed and place on the track, the camera that follows it, its
 * collision bounds on screen, and the race HUD.
 */
public final class Standings {
   public static int tireIndex = 1;
   public static int gearSetting = 4;
   public static int suspensionSetting = 4;
   public static int brakeSetting = 4;
   /**
    * A zero-based grid slot after respawnCars, a 1-based place during and after a race.
    */
   public static int position = 1;
   /**
    * The two qualifying lap times, in ms.
    */
   public static long[] lapTimes = new long[2];
   public GameCanvas game;
   public long speed;
   /**
    * Speed factor on a hit.
    */
   public long friction = FixedMath.parse("0.5");
   public int gear = 12;
   public int visibleCount;
   public int crashState;
   public int brakeState;
   public boolean roadSegment;
   public boolean roadY;
   public int cameraSegment;
   public Vector2 screenPos = new Vector2();
   public Vector2 projX = new Vector2(FixedMath.ONE, 0L);
   public Vector2 projY = new Vector2(0L, FixedMath.ONE);
   public long cameraZ = -FixedMath.ONE;
   public int rank;
   public long finishDist;
   public long bestLap;
   public int points;
   public Vector2[] bounds = new Vector2[]{new Vector2(FixedMath.ONE, 0L), new Vector2(0L, -FixedMath.ONE), new Vector2(-FixedMath.ONE, 0L)};
   public long[] limitValues = new long[3];

   public Standings(GameCanvas game) {
      this.game = game;
   }

   public final int throttle() {
      return 0;
   }

   public final long brake() {
      return 0L;
   }

   public final void update() {
   }

   public final void brakeCounter() {
   }

   public final void draw(Graphics g) {
   }

   public final void drawHud(Graphics g) {
   }
}
