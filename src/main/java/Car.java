/**
 * A computer car. Its spec is the TrackObject that stands for it in the objects of the segment it
 * is on; the other models are the sprites RaceView draws for it as the road bends.
 */
public final class Car {
   public static RaceView raceView;
   public static GameCanvas game;
   public TrackObject spec;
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
   public String name;
   public int segmentIndex;
   /**
    * Times the car has crossed the start line.
    */
   public int distance;
   /**
    * Distance driven a frame.
    */
   public long pace = FixedMath.toFixed(1L);
   public int animState;
   public long crashTimer;
   /**
    * Out of the race.
    */
   public boolean finished;
   public long sortTime;
   public int points;
   public int score;
   public int prevDistance;
   public int prevSegment;
   public int prevRank;

   public Car(CarModel model, CarModel defaultModel, CarModel leftModel1, CarModel leftModel2, CarModel leftModel3, CarModel leftModel4, CarModel leftModel5, CarModel leftModel6, CarModel leftTurnRight, CarModel leftTurnLeft, CarModel rightModel1, CarModel rightModel2, CarModel rightModel3, CarModel rightModel4, CarModel rightModel5, CarModel rightModel6, CarModel rightTurnRight, CarModel rightTurnLeft, CarModel crashFrame1, CarModel crashFrame2, String name) {
      this.spec = new TrackObject();
      this.spec.model = model;
      this.spec.carRef = this;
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

   public final void update() {
   }
}
