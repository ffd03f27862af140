import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle lies behind the purchase prompt: here alone the billing stand-in is set to paid.
 */
public class BattleTest
{
   @BeforeClass
   public static void start() throws Exception {
      GameDriver.start();
      SmsBilling.paid = true;
   }

   // Chooses the stage as level select does, without its dialog, and runs until the battle is
   // drawn; the prompt before it is answered -6.
   static void battle(final int stage) {
      Grid.busy = false;
      GameState.victories = stage;
      GameState.hintShown = false;
      GameState.replaying = false;
      GameState.nodeCount = 0;
      GameState.indexLast = 0;
      Grid.redraw = true;
      GameDriver.frame();
      if ( Grid.screenMode == 11 ) {
         GameDriver.press(-6);
      }
      for ( int i = 0; i < 100 && (GameState.nodeCount != 2 || GameState.zoom != 0); i++ ) {
         GameDriver.frame();
      }
      assertEquals(2, GameState.nodeCount);
      assertEquals(0, GameState.zoom);
   }

   // Sets the own chain to the kinds given from head to tail, 15 apart from progress head, stopped;
   // no card joins it and none turns into an item.
   static void chain(final int head, final int[] kinds) {
      for ( int i = 0; i < kinds.length; i++ ) {
         Battle.ownCards[i] = new Actor();
         Battle.ownCards[i].reset();
         Battle.ownCards[i].skin = kinds[i];
         Battle.ownCards[i].progress = head - i * 15;
         Battle.ownCards[i].moving = 0;
      }
      Battle.ownCount = kinds.length;
      Battle.placedCount = Battle.placeLimit;
      GameState.itemCount = 4;
   }

   // The own card that the launcher's preview at angle meets first (passing within 6 pixels of
   // its centre), or -1 for none, -2 for a graze.
   static int firstCardMet(final int angle) {
      PuzzleScreen.angleIndex = angle;
      PuzzleScreen.computeTrajectory();
      for ( int i = 0; i < GameState.previewCount; i++ ) {
         for ( int k = 0; k < Battle.ownCount; k++ ) {
            if ( distanceSq(i, k) <= 100 ) {
               for ( int j = i; j < i + 4 && j < GameState.previewCount; j++ ) {
                  if ( distanceSq(j, k) <= 36 ) {
                     return k;
                  }
               }
               return -2;
            }
         }
      }
      return -1;
   }

   static int distanceSq(final int point, final int card) {
      int dx = GameState.positionsX[point] - Grid.cellX(Battle.ownCards[card].progress, 0);
      int dy = GameState.positionsY[point] - Grid.cellY(Battle.ownCards[card].progress, 0);
      return dx * dx + dy * dy;
   }

   // Lays the chain where some angle of the launcher meets card (or other) first, and turns to it.
   static void chainAimedAt(final int[] kinds, final int card, final int other) {
      for ( int head = kinds.length * 15; head < GameState.ownTrackEnd - 100; head += 10 ) {
         chain(head, kinds);
         for ( int angle = 0; angle < 36; angle++ ) {
            int met = firstCardMet(angle);
            if ( met == card || met == other ) {
               return;
            }
         }
      }
      fail("no angle meets card " + card);
   }

   // Fires a ball of the kind and runs until it has landed or returned and every burst is over.
   static void fire(final int kind) {
      // One frame brings the resting ball to the launcher's angle.
      GameDriver.frame();
      PuzzleScreen.selectedType = kind;
      GameDriver.press(-5);
      assertEquals(0, PuzzleScreen.moveState);
      for ( int i = 0; i < 100 && (PuzzleScreen.moveState >= 0 || PuzzleScreen.placing || PuzzleScreen.resolving); i++ ) {
         GameDriver.frame();
      }
      assertFalse(PuzzleScreen.resolving);
   }

   static int count(final int kind) {
      int n = 0;
      for ( int i = 0; i < Battle.ownCount; i++ ) {
         if ( Battle.ownCards[i].skin == kind ) {
            n++;
         }
      }
      return n;
   }

