/*
 * Checks that the left soft key on the leave prompt asks the platform to open a page, caught as an
 * emulator message holding its address, and that the MIDlet then ends.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class LeaveToPageTest
{
   static StringBuffer heard = new StringBuffer();

   @Test
   public void leftSoftKeyOpensThePageThenEndsTheMidlet() throws Exception {
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable throwable) {
            heard.append(text);
         }
      });
      LeaveTest.leavePrompt();
      GameDriver.press(-6);
      // Polls up to 40 times at 50 ms, about two seconds, since the message may come after press
      // returns.
      for ( int i = 0; i < 40 && heard.indexOf("http://") < 0; i++ ) {
         Thread.sleep(50);
      }
      assertTrue(heard.toString(), heard.indexOf("http://wap.portal.example") >= 0);
      assertNull(MIDletBridge.getMIDletContext(Grid.midlet));
   }
}
