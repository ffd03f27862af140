/*
 * Runs the help text, a stage dialog, the unpaid purchase prompt and the ending through one
 * emulator started for the class. readLines is the shared step for typed dialogue: it waits until
 * stepCount reaches each line's length, checks for text in a box, then advances with -5 or -6 in
 * turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StoryTest
{
   @BeforeClass
   public static void start() throws Exception {
      GameDriver.start();
   }

   // Types each of the loaded lines to its end and goes on with -5 or -6; a key while a line is
   // still being typed does not skip it.
   static void readLines(final int x, final int y) {
      int lines = GameState.textLines.length;
      assertTrue(lines >= 2);
      GameDriver.press(-5);
      assertEquals(0, GameState.lineIndex);
      for ( int line = 0; line < lines; line++ ) {
         assertEquals(line, GameState.lineIndex);
         // Up to 300 frames per line, enough at one character a frame for lines up to 300 long.
         for ( int i = 0; i < 300 && GameState.stepCount < GameState.textLines[line].length(); i++ ) {
            GameDriver.frame();
         }
         assertTrue(GameDriver.textIn(x, y, 150, 30));
         GameDriver.press(line % 2 == 0 ? -5 : -6);
      }
   }

   @Test
   public void helpShowsItsLinesAndScrollsBetweenTopAndLastLine() {
      GameDriver.mainMenu();
      GameDriver.press(-1);
      GameDriver.press(-1);
      GameDriver.press(-5);
      GameDriver.reach(15);
      assertEquals(9, Grid.state);
      String[] lines = GameState.texts;
      assertTrue(lines.length > 20);
      // A last line that no newline ends is kept.
      String[] wrapped = ResourceLoader.wrapText("x.cnab\ncd", GameConstants.smallFont, 220);
      assertEquals(2, wrapped.length);
      assertEquals("cd", wrapped[1]);
      assertTrue(GameDriver.textIn(12, 40, 200, 100));
      GameDriver.press(-1);
      assertEquals(0, Grid.scroll);
      int rim = HudRenderer.numberSprite.height;
      // Lowest scroll: text height past the 320-pixel screen, plus 40, the rim and one spare line;
      // 25 lines of 12 pixels with rim 8 give 300 - 320 + 40 + 8 + 12 = 40.
      int last = lines.length * GameConstants.smallFontHeight - 320 + 40 + rim + GameConstants.smallFontHeight;
      GameDriver.hold(-2, 100);
      assertEquals(last, Grid.scroll);
      assertTrue(rim + 20 + lines.length * GameConstants.smallFontHeight - Grid.scroll <= 320 - rim);
      // Key 56 at the bottom does not scroll further; a short hold of -1 moves back 10, and a long
      // hold of 50 returns to the top.
      GameDriver.hold(56, 2);
      assertEquals(last, Grid.scroll);
      GameDriver.hold(-1, 2);
      assertEquals(last - 10, Grid.scroll);
      GameDriver.hold(50, 100);
      assertEquals(0, Grid.scroll);
      GameDriver.press(-7);
      assertEquals(7, GameState.aiState);
      assertNull(GameState.texts);
   }

   @Test
   public void stageDialogTypesItsLinesOneAfterAnotherThenEnds() {
      GameDriver.levelSelect(2);
      GameDriver.press(-5);
      // hintShown stays set while the dialog runs as screenMode 5 and is cleared once readLines
      // finishes.
      assertTrue(GameState.hintShown);
      for ( int i = 0; i < 100 && Grid.screenMode != 5; i++ ) {
         GameDriver.frame();
      }
      assertEquals(5, Grid.screenMode);
      // One character a frame into the rows.
      int typed = GameState.stepCount;
      GameDriver.frame();
      assertEquals(typed + 1, GameState.stepCount);
      // The typed prefix is split over the two rows messages[0] and messages[1], so their join
      // equals the line's first typed + 1 characters.
      assertEquals(GameState.textLines[0].substring(0, typed + 1), GameState.messages[0] + GameState.messages[1]);
      readLines(28, 134);
      assertFalse(GameState.hintShown);
      assertEquals(0, GameState.nodeCount);
      GameDriver.frame();
      assertEquals(11, Grid.screenMode);
   }

   @Test
   public void purchasePromptAnswersUnpaidAndGoesBackToTheMenu() {
      GameDriver.levelSelect(8);
      GameDriver.press(-5);
      for ( int i = 0; i < 10 && Grid.screenMode != 11; i++ ) {
         GameDriver.frame();
      }
      assertEquals(11, Grid.screenMode);
      GameDriver.frames(30);
      assertTrue(GameDriver.textIn(10, 40, 220, 60));
      // Fire gives no message; each -6 sets one that stays on the prompt, since the charge answers
      // unpaid, and -7 leaves it.
      GameDriver.press(-5);
      assertNull(Grid.message);
      for ( int i = 0; i < 2; i++ ) {
         GameDriver.press(-6);
         assertNotNull(Grid.message);
         GameDriver.frames(20);
         assertEquals(11, Grid.screenMode);
         assertEquals(Grid.message, GameState.messages[0]);
      }
      GameDriver.press(-7);
      assertFalse(Grid.busy);
      assertNull(Grid.message);
      GameDriver.reach(7);
   }

   @Test
   public void endingIsTypedOnTheBigMapThenTheMainMenuFollows() {
      // As Battle leaves the last story stage: the ending loaded, the big map's loading next.
      Grid.loader.loadStrings("s.szd", (byte) 11);
      Grid.busy = false;
      GameState.indexLast = 0;
      GameState.aiState = 4;
      GameDriver.reach(5);
      assertEquals(4, Grid.state);
      readLines(10, 170);
      // After the last ending line the big map moves to aiState 6, then on to the main menu.
      assertEquals(6, GameState.aiState);
      GameDriver.reach(7);
   }
}