   static int score() {
      int score = 0;
      for ( int i = 5; i >= 0; i-- ) {
         score = score * 10 + GameState.scoreDigits[i];
      }
      return score;
   }

   static void untilScreenMode(final int mode) {
      for ( int i = 0; i < 60 && Grid.screenMode != mode; i++ ) {
         GameDriver.frame();
      }
      assertEquals(mode, Grid.screenMode);
   }

   @Test
   public void chainsRollAlongTheirTracksAndGrowUntilThePlaceLimit() {
      battle(0);
      assertEquals(GameState.ownTrack.length / 3 - 1, GameState.ownTrackEnd);
      assertNull(Battle.enemyCards);
      int progress = Battle.ownCards[0].progress;
      GameDriver.frames(40);
      assertTrue(Battle.ownCards[0].progress > progress);
      assertTrue(Battle.ownCount >= 2);
      Actor head = Battle.ownCards[0];
      int x = Grid.cellX(head.progress, 0);
      int y = Grid.cellY(head.progress, 0);
      assertEquals(GameState.ownTrack[head.progress * 3], x);
      // Drawn there in its kind's colour.
      assertEquals(HudRenderer.ballSprite.palette[head.skin + 1], GameState.pixelBuffer[y * 240 + x]);
      Battle.placeLimit = Battle.placedCount;
      int count = Battle.ownCount;
      GameDriver.frames(60);
      assertEquals(count, Battle.ownCount);

      battle(4);
      assertNotNull(Battle.enemyCards);
      assertEquals(GameState.enemyTrack.length / 3 - 1, GameState.enemyTrackEnd);
      progress = Battle.enemyCards[0].progress;
      GameDriver.frames(40);
      assertTrue(Battle.enemyCards[0].progress > progress);
      assertTrue(Battle.enemyCount >= 2);
   }

   @Test
   public void launcherTurnsAStepAndTheFiredBallJoinsTheChainOrReturns() {
      battle(0);
      chain(600, new int[] { 1, 2 });
      PuzzleScreen.angleIndex = 0;
      int[] keys = { -3, -4, 54, 52, 56, 50 };
      int[] angles = { 35, 0, 1, 0, 1, 0 };
      for ( int i = 0; i < keys.length; i++ ) {
         GameDriver.press(keys[i]);
         assertEquals(angles[i], PuzzleScreen.angleIndex);
      }
      GameDriver.hold(-4, 3);
      assertEquals(3, PuzzleScreen.angleIndex);
      // The ball's fixed-point position rounds to the nearest pixel below zero too (-1.2 to -1).
      assertEquals(-1, FixedMath.toInt(-4915));
      // A circle clipped by its distance from the screen centre is drawn whole.
      GameState.pixelBuffer[165 * 240 + 125] = 0;
      HudRenderer.drawCircle(GameDriver.g, 120, 160, 10, 0xff0000, 100, true);
      assertEquals(0xff0000, GameState.pixelBuffer[165 * 240 + 125]);

      // A ball that meets no card flies along its heading and comes back to the launcher.
      int angle = 0;
      while ( firstCardMet(angle) != -1 ) {
         angle++;
      }
      PuzzleScreen.angleIndex = angle;
      GameDriver.frame();
      int restX = PuzzleScreen.cursorX;
      int restY = PuzzleScreen.cursorY;
      PuzzleScreen.selectedType = 0;
      GameDriver.press(-5);
      double heading = Math.toRadians(270 - angle * 10);
      assertEquals(restX + 20 * Math.cos(heading), PuzzleScreen.cursorX, 2);
      assertEquals(restY - 20 * Math.sin(heading), PuzzleScreen.cursorY, 2);
      // Firing again while it flies does nothing.
      PuzzleScreen.selectedType = 3;
      GameDriver.press(-5);
      assertEquals(0, PuzzleScreen.pendingValue);
      assertEquals(0, PuzzleScreen.moveState);
      for ( int i = 0; i < 40 && PuzzleScreen.moveState == 0; i++ ) {
         GameDriver.frame();
      }
      GameDriver.frame();
      assertEquals(restX, PuzzleScreen.cursorX);
      assertEquals(restY, PuzzleScreen.cursorY);
      assertEquals(2, Battle.ownCount);

      chainAimedAt(new int[] { 1, 2 }, 0, 1);
      fire(4);
      assertEquals(3, Battle.ownCount);
      assertEquals(1, count(4));
   }

