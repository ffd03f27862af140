import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen. Each paint is one frame: the menu screens (GameScreens) or, while busy, the
 * battle (Battle) draw into GameState.pixelBuffer, which is copied to the screen; the texts of the
 * current screen are drawn over it. The frame loop repaints at a steady pace.
 */
public class Grid extends Canvas implements Runnable
{
   static ResourceLoader loader = new ResourceLoader();
   static PuzzleScreen puzzle = new PuzzleScreen();
   static MyMIDlet midlet;
   /**
    * Which text the menu side shows: 1 the opening question, 2 the options, 4 the big map, 6 stage
    * select, 9 the help. While busy, screenMode chooses it instead.
    */
   static int state;
   static int screenMode;
   static int scroll;
   /**
    * busy runs the battle instead of the menu screens; redraw asks for it once a stage is chosen.
    */
   static boolean busy;
   static boolean redraw;
   static String message;
   static final String priceNotice = "精品游戏，尽情游玩。作为中华之龙，你想要迎接最经典的挑战吗？本游戏一次性收费6元，2元/条，共3条，不含通信费，付费后不再收取任何费用。客服电话：010-55550000";
   // A frame has seen the stored key; one released before that is cleared after the next frame.
   static boolean seen;
   static boolean released;
   boolean running = true;

