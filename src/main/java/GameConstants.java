/*
 * Holds fixed layout data for a 240 by 320 screen: positions for nine level dots and their stage
 * names, font metrics, launch and strip coordinate tables, and helpers that map a step of a
 * 36-step cycle onto small offsets. Everything is static and set when the class loads. The fonts
 * are declared before the metric fields, so those fields can be measured from them.
 */
import javax.microedition.lcdui.Font;

public class GameConstants
{
   /**
    * Nine parallel entries; an index must stay valid in all four position tables.
    */
   public static final int[] levelDotX       = new int[] { 139, 105, 130, 171, 135, 43, 57, 112, 196 };
   public static final int[] levelDotY       = new int[] { 59, 75, 110, 142, 185, 155, 212, 260, 254 };
   public static final int[] stageNameX      = new int[] { 204, 204, 204, 10, 86, 20, 204, 204, 207 };
   public static final int[] stageNameY      = new int[] { 25, 25, 25, 25, 20, 3, 20, 6, 25 };
   /**
    * The screen size goes through FixedMath.fromInt so it can be compared with other fixed-point
    * values.
    */
   public static final int screenWidthFixed  = FixedMath.fromInt(240);
   public static final int screenHeightFixed = FixedMath.fromInt(320);
   /**
    * The arguments follow the MIDP Font constants: system face, plain style and small size here;
    * the large font uses system face, bold style and large size.
    */
   static final Font smallFont            = Font.getFont(0, 0, 8);
   static final Font largeFont            = Font.getFont(0, 1, 16);
   /**
    * The width of one fixed wide glyph serves as the per-character width for each font.
    */
   public static final int smallCharWidth  = smallFont.charWidth('\u7e41');
   public static final int smallFontHeight = smallFont.getHeight();
   public static final int largeCharWidth  = largeFont.charWidth('\u7e41');
   public static final int largeFontHeight = largeFont.getHeight();
   /**
    * Both launch tables hold 36 entries, one per step of the cycle the helpers below work on.
    */
   public static final int[] launchX        = new int[] {  27, 24, 22, 20, 18, 16, 13, 12, 11, 10, 11, 12, 13, 16, 18, 20, 22, 24, 27, 29, 31, 33, 35, 37, 40, 42, 42, 43, 42, 41, 40, 37, 35, 33, 31, 29 };
   public static final int[] launchY        = new int[] {  40, 40, 39, 39, 37, 36, 35, 31, 29, 26, 24, 22, 18, 17, 15, 14, 14, 13, 13, 13, 14, 14, 16, 17, 18, 22, 24, 26, 29, 31, 35, 36, 37, 39, 39, 40 };
   /**
    * stripX and stripY are parallel tables of 30 entries each, while frameOffsets holds 36 values
    * and frameData holds 92.
    */
   public static final int[] stripX         = new int[] { 0, 91, 182, 0, 33, 75, 25, 0, 0, 79, 140, 23, 98, 125, 181, 130, 40, 93, 44, 141, 197, 88, 28, 0, 148, 190, 153, 184, 208, 153 };
   public static final int[] stripY         = new int[] { 0, 0, 0, 37, 88, 87, 133, 150, 208, 211, 247, 250, 269, 290, 73, 0, 0, 21, 41, 88, 279, 145, 200, 95, 152, 156, 197, 203, 45, 34 };
   public static final int[] frameOffsets   = new int[] { 0, 0, 19, 0, 3, 6, 81, 0, 3, 19, 122, 4, 1, 84, 26, 0, 1, 179, 47, 0, 0, 187, 70, 4, 3, 172, 138, 0, 2, 159, 136, 0, 4, -33, 170, 0 };
   /**
    * Values lie in 0 to 8, within the nine position entries.
    */
   public static final int[] keyIndices     = new int[] { 0, 2, 3, 4, 5, 7, 8 };
   public static final int[] frameData      = new int[] { 0, 122, -27, 0, 0, 19, 16, 4, 0, 153, 101, 0, 6, 0, 49, 0, 6, 137, 132, 0, 3, -20, 90, 0, 3, -32, 128, 0, 3, -8, 152,
                                                         4, 3, 163, 161, 4, 3, 102, 195, 0, 3, 115, 212, 0, 3, 98, 233, 0, 4, 113, 32, 0, 4, 112, 67, 4, 4, 34, 71, 0, 4, 22, 114, 4,
                                                         4, 22, 150, 0, 4, -16, 177, 0, 5, 119, 111, 0, 5, 189, 142, 4, 1, 0, 230, 0, 1, 205, 231, 4, 2, 187, 256, 0 };
   /**
    * This shared zero-length array is assigned in the static block at the end of the class.
    */
   public static final int[] emptyArray;

   // Offset for the quarter of a 36-step cycle that the step falls into
   public static final int phaseOffsetA(final int step) {
      if ( step < 9 )
         return 0;
      // The bands are 0 to 8, 9 to 17, 18 to 26, and 27 up. Any step from 27 on, including values
      // past 35, returns 1, and a negative step returns 0.
      if ( step > 8 && step < 18 )
         return -2;
      if ( step > 17 && step < 27 )
         return -1;
      return 1;
   }

   public static final int phaseOffsetB(final int step) {
      if ( step < 9 )
         return 0;
      if ( step > 8 && step < 18 )
         return 0;
      // With the same bands as phaseOffsetA, this stays 0 for steps below 18, then gives -2, and
      // from 27 on gives -3.
      if ( step > 17 && step < 27 )
         return -2;
      return -3;
   }

   /**
    * Rises from 0 to 9 over steps 0 to 9, falls from 8 to 0 over 10 to 18, rises from 1 to 8 over
    * 19 to 26, then falls from 9 to 1 over 27 to 35. For example, step 12 gives 6 and step 30 also
    * gives 6. Its first two band limits sit one step later than those of the phase offset helpers.
    */
   public static final int triangleWave(final int step) {
      if ( step < 10 )
         return step;
      if ( step > 9 && step < 19 )
         return 18 - step;
      if ( step > 18 && step < 27 )
         return step - 18;
      return 36 - step;
   }

   /**
    * Uses the same bands as triangleWave, but the third band maps to 3 and the fourth to 2, so the
    * result does not rise with the step.
    */
   public static final int segmentIndex(final int step) {
      if ( step < 10 )
         return 0;
      if ( step > 9 && step < 19 )
         return 1;
      if ( step > 18 && step < 27 )
         return 3;
      return 2;
   }

   static {
      emptyArray = new int[0];
   }
}