   @Test
   public void threeOfAKindBurstTheGapClosesAndAChainReactionCounts() {
      battle(0);
      // C B B A A B D: the ball A bursts A A A, then B B B close up and burst as a chain.
      chainAimedAt(new int[] { 0, 1, 1, 2, 2, 1, 3 }, 3, 4);
      int energy = GameState.attackEnergy[0];
      int score = score();
      fire(2);
      assertEquals(2, Battle.ownCount);
      // The ball and each card of the two bursts count once against the place limit.
      assertEquals(Battle.placeLimit + 7, Battle.placedCount);
      assertEquals(0, Battle.ownCards[0].skin);
      assertEquals(3, Battle.ownCards[1].skin);
      assertEquals(energy + 6, GameState.attackEnergy[0]);
      // The chained burst's tokens are worth double.
      boolean chained = false;
      for ( int i = 0; i < 20; i++ ) {
         chained |= HudRenderer.tileTypes[i] != null && HudRenderer.tileTypes[i].stage == 2;
      }
      assertTrue(chained);
      GameDriver.frames(150);
      assertEquals(15, Battle.ownCards[0].progress - Battle.ownCards[1].progress);
      assertTrue(score() > score);
   }

   @Test
   public void itemInABurstAppliesItsEffectUntilItEnds() {
      battle(0);
      // The game marks cards of a chain longer than five as items, while fewer than four are.
      chain(700, new int[] { 0, 1, 2, 3, 4, 0, 1, 2 });
      boolean marked = false;
      for ( int i = 0; i < 50 && !marked; i++ ) {
         GameState.itemCount = 0;
         GameDriver.frame();
         for ( int k = 0; k < Battle.ownCount; k++ ) {
            marked |= Battle.ownCards[k].blastFrame != 0 && Battle.ownCards[k].blastTimer > 0;
         }
      }
      assertTrue(marked);

      int[] items = { 1, 3, 4 };
      for ( int n = 0; n < items.length; n++ ) {
         chainAimedAt(new int[] { 0, 2, 2, 1 }, 2, 2);
         Battle.ownCards[1].blastFrame = items[n];
         Battle.ownCards[1].blastTimer = 300;
         fire(2);
         assertEquals(items[n], GameState.itemEffect);
         assertEquals(2, Battle.ownCount);
         switch ( items[n] ) {
            case 1:
               assertEquals(2, GameState.moveInterval);
               break;
            case 3:
               assertEquals(0, Battle.ownCards[0].moving);
               break;
            default:
               assertEquals(-1, GameState.chainStep);
               int progress = Battle.ownCards[1].progress;
               GameDriver.frames(3);
               assertTrue(Battle.ownCards[1].progress < progress);
         }
         GameDriver.frames(105);
         assertEquals(0, GameState.itemEffect);
         assertEquals(1, GameState.moveInterval);
         assertEquals(1, GameState.chainStep);
         assertTrue(Battle.ownCards[0].moving != 0);
      }
   }

   // Opens the attack panel with -6, chooses the form by left and right, and leaves it with key.
   static void attackPanel(final int form, final int key) {
      GameDriver.press(-6);
      assertTrue(Battle.pauseOpen);
      GameDriver.frames(10);
      while ( GameState.attackForm != form ) {
         GameDriver.press(form < GameState.attackForm ? -3 : -4);
      }
      GameDriver.press(key);
      for ( int i = 0; i < 20 && Battle.pauseOpen; i++ ) {
         GameDriver.frame();
      }
      assertFalse(Battle.pauseOpen);
   }

