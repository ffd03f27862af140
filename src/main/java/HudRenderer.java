/*
 * Software drawing routines for a 240 by 320 screen that write colours straight into
 * GameState.pixelBuffer, a row-major int array with a stride of 240, so pixel (x, y) sits at index
 * y * 240 + x. Rectangles, circles and palette sprites can each be masked by a circle centred on
 * screen point (120, 160). With a non-zero clipRadius, a pixel is drawn only when its squared
 * distance from that centre is below (inside true) or above (inside false) the squared radius, so
 * a pixel exactly on the radius is skipped in both modes. The composite helpers draw through the
 * sprite primitives using bitmaps held in the shared static slots.
 */
import javax.microedition.lcdui.Graphics;

public class HudRenderer {
   /**
    * Shared sprite slots start null and are set outside this class; drawFrame reads ringSprite and
    * drawNumberString reads frameSprite directly, so those must be assigned before either runs.
    */
   public static IndexedBitmap titleSprite = null;
   public static IndexedBitmap pauseSprite = null;
   public static IndexedBitmap ballSprite = null;
   public static IndexedBitmap launcherSprite = null;
   public static IndexedBitmap keySprite = null;
   public static IndexedBitmap fontSprite = null;
   public static IndexedBitmap blastSprite = null;
   public static IndexedBitmap jumpSprite = null;
   public static IndexedBitmap coinSprite = null;
   public static IndexedBitmap bombSprite = null;
   public static IndexedBitmap zoneSprite = null;
   public static IndexedBitmap fxSprite = null;
   public static IndexedBitmap shieldSprite = null;
   public static IndexedBitmap arrowSprite = null;
   public static IndexedBitmap lifeSprite = null;
   public static IndexedBitmap backSprite = null;
   public static IndexedBitmap numberSprite = null;
   public static IndexedBitmap tipSprite = null;
   public static IndexedBitmap starSprite = null;
   public static IndexedBitmap doorSprite = null;
   public static Animation[] ballTypes = null;
   public static Effect[] tileTypes = null;
   public static IndexedBitmap frameSprite = null;
   public static IndexedBitmap hatSprite = null;
   public static IndexedBitmap cloudSprite = null;
   public static IndexedBitmap iconSprite = null;
   public static IndexedBitmap edgeSprite = null;
   public static IndexedBitmap ringSprite = null;
   public static IndexedBitmap eyeSprite = null;
   public static IndexedBitmap gearSprite = null;
   public static IndexedBitmap petalSprite = null;
   public static IndexedBitmap itemSprite = null;
   public static IndexedBitmap flagSprite = null;
   public static IndexedBitmap ivySprite = null;
   public static IndexedBitmap logoSprite = null;
   public static IndexedBitmap[] digitSprites = null;
   public static IndexedBitmap boxSprite = null;
   public static IndexedBitmap[] stripSprites = null;

