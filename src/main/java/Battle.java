/*
 * Runs one stage of a chain game played on two rows of moving cards, the own chain and the enemy
 * chain. Each call of update draws one frame. It shows a purchase prompt until activeSide becomes
 * 1. Otherwise, while GameState.nodeCount is 0, it loads images one step per call, with battle
 * step 1 calling reset, and then draws the dialog (while GameState.hintShown is set) or the battle
 * through drawBattle. drawBattle steps the zoom fade and runs whichever panel flag is set, or the
 * battle itself: chain movement, drawAttack, item effects and the rolling score. GameState.side
 * picks the chain that getActiveCard, getActiveCount, removeCard and spawnBurst work on, so it
 * must be set before they run.
 */
import javax.microedition.lcdui.Graphics;

public class Battle {
    /**
     * Cards of the own chain sit in slots 0 to ownCount - 1. reset allocates 300 slots and seeds
     * slot 0, and addCard appends after the last used slot.
     */
    static Actor[] ownCards = null;
    /**
     * Stays null below stage 4, because reset only allocates it when victories is above 3. The
     * chain loops in drawBattle, restartChains and stopChains test it for null before reading
     * enemyCount.
     */
    static Actor[] enemyCards = null;
    static int ownCount = 0;
    /**
     * reset sets this to 1 even when no enemy chain is created, which is why code pairs it with a
     * null test on enemyCards.
     */
    static int enemyCount = 1;
    /**
     * Advanced once per battle frame and wrapped back to 0 once it passes 10000.
     */
    static int ticks = 0;
    public static int[] cardTypes = null;
    public static int cardTypeCount = 0;
    /**
     * Battle's own score, cleared by reset. drawAttack counts removals in GameState.score instead.
     */
    public static int score = 0;
    public static boolean musicOn = false;
    public static int frameCounter = 0;
    /**
     * Index recorded for the first gap found while walking a chain from its tail, with -1 meaning
     * no gap. drawBattle clears it every battle frame; reset sets it to 0.
     */
    public static int dangerIndex = 0;
    /**
     * drawBattle tests the five panel flags in the order panelOpen, finalOpen, pauseOpen,
     * fingerOpen, menuOpen, and handles only the first one set in a frame. The chains are moved
     * and drawn only when none is set.
     */
    public static boolean panelOpen = false;
    public static boolean finalOpen = false;
    public static boolean menuOpen = false;
    public static boolean pauseOpen = false;
    public static boolean fingerOpen = false;
    public static int attackTimer = 0;
    /**
     * Counts cards appended by addCard on both chains together. drawBattle stops appending once it
     * reaches placeLimit.
     */
    public static int placedCount = 0;
    /**
     * reset leaves this alone, so its value carries across reloads. It grows by 10 on each replay,
     * and becomes 50 on reaching stage 5 and 100 on reaching any other stage.
     */
    public static int placeLimit = 100;
    /**
     * Menu row from 0 to 3, wrapping both ways. On confirm, 1 toggles music, 2 opens the finger
     * text, and 0 or 3 close the menu. Once it has closed, 0 returns to the battle and 3 leaves
     * through aiState 6. drawDialog reads it as well, leaving through aiState 2 for any value but
     * 0.
     */
    public static int menuChoice = 0;
    /**
     * Set when an attack starts and cleared when drawAttack ends it. While it is set, the screen
     * is filled instead of drawn from tipSprite and the pause test is skipped.
     */
    public static boolean battleActive = false;
    public static int hitCount = 0;
    /**
     * Attack animation step. In every form but 0 it rises once every fifth value of
     * GameState.frameCounter, and the strike happens when it reaches 2.
     */
    public static int animFrame = 0;
    public static int specialUsed = 0;
    /**
     * Index of the current attack target on the chain held in GameState.side, with -1 meaning
     * none. drawAttack picks a new target whenever it is negative.
     */
    public static int targetIndex = -1;
    public static int spareCount = 0;
    /**
     * 0 until a purchase succeeds in update, then 1, which keeps the purchase prompt from showing
     * again.
     */
    public static int activeSide = 0;
    static int chainCount = 0;

    /**
     * Prepares a new battle for stage GameState.victories. It clears counters, flags and the skin
     * tally, places the puzzle center, loads the stage's track tables and seeds each chain with
     * one moving card. update calls it at battle loading step 1, after step 0 has released the
     * previous images.
     */
    public static final void reset() {
        // The same two puzzle calls run again when a stage advances or a result panel closes.
        Grid.puzzle.computeTrajectory();
        Grid.puzzle.splitScore();
        PuzzleScreen.reset();
        // One, matching the single seed card created further down; enemyCount is 1 as well,
        // whether or not an enemy chain follows.
        ownCount = 1;
        ticks = 0;
        enemyCount = 1;
        cardTypes = null;
        GameState.cardTypeCount = 4;
        cardTypeCount = 0;
        // -1 makes the first attack pick a fresh target.
        targetIndex = -1;
        score = 0;
        placedCount = 0;
        // Base shot speed. Item effect 2 raises it to 30 for its duration and then restores 20.
        GameState.shotSpeed = 20;
        // Items placed so far; the item roll in drawBattle stops at 4.
        GameState.itemCount = 0;
        battleActive = false;
        hitCount = 0;
        attackTimer = 0;
        menuChoice = 0;
        // Mode 0 matches the empty energy that battle loading sets up.
        FrameAnimator.mode = 0;
        musicOn = false;
        menuOpen = false;
        pauseOpen = false;
        fingerOpen = false;
        menuChoice = 0;
        frameCounter = 0;
        // Five skin slots. actionCounts holds how many cards of each skin were registered and
        // xQueue holds the skin, with -1 marking an empty slot. countCardType finds the end of the
        // list through GameState.cardTypeCount, not through the -1.
        for (int i = 0; i < 5; i++) {
            GameState.actionCounts[i] = 0;
            GameState.xQueue[i] = -1;
        }
        // From here the tally is empty, so the first seed card below takes slot 0.
        GameState.cardTypeCount = 0;
        dangerIndex = 0;
        panelOpen = false;
        // One point to spend in the result panel. The value also selects the digit cell drawn at
        // the top left of every battle frame.
        GameState.upgradePoints = 1;
        finalOpen = false;
        // Each stage from 0 to 8 has its own puzzle center; any other value keeps the center set
        // for the previous stage.
        switch (GameState.victories) {
            case 0:
                PuzzleScreen.centerX = 101;
                PuzzleScreen.centerY = 138;
                break;
            case 1:
                PuzzleScreen.centerX = 124;
                PuzzleScreen.centerY = 211;
                break;
            case 2:
                PuzzleScreen.centerX = 130;
                PuzzleScreen.centerY = 197;
                break;
            case 3:
                PuzzleScreen.centerX = 142;
                PuzzleScreen.centerY = 125;
                break;
            case 4:
                PuzzleScreen.centerX = 120;
                PuzzleScreen.centerY = 160;
                break;
            case 5:
                PuzzleScreen.centerX = 120;
                PuzzleScreen.centerY = 229;
                break;
            case 6:
                PuzzleScreen.centerX = 120;
                PuzzleScreen.centerY = 160;
                break;
            case 7:
                PuzzleScreen.centerX = 120;
                PuzzleScreen.centerY = 160;
                break;
            case 8:
                PuzzleScreen.centerX = 120;
                PuzzleScreen.centerY = 160;
                break;
        }
        // Both tables are cleared first, so the enemy table stays null on stages that load only
        // one.
        GameState.ownTrack = null;
        GameState.ownTrackEnd = 0;
        GameState.enemyTrack = null;
        GameState.enemyTrackEnd = 0;
        // Tables hold three values per entry, so ownTrackEnd and enemyTrackEnd end up as the last
        // entry index: a 300-value table gives 99. Below stage 4 one file is read; from stage 4 on,
        // a "1" and a "2" file are read.
        if (GameState.victories < 4) {
            GameState.ownTrack = Grid.loader.readIntTable(new StringBuffer().append("/m").append(GameState.victories).append(".data").toString());
            GameState.ownTrackEnd = (GameState.ownTrack.length / 3) - 1;
        } else {
            GameState.ownTrack = Grid.loader.readIntTable(new StringBuffer().append("/m").append(GameState.victories).append("1.data").toString());
            GameState.ownTrackEnd = (GameState.ownTrack.length / 3) - 1;
            GameState.enemyTrack = Grid.loader.readIntTable(new StringBuffer().append("/m").append(GameState.victories).append("2.data").toString());
            GameState.enemyTrackEnd = (GameState.enemyTrack.length / 3) - 1;
        }
        // Dropping the old arrays before System.gc lets their cards be reclaimed before two new
        // 300-slot arrays are allocated.
        if (ownCards != null) {
            ownCards = null;
        }
        if (enemyCards != null) {
            enemyCards = null;
        }
        System.gc();
        // 300 is the fixed capacity; addCard refuses to append at that count.
        ownCards = new Actor[300];
        ownCards[0] = new Actor();
        ownCards[0].reset();
        // The seed starts moving at the current moveInterval, the same interval drawBattle passes
        // to addCard for later cards.
        ownCards[0].setMoving(GameState.moveInterval);
        // Registers the seed's skin in the tally, as addCard does when its second argument is 0.
        Battle.countCardType(ownCards[0].skin);
        // The enemy chain exists only from stage 4 on, the same stages that load a second track
        // table.
        if (GameState.victories > 3) {
            enemyCards = new Actor[300];
            enemyCards[0] = new Actor();
            enemyCards[0].reset();
            enemyCards[0].setMoving(GameState.moveInterval);
            Battle.countCardType(enemyCards[0].skin);
        }
        // GameState.active is the music switch that menu row 1 toggles.
        if (GameState.active) {
            MidiPlayer.play("game.mid", -1);
        }
    }

