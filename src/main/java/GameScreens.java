/*
 * Runs the menu flow as a state machine on GameState.aiState. drawStep is called once per frame,
 * and each call either loads or frees resources, draws a logo, or hands the frame to one screen
 * method, which changes aiState when a key leaves that screen. Loading steps spread their work
 * over 26 frames by counting GameState.indexLast from 0 to 25, drawing Spinner each frame. A
 * screen change flips cursorVisible and sets zoom to 1 or 160. Each screen then steps zoom by 10
 * until it becomes 0, passing both values to every masked draw. Images live in static HudRenderer
 * fields, which releaseImages and the unload steps set to null before calling System.gc().
 */
import javax.microedition.lcdui.Graphics;

// Menu screens: title, main menu, level select, options and stage select.
public class GameScreens {

    /**
     * Main menu row, from 0 to 4, wrapping at both ends. The cursor's originY is kept at 134 + 32
     * * menuIndex, so every path that puts the cursor back at 134 also resets this to 0.
     */
    public static int menuIndex = 0;

    /**
     * Frees one of two image groups by nulling static fields. Group 0 also clears GameState's
     * cached data, count and table. Any other value frees every sprite that drawStep step 6 loads
     * for the main menu except eyeSprite. Both groups include numberSprite and ballTypes. The
     * method then calls System.gc() and always returns false; drawStep ignores the result.
     */
    public static final boolean releaseImages(int i) {
        switch (i) {
        default:
            HudRenderer.shieldSprite = null;
            HudRenderer.fontSprite = null;
            HudRenderer.stripSprites = null;
            HudRenderer.zoneSprite = null;
            HudRenderer.fxSprite = null;
            HudRenderer.jumpSprite = null;
            HudRenderer.coinSprite = null;
            HudRenderer.bombSprite = null;
            HudRenderer.arrowSprite = null;
            HudRenderer.lifeSprite = null;
            HudRenderer.numberSprite = null;
            HudRenderer.ballTypes = null;
            break;

        case 0:
            HudRenderer.ballSprite = null;
            HudRenderer.logoSprite = null;
            HudRenderer.launcherSprite = null;
            HudRenderer.blastSprite = null;
            HudRenderer.numberSprite = null;
            HudRenderer.tipSprite = null;
            HudRenderer.doorSprite = null;
            HudRenderer.hatSprite = null;
            HudRenderer.ballTypes = null;
            GameState.cachedData = null;
            GameState.cachedCount = 0;
            GameState.cachedTable = null;
            HudRenderer.cloudSprite = null;
            HudRenderer.iconSprite = null;
            HudRenderer.edgeSprite = null;
            break;
        }
        System.gc();
        return false;
    }