   /**
    * Draws a panel centred horizontally on x = 120: a filled rectangle whose top is at 160 +
    * offsetY - 73, rows of 11-pixel ring tiles along its top and bottom, ten 11-pixel tiles down
    * each side, and four 20 by 23 corner pieces.
    */
   public static final void drawFrame(Graphics graphics, int columns, int offsetY) {
      // The width is 22 * columns + 22, starting half of that left of 120, so for columns = 3 the
      // fill spans x = 76 to 163 and is 132 rows tall; 16777215 is 0xFFFFFF, and the fill is not
      // clipped, so offsetY must keep it inside the buffer.
      fillRectMasked(graphics, 120 - columns * 11 - 11, 160 + offsetY - 73, (columns << 1) * 11 + 22, 132, 16777215, 0, true);

      // Each pass lays one tile on each side of the centre: left-half tiles use anchor 24, so
      // their right edge sits on 120 - col * 11; right-half tiles use the top-left anchor 20;
      // bottom tiles use transform 1 to mirror the top piece vertically.
      for (int col = 0; col < columns; col++) {
         drawSpriteAligned(graphics, ringSprite, 120 - col * 11, 160 + offsetY - 73, 20, 5, 11, 18, 0, 24, 0, true);
         drawSpriteAligned(graphics, ringSprite, 120 - col * 11, 160 + offsetY + 55, 20, 5, 11, 18, 1, 24, 0, true);
         drawSpriteAligned(graphics, ringSprite, 120 + col * 11, 160 + offsetY - 73, 20, 5, 11, 18, 0, 20, 0, true);
         drawSpriteAligned(graphics, ringSprite, 120 + col * 11, 160 + offsetY + 55, 20, 5, 11, 18, 1, 20, 0, true);
      }

      // Side tiles start 18 rows below the top, under the top edge strip, and step 11 rows to
      // cover 110 rows; the right side mirrors the left piece (transform 2) and is right-aligned
      // at 120 + columns * 11 + 20.
      for (int row = 0; row < 10; row++) {
         drawSpriteAligned(graphics, ringSprite, 120 - columns * 11 - 20, 160 + offsetY - 73 + 18 + row * 11, 0, 23, 12, 11, 0, 0, 0, true);
         drawSpriteAligned(graphics, ringSprite, 120 + columns * 11 + 20, 160 + offsetY - 73 + 18 + row * 11, 0, 23, 12, 11, 2, 24, 0, true);
      }

      // Transforms 0 to 3 let one 20 by 23 source piece serve all four corners; anchor 36 puts the
      // bottom of the top corners on the first side-tile row, and the bottom corners hang from 110
      // rows below it.
      drawSpriteAligned(graphics, ringSprite, 120 - columns * 11 - 20, 160 + offsetY - 73 + 18, 0, 0, 20, 23, 0, 36, 0, true);
      drawSpriteAligned(graphics, ringSprite, 120 - columns * 11 - 20, 160 + offsetY - 73 + 18 + 110, 0, 0, 20, 23, 1, 0, 0, true);
      drawSpriteAligned(graphics, ringSprite, 120 + columns * 11, 160 + offsetY - 73 + 18, 0, 0, 20, 23, 2, 36, 0, true);
      drawSpriteAligned(graphics, ringSprite, 120 + columns * 11, 160 + offsetY - 73 + 18 + 110, 0, 0, 20, 23, 3, 20, 0, true);
   }

   /**
    * Builds the resource path "/" + name + ".pnz" and returns the packed palette image from
    * Grid.loader.readByteTable, or null if that call throws.
    */
   public static final byte[] loadPnz(String name, Graphics graphics) {
      try {
         return Grid.loader.readByteTable(new StringBuffer().append("/").append(name).append(".pnz").toString());
      } catch (Exception e) {
         return null;
      }
   }

   // Fills a circle into the 240x320 pixel buffer; a non-zero clipRadius limits drawing
   // to pixels inside (or outside) that distance from the screen centre.
   public static final void drawCircle(Graphics graphics, int centerX, int centerY, int radius, int color, int clipRadius, boolean inside) {
      // Scans the (2 * radius + 1)-square bounding box and keeps pixels whose squared offset from
      // the centre is strictly below radius squared; for radius 2 the four extreme points at
      // distance 2 are left out, giving a 3-pixel row through the centre. Nothing is clipped to
      // the screen, so the box must lie inside the buffer.
      int left = centerX - radius;
      int top = centerY - radius;
      int diameter = radius << 1;
      int radiusSq = radius * radius;
      if (clipRadius == 0) {
         for (int row = 0; row <= diameter; row++) {
            int rowStart = (row + top) * 240 + left;
            int dySq = (radius - row) * (radius - row);

            for (int col = 0; col <= diameter; col++) {
               if ((radius - col) * (radius - col) + dySq < radiusSq) {
                  GameState.pixelBuffer[rowStart + col] = color;
               }
            }
         }
      } else {
         int clipSq = clipRadius * clipRadius;
         // Box corner shifted to coordinates relative to (120, 160), so (col + screenLeft, row +
         // screenTop) is each pixel's offset from the screen centre for the mask test.
         int screenLeft = left - 120;
         int screenTop = top - 160;

         for (int row = 0; row <= diameter; row++) {
            int rowStart = (row + top) * 240 + left;
            int dySq = (radius - row) * (radius - row);
            int screenDySq = (row + screenTop) * (row + screenTop);

            for (int col = 0; col <= diameter; col++) {
               int dist = (col + screenLeft) * (col + screenLeft) + screenDySq;
               if ((inside && dist < clipSq || !inside && dist > clipSq) && (radius - col) * (radius - col) + dySq < radiusSq) {
                  GameState.pixelBuffer[rowStart + col] = color;
               }
            }
         }
      }
   }