   static void untilAttackEnds() {
      for ( int i = 0; i < 300 && Battle.battleActive; i++ ) {
         GameDriver.frame();
      }
      assertFalse(Battle.battleActive);
   }

   @Test
   public void fullEnergyStartsTheChosenAttackFormAndItEnds() {
      battle(0);
      int[] kinds = { 0, 1, 0, 1, 0, 1, 0, 1 };
      chain(700, kinds);
      // The points spent on the three forms: 2, 2 and 1 cards.
      GameState.attackLevels[0] = 1;
      GameState.attackLevels[1] = 0;
      GameState.attackLevels[2] = 0;
      GameState.attackEnergy[0] = 20;
      GameDriver.press(-6);
      assertFalse(Battle.pauseOpen);
      GameDriver.press(42);
      assertFalse(Battle.battleActive);

      // Form 1, started by -5 in the panel: the first two cards of the target's kind go.
      chain(700, new int[] { 0, 0, 1, 1, 0, 0, 1, 1 });
      GameState.attackEnergy[0] = 30;
      attackPanel(1, -5);
      GameDriver.frame();
      assertTrue(Battle.battleActive);
      assertEquals(0, GameState.attackEnergy[0]);
      untilAttackEnds();
      StringBuffer left = new StringBuffer();
      for ( int i = 0; i < Battle.ownCount; i++ ) {
         left.append(Battle.ownCards[i].skin);
      }
      assertTrue(left.toString(), left.toString().equals("110011") || left.toString().equals("000011"));

      // Forms 0 and 2, chosen in the panel, left with -7 and started by '*'.
      int[] forms = { 0, 2 };
      int[] removed = { 2, 1 };
      for ( int i = 0; i < forms.length; i++ ) {
         chain(700, kinds);
         GameState.attackEnergy[0] = 30;
         attackPanel(forms[i], -7);
         assertFalse(Battle.battleActive);
         GameDriver.press(42);
         assertTrue(Battle.battleActive);
         untilAttackEnds();
         assertEquals(8 - removed[i], Battle.ownCount);
      }
   }

   @Test
   public void battleMenuContinuesTogglesMusicShowsHelpAndLeaves() {
      battle(0);
      chain(700, new int[] { 0, 1, 2 });
      GameDriver.press(-7);
      assertTrue(Battle.menuOpen);
      untilScreenMode(3);
      assertTrue(GameDriver.textIn(90, 100, 60, 60));
      GameDriver.press(-1);
      assertEquals(3, Battle.menuChoice);
      GameDriver.press(-2);
      GameDriver.press(-2);
      assertEquals(1, Battle.menuChoice);
      GameDriver.toggleMusicTwice();

      GameDriver.press(-2);
      GameDriver.press(-6);
      assertTrue(Battle.fingerOpen);
      GameDriver.frames(20);
      assertNotNull(GameState.texts);
      assertEquals(9, Grid.state);
      assertTrue(GameDriver.textIn(12, 40, 200, 100));
      GameDriver.press(-7);
      assertFalse(Battle.fingerOpen);
      assertTrue(Battle.menuOpen);
      assertNull(GameState.texts);

      GameDriver.press(-1);
      GameDriver.press(-1);
      assertEquals(0, Battle.menuChoice);
      GameDriver.press(-6);
      for ( int i = 0; i < 20 && Battle.menuOpen; i++ ) {
         GameDriver.frame();
      }
      assertFalse(Battle.menuOpen);
      assertTrue(Grid.busy);
      for ( int i = 0; i < 20 && GameState.zoom != 0; i++ ) {
         GameDriver.frame();
      }

      GameDriver.press(-7);
      untilScreenMode(3);
      GameDriver.press(-1);
      GameDriver.press(-6);
      for ( int i = 0; i < 20 && Grid.busy; i++ ) {
         GameDriver.frame();
      }
      assertEquals(6, GameState.aiState);
      GameDriver.reach(7);
   }

