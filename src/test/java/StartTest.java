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
      // A one-pixel image of two colours: the palette holds those two.
      IndexedBitmap dot = new IndexedBitmap(new byte[] { 2, 0, 0, 0, 1, 2, 3, 1, 0, 1, 0, 1 });
      assertEquals(2, dot.palette.length);
      assertEquals(0x010203, dot.palette[1]);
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