   /**
    * Writes the outline as horizontal runs on rows y and y + height and vertical runs on columns x
    * and x + width; there is no screen clipping, so all four edges must be inside the 240 by 320
    * buffer.
    */
   public static final void drawRectBorder(Graphics graphics, int x, int y, int width, int height, int color, int clipRadius, boolean inside) {
      int topLeft = y * 240 + x;
      int bottomLeft = (y + height) * 240 + x;
      int topRight = topLeft + width;
      if (clipRadius == 0) {
         for (int col = 0; col < width; col++) {
            GameState.pixelBuffer[topLeft + col] = color;
            GameState.pixelBuffer[bottomLeft + col] = color;
         }

         for (int row = 0; row < height; row++) {
            GameState.pixelBuffer[row * 240 + topLeft] = color;
            GameState.pixelBuffer[row * 240 + topRight] = color;
         }
      } else {
         int clipSq = clipRadius * clipRadius;
         int screenX = x - 120;
         int screenXSq = (x - 120) * (x - 120);
         int screenYSq = (y - 160) * (y - 160);
         int screenY = y - 160;

         for (int col = 0; col < width; col++) {
            int dist = (col + screenX) * (col + screenX) + screenYSq;
            if (inside && dist < clipSq || !inside && dist > clipSq) {
               GameState.pixelBuffer[topLeft + col] = color;
               GameState.pixelBuffer[bottomLeft + col] = color;
            }
         }

         for (int row = 0; row < height; row++) {
            int dist = screenXSq + (row + screenY) * (row + screenY);
            if (inside && dist < clipSq || !inside && dist > clipSq) {
               GameState.pixelBuffer[row * 240 + topLeft] = color;
               GameState.pixelBuffer[row * 240 + topRight] = color;
            }
         }
      }
   }

   /**
    * Fills width by height pixels from (x, y) row by row; a width or height of zero or below
    * writes nothing, and there is no clipping, so the rectangle must fit the buffer.
    */
   public static final void fillRectMasked(Graphics graphics, int x, int y, int width, int height, int color, int clipRadius, boolean inside) {
      if (clipRadius == 0) {
         for (int row = 0; row < height; row++) {
            int rowStart = (row + y) * 240 + x;

            for (int col = 0; col < width; col++) {
               GameState.pixelBuffer[rowStart + col] = color;
            }
         }
      } else {
         int clipSq = clipRadius * clipRadius;
         // Offsets from the screen centre: with clipRadius 100 and inside true, a pixel at (120,
         // 60) has dist 0 + 10000, which is not below 10000, so it is skipped.
         int screenY = y - 160;
         int screenX = x - 120;

         for (int row = 0; row < height; row++) {
            int rowStart = (row + y) * 240 + x;
            int dySq = (row + screenY) * (row + screenY);

            for (int col = 0; col < width; col++) {
               int dist = (col + screenX) * (col + screenX) + dySq;
               if (inside && dist < clipSq || !inside && dist > clipSq) {
                  GameState.pixelBuffer[rowStart + col] = color;
               }
            }
         }
      }
   }

