/*
 * Draws an IndexedBitmap decoded from raw bytes, either as one square frame cut from a horizontal
 * strip or, when animated is false, as a whole masked sprite. paint advances the frame from the
 * shared GameState.frameCounter, so the frame rate follows the game's tick.
 */
import javax.microedition.lcdui.Graphics;

public class Animation
{
   public IndexedBitmap frames;
   public int frameIndex;
   public int frameGap;
   public int lastFrame;
   public int frameSize;
   public int frameDelay;
   public int originX;
   public int originY;
   public boolean animated;

   public Animation(final byte[] data) {
      this.frameIndex = 0;
      this.frameGap = 0;
      this.lastFrame = 0;
      this.frameSize = 0;
      this.frameDelay = 0;
      this.originX = 0;
      this.originY = 0;
      this.animated = false;
      this.frames = new IndexedBitmap(data);
   }

   public final void paint(final Graphics graphics, final int x, final int y, final boolean flag) {
      // Before animated is set, frameDelay has to be above zero, because the constructor leaves it
      // at 0 and the modulo below would then divide by zero.
      if ( this.animated ) {
         // The source x is frameSize times (frameIndex + frameGap), and the source y is always 0.
         // With frameSize 16, frameGap 2 and frameIndex 1 it reads from x 48.
         HudRenderer.drawSpriteAligned(graphics, this.frames, this.originX, this.originY, this.frameSize * this.frameIndex + this.frameSize * this.frameGap, 0, this.frameSize, this.frameSize, 0, 0, y, flag);
         // Advance one frame every frameDelay ticks and wrap after the last one
         if ( GameState.frameCounter % this.frameDelay == 0 ) {
            ++this.frameIndex;
         }
         if ( this.frameIndex > this.lastFrame ) {
            this.frameIndex = 0;
         }
      }
      else {
         HudRenderer.drawSpriteMasked(graphics, this.frames, this.originX, this.originY, 0, 0, y, flag);
      }
   }
}