   public void run() {
      while ( this.running ) {
         long start = System.currentTimeMillis();
         this.repaint();
         this.serviceRepaints();
         long rest = 60 - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(rest > 10 ? rest : 10);
         }
         catch ( InterruptedException e ) {
         }
      }
   }

   protected void paint(final Graphics g) {
      GameState.frameCounter++;
      if ( Grid.redraw ) {
         Grid.redraw = false;
         Grid.busy = true;
      }
      if ( Grid.busy ) {
         Battle.update(g);
      }
      else {
         GameScreens.drawStep(g);
      }
      g.drawRGB(GameState.pixelBuffer, 0, 240, 0, 0, 240, 320, false);
      g.setFont(GameConstants.smallFont);
      if ( Grid.busy && !Battle.fingerOpen ) {
         Grid.drawBattleTexts(g);
      }
      else if ( GameState.looping ) {
         g.setColor(0);
         g.fillRect(10, 120, 220, 4 * GameConstants.smallFontHeight);
         g.setColor(0xffffff);
         Grid.drawCentred(g, "确定要退出游戏吗？", 124);
         Grid.drawCentred(g, "左软键：访问网站后退出", 124 + GameConstants.smallFontHeight);
         Grid.drawCentred(g, "右软键：直接退出", 124 + GameConstants.smallFontHeight * 2);
      }
      else {
         Grid.drawMenuTexts(g);
      }
      Grid.seen = true;
      if ( Grid.released ) {
         Grid.released = false;
         GameState.lastKey = 0;
      }
   }

   static void drawMenuTexts(final Graphics g) {
      switch ( Grid.state ) {
         case 1:
            g.setColor(0);
            Grid.drawCentred(g, "是否开启音乐？", 130);
            Grid.drawCentred(g, "左软键：开  右软键：关", 160);
            break;
         case 2:
            g.setColor(0);
            g.drawString(GameState.active ? "音乐：开" : "音乐：关", 120 - GameConstants.smallCharWidth * 4 + 20, 140, Graphics.TOP | Graphics.LEFT);
            g.drawString(new StringBuffer().append("模式：").append(GameState.amount).toString(), 120 - GameConstants.smallCharWidth * 4 + 20, 165, Graphics.TOP | Graphics.LEFT);
            break;
         case 4: {
            // The big map types its lines (the ending, when loaded); the last key goes on to the
            // main menu.
            boolean key = Grid.isPressed(-5, -6, true);
            if ( Grid.typeNextLine(g, 10, 170, 220, 6, 0xffcc00, key) && key ) {
               Grid.flipFade();
               Grid.state = 0;
               GameState.aiState = 6;
            }
            break;
         }
         case 9:
            // The help lines, moved up by scroll, between the two rims.
            if ( GameState.texts != null ) {
               int rim = HudRenderer.numberSprite.height;
               g.setClip(0, rim, 240, 320 - rim * 2);
               g.setColor(0);
               for ( int i = 0; i < GameState.texts.length; i++ ) {
                  g.drawString(GameState.texts[i], 12, rim + 20 + i * GameConstants.smallFontHeight - Grid.scroll, Graphics.TOP | Graphics.LEFT);
               }
               g.setClip(0, 0, 240, 320);
            }
            break;
      }
   }

   static void drawBattleTexts(final Graphics g) {
      g.setColor(0);
      switch ( Grid.screenMode ) {
         case 3: {
            String[] rows = { "继续游戏", GameState.active ? "音乐：开" : "音乐：关", "游戏帮助", "主菜单" };
            for ( int i = 0; i < rows.length; i++ ) {
               g.drawString(rows[i], 120 - GameConstants.smallCharWidth * 2, 128 - GameConstants.smallFontHeight + i * (5 + GameConstants.smallFontHeight), Graphics.TOP | Graphics.LEFT);
            }
            break;
         }
         case 5: {
            // The story dialog: the last key ends it and the stage loads.
            boolean key = Grid.isPressed(-5, -6, true);
            if ( Grid.typeNextLine(g, 28, 134, 184, 5, 0, key) && key ) {
               GameState.hintShown = false;
               GameState.nodeCount = 0;
               Grid.screenMode = 0;
               Grid.flipFade();
            }
            break;
         }
         case 7:
            Grid.drawCentred(g, "过关！左软键：继续", 150);
            break;
         case 8:
            Grid.drawCentred(g, "失败！左软键重玩 右软键菜单", 150);
            break;
         case 10:
            Grid.drawCentred(g, "升级点数：左右键选择 左软键分配", 175);
            break;
         case 11:
            g.setColor(0xffffff);
            Grid.typeText(Grid.message != null ? Grid.message : Grid.priceNotice, 220, 10, false);
            Grid.drawRows(g, 10, 40, 10);
            Grid.drawCentred(g, "左软键：购买  右软键：返回", 290);
            break;
      }
   }

   /**
    * Types GameState.textLines[lineIndex] into the rows and draws them; once a line is shown, key
    * goes on to the next one. Returns true when no line is left (none loaded, or the last one
    * passed).
    */
   static boolean typeNextLine(final Graphics g, final int x, final int y, final int width, final int rows, final int color, final boolean key) {
      if ( GameState.textLines == null || GameState.lineIndex >= GameState.textLines.length ) {
         return true;
      }
      boolean next = Grid.typeText(GameState.textLines[GameState.lineIndex], width, rows, key) && key;
      g.setColor(color);
      Grid.drawRows(g, x, y, rows);
      if ( !next ) {
         return false;
      }
      GameState.lineIndex++;
      GameState.stepCount = 0;
      return GameState.lineIndex >= GameState.textLines.length;
   }

   /**
    * Adds one character of text a frame to the message rows, stepCount being its index. Where the
    * rows are full, key clears them and typing goes on. Returns true once the whole text stands.
    */
   static boolean typeText(final String text, final int width, final int rows, final boolean key) {
      if ( GameState.stepCount == 0 ) {
         Grid.clearRows();
      }
      if ( GameState.stepCount >= text.length() ) {
         return true;
      }
      if ( ResourceLoader.appendCharToRow(text, width, GameState.stepCount, false, rows, true) ) {
         GameState.stepCount++;
      }
      else if ( key ) {
         Grid.clearRows();
         ResourceLoader.appendCharToRow(text, width, GameState.stepCount, false, rows, false);
         GameState.stepCount++;
      }
      return false;
   }

   static void clearRows() {
      for ( int i = 0; i < GameState.messages.length; i++ ) {
         GameState.messages[i] = "";
      }
   }

   static void drawRows(final Graphics g, final int x, final int y, final int rows) {
      for ( int i = 0; i < rows; i++ ) {
         g.drawString(GameState.messages[i], x, y + i * GameConstants.smallFontHeight, Graphics.TOP | Graphics.LEFT);
      }
   }

   static void drawCentred(final Graphics g, final String text, final int y) {
      g.drawString(text, 120, y, Graphics.TOP | Graphics.HCENTER);
   }

   // Every screen change flips cursorVisible and starts the fade from the matching end.
   static void flipFade() {
      GameState.cursorVisible = !GameState.cursorVisible;
      if ( GameState.cursorVisible ) {
         GameState.zoom = 1;
      }
      else {
         GameState.zoom = 160;
      }
   }

   protected void keyPressed(final int keyCode) {
      GameState.lastKey = keyCode;
      Grid.seen = false;
      Grid.released = false;
   }

   protected void keyReleased(final int keyCode) {
      if ( keyCode != GameState.lastKey ) {
         return;
      }
      if ( Grid.seen ) {
         GameState.lastKey = 0;
      }
      else {
         Grid.released = true;
      }
   }

   /**
    * True while the stored key is key or alt; consume clears it, so one press gives one action,
    * while without it a held key answers every frame.
    */
   static boolean isPressed(final int key, final int alt, final boolean consume) {
      if ( GameState.lastKey != key && GameState.lastKey != alt ) {
         return false;
      }
      if ( consume ) {
         GameState.lastKey = 0;
      }
      return true;
   }

   static int cellX(final int progress, final int track) {
      return Grid.trackValue(progress, track, 0);
   }

   static int cellY(final int progress, final int track) {
      return Grid.trackValue(progress, track, 1);
   }

   static int turnAt(final int progress, final int track) {
      return Grid.trackValue(progress, track, 2);
   }

   /**
    * Value 0 (x), 1 (y) or 2 (turn) of entry progress of the track's table: ownTrack for track 0,
    * enemyTrack for track 1. A progress outside the table takes the nearest entry.
    */
   static int trackValue(int progress, final int track, final int value) {
      int[] table = track == 0 ? GameState.ownTrack : GameState.enemyTrack;
      if ( progress < 0 ) {
         progress = 0;
      }
      if ( progress > table.length / 3 - 1 ) {
         progress = table.length / 3 - 1;
      }
      return table[progress * 3 + value];
   }
}
