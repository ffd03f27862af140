/*
 * Actor is one sprite moving along a track. reset chooses its skin and restarts its motion and
 * animation state. render is called each frame to draw it at the grid cell for its progress, tick
 * down an item overlay, step it forward and cycle its animation frame. It reads and writes shared
 * GameState counters and flags, and sets Battle.panelOpen when it nears a track end. render's
 * animation step takes frameCounter modulo frameDelay, which the constructor leaves at 0 and reset
 * sets to 2, so reset must run before render animates an actor.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {

    public int skin = 0;
    /**
     * Position along the track, passed to Grid to find the drawing cell and the turn, and advanced
     * by GameState.chainStep.
     */
    public int progress;
    public int moving;
    public int frame;
    public int direction;
    public int frameDelay;
    public int phase;
    public boolean vertical = false;
    public boolean animating;
    public boolean visible;
    public boolean active;
    public boolean hit;
    /**
     * Non-zero while an item overlay shows and selects its 15-pixel column in itemSprite;
     * blastTimer counts down once per overlay draw.
     */
    public int blastFrame;
    public int blastTimer;
    public int turn;


    public Actor() {
        this.progress = 0;
        this.moving = 0;
        this.frame = 0;
        this.direction = 0;
        this.frameDelay = 0;
        this.phase = 0;
        this.animating = true;
        this.visible = false;
        this.active = false;
        this.hit = false;
        this.blastFrame = 0;
        this.blastTimer = 0;
        this.turn = 0;
    }

    public final void reset() {
        // After more than three victories, skins come as a replayed pair: two calls while not
        // running draw random skins into lastX then lastY and set isRunning, and the next two
        // calls reuse lastX then lastY, marking each target -1 and finally clearing isRunning.
        if (GameState.victories > 3) {
            if (!GameState.isRunning) {
                if (GameState.targetX < 0) {
                    skin = RandomUtil.randomRange(0, 5);
                    GameState.lastX = skin;
                    GameState.targetX = 0;
                } else if (GameState.targetY < 0) {
                    skin = RandomUtil.randomRange(0, 5);
                    GameState.lastY = skin;
                    GameState.targetY = 0;
                    GameState.isRunning = true;
                }
            } else if (GameState.targetX == 0) {
                skin = GameState.lastX;
                GameState.targetX = -1;
            } else if (GameState.targetY == 0) {
                skin = GameState.lastY;
                GameState.targetY = -1;
                GameState.isRunning = false;
            }
        } else {
            skin = RandomUtil.randomRange(0, 5);
        }
        this.progress = 0;
        this.blastTimer = 0;
        this.blastFrame = 0;
        this.turn = 0;
        this.moving = 2;
        this.frameDelay = 2;
        this.frame = 0;
        this.direction = 0;
        this.phase = 0;
        this.vertical = false;
        this.visible = true;
        this.animating = true;
        this.hit = false;
    }

    public final void setMoving(int moving) {
        this.moving = moving;
    }

    public final boolean render(Graphics graphics, int frozen, int track) {
        if (this.progress > 0) {
            this.turn = Grid.turnAt(this.progress, track);
        } else {
            this.turn = 1;
        }

        if (this.turn > 0) {
            this.direction = 1;
        } else {
            this.direction = -1;
        }

        if (this.visible && this.progress >= 0) {
            if (this.vertical) {
                HudRenderer.drawSpriteAligned(graphics, HudRenderer.blastSprite, Grid.cellX(this.progress, track), Grid.cellY(this.progress, track), this.skin * 25, this.frame * 25, 25, 25, 0, 0x03, GameState.zoom, GameState.cursorVisible);
            } else {
                // Each skin owns a 60-pixel block of four 15-pixel frames, and the row works out
                // to |turn|*15-15: turn -1 gives direction -1 and row 0, while turn 2 gives row
                // 15.
                HudRenderer.drawSpriteAligned(graphics, HudRenderer.ballSprite, Grid.cellX(this.progress, track), Grid.cellY(this.progress, track), this.skin * 60 + this.frame * 15, this.turn * 15 * this.direction - 15, 15, 15, 0, 0x03, GameState.zoom, GameState.cursorVisible);
            }
        }

        // Drawn only on even frames, so the item flickers. The timer counts down per call and
        // decrements GameState.itemCount once when it expires.
        if (this.blastFrame != 0 && this.frame % 2 == 0) {
            HudRenderer.drawSpriteAligned(graphics, HudRenderer.itemSprite, Grid.cellX(this.progress, track), Grid.cellY(this.progress, track), this.blastFrame * 15 - 15, 0, 15, 15, 0, 0x03, GameState.zoom, GameState.cursorVisible);
            this.blastTimer--;
            if (this.blastTimer < 0) {
                this.blastFrame = 0;
                this.blastTimer = 0;
                GameState.itemCount--;
            }
        }

        if (frozen == 0) {
            if (this.moving != 0 && GameState.frameCounter % GameState.moveInterval == 0) {
                if (track == 0) {
                    // Advance stops within 3 of the track limit, so progress overshoots the limit
                    // by at most chainStep.
                    if (this.progress <= GameState.ownTrackEnd - 3) {
                        this.progress += GameState.chainStep;
                    }
                } else {
                    if (this.progress <= GameState.enemyTrackEnd - 3) {
                        this.progress += GameState.chainStep;
                    }
                }
                // Both track ends are tested whatever the track, so passing either non-zero limit
                // minus 3 opens the panel and returns before the frame animation below; render
                // returns false on every path.
                if ((GameState.ownTrackEnd != 0 && this.progress > GameState.ownTrackEnd - 3) ||
                        (GameState.enemyTrackEnd != 0 && this.progress > GameState.enemyTrackEnd - 3)) {
                    GameState.quiet = true;
                    GameState.yieldCount = 0;
                    Battle.panelOpen = true;
                    return false;
                }
            }

            if (!this.vertical && this.animating && GameState.frameCounter % this.frameDelay == 0) {
                // The frame steps by direction and wraps within 0 to 3, so a negative turn plays
                // the cycle backwards.
                this.frame += this.direction;
                if (this.frame > 3) {
                    this.frame = 0;
                }
                if (this.frame < 0) {
                    this.frame = 3;
                }
            }
        }

        return false;
    }
}