   // Copies a sub-rectangle of an indexed bitmap into the pixel buffer.
   // transform: 0 = none, 2 = mirrored horizontally, 3 = rotated 180, other = mirrored vertically.
   public static final void drawSpriteAligned(Graphics graphics, IndexedBitmap bitmap, int x, int y, int srcX, int srcY, int width, int height, int transform, int anchor, int clipRadius, boolean inside) {
      // Turns the anchor point into a top-left corner: 3 centres on both axes, 5 centres
      // vertically, 9 takes the right edge and vertical centre, 17 the horizontal centre, 24 the
      // right edge, 33 the horizontal centre and bottom, 36 the bottom, and 40 the right edge and
      // bottom; any other code, such as 20, takes x, y as the top-left corner.
      switch (anchor) {
         case 3:
            x -= width >> 1;
            y -= height >> 1;
            break;
         case 5:
            y -= height >> 1;
            break;
         case 9:
            x -= width;
            y -= height >> 1;
            break;
         case 17:
            x -= width >> 1;
            break;
         case 24:
            x -= width;
            break;
         case 33:
            x -= width >> 1;
            y -= height;
            break;
         case 36:
            y -= height;
            break;
         case 40:
            x -= width;
            y -= height;
            break;
         default:
            break;
      }

      // Clips the destination to the 240 by 320 screen; a sprite wholly past an edge ends with
      // drawWidth or drawHeight at zero or below, so the loops draw nothing. Example: x = -5 with
      // width 11 gives clipX 0 and drawWidth 6.
      int clipX = x;
      int clipY = y;
      int drawWidth = width;
      int drawHeight = height;
      if (clipX < 0) {
         drawWidth += clipX;
         clipX = 0;
      }

      if (clipY < 0) {
         drawHeight += clipY;
         clipY = 0;
      }

      if (clipX + drawWidth > 240) {
         drawWidth = 240 - clipX;
      }

      if (clipY + drawHeight > 320) {
         drawHeight = 320 - clipY;
      }

      // srcColStart skips the source columns clipped off on the left; srcColEnd is the matching
      // start column when reading right to left for mirroring. With srcX 20, width 11 and 3
      // columns clipped, they are 23 and 27.
      int srcColStart = clipX - x + srcX;
      int srcColEnd = srcX + width - 1 - clipX + x;
      if (clipRadius == 0) {
         for (int row = 0; row < drawHeight; row++) {
            int srcRow = (row + clipY - y + srcY) * bitmap.width;
            // Mirrors the row within the source piece: source row srcY + r maps to srcY + height -
            // 1 - r, so with srcY 5 and height 18, output row 0 reads source row 22.
            int srcRowFlipped = (height - 1 + (srcY << 1)) * bitmap.width - srcRow;
            int dest = (row + clipY) * 240 + clipX;

            for (int col = 0; col < drawWidth; col++) {
               int src;
               switch (transform) {
                  case 0:
                     src = srcRow + col + srcColStart;
                     break;
                  case 2:
                     src = srcRow + srcColEnd - col;
                     break;
                  case 3:
                     src = srcRowFlipped + srcColEnd - col;
                     break;
                  default:
                     src = srcRowFlipped + col + srcColStart;
                     break;
               }

               // Palette index 0 is transparent and leaves the buffer pixel unchanged; any other
               // index is looked up in the bitmap's palette.
               if (bitmap.pixels[src] != 0) {
                  GameState.pixelBuffer[dest + col] = bitmap.palette[bitmap.pixels[src]];
               }
            }
         }
      } else {
         // The same copy with the circular mask; the mask is tested first, so a masked-out pixel
         // never reads the bitmap.
         int clipSq = clipRadius * clipRadius;
         int screenTop = clipY - 160;
         int screenLeft = clipX - 120;

         for (int row = 0; row < drawHeight; row++) {
            int srcRow = (row + clipY - y + srcY) * bitmap.width;
            int srcRowFlipped = (height - 1 + (srcY << 1)) * bitmap.width - srcRow;
            int dest = (row + clipY) * 240 + clipX;
            int dySq = (row + screenTop) * (row + screenTop);

            for (int col = 0; col < drawWidth; col++) {
               int dist = (col + screenLeft) * (col + screenLeft) + dySq;
               if (inside && dist < clipSq || !inside && dist > clipSq) {
                  int src;
                  switch (transform) {
                     case 0:
                        src = srcRow + col + srcColStart;
                        break;
                     case 2:
                        src = srcRow + srcColEnd - col;
                        break;
                     case 3:
                        src = srcRowFlipped + srcColEnd - col;
                        break;
                     default:
                        src = srcRowFlipped + col + srcColStart;
                        break;
                  }

                  if (bitmap.pixels[src] != 0) {
                     GameState.pixelBuffer[dest + col] = bitmap.palette[bitmap.pixels[src]];
                  }
               }
            }
         }
      }
   }

