/*
 * Sets the billing answer to paid, buys stage 8 from level select, and checks that the purchase
 * prompt (screenMode 11) gives way to a loaded stage with one own card; a second entry skips the
 * prompt and reaches nodeCount 2 directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Here alone, in test code, the billing stand-in answers paid.
 */
public class PaidPurchaseTest
{
   @Test
   public void paidPurchaseLoadsTheStageAndThePromptIsNotShownAgain() throws Exception {
      GameDriver.start();
      SmsBilling.paid = true;
      GameDriver.levelSelect(8);
      GameDriver.press(-5);
      GameDriver.frames(3);
      assertEquals(11, Grid.screenMode);
      GameDriver.press(-6);
      for ( int i = 0; i < 60 && GameState.nodeCount != 2; i++ ) {
         GameDriver.frame();
         // Checked every frame, so the prompt never comes back while the stage loads.
         assertTrue(Grid.screenMode != 11);
      }
      assertNotNull(Battle.ownCards);
      assertEquals(1, Battle.ownCount);

      GameDriver.levelSelect(8);
      GameDriver.press(-5);
      for ( int i = 0; i < 60 && GameState.nodeCount != 2; i++ ) {
         GameDriver.frame();
         assertTrue(Grid.screenMode != 11);
      }
      assertEquals(2, GameState.nodeCount);
   }
}
