/*
 * Walks the menu screens by feeding key codes through GameDriver and reading GameState, Grid,
 * GameScreens and HudRenderer fields after each step. The emulator starts once for the class, so
 * tests share state and each first steers to a known screen with mainMenu, openingQuestion or
 * bigMap, setting the fields it needs beforehand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreensTest
{
   @BeforeClass
   public static void start() throws Exception {
      GameDriver.start();
   }

   // The opening question, from the start of the screens as the game has it.
   static void openingQuestion() {
      // Setting aiState to 0 restarts the screen sequence; at most 200 frames are run until
      // Grid.state shows the question.
      GameState.aiState = 0;
      GameState.quiet = true;
      GameState.yieldCount = 0;
      for ( int i = 0; i < 200 && Grid.state != 1; i++ ) {
         GameDriver.frame();
      }
      assertEquals(1, Grid.state);
   }

   static void bigMap() {
      // Sets aiState 4 and indexLast 0 directly, so the big map is reached without the opening
      // question.
      GameState.indexLast = 0;
      GameState.aiState = 4;
      GameDriver.reach(5);
      assertEquals(4, Grid.state);
   }

   @Test
   public void musicChoiceGoesOnThroughLoadingToTheBigMap() {
      openingQuestion();
      GameDriver.press(-5);
      assertEquals(1, Grid.state);
      // Fire alone does not answer, as state 1 remains; -6 starts the MIDI player and sets active,
      // while -7 below leaves no player.
      GameDriver.press(-6);
      assertTrue(GameState.active);
      assertEquals(Player.STARTED, MidiPlayer.player.getState());
      GameDriver.reach(5);
      assertEquals(4, Grid.state);

      openingQuestion();
      GameDriver.press(-7);
      assertFalse(GameState.active);
      assertNull(MidiPlayer.player);
      GameDriver.reach(5);
      assertEquals(4, Grid.state);
   }

   @Test
   public void bigMapWithoutStringsGoesToTheMainMenu() {
      GameState.textLines = null;
      bigMap();
      // With no story lines, -1 then -5 leads through aiState 5 to 6, while -6 goes to 6 at once.
      GameDriver.press(-1);
      assertEquals(5, GameState.aiState);
      GameDriver.press(-5);
      assertEquals(6, GameState.aiState);
      GameDriver.reach(7);

      bigMap();
      GameDriver.press(-6);
      assertEquals(6, GameState.aiState);
      GameDriver.reach(7);
   }

   @Test
   public void mainMenuCursorWrapsAndOpensTheRowsScreen() {
      GameDriver.mainMenu();
      assertEquals(0, GameScreens.menuIndex);
      // Up from row 0 wraps to row 4 and down from 4 back to 0; the highlight's originY follows as
      // 134 + 32 per row, 262 on row 4.
      GameDriver.press(-1);
      assertEquals(4, GameScreens.menuIndex);
      assertEquals(134 + 4 * 32, HudRenderer.ballTypes[0].originY);
      GameDriver.press(-2);
      assertEquals(0, GameScreens.menuIndex);
      // A tap released before the next frame is still seen, and only once.
      GameDriver.grid.keyPressed(56);
      GameDriver.grid.keyReleased(56);
      // Two frames are run so the tap is handled; the cursor moves one row, to originY 166.
      GameDriver.frames(2);
      assertEquals(1, GameScreens.menuIndex);
      assertEquals(134 + 32, HudRenderer.ballTypes[0].originY);
      GameDriver.press(-5);
      assertEquals(11, GameState.aiState);

      GameDriver.mainMenu();
      // Key 53 on row 0 opens aiState 8 without moving the cursor.
      GameDriver.press(53);
      assertEquals(8, GameState.aiState);
   }

   @Test
   public void optionsToggleMusicAndCycleTheAmount() {
      GameDriver.mainMenu();
      GameDriver.press(-2);
      GameDriver.press(-2);
      GameDriver.press(-5);
      GameDriver.reach(10);
      GameDriver.frame();
      assertEquals(2, Grid.state);
      assertTrue(GameDriver.textIn(110, 140, 100, 40));
      boolean music = GameState.active;
      GameDriver.toggleMusicTwice();

      GameDriver.press(-2);
      // Down moves to unit 1, highlight 140 + 25 = 165; each -6 cycles amount 1, 2, 0 without
      // touching the music flag.
      assertEquals(1, GameState.unit);
      assertEquals(165, HudRenderer.ballTypes[0].originY);
      int[] amounts = { 1, 2, 0 };
      for ( int i = 0; i < amounts.length; i++ ) {
         GameDriver.press(-6);
         assertEquals(amounts[i], GameState.amount);
      }
      assertEquals(music, GameState.active);
      GameDriver.press(-1);
      assertEquals(0, GameState.unit);
      assertEquals(140, HudRenderer.ballTypes[0].originY);
      GameDriver.press(-7);
      assertEquals(7, GameState.aiState);
      assertEquals(0, GameScreens.menuIndex);
   }

   @Test
   public void levelSelectStaysWithinTheReachedLevels() {
      // reachedStage 2 bounds the choice: up at 0 stays 0, the third step down (key 56 counting as
      // down) stops at 2, and key 50 moves back to 1.
      GameState.reachedStage = 2;
      GameDriver.mainMenu();
      GameDriver.press(-5);
      GameDriver.reach(9);
      assertEquals(0, GameState.victories);
      GameDriver.press(-1);
      assertEquals(0, GameState.victories);
      GameDriver.press(-2);
      GameDriver.press(56);
      GameDriver.press(-2);
      assertEquals(2, GameState.victories);
      GameDriver.press(50);
      assertEquals(1, GameState.victories);
      GameDriver.press(-7);
      assertEquals(6, GameState.aiState);
      assertNull(HudRenderer.fontSprite);
      GameDriver.reach(7);
      assertNotNull(HudRenderer.fontSprite);
   }

   @Test
   public void stageSelectMovesWithinTheUnlockedStages() {
      // Right steps by 1 and down by 3; a move past stage 4, the last of five open, or under 0 is
      // refused, and key 52 acts as left.
      GameState.openStages = 5;
      GameDriver.mainMenu();
      GameDriver.press(-2);
      GameDriver.press(-5);
      GameDriver.reach(12);
      assertEquals(0, GameState.victories);
      GameDriver.press(-3);
      assertEquals(0, GameState.victories);
      GameDriver.press(-4);
      assertEquals(1, GameState.victories);
      GameDriver.press(-2);
      assertEquals(4, GameState.victories);
      GameDriver.press(-2);
      GameDriver.press(-4);
      assertEquals(4, GameState.victories);
      GameDriver.press(52);
      assertEquals(3, GameState.victories);
      GameDriver.press(-1);
      assertEquals(0, GameState.victories);
      GameDriver.press(-7);
      GameDriver.reach(7);
      assertEquals(0, GameScreens.menuIndex);
   }
}
