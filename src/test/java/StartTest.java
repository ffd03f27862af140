import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
   @Test
   public void twoLogoFadesThenTheOpeningQuestion() throws Exception {
      GameDriver.start();
      // The MIDlet has started the screen, which shows the first logo.
      assertEquals(1, GameState.aiState);
      assertNotNull(HudRenderer.titleSprite);
      while ( GameState.aiState == 1 ) {
         GameDriver.frame();
      }
      assertEquals(16, GameState.aiState);
      while ( GameState.aiState == 16 ) {
         GameDriver.frame();
      }
      GameDriver.frames(40);
      assertEquals(3, GameState.aiState);
      assertEquals(1, Grid.state);
      assertTrue(GameDriver.textIn(30, 125, 180, 50));
   }
}