    // Screen state machine: loading steps and screens are selected by GameState.aiState.
    public static final void drawStep(Graphics g) {
        // Scratch counter used only by step 1.
        int i = 0;
        // Any unlisted value falls to default and advances by one per call. For example, -1
        // becomes 0, so the next call starts loading the logos.
        switch (GameState.aiState) {
        default:
            GameState.aiState++;
            break;

        // Frees group 0 and jumps straight to step 2. This skips the logo loads and the logo
        // display of steps 0, 1 and 16.
        case -3:
            releaseImages(0);
            GameState.aiState = 2;
            break;

        case 0:
            // Loads both logo images and ringSprite in a single frame, then moves on to step 1.
            HudRenderer.pauseSprite = new IndexedBitmap(HudRenderer.loadPnz("logos", g));
            HudRenderer.titleSprite = new IndexedBitmap(HudRenderer.loadPnz("logo", g));
            HudRenderer.ringSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageDialogBigMap", g));
            GameState.aiState++;
            break;

        case 1:
            // pixelBuffer is zeroed on every frame of step 1, not just the first.
            for (i = 0; i < GameState.pixelBuffer.length; i++) {
                GameState.pixelBuffer[i] = 0;
            }

            // First logo: a white full-screen fill with titleSprite centred at 120, 160 on the 240
            // by 320 screen. zoom grows by 10 per frame until it reaches 320; starting from 0,
            // that takes 32 frames.
            HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0xffffff, GameState.zoom, GameState.cursorVisible);
            HudRenderer.drawSpriteMasked(g, HudRenderer.titleSprite, 120, 160, 0, 3, GameState.zoom, GameState.cursorVisible);
            if (GameState.zoom < 320) {
                GameState.zoom += 10;
            } else {
                // Unlike the screen exits, this does not flip cursorVisible. It only restarts zoom
                // at the value that matches the current direction, so step 16 shows the second
                // logo with the same transition.
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                GameState.aiState = 16;
            }
            break;

        case 2:
            // One-frame pass straight to the intro.
            GameState.aiState = 3;
            break;

        case 3:
            drawIntro(g);
            break;

        case 4:
            // Step 4 prepares the big map. Frame 0 frees both logos, frames 20 and 21 load
            // eyeSprite and numberSprite for drawBigMap, and the other frames only draw the
            // spinner.
            switch (GameState.indexLast) {
            case 0:
                HudRenderer.titleSprite = null;
                HudRenderer.pauseSprite = null;
                System.gc();
                break;

            case 1:
                GameState.lineIndex = 0;
                GameState.stepCount = 0;
                break;

            case 2:
                Battle.releaseImages(0);
                Battle.releaseImages(1);
                break;

            case 20:
                HudRenderer.eyeSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageDialogCloud", g));
                break;

            case 21:
                HudRenderer.numberSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageBigMapRim3", g));
                break;
            }
            // indexLast is incremented after the switch. So indexes 0 to 25 each get exactly one
            // frame, and the step ends on the 26th call, resetting the counter for the next
            // loading step.
            GameState.indexLast++;
            Spinner.render(g);
            if (GameState.indexLast > 25) {
                GameState.indexLast = 0;
                GameState.aiState = 5;
            }
            break;

        case 5:
            drawBigMap(g);
            break;

        case 6:
            switch (GameState.indexLast) {
            case 0:
                // Frame 0 frees the big map and level select images. eyeSprite and numberSprite
                // come back at frames 11 and 12.
                HudRenderer.ringSprite = null;
                HudRenderer.ivySprite = null;
                HudRenderer.numberSprite = null;
                HudRenderer.eyeSprite = null;
                break;

            case 1:
                Battle.releaseImages(0);
                Battle.releaseImages(1);
                break;

            case 2:
                // Loaded for both strip cases, although drawMainMenu draws shieldSprite, at 39,
                // 49, only when mapStrips is below 30.
                HudRenderer.shieldSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageMenuBigmap", g));
                break;

            case 3:
                if (GameState.mapStrips >= 30) {
                    // With mapStrips 30 or more, the strips replace the plain background. The menu
                    // draws only the first 30. They stay loaded through stage select, since steps
                    // 11, 13 and 17 keep them.
                    HudRenderer.stripSprites = new IndexedBitmap[GameState.mapStrips];
                    for (int k = 0; k < GameState.mapStrips; k++) {
                        // Each strip's name ends with its 1-based number, so k = 0 loads
                        // ImageABigMap1 and k = 29 loads ImageABigMap30.
                        HudRenderer.stripSprites[k] = new IndexedBitmap(HudRenderer.loadPnz((new StringBuffer()).append("ImageABigMap").append(k + 1).toString(), g));
                    }

                } else {
                    // fontSprite is the menu background used when mapStrips is below 30.
                    HudRenderer.fontSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageMenuBM", g));
                }
                break;

            case 4:
                // zoneSprite and fxSprite are drawn by drawMainMenu at 12, 22 and 32, 100.
                HudRenderer.zoneSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageGameName1", g));
                break;

            case 5:
                HudRenderer.fxSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageGameName2", g));
                break;

            case 6:
                HudRenderer.jumpSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageCloud1", g));
                break;

            case 7:
                HudRenderer.coinSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageCloud2", g));
                break;

            case 8:
                HudRenderer.bombSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageCloud3", g));
                break;

            case 9:
                // drawMainMenu reads arrowSprite in 11-pixel bands, one per row (source y = row *
                // 11), and draws a 104 by 24 area of lifeSprite behind each row.
                HudRenderer.arrowSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageMenuString", g));
                break;

            case 10:
                HudRenderer.lifeSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageMenuStringB", g));
                break;

            case 11:
                HudRenderer.eyeSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageDialogCloud", g));
                break;

            case 12:
                // The rim image is picked at random through RandomUtil.randomRange(1, 9), unlike
                // step 4, which always uses rim 3.
                HudRenderer.numberSprite = new IndexedBitmap(HudRenderer.loadPnz((new StringBuffer()).append("ImageBigMapRim").append(RandomUtil.randomRange(1, 9)).toString(), g));
                break;

            case 13:
                // The cursor animation starts at 127, 134, the first menu row, and menuIndex is
                // reset to 0 to match. The frame settings are what Animation.paint uses later.
                HudRenderer.ballTypes = new Animation[1];
                HudRenderer.ballTypes[0] = new Animation(HudRenderer.loadPnz("ImageMenuChoice", g));
                HudRenderer.ballTypes[0].originX = 127;
                HudRenderer.ballTypes[0].originY = 134;
                menuIndex = 0;
                HudRenderer.ballTypes[0].lastFrame = 3;
                HudRenderer.ballTypes[0].frameDelay = 2;
                HudRenderer.ballTypes[0].frameSize = 15;
                HudRenderer.ballTypes[0].animated = true;
                break;
            }
            // Same 26-frame counter as step 4; here aiState++ leads to the main menu at step 7.
            GameState.indexLast++;
            Spinner.render(g);
            if (GameState.indexLast > 25) {
                GameState.indexLast = 0;
                GameState.aiState++;
            }
            break;

        case 7:
            drawMainMenu(g);
            break;

        case 8:
            // Step 8 prepares level select. Frame 0 frees the Battle images and frame 10 loads the
            // background ivySprite. The main menu group stays loaded until drawLevelSelect leaves.
            switch (GameState.indexLast) {
            case 0:
                Battle.releaseImages(0);
                Battle.releaseImages(1);
                break;

            case 10:
                HudRenderer.ivySprite = new IndexedBitmap(HudRenderer.loadPnz("ImageGameChoice", g));
                break;
            }
            GameState.indexLast++;
            Spinner.render(g);
            if (GameState.indexLast > 25) {
                // The level selection always restarts at 0.
                GameState.victories = 0;
                GameState.indexLast = 0;
                GameState.aiState = 9;
            }
            break;

        case 9:
            drawLevelSelect(g);
            break;

        case 10:
            drawOptions(g);
            break;

        case 11:
            switch (GameState.indexLast) {
            case 3:
                // The 11-slot array must exist before frames 4 to 14 fill it. Slots 0 to 8 are the
                // nine stage images, and slots 9 and 10 are the two cursor parts that
                // drawStageSelect places over and under the selected stage.
                HudRenderer.digitSprites = new IndexedBitmap[11];
                break;

            case 4:
                HudRenderer.digitSprites[0] = new IndexedBitmap(HudRenderer.loadPnz("ImageGameBigNameB0", g));
                break;

            case 5:
                HudRenderer.digitSprites[1] = new IndexedBitmap(HudRenderer.loadPnz("ImageGameBigNameB1", g));
                break;

            case 6:
                HudRenderer.digitSprites[2] = new IndexedBitmap(HudRenderer.loadPnz("ImageGameBigNameB2", g));
                break;

            case 7:
                HudRenderer.digitSprites[3] = new IndexedBitmap(HudRenderer.loadPnz("ImageGameBigNameB3", g));
                break;

            case 8:
                HudRenderer.digitSprites[4] = new IndexedBitmap(HudRenderer.loadPnz("ImageGameBigNameB4", g));
                break;

            case 9:
                HudRenderer.digitSprites[5] = new IndexedBitmap(HudRenderer.loadPnz("ImageGameBigNameB5", g));
                break;

            case 10:
                HudRenderer.digitSprites[6] = new IndexedBitmap(HudRenderer.loadPnz("ImageGameBigNameB6", g));
                break;

            case 11:
                HudRenderer.digitSprites[7] = new IndexedBitmap(HudRenderer.loadPnz("ImageGameBigNameB7", g));
                break;

            case 12:
                HudRenderer.digitSprites[8] = new IndexedBitmap(HudRenderer.loadPnz("ImageGameBigNameB8", g));
                break;

            case 13:
                HudRenderer.digitSprites[9] = new IndexedBitmap(HudRenderer.loadPnz("ImageCloud2", g));
                break;

            case 14:
                HudRenderer.digitSprites[10] = new IndexedBitmap(HudRenderer.loadPnz("ImageCloud1", g));
                break;

            case 15:
                // Strips for mapStrips 30 or more are already held from step 6, so only the smaller
                // set is loaded here.
                if (GameState.mapStrips > 0 && GameState.mapStrips < 30) {
                    HudRenderer.stripSprites = new IndexedBitmap[GameState.mapStrips];
                    for (int l = 0; l < GameState.mapStrips; l++) {
                        HudRenderer.stripSprites[l] = new IndexedBitmap(HudRenderer.loadPnz((new StringBuffer()).append("ImageABigMap").append(l + 1).toString(), g));
                    }

                }
                break;
            }
            GameState.indexLast++;
            Spinner.render(g);
            if (GameState.indexLast > 25) {
                GameState.indexLast = 0;
                // The stage selection restarts at 0 on every entry.
                GameState.victories = 0;
                GameState.aiState = 12;
            }
            break;

        case 12:
            drawStageSelect(g);
            break;

        case 13:
            // Step 13 undoes step 11 on the way back to the main menu. It also puts the cursor
            // back on row 0, at 127, 134.
            HudRenderer.digitSprites = null;
            // Mirrors step 11: strips for mapStrips 30 or more belong to the main menu and must
            // survive the return to it.
            if (GameState.mapStrips < 30) {
                HudRenderer.stripSprites = null;
            }
            System.gc();
            // Flips the transition direction for the main menu, as every screen exit does.
            GameState.cursorVisible = !GameState.cursorVisible;
            if (GameState.cursorVisible) {
                GameState.zoom = 1;
            } else {
                GameState.zoom = 160;
            }
            HudRenderer.ballTypes[0].originX = 127;
            HudRenderer.ballTypes[0].originY = 134;
            Grid.state = 0;
            menuIndex = 0;
            GameState.aiState = 7;
            break;

        case 14:
            // Step 14 prepares the scrolling text in one frame. It calls loadStrings with 12,
            // loads the arrow image boxSprite, wraps textLines[0] to 220 pixels in the small font,
            // and starts at scroll 0.
            Grid.loader.loadStrings("s.szd", (byte) 12);
            HudRenderer.boxSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageFinger", g));
            GameState.texts = ResourceLoader.wrapText(GameState.textLines[0], GameConstants.smallFont, 220);
            Grid.scroll = 0;
            GameState.aiState = 15;
            break;

        case 15:
            drawFingerScroll(g);
            break;

        case 16:
            // Second logo, drawn like step 1 but with pauseSprite. When it finishes, it flips
            // cursorVisible so the intro runs the opposite transition, then moves to step 2.
            HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0xffffff, GameState.zoom, GameState.cursorVisible);
            HudRenderer.drawSpriteMasked(g, HudRenderer.pauseSprite, 120, 160, 0, 3, GameState.zoom, GameState.cursorVisible);
            if (GameState.zoom < 320) {
                GameState.zoom += 10;
            } else {
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                GameState.aiState = 2;
            }
            break;