   /**
    * Whole-bitmap form of drawSpriteAligned, with the same anchors, screen clipping, transforms,
    * transparency and mask, and the source rectangle fixed at (0, 0) with the bitmap's full width
    * and height.
    */
   public static void drawSpriteMasked(Graphics graphics, IndexedBitmap bitmap, int x, int y, int transform, int anchor, int clipRadius, boolean inside) {
      int width = bitmap.width;
      int height = bitmap.height;
      switch (anchor) {
         case 3:
            x -= width >> 1;
            y -= height >> 1;
            break;
         case 5:
            y -= height >> 1;
            break;
         case 9:
            x -= width;
            y -= height >> 1;
            break;
         case 17:
            x -= width >> 1;
            break;
         case 24:
            x -= width;
            break;
         case 33:
            x -= width >> 1;
            y -= height;
            break;
         case 36:
            y -= height;
            break;
         case 40:
            x -= width;
            y -= height;
            break;
         default:
            break;
      }

      int clipX = x;
      int clipY = y;
      int drawWidth = width;
      int drawHeight = height;
      if (clipX < 0) {
         drawWidth += clipX;
         clipX = 0;
      }

      if (clipY < 0) {
         drawHeight += clipY;
         clipY = 0;
      }

      if (clipX + drawWidth > 240) {
         drawWidth = 240 - clipX;
      }

      if (clipY + drawHeight > 320) {
         drawHeight = 320 - clipY;
      }

      // With no source offset, srcColStart is the count of columns clipped on the left and
      // srcColEnd counts back from the last column; srcRowFlipped below reduces to (height - 1 -
      // r) * width.
      int srcColStart = clipX - x;
      int srcColEnd = width - 1 - clipX + x;
      if (clipRadius == 0) {
         for (int row = 0; row < drawHeight; row++) {
            int srcRow = (row + clipY - y) * bitmap.width;
            int srcRowFlipped = (height - 1) * bitmap.width - srcRow;
            int dest = (row + clipY) * 240 + clipX;

            for (int col = 0; col < drawWidth; col++) {
               int src;
               switch (transform) {
                  case 0:
                     src = srcRow + col + srcColStart;
                     break;
                  case 2:
                     src = srcRow + srcColEnd - col;
                     break;
                  case 3:
                     src = srcRowFlipped + srcColEnd - col;
                     break;
                  default:
                     src = srcRowFlipped + col + srcColStart;
                     break;
               }

               if (bitmap.pixels[src] != 0) {
                  GameState.pixelBuffer[dest + col] = bitmap.palette[bitmap.pixels[src]];
               }
            }
         }
      } else {
         int clipSq = clipRadius * clipRadius;
         int screenTop = clipY - 160;
         int screenLeft = clipX - 120;

         for (int row = 0; row < drawHeight; row++) {
            int srcRow = (row + clipY - y) * bitmap.width;
            int srcRowFlipped = (height - 1) * bitmap.width - srcRow;
            int dest = (row + clipY) * 240 + clipX;
            int dySq = (row + screenTop) * (row + screenTop);

            for (int col = 0; col < drawWidth; col++) {
               int dist = (col + screenLeft) * (col + screenLeft) + dySq;
               if (inside && dist < clipSq || !inside && dist > clipSq) {
                  int src;
                  switch (transform) {
                     case 0:
                        src = srcRow + col + srcColStart;
                        break;
                     case 2:
                        src = srcRow + srcColEnd - col;
                        break;
                     case 3:
                        src = srcRowFlipped + srcColEnd - col;
                        break;
                     default:
                        src = srcRowFlipped + col + srcColStart;
                        break;
                  }

                  if (bitmap.pixels[src] != 0) {
                     GameState.pixelBuffer[dest + col] = bitmap.palette[bitmap.pixels[src]];
                  }
               }
            }
         }
      }
   }

   // Draws the digits of text using frameSprite; non-digit characters repeat the previous digit.
   public static void drawNumberString(Graphics graphics, IndexedBitmap bitmap, String text, int charWidth, int charHeight, int x, int y, int reserved, int anchor, int clipRadius, boolean inside) {
      // Anchor shifts use the full string extent, length * charWidth; codes not listed here,
      // including 17 and 20, leave x, y as the top-left corner. For "305" with charWidth 8 and
      // anchor 24, x moves left by 24.
      int length = text.length();
      switch (anchor) {
         case 3:
            x -= length * charWidth / 2;
            y -= charHeight / 2;
            break;
         case 5:
            y -= charHeight / 2;
            break;
         case 9:
            x -= length * charWidth;
            y -= charHeight / 2;
            break;
         case 24:
            x -= length * charWidth;
            break;
         case 33:
            x -= length * charWidth / 2;
            y -= charHeight;
            break;
         case 36:
            y -= charHeight;
            break;
         case 40:
            x -= length * charWidth;
            y -= charHeight;
      }

      // Starts at 0, so a leading non-digit character draws the 0 glyph.
      int digit = 0;

      for (int index = 0; index < length; index++) {
         char ch = text.charAt(index);
         if (ch >= 48 && ch <= 57) {
            digit = ch - 48;
         }

         // Glyphs sit side by side in one strip, with digit d at source x d * charWidth; for "305"
         // with charWidth 8 the source columns are 24, 0 and 40. Each glyph is placed top-left
         // (anchor 20) because the string anchor has already been applied.
         drawSpriteAligned(graphics, frameSprite, x + index * charWidth, y, digit * charWidth, 0, charWidth, charHeight, 0, 20, clipRadius, inside);
      }

   }
}