   // Lets the head card of the own chain pass the track's end.
   static void chainToTheEnd() {
      chain(GameState.ownTrackEnd - 3, new int[] { 0, 1 });
      Battle.ownCards[0].moving = 1;
      untilScreenMode(8);
      assertTrue(Battle.panelOpen);
      assertTrue(GameDriver.textIn(30, 150, 180, 20));
   }

   @Test
   public void chainAtTheEndOffersTheStageAgainOrTheMenu() {
      battle(0);
      chainToTheEnd();
      GameDriver.press(-5);
      assertEquals(8, Grid.screenMode);
      GameDriver.press(-6);
      for ( int i = 0; i < 20 && !GameState.hintShown; i++ ) {
         GameDriver.frame();
      }
      assertTrue(GameState.hintShown);
      assertEquals(0, GameState.victories);
      assertEquals(0, GameState.nodeCount);

      battle(0);
      chainToTheEnd();
      GameDriver.press(-7);
      assertFalse(Grid.busy);
      GameDriver.reach(7);
   }

   // Empties the chains, spends the one point on the stat at form, and confirms the result.
   static void clearStage(final int stat) {
      Battle.ownCount = 0;
      Battle.enemyCount = 0;
      untilScreenMode(10);
      assertEquals(1, GameState.upgradePoints);
      assertTrue(GameDriver.textIn(20, 175, 200, 15));
      GameDriver.press(-3);
      assertEquals(2, GameState.attackForm);
      int points = GameState.attackLevels[stat];
      while ( GameState.attackForm != stat ) {
         GameDriver.press(-4);
      }
      GameDriver.press(-6);
      assertEquals(points + 1, GameState.attackLevels[stat]);
      untilScreenMode(7);
      assertEquals(0, GameState.upgradePoints);
      GameDriver.press(-5);
      assertEquals(7, Grid.screenMode);
      GameDriver.press(-6);
      for ( int i = 0; i < 20 && GameState.yieldCount > 0; i++ ) {
         GameDriver.frame();
      }
      GameDriver.frame();
   }

   @Test
   public void clearedStageSpendsAPointThenGoesOn() {
      // A story stage: the next stage's dialog.
      battle(0);
      clearStage(1);
      assertEquals(1, GameState.victories);
      assertEquals(1, GameState.reachedStage);
      assertTrue(GameState.hintShown);

      // Replay from stage select: the same stage again, with ten more cards.
      GameState.openStages = 4;
      GameDriver.mainMenu();
      GameDriver.press(-2);
      GameDriver.press(-5);
      GameDriver.reach(12);
      GameDriver.press(-2);
      GameDriver.press(-5);
      assertEquals(17, GameState.aiState);
      for ( int i = 0; i < 60 && GameState.nodeCount != 2; i++ ) {
         GameDriver.frame();
      }
      assertEquals(3, GameState.victories);
      int limit = Battle.placeLimit;
      clearStage(0);
      assertEquals(3, GameState.victories);
      assertEquals(limit + 10, Battle.placeLimit);
      for ( int i = 0; i < 40 && GameState.nodeCount != 2; i++ ) {
         GameDriver.frame();
      }
      assertEquals(1, Battle.ownCount);

      // After the last story stage: the ending on the big map.
      battle(7);
      clearStage(2);
      assertFalse(Grid.busy);
      assertEquals(4, GameState.aiState);
      assertEquals(8, GameState.reachedStage);
      GameDriver.reach(5);
      assertEquals(4, Grid.state);

      // After stage 8: the main menu, every stage unlocked.
      battle(8);
      clearStage(0);
      assertEquals(9, GameState.openStages);
      GameDriver.reach(7);
   }
}