    /**
     * Drops groups of HudRenderer sprite references and runs System.gc so their memory can be
     * reclaimed before new images load. Group 0 covers the sprites assigned by the battle loading
     * steps, among others. Group 2 is the ivy sprite. Any other value, 1 in update, covers the
     * sprites the dialog loading steps assign. The result is always false.
     */
    public static final boolean releaseImages(int i) {
        switch (i) {
            case 0:
                HudRenderer.ringSprite = null;
                HudRenderer.logoSprite = null;
                HudRenderer.ballSprite = null;
                HudRenderer.itemSprite = null;
                HudRenderer.launcherSprite = null;
                HudRenderer.blastSprite = null;
                HudRenderer.numberSprite = null;
                HudRenderer.tipSprite = null;
                HudRenderer.doorSprite = null;
                HudRenderer.hatSprite = null;
                HudRenderer.flagSprite = null;
                HudRenderer.cloudSprite = null;
                HudRenderer.iconSprite = null;
                HudRenderer.edgeSprite = null;
                HudRenderer.ballTypes = null;
                HudRenderer.tileTypes = null;
                HudRenderer.frameSprite = null;
                HudRenderer.fontSprite = null;
                HudRenderer.stripSprites = null;
                break;
            case 2:
                HudRenderer.ivySprite = null;
                break;
            default:
                HudRenderer.eyeSprite = null;
                HudRenderer.ringSprite = null;
                HudRenderer.petalSprite = null;
                HudRenderer.gearSprite = null;
                HudRenderer.numberSprite = null;
                break;
        }
        System.gc();
        return false;
    }

