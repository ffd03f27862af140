/**
 * Holds the program's shared mutable state as static fields that other classes read and write
 * directly; the class has no methods. The static initializer sets the values once, when the class
 * is first used, and nothing in this class resets them later, so any new round must reassign what
 * it needs. Animation.paint reads frameCounter to pace its frames, which makes that counter a
 * global tick.
 */
public class GameState
{
   /**
    * This is the tick counter: each Animation moves on a frame whenever the counter is a multiple
    * of that animation's frameDelay.
    */
   public static int frameCounter;
   static int selectedIndex;
   static int bonusCount;
   static int score;
   static int energy;
   static int deathCount;
   static int depth;
   static int[] ownTrack;
   static int[] enemyTrack;
   static int ownTrackEnd;
   static int enemyTrackEnd;
   static boolean paused;
   static int moveInterval;
   static int chainStep;
   static int lastKey;
   static int openStages;
   static int lastX;
   static int lastY;
   static int targetX;
   static int targetY;
   static boolean isRunning;
   static int jumpCount;
   static int[] pixelBuffer;
   static int wait;
   static int zoom;
   static boolean cursorVisible;
   static int[] scoreDigits;
   static int[] pendingDigits;
   static int pendingScore;
   static int aiState;
   static int nodeCount;
   static int yieldCount;
   static boolean quiet;
   static int[] xQueue;
   static int[] actionCounts;
   static int lives;
   static int pendingCount;
   static String[] textLines;
   static String[] messages;
   static boolean hintShown;
   static int lineIndex;
   static boolean ready;
   static int itemEffect;
   static int effectTimer;
   static int itemIndex;
   static int[] positionsX;
   static int[] positionsY;
   static int previewCount;
   static int shotSpeed;
   static int attackForm;
   static int[] attackEnergy;
   static int[] attackLevels;
   static int speed;
   static int victories;
   static int reachedStage;
   static int comboCount;
   static int upgradePoints;
   static boolean active;
   static int amount;
   static int unit;
   static int itemCount;
   static int[] frames;
   static int side;
   static int targetSide;
   static int indexLast;
   static String[] texts;
   static int pressed;
   static int adCounter;
   static boolean replaying;
   static int mapStrips;
   static boolean looping;
   static int stepCount;
   static int cardTypeCount;
   static int[] cachedData;
   static int cachedCount;
   static int[] cachedTable;

   static {
      // Java runs this block once, at class initialization.
      GameState.frameCounter = 0;
      GameState.selectedIndex = 0;
      GameState.bonusCount = 0;
      GameState.score = 0;
      GameState.energy = 0;
      GameState.deathCount = 0;
      GameState.depth = 0;
      // The track arrays start null and must be assigned before anything indexes them, while
      // ownTrackEnd and enemyTrackEnd start at 0.
      GameState.ownTrack = null;
      GameState.enemyTrack = null;
      GameState.ownTrackEnd = 0;
      GameState.enemyTrackEnd = 0;
      GameState.paused = false;
      // moveInterval, chainStep and zoom start at 1 rather than 0.
      GameState.moveInterval = 1;
      GameState.chainStep = 1;
      GameState.lastKey = 0;
      GameState.openStages = 0;
      // These four coordinates start at -1 rather than 0, so an unset value differs from a real
      // zero coordinate.
      GameState.lastX = -1;
      GameState.lastY = -1;
      GameState.targetX = -1;
      GameState.targetY = -1;
      GameState.isRunning = false;
      GameState.jumpCount = 0;
      // 76800 = 240 x 320, the same dimensions used for screenWidthFixed and
      // screenHeightFixed.
      GameState.pixelBuffer = new int[76800];
      GameState.wait = 0;
      GameState.zoom = 1;
      // cursorVisible, quiet and ready are the only booleans here that start true.
      GameState.cursorVisible = true;
      // Both digit buffers have six entries, so they line up index by index.
      GameState.scoreDigits = new int[6];
      GameState.pendingDigits = new int[6];
      GameState.pendingScore = 0;
      GameState.aiState = 0;
      GameState.nodeCount = 0;
      GameState.yieldCount = 0;
      GameState.quiet = true;
      // xQueue and actionCounts hold five entries each.
      GameState.xQueue = new int[5];
      GameState.actionCounts = new int[5];
      // lives starts at 4, and shotSpeed further down starts at 20.
      GameState.lives = 4;
      GameState.pendingCount = 0;
      GameState.textLines = null;
      // Ten message slots are allocated, and each stays null until it is filled.
      GameState.messages = new String[10];
      GameState.hintShown = false;
      GameState.lineIndex = 0;
      GameState.ready = true;
      GameState.itemEffect = 0;
      GameState.effectTimer = 0;
      GameState.itemIndex = 0;
      // Parallel arrays of 100 entries; attackEnergy and attackLevels likewise hold three points.
      GameState.positionsX = new int[100];
      GameState.positionsY = new int[100];
      GameState.previewCount = 0;
      GameState.shotSpeed = 20;
      GameState.attackForm = 0;
      GameState.attackEnergy = new int[3];
      GameState.attackLevels = new int[3];
      GameState.speed = 0;
      GameState.victories = 0;
      // reachedStage starts at 7 rather than 0.
      GameState.reachedStage = 7;
      GameState.comboCount = 0;
      GameState.upgradePoints = 0;
      GameState.active = false;
      GameState.amount = 0;
      GameState.unit = 0;
      GameState.itemCount = 0;
      // frames, texts, textLines, cachedData and cachedTable all start null.
      GameState.frames = null;
      GameState.side = 0;
      GameState.targetSide = 0;
      GameState.indexLast = 0;
      GameState.texts = null;
      GameState.pressed = 0;
      GameState.adCounter = 0;
      GameState.replaying = false;
      GameState.mapStrips = 0;
      GameState.looping = false;
      GameState.stepCount = 0;
      GameState.cardTypeCount = 0;
      GameState.cachedData = null;
      GameState.cachedCount = 0;
      GameState.cachedTable = null;
   }
}