        case 17:
            // Step 17 starts the chosen stage. It frees the stage select images (keeping strip
            // sets of 30 or more), every Battle image and both releaseImages groups, and flips the
            // transition.
            HudRenderer.digitSprites = null;
            if (GameState.mapStrips < 30) {
                HudRenderer.stripSprites = null;
            }
            System.gc();
            Grid.state = 0;
            GameState.cursorVisible = !GameState.cursorVisible;
            Battle.releaseImages(0);
            Battle.releaseImages(1);
            releaseImages(0);
            releaseImages(1);
            if (GameState.cursorVisible) {
                GameState.zoom = 1;
            } else {
                GameState.zoom = 160;
            }
            GameState.hintShown = false;
            Grid.redraw = true;
            GameState.nodeCount = 0;
            // Stage index 5 gets placeLimit 50 and every other stage gets 100, as in the level
            // select start path. replaying is set true here but false there.
            if (GameState.victories == 5) {
                Battle.placeLimit = 50;
            } else {
                Battle.placeLimit = 100;
            }
            GameState.replaying = true;
            break;
        }
    }

    /**
     * Intro screen. Once zoom reaches 0, either key pair clears quiet; the -6/1000 pair also turns
     * music on, while -7/-8 turns it off. drawFrame then shows yieldCount, which rises to 8 while
     * quiet is set. After a key clears quiet, it counts back down to 0, and only then does the
     * screen flip the transition and move to step 4.
     */
    public static final void drawIntro(Graphics g) {
        // Transition step shared by every screen. Going up (cursorVisible set), zoom climbs 1, 11,
        // ..., 161 and snaps to 0 on the next frame. Going down, it falls 160, 150, ..., 0, and
        // any negative value is set to 0. Either way, zoom settles at 0 after 16 or 17 frames and
        // stays there.
        if (GameState.zoom == 0 || !GameState.cursorVisible) {
            if (GameState.zoom != 0) {
                if (GameState.zoom > 0) {
                    GameState.zoom -= 10;
                } else {
                    GameState.zoom = 0;
                }
            }
        } else if (GameState.zoom < 160) {
            GameState.zoom += 10;
        } else {
            GameState.zoom = 0;
        }
        HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0, GameState.zoom, GameState.cursorVisible);
        if (GameState.zoom == 0) {
            // Both key branches return before drawFrame, so on the frame of a press only the black
            // fill is drawn.
            if (Grid.isPressed(-6, 1000, true)) {
                Grid.state = 0;
                GameState.active = true;
                GameState.quiet = false;
                MidiPlayer.play("menu.mid", -1);
                return;
            }
            if (Grid.isPressed(-7, -8, true)) {
                Grid.state = 0;
                GameState.active = false;
                MidiPlayer.release();
                GameState.quiet = false;
                return;
            }
            HudRenderer.drawFrame(g, GameState.yieldCount, 0);
            if (GameState.quiet) {
                if (GameState.yieldCount < 8) {
                    GameState.yieldCount++;
                } else {
                    // Grid.state is set to 1 only once yieldCount has reached 8 while quiet is
                    // still set.
                    Grid.state = 1;
                }
            } else if (GameState.yieldCount > 0) {
                GameState.yieldCount--;
            } else {
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                GameState.aiState = 4;
            }
        }
    }

    /**
     * Big map screen: a full-screen fill, then eyeSprite at the corner and a row of rim tiles
     * along the bottom. It reads no keys; once zoom reaches 0, it sets Grid.state to 4.
     */
    public static final void drawBigMap(Graphics g) {
        if (GameState.zoom == 0 || !GameState.cursorVisible) {
            if (GameState.zoom != 0) {
                if (GameState.zoom > 0) {
                    GameState.zoom -= 10;
                } else {
                    GameState.zoom = 0;
                }
            }
        } else if (GameState.zoom < 160) {
            GameState.zoom += 10;
        } else {
            GameState.zoom = 0;
        }
        // The fill is white on frames where frameCounter is a multiple of 10 or 12 (0, 10, 12, 20,
        // 24, 30, 36) and black on all others.
        if (GameState.frameCounter % 10 == 0 || GameState.frameCounter % 12 == 0) {
            HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0xffffff, GameState.zoom, GameState.cursorVisible);
        } else {
            HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0, GameState.zoom, GameState.cursorVisible);
        }
        HudRenderer.drawSpriteMasked(g, HudRenderer.eyeSprite, 0, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
        if (GameState.zoom == 0) {
            Grid.state = 4;
        }
        // One tile more than fit whole, so the row always spans 240 pixels. With a 50-pixel rim, 1
        // + 4 = 5 tiles are drawn at x = 240, 190, 140, 90 and 40.
        int i = 1 + 240 / HudRenderer.numberSprite.width;
        for (int j = 0; j < i; j++) {
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, 240 - j * HudRenderer.numberSprite.width, 320, 1, 40, GameState.zoom, GameState.cursorVisible);
        }

    }

    /**
     * Stage select. It draws the fill, the strips, the rim rows, the two cursor parts around the
     * selected stage (GameState.victories) and the nine stage images. Keys are read even while the
     * transition runs. The -7/-8 pair returns through step 13, and fire starts the stage through
     * step 17.
     */
    public static final void drawStageSelect(Graphics g) {
        if (GameState.zoom == 0 || !GameState.cursorVisible) {
            if (GameState.zoom != 0) {
                if (GameState.zoom > 0) {
                    GameState.zoom -= 10;
                } else {
                    GameState.zoom = 0;
                }
            }
        } else if (GameState.zoom < 160) {
            GameState.zoom += 10;
        } else {
            GameState.zoom = 0;
        }
        HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0xe9dfd5, GameState.zoom, GameState.cursorVisible);
        // stripX and stripY are indexed by strip number, so they need at least mapStrips entries.
        if (GameState.mapStrips > 0) {
            for (int i = 0; i < GameState.mapStrips; i++) {
                HudRenderer.drawSpriteMasked(g, HudRenderer.stripSprites[i], GameConstants.stripX[i], GameConstants.stripY[i], 0, 0, GameState.zoom, GameState.cursorVisible);
            }

        }
        // The top row is tiled rightwards from x = 0; the bottom row is tiled leftwards from x =
        // 240, with the extra arguments 1 and 40.
        int j = 1 + 240 / HudRenderer.numberSprite.width;
        for (int k = 0; k < j; k++) {
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, k * HudRenderer.numberSprite.width, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, 240 - k * HudRenderer.numberSprite.width, 320, 1, 40, GameState.zoom, GameState.cursorVisible);
        }

        if (GameState.openStages > 0) {
            // This cursor part is drawn before the stages, so stage images cover it. For stage 4
            // it sits at 97, 178. It moves down one pixel on alternate pairs of frames through
            // (frameCounter / 2) % 2.
            HudRenderer.drawSpriteMasked(g, HudRenderer.digitSprites[10], 28 + GameState.victories % 3 * 76 - 7, 39 + (GameState.victories / 3) * 91 + 48 + (GameState.frameCounter / 2) % 2, 0, 0, GameState.zoom, GameState.cursorVisible);
        }
        // Stages form a 3 by 3 grid at x = 28 + col * 76, y = 39 + row * 91; stage 4, for example,
        // sits at 104, 130. Indexes below openStages are drawn whole, and the rest are drawn in
        // two parts at y and y + 8.
        for (int l = 0; l < 9; l++) {
            if (l < GameState.openStages) {
                HudRenderer.drawSpriteMasked(g, HudRenderer.digitSprites[l], 28 + l % 3 * 76, 39 + (l / 3) * 91, 0, 0, GameState.zoom, GameState.cursorVisible);
            } else {
                HudRenderer.drawSpriteAligned(g, HudRenderer.digitSprites[l], 28 + l % 3 * 76, 39 + (l / 3) * 91, 0, 0, 33, 8, 0, 0, GameState.zoom, GameState.cursorVisible);
                HudRenderer.drawSpriteAligned(g, HudRenderer.digitSprites[l], 28 + l % 3 * 76, 47 + (l / 3) * 91, 0, 0, 33, 8, 0, 0, GameState.zoom, GameState.cursorVisible);
            }
        }

        if (GameState.openStages > 0) {
            // The second cursor part is drawn after the stages, so it lies on top. For stage 4 it
            // is at 107, 187, plus the same one-pixel bob.
            HudRenderer.drawSpriteMasked(g, HudRenderer.digitSprites[9], 28 + GameState.victories % 3 * 76 + 3, 39 + (GameState.victories / 3) * 91 + 57 + (GameState.frameCounter / 2) % 2, 0, 0, GameState.zoom, GameState.cursorVisible);
        }
        if (GameState.zoom == 0) {
            Grid.state = 6;
        }
        if (Grid.isPressed(-7, -8, true)) {
            GameState.aiState = 13;
            return;
        }
        // Up and down move a whole row (3) and left and right move one stage. Moves below 0 or
        // past the last unlocked stage (openStages - 1) are ignored. Left from the start of a row
        // lands on the previous row's last stage.
        if (Grid.isPressed(-1, 50, true)) {
            if (GameState.victories - 3 >= 0) {
                GameState.victories -= 3;
            }
        } else if (Grid.isPressed(-2, 56, true)) {
            if (GameState.victories + 3 < GameState.openStages) {
                GameState.victories += 3;
            }
        } else if (Grid.isPressed(-3, 52, true)) {
            if (GameState.victories - 1 >= 0) {
                GameState.victories--;
            }
        } else if (Grid.isPressed(-4, 54, true)) {
            if (GameState.victories + 1 < GameState.openStages) {
                GameState.victories++;
            }
        } else if (Grid.isPressed(-5, 53, true)) {
            // Starting needs reachedStage above 0; the fire key is consumed either way.
            if (GameState.reachedStage > 0) {
                GameState.aiState = 17;
            }
            return;
        }
    }

    /**
     * Scrolling text screen. It draws the fill and the rim rows; once zoom is 0, it handles keys,
     * sets Grid.state to 9 and draws up and down arrows from boxSprite. Leaving frees texts and
     * boxSprite and puts the main menu cursor back on row 0.
     */
    public static final void drawFingerScroll(Graphics g) {
        if (GameState.zoom == 0 || !GameState.cursorVisible) {
            if (GameState.zoom != 0) {
                if (GameState.zoom > 0) {
                    GameState.zoom -= 10;
                } else {
                    GameState.zoom = 0;
                }
            }
        } else if (GameState.zoom < 160) {
            GameState.zoom += 10;
        } else {
            GameState.zoom = 0;
        }
        HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0xe9dfd5, GameState.zoom, GameState.cursorVisible);
        int i = 1 + 240 / HudRenderer.numberSprite.width;
        for (int j = 0; j < i; j++) {
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, j * HudRenderer.numberSprite.width, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, 240 - j * HudRenderer.numberSprite.width, 320, 1, 40, GameState.zoom, GameState.cursorVisible);
        }
        if (GameState.zoom == 0) {
            if (Grid.isPressed(-7, -8, true)) {
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                GameState.texts = null;
                HudRenderer.boxSprite = null;
                HudRenderer.ballTypes[0].originX = 127;
                HudRenderer.ballTypes[0].originY = 134;
                Grid.state = 0;
                menuIndex = 0;
                GameState.aiState = 7;
                return;
            }
            // The scroll keys pass false as the third argument, unlike every other key check in
            // this class.
            if (Grid.isPressed(-1, 50, false)) {
                // Up moves 5 pixels and stops at 0; for example, a scroll of 3 goes to 0.
                if (Grid.scroll > 5) {
                    Grid.scroll -= 5;
                } else {
                    Grid.scroll = 0;
                }
            } else if (Grid.isPressed(-2, 56, false)) {
                // The limit is (texts.length + 1) * smallFontHeight - 280 + numberSprite.height.
                // With 30 lines of 14 pixels and a 20-pixel rim, that is 434 - 280 + 20 = 174.
                // Below the limit scroll grows by 5, so 170 steps to 175, and the next press sets
                // it back to 174.
                if (Grid.scroll < (GameState.texts.length * GameConstants.smallFontHeight - 320 + 40 + HudRenderer.numberSprite.height) + GameConstants.smallFontHeight) {
                    Grid.scroll += 5;
                } else {
                    Grid.scroll = (GameState.texts.length * GameConstants.smallFontHeight - 320 + 40 + HudRenderer.numberSprite.height) + GameConstants.smallFontHeight;
                }
            }
            Grid.state = 9;
            if (Grid.scroll > 0) {
                // The up arrow appears once any text has scrolled off the top. It bobs 0 to 2
                // pixels with frameCounter % 3.
                HudRenderer.drawSpriteAligned(g, HudRenderer.boxSprite, 0, 140 - GameState.frameCounter % 3, 0, 0, 9, 14, 0, 36, GameState.zoom, GameState.cursorVisible);
            }
            // This rearranges to scroll < (texts.length + 1) * smallFontHeight - 280 +
            // numberSprite.height, the same limit as the down key. So the down arrow shows exactly
            // while the down key can still move the text.
            if (GameState.texts.length * GameConstants.smallFontHeight - Grid.scroll > 280 - HudRenderer.numberSprite.height - GameConstants.smallFontHeight) {
                HudRenderer.drawSpriteAligned(g, HudRenderer.boxSprite, 0, 180 + GameState.frameCounter % 3, 0, 14, 9, 14, 0, 20, GameState.zoom, GameState.cursorVisible);
            }
        }
    }

    /**
     * Options screen with two rows chosen by GameState.unit. Row 0, cursor y 140, toggles music
     * through active. Row 1, cursor y 165, cycles amount. Keys are read only once zoom is 0.
     */
    public static final void drawOptions(Graphics g) {
        if (GameState.zoom == 0 || !GameState.cursorVisible) {
            if (GameState.zoom != 0) {
                if (GameState.zoom > 0) {
                    GameState.zoom -= 10;
                } else {
                    GameState.zoom = 0;
                }
            }
        } else if (GameState.zoom < 160) {
            GameState.zoom += 10;
        } else {
            GameState.zoom = 0;
        }
        HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0xe9dfd5, GameState.zoom, GameState.cursorVisible);
        int i = 1 + 240 / HudRenderer.numberSprite.width;
        for (int j = 0; j < i; j++) {
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, j * HudRenderer.numberSprite.width, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, 240 - j * HudRenderer.numberSprite.width, 320, 1, 40, GameState.zoom, GameState.cursorVisible);
        }

        // Grid.state is set to 2 at the end of each settled frame, so the cursor is painted only
        // after that has happened once.
        if (Grid.state == 2) {
            HudRenderer.ballTypes[0].paint(g, 1, GameState.zoom, GameState.cursorVisible);
        }
        if (GameState.zoom == 0) {
            if (Grid.isPressed(-6, 1000, true)) {
                if (GameState.unit == 0) {
                    // Turning music on plays menu.mid with -1; turning it off releases the MIDI
                    // player.
                    GameState.active = !GameState.active;
                    if (GameState.active) {
                        MidiPlayer.play("menu.mid", -1);
                    } else {
                        MidiPlayer.release();
                    }
                } else {
                    // amount cycles 0, 1, 2 and back to 0.
                    GameState.amount++;
                    if (GameState.amount > 2) {
                        GameState.amount = 0;
                    }
                }
                // Returns before Grid.state is set to 2 for this frame.
                return;
            }
            if (Grid.isPressed(-1, 50, true)) {
                HudRenderer.ballTypes[0].originY = 140;
                GameState.unit = 0;
            } else if (Grid.isPressed(-2, 56, true)) {
                HudRenderer.ballTypes[0].originY = 165;
                GameState.unit = 1;
            } else if (Grid.isPressed(-7, -8, true)) {
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                // Puts the cursor back on main menu row 0, to match menuIndex 0.
                HudRenderer.ballTypes[0].originX = 127;
                HudRenderer.ballTypes[0].originY = 134;
                Grid.state = 0;
                menuIndex = 0;
                GameState.aiState = 7;
                return;
            }
            Grid.state = 2;
        }
    }

    /**
     * Level select over the ivySprite background. Nine dots mark the levels. Up and down move the
     * selection (GameState.victories), -7/-8 returns to the main menu through step 6, and fire
     * sets up play for the selected level. Keys are read even while the transition runs.
     */
    public static final void drawLevelSelect(Graphics g) {
        if (GameState.zoom == 0 || !GameState.cursorVisible) {
            if (GameState.zoom != 0) {
                if (GameState.zoom > 0) {
                    GameState.zoom -= 10;
                } else {
                    GameState.zoom = 0;
                }
            }
        } else if (GameState.zoom < 160) {
            GameState.zoom += 10;
        } else {
            GameState.zoom = 0;
        }
        HudRenderer.drawSpriteMasked(g, HudRenderer.ivySprite, 0, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
        // Nine dots are drawn grey for all levels, red for levels 0 to reachedStage inclusive,
        // then green for the selection, in that order so later colours cover earlier ones.
        // reachedStage indexes levelDotX and levelDotY, so it must stay within those tables.
        for (int i = 0; i < 9; i++) {
            HudRenderer.fillRectMasked(g, GameConstants.levelDotX[i], GameConstants.levelDotY[i], 4, 4, 0xd2c5bb, GameState.zoom, GameState.cursorVisible);
        }

        for (int j = 0; j <= GameState.reachedStage; j++) {
            HudRenderer.fillRectMasked(g, GameConstants.levelDotX[j], GameConstants.levelDotY[j], 4, 4, 0xff0000, GameState.zoom, GameState.cursorVisible);
        }

        // The selected dot is drawn in green last, so it covers the other colours.
        HudRenderer.fillRectMasked(g, GameConstants.levelDotX[GameState.victories], GameConstants.levelDotY[GameState.victories], 4, 4, 0x05fc11, GameState.zoom, GameState.cursorVisible);
        if (Grid.isPressed(-7, -8, true)) {
            // Frees the main menu group because step 6 loads it again; step 6 also frees
            // ivySprite.
            releaseImages(1);
            GameState.cursorVisible = !GameState.cursorVisible;
            if (GameState.cursorVisible) {
                GameState.zoom = 1;
            } else {
                GameState.zoom = 160;
            }
            GameState.aiState = 6;
        } else if (Grid.isPressed(-1, 50, true)) {
            if (GameState.victories > 0) {
                GameState.victories--;
            }
        } else if (Grid.isPressed(-2, 56, true)) {
            // Selection is limited to the reached levels, 0 to reachedStage.
            if (GameState.victories < GameState.reachedStage) {
                GameState.victories++;
            }
        } else if (Grid.isPressed(-5, 53, true)) {
            // Levels 0 to 7 load their strings from s.szd, passing the level number, and set
            // hintShown. Level 8 skips both.
            if (GameState.victories < 8) {
                Grid.loader.loadStrings("s.szd", (byte) GameState.victories);
                GameState.hintShown = true;
            }
            GameState.cursorVisible = !GameState.cursorVisible;
            if (GameState.cursorVisible) {
                GameState.zoom = 1;
            } else {
                GameState.zoom = 160;
            }
            Grid.redraw = true;
            GameState.nodeCount = 0;
            GameState.replaying = false;
            // Level 5 gets placeLimit 50 and every other level gets 100.
            if (GameState.victories == 5) {
                Battle.placeLimit = 50;
            } else {
                Battle.placeLimit = 100;
            }
        }
    }

    /**
     * Main menu. Up and down choose one of five rows and fire acts on it. The screen then draws
     * the background, the title images, the row boxes and labels, the rim rows, and finally the
     * cursor animation on top.
     */
    public static final void drawMainMenu(Graphics g) {
        if (GameState.zoom == 0 || !GameState.cursorVisible) {
            if (GameState.zoom != 0) {
                if (GameState.zoom > 0) {
                    GameState.zoom -= 10;
                } else {
                    GameState.zoom = 0;
                }
            }
        } else if (GameState.zoom < 160) {
            GameState.zoom += 10;
        } else {
            GameState.zoom = 0;
        }
        // When looping is set, the menu is replaced by a two-key prompt and nothing is drawn. -6
        // opens a web page before quitting, and -7 quits directly.
        if (GameState.looping) {
            boolean visited = false;
            boolean chose = false;
            if (Grid.isPressed(-6, -6, true)) {
                visited = true;
                chose = true;
            } else if (Grid.isPressed(-7, -7, true)) {
                visited = true;
                chose = false;
            }
            if (visited) {
                if (chose) {
                    MyMIDlet.openUrl("http://wap.portal.example");
                }
                Grid.midlet.quit();
            }
            return;
        }
        if (Grid.isPressed(-1, 50, true)) {
            // Up wraps from row 0 to row 4, and the cursor moves to 134 + 32 * row, so row 4 is at
            // 262. frameGap steps down by 4, wrapping below 0 to 16.
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 4;
            }
            HudRenderer.ballTypes[0].originY = 134 + menuIndex * 32;
            HudRenderer.ballTypes[0].frameGap -= 4;
            if (HudRenderer.ballTypes[0].frameGap < 0) {
                HudRenderer.ballTypes[0].frameGap = 16;
            }
        } else if (Grid.isPressed(-2, 56, true)) {
            // Down wraps from row 4 to row 0. frameGap steps up by 4, wrapping above 16 to 0.
            menuIndex++;
            if (menuIndex > 4) {
                menuIndex = 0;
            }
            HudRenderer.ballTypes[0].originY = 134 + menuIndex * 32;
            HudRenderer.ballTypes[0].frameGap += 4;
            if (HudRenderer.ballTypes[0].frameGap > 16) {
                HudRenderer.ballTypes[0].frameGap = 0;
            }
        } else if (Grid.isPressed(-5, 53, true)) {
            // Row 0 leads to level select (step 8), row 1 to stage select (step 11), row 2 to
            // options (step 10), row 3 to the scrolling text (step 14) and row 4 quits. The order
            // of setting aiState and flipping the transition does not matter, because drawStep
            // only acts on the new step on its next call.
            switch (menuIndex) {
            case 0:
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                GameState.aiState = 8;
                break;

            case 1:
                GameState.aiState = 11;
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                break;

            case 2:
                // Options place the cursor four small characters left of centre; with 6-pixel
                // characters, for example, originX is 96.
                HudRenderer.ballTypes[0].originX = 120 - GameConstants.smallCharWidth * 4;
                HudRenderer.ballTypes[0].originY = 140;
                GameState.unit = 0;
                GameState.aiState = 10;
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                break;

            case 3:
                GameState.aiState = 14;
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                break;

            case 4:
                Grid.midlet.quit();
                break;
            }
        }
        // With 30 or more strips, only the first 30 are drawn as the background. With fewer, the
        // menu uses fontSprite and shieldSprite instead.
        if (GameState.mapStrips >= 30) {
            for (int i = 0; i < 30; i++) {
                HudRenderer.drawSpriteMasked(g, HudRenderer.stripSprites[i], GameConstants.stripX[i], GameConstants.stripY[i], 0, 0, GameState.zoom, GameState.cursorVisible);
            }

        } else {
            HudRenderer.drawSpriteMasked(g, HudRenderer.fontSprite, 0, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
            HudRenderer.drawSpriteMasked(g, HudRenderer.shieldSprite, 39, 49, 0, 0, GameState.zoom, GameState.cursorVisible);
        }
        HudRenderer.drawSpriteMasked(g, HudRenderer.zoneSprite, 12, 22, 0, 0, GameState.zoom, GameState.cursorVisible);
        HudRenderer.drawSpriteMasked(g, HudRenderer.fxSprite, 32, 100, 0, 0, GameState.zoom, GameState.cursorVisible);
        for (int j = 0; j < 5; j++) {
            // Row j has its box at y 131 + 32j and its label band at y 139 + 32j. For example, j =
            // 2 puts the box at 195 and draws label band 22 to 33 at 203.
            HudRenderer.drawSpriteAligned(g, HudRenderer.lifeSprite, 121, 131 + 32 * j, 0, 0, 104, 24, 0, 0, GameState.zoom, GameState.cursorVisible);
            HudRenderer.drawSpriteAligned(g, HudRenderer.arrowSprite, 144, 139 + 32 * j, 0, j * 11, HudRenderer.arrowSprite.width, 11, 0, 0, GameState.zoom, GameState.cursorVisible);
        }

        int k = 1 + 240 / HudRenderer.numberSprite.width;
        for (int l = 0; l < k; l++) {
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, l * HudRenderer.numberSprite.width, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, 240 - l * HudRenderer.numberSprite.width, 320, 1, 40, GameState.zoom, GameState.cursorVisible);
        }

        // Painted last so the animated cursor lies over the rows.
        HudRenderer.ballTypes[0].paint(g, 1, GameState.zoom, GameState.cursorVisible);
    }
}
