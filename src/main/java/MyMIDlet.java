import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start the phone calls: shows the game screen full screen and runs its frame loop.
 */
public class MyMIDlet extends MIDlet
{
   Grid canvas;

   protected void startApp() {
      if ( this.canvas == null ) {
         Grid.midlet = this;
         this.canvas = new Grid();
         this.canvas.setFullScreenMode(true);
         Display.getDisplay(this).setCurrent(this.canvas);
         new Thread(this.canvas).start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(final boolean unconditional) {
      if ( this.canvas != null ) {
         this.canvas.running = false;
      }
      MidiPlayer.release();
   }

   /**
    * The first call asks before leaving: the main menu then shows the leave prompt. A call while
    * it is shown ends the MIDlet.
    */
   void quit() {
      if ( !GameState.looping ) {
         GameState.looping = true;
         return;
      }
      this.destroyApp(true);
      this.notifyDestroyed();
   }

   static void openUrl(final String url) {
      try {
         Grid.midlet.platformRequest(url);
      }
      catch ( Exception e ) {
         System.out.println(new StringBuffer().append("erro openUrl:").append(url).toString());
      }
   }

   /**
    * Asks the operator's SMS billing for the one-time charge, 6 yuan as three 2-yuan messages;
    * true when it was paid.
    */
   static boolean requestPurchase() {
      return SmsBilling.charge(3, 2);
   }
}
