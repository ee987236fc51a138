/*
 * Runs one race screen of a pseudo-3D racing game. Each frame, updatePhysics steps the player's
 * Standings and every opponent Car. render then projects the track segments near the camera into
 * grass bands, road quads, kerbs, speed lines, roadside objects and cars, followed by rain, HUD
 * and a minimap. Between races, copyCarStates mirrors activeCars into rankedCars, sortByFinishTime
 * or rankQualifying orders them and places the player, and awardPoints with updateLeaderboard turn
 * that order into points and season totals. Sprite models, driver names and scores are static and
 * outlive one RaceView, as do the Vector2 and int scratch fields the drawing methods overwrite for
 * each other.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceView {
   public GameCanvas game;
   public Standings standings;
   /**
    * With carCount at 9, the ten slots of rankedCars leave one spare, which sortByFinishTime fills
    * with the player's placeholder entry at index carCount.
    */
   public static int carCount = 9;
   /**
    * Result table of ten Car objects kept apart from activeCars. copyCarStates fills the first
    * carCount slots, the sorting methods reorder the array in place, and awardPoints reads points
    * by slot, so once sorted, slot i means finishing place i + 1.
    */
   public Car[] rankedCars;
   /**
    * Opponents that race. updatePhysics calls update on each one every frame, and render draws a
    * minimap marker for each one that is not retired.
    */
   public Car[] activeCars;
   /**
    * The track as a ring: render wraps indices past either end back into range, and a lap's length
    * is the sum of every segment's length. It is read but not assigned in this class, so it must
    * hold segments before render or sortByFinishTime runs.
    */
   public TrackSegment[] segments;
   /**
    * Reset to 0 by each new view; it is static, so all views share one value.
    */
   public static int raceProgress;
   /**
    * Replaced in the constructor with a random value from 1 to 3; the initial 3 only lasts until
    * the first RaceView is built.
    */
   public static int difficulty = 3;
   /**
    * Horizontal scroll of the mountain and hill backdrop. updatePhysics moves it by twice the
    * throttle or brake step and wraps it, and drawBackground adds it to the x of every copy.
    */
   public static int roadOffsetX = 0;
   /**
    * Second scroll counter, stepped and wrapped alongside roadOffsetX in updatePhysics.
    */
   public static int roadOffsetY = 0;
   /**
    * Each inner array is passed whole to a CarModel constructor as the table for that sprite set.
    * initRaceObjects picks rows by index, and the seventh and eighth left and right sets both take
    * row 10.
    */
   public static int[][][] modelData = new int[][][]{{{0, 0, 30, 59}, {1, 65, 27, 53}, {2, 125, 24, 47}, {30, 131, 21, 41}, {30, 95, 19, 35}, {30, 63, 15, 29}, {30, 39, 12, 23}, {32, 19, 9, 17}, {33, 6, 6, 11}, {35, 0, 3, 5}}, {{0, 0, 46, 41}, {0, 41, 42, 37}, {0, 78, 36, 33}, {0, 111, 32, 29}, {33, 115, 28, 25}, {38, 94, 23, 21}, {43, 75, 18, 17}, {45, 52, 14, 13}, {49, 38, 10, 9}, {52, 20, 4, 5}}, {{0, 0, 14, 62}, {0, 62, 14, 58}, {0, 120, 13, 56}, {0, 176, 12, 52}, {12, 178, 12, 50}, {14, 133, 10, 44}, {15, 94, 8, 38}, {16, 59, 7, 31}, {16, 32, 6, 24}, {18, 17, 2, 12}}, {{0, 0, 30, 59}, {1, 59, 27, 53}, {2, 113, 24, 47}, {30, 119, 21, 41}, {30, 83, 15, 29}, {30, 59, 12, 23}, {32, 40, 9, 17}, {33, 26, 6, 11}, {35, 16, 3, 5}}, {{0, 0, 32, 60}, {1, 36, 30, 56}, {3, 128, 27, 49}, {33, 134, 23, 43}, {32, 96, 20, 38}, {32, 64, 17, 32}, {32, 38, 14, 26}, {32, 20, 11, 19}, {33, 6, 7, 14}, {34, 0, 4, 5}}, {{0, 0, 35, 57}, {0, 61, 32, 53}, {6, 122, 29, 46}, {35, 128, 25, 40}, {34, 92, 22, 36}, {35, 63, 19, 30}, {35, 40, 15, 24}, {34, 21, 12, 19}, {34, 8, 9, 13}, {36, 0, 5, 6}}, {{0, 0, 37, 55}, {2, 61, 34, 51}, {7, 117, 30, 45}, {37, 123, 27, 39}, {37, 90, 23, 34}, {36, 62, 20, 29}, {36, 39, 16, 23}, {37, 22, 12, 18}, {37, 10, 8, 12}, {37, 0, 5, 6}}, {{0, 0, 43, 55}, {0, 67, 38, 50}, {0, 130, 35, 44}, {45, 136, 31, 38}, {44, 98, 26, 33}, {43, 66, 23, 28}, {45, 40, 17, 23}, {45, 22, 14, 17}, {45, 9, 9, 11}, {45, 0, 5, 6}}, {{0, 0, 47, 55}, {0, 63, 43, 49}, {0, 123, 37, 43}, {49, 128, 33, 38}, {48, 94, 29, 33}, {49, 64, 24, 27}, {48, 38, 19, 22}, {48, 20, 15, 16}, {48, 7, 10, 10}, {50, 0, 5, 5}}, {{0, 0, 48, 52}, {0, 59, 43, 46}, {2, 110, 38, 42}, {48, 116, 34, 36}, {51, 84, 29, 31}, {50, 58, 24, 26}, {49, 37, 19, 20}, {50, 19, 14, 15}, {49, 8, 9, 10}, {50, 1, 6, 5}}, {{0, 0, 51, 46}, {0, 49, 46, 41}, {3, 100, 41, 37}, {51, 105, 36, 33}, {52, 77, 31, 28}, {52, 53, 26, 23}, {53, 33, 20, 18}, {54, 17, 15, 13}, {56, 6, 10, 9}, {58, 0, 5, 4}}};
   /**
    * Fixed-point 180. Every projection multiplies camera-space x or height by this before dividing
    * by depth, so raising it spreads every projected point further from the screen centre.
    */
   public final long fixedScale = FixedMath.toFixed(180L);
   /**
    * Drawn at (90, 22) each frame by render; read but not assigned in this class.
    */
   public Image minimapImage;
   /**
    * Fixed-point factors that turn world x and y offsets, measured from TrackSegment.left and
    * TrackSegment.horizon, into minimap pixels in render; not assigned in this class.
    */
   public long minimapScaleX;
   public long minimapScaleY;
   /**
    * Nine names, one per opponent through carIndex % driverNames.length. updateLeaderboard
    * reorders this static array by season score, so later Car construction hands out names in that
    * order.
    */
   public static String[] driverNames = new String[]{"Hayden", "Anyrossi", "Milardi", "Eduardo", "Baroso", "Maxx", "Elisa", "Nakamoto", "Chetan"};
   /**
    * Season totals parallel to driverNames: index i holds the total of driverNames[i], because
    * updateLeaderboard swaps both arrays together.
    */
   public static int[] driverScores = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Sprite sets for opponents, one array per pose, built once by initRaceObjects with one or
    * three CarModel instances each. Every Car takes the instance at carIndex % length from each
    * set, and a non-null gaicarModels marks the sets as loaded.
    */
   public static CarModel[] gaicarModels;
   public static CarModel[] gaicar1Models;
   public static CarModel[] gaicarL1Models;
   public static CarModel[] gaicarL2Models;
   public static CarModel[] gaicarL3Models;
   public static CarModel[] gaicarL4Models;
   public static CarModel[] gaicarL5Models;
   public static CarModel[] gaicarL6Models;
   public static CarModel[] gaicarL7Models;
   public static CarModel[] gaicarL8Models;
   public static CarModel[] gaicarR1Models;
   public static CarModel[] gaicarR2Models;
   public static CarModel[] gaicarR3Models;
   public static CarModel[] gaicarR4Models;
   public static CarModel[] gaicarR5Models;
   public static CarModel[] gaicarR6Models;
   public static CarModel[] gaicarR7Models;
   public static CarModel[] gaicarR8Models;
   public static CarModel[] fallCarModels;
   public static CarModel[] fallAiModels;
   /**
    * Used for every pose of the player's placeholder Cars in the ranking table. This model and the
    * two below are not assigned in this class.
    */
   public static CarModel emptyModel;
   /**
    * Drawn at the left end of the start line by drawStartLine, with depth passed for scaling.
    */
   public static CarModel startLineModel;
   /**
    * Drawn once per road segment at 1.75 road widths from the centre, on the side chosen by the
    * segment's stripe.
    */
   public static CarModel roadsideModel;
   /**
    * Two grass textures for the alternating perspective bands. The constructor drops load
    * failures, so an entry stays null if its image cannot be created.
    */
   public Image[] grassTextures = new Image[2];
   public static final int[][] colorPairs = new int[][]{{-1, -65536}, {-1, -65536}, {-1, -65536}, {-1, -65536}, {-1, -65536}, {-1, -65536}};
   /**
    * Points by finishing slot: slot 0 scores 10, slot 7 scores 1, and slot 8 onward scores 0.
    * awardPoints reads it both by the player's 1-based position minus one and by rankedCars index.
    */
   public static int[] pointsTable = new int[]{10, 8, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Race clock that sortByFinishTime adds to each car's time estimate; not advanced in this
    * class.
    */
   public long raceTime;
   /**
    * Scratch projections of road corners. Every drawRoadSegment call overwrites them, and
    * drawStartLine and the minimap code in render reuse them, so a value only holds until the next
    * drawing step.
    */
   public static Vector2 leftNear = new Vector2();
   public static Vector2 leftFar = new Vector2();
   public static Vector2 rightNear = new Vector2();
   public static Vector2 rightFar = new Vector2();
   /**
    * One colour per speed line, indexed by line number, so it needs at least lineCount entries.
    */
   public int[] speedLineColors = new int[]{5395026, 5592405, 8421504, 6776679, 7368816, 8553090, 6710886};
   /**
    * Speed-line state in camera space, all in fixed point: lineX holds each line's sideways offset
    * already scaled by fixedScale, lineZ its depth, and lineY one shared height.
    */
   public long[] lineX;
   public long[] lineZ;
   public long lineY;
   /**
    * Depth span of each speed line, set every frame from the player's speed.
    */
   public long lineLength;
   /**
    * lineCount is the number of speed lines. A line whose depth drops below minDepth is sent back
    * out past resetDepth.
    */
   public final int lineCount;
   public final long minDepth;
   public final long resetDepth;
   /**
    * One generator shared by difficulty, speed-line placement and qualifying results.
    */
   public static Random random = new Random();
   /**
    * Grass-band scroll state. roadPhase falls with speed, and each time it wraps, roadSegmentIndex
    * advances so the band textures swap. roadPhaseNext, roadY and roadPrevY step through the bands
    * of one frame.
    */
   public static int roadPhaseNext;
   public static int roadPhase;
   public static int roadSegmentIndex;
   public static int roadY;
   public static int roadPrevY;
   /**
    * Thirty rain streaks; while wetRoad is set, render moves the x and y held in the first two
    * entries of each row every frame.
    */
   public int[][] streaks;
   /**
    * Per-call depth list built by drawRoadObjects, holding the x, depth and object slot of each
    * visible object, farthest first. Twenty entries match the twenty object slots scanned per
    * segment, so insertion cannot overflow.
    */
   public static long[] sortedX = new long[20];
   public static long[] sortedDepth = new long[20];
   public static int[] sortedIndex = new int[20];
   public static int visibleCount;
   /**
    * Only ever 1 or −1, since it starts at 1 and its one update is a negation. It picks between
    * paired sprites and between paired spriteFrame values.
    */
   public static int turnDirection = 1;
   /**
    * Depth-order slot of the car being animated as crashed, or −1. crashX and crashY are its
    * screen position in pixels when the crash began.
    */
   public static int crashedCar = -1;
   public static int crashX = 0;
   public static int crashY = 0;
   /**
    * Scratch ints shared by the drawing methods. shadowX1 and shadowY1 hold the projected corner
    * taken from prevSegment and shadowWidth its size; screenX, screenY and screenSize hold the
    * corner taken from segment.
    */
   public static int drawY;
   public static int drawX;
   public static int shadowX1;
   public static int shadowY1;
   public static int shadowWidth;
   /**
    * Both are fixed-point zero, so every height term such as baseHeight − cameraZ reduces to
    * −cameraZ, which puts the road plane at zero height.
    */
   public static final long baseHeight = FixedMath.toFixed(0L);
   public static final long baseDistance = FixedMath.toFixed(0L);
   /**
    * World-space scratch vectors for the point being projected; drawRoadSegment, drawStartLine and
    * drawRoadObjects all overwrite them.
    */
   public static Vector2 worldPosNear = new Vector2();
   public static Vector2 worldPosFar = new Vector2();
   public static Vector2 leftWorld = new Vector2();
   public static Vector2 rightWorld = new Vector2();
   public static Vector2 tempPoint = new Vector2();
   /**
    * Screen centre in pixels; the constructor and each drawRoadObjects call set it from the canvas
    * size.
    */
   public static int centerX;
   public static int centerY;
   public static int screenX;
   public static int screenY;
   public static int screenSize;
   /**
    * Fixed-point 200 that, divided by depth, gives screenSize and shadowWidth, so a corner at
    * depth 2 gets size 100.
    */
   public static final long spriteScale = FixedMath.toFixed(200L);
   /**
    * Near plane at fixed-point 0.5. drawRoadSegment clips road edges to it, and drawRoadObjects
    * and the speed lines draw only points whose depth is above it.
    */
   public static final long clipDepth = FixedMath.parse("0.5");
   /**
    * Step along a segment's direction at which an edge reaches clipDepth, recomputed before each
    * clipped projection.
    */
   public static long sideOffset;
   /**
    * Screen corners of the current road quad and kerb strips, already mirrored by screenWidth − x;
    * the kerb fills reuse the road corners as their inner edge.
    */
   public int roadLeftFarX;
   public int roadLeftFarY;
   public int roadRightFarX;
   public int roadRightFarY;
   public int roadRightNearX;
   public int roadRightNearY;
   public int roadLeftNearX;
   public int roadLeftNearY;
   public int kerbLeftFarX;
   public int kerbLeftFarY;
   public int kerbRightFarX;
   public int kerbRightFarY;
   public int kerbRightNearX;
   public int kerbRightNearY;
   public int kerbLeftNearX;
   public int kerbLeftNearY;
   /**
    * Two kerb colours, indexed by stripe and by stripe ^ 1; not assigned in this class.
    */
   public static int[] sideColors;
   public static int[] roadColors;
   public int skyOffset;
   /**
    * Selects the night sky image in drawSky.
    */
   public static boolean nightMode;
   /**
    * Switches the road fill to roadColors[1] and turns on the rain streaks in render.
    */
   public static boolean wetRoad;
   /**
    * One row per game.track, each holding three ascending per-lap times that separate positions 2,
    * 5, 8 and 9.
    */
   public static final long[][] rankThresholds;

   /**
    * Loads every opponent sprite set once per run, then builds activeCars and rankedCars for this
    * view from them. The guard on gaicarModels makes later calls do nothing, so later views build
    * their cars in the constructor. On the first view this must be called after construction,
    * because the constructor skips car building while the models are null.
    */
   public final void initRaceObjects() {
      if (gaicarModels == null) {
         // Low-memory devices share one sprite set between all cars
         if (!System.getProperty("microedition.platform").equals("Nokia3650") && !System.getProperty("microedition.platform").equals("NOKIA7650") && Runtime.getRuntime().totalMemory() >= 500000L) {
            // Three instances per set, so carIndex % 3 spreads the nine opponents three to an
            // instance.
            gaicarModels = new CarModel[3];
            gaicar1Models = new CarModel[3];
            gaicarL1Models = new CarModel[3];
            gaicarL2Models = new CarModel[3];
            gaicarL3Models = new CarModel[3];
            gaicarL4Models = new CarModel[3];
            gaicarL5Models = new CarModel[3];
            gaicarL6Models = new CarModel[3];
            gaicarL7Models = new CarModel[3];
            gaicarL8Models = new CarModel[3];
            gaicarR1Models = new CarModel[3];
            gaicarR2Models = new CarModel[3];
            gaicarR3Models = new CarModel[3];
            gaicarR4Models = new CarModel[3];
            gaicarR5Models = new CarModel[3];
            gaicarR6Models = new CarModel[3];
            gaicarR7Models = new CarModel[3];
            gaicarR8Models = new CarModel[3];
            fallCarModels = new CarModel[3];
            fallAiModels = new CarModel[3];
            // Each entry is a separate CarModel built from the same name and row.
            gaicarModels[0] = new CarModel("gaicar", modelData[0]);
            gaicarModels[1] = new CarModel("gaicar", modelData[0]);
            gaicarModels[2] = new CarModel("gaicar", modelData[0]);
            gaicar1Models[0] = new CarModel("gaicar1", modelData[0]);
            gaicar1Models[1] = new CarModel("gaicar1", modelData[0]);
            gaicar1Models[2] = new CarModel("gaicar1", modelData[0]);
            gaicarL1Models[0] = new CarModel("gaicar_l1", modelData[4]);
            gaicarL1Models[1] = new CarModel("gaicar_l1", modelData[4]);
            gaicarL1Models[2] = new CarModel("gaicar_l1", modelData[4]);
            gaicarL2Models[0] = new CarModel("gaicar_l2", modelData[5]);
            gaicarL2Models[1] = new CarModel("gaicar_l2", modelData[5]);
            gaicarL2Models[2] = new CarModel("gaicar_l2", modelData[5]);
            gaicarL3Models[0] = new CarModel("gaicar_l3", modelData[6]);
            gaicarL3Models[1] = new CarModel("gaicar_l3", modelData[6]);
            gaicarL3Models[2] = new CarModel("gaicar_l3", modelData[6]);
            gaicarL4Models[0] = new CarModel("gaicar_l4", modelData[7]);
            gaicarL4Models[1] = new CarModel("gaicar_l4", modelData[7]);
            gaicarL4Models[2] = new CarModel("gaicar_l4", modelData[7]);
            gaicarL5Models[0] = new CarModel("gaicar_l5", modelData[8]);
            gaicarL5Models[1] = new CarModel("gaicar_l5", modelData[8]);
            gaicarL5Models[2] = new CarModel("gaicar_l5", modelData[8]);
            gaicarL6Models[0] = new CarModel("gaicar_l6", modelData[9]);
            gaicarL6Models[1] = new CarModel("gaicar_l6", modelData[9]);
            gaicarL6Models[2] = new CarModel("gaicar_l6", modelData[9]);
            gaicarL7Models[0] = new CarModel("gaicar_l7", modelData[10]);
            gaicarL7Models[1] = new CarModel("gaicar_l7", modelData[10]);
            gaicarL7Models[2] = new CarModel("gaicar_l7", modelData[10]);
            gaicarL8Models[0] = new CarModel("gaicar_l8", modelData[10]);
            gaicarL8Models[1] = new CarModel("gaicar_l8", modelData[10]);
            gaicarL8Models[2] = new CarModel("gaicar_l8", modelData[10]);
            gaicarR1Models[0] = new CarModel("gaicar_r1", modelData[4]);
            gaicarR1Models[1] = new CarModel("gaicar_r1", modelData[4]);
            gaicarR1Models[2] = new CarModel("gaicar_r1", modelData[4]);
            gaicarR2Models[0] = new CarModel("gaicar_r2", modelData[5]);
            gaicarR2Models[1] = new CarModel("gaicar_r2", modelData[5]);
            gaicarR2Models[2] = new CarModel("gaicar_r2", modelData[5]);
            gaicarR3Models[0] = new CarModel("gaicar_r3", modelData[6]);
            gaicarR3Models[1] = new CarModel("gaicar_r3", modelData[6]);
            gaicarR3Models[2] = new CarModel("gaicar_r3", modelData[6]);
            gaicarR4Models[0] = new CarModel("gaicar_r4", modelData[7]);
            gaicarR4Models[1] = new CarModel("gaicar_r4", modelData[7]);
            gaicarR4Models[2] = new CarModel("gaicar_r4", modelData[7]);
            gaicarR5Models[0] = new CarModel("gaicar_r5", modelData[8]);
            gaicarR5Models[1] = new CarModel("gaicar_r5", modelData[8]);
            gaicarR5Models[2] = new CarModel("gaicar_r5", modelData[8]);
            gaicarR6Models[0] = new CarModel("gaicar_r6", modelData[9]);
            gaicarR6Models[1] = new CarModel("gaicar_r6", modelData[9]);
            gaicarR6Models[2] = new CarModel("gaicar_r6", modelData[9]);
            gaicarR7Models[0] = new CarModel("gaicar_r7", modelData[10]);
            gaicarR7Models[1] = new CarModel("gaicar_r7", modelData[10]);
            gaicarR7Models[2] = new CarModel("gaicar_r7", modelData[10]);
            gaicarR8Models[0] = new CarModel("gaicar_r8", modelData[10]);
            gaicarR8Models[1] = new CarModel("gaicar_r8", modelData[10]);
            gaicarR8Models[2] = new CarModel("gaicar_r8", modelData[10]);
            fallCarModels[0] = new CarModel("fallCar", modelData[0]);
            fallCarModels[1] = new CarModel("fallCar", modelData[0]);
            fallCarModels[2] = new CarModel("fallCar", modelData[0]);
            fallAiModels[0] = new CarModel("fallAI", modelData[0]);
            fallAiModels[1] = new CarModel("fallAI", modelData[0]);
            fallAiModels[2] = new CarModel("fallAI", modelData[0]);
         } else {
            // One instance per set, shared by all nine opponents.
            gaicarModels = new CarModel[1];
            gaicar1Models = new CarModel[1];
            gaicarL1Models = new CarModel[1];
            gaicarL2Models = new CarModel[1];
            gaicarL3Models = new CarModel[1];
            gaicarL4Models = new CarModel[1];
            gaicarL5Models = new CarModel[1];
            gaicarL6Models = new CarModel[1];
            gaicarL7Models = new CarModel[1];
            gaicarL8Models = new CarModel[1];
            gaicarR1Models = new CarModel[1];
            gaicarR2Models = new CarModel[1];
            gaicarR3Models = new CarModel[1];
            gaicarR4Models = new CarModel[1];
            gaicarR5Models = new CarModel[1];
            gaicarR6Models = new CarModel[1];
            gaicarR7Models = new CarModel[1];
            gaicarR8Models = new CarModel[1];
            fallCarModels = new CarModel[1];
            fallAiModels = new CarModel[1];
            gaicarModels[0] = new CarModel("gaicar", modelData[0]);
            gaicar1Models[0] = new CarModel("gaicar1", modelData[0]);
            gaicarL1Models[0] = new CarModel("gaicar_l1", modelData[4]);
            gaicarL2Models[0] = new CarModel("gaicar_l2", modelData[5]);
            gaicarL3Models[0] = new CarModel("gaicar_l3", modelData[6]);
            gaicarL4Models[0] = new CarModel("gaicar_l4", modelData[7]);
            gaicarL5Models[0] = new CarModel("gaicar_l5", modelData[8]);
            gaicarL6Models[0] = new CarModel("gaicar_l6", modelData[9]);
            gaicarL7Models[0] = new CarModel("gaicar_l7", modelData[10]);
            gaicarL8Models[0] = new CarModel("gaicar_l8", modelData[10]);
            gaicarR1Models[0] = new CarModel("gaicar_r1", modelData[4]);
            gaicarR2Models[0] = new CarModel("gaicar_r2", modelData[5]);
            gaicarR3Models[0] = new CarModel("gaicar_r3", modelData[6]);
            gaicarR4Models[0] = new CarModel("gaicar_r4", modelData[7]);
            gaicarR5Models[0] = new CarModel("gaicar_r5", modelData[8]);
            gaicarR6Models[0] = new CarModel("gaicar_r6", modelData[9]);
            gaicarR7Models[0] = new CarModel("gaicar_r7", modelData[10]);
            gaicarR8Models[0] = new CarModel("gaicar_r8", modelData[10]);
            fallCarModels[0] = new CarModel("fallCar", modelData[0]);
            fallAiModels[0] = new CarModel("fallAI", modelData[0]);
         }

         // These assignments write fields of this instance, even though the sets they index are
         // static.
         activeCars = new Car[carCount];
         rankedCars = new Car[10];

         // Every Car gets the same index into each set, computed from gaicarModels.length, which
         // equals the length of every set in both branches. Each Car also gets a name from
         // driverNames in its current order.
         for(int carIndex = 0; carIndex < carCount; ++carIndex) {
            this.activeCars[carIndex] = new Car(gaicarModels[carIndex % gaicarModels.length], gaicar1Models[carIndex % gaicarModels.length], gaicarL1Models[carIndex % gaicarModels.length], gaicarL2Models[carIndex % gaicarModels.length], gaicarL3Models[carIndex % gaicarModels.length], gaicarL4Models[carIndex % gaicarModels.length], gaicarL5Models[carIndex % gaicarModels.length], gaicarL6Models[carIndex % gaicarModels.length], gaicarL7Models[carIndex % gaicarModels.length], gaicarL8Models[carIndex % gaicarModels.length], gaicarR1Models[carIndex % gaicarModels.length], gaicarR2Models[carIndex % gaicarModels.length], gaicarR3Models[carIndex % gaicarModels.length], gaicarR4Models[carIndex % gaicarModels.length], gaicarR5Models[carIndex % gaicarModels.length], gaicarR6Models[carIndex % gaicarModels.length], gaicarR7Models[carIndex % gaicarModels.length], gaicarR8Models[carIndex % gaicarModels.length], fallCarModels[carIndex % gaicarModels.length], fallAiModels[carIndex % gaicarModels.length], driverNames[carIndex % driverNames.length]);
         }

         // rankedCars gets ten Cars of its own, separate from activeCars, so results reach it only
         // through copyCarStates. The tenth Car takes driverNames[0] again, because 9 % 9 is 0.
         for(int carIndex = 0; carIndex < this.rankedCars.length; ++carIndex) {
            this.rankedCars[carIndex] = new Car(gaicarModels[carIndex % gaicarModels.length], gaicar1Models[carIndex % gaicarModels.length], gaicarL1Models[carIndex % gaicarModels.length], gaicarL2Models[carIndex % gaicarModels.length], gaicarL3Models[carIndex % gaicarModels.length], gaicarL4Models[carIndex % gaicarModels.length], gaicarL5Models[carIndex % gaicarModels.length], gaicarL6Models[carIndex % gaicarModels.length], gaicarL7Models[carIndex % gaicarModels.length], gaicarL8Models[carIndex % gaicarModels.length], gaicarR1Models[carIndex % gaicarModels.length], gaicarR2Models[carIndex % gaicarModels.length], gaicarR3Models[carIndex % gaicarModels.length], gaicarR4Models[carIndex % gaicarModels.length], gaicarR5Models[carIndex % gaicarModels.length], gaicarR6Models[carIndex % gaicarModels.length], gaicarR7Models[carIndex % gaicarModels.length], gaicarR8Models[carIndex % gaicarModels.length], fallCarModels[carIndex % gaicarModels.length], fallAiModels[carIndex % gaicarModels.length], driverNames[carIndex % driverNames.length]);
         }

      }
   }

   /**
    * Sets up per-race drawing state, shares itself with every Car through Car's static fields, and
    * creates a fresh Standings. It builds cars only if an earlier initRaceObjects already loaded
    * the sprite sets.
    */
   public RaceView(GameCanvas game, byte mode) {
      // Seven speed lines, with x offsets from −15 to 15 scaled by fixedScale.
      this.lineX = new long[]{FixedMath.mul(FixedMath.parse("0.0"), this.fixedScale), FixedMath.mul(FixedMath.parse("-5.0"), this.fixedScale), FixedMath.mul(FixedMath.parse("5.0"), this.fixedScale), FixedMath.mul(FixedMath.parse("-15.0"), this.fixedScale), FixedMath.mul(FixedMath.parse("15.0"), this.fixedScale), FixedMath.mul(FixedMath.parse("-8.0"), this.fixedScale), FixedMath.mul(FixedMath.parse("8.0"), this.fixedScale)};
      // The start depths all differ, so the lines reach minDepth on different frames at a steady
      // speed.
      this.lineZ = new long[]{FixedMath.parse("10.0"), FixedMath.parse("20.0"), FixedMath.parse("30.0"), FixedMath.parse("25.0"), FixedMath.parse("15.0"), FixedMath.parse("0.0"), FixedMath.parse("8.0")};
      // All speed lines share one height, 10 × fixedScale in fixed point.
      this.lineY = FixedMath.mul(FixedMath.parse("10.0"), this.fixedScale);
      this.lineCount = this.lineX.length;
      this.minDepth = FixedMath.toFixed(10L);
      this.resetDepth = FixedMath.toFixed(30L);

      // Thirty rain streaks as rows with starting positions in pixels; only the first two entries
      // of each row move.
      this.streaks = new int[][]{{10, 90, 10, 10}, {20, 100, 10, 10}, {30, 120, 10, 10}, {40, 110, 10, 10}, {50, 120, 10, 10}, {60, 160, 10, 10}, {70, 150, 8, 10}, {80, 170, 10, 10}, {90, 130, 10, 10}, {100, 110, 10, 10}, {120, 100, 10, 10}, {130, 120, 10, 10}, {140, 150, 10, 10}, {150, 160, 10, 10}, {160, 130, 10, 10}, {15, 50, 10, 10}, {25, 40, 10, 10}, {35, 70, 10, 10}, {45, 60, 10, 10}, {55, 40, 10, 10}, {65, 20, 10, 10}, {75, 80, 10, 10}, {85, 50, 10, 10}, {95, 70, 10, 10}, {105, 80, 10, 10}, {125, 90, 10, 10}, {135, 80, 10, 10}, {145, 60, 10, 10}, {155, 50, 10, 10}, {165, 70, 10, 10}};

      // An image that fails to load leaves its slot null, and the exception is dropped so the view
      // can still be built.
      try {
         this.grassTextures[0] = Image.createImage("/grassTex1.png");
         this.grassTextures[1] = Image.createImage("/grassTex2.png");
      } catch (Exception e) {
      }

      // The screen centre is half the canvas size in pixels, for example 88 for a width of 176.
      centerX = game.screenWidth >> 1;
      centerY = game.screenHeight >> 1;
      this.game = game;
      // Car's statics point at the newest view and canvas, so every Car, including ones from
      // earlier views, now reads this one.
      Car.raceView = this;
      Car.game = game;
      // Standings is rebuilt per view, so the player's race state starts fresh each race while the
      // static driver tables carry over.
      this.standings = new Standings(game);
      // Later views reuse the static sprite sets and build their nineteen Cars here; the first
      // view gets them from initRaceObjects.
      if (gaicarModels != null) {
         this.activeCars = new Car[carCount];
         this.rankedCars = new Car[10];

         for(int carIndex = 0; carIndex < carCount; ++carIndex) {
            this.activeCars[carIndex] = new Car(gaicarModels[carIndex % gaicarModels.length], gaicar1Models[carIndex % gaicarModels.length], gaicarL1Models[carIndex % gaicarModels.length], gaicarL2Models[carIndex % gaicarModels.length], gaicarL3Models[carIndex % gaicarModels.length], gaicarL4Models[carIndex % gaicarModels.length], gaicarL5Models[carIndex % gaicarModels.length], gaicarL6Models[carIndex % gaicarModels.length], gaicarL7Models[carIndex % gaicarModels.length], gaicarL8Models[carIndex % gaicarModels.length], gaicarR1Models[carIndex % gaicarModels.length], gaicarR2Models[carIndex % gaicarModels.length], gaicarR3Models[carIndex % gaicarModels.length], gaicarR4Models[carIndex % gaicarModels.length], gaicarR5Models[carIndex % gaicarModels.length], gaicarR6Models[carIndex % gaicarModels.length], gaicarR7Models[carIndex % gaicarModels.length], gaicarR8Models[carIndex % gaicarModels.length], fallCarModels[carIndex % gaicarModels.length], fallAiModels[carIndex % gaicarModels.length], driverNames[carIndex % driverNames.length]);
         }

         for(int carIndex = 0; carIndex < this.rankedCars.length; ++carIndex) {
            this.rankedCars[carIndex] = new Car(gaicarModels[carIndex % gaicarModels.length], gaicar1Models[carIndex % gaicarModels.length], gaicarL1Models[carIndex % gaicarModels.length], gaicarL2Models[carIndex % gaicarModels.length], gaicarL3Models[carIndex % gaicarModels.length], gaicarL4Models[carIndex % gaicarModels.length], gaicarL5Models[carIndex % gaicarModels.length], gaicarL6Models[carIndex % gaicarModels.length], gaicarL7Models[carIndex % gaicarModels.length], gaicarL8Models[carIndex % gaicarModels.length], gaicarR1Models[carIndex % gaicarModels.length], gaicarR2Models[carIndex % gaicarModels.length], gaicarR3Models[carIndex % gaicarModels.length], gaicarR4Models[carIndex % gaicarModels.length], gaicarR5Models[carIndex % gaicarModels.length], gaicarR6Models[carIndex % gaicarModels.length], gaicarR7Models[carIndex % gaicarModels.length], gaicarR8Models[carIndex % gaicarModels.length], fallCarModels[carIndex % gaicarModels.length], fallAiModels[carIndex % gaicarModels.length], driverNames[carIndex % driverNames.length]);
         }
      }

      raceProgress = 0;
      // The shift happens before Math.abs, so abs never receives Integer.MIN_VALUE. For example,
      // nextInt −7 shifts to −4, abs gives 4, 4 % 3 is 1, and adding 1 gives 2.
      difficulty = Math.abs(random.nextInt() >> 1) % 3 + 1;
   }

   /**
    * Gives the player pointsTable[position − 1] and adds it to game.totalScore, then gives every
    * rankedCars slot the points for its index and adds them to that car's score. It expects
    * rankedCars already sorted with the player in slot position − 1, as sortByFinishTime leaves
    * it; position 3, for example, gives the player 6 points, and slot 2 also gets 6.
    */
   public final void awardPoints() {
      try {
         // A position of 0, or above 21, indexes outside the table; the exception is caught below
         // and nothing is awarded.
         this.standings.points = pointsTable[Standings.position - 1];
         this.game.totalScore += this.standings.points;

         // score accumulates across races on these Car objects, while points is overwritten each
         // time.
         for(int carIndex = 0; carIndex < this.rankedCars.length; ++carIndex) {
            this.rankedCars[carIndex].points = pointsTable[carIndex];
            this.rankedCars[carIndex].score += this.rankedCars[carIndex].points;
         }
      } catch (Exception e) {
         // Errors are only printed; any points already added before the failure stay added.
         System.out.println(new StringBuffer().append("error in setScore = ").append(e).toString());
      }
   }

   /**
    * This adds each driver's race points by name, re-sorts names and scores in descending order,
    * and sets game.place to the first index whose score the player's total reaches. If the total
    * is below every score, place is the last row. Both arrays are static, so totals carry over
    * between races, and the new order changes which name each newly built Car gets.
    */
   public final void updateLeaderboard() {
      try {
         int driver;
         // Each driver takes points from the first ranked car with the same name only. A name with
         // no matching car gets nothing this race, and the player's entry matches only if the
         // player's name equals a driver's.
         for(driver = 0; driver < driverNames.length; ++driver) {
            for(int carIndex = 0; carIndex < this.rankedCars.length; ++carIndex) {
               if (driverNames[driver].equals(this.rankedCars[carIndex].name)) {
                  driverScores[driver] += this.rankedCars[carIndex].points;
                  break;
               }
            }
         }

         // Exchange sort into descending score: each pass moves the highest remaining score to
         // index driver, and equal scores are never swapped.
         for(driver = 0; driver < driverNames.length - 1; ++driver) {
            for(int other = driver; other < driverNames.length; ++other) {
               if (driverScores[driver] < driverScores[other]) {
                  String name = driverNames[driver];
                  driverNames[driver] = driverNames[other];
                  driverNames[other] = name;
                  int score = driverScores[driver];
                  driverScores[driver] = driverScores[other];
                  driverScores[other] = score;
               }
            }
         }

         this.game.place = driverNames.length;
         for(driver = 0; driver < driverNames.length; ++driver) {
            // Equal totals count as reaching that score, so a tie places the player at that
            // driver's index.
            if (this.game.totalScore >= driverScores[driver]) {
               this.game.place = driver;
               break;
            }
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("set Total Scores = ").append(e).toString());
      }
   }

   /**
    * Turns the race into a finishing order. Each opponent's sortTime becomes raceTime plus an
    * estimated time to finish, rankedCars is sorted ascending, and the player's entry is inserted
    * at Standings.position with its own time and laps. It reads segmentIndex, lapsDone, pace and
    * offsetY from rankedCars, so copyCarStates must have filled them first.
    */
   public final void sortByFinishTime() {
      System.out.println("getTimeWiseSorting()");

      for(int carIndex = 0; carIndex < carCount; ++carIndex) {
         Car car;
         // Only cars with lapsDone up to trackLength, or retired ones, get a new estimate. The
         // others keep their previous sortTime.
         if ((car = this.rankedCars[carIndex]).lapsDone <= GameCanvas.trackLength || car.retired) {
            // Length of one full lap, summed over every segment.
            long lapLength = 0L;

            for(int segment = 0; segment < this.segments.length; ++segment) {
               lapLength += this.segments[segment].length;
            }

            long remainingLength = 0L;

            // Distance left in the current lap, counted from the start of the car's segment.
            for(int segment = car.segmentIndex; segment < this.segments.length; ++segment) {
               remainingLength += this.segments[segment].length;
            }

            // Estimate the finish time from the distance still to cover and the car's pace
            long remainingDistance = remainingLength + FixedMath.mul(FixedMath.toFixed(GameCanvas.trackLength - car.lapsDone), lapLength);
            // The car is offsetY into its segment, so that much is taken off. For example, 300
            // left from the segment start, lapLength 1000 with trackLength − lapsDone at 2, and
            // offsetY 40 give 300 + 2000 − 40 = 2260.
            long distanceToGo = remainingDistance - car.trackObject.offsetY;
            // distanceToGo / pace is the number of frames left at the car's pace, and FRAME_MS
            // turns that into time. For example, 2260 over a pace of 10 is 226 frames, or 226 ×
            // FRAME_MS.
            int timeLeft = (int)FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(GameCanvas.FRAME_MS), FixedMath.div(distanceToGo, car.pace)));
            // A retired car gets Integer.MAX_VALUE, which sorts it behind any smaller estimate.
            // The sum with raceTime is done in long, so it does not wrap.
            if (car.retired) {
               timeLeft = Integer.MAX_VALUE;
            }

            car.sortTime = this.raceTime + timeLeft;
         }
      }

      // This placeholder has Long.MAX_VALUE, so it sorts to the last slot, index carCount, and is
      // picked up there below as the player's entry. Its name comes from Crash.playerName.
      this.rankedCars[carCount] = new Car(emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, Crash.playerName);
      this.rankedCars[carCount].sortTime = Long.MAX_VALUE;
      int first = 0;

      try {
         // Exchange sort ascending: after each pass, slot first holds the smallest remaining
         // sortTime, so the earliest estimated finisher ends in slot 0.
         for(; first < this.rankedCars.length - 1; ++first) {
            for(int second = first + 1; second < this.rankedCars.length; ++second) {
               if (this.rankedCars[first].sortTime > this.rankedCars[second].sortTime) {
                  Car swap = this.rankedCars[first];
                  this.rankedCars[first] = this.rankedCars[second];
                  this.rankedCars[second] = swap;
               }
            }
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("error in getTimeWiseSorting() = ").append(e).toString());
      }

      // Move the player's entry to the player's position
      Car playerCar = this.rankedCars[carCount];
      // Moves the cars in slots position − 1 through the second-last back by one, overwriting the
      // end slot the placeholder came from. For example, position 3 moves slots 2–8 to 3–9 and
      // frees slot 2.
      for(int carIndex = this.rankedCars.length - 1; carIndex > Standings.position - 1; --carIndex) {
         this.rankedCars[carIndex] = this.rankedCars[carIndex - 1];
      }

      this.rankedCars[Standings.position - 1] = playerCar;
      // The placeholder's own values are replaced by the player's name, finish time, laps and
      // points from standings.
      this.rankedCars[Standings.position - 1].name = Crash.playerName;
      this.rankedCars[Standings.position - 1].sortTime = this.standings.finishTime;
      this.rankedCars[Standings.position - 1].lapsDone = this.standings.lapsDone;
      this.rankedCars[Standings.position - 1].points = this.standings.points;

      // No car behind the player shows a better time: any sortTime under finishTime is raised to
      // exactly finishTime.
      for(int carIndex = Standings.position; carIndex < this.rankedCars.length; ++carIndex) {
         if (this.rankedCars[carIndex].sortTime < this.standings.finishTime) {
            // Adding the difference sets sortTime to exactly finishTime; for example, 61000 under
            // a finishTime of 62500 gains 1500.
            this.rankedCars[carIndex].sortTime += this.standings.finishTime - this.rankedCars[carIndex].sortTime;
         }
      }

      // While the car ahead is short of trackLength, the car behind is capped at its lapsDone, so
      // it cannot show more progress than the car in front.
      for(int carIndex = 1; carIndex < this.rankedCars.length; ++carIndex) {
         if (this.rankedCars[carIndex - 1].lapsDone < GameCanvas.trackLength && this.rankedCars[carIndex].lapsDone > this.rankedCars[carIndex - 1].lapsDone) {
            this.rankedCars[carIndex].lapsDone = this.rankedCars[carIndex - 1].lapsDone;
         }
      }

   }

   /**
    * Steps one frame of player input. It picks the player's sprite frame from speed, pedal and
    * turnDirection, calls throttle or brake on standings, and scrolls the backdrop by the returned
    * step. It then updates standings and every active car, in that order.
    */
   public final void updatePhysics() {
      // This is speed × 100 as an int; speed 0.5 gives 50. The spriteFrame bands below switch at 31, 51,
      // 81 and 121.
      this.standings.speedReading = (int)FixedMath.toInt(FixedMath.mul(this.standings.speed, FixedMath.toFixed(100L)));
      // With no input, spriteFrame drifts towards 12 and 13: values above 13 fall, values below 12 rise,
      // and from there it alternates between 12 and 13 on each call. At zero speed it is held at
      // 12.
      if (!this.game.accelerating && !this.game.braking) {
         if (this.standings.spriteFrame > 13) {
            --this.standings.spriteFrame;
         }

         if (this.standings.spriteFrame < 12) {
            ++this.standings.spriteFrame;
         }

         if (this.standings.spriteFrame == 13) {
            this.standings.spriteFrame = 12;
         } else if (this.standings.spriteFrame == 12) {
            this.standings.spriteFrame = 13;
         }

         if (this.standings.speed == 0L) {
            this.standings.spriteFrame = 12;
         }
      }

      // Accelerating steps spriteFrame down by one per call, but not below a floor set by speedReading.
      // The floor is 12/13 under 31 (forced on every call), 9/10 under 51, 6/7 under 81, 3/4 under
      // 121, and 1/2 otherwise. turnDirection 1 takes the lower value of each pair, −1 the higher.
      if (this.game.accelerating) {
         // throttle runs on every accelerating frame, before throttleBend is tested.
         int step = this.standings.throttle();
         // The backdrop scrolls only while throttleBend is non-zero; otherwise step is zeroed.
         if (0 == this.standings.throttleBend) {
            step = 0;
         }

         // One step towards frame 1 per accelerating frame, which the band checks below can raise
         // again. For example, at speedReading 60, spriteFrame 6 drops to 5, which is under 6, so
         // it becomes 6 for turnDirection 1 or 7 for −1.
         --this.standings.spriteFrame;
         if (this.standings.speedReading < 31) {
            if (this.standings.speed == 0L) {
               this.standings.spriteFrame = 12;
            } else if (turnDirection == 1) {
               this.standings.spriteFrame = 12;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 13;
            }
         } else if (this.standings.speedReading < 51 && this.standings.spriteFrame < 9) {
            if (turnDirection == 1) {
               this.standings.spriteFrame = 9;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 10;
            }
         } else if (this.standings.speedReading < 81 && this.standings.spriteFrame < 6) {
            if (turnDirection == 1) {
               this.standings.spriteFrame = 6;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 7;
            }
         } else if (this.standings.speedReading < 121 && this.standings.spriteFrame < 3) {
            if (turnDirection == 1) {
               this.standings.spriteFrame = 3;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 4;
            }
         }

         // Floor for the fastest band: frame 1 or 2.
         if (this.standings.spriteFrame < 1) {
            if (turnDirection == 1) {
               this.standings.spriteFrame = 1;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 2;
            }
         }

         // The scroll wraps once roadOffsetX + screenWidth passes 171, jumping back to −171. For
         // example, with width 120, offset 52 wraps, while offset 51 still adds 2 × step.
         if (roadOffsetX + this.game.screenWidth > 171) {
            roadOffsetX = -171;
         } else {
            roadOffsetX += step << 1;
         }

         // roadOffsetY wraps when it plus screenWidth exceeds 120, and then goes back to −128.
         if (roadOffsetY + this.game.screenWidth > 120) {
            roadOffsetY = -128;
         } else {
            roadOffsetY += step << 1;
         }
      } else if (this.game.braking) {
         // Braking mirrors the accelerating branch: brake returns the step, brakeBend gates it,
         // and spriteFrame rises by one per frame towards 24.
         long step = this.standings.brake();
         if (0 == this.standings.brakeBend) {
            step = 0L;
         }

         // Caps while braking are 15/16 under 51, 18/19 under 81, 21/22 under 121 and 23/24
         // overall, with the lower value for turnDirection 1. Under 31, spriteFrame is forced to
         // 12/13, as when accelerating.
         ++this.standings.spriteFrame;
         if (this.standings.speedReading < 31) {
            if (this.standings.speed == 0L) {
               this.standings.spriteFrame = 12;
            } else if (turnDirection == 1) {
               this.standings.spriteFrame = 12;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 13;
            }
         } else if (this.standings.speedReading < 51 && this.standings.spriteFrame > 16) {
            if (turnDirection == 1) {
               this.standings.spriteFrame = 15;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 16;
            }
         } else if (this.standings.speedReading < 81 && this.standings.spriteFrame > 19) {
            if (turnDirection == 1) {
               this.standings.spriteFrame = 18;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 19;
            }
         } else if (this.standings.speedReading < 121 && this.standings.spriteFrame > 22) {
            if (turnDirection == 1) {
               this.standings.spriteFrame = 21;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 22;
            }
         }

         if (this.standings.spriteFrame > 24) {
            if (turnDirection == 1) {
               this.standings.spriteFrame = 23;
            } else if (turnDirection == -1) {
               this.standings.spriteFrame = 24;
            }
         }

         // Braking scrolls the other way by 2 × step, and each offset resets to 0 once it falls
         // below −171 for x or −120 for y.
         if (roadOffsetX < -171) {
            roadOffsetX = 0;
         } else {
            roadOffsetX = (int)(roadOffsetX - (step << 1));
         }

         if (roadOffsetY < -120) {
            roadOffsetY = 0;
         } else {
            roadOffsetY = (int)(roadOffsetY - (step << 1));
         }
      }

      // Standings needs this frame's steerLeft and steerRight before its update, and the cars update
      // after standings.
      this.standings.steerLeft = this.game.steerLeft;
      this.standings.steerRight = this.game.steerRight;
      this.standings.update();

      // Every opponent is updated, retired ones included, since no check is made here.
      for(int carIndex = 0; carIndex < carCount; ++carIndex) {
         this.activeCars[carIndex].update();
      }

   }

   /**
    * Draws one frame of the road view in painter's order: grass bands, road segments far to near,
    * speed lines, roadside objects and cars with collision checks, the player through
    * standings.draw, rain, HUD and the minimap. It moves roadPhase, the speed lines and the rain
    * on each call, so two calls in one frame double those motions.
    */
   public final void render(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      // fillTriangle with a packed colour is only available on DirectGraphics, so drawRoadSegment
      // gets this wrapper.
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      // Bands are drawn with the origin moved down by centerY, and the translate is undone after
      // the bands.
      graphics.translate(0, centerY);
      roadY = centerY;
      // speed >> 8 is how far the bands scroll this frame; roadPhase falls only while speed is
      // positive.
      roadPhase = (int)(roadPhase - (this.standings.speed >> 8));

      // Each full 382293 of travel advances roadSegmentIndex by one, which flips the texture the
      // first band uses.
      while(roadPhase < -382293) {
         roadPhase += 382293;
         ++roadSegmentIndex;
      }

      roadPhaseNext = roadPhase + 382293;

      // Alternating grass bands in perspective
      for(int band = 0; band < 12; ++band) {
         roadPrevY = roadY;
         // A band edge sits at 27525120 / (phase + 1), so edges crowd together further out; with
         // roadPhase at 0 the first three edges fall at 71, 35 and 24. After the wrap loop,
         // roadPhaseNext is at least 0, and the + 1 keeps the divisor at 1 or more.
         roadY = 27525120 / (roadPhaseNext + 1);
         // Band parity plus roadSegmentIndex alternates the two textures, and the index shift
         // makes the pattern move as the car travels.
         if ((band + roadSegmentIndex) % 2 == 0) {
            // Clips to the band, so each texture fills only its strip between the previous edge
            // and this one.
            graphics.setClip(0, roadY, this.game.screenWidth, roadPrevY - roadY);
            graphics.clipRect(0, roadY, this.game.screenWidth, roadPrevY - roadY);
            graphics.drawImage(this.grassTextures[1], 0, roadY, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setClip(0, roadY, this.game.screenWidth, roadPrevY - roadY);
            graphics.clipRect(0, roadY, this.game.screenWidth, roadPrevY - roadY);
            graphics.drawImage(this.grassTextures[0], 0, roadY, Graphics.TOP | Graphics.LEFT);
         }

         roadPhaseNext += 382293;
      }

      // Everything above the last band edge, in translated coordinates, gets texture 1.
      graphics.setClip(0, 0, this.game.screenWidth, roadY);
      graphics.clipRect(0, 0, this.game.screenWidth, roadY);
      graphics.drawImage(this.grassTextures[1], 0, 0, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
      graphics.clipRect(0, 0, this.game.screenWidth, this.game.screenHeight);
      graphics.translate(0, -centerY);
      int segmentIndex;
      // Road drawing starts five segments ahead of the camera and wraps. For example, 20 segments
      // and cameraSegment 17 give 22, which wraps to 2.
      if ((segmentIndex = this.standings.cameraSegment + 6 - 1) >= this.segments.length) {
         segmentIndex -= this.segments.length;
      }

      if (segmentIndex < 0) {
         segmentIndex = this.segments.length + segmentIndex;
      }

      // prevIndex trails segmentIndex by one, and each road quad spans a segment and the one
      // before it.
      int prevIndex;
      if ((prevIndex = segmentIndex - 1) >= this.segments.length) {
         prevIndex -= this.segments.length;
      }

      if (prevIndex < 0) {
         prevIndex = this.segments.length + prevIndex;
      }

      // Reset once per frame. drawRoadSegment leaves these unchanged for edges that match none of
      // its clip cases, so such edges fall back to these or earlier values.
      drawY = 0;
      shadowWidth = 0;
      shadowY1 = 0;
      shadowX1 = 0;

      // Six quads are drawn far to near, so nearer road paints over farther road. stripe comes
      // from the segment index parity, so kerb colours and the roadside side alternate per
      // segment.
      for(int step = 0; step < 6; ++step) {
         this.drawRoadSegment(graphics, this.segments[segmentIndex], this.segments[prevIndex], segmentIndex % 2, directGraphics);
         --segmentIndex;
         if (segmentIndex >= this.segments.length) {
            segmentIndex -= this.segments.length;
         }

         if (segmentIndex < 0) {
            segmentIndex = this.segments.length + segmentIndex;
         }

         --prevIndex;
         if (prevIndex >= this.segments.length) {
            prevIndex -= this.segments.length;
         }

         if (prevIndex < 0) {
            prevIndex = this.segments.length + prevIndex;
         }
      }

      // Below speed 2 a line is twice the speed long, and from 2 upward five times; for example,
      // speed 1 gives 2 and speed 3 gives 15, in fixed point.
      if (this.standings.speed < FixedMath.toFixed(2L)) {
         this.lineLength = FixedMath.mul(this.standings.speed, FixedMath.toFixed(2L));
      } else {
         this.lineLength = FixedMath.mul(this.standings.speed, FixedMath.toFixed(5L));
      }

      // Speed lines rushing towards the viewer
      for(int line = 0; line < this.lineCount; ++line) {
         // Each line moves 4 × speed closer per frame.
         this.lineZ[line] -= this.standings.speed << 2;
         if (this.lineZ[line] < this.minDepth) {
            // A line past minDepth restarts at a raw 100 plus resetDepth minus its overshoot. It
            // gets a random x of −34 to 34 times fixedScale, since the remainder keeps the sign of
            // the shifted random value.
            this.lineZ[line] = 100L + this.resetDepth - (this.minDepth - this.lineZ[line]);
            this.lineX[line] = FixedMath.mul(FixedMath.toFixed((random.nextInt() >> 2) % 35), this.fixedScale);
         }

         // Only lines in front of the near plane are drawn, from depth z to z + lineLength, so
         // faster cars get longer streaks. The second line, one pixel to the right, makes each
         // streak two pixels wide.
         if (this.lineZ[line] > clipDepth) {
            screenX = centerX + (int)FixedMath.toInt(FixedMath.div(this.lineX[line], this.lineZ[line]));
            screenY = centerY + (int)FixedMath.toInt(FixedMath.div(this.lineY, this.lineZ[line]));
            drawX = centerX + (int)FixedMath.toInt(FixedMath.div(this.lineX[line], this.lineZ[line] + this.lineLength));
            drawY = centerY + (int)FixedMath.toInt(FixedMath.div(this.lineY, this.lineZ[line] + this.lineLength));
            graphics.setColor(this.speedLineColors[line]);
            graphics.drawLine(screenX, screenY, drawX, drawY);
            graphics.drawLine(screenX + 1, screenY, drawX + 1, drawY);
         }
      }

      int objectIndex;
      // Objects are drawn from cameraSegment + 6 down to cameraSegment − 2, farthest first.
      // Segment 1 also gets the start line. leftFar is free for reuse because road drawing is
      // done.
      if ((objectIndex = this.standings.cameraSegment + 6) >= this.segments.length) {
         objectIndex -= this.segments.length;
      }

      if (objectIndex < 0) {
         objectIndex = this.segments.length + objectIndex;
      }

      for(int step = -3; step < 6; ++step) {
         TrackSegment segment = this.segments[objectIndex];
         // The start line is drawn before the segment's objects, so cars painted afterwards cover
         // it.
         if (1 == objectIndex) {
            this.drawStartLine(graphics, segment, leftNear, leftFar);
         }

         // leftFar is handed in as this segment's scratch point and is overwritten for each
         // object.
         this.drawRoadObjects(graphics, segment, leftFar);
         --objectIndex;
         if (objectIndex >= this.segments.length) {
            objectIndex -= this.segments.length;
         }

         if (objectIndex < 0) {
            objectIndex = this.segments.length + objectIndex;
         }
      }

      // The player is drawn after all opponents and objects, so it sits on top of them.
      this.standings.draw(graphics);
      if (wetRoad) {
         graphics.setColor(11184810);

         // Each streak moves 2 right and 12 down per frame and wraps by the screen size. For
         // example, y 230 on a 220-high screen becomes 242 − 220 = 22.
         for(int streak = 0; streak < this.streaks.length; ++streak) {
            this.streaks[streak][0] += 2;
            this.streaks[streak][1] += 12;
            if (this.streaks[streak][0] >= this.game.screenWidth) {
               this.streaks[streak][0] -= this.game.screenWidth;
            }

            if (this.streaks[streak][1] >= this.game.screenHeight) {
               this.streaks[streak][1] -= this.game.screenHeight;
            }

            graphics.drawLine(this.streaks[streak][0], this.streaks[streak][1], this.streaks[streak][0] + 4, this.streaks[streak][1] + 10);
         }
      }

      // The HUD is drawn after the rain, so streaks do not cover it.
      this.standings.drawHud(graphics);
      graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
      graphics.clipRect(0, 0, this.game.screenWidth, this.game.screenHeight);
      graphics.drawImage(this.minimapImage, 90, 22, Graphics.TOP | Graphics.LEFT);

      // Minimap markers for the opponents
      for(int carIndex = 0; carIndex < carCount; ++carIndex) {
         Car car;
         if (!(car = this.activeCars[carIndex]).retired) {
            // A marker's position is the car's segment origin moved along the segment's z and y
            // axes by its track offsets, the same placement drawRoadObjects uses.
            TrackSegment segment = this.segments[car.segmentIndex];
            leftNear.set(segment.x);
            leftNear.setOffset(segment.z, car.trackObject.offsetX);
            leftNear.setOffset(segment.y, car.trackObject.offsetY);
            // Marker x is 85 + minimapScaleX × (right − x), mirrored so that larger world x sits further
            // left. The 10×8 clip shows one slice of carSprite; opponents are drawn 10 pixels
            // further left than the player, so they show a different slice.
            int markerX = 85 + (int)FixedMath.toInt(FixedMath.mul(this.minimapScaleX, TrackSegment.right - TrackSegment.left - (leftNear.x - TrackSegment.left)));
            // Marker y starts at 18 and grows with the car's y beyond TrackSegment.horizon, scaled
            // by minimapScaleY.
            int markerY = 18 + (int)FixedMath.toInt(FixedMath.mul(this.minimapScaleY, leftNear.y - TrackSegment.horizon));
            graphics.setClip(markerX, markerY, 10, 8);
            graphics.clipRect(markerX, markerY, 10, 8);
            graphics.drawImage(this.game.carSprite, markerX - this.game.carSprite.getWidth() / 2 - 10, markerY, Graphics.TOP | Graphics.LEFT);
         }
      }

      // The player marker uses cameraPos and the centred slice of the sprite, without the 10-pixel
      // shift the opponents get.
      int playerX = 85 + (int)FixedMath.toInt(FixedMath.mul(this.minimapScaleX, TrackSegment.right - TrackSegment.left - (this.standings.cameraPos.x - TrackSegment.left)));
      int playerY = 18 + (int)FixedMath.toInt(FixedMath.mul(this.minimapScaleY, this.standings.cameraPos.y - TrackSegment.horizon));
      graphics.setClip(playerX, playerY, 10, 8);
      graphics.clipRect(playerX, playerY, 10, 8);
      graphics.drawImage(this.game.carSprite, playerX - this.game.carSprite.getWidth() / 2, playerY, Graphics.TOP | Graphics.LEFT);
      // The clip is restored so later drawing on this Graphics is not limited to the last marker.
      graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
      graphics.clipRect(0, 0, this.game.screenWidth, this.game.screenHeight);
   }

   /**
    * Projects the two ends of the segment's cross line, at ±width along segment.z. When both ends
    * lie in front of the camera, it draws a white line between them and startLineModel at the left
    * end. It writes its projections into the caller's leftPoint and rightPoint and returns whether
    * anything was drawn; render ignores the result.
    */
   private boolean drawStartLine(Graphics graphics, TrackSegment segment, Vector2 leftPoint, Vector2 rightPoint) {
      leftWorld.set(segment.x);
      rightWorld.set(segment.x);
      leftWorld.setOffset(segment.z, -segment.width);
      rightWorld.setOffset(segment.z, segment.width);
      // Each world point is combined with cameraPos, and dot products with projX and projY then
      // give camera-space sideways x and depth y.
      worldPosNear.addTo(leftWorld, this.standings.cameraPos);
      leftPoint.x = this.standings.projX.dot(worldPosNear);
      leftPoint.y = this.standings.projY.dot(worldPosNear);
      worldPosFar.addTo(rightWorld, this.standings.cameraPos);
      rightPoint.x = this.standings.projX.dot(worldPosFar);
      rightPoint.y = this.standings.projY.dot(worldPosFar);
      // Here the depth only has to be positive at both ends, whereas road edges are held to
      // clipDepth.
      if (leftPoint.y > 0L && rightPoint.y > 0L) {
         // A sideways offset becomes pixels as x × fixedScale / −depth; for example, x 2 at depth
         // 4 gives −90.
         rightPoint.x = FixedMath.div(FixedMath.mul(rightPoint.x, this.fixedScale), -rightPoint.y);
         leftPoint.x = FixedMath.div(FixedMath.mul(leftPoint.x, this.fixedScale), -leftPoint.y);
         graphics.setColor(255, 255, 255);
         int leftX = centerX + (int)FixedMath.toInt(leftPoint.x);
         int rightX = centerX + (int)FixedMath.toInt(rightPoint.x);
         // Screen y is centerY + (0 − cameraZ) × fixedScale / depth, so points move towards the
         // centre line as depth grows; for example, cameraZ 1 at depth 4 gives centerY − 45.
         int leftY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseDistance - this.standings.cameraZ, this.fixedScale), leftPoint.y));
         int rightY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), rightPoint.y));
         graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
         graphics.clipRect(0, 0, this.game.screenWidth, this.game.screenHeight);
         // x is mirrored by screenWidth − x, as in the road and object drawing.
         graphics.drawLine(this.game.screenWidth - leftX, leftY, this.game.screenWidth - rightX, rightY);
         // The model is drawn 15 pixels left of the line's end, with depth passed for scaling.
         startLineModel.draw(graphics, this.game.screenWidth - leftX - 15, leftY, leftPoint.y);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Draws every object on one segment. It projects the twenty object slots, keeps those in front
    * of clipDepth in a farthest-first list, and tests each against the player's three bounding
    * planes, which can slow the player and start a crash. It then draws the sprite that matches
    * each car's animState or crash step, and flips turnDirection on each call while crashCount is
    * at most 2.
    */
   private void drawRoadObjects(Graphics graphics, TrackSegment segment, Vector2 point) {
      // The centre is recomputed per call from the canvas size.
      centerX = this.game.screenWidth >> 1;
      centerY = this.game.screenHeight >> 1;
      visibleCount = 0;

      // segment.objects must have at least twenty slots; null slots are skipped.
      for(int objectIndex = 0; objectIndex < 20; ++objectIndex) {
         TrackObject trackObject = segment.objects[objectIndex];
         if (null != trackObject) {
            point.set(segment.x);
            point.setOffset(segment.z, trackObject.offsetX);
            point.setOffset(segment.y, trackObject.offsetY);
            // cameraPos is applied in place, so point is relative to the camera before projection.
            point.addTo(point, this.standings.cameraPos);
            tempPoint.x = this.standings.projX.dot(point);
            tempPoint.y = this.standings.projY.dot(point);
            if (tempPoint.y > clipDepth) {
               // Insert sorted by depth, farthest first
               int slot;
               // The scan stops at the first entry no deeper than the new one, so an object at
               // equal depth goes ahead of those already listed. For example, depths 9, 5, 2 and a
               // new 5 give 9, 5 (new), 5, 2.
               for(slot = 0; slot < visibleCount && sortedDepth[slot] > tempPoint.y; ++slot) {
               }

               // Entries from slot onward move one place back, starting from the end so none is
               // overwritten before it is copied.
               for(int shift = visibleCount - 1; shift >= slot; --shift) {
                  sortedX[shift + 1] = sortedX[shift];
                  sortedDepth[shift + 1] = sortedDepth[shift];
                  sortedIndex[shift + 1] = sortedIndex[shift];
               }

               sortedX[slot] = tempPoint.x;
               sortedDepth[slot] = tempPoint.y;
               sortedIndex[slot] = objectIndex;
               ++visibleCount;
            }
         }
      }

      if (this.game.crashCount <= 2) {
         // This flips on every call while crashCount is at most 2. render calls this method nine
         // times per frame, so the sign also alternates from frame to frame. It chooses between
         // paired sprites here and between the two spriteFrame values of each pair in updatePhysics.
         turnDirection = -turnDirection;
      }

      // A fresh vector per call; set below copies its value into each object's screenPos.
      Vector2 screenPoint = new Vector2();

      for(int visible = 0; visible < visibleCount; ++visible) {
         TrackObject trackObject = segment.objects[sortedIndex[visible]];
         tempPoint.x = sortedX[visible];
         tempPoint.y = sortedDepth[visible];
         tempPoint.x = FixedMath.div(FixedMath.mul(tempPoint.x, this.fixedScale), -tempPoint.y);
         screenX = centerX + (int)FixedMath.toInt(tempPoint.x);
         // baseDistance − baseHeight is zero here, so screenY below depends only on worldZ,
         // cameraZ and depth.
         trackObject.worldZ = FixedMath.mul(baseDistance - baseHeight, FixedMath.div(segment.width - trackObject.offsetX, segment.height));
         screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(trackObject.worldZ + baseHeight - this.standings.cameraZ, this.fixedScale), tempPoint.y));
         // Fixed-point screen point, mirrored and shifted 15 pixels left like the start line
         // sprite; the collision test and the drawing both use it.
         screenPoint.set(FixedMath.toFixed(this.game.screenWidth - screenX - 15), FixedMath.toFixed(screenY));
         // Collision against the player's bounding planes
         if (!trackObject.hidden && 0 == CarModel.sectionOf(tempPoint.y) && screenPoint.dot(this.game.view.standings.bounds[1]) < this.game.view.standings.limitValues[1] && screenPoint.dot(this.game.view.standings.bounds[0]) < this.game.view.standings.limitValues[0] && screenPoint.dot(this.game.view.standings.bounds[2]) < this.game.view.standings.limitValues[2]) {
            // Points lower on screen than y 200 reset that car's crashTimer. Higher ones are
            // pushed back onto plane 1 and cost the player speed.
            if (screenPoint.y > FixedMath.toFixed(200L)) {
               ((Car)trackObject.carRef).crashTimer = 0L;
            } else {
               screenPoint.x = trackObject.screenPos.x;
               // The object keeps last frame's x, and y is solved on bounds[1] as y = (limit − bx
               // × x) / by, where that plane's line crosses this x.
               screenPoint.y = FixedMath.div(this.game.view.standings.limitValues[1] - FixedMath.mul(this.game.view.standings.bounds[1].x, screenPoint.x), this.game.view.standings.bounds[1].y);
               // Player speed is scaled by friction on each such contact.
               this.game.view.standings.speed = FixedMath.mul(this.game.view.standings.speed, this.game.view.standings.friction);
            }

            // With crashFlag set, a contact above y 200 runs an extra updatePhysics inside this
            // draw, so standings and every car take a second step this frame.
            if (this.game.crashFlag && screenPoint.y < FixedMath.toFixed(200L)) {
               this.game.view.updatePhysics();
            }

            // A crash starts only when the player is moving, no crash is running, and the contact
            // is above y 200.
            if (this.game.view.standings.speed > 0L && this.game.crashState == 0 && screenPoint.y < FixedMath.toFixed(200L)) {
               this.game.crashState = 1;
               // crashedCar stores the position in this call's depth order, not an object index.
               // The draw loop below compares it with the same loop counter, so the crash
               // animation follows whichever object sorts into that slot in later calls. It stays
               // set until crashStep reaches 29, and no new crash is recorded while crashState is
               // 1.
               crashedCar = visible;
               crashX = (int)FixedMath.toInt(screenPoint.x);
               crashY = (int)FixedMath.toInt(screenPoint.y);
            }

            // brakeCounter runs for every hit, whichever branch was taken.
            this.game.view.standings.brakeCounter();
         }

         // screenPos keeps this frame's point for the push-back on the next frame.
         trackObject.screenPos.set(screenPoint);
         // Objects without a model take part in the collision test above but are not drawn.
         if (null != trackObject.model) {
            if (this.game.crashState == 1 && visible == crashedCar) {
               // Crash frames follow crashStep bands 0–4, 5–9, 10–14 and 15–29, with frame 1 moving
               // 10 pixels down per band. From crashStep 30 on, nothing is drawn for the crashed
               // slot. These frames get no depth scale.
               if (this.game.crashStep < 5) {
                  ((Car)trackObject.carRef).crashFrame1.draw(graphics, crashX + 50, crashY + 20);
                  ((Car)trackObject.carRef).crashFrame2.draw(graphics, crashX + 50, crashY + 5);
               } else if (this.game.crashStep > 4 && this.game.crashStep < 10) {
                  ((Car)trackObject.carRef).crashFrame1.draw(graphics, crashX + 50, crashY + 30);
                  ((Car)trackObject.carRef).crashFrame2.draw(graphics, crashX + 50, crashY + 15);
               } else if (this.game.crashStep > 9 && this.game.crashStep < 15) {
                  ((Car)trackObject.carRef).crashFrame1.draw(graphics, crashX + 50, crashY + 40);
                  ((Car)trackObject.carRef).crashFrame2.draw(graphics, crashX + 50, crashY + 25);
               } else if (this.game.crashStep > 14 && this.game.crashStep < 30) {
                  ((Car)trackObject.carRef).crashFrame1.draw(graphics, crashX + 50, crashY + 50);
                  ((Car)trackObject.carRef).crashFrame2.draw(graphics, crashX + 50, crashY + 50);
                  if (this.game.crashStep == 29) {
                     crashedCar = -1;
                  }
               }
            } else if (((Car)trackObject.carRef).animState < 0) {
               if (((Car)trackObject.carRef).animState == -1) {
                  ((Car)trackObject.carRef).leftModel1.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == -2) {
                  ((Car)trackObject.carRef).leftModel2.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == -3) {
                  ((Car)trackObject.carRef).leftModel3.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == -4) {
                  ((Car)trackObject.carRef).leftModel4.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == -5) {
                  ((Car)trackObject.carRef).leftModel5.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == -6) {
                  ((Car)trackObject.carRef).leftModel6.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == -7) {
                  if (turnDirection == 1) {
                     ((Car)trackObject.carRef).leftTurnRight.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
                  } else if (turnDirection == -1) {
                     ((Car)trackObject.carRef).leftTurnLeft.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
                  }
               }
            } else if (((Car)trackObject.carRef).animState > 0) {
               if (((Car)trackObject.carRef).animState == 1) {
                  ((Car)trackObject.carRef).rightModel1.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == 2) {
                  ((Car)trackObject.carRef).rightModel2.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == 3) {
                  ((Car)trackObject.carRef).rightModel3.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == 4) {
                  ((Car)trackObject.carRef).rightModel4.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == 5) {
                  ((Car)trackObject.carRef).rightModel5.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == 6) {
                  ((Car)trackObject.carRef).rightModel6.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
               } else if (((Car)trackObject.carRef).animState == 7) {
                  if (turnDirection == 1) {
                     ((Car)trackObject.carRef).rightTurnRight.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
                  } else if (turnDirection == -1) {
                     ((Car)trackObject.carRef).rightTurnLeft.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
                  }
               }
            } else if (turnDirection == 1) {
               trackObject.model.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
            } else if (turnDirection == -1) {
               ((Car)trackObject.carRef).defaultModel.draw(graphics, (int)FixedMath.toInt(screenPoint.x), (int)FixedMath.toInt(screenPoint.y), tempPoint.y);
            }
         }
      }

   }

   /**
    * Draws one stretch of road between segment and prevSegment in three layers: the road quad
    * between the ±width edges, one roadside sprite at 1.75 widths, and kerb strips from the road
    * edge in to 0.9 width. For each edge it projects the point from segment and the one from
    * prevSegment, clipping to clipDepth when needed. Results pass through static scratch fields,
    * so each block depends on the one just before it.
    */
   private void drawRoadSegment(Graphics graphics, TrackSegment segment, TrackSegment prevSegment, int stripe, DirectGraphics directGraphics) {
      // The clip is reset so a band or marker clip from earlier drawing does not cut the road.
      graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
      graphics.clipRect(0, 0, this.game.screenWidth, this.game.screenHeight);
      leftWorld.set(segment.x);
      rightWorld.set(prevSegment.x);
      // +width along z gives the edge called left; its projections land in leftNear, from segment,
      // and leftFar, from prevSegment.
      leftWorld.setOffset(segment.z, segment.width);
      rightWorld.setOffset(prevSegment.z, prevSegment.width);
      worldPosNear.addTo(leftWorld, this.standings.cameraPos);
      leftNear.x = this.standings.projX.dot(worldPosNear);
      leftNear.y = this.standings.projY.dot(worldPosNear);
      worldPosFar.addTo(rightWorld, this.standings.cameraPos);
      leftFar.x = this.standings.projX.dot(worldPosFar);
      leftFar.y = this.standings.projY.dot(worldPosFar);
      leftWorld.set(segment.x);
      rightWorld.set(prevSegment.x);
      // −width gives the other edge, stored in rightNear and rightFar.
      leftWorld.setOffset(segment.z, -segment.width);
      rightWorld.setOffset(prevSegment.z, -prevSegment.width);
      worldPosNear.addTo(leftWorld, this.standings.cameraPos);
      rightNear.x = this.standings.projX.dot(worldPosNear);
      rightNear.y = this.standings.projY.dot(worldPosNear);
      worldPosFar.addTo(rightWorld, this.standings.cameraPos);
      rightFar.x = this.standings.projX.dot(worldPosFar);
      rightFar.y = this.standings.projY.dot(worldPosFar);
      boolean leftVisible = false;
      // Edges crossing the near plane are clipped to it
      if (leftFar.y < clipDepth) {
         // When both ends are behind the plane, the segment point is pushed along segment.y to the
         // plane and both screen corners take that one position, so the edge collapses to a point.
         if (leftNear.y < clipDepth) {
            sideOffset = FixedMath.div(clipDepth - leftNear.y, 100L + segment.y.dot(this.standings.projY));
            screenX = shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftNear.x + FixedMath.mul(sideOffset, segment.y.dot(this.standings.projX)), this.fixedScale), clipDepth));
            screenY = shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), clipDepth));
            screenSize = shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, clipDepth));
            leftVisible = true;
         } else {
            // When only the prevSegment end is behind, it moves along prevSegment.y by t =
            // (clipDepth − depth) / (direction · projY), the step that brings its depth to
            // clipDepth, and x shifts by t × (direction · projX). For example, depth 0.3 with a
            // direction depth rate of 0.4 gives t 0.5.
            sideOffset = FixedMath.div(clipDepth - leftFar.y, prevSegment.y.dot(this.standings.projY));
            shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftFar.x + FixedMath.mul(sideOffset, prevSegment.y.dot(this.standings.projX)), this.fixedScale), clipDepth));
            shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), clipDepth));
            shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, clipDepth));
            // The segment end is in front, so it projects directly.
            screenX = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftNear.x, this.fixedScale), leftNear.y));
            screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), leftNear.y));
            screenSize = (int)FixedMath.toInt(FixedMath.div(spriteScale, leftNear.y));
            leftVisible = true;
         }
      } else if (leftFar.y >= clipDepth && leftNear.y >= clipDepth) {
         shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftFar.x, this.fixedScale), leftFar.y));
         shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), leftFar.y));
         shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, leftFar.y));
         screenX = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftNear.x, this.fixedScale), leftNear.y));
         screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), leftNear.y));
         screenSize = (int)FixedMath.toInt(FixedMath.div(spriteScale, leftNear.y));
         leftVisible = true;
      }

      // Corners are stored mirrored even when the edge was not visible; the flags decide whether
      // they are used.
      this.roadLeftNearX = this.game.screenWidth - screenX;
      this.roadLeftNearY = screenY;
      this.roadLeftFarX = this.game.screenWidth - shadowX1;
      this.roadLeftFarY = shadowY1;
      boolean rightVisible = false;
      if (rightFar.y < clipDepth) {
         if (rightNear.y < clipDepth) {
            sideOffset = FixedMath.div(clipDepth - rightNear.y, 100L + segment.y.dot(this.standings.projY));
            screenX = shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightNear.x + FixedMath.mul(sideOffset, segment.y.dot(this.standings.projX)), this.fixedScale), clipDepth));
            screenY = shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), clipDepth));
            screenSize = shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, clipDepth));
            rightVisible = true;
         } else {
            sideOffset = FixedMath.div(clipDepth - rightFar.y, prevSegment.y.dot(this.standings.projY));
            shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightFar.x + FixedMath.mul(sideOffset, prevSegment.y.dot(this.standings.projX)), this.fixedScale), clipDepth));
            shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), clipDepth));
            shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, clipDepth));
            screenX = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightNear.x, this.fixedScale), rightNear.y));
            screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), rightNear.y));
            screenSize = (int)FixedMath.toInt(FixedMath.div(spriteScale, rightNear.y));
            rightVisible = true;
         }
      } else if (rightNear.y >= clipDepth && rightFar.y >= clipDepth) {
         shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightFar.x, this.fixedScale), rightFar.y));
         shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), rightFar.y));
         shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, rightFar.y));
         screenX = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightNear.x, this.fixedScale), rightNear.y));
         screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), rightNear.y));
         screenSize = (int)FixedMath.toInt(FixedMath.div(spriteScale, rightNear.y));
         rightVisible = true;
      }

      this.roadRightNearX = this.game.screenWidth - screenX;
      this.roadRightNearY = screenY;
      this.roadRightFarX = this.game.screenWidth - shadowX1;
      this.roadRightFarY = shadowY1;
      // Any corner above the centre line drops the quad; clearing one flag is enough, since the
      // fill needs both.
      if (this.roadLeftFarY < centerY || this.roadRightFarY < centerY || this.roadRightNearY < centerY || this.roadLeftNearY < centerY) {
         leftVisible = false;
      }

      // Two triangles sharing the diagonal from the left prevSegment corner to the right segment
      // corner cover the quad.
      if (leftVisible && rightVisible) {
         if (wetRoad) {
            directGraphics.fillTriangle(this.roadLeftFarX, this.roadLeftFarY, this.roadRightFarX, this.roadRightFarY, this.roadRightNearX, this.roadRightNearY, roadColors[1]);
            directGraphics.fillTriangle(this.roadLeftFarX, this.roadLeftFarY, this.roadRightNearX, this.roadRightNearY, this.roadLeftNearX, this.roadLeftNearY, roadColors[1]);
         } else {
            directGraphics.fillTriangle(this.roadLeftFarX, this.roadLeftFarY, this.roadRightFarX, this.roadRightFarY, this.roadRightNearX, this.roadRightNearY, roadColors[0]);
            directGraphics.fillTriangle(this.roadLeftFarX, this.roadLeftFarY, this.roadRightNearX, this.roadRightNearY, this.roadLeftNearX, this.roadLeftNearY, roadColors[0]);
         }
      }

      leftWorld.set(segment.x);
      rightWorld.set(prevSegment.x);
      // Roadside points sit at width + width/2 + width/4, which is 1.75 widths out; for example,
      // width 40 gives 70. The prevSegment end adds segment's fractions to prevSegment.width.
      leftWorld.setOffset(segment.z, segment.width + segment.width / 2L + segment.width / 4L);
      rightWorld.setOffset(prevSegment.z, prevSegment.width + segment.width / 2L + segment.width / 4L);
      worldPosNear.addTo(leftWorld, this.standings.cameraPos);
      leftNear.x = this.standings.projX.dot(worldPosNear);
      leftNear.y = this.standings.projY.dot(worldPosNear);
      worldPosFar.addTo(rightWorld, this.standings.cameraPos);
      leftFar.x = this.standings.projX.dot(worldPosFar);
      leftFar.y = this.standings.projY.dot(worldPosFar);
      leftWorld.set(segment.x);
      rightWorld.set(prevSegment.x);
      leftWorld.setOffset(segment.z, -(segment.width + segment.width / 2L + segment.width / 4L));
      rightWorld.setOffset(prevSegment.z, -(prevSegment.width + segment.width / 2L + segment.width / 4L));
      worldPosNear.addTo(leftWorld, this.standings.cameraPos);
      rightNear.x = this.standings.projX.dot(worldPosNear);
      rightNear.y = this.standings.projY.dot(worldPosNear);
      worldPosFar.addTo(rightWorld, this.standings.cameraPos);
      rightFar.x = this.standings.projX.dot(worldPosFar);
      rightFar.y = this.standings.projY.dot(worldPosFar);
      // Roadside sprites alternate between the two sides
      if (1 == stripe) {
         long deltaX = leftNear.x - leftFar.x;
         long deltaY = leftNear.y - leftFar.y;

         // A single pass with step 0, so the sprite stands at the segment's own point; here the
         // depth only has to be positive, not above clipDepth.
         for(int step = 0; step < 1; ++step) {
            tempPoint.x = leftNear.x - deltaX * step / 1L;
            tempPoint.y = leftNear.y - deltaY * step / 1L;
            if (tempPoint.y > 0L) {
               screenX = centerX + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(tempPoint.x, this.fixedScale), -tempPoint.y));
               screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), tempPoint.y));
               roadsideModel.draw(graphics, this.game.screenWidth - screenX, screenY, tempPoint.y);
            }
         }
      } else {
         // stripe 0 puts the sprite on the −1.75 width side instead.
         long deltaX = rightNear.x - rightFar.x;
         long deltaY = rightNear.y - rightFar.y;

         for(int step = 0; step < 1; ++step) {
            tempPoint.x = rightNear.x - deltaX * step / 1L;
            tempPoint.y = rightNear.y - deltaY * step / 1L;
            if (tempPoint.y > 0L) {
               screenX = centerX + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(tempPoint.x, this.fixedScale), -tempPoint.y));
               screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), tempPoint.y));
               roadsideModel.draw(graphics, this.game.screenWidth - screenX, screenY, tempPoint.y);
            }
         }
      }

      leftWorld.set(segment.x);
      rightWorld.set(prevSegment.x);
      // The kerb line sits at width − width/10, 0.9 widths out; for example, width 40 gives 36, so
      // the strip is 4 wide up to the road edge.
      leftWorld.setOffset(segment.z, segment.width - segment.width / 10L);
      rightWorld.setOffset(prevSegment.z, prevSegment.width - prevSegment.width / 10L);
      worldPosNear.addTo(leftWorld, this.standings.cameraPos);
      leftNear.x = this.standings.projX.dot(worldPosNear);
      leftNear.y = this.standings.projY.dot(worldPosNear);
      worldPosFar.addTo(rightWorld, this.standings.cameraPos);
      leftFar.x = this.standings.projX.dot(worldPosFar);
      leftFar.y = this.standings.projY.dot(worldPosFar);
      boolean kerbLeftVisible = false;
      // Same three clip cases as the road edges, with the same stale-value case when only the
      // segment end is behind.
      if (leftFar.y < clipDepth) {
         if (leftNear.y < clipDepth) {
            sideOffset = FixedMath.div(clipDepth - leftNear.y, 100L + segment.y.dot(this.standings.projY));
            screenX = shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftNear.x + FixedMath.mul(sideOffset, segment.y.dot(this.standings.projX)), this.fixedScale), clipDepth));
            screenY = shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), clipDepth));
            screenSize = shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, clipDepth));
            kerbLeftVisible = true;
         } else {
            sideOffset = FixedMath.div(clipDepth - leftFar.y, prevSegment.y.dot(this.standings.projY));
            shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftFar.x + FixedMath.mul(sideOffset, prevSegment.y.dot(this.standings.projX)), this.fixedScale), clipDepth));
            shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), clipDepth));
            shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, clipDepth));
            screenX = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftNear.x, this.fixedScale), leftNear.y));
            screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), leftNear.y));
            screenSize = (int)FixedMath.toInt(FixedMath.div(spriteScale, leftNear.y));
            kerbLeftVisible = true;
         }
      } else if (leftNear.y >= clipDepth && leftFar.y >= clipDepth) {
         shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftFar.x, this.fixedScale), leftFar.y));
         shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), leftFar.y));
         shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, leftFar.y));
         screenX = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(leftNear.x, this.fixedScale), leftNear.y));
         screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), leftNear.y));
         screenSize = (int)FixedMath.toInt(FixedMath.div(spriteScale, leftNear.y));
         kerbLeftVisible = true;
      }

      this.kerbLeftNearX = this.game.screenWidth - screenX;
      this.kerbLeftNearY = screenY;
      this.kerbLeftFarX = this.game.screenWidth - shadowX1;
      this.kerbLeftFarY = shadowY1;
      leftWorld.set(segment.x);
      rightWorld.set(prevSegment.x);
      leftWorld.setOffset(segment.z, -segment.width + segment.width / 10L);
      rightWorld.setOffset(prevSegment.z, -prevSegment.width + prevSegment.width / 10L);
      worldPosNear.addTo(leftWorld, this.standings.cameraPos);
      rightNear.x = this.standings.projX.dot(worldPosNear);
      rightNear.y = this.standings.projY.dot(worldPosNear);
      worldPosFar.addTo(rightWorld, this.standings.cameraPos);
      rightFar.x = this.standings.projX.dot(worldPosFar);
      rightFar.y = this.standings.projY.dot(worldPosFar);
      boolean kerbRightVisible = false;
      if (rightFar.y < clipDepth) {
         if (rightNear.y < clipDepth) {
            sideOffset = FixedMath.div(clipDepth - rightNear.y, 100L + segment.y.dot(this.standings.projY));
            screenX = shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightNear.x + FixedMath.mul(sideOffset, segment.y.dot(this.standings.projX)), this.fixedScale), clipDepth));
            screenY = shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), clipDepth));
            screenSize = shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, clipDepth));
            kerbRightVisible = true;
         } else {
            sideOffset = FixedMath.div(clipDepth - rightFar.y, prevSegment.y.dot(this.standings.projY));
            shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightFar.x + FixedMath.mul(sideOffset, prevSegment.y.dot(this.standings.projX)), this.fixedScale), clipDepth));
            shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), clipDepth));
            shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, clipDepth));
            screenX = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightNear.x, this.fixedScale), rightNear.y));
            screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), rightNear.y));
            screenSize = (int)FixedMath.toInt(FixedMath.div(spriteScale, rightNear.y));
            kerbRightVisible = true;
         }
      } else if (rightNear.y >= clipDepth && rightFar.y >= clipDepth) {
         shadowX1 = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightFar.x, this.fixedScale), rightFar.y));
         shadowY1 = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), rightFar.y));
         shadowWidth = (int)FixedMath.toInt(FixedMath.div(spriteScale, rightFar.y));
         screenX = centerX - (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(rightNear.x, this.fixedScale), rightNear.y));
         screenY = centerY + (int)FixedMath.toInt(FixedMath.div(FixedMath.mul(baseHeight - this.standings.cameraZ, this.fixedScale), rightNear.y));
         screenSize = (int)FixedMath.toInt(FixedMath.div(spriteScale, rightNear.y));
         kerbRightVisible = true;
      }

      this.kerbRightNearX = this.game.screenWidth - screenX;
      this.kerbRightNearY = screenY;
      this.kerbRightFarX = this.game.screenWidth - shadowX1;
      this.kerbRightFarY = shadowY1;
      // kerbLeftVisible is cleared if any road or kerb corner is above the centre line;
      // kerbRightVisible is only ever set, and the fill needs both.
      if (this.roadLeftFarY < centerY || this.roadRightFarY < centerY || this.roadRightNearY < centerY || this.roadLeftNearY < centerY) {
         kerbLeftVisible = false;
      }

      if (this.kerbLeftFarY < centerY || this.kerbRightFarY < centerY || this.kerbRightNearY < centerY || this.kerbLeftNearY < centerY) {
         kerbLeftVisible = false;
      }

      if (kerbLeftVisible && kerbRightVisible) {
         // The left strip runs from the road edge to the kerb line in sideColors[stripe] and the
         // right strip in sideColors[stripe ^ 1], so the two sides differ and swap from one
         // segment to the next.
         directGraphics.fillTriangle(this.roadLeftFarX, this.roadLeftFarY, this.kerbLeftFarX, this.kerbLeftFarY, this.kerbLeftNearX, this.kerbLeftNearY, sideColors[stripe]);
         directGraphics.fillTriangle(this.roadLeftFarX, this.roadLeftFarY, this.kerbLeftNearX, this.kerbLeftNearY, this.roadLeftNearX, this.roadLeftNearY, sideColors[stripe]);
         directGraphics.fillTriangle(this.roadRightFarX, this.roadRightFarY, this.kerbRightFarX, this.kerbRightFarY, this.kerbRightNearX, this.kerbRightNearY, sideColors[stripe ^ 1]);
         directGraphics.fillTriangle(this.roadRightFarX, this.roadRightFarY, this.kerbRightNearX, this.kerbRightNearY, this.roadRightNearX, this.roadRightNearY, sideColors[stripe ^ 1]);
      }

   }

   /**
    * skyOffset cycles from 0 to 175, and a second copy is drawn 176 pixels to the left so it fills
    * the gap the first leaves.
    */
   public final void drawSky(Graphics graphics) {
      // The sky moves one pixel right per call.
      ++this.skyOffset;
      if (this.skyOffset > 175) {
         this.skyOffset = 0;
      }

      if (!nightMode) {
         graphics.drawImage(this.game.skyImage, this.skyOffset, 0, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(this.game.skyImage, this.skyOffset - 176, 0, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.drawImage(this.game.nightSkyImage, this.skyOffset, 0, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(this.game.nightSkyImage, this.skyOffset - 176, 0, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Drawn from their bottom left corners, the mountains end 10 pixels above the centre line and the
    * hills end on it. The grey fill then covers the lower half.
    */
   public final void drawBackground(Graphics graphics) {
      // Three copies 176 pixels apart, each shifted by roadOffsetX, so the scrolled strip has
      // neighbours on both sides.
      graphics.drawImage(this.game.mountainImage, -176 + roadOffsetX, (this.game.screenHeight >> 1) - 10, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawImage(this.game.mountainImage, roadOffsetX, (this.game.screenHeight >> 1) - 10, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawImage(this.game.mountainImage, 176 + roadOffsetX, (this.game.screenHeight >> 1) - 10, Graphics.BOTTOM | Graphics.LEFT);
      // The hills use the same offset as the mountains, so both layers move together.
      graphics.drawImage(this.game.hillImage, -176 + roadOffsetX, this.game.screenHeight >> 1, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawImage(this.game.hillImage, 0 + roadOffsetX, this.game.screenHeight >> 1, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawImage(this.game.hillImage, 176 + roadOffsetX, this.game.screenHeight >> 1, Graphics.BOTTOM | Graphics.LEFT);
      graphics.setColor(120, 120, 120);
      graphics.fillRect(0, this.game.screenHeight >> 1, this.game.screenWidth, this.game.screenHeight >> 1);
   }

   /**
    * Copies race state from activeCars into rankedCars slot by slot for the first carCount
    * entries, name included, so whatever Car a sort left in slot i takes on the state of
    * activeCars[i]; slot carCount is untouched. Only offsetY of the track object is copied, which
    * is the value sortByFinishTime reads.
    */
   public final void copyCarStates() {
      for(int carIndex = 0; carIndex < carCount; ++carIndex) {
         this.rankedCars[carIndex].pace = this.activeCars[carIndex].pace;
         this.rankedCars[carIndex].points = this.activeCars[carIndex].points;
         this.rankedCars[carIndex].score = this.activeCars[carIndex].score;
         this.rankedCars[carIndex].name = this.activeCars[carIndex].name;
         this.rankedCars[carIndex].segmentIndex = this.activeCars[carIndex].segmentIndex;
         this.rankedCars[carIndex].prevDistance = this.activeCars[carIndex].prevDistance;
         this.rankedCars[carIndex].prevSegment = this.activeCars[carIndex].prevSegment;
         this.rankedCars[carIndex].sortTime = this.activeCars[carIndex].sortTime;
         this.rankedCars[carIndex].lapsDone = this.activeCars[carIndex].lapsDone;
         this.rankedCars[carIndex].prevRank = this.activeCars[carIndex].prevRank;
         this.rankedCars[carIndex].retired = this.activeCars[carIndex].retired;
         this.rankedCars[carIndex].trackObject.offsetY = this.activeCars[carIndex].trackObject.offsetY;
      }

   }

   /**
    * Sets the starting grid from qualifying. The sum of the player's two lap times picks
    * Standings.position against the track's thresholds, with a random lift, and the player's
    * placeholder is swapped into that index. Every other car gets a sortTime a random 0 to 1999
    * away from its neighbour.
    */
   public final void rankQualifying() {
      // Placeholder for the player in the last slot, swapped into place below.
      this.rankedCars[this.rankedCars.length - 1] = new Car(emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, emptyModel, Crash.playerName);
      long totalTime;
      // Place the player by the sum of the two lap times
      if ((totalTime = Standings.lapTimes[0] + Standings.lapTimes[1]) < rankThresholds[this.game.track][0] * 2L) {
         Standings.position = 2;
      } else if (totalTime < rankThresholds[this.game.track][1] * 2L) {
         Standings.position = 5;
      } else if (totalTime < rankThresholds[this.game.track][2] * 2L) {
         Standings.position = 8;
      } else {
         Standings.position = 9;
      }

      // Any result except 9 is lifted by 0 to 2 places at random; for example, 5 becomes 5, 4 or
      // 3.
      if (9 != Standings.position) {
         Standings.position -= (Math.abs(random.nextInt()) >> 1) % 3;
      }

      // Standings.position is used here as a 0-based index, so position 5 puts the player in slot
      // 5 and moves that slot's car to the last slot.
      Car swap = this.rankedCars[Standings.position];
      this.rankedCars[Standings.position] = this.rankedCars[this.rankedCars.length - 1];
      this.rankedCars[this.rankedCars.length - 1] = swap;
      this.rankedCars[Standings.position].sortTime = totalTime;

      // Cars ahead get times falling from the player's, each 0 to 1999 below the next slot's; for
      // example, from 151000, the car in front gets 149001 to 151000.
      for(int carIndex = Standings.position - 1; carIndex >= 0; --carIndex) {
         this.rankedCars[carIndex].sortTime = this.rankedCars[carIndex + 1].sortTime - (Math.abs(random.nextInt()) >> 1) % 2000;
      }

      // Cars behind rise the same way, each 0 to 1999 above the slot before it, so times grow
      // towards the back.
      for(int carIndex = Standings.position + 1; carIndex < this.rankedCars.length; ++carIndex) {
         this.rankedCars[carIndex].sortTime = this.rankedCars[carIndex - 1].sortTime + (Math.abs(random.nextInt()) >> 1) % 2000;
      }

   }

   static {
      // roadColors[0] fills a dry road and roadColors[1] a wet one, as packed colours for
      // fillTriangle.
      roadColors = new int[]{-8882056, -11184811};
      rankThresholds = new long[][]{{73000L, 78000L, 83000L}, {90000L, 98000L, 110000L}, {66000L, 76000L, 80000L}, {73000L, 78000L, 83000L}, {105000L, 117000L, 120000L}, {75000L, 92000L, 98000L}};
   }
}
