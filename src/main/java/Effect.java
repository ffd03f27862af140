/*
 * Draws a scoring token on each call and steps it through phases: phases 0 and 1 draw frameSprite,
 * later phases hatSprite, and phases 1 to 3 move it. The phase rises only on calls where
 * GameState.frameCounter is even. Phase 4 snaps it to (228, 14), and the phase after that adds
 * value to GameState.pendingScore, calls PuzzleScreen.splitScore and deactivates it. reset sets up
 * an existing instance the same way the constructor does.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Token that flies to the top-right corner and adds its value to GameState.pendingScore. draw is
 * meant to be called once per tick.
 */
public class Effect {

    /**
     * Picks the sprite offset: it is multiplied by 9 for frameSprite and by 8 for hatSprite.
     */
    public int stage = 0;
    public int phase = 0;
    public int spare = 0;
    public int x = 0;
    public int y = 0;
    public boolean active = false;
    public int value = 0;

    public Effect(int stage, int x, int y, int value) {
        this.stage = stage;
        this.active = true;
        this.x = x;
        this.y = y;
        this.phase = 0;
        this.value = value;
    }

    public void reset(int stage, int x, int y, int value) {
        this.stage = stage;
        this.active = true;
        this.x = x;
        this.y = y;
        this.phase = 0;
        this.value = value;
    }

    public void draw(Graphics gfx) {
        if (this.active) {
            if (this.phase < 2) {
                HudRenderer.drawSpriteAligned(gfx, HudRenderer.frameSprite, this.x, this.y, this.stage * 9, 0, 9, 14, 0, 33, 0, true);
            } else {
                HudRenderer.drawSpriteAligned(gfx, HudRenderer.hatSprite, this.x, this.y, this.stage * 8, 0, 8, 12, 0, 33, 0, true);
            }
            // Moves toward the top-right corner, then adds its value once arrived
            switch (this.phase) {
                case 0: {
                    break;
                }
                case 1: {
                    // Each phase closes a share of the gap to x 240 and y 0. Starting from (40,
                    // 200), phase 1 gives (90, 150), phase 2 gives (140, 100) and phase 3 gives
                    // (190, 50). Integer division leaves gaps smaller than the divisor unmoved.
                    this.x += (240 - this.x) / 4;
                    this.y -= this.y / 4;
                    break;
                }
                case 2: {
                    this.x += (240 - this.x) / 3;
                    this.y -= this.y / 3;
                    break;
                }
                case 3: {
                    this.x += (240 - this.x) / 2;
                    this.y -= this.y / 2;
                    break;
                }
                case 4: {
                    this.x = 228;
                    this.y = 14;
                    break;
                }
                default: {
                    GameState.pendingScore += this.value;
                    PuzzleScreen.splitScore();
                    // Zeroing value and clearing active stop a second credit, because draw skips
                    // all work once active is false.
                    this.value = 0;
                    this.active = false;
                    break;
                }
            }
            if (GameState.frameCounter % 2 == 0) {
                ++this.phase;
            }
        }
    }
}
