/*
 * Drives the game to its leave prompt and checks that the exit key there ends the MIDlet, seen as
 * MIDletBridge dropping its context; leavePrompt is shared with LeaveToPageTest.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LeaveTest
{
   // Main menu, row 4 (up from the first row), fire: the leave prompt.
   static void leavePrompt() throws Exception {
      GameDriver.start();
      GameDriver.mainMenu();
      GameDriver.press(-1);
      GameDriver.press(-5);
      assertTrue(GameState.looping);
      GameDriver.frame();
      assertTrue(GameDriver.textIn(10, 120, 220, 40));
      GameDriver.press(-5);
      assertTrue(GameState.looping);
      // Proves the MIDlet still runs here, so the null asserted later can only come from the key.
      assertNotNull(MIDletBridge.getMIDletContext(Grid.midlet));
   }

   @Test
   public void exitKeyOnTheLeavePromptEndsTheMidlet() throws Exception {
      leavePrompt();
      GameDriver.press(-7);
      assertNull(MIDletBridge.getMIDletContext(Grid.midlet));
   }
}
