/*
 * Draws an animated sprite group near the lower-left area on each call, driven by the static
 * fields mode, frame and nextMode. While GameState.wait is positive, a five-frame cloud and icon
 * loop plays on every call and mode is forced to 0. Otherwise mode 0 draws a still cloud, and mode
 * 1 loops the same five frames. Mode 2 plays an edgeSprite sequence once, advancing on even
 * frameCounter values, then falls back to mode 0. Any other mode draws nothing and switches to
 * nextMode on that call.
 */
import javax.microedition.lcdui.Graphics;

public class FrameAnimator {
    /**
     * The values 0, 1 and 2 each select a drawing branch; any other value is a hand-over to
     * nextMode.
     */
    public static int mode = 0;
    /**
     * Indexes a five-step sequence, 0 to 4, shared by the wait loop and modes 1 and 2.
     */
    public static int frame = 0;
    public static int nextMode = 0;

    public static final void render(Graphics gfx) {
        // While waiting, loop the idle frames and reset the mode
        if (GameState.wait > 0) {
            switch (frame) {
                case 0: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); break;
                case 1: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 33, 0, 33, 34, 0, 36, 0, true); break;
                case 2: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); break;
                case 3: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); HudRenderer.drawSpriteAligned(gfx, HudRenderer.iconSprite, 2, 316, 0, 0, 36, 30, 0, 36, 0, true); break;
                case 4: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); HudRenderer.drawSpriteAligned(gfx, HudRenderer.iconSprite, 6, 309, 36, 0, 36, 30, 0, 36, 0, true); break;
            }
            // frame wraps from 4 back to 0, so the loop repeats every five calls. A frame above 4
            // draws nothing and resets to 0 on this call.
            if (frame < 4) {
                frame++;
            } else {
                frame = 0;
            }
            // Forcing mode 0 drops any running mode 1 or 2 but leaves frame where the loop
            // stopped. A later mode 1 or 2 therefore starts from that leftover frame.
            mode = 0;
            return;
        }
        switch (mode) {
            case 0:
                // Mode 0 neither reads nor changes frame.
                HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true);
                return;
            case 1:
                switch (frame) {
                    case 0: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); break;
                    case 1: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 33, 0, 33, 34, 0, 36, 0, true); break;
                    case 2: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); break;
                    case 3: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); HudRenderer.drawSpriteAligned(gfx, HudRenderer.iconSprite, 2, 316, 0, 0, 36, 30, 0, 36, 0, true); break;
                    case 4: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); HudRenderer.drawSpriteAligned(gfx, HudRenderer.iconSprite, 6, 309, 36, 0, 36, 30, 0, 36, 0, true); break;
                }
                // Unlike mode 2, mode 1 advances on every call and never leaves by itself.
                if (frame < 4) {
                    frame++;
                    return;
                }
                frame = 0;
                return;
            case 2:
                switch (frame) {
                    case 0: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); break;
                    case 1: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); HudRenderer.drawSpriteAligned(gfx, HudRenderer.edgeSprite, 36, 280, 0, 0, 31, 52, 0, 36, 0, true); break;
                    case 2: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 0, 0, 33, 34, 0, 36, 0, true); HudRenderer.drawSpriteAligned(gfx, HudRenderer.edgeSprite, 36, 280, 31, 0, 31, 52, 0, 36, 0, true); break;
                    case 3: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 33, 0, 33, 34, 0, 36, 0, true); HudRenderer.drawSpriteAligned(gfx, HudRenderer.edgeSprite, 36, 280, 0, 52, 31, 31, 0, 36, 0, true); break;
                    case 4: HudRenderer.drawSpriteAligned(gfx, HudRenderer.cloudSprite, 6, 317, 33, 0, 33, 34, 0, 36, 0, true); HudRenderer.drawSpriteAligned(gfx, HudRenderer.edgeSprite, 36, 280, 31, 52, 31, 31, 0, 36, 0, true); break;
                }
                // Advances every other tick; falls back to mode 0 when done
                if (GameState.frameCounter % 2 == 0) {
                    if (frame < 4) {
                        frame++;
                        return;
                    }
                    // Resetting frame here lets the next mode start at its first step. If
                    // frameCounter rises by one per call, mode 2 lasts about ten calls.
                    frame = 0;
                    mode = 0;
                    return;
                }
                return;
            default:
                // Nothing is drawn on this call. For example, mode 3 with nextMode 2 sets frame to
                // 0 and mode to 2, so the next call draws the first step of mode 2. If nextMode is
                // also outside 0 to 2, this repeats on every call.
                frame = 0;
                mode = nextMode;
                return;
        }
    }
}