    /**
     * Draws one frame and returns a flag to its caller. It returns true from the purchase prompt
     * except after a failed purchase, true from the dialog path and false from the battle path.
     * The path is chosen from activeSide, GameState.hintShown and GameState.victories. Both the
     * dialog path and the battle path load their images one step per call while
     * GameState.nodeCount is 0.
     */
    public static final boolean update(Graphics g) {
        // purchase prompt shown until the game has been bought
        if (activeSide == 0 && !GameState.hintShown && GameState.victories > -1) {
            // Blanks the whole 240 by 320 screen behind the prompt.
            HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0, 0, true);
            Grid.screenMode = 11;
            // On the confirm key the purchase is requested. Success switches activeSide to 1,
            // refreshes the puzzle items, clears the message lines and shows priceNotice, so the
            // next call takes the dialog or battle path.
            if (Grid.isPressed(-6, 1000, true)) {
                if (MyMIDlet.requestPurchase()) {
                    activeSide = 1;
                    Grid.puzzle.refreshItems();
                    Grid.screenMode = 0;
                    GameState.stepCount = 0;
                    for (int i = 0; i < GameState.messages.length; i++) {
                        GameState.messages[i] = "";
                    }
                    Grid.message = Grid.priceNotice;
                    System.gc();
                    return true;
                }
                // A failed purchase leaves activeSide at 0, so the prompt stays up and can be
                // tried again; the message lines are cleared as on success.
                Grid.message = "购买失败请重试";
                GameState.stepCount = 0;
                for (int i2 = 0; i2 < GameState.messages.length; i2++) {
                    GameState.messages[i2] = "";
                }
                System.gc();
                return false;
            }
            // The other key declines. It flips cursorVisible to start a fade and hands control on
            // through aiState 6. zoom starts at 1 when the cursor becomes visible and at 160 when
            // it is hidden, the two starting points the fade step expects.
            if (Grid.isPressed(-7, -8, true)) {
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                Grid.busy = false;
                GameState.aiState = 6;
                Grid.screenMode = 0;
                GameState.stepCount = 0;
                for (int i3 = 0; i3 < GameState.messages.length; i3++) {
                    GameState.messages[i3] = "";
                }
                Grid.message = null;
                return true;
            }
            return true;
        } else if (GameState.hintShown) {
            // Same fade step as at the top of drawBattle: 160 falls to 0 in 16 frames, while 1
            // climbs 11, 21 and so on to 161 and then snaps to 0.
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
            // Dialog loading runs one step per call, so no single frame does all the work. Step 0
            // frees the battle group, 1 the ivy sprite and 2 a group in GameScreens. Step 3 resets
            // the dialog counters and loads the background, and steps 4 to 7 load the rest. The
            // spinner is drawn on every step; after step 25 nodeCount becomes 2 and the dialog is
            // drawn instead.
            if (GameState.nodeCount == 0) {
                switch (GameState.indexLast) {
                    case 0:
                        releaseImages(0);
                        break;
                    case 1:
                        releaseImages(2);
                        break;
                    case 2:
                        GameScreens.releaseImages(1);
                        break;
                    case 3:
                        // The dialog opens from an empty frame on its first line, in the quiet
                        // phase where yieldCount grows toward 8.
                        GameState.lineIndex = 0;
                        GameState.stepCount = 0;
                        GameState.quiet = true;
                        GameState.yieldCount = 0;
                        HudRenderer.eyeSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageDialogCloud", g));
                        break;
                    case 4:
                        HudRenderer.ringSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageDialogBigMap", g));
                        break;
                    case 5:
                        HudRenderer.petalSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageDialogFather", g));
                        break;
                    case 6:
                        HudRenderer.gearSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageDialogSon", g));
                        break;
                    case 7:
                        HudRenderer.numberSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageBigMapRim3", g));
                        break;
                }
                GameState.indexLast++;
                Spinner.render(g);
                if (GameState.indexLast > 25) {
                    GameState.indexLast = 0;
                    GameState.nodeCount = 2;
                }
            } else if (GameState.nodeCount == 2) {
                // Once loading is done, each call draws the background, the dialog and a row of
                // rim tiles along the bottom edge, all through the current fade.
                HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0, GameState.zoom, GameState.cursorVisible);
                HudRenderer.drawSpriteMasked(g, HudRenderer.eyeSprite, 0, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
                drawDialog(g);
                // Enough tiles to span 240 px with one to spare: a 50 px wide tile gives 1 + 4 = 5
                // tiles.
                int width = 1 + (240 / HudRenderer.numberSprite.width);
                for (int i4 = 0; i4 < width; i4++) {
                    HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, 240 - (HudRenderer.numberSprite.width * i4), 320, 1, 40, GameState.zoom, GameState.cursorVisible);
                }
            }
            return true;
        } else {
            // Battle loading. Step 0 frees every group and step 1 runs reset. Steps 2 to 22 each
            // load one image or set one value, and steps 23 to 25 only draw the spinner. After
            // step 25 nodeCount becomes 2 and drawBattle takes over. Because reset runs here,
            // setting nodeCount back to 0 reloads the whole battle.
            if (GameState.nodeCount == 0) {
                switch (GameState.indexLast) {
                    case 0:
                        releaseImages(0);
                        releaseImages(1);
                        releaseImages(2);
                        GameScreens.releaseImages(1);
                        break;
                    case 1:
                        reset();
                        break;
                    case 2:
                        HudRenderer.ringSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageDialogBigMap", g));
                        break;
                    case 3:
                        HudRenderer.ballSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageBall1", g));
                        break;
                    case 4:
                        HudRenderer.logoSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageStringOKEXIT", g));
                        break;
                    case 5:
                        HudRenderer.itemSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageBallItem", g));
                        break;
                    case 6:
                        HudRenderer.launcherSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageCaput", g));
                        break;
                    case 7:
                        HudRenderer.blastSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageBallBlast", g));
                        break;
                    case 8:
                        // The rim image is picked at random from a numbered set on every load.
                        HudRenderer.numberSprite = new IndexedBitmap(HudRenderer.loadPnz(new StringBuffer().append("ImageBigMapRim").append(RandomUtil.randomRange(1, 9)).toString(), g));
                        break;
                    case 9:
                        // The channel and name images are chosen per stage by victories.
                        HudRenderer.tipSprite = new IndexedBitmap(HudRenderer.loadPnz(new StringBuffer().append("ImageGameChannels").append(GameState.victories).toString(), g));
                        break;
                    case 10:
                        HudRenderer.doorSprite = new IndexedBitmap(HudRenderer.loadPnz(new StringBuffer().append("ImageGameBigNameB").append(GameState.victories).toString(), g));
                        break;
                    case 11:
                        HudRenderer.frameSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageFigureBig", g));
                        break;
                    case 12:
                        HudRenderer.hatSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageFigureSmail", g));
                        break;
                    case 13:
                        HudRenderer.flagSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageItemMax", g));
                        break;
                    case 14:
                        HudRenderer.cloudSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageCucurbit", g));
                        break;
                    case 15:
                        HudRenderer.iconSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageCucurbitMax", g));
                        break;
                    case 16:
                        HudRenderer.edgeSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageCucurbitAdd", g));
                        break;
                    case 17:
                        // The array is created here and filled in steps 18 and 20. Steps 19 and 21
                        // read the animation made one step earlier, so the steps must keep this
                        // order.
                        HudRenderer.ballTypes = new Animation[2];
                        break;
                    case 18:
                        HudRenderer.ballTypes[0] = new Animation(HudRenderer.loadPnz("ImageMenuStringMenu", g));
                        break;
                    case 19:
                        // The origin is 237 and 317 minus the frame size; a 40 by 20 label gets
                        // 197, 297.
                        HudRenderer.ballTypes[0].originX = 237 - HudRenderer.ballTypes[0].frames.width;
                        HudRenderer.ballTypes[0].originY = 317 - HudRenderer.ballTypes[0].frames.height;
                        break;
                    case 20:
                        HudRenderer.ballTypes[1] = new Animation(HudRenderer.loadPnz("ImageMenuChoice", g));
                        break;
                    case 21:
                        // Starts the menu cursor at row 0; the menu moves it down by 5 +
                        // smallFontHeight per row.
                        HudRenderer.ballTypes[1].originX = ((120 - (GameConstants.smallCharWidth * 2)) - 15);
                        HudRenderer.ballTypes[1].originY = ((128 - GameConstants.smallFontHeight) + (GameConstants.smallFontHeight / 3));
                        break;
                    case 22:
                        HudRenderer.ballTypes[1].lastFrame = 3;
                        HudRenderer.ballTypes[1].frameDelay = 2;
                        HudRenderer.ballTypes[1].frameSize = 15;
                        HudRenderer.ballTypes[1].animated = true;
                        // Twenty effect slots, filled by spawnBurst and drawn on each battle
                        // frame.
                        HudRenderer.tileTypes = new Effect[20];
                        // Clears the preview points, energy and attack form, so every load starts
                        // with empty energy and the first attack form.
                        for (int i5 = 0; i5 < 100; i5++) {
                            GameState.positionsX[i5] = 0;
                            GameState.positionsY[i5] = 0;
                        }
                        GameState.previewCount = 0;
                        for (int i6 = 0; i6 < 3; i6++) {
                            GameState.attackEnergy[i6] = 0;
                        }
                        GameState.attackForm = 0;
                        break;
                }
                GameState.indexLast++;
                Spinner.render(g);
                if (GameState.indexLast > 25) {
                    GameState.indexLast = 0;
                    GameState.nodeCount = 2;
                }
            } else if (GameState.nodeCount != 1) {
                drawBattle(g);
            }
            return false;
        }
    }

    /**
     * Draws the dialog frame at size yieldCount and runs its open and close phases. While quiet is
     * set, yieldCount grows by one per call up to 8, and then the two portraits are shown. Once
     * quiet is false, yieldCount shrinks back to 0, and then menuChoice decides what follows: 0
     * clears menuOpen and any other value leaves through aiState 2.
     */
    public static final void drawDialog(Graphics g) {
        HudRenderer.drawFrame(g, GameState.yieldCount, 25);
        if (GameState.quiet) {
            if (GameState.yieldCount < 8) {
                GameState.yieldCount++;
                return;
            }
            // screenMode 5 while the portraits are shown.
            Grid.screenMode = 5;
            // The parity of lineIndex picks which portrait animates. (stepCount >> 1) % 2 changes
            // frame every two steps: steps 0 and 1 show frame 0, steps 2 and 3 show frame 1.
            if (GameState.lineIndex % 2 == 0) {
                HudRenderer.drawSpriteAligned(g, HudRenderer.petalSprite, 15, 111, (((GameState.stepCount >> 1) % 2) * 111) + 0, 0, 111, 111, 0, 36, 0, true);
                HudRenderer.drawSpriteAligned(g, HudRenderer.gearSprite, 219, 303, 0, 0, 67, 92, 0, 40, 0, true);
                return;
            }
            HudRenderer.drawSpriteAligned(g, HudRenderer.petalSprite, 15, 111, 0, 0, 111, 111, 0, 36, 0, true);
            HudRenderer.drawSpriteAligned(g, HudRenderer.gearSprite, 219, 303, (((GameState.stepCount >> 1) % 2) * 67) + 0, 0, 67, 92, 0, 40, 0, true);
        } else if (GameState.yieldCount > 0) {
            GameState.yieldCount--;
        } else {
            switch (menuChoice) {
                case 0:
                    menuOpen = false;
                    return;
                default:
                    GameState.cursorVisible = true;
                    GameState.zoom = 1;
                    Grid.busy = false;
                    GameState.aiState = 2;
                    return;
            }
        }
    }

    /**
     * Draws one battle frame. It steps the zoom fade and draws the background. It then handles the
     * first open panel (intro, result, form choice, finger text or menu), or with none open it
     * reads the start keys, moves and draws both chains, appends cards, runs the attack and the
     * item effect, and draws the effects. Paths that do not return early finish with the rim
     * strips, the stage name, the menu label, the rolling score and the points cell.
     */
    public static final void drawBattle(Graphics g) {
        // Fade step. With cursorVisible set and zoom nonzero, zoom climbs by 10 from 1 to 161 and
        // then becomes 0; otherwise a nonzero zoom falls by 10, so 160 reaches 0 in 16 frames.
        // zoom 0 means no fade, and the battle keys below are read only then.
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
        // While an attack runs, the screen is filled rather than drawn from the stage background.
        if (battleActive) {
            HudRenderer.fillRectMasked(g, 0, 0, 240, 320, 0, 0, true);
        } else {
            HudRenderer.drawSpriteMasked(g, HudRenderer.tipSprite, 0, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
        }
        // Cleared every frame so the chain loops below rebuild it. -1 means no gap; when
        // chainStep is above 0, every card then draws with first argument 0, since every index is
        // above -1.
        dangerIndex = -1;
        // Stage intro panel. The score digits are cleared on every frame while it is open. After
        // it closes, replaying reloads the battle, a stage other than 8 loads its text and
        // switches to the story dialog, and stage 8 reloads.
        if (panelOpen) {
            GameState.pendingScore = 0;
            for (int i = 0; i < 6; i++) {
                GameState.scoreDigits[i] = 0;
                GameState.pendingDigits[i] = 0;
            }
            // The frame grows in the quiet phase up to yieldCount 8 and shrinks when quiet is
            // cleared, the pattern every panel below follows.
            HudRenderer.drawFrame(g, GameState.yieldCount, 0);
            if (GameState.quiet) {
                if (GameState.yieldCount < 8) {
                    GameState.yieldCount++;
                } else {
                    // With the frame open, the first key only starts the closing phase, while the
                    // second flips the fade and leaves through aiState 6 at once.
                    Grid.screenMode = 8;
                    if (Grid.isPressed(-6, 1000, true)) {
                        Grid.screenMode = 0;
                        GameState.quiet = false;
                    } else if (Grid.isPressed(-7, 1000, true)) {
                        Grid.screenMode = 0;
                        GameState.cursorVisible = !GameState.cursorVisible;
                        if (GameState.cursorVisible) {
                            GameState.zoom = 1;
                        } else {
                            GameState.zoom = 160;
                        }
                        Grid.busy = false;
                        GameState.aiState = 6;
                    }
                }
            } else if (GameState.yieldCount > 0) {
                GameState.yieldCount--;
            } else if (GameState.replaying) {
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                GameState.nodeCount = 0;
                return;
            } else if (GameState.victories != 8) {
                // The stage text is loaded before hintShown is set, so the dialog path has its
                // lines ready.
                Grid.loader.loadStrings("s.szd", (byte) GameState.victories);
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                GameState.nodeCount = 0;
                GameState.hintShown = true;
                return;
            } else {
                GameState.cursorVisible = !GameState.cursorVisible;
                if (GameState.cursorVisible) {
                    GameState.zoom = 1;
                } else {
                    GameState.zoom = 160;
                }
                GameState.nodeCount = 0;
                return;
            }
        } else if (finalOpen) {
            // The result panel has two phases. While upgradePoints is above 0, each confirm spends
            // one point on the stat chosen by attackForm (0..2, wrapping), i.e.
            // attackLevels[attackForm]. At 0 the panel closes and reopens in its 0-point form.
            if (GameState.upgradePoints != 0) {
                HudRenderer.drawFrame(g, GameState.yieldCount, 0);
                if (GameState.quiet) {
                    if (GameState.yieldCount < 8) {
                        GameState.yieldCount++;
                        return;
                    }
                    // The points left are drawn first, then three stat icons at x 45, 105 and 165,
                    // with each level drawn 30 px to the right of its icon.
                    HudRenderer.drawNumberString(g, HudRenderer.frameSprite, new StringBuffer().append("").append(GameState.upgradePoints).toString(), 9, 14, 36, 105, 0, 40, 0, true);
                    Grid.screenMode = 10;
                    HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, 45, 150, 0, 0, 30, 45, 0, 36, 0, true);
                    HudRenderer.drawNumberString(g, HudRenderer.frameSprite, new StringBuffer().append("").append(GameState.attackLevels[0]).toString(), 9, 14, 75, 150, 0, 36, 0, true);
                    HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, 105, 150, 0, 45, 30, 30, 0, 36, 0, true);
                    HudRenderer.drawNumberString(g, HudRenderer.frameSprite, new StringBuffer().append("").append(GameState.attackLevels[1]).toString(), 9, 14, 135, 150, 0, 36, 0, true);
                    HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, 165, 150, 0, 75, 30, 48, 0, 36, 0, true);
                    HudRenderer.drawNumberString(g, HudRenderer.frameSprite, new StringBuffer().append("").append(GameState.attackLevels[2]).toString(), 9, 14, 195, 150, 0, 36, 0, true);
                    // The selection box moves 60 px per form: form 2 puts it at x 165 over the
                    // third icon.
                    HudRenderer.drawRectBorder(g, 45 + (GameState.attackForm * 60), 101, 30, 49, 0, 0, true);
                    HudRenderer.drawSpriteAligned(g, HudRenderer.logoSprite, 32, 215, 0, 0, 34, 14, 0, 36, 0, true);
                    if (Grid.isPressed(-3, 52, true)) {
                        GameState.attackForm--;
                        if (GameState.attackForm < 0) {
                            GameState.attackForm = 2;
                        }
                        // FrameAnimator.mode follows full energy: it is 1 while attackEnergy[0] is
                        // at least 30.
                        if (isEnergyFull()) {
                            FrameAnimator.mode = 1;
                        } else {
                            FrameAnimator.mode = 0;
                        }
                    } else if (Grid.isPressed(-4, 54, true)) {
                        GameState.attackForm++;
                        if (GameState.attackForm > 2) {
                            GameState.attackForm = 0;
                        }
                        if (isEnergyFull()) {
                            FrameAnimator.mode = 1;
                        } else {
                            FrameAnimator.mode = 0;
                        }
                    } else if (Grid.isPressed(-6, 1000, true)) {
                        GameState.attackLevels[GameState.attackForm]++;
                        // The last point closes the panel, which then sets upgradePoints to 0.
                        if (GameState.upgradePoints == 1) {
                            GameState.quiet = false;
                            Grid.screenMode = 0;
                            return;
                        }
                        GameState.upgradePoints--;
                        return;
                    } else {
                        return;
                    }
                } else if (GameState.yieldCount <= 0) {
                    Grid.screenMode = 0;
                    GameState.quiet = true;
                    GameState.yieldCount = 0;
                    GameState.upgradePoints = 0;
                    return;
                } else {
                    GameState.yieldCount--;
                    Grid.screenMode = 0;
                    return;
                }
            } else {
                HudRenderer.drawFrame(g, GameState.yieldCount, 0);
                if (GameState.quiet) {
                    if (GameState.yieldCount < 8) {
                        GameState.yieldCount++;
                    } else {
                        // screenMode 7 while the 0-point panel waits for its confirm key.
                        Grid.screenMode = 7;
                        if (Grid.isPressed(-6, 1000, true)) {
                            Grid.screenMode = 0;
                            GameState.quiet = false;
                        }
                    }
                } else if (GameState.yieldCount <= 0) {
                    // After the results, replaying repeats the stage: placeLimit grows by 10, the
                    // battle reloads, mapStrips grows toward victories * 3 + 3 (15 at stage 4) or
                    // toward 30 at stage 8. Otherwise a stage below 7 advances, stage 7 loads text
                    // set 11 and ends with aiState 4, and stage 8 ends with aiState 6.
                    if (GameState.replaying) {
                        placeLimit += 10;
                        GameState.nodeCount = 0;
                        // At stage 2 the limit is 9, so mapStrips 7 becomes 8. At stage 8 the
                        // first test allows up to 27, and the second carries it on to 30.
                        if (GameState.mapStrips < (GameState.victories * 3) + 3) {
                            GameState.mapStrips++;
                        } else if (GameState.victories == 8 && GameState.mapStrips < 30) {
                            GameState.mapStrips++;
                        }
                    } else if (GameState.victories < 7) {
                        // reachedStage and openStages follow the new stage.
                        GameState.victories++;
                        GameState.reachedStage = GameState.victories;
                        GameState.openStages = GameState.reachedStage;
                        Grid.puzzle.computeTrajectory();
                        Grid.puzzle.splitScore();
                        // placeLimit is set here rather than in reset, so the value survives the
                        // reload that follows.
                        if (GameState.victories == 5) {
                            placeLimit = 50;
                        } else {
                            placeLimit = 100;
                        }
                        // Loads the new stage's text and sets hintShown, so the dialog path runs
                        // before the next battle.
                        Grid.loader.loadStrings("s.szd", (byte) GameState.victories);
                        GameState.cursorVisible = !GameState.cursorVisible;
                        if (GameState.cursorVisible) {
                            GameState.zoom = 1;
                        } else {
                            GameState.zoom = 160;
                        }
                        GameState.nodeCount = 0;
                        if (GameState.victories < 8) {
                            GameState.hintShown = true;
                            return;
                        }
                        return;
                    } else {
                        // victories is 7 or more here. The stage 8 ending also opens stage 9
                        // through openStages.
                        if (GameState.victories != 8) {
                            Grid.loader.loadStrings("s.szd", (byte) 11);
                            GameState.reachedStage = 8;
                            GameState.openStages = GameState.reachedStage;
                            GameState.cursorVisible = !GameState.cursorVisible;
                            if (GameState.cursorVisible) {
                                GameState.zoom = 1;
                            } else {
                                GameState.zoom = 160;
                            }
                            Grid.busy = false;
                            GameState.aiState = 4;
                        } else {
                            GameState.cursorVisible = !GameState.cursorVisible;
                            if (GameState.cursorVisible) {
                                GameState.zoom = 1;
                            } else {
                                GameState.zoom = 160;
                            }
                            GameState.openStages = 9;
                            Grid.busy = false;
                            GameState.aiState = 6;
                        }
                    }
                    // Runs after a replay and after the stage 7 and 8 endings; the advancing
                    // branch has already made these calls and returned.
                    Grid.puzzle.computeTrajectory();
                    Grid.puzzle.splitScore();
                    return;
                } else {
                    GameState.yieldCount--;
                }
            }
        } else {
            // Pause panel. Two keys cycle attackForm 0..2, and
            // FrameAnimator.mode tracks full energy. One exit clears jumpCount; the other sets it
            // to 42, so the start test further down fires on the next frame.
            if (pauseOpen) {
                HudRenderer.drawFrame(g, GameState.yieldCount, 0);
                if (GameState.quiet) {
                    if (GameState.yieldCount < 8) {
                        GameState.yieldCount++;
                        return;
                    }
                    HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, 45, 150, 0, 0, 30, 45, 0, 36, 0, true);
                    HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, 105, 150, 0, 45, 30, 30, 0, 36, 0, true);
                    HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, 165, 150, 0, 75, 30, 48, 0, 36, 0, true);
                    HudRenderer.drawNumberString(g, HudRenderer.frameSprite, new StringBuffer().append("").append(GameState.attackLevels[0]).toString(), 9, 14, 60, 160, 0, 3, 0, true);
                    HudRenderer.drawNumberString(g, HudRenderer.frameSprite, new StringBuffer().append("").append(GameState.attackLevels[1]).toString(), 9, 14, 120, 160, 0, 3, 0, true);
                    HudRenderer.drawNumberString(g, HudRenderer.frameSprite, new StringBuffer().append("").append(GameState.attackLevels[2]).toString(), 9, 14, 180, 160, 0, 3, 0, true);
                    // The box here is 69 px tall, against 49 in the result panel, reaching down
                    // over the levels drawn at y 160.
                    HudRenderer.drawRectBorder(g, 45 + (GameState.attackForm * 60), 101, 30, 69, 0, 0, true);
                    HudRenderer.drawSpriteAligned(g, HudRenderer.logoSprite, 208, 215, 34, 0, 34, 14, 0, 40, 0, true);
                    HudRenderer.drawSpriteAligned(g, HudRenderer.logoSprite, 32, 215, 0, 0, 34, 14, 0, 36, 0, true);
                    if (Grid.isPressed(-3, 52, true)) {
                        GameState.attackForm--;
                        if (GameState.attackForm < 0) {
                            GameState.attackForm = 2;
                        }
                        if (isEnergyFull()) {
                            FrameAnimator.mode = 1;
                        } else {
                            FrameAnimator.mode = 0;
                        }
                    } else if (Grid.isPressed(-4, 54, true)) {
                        GameState.attackForm++;
                        if (GameState.attackForm > 2) {
                            GameState.attackForm = 0;
                        }
                        if (isEnergyFull()) {
                            FrameAnimator.mode = 1;
                        } else {
                            FrameAnimator.mode = 0;
                        }
                    } else if (Grid.isPressed(-7, -8, true)) {
                        GameState.jumpCount = 0;
                        GameState.quiet = false;
                        return;
                    } else if (Grid.isPressed(-5, -6, true)) {
                        GameState.jumpCount = 42;
                        GameState.quiet = false;
                        return;
                    } else {
                        return;
                    }
                } else if (GameState.yieldCount > 0) {
                    GameState.yieldCount--;
                    return;
                } else {
                    // The panel is gone once the frame has shrunk; attackForm keeps the form
                    // chosen.
                    pauseOpen = false;
                    return;
                }
            } else if (fingerOpen) {
                // The finger image and the wrapped text load only on the first frame the panel is
                // open: text set 12 is wrapped to 220 px and the scroll reset to the top.
                if (HudRenderer.boxSprite == null) {
                    HudRenderer.boxSprite = new IndexedBitmap(HudRenderer.loadPnz("ImageFinger", g));
                }
                if (GameState.texts == null || GameState.texts[0] == null) {
                    Grid.loader.loadStrings("s.szd", (byte) 12);
                    GameState.texts = ResourceLoader.wrapText(GameState.textLines[0], GameConstants.smallFont, 220);
                    Grid.scroll = 0;
                }
                // Closing frees both, so they load again next time, and returns to the menu rather
                // than the battle.
                if (Grid.isPressed(-7, -8, true)) {
                    GameState.cursorVisible = !GameState.cursorVisible;
                    if (GameState.cursorVisible) {
                        GameState.zoom = 1;
                    } else {
                        GameState.zoom = 160;
                    }
                    GameState.texts = null;
                    HudRenderer.boxSprite = null;
                    Grid.screenMode = 0;
                    fingerOpen = false;
                    menuOpen = true;
                    return;
                }
                GameScreens.drawFingerScroll(g);
                return;
            } else if (menuOpen) {
                HudRenderer.drawFrame(g, GameState.yieldCount, 0);
                if (GameState.quiet) {
                    if (GameState.yieldCount < 8) {
                        GameState.yieldCount++;
                    } else {
                        // screenMode 3 while the menu waits; the cursor animation is painted on
                        // every frame.
                        Grid.screenMode = 3;
                        HudRenderer.ballTypes[1].paint(g, 1, 0, true);
                        if (Grid.isPressed(-6, 1000, true)) {
                            if (menuChoice == 1) {
                                GameState.active = !GameState.active;
                                if (GameState.active) {
                                    MidiPlayer.play("game.mid", -1);
                                } else {
                                    MidiPlayer.release();
                                }
                            } else if (menuChoice == 2) {
                                fingerOpen = true;
                                menuOpen = false;
                            } else {
                                Grid.screenMode = 0;
                                GameState.quiet = false;
                            }
                        } else if (Grid.isPressed(-1, 50, true)) {
                            menuChoice--;
                            if (menuChoice < 0) {
                                menuChoice = 3;
                            }
                            HudRenderer.ballTypes[1].originY = (128 - GameConstants.smallFontHeight) + (GameConstants.smallFontHeight / 3) + (menuChoice * (5 + GameConstants.smallFontHeight));
                            HudRenderer.ballTypes[1].frameGap -= 4;
                            if (HudRenderer.ballTypes[1].frameGap < 0) {
                                HudRenderer.ballTypes[1].frameGap = 16;
                            }
                        }
                        // Tested as a separate if, not an else, so both keys can act in the same
                        // frame.
                        if (Grid.isPressed(-2, 56, true)) {
                            menuChoice++;
                            if (menuChoice > 3) {
                                menuChoice = 0;
                            }
                            HudRenderer.ballTypes[1].originY = (128 - GameConstants.smallFontHeight) + (GameConstants.smallFontHeight / 3) + (menuChoice * (5 + GameConstants.smallFontHeight));
                            HudRenderer.ballTypes[1].frameGap -= 4;
                            if (HudRenderer.ballTypes[1].frameGap < 0) {
                                HudRenderer.ballTypes[1].frameGap = 16;
                            }
                        }
                    }
                } else if (GameState.yieldCount > 0) {
                    GameState.yieldCount--;
                } else {
                    switch (menuChoice) {
                        case 0:
                            menuOpen = false;
                            break;
                        default:
                            GameState.cursorVisible = !GameState.cursorVisible;
                            if (GameState.cursorVisible) {
                                GameState.zoom = 1;
                            } else {
                                GameState.zoom = 160;
                            }
                            Grid.busy = false;
                            GameState.aiState = 6;
                            break;
                    }
                }
            } else {
                // Battle keys are read only while no fade is running.
                if (GameState.zoom == 0) {
                    // Opens the menu in its quiet phase from an empty frame.
                    if (Grid.isPressed(-7, -8, true)) {
                        menuOpen = true;
                        GameState.quiet = true;
                        GameState.yieldCount = 0;
                        return;
                    } else if (!battleActive && Grid.isPressed(-6, 1000, true) && isEnergyFull()) {
                        pauseOpen = true;
                        GameState.quiet = true;
                        GameState.yieldCount = 0;
                    } else if (Grid.isPressed(42, 1000, true) || GameState.jumpCount != 0) {
                        GameState.jumpCount = 0;
                        if (isEnergyFull() || GameState.wait > 0) {
                            GameState.wait--;
                            GameState.score = 0;
                            Battle.stopChains();
                            battleActive = true;
                            Battle.stopChains();
                            Battle.resetEnergy();
                            FrameAnimator.mode = 0;
                            hitCount = 0;
                        }
                    }
                }
                // Both chains empty ends the stage: the result panel opens in its quiet phase,
                // behind a fade. With no enemy chain, only ownCount matters.
                if (ownCount == 0 && (enemyCards == null || enemyCount == 0)) {
                    GameState.cursorVisible = !GameState.cursorVisible;
                    if (GameState.cursorVisible) {
                        GameState.zoom = 1;
                    } else {
                        GameState.zoom = 160;
                    }
                    GameState.quiet = true;
                    GameState.yieldCount = 0;
                    finalOpen = true;
                    return;
                } else if (ownCount > 0) {
                    // Walks from the tail card to index 0. A card whose progress is more than 15
                    // above the card after it marks a gap, and the first gap found sets
                    // dangerIndex. A card less than 15 above is pushed to exactly 15 above, so
                    // later cards push earlier ones along. Example: card 3 at 40 pushes card 2
                    // from 50 to 55, while card 2 at 60 is a gap and gives dangerIndex 2.
                    for (int i2 = ownCount - 1; i2 >= 0; i2--) {
                        if (i2 > 0 && ownCards[i2 - 1].progress > ownCards[i2].progress + 15) {
                            if (dangerIndex < 0) {
                                dangerIndex = i2 - 1;
                            }
                        } else if (i2 > 0 && ownCards[i2 - 1].progress < ownCards[i2].progress + 15) {
                            ownCards[i2 - 1].progress = ownCards[i2].progress + 15;
                        }
                        // The gap is recorded before card i2 is drawn, so i2 itself still draws
                        // with 0, and only the cards from i2 - 1 down to 0 draw with 1.
                        if (GameState.chainStep > 0) {
                            if (i2 > dangerIndex) {
                                ownCards[i2].render(g, 0, 0);
                            } else {
                                ownCards[i2].render(g, 1, 0);
                            }
                        } else {
                            ownCards[i2].render(g, 0, 0);
                        }
                    }
                }
                // Same walk for the enemy chain, drawn with side argument 1. A gap index already
                // set by the own chain is kept, so enemy cards are compared against it.
                if (enemyCards != null && enemyCount > 0) {
                    for (int i3 = enemyCount - 1; i3 >= 0; i3--) {
                        if (i3 > 0 && enemyCards[i3 - 1].progress > enemyCards[i3].progress + 15) {
                            if (dangerIndex < 0) {
                                dangerIndex = i3 - 1;
                            }
                        } else if (i3 > 0 && enemyCards[i3 - 1].progress < enemyCards[i3].progress + 15) {
                            enemyCards[i3 - 1].progress = enemyCards[i3].progress + 15;
                        }
                        if (GameState.chainStep > 0) {
                            if (i3 > dangerIndex) {
                                enemyCards[i3].render(g, 0, 1);
                            } else {
                                enemyCards[i3].render(g, 1, 1);
                            }
                        } else {
                            enemyCards[i3].render(g, 0, 1);
                        }
                    }
                }
                // A card is appended when the tail card's progress is exactly 15, the spacing the
                // walk above keeps. This happens only while placedCount is below placeLimit, a
                // limit both chains share.
                if (ownCount > 0 && ownCards[ownCount - 1].progress == 15 && placedCount < placeLimit) {
                    Battle.addCard(GameState.moveInterval, 0, 0);
                }
                if (enemyCards != null && enemyCount > 0 && enemyCards[enemyCount - 1].progress == 15 && placedCount < placeLimit) {
                    Battle.addCard(GameState.moveInterval, 0, 1);
                }
                ticks++;
                if (ticks > 10000) {
                    ticks = 0;
                }
                PuzzleScreen.render(g);
                // The attack is drawn over the puzzle screen on every frame while one runs.
                if (battleActive) {
                    Battle.drawAttack(g);
                }
                // itemEffect selects the active effect, and effectTimer counts it down. The effect
                // is applied on the frame effectTimer is 100 and undone once it drops below 0,
                // which is 101 frames from 100.
                switch (GameState.itemEffect) {
                    // With no effect active, up to four cards (itemCount, cleared by reset) become
                    // items: kind comes from randomRange(0, 5) with 2 replaced by 4, and
                    // blastTimer is 300. Only a side with more than 5 cards qualifies, and the
                    // index comes from randomRange(0, count - 5). When an enemy chain exists, the
                    // side is picked 50/50, and nothing happens if that side is too short.
                    case 0:
                        if (RandomUtil.randomRange(0, 100) > 0) {
                            if (enemyCards != null) {
                                if (RandomUtil.randomRange(0, 100) < 50) {
                                    if (ownCount > 5 && GameState.itemCount < 4) {
                                        GameState.itemCount++;
                                        GameState.itemIndex = RandomUtil.randomRange(0, ownCount - 5);
                                        int num = RandomUtil.randomRange(0, 5);
                                        if (num == 2) {
                                            num = 4;
                                        }
                                        ownCards[GameState.itemIndex].blastFrame = num;
                                        ownCards[GameState.itemIndex].blastTimer = 300;
                                        break;
                                    }
                                } else if (enemyCount > 5 && GameState.itemCount < 4) {
                                    GameState.itemCount++;
                                    GameState.itemIndex = RandomUtil.randomRange(0, enemyCount - 5);
                                    int num2 = RandomUtil.randomRange(0, 5);
                                    if (num2 == 2) {
                                        num2 = 4;
                                    }
                                    enemyCards[GameState.itemIndex].blastFrame = num2;
                                    enemyCards[GameState.itemIndex].blastTimer = 300;
                                    break;
                                }
                            } else if (ownCount > 5 && GameState.itemCount < 4) {
                                GameState.itemCount++;
                                GameState.itemIndex = RandomUtil.randomRange(0, ownCount - 5);
                                int num3 = RandomUtil.randomRange(0, 5);
                                if (num3 == 2) {
                                    num3 = 4;
                                }
                                ownCards[GameState.itemIndex].blastFrame = num3;
                                ownCards[GameState.itemIndex].blastTimer = 300;
                                break;
                            }
                        }
                        break;
                    case 1:
                        // For 101 frames the interval passed to appended and restarted cards is 2;
                        // it then returns to 1.
                        if (GameState.effectTimer == 100) {
                            GameState.moveInterval = 2;
                        }
                        GameState.effectTimer--;
                        if (GameState.effectTimer < 0) {
                            GameState.itemEffect = 0;
                            GameState.moveInterval = 1;
                            break;
                        }
                        break;
                    case 2:
                        // Shot speed is 30 while the effect lasts and 20 afterwards, the value
                        // reset also uses.
                        if (GameState.effectTimer == 100) {
                            GameState.shotSpeed = 30;
                        }
                        GameState.effectTimer--;
                        if (GameState.effectTimer < 0) {
                            GameState.itemEffect = 0;
                            GameState.shotSpeed = 20;
                            break;
                        }
                        break;
                    case 3:
                        // The chains are frozen for the effect, and restartChains then resumes
                        // them at the current moveInterval.
                        if (GameState.effectTimer == 100) {
                            Battle.stopChains();
                        }
                        GameState.effectTimer--;
                        if (GameState.effectTimer < 0) {
                            GameState.itemEffect = 0;
                            Battle.restartChains();
                            break;
                        }
                        break;
                    case 4:
                        // chainStep -1 turns off the gap split in chain drawing, which needs
                        // chainStep above 0; the puzzle items are refreshed at both ends of the
                        // effect.
                        if (GameState.effectTimer == 100) {
                            GameState.chainStep = -1;
                            PuzzleScreen.refreshItems();
                        }
                        GameState.effectTimer--;
                        if (GameState.effectTimer < 0) {
                            GameState.itemEffect = 0;
                            GameState.chainStep = 1;
                            PuzzleScreen.refreshItems();
                            break;
                        }
                        break;
                }
                // draw is called on every non-null slot each frame, whether it is active or not.
                for (int i4 = 0; i4 < 20; i4++) {
                    if (HudRenderer.tileTypes[i4] != null) {
                        HudRenderer.tileTypes[i4].draw(g);
                    }
                }
            }
        }
        // Rim tiles run along the top from x 0 rightward and along the bottom from x 240 leftward,
        // with the same tile count as in the dialog.
        int width2 = 1 + (240 / HudRenderer.numberSprite.width);
        for (int i5 = 0; i5 < width2; i5++) {
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, HudRenderer.numberSprite.width * i5, 0, 0, 0, GameState.zoom, GameState.cursorVisible);
            HudRenderer.drawSpriteMasked(g, HudRenderer.numberSprite, 240 - (HudRenderer.numberSprite.width * i5), 320, 1, 40, GameState.zoom, GameState.cursorVisible);
        }
        // The position is indexed by stage, so victories must be a valid index into stageNameX
        // and stageNameY.
        HudRenderer.drawSpriteMasked(g, HudRenderer.doorSprite, GameConstants.stageNameX[GameState.victories], GameConstants.stageNameY[GameState.victories], 0, 0, GameState.zoom, GameState.cursorVisible);
        HudRenderer.ballTypes[0].paint(g, 1, GameState.zoom, GameState.cursorVisible);
        // scoreDigits holds six decimal digits. Index 0 is the least significant and is drawn
        // rightmost at x 236; each later digit sits 9 px further left. While pendingDigits[i] is
        // positive, digit i gains one per frame and is drawn 1 px higher on odd counts, so a
        // pending amount rolls in over several frames.
        for (int i6 = 0; i6 < 6; i6++) {
            if (GameState.pendingDigits[i6] > 0) {
                GameState.scoreDigits[i6]++;
                // carry the overflow into the following digits
                if (GameState.scoreDigits[i6] > 9) {
                    // Carry example: digits 9, 9, 3 from index 0, with a step pending on index 0,
                    // become 0, 0, 4.
                    int k = i6;
                    while (true) {
                        GameState.scoreDigits[k] = 0;
                        k++;
                        GameState.scoreDigits[k]++;
                        if (GameState.scoreDigits[k] <= 9) {
                            break;
                        }
                    }
                }
                // The source x is digit * 8, so hatSprite holds the digits as 8 by 12 cells in a
                // row.
                HudRenderer.drawSpriteAligned(g, HudRenderer.hatSprite, 236 - (i6 * 9), 16 - (GameState.pendingDigits[i6] % 2), GameState.scoreDigits[i6] * 8, 0, 8, 12, 0, 40, GameState.zoom, GameState.cursorVisible);
                GameState.pendingDigits[i6]--;
            } else {
                HudRenderer.drawSpriteAligned(g, HudRenderer.hatSprite, 236 - (i6 * 9), 16, GameState.scoreDigits[i6] * 8, 0, 8, 12, 0, 40, GameState.zoom, GameState.cursorVisible);
            }
        }
        // The points are drawn as one frameSprite cell at x offset upgradePoints * 9.
        HudRenderer.drawSpriteAligned(g, HudRenderer.frameSprite, 4, 4, GameState.upgradePoints * 9, 0, 9, 14, 0, 20, 0, true);
        // Drawn last, over everything else in the frame.
        FrameAnimator.render(g);
    }

    /**
     * Moves the field values of later cards down one slot on the side chosen by
     * GameState.side, keeping their order, then shrinks that side's count. Example: with count
     * 5, removing 2 gives slots 2 and 3 the values of 3 and 4, and the count becomes 4. Only skin,
     * progress, blastFrame, blastTimer and frame move; the Actor objects stay in their slots.
     * side must be set and i must be below the count.
     */
    public static final void removeCard(int i) {
        // getCount is read on each pass, but the count only changes after the loop, so the last
        // slot keeps its old values while falling outside the count.
        for (int i2 = i; i2 < Battle.getCount(GameState.side) - 1; i2++) {
            Battle.getCard(i2, GameState.side).skin = Battle.getCard(i2 + 1, GameState.side).skin;
            Battle.getCard(i2, GameState.side).progress = Battle.getCard(i2 + 1, GameState.side).progress;
            Battle.getCard(i2, GameState.side).blastFrame = Battle.getCard(i2 + 1, GameState.side).blastFrame;
            Battle.getCard(i2, GameState.side).blastTimer = Battle.getCard(i2 + 1, GameState.side).blastTimer;
            Battle.getCard(i2, GameState.side).frame = Battle.getCard(i2 + 1, GameState.side).frame;
        }
        // Side 0 shrinks the own chain and any other value the enemy chain, the same choice
        // getCard makes.
        if (GameState.side == 0) {
            ownCount--;
        } else {
            enemyCount--;
        }
    }

    /**
     * Runs one frame of the current attack; drawBattle calls it only while battleActive is set.
     * Each form picks a target when targetIndex is negative and ends the attack when both chains
     * are shorter than 3 cards. It then draws its markers and removes cards through removeCard,
     * with GameState.side selecting the chain.
     */
    public static final void drawAttack(Graphics g) {
        // The attack form follows attackForm, which the pause panel cycles through 0..2. Form 0
        // circles and removes single targets. Form 2 strikes a target and moves on to a neighbour.
        // Any other value clears up to attackLevels[1] + 2 cards that share the target's skin.
        if (GameState.attackForm == 0) {
            // A new target is drawn only from a side holding more than two cards. When both sides
            // qualify, the side is picked 50/50. GameState.side records the pick (0 own, 1
            // enemy) for getCard, getCount and removeCard.
            if (targetIndex < 0) {
                if (enemyCards == null || enemyCount <= 2) {
                    if (ownCount > 2) {
                        targetIndex = RandomUtil.randomRange(0, ownCount - 2);
                        GameState.side = 0;
                    }
                } else if (ownCount > 2) {
                    if (RandomUtil.randomRange(0, 100) < 50) {
                        targetIndex = RandomUtil.randomRange(0, enemyCount - 2);
                        GameState.side = 1;
                    } else {
                        targetIndex = RandomUtil.randomRange(0, ownCount - 2);
                        GameState.side = 0;
                    }
                } else {
                    targetIndex = RandomUtil.randomRange(0, enemyCount - 2);
                    GameState.side = 1;
                }
            }
            // When the pick above found no chain, both counts are below 3 (with enemyCount held at
            // the 1 reset gives it when there is no enemy chain), so this exit runs before getCard
            // could see index -1. Ending here clears the target and restarts the chains.
            if (ownCount < 3 && enemyCount < 3) {
                battleActive = false;
                animFrame = 0;
                targetIndex = -1;
                specialUsed = 0;
                Battle.restartChains();
                GameState.adCounter = 0;
                return;
            }
            // A new attack begins with adCounter 20, which drives an eight-way burst. It counts
            // down to 1 and stays there for later targets, so the burst plays once per attack.
            if (GameState.adCounter == 0) {
                GameState.adCounter = 20;
            }
            // Converts pressed, in degrees, to fixed-point radians: rad = pressed * pi / 180. The
            // marker sits 15 px from the target's cell at that angle, with the y term subtracted
            // so that growing angles turn upward on the screen.
            int rad = FixedMath.div(FixedMath.mul(FixedMath.fromInt(GameState.pressed), FixedMath.piCopy), FixedMath.fromInt(180));
            int x = Grid.cellX(Battle.getCard(targetIndex, GameState.side).progress, GameState.side) + FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(15), FixedMath.cos(rad)));
            int y = Grid.cellY(Battle.getCard(targetIndex, GameState.side).progress, GameState.side) - FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(15), FixedMath.sin(rad)));
            // eight burst directions, scaled by 1000
            int[] tx = {1000, 707, 0, -707, -1000, -707, 0, 707};
            int[] ty = {0, -707, -1000, -707, 0, 707, 1000, 707};
            // Each burst sprite is offset (adCounter / 2) * 20 px along its direction. At
            // adCounter 20 that is 200 px straight out, or 141 px diagonally (200 * 707 / 1000),
            // shrinking to 20 px at adCounter 3 and 2.
            if (GameState.adCounter > 1) {
                for (int i = 0; i < 8; i++) {
                    HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, x + (((GameState.adCounter / 2) * 20 * tx[i]) / 1000), y + (((GameState.adCounter / 2) * 20 * ty[i]) / 1000), 0, 0, 30, 45, 0, 3, 0, true);
                }
                GameState.adCounter--;
                return;
            }
            HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, x, y, (animFrame % 2) * 30, 0, 30, 45, 0, 3, 0, true);
            // pressed climbs by 30 per frame from 0 to 360, one full circle. The frame that finds
            // 360 removes the card, 13 frames after the circle began.
            if (GameState.pressed < 360) {
                GameState.pressed += 30;
                return;
            }
            Battle.removeCard(targetIndex);
            GameState.score++;
            GameState.pressed = 0;
            animFrame = 0;
            // With targetIndex back at -1, the next frame picks a new target and the circle starts
            // again from pressed 0.
            targetIndex = -1;
            // score was set to 0 when the attack started and counts removals. The attack ends
            // after attackLevels[0] + 1 removals, e.g. 3 when attackLevels[0] is 2.
            if (GameState.score > GameState.attackLevels[0]) {
                GameState.pressed = 0;
                animFrame = 0;
                targetIndex = -1;
                battleActive = false;
                Battle.restartChains();
                GameState.adCounter = 0;
            }
        } else if (GameState.attackForm == 2) {
            if (targetIndex < 0) {
                if (enemyCards == null || enemyCount <= 2) {
                    if (ownCount > 2) {
                        targetIndex = RandomUtil.randomRange(0, ownCount - 2);
                        GameState.side = 0;
                    }
                } else if (ownCount > 2) {
                    if (RandomUtil.randomRange(0, 100) < 50) {
                        targetIndex = RandomUtil.randomRange(0, enemyCount - 2);
                        GameState.side = 1;
                    } else {
                        targetIndex = RandomUtil.randomRange(0, ownCount - 2);
                        GameState.side = 0;
                    }
                } else {
                    targetIndex = RandomUtil.randomRange(0, enemyCount - 2);
                    GameState.side = 1;
                }
            }
            if (ownCount < 3 && enemyCount < 3) {
                battleActive = false;
                animFrame = 0;
                targetIndex = -1;
                specialUsed = 0;
                Battle.restartChains();
                return;
            }
            // animFrame rises on every fifth value of GameState.frameCounter, so each strike waits
            // for two such steps.
            if (GameState.frameCounter % 5 == 0) {
                animFrame++;
            }
            // The marker is drawn 8 px below the target's cell, using the same flagSprite cell as
            // the third stat icon (source y 75).
            HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, Grid.cellX(Battle.getCard(targetIndex, GameState.side).progress, GameState.side), Grid.cellY(Battle.getCard(targetIndex, GameState.side).progress, GameState.side) + 8, (animFrame % 2) * 30, 75, 30, 48, 0, 33, 0, true);
            // After a removal the target steps to the previous index, or from index 0 to index 1
            // when that exists. This form ends after attackLevels[2] + 1 removals.
            if (animFrame == 2) {
                GameState.score++;
                Battle.removeCard(targetIndex);
                // Example: removing index 3 moves the target to 2. Removing index 0 lets the old
                // index 1 slide into 0, and the target moves to 1, which holds the old index 2.
                if (targetIndex > 0) {
                    targetIndex--;
                } else if (targetIndex < Battle.getCount(GameState.side) - 1) {
                    targetIndex++;
                }
                animFrame = 0;
                specialUsed = 0;
                if (GameState.score > GameState.attackLevels[2]) {
                    GameState.pressed = 0;
                    animFrame = 0;
                    targetIndex = -1;
                    battleActive = false;
                    Battle.restartChains();
                }
            }
        } else {
            // Same pick rule as the other forms, written as nested tests.
            if (targetIndex < 0) {
                if (enemyCards != null) {
                    if (enemyCount > 2) {
                        if (ownCount > 2) {
                            if (RandomUtil.randomRange(0, 100) < 50) {
                                targetIndex = RandomUtil.randomRange(0, enemyCount - 2);
                                GameState.side = 1;
                            } else {
                                targetIndex = RandomUtil.randomRange(0, ownCount - 2);
                                GameState.side = 0;
                            }
                        } else {
                            targetIndex = RandomUtil.randomRange(0, enemyCount - 2);
                            GameState.side = 1;
                        }
                    } else if (ownCount > 2) {
                        targetIndex = RandomUtil.randomRange(0, ownCount - 2);
                        GameState.side = 0;
                    }
                } else if (ownCount > 2) {
                    targetIndex = RandomUtil.randomRange(0, ownCount - 2);
                    GameState.side = 0;
                }
            }
            // Same exit as the other forms when both chains are shorter than 3 cards.
            if (ownCount < 3 && enemyCount < 3) {
                battleActive = false;
                animFrame = 0;
                targetIndex = -1;
                specialUsed = 0;
                Battle.restartChains();
                return;
            }
            if (GameState.frameCounter % 5 == 0) {
                animFrame++;
            }
            // score is used here as a counter and cleared after each pass, so this form always
            // leaves score at 0. At most attackLevels[1] + 2 same-skin cards are marked and
            // removed, e.g. 3 when attackLevels[1] is 1.
            for (int i2 = 0; i2 < Battle.getCount(GameState.side); i2++) {
                if (Battle.getCard(i2, GameState.side).skin == Battle.getCard(targetIndex, GameState.side).skin) {
                    if (GameState.score >= GameState.attackLevels[1] + 2) {
                        break;
                    }
                    // The marks use the flagSprite cell of the second stat icon (source y 45).
                    HudRenderer.drawSpriteAligned(g, HudRenderer.flagSprite, Grid.cellX(Battle.getCard(i2, GameState.side).progress, GameState.side), Grid.cellY(Battle.getCard(i2, GameState.side).progress, GameState.side), (animFrame % 2) * 30, 45, 30, 30, 0, 3, 0, true);
                    GameState.score++;
                }
            }
            GameState.score = 0;
            // On the strike frame the marks turn into removals, over the same cards in the same
            // order, from index 0 up to the cap.
            if (animFrame == 2) {
                // The target's skin is read once, as removals shift the card at targetIndex.
                int skin = Battle.getCard(targetIndex, GameState.side).skin;
                // getCount is read again on each pass because each removal shortens the chain.
                for (int i3 = 0; i3 < Battle.getCount(GameState.side); i3++) {
                    if (Battle.getCard(i3, GameState.side).skin == skin) {
                        if (GameState.score >= GameState.attackLevels[1] + 2) {
                            break;
                        }
                        Battle.removeCard(i3);
                        // The next card has slid down into i3, so it is looked at again.
                        i3--;
                        GameState.score++;
                    }
                }
                GameState.score = 0;
                // One strike ends this form, whatever attackLevels holds.
                battleActive = false;
                animFrame = 0;
                targetIndex = -1;
                specialUsed = 0;
                Battle.restartChains();
            }
        }
    }

    /**
     * Appends a new moving card to a chain. i is the movement interval, i2 of 0 adds the card's
     * skin to the tally, and i3 of 0 picks the own chain, with any other value picking the enemy
     * chain. Returns false without change when the chain is full at 300 or is empty, so an emptied
     * chain is never regrown here. Otherwise the chain count and placedCount each grow by one.
     */
    public static final boolean addCard(int i, int i2, int i3) {
        if (i3 == 0) {
            if (ownCount >= 300 || ownCount <= 0) {
                return false;
            }
            ownCards[ownCount] = new Actor();
            ownCards[ownCount].reset();
            ownCards[ownCount].setMoving(i);
            if (i2 == 0) {
                Battle.countCardType(ownCards[ownCount].skin);
            }
            ownCount++;
            placedCount++;
            return true;
        } else if (enemyCount >= 300 || enemyCount <= 0) {
            return false;
        } else {
            enemyCards[enemyCount] = new Actor();
            enemyCards[enemyCount].reset();
            enemyCards[enemyCount].setMoving(i);
            if (i2 == 0) {
                Battle.countCardType(enemyCards[enemyCount].skin);
            }
            enemyCount++;
            placedCount++;
            return true;
        }
    }

    /**
     * Tallies card skins in first-seen order: xQueue holds each distinct skin, actionCounts how
     * often it was registered, and GameState.cardTypeCount how many distinct skins there are.
     * Example: skins 3, 1, 3 give xQueue 3, 1, counts 2, 1 and cardTypeCount 2. reset clears five
     * slots.
     */
    public static final void countCardType(int skin) {
        if (GameState.cardTypeCount == 0) {
            GameState.xQueue[0] = skin;
            GameState.actionCounts[0]++;
            GameState.cardTypeCount++;
            return;
        }
        for (int i = 0; i < GameState.cardTypeCount; i++) {
            if (GameState.xQueue[i] == skin) {
                GameState.actionCounts[i]++;
                return;
            }
        }
        GameState.xQueue[GameState.cardTypeCount] = skin;
        GameState.actionCounts[GameState.cardTypeCount]++;
        GameState.cardTypeCount++;
    }

    /**
     * Adds amount through addEnergy; the skin argument does not affect the result.
     */
    public static final void addEnergyGain(int skin, int amount) {
        addEnergy(amount);
    }

    /**
     * value = (len - start + 1) * 10 * (comboCount + 1); start 3, len 5, comboCount 1 gives 3 * 10
     * * 2 = 60. The effect is placed at card start on GameState.side. It reuses the first empty or
     * inactive slot of the 20; if all 20 are active, nothing is shown.
     */
    public static final void spawnBurst(int start, int len) {
        int value = ((len - start) + 1) * 10 * (GameState.comboCount + 1);
        for (int i = 0; i < 20; i++) {
            // A null slot gets a new Effect; an existing slot is reused only once it is no longer
            // active.
            if (HudRenderer.tileTypes[i] == null) {
                HudRenderer.tileTypes[i] = new Effect(GameState.comboCount + 1, Grid.cellX(Battle.getActiveCard(start).progress, GameState.side), Grid.cellY(Battle.getActiveCard(start).progress, GameState.side), value);
                return;
            } else if (!HudRenderer.tileTypes[i].active) {
                HudRenderer.tileTypes[i].reset(GameState.comboCount + 1, Grid.cellX(Battle.getActiveCard(start).progress, GameState.side), Grid.cellY(Battle.getActiveCard(start).progress, GameState.side), value);
                return;
            }
        }
    }

    /**
     * Card i of the chain chosen by GameState.side: own for 0, enemy for any other value. i is not
     * compared with the count.
     */
    public static final Actor getActiveCard(int i) {
        if (GameState.side == 0) {
            return ownCards[i];
        }
        return enemyCards[i];
    }

    /**
     * Count of the chain chosen by GameState.side, with the same choice as getActiveCard.
     */
    public static final int getActiveCount() {
        if (GameState.side == 0) {
            return ownCount;
        }
        return enemyCount;
    }

    /**
     * Same choice as getActiveCard, but with the side passed in; below stage 4 enemyCards is null,
     * so side 1 has no cards.
     */
    public static final Actor getCard(int i, int i2) {
        if (i2 == 0) {
            return ownCards[i];
        }
        return enemyCards[i];
    }

    /**
     * Count for the side passed in: 0 for own, any other value for enemy.
     */
    public static final int getCount(int i) {
        if (i == 0) {
            return ownCount;
        }
        return enemyCount;
    }

    /**
     * Restarts movement at the current moveInterval for every card; stopChains stops all cards,
     * freezing the chains while an attack runs.
     */
    public static final void restartChains() {
        if (ownCount > 0) {
            for (int i = 0; i < ownCount; i++) {
                ownCards[i].setMoving(GameState.moveInterval);
                ownCards[i].animating = true;
            }
        }
        if (enemyCards != null && enemyCount > 0) {
            for (int i2 = 0; i2 < enemyCount; i2++) {
                enemyCards[i2].setMoving(GameState.moveInterval);
                enemyCards[i2].animating = true;
            }
        }
    }

    /**
     * Sets every card's movement to 0 and clears animating on both chains, the state restartChains
     * undoes; an absent enemy chain is skipped.
     */
    public static final void stopChains() {
        if (ownCount > 0) {
            for (int i = 0; i < ownCount; i++) {
                ownCards[i].moving = 0;
                ownCards[i].animating = false;
            }
        }
        if (enemyCards != null && enemyCount > 0) {
            for (int i2 = 0; i2 < enemyCount; i2++) {
                enemyCards[i2].moving = 0;
                enemyCards[i2].animating = false;
            }
        }
    }

    /**
     * Full means attackEnergy[0] has reached 30; only slot 0 is read.
     */
    public static boolean isEnergyFull() {
        return GameState.attackEnergy[0] >= 30;
    }

    /**
     * Empties slot 0 only; battle loading step 22 clears all three slots.
     */
    public static void resetEnergy() {
        GameState.attackEnergy[0] = 0;
    }

    /**
     * Adds only while energy is below 30 and does not clamp, so 25 + 10 leaves 35, which still
     * counts as full.
     */
    public static void addEnergy(int amount) {
        if (GameState.attackEnergy[0] < 30) {
            GameState.attackEnergy[0] += amount;
        }
    }
}
