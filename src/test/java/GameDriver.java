import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless device once per JVM, stops its frame loop and lets
 * a test drive frames and keys itself through the game's own Grid.
 */
public class GameDriver
{
   static Grid grid;
   static Image screen;
   static Graphics g;

   static void start() throws Exception {
      if ( grid != null ) {
         return;
      }
      Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "MyMIDlet" });
      for ( int i = 0; i < 200 && (Grid.midlet == null || Grid.midlet.canvas == null); i++ ) {
         Thread.sleep(50);
      }
      grid = Grid.midlet.canvas;
      grid.running = false;
      Thread.sleep(300);
      screen = Image.createImage(240, 320);
      g = screen.getGraphics();
   }

   static void frame() {
      grid.paint(g);
   }

   static void frames(final int count) {
      for ( int i = 0; i < count; i++ ) {
         frame();
      }
   }

   // A tap: pressed, seen by one frame, released.
   static void press(final int key) {
      grid.keyPressed(key);
      frame();
      grid.keyReleased(key);
   }

   // A key held for the given number of frames.
   static void hold(final int key, final int count) {
      grid.keyPressed(key);
      frames(count);
      grid.keyReleased(key);
   }

   // Runs frames until the screen state machine reaches aiState, then (one at least) until its fade
   // has ended.
   static void reach(final int aiState) {
      for ( int i = 0; i < 400 && GameState.aiState != aiState; i++ ) {
         frame();
      }
      frame();
      for ( int i = 0; i < 40 && GameState.zoom != 0; i++ ) {
         frame();
      }
      if ( GameState.aiState != aiState || GameState.zoom != 0 ) {
         throw new AssertionError("aiState " + aiState + " not reached: " + GameState.aiState + " zoom " + GameState.zoom);
      }
   }

   // Loads the main menu the way the screens return to it (loading step 6).
   static void mainMenu() {
      Grid.busy = false;
      GameState.looping = false;
      GameState.indexLast = 0;
      GameState.aiState = 6;
      reach(7);
   }

   // Level select, with every level reached, at the given level.
   static void levelSelect(final int level) {
      GameState.reachedStage = 8;
      mainMenu();
      press(-5);
      reach(9);
      for ( int i = 0; i < level; i++ ) {
         press(-2);
      }
      assertEquals(level, GameState.victories);
   }

   // -6 twice on a music row: the music turns over (its player started or released) and back.
   static void toggleMusicTwice() {
      boolean music = GameState.active;
      press(-6);
      assertEquals(!music, GameState.active);
      assertEquals(music, MidiPlayer.player == null);
      press(-6);
      assertEquals(music, GameState.active);
   }

   // True where the screen differs from the game's pixel buffer in the area: a text stands there.
   static boolean textIn(final int x, final int y, final int width, final int height) {
      int[] rgb = new int[width * height];
      screen.getRGB(rgb, 0, width, x, y, width, height);
      for ( int i = 0; i < rgb.length; i++ ) {
         if ( (rgb[i] & 0xffffff) != (GameState.pixelBuffer[(y + i / width) * 240 + x + i % width] & 0xffffff) ) {
            return true;
         }
      }
      return false;
   }
}
