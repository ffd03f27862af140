import javax.microedition.lcdui.Graphics;

public class  PuzzleScreen {
	
	public static int heading = 0;
	public static int savedHeading = 0;
	public static int centerX = 120;
	public static int centerY = 160;
	public static int tick = 0;
	public static int cursorX;
	static {
		// Java runs this block before the later declarations, but those fields have no
		// initializers, so the values set here are the ones they keep.
		cursorX = centerX;
		cursorY = centerY;
		moveState = -1;
		angleIndex = 0;
		hitCount = 0;
		pendingValue = 0;
		selectedType = 0;
		placing = false;
		insertIndex = 0;
		dropValue = 0;
		dropStep = 0;
		bonus = 0;
		matchLength = 0;
		runStart = 0;
		runEnd = 0;
		resolving = false;
		phase = 0;
		cycleCount = 0;
		targetIndex = 0;
	}
	public static int cursorY;
	public static int moveState;
	public static int angleIndex;
	public static int hitCount;
	public static int pendingValue;
	public static int selectedType;
	public static boolean placing;
	public static int insertIndex;
	public static int dropValue;
	public static int dropStep;
	public static int bonus;
	public static int matchLength;
	public static int runStart;
	public static int runEnd;
	public static boolean resolving;
	public static int phase;
	public static int cycleCount;
	public static int targetIndex;

	public PuzzleScreen() {
	}

	/**
	 * Resets all aiming, placement and match state to its initial values.
	 */
	public static final void reset() {
		heading = 0;
		savedHeading = 0;
		centerX = 120;
		centerY = 160;
		tick = 0;
		moveState = -1;
		angleIndex = 0;
		hitCount = 0;
		pendingValue = 0;
		selectedType = 0;
		placing = false;
		insertIndex = 0;
		dropValue = 0;
		dropStep = 0;
		bonus = 0;
		matchLength = 0;
		runStart = 0;
		runEnd = 0;
		resolving = false;
		phase = 0;
		cycleCount = 0;
		targetIndex = 0;
	}

	/**
	 * Rotates the aim by <code>step</code> angle steps, wrapping
	 * around the range 0-35.
	 */
	public static final void rotateSelection(int step) {
		// Steps of 10 degrees, so 36 indices make a full turn. Only a single step of +1 or -1 is
		// wrapped correctly, because an overshoot snaps to the opposite end rather than taking the
		// remainder.
		angleIndex += step;
		if (angleIndex > 35)
			angleIndex = 0;
		if (angleIndex < 0)
			angleIndex = 35;
	}

	/**
	 * Handles aiming input, advances the shot and match resolution,
	 * and draws the trajectory preview, the balls and the launcher.
	 */
	public static final boolean render(Graphics g) {
		int xOff, yOff;

		// ---- Input ----
		if (!Battle.battleActive) {
			// 4 / 2 rotate one way, 6 / 8 the other, 5 fires
			if (Grid.isPressed(-3, '4', false)) {
				rotateSelection(-1);
				computeTrajectory();
			} else if (Grid.isPressed(-4, '6', false)) {
				rotateSelection(1);
				computeTrajectory();
			} else if (Grid.isPressed(-1, '2', false)) {
				rotateSelection(-1);
	            computeTrajectory();
			} else if (Grid.isPressed(-2, '8', false)) {
				rotateSelection(1);
	            computeTrajectory();
		} else if (Grid.isPressed(-5, '5', false) && moveState < 0) {
				moveState = 0;
				hitCount = 0;
				// The ball just fired takes the previewed type, and a new preview type is drawn.
				pendingValue = selectedType;
				// Until placeLimit is reached, any random type can come up. After that, the type
				// is taken from a card still in play so the shot can still match something.
				if (Battle.placedCount < Battle.placeLimit) {
					selectedType = RandomUtil.randomRange(0, 5);
				} else if (Battle.ownCount <= 1 || Battle.enemyCount <= 1) {
					if (Battle.ownCount > 1)
						selectedType = Battle.ownCards[RandomUtil.randomRange(0, Battle.ownCount - 1)].skin;
					else if (Battle.enemyCount > 1)
						selectedType = Battle.enemyCards[RandomUtil.randomRange(0, Battle.enemyCount - 1)].skin;
					else if (Battle.ownCount == 1)
						selectedType = Battle.ownCards[0].skin;
					else if (Battle.enemyCount == 1)
						selectedType = Battle.enemyCards[0].skin;
				} else if (RandomUtil.randomRange(0, 100) > 50) {
					selectedType = Battle.ownCards[RandomUtil.randomRange(0, Battle.ownCount - 1)].skin;
				} else {
					selectedType = Battle.enemyCards[RandomUtil.randomRange(0, Battle.enemyCount - 1)].skin;
				}
				// Converts the index to degrees. For example, index 0 gives 270, index 9 gives
				// 180, and index 30 gives -30, which wraps to 330. savedHeading keeps the angle so
				// the flying shot ignores later aiming.
				heading = 270 - angleIndex * 10;
				if (heading < 0)
					heading += 360;
				savedHeading = heading;
			}
		}

		// ---- Launcher offsets for the current angle ----
		xOff = GameConstants.phaseOffsetA(angleIndex);
		yOff = GameConstants.phaseOffsetB(angleIndex);

		// ---- Trajectory preview dots ----
		// Draws the points stored in GameState.positionsX/Y until one hits a ball.
		if (GameState.frameCounter % 3 == 0) {
			for (int i = 0; i < GameState.previewCount - 4; i += 3) {
				if (collidesWithAny(GameState.positionsX[i], GameState.positionsY[i]))
					break;
				HudRenderer.drawCircle(g, GameState.positionsX[i], GameState.positionsY[i], 2, getLevelColor(), 0, true);
			}
		} else if (GameState.frameCounter % 3 == 1) {
			for (int i = 1; i < GameState.previewCount - 4; i += 3) {
				if (collidesWithAny(GameState.positionsX[i], GameState.positionsY[i]))
					break;
				HudRenderer.drawCircle(g, GameState.positionsX[i], GameState.positionsY[i], 2, getLevelColor(), 0, true);
			}
		} else if (GameState.frameCounter % 3 == 2) {
			for (int i = 2; i < GameState.previewCount - 4; i += 3) {
				if (collidesWithAny(GameState.positionsX[i], GameState.positionsY[i]))
					break;
				HudRenderer.drawCircle(g, GameState.positionsX[i], GameState.positionsY[i], 2, getLevelColor(), 0, true);
			}
		}

		// ---- Per-frame match resolution step ----
		if (resolving) {
			resolveMatch();
		}

		// ---- Shot movement / reset to launcher ----
		if (moveState == 0) {
			hitCount++;
			placeCard(cursorX, cursorY);
		} else {
			cursorX = centerX - 27 + GameConstants.launchX[angleIndex] + xOff;
			cursorY = centerY - 27 + GameConstants.launchY[angleIndex] + yOff;
			moveState = -1;
		}

		// ---- Draw the current ball ----
		HudRenderer.drawSpriteAligned(g, HudRenderer.ballSprite,
				cursorX,
				cursorY,
				pendingValue * 60,
				0,
				15, 15, 0, Graphics.HCENTER | Graphics.VCENTER, GameState.zoom, GameState.cursorVisible);

		// ---- Draw the next ball once the shot is under way ----
		if (hitCount > 1) {
			HudRenderer.drawSpriteAligned(g, HudRenderer.ballSprite,
					centerX - 27 + GameConstants.launchX[angleIndex] + xOff,
					centerY - 27 + GameConstants.launchY[angleIndex] + yOff,
					selectedType * 60,
					0,
					15, 15, 0, Graphics.HCENTER | Graphics.VCENTER, GameState.zoom, GameState.cursorVisible);
		}

		// ---- Launcher ----
		HudRenderer.drawSpriteAligned(g, HudRenderer.launcherSprite,
				centerX + xOff,
				centerY + yOff,
				GameConstants.triangleWave(angleIndex) * 55,
				1,
				54, 54,
				GameConstants.segmentIndex(angleIndex), Graphics.HCENTER | Graphics.VCENTER, GameState.zoom, GameState.cursorVisible);

		// Always returns false.
		return false;
	}

	/**
	 * Splits the accumulated value into six decimal digits
	 * (least significant first) and clears it.
	 */
	public static final void splitScore() {
		// For example, 123456 gives buffer[5]=1, [4]=2, [3]=3, [2]=4, [1]=5 and [0]=6. Values of a
		// million or more leave more than 9 in buffer[5].
		int rest = GameState.pendingScore;
		GameState.pendingDigits[5] = rest / 100000;
		rest = rest % 100000;
		GameState.pendingDigits[4] = rest / 10000;
		rest = rest % 10000;
		GameState.pendingDigits[3] = rest / 1000;
		rest = rest % 1000;
		GameState.pendingDigits[2] = rest / 100;
		rest = rest % 100;
		GameState.pendingDigits[1] = rest / 10;
		rest = rest % 10;
		GameState.pendingDigits[0] = rest;
		GameState.pendingScore = 0;
	}

	/**
	 * Advances the removal of the matched run runStart..runEnd by one step.
	 */
	public static final void resolveMatch() {
		// One phase runs per call, so a clear plays out over several frames: 0 clears the run, 1
		// sets the frames, 2 closes the gap and checks for a chain, and 3 pulls the earlier cards
		// up.
		if (phase == 0) {                       // clear the run
			Battle.addEnergyGain(Battle.getActiveCard(runStart).skin, runEnd - runStart + 1);
			for (int i = runStart; i <= runEnd; i++) {
				if (Battle.getActiveCard(i).blastFrame != 0) {
					// Only the first item found while itemEffect is 0 sets it. Any other items in
					// the run are still consumed.
					if (GameState.itemEffect == 0) {
						GameState.itemEffect = Battle.getActiveCard(i).blastFrame;
						if (GameState.itemEffect == 1) {
							Battle.spareCount = Battle.getActiveCard(i).progress;
						}
						GameState.effectTimer = 100;
					}
					Battle.getActiveCard(i).blastFrame = 0;              // consume the item
					Battle.getActiveCard(i).blastTimer = 0;
					GameState.itemCount--;
				}
				Battle.getActiveCard(i).vertical = true;
				Battle.getActiveCard(i).frame = 0;
			}
			Battle.spawnBurst(runStart, runEnd);
			Battle.placedCount += runEnd - runStart + 1;
			if (Battle.isEnergyFull()) {
				FrameAnimator.mode = 1;
			} else {
				FrameAnimator.mode = 2;
			}
			phase = 1;
		} else if (phase == 1) {
			for (int i = runStart; i <= runEnd; i++) {
				Battle.getActiveCard(i).frame = 1;
			}
			phase = 2;
		} else if (phase == 2) {              // close the gap
			for (int i = runStart; i <= runEnd; i++) {
				Battle.getActiveCard(i).vertical = false;
			}
			if (runEnd < Battle.getActiveCount() - 1) {      // not at end of list
				// shift the remaining cards down and refill or drop the tail
				for (int i = runStart; i < Battle.getActiveCount(); i++) {
					// Cards below count minus run length copy from one run length further on. For
					// example, with 10 cards and a run of 3..5, cards 3..6 take cards 6..9, and
					// cards 7..9 are refilled or hidden.
					if (i < Battle.getActiveCount() - runEnd + runStart - 1) {
						Battle.getActiveCard(i).skin = Battle.getActiveCard(i + (runEnd - runStart + 1)).skin;
						Battle.getActiveCard(i).progress = Battle.getActiveCard(i + (runEnd - runStart + 1)).progress;
						Battle.getActiveCard(i).blastFrame = Battle.getActiveCard(i + (runEnd - runStart + 1)).blastFrame;
						Battle.getActiveCard(i).blastTimer = Battle.getActiveCard(i + (runEnd - runStart + 1)).blastTimer;
					} else if (Battle.placedCount < Battle.placeLimit) {
						Battle.getActiveCard(i).skin = RandomUtil.randomRange(0, 5);
						Battle.countCardType(Battle.getActiveCard(i).skin);
						// Refilled cards trail the last copied card by 15 each. For example, with
						// 10 cards and a run of length 3, card 7 gets progress(6) - 15 and card 8
						// gets progress(6) - 30.
						Battle.getActiveCard(i).progress = Battle.getActiveCard(Battle.getActiveCount()
								- runEnd + runStart - 2).progress
								+ (Battle.getActiveCount() - runEnd + runStart
										- 2 - i)
								* 15;
					} else {
						Battle.getActiveCard(i).visible = false;
						if (GameState.side == 0) {
							// side selects the list the shot landed in, which is 0 for own and
							// 1 for enemy as set by hitTestNearest.
							Battle.ownCount -= runEnd - runStart + 1;
						} else {
							Battle.enemyCount -= runEnd - runStart + 1;
						}
					}
				}
				} else {
					if (Battle.placedCount < Battle.placeLimit) {
						for (int i = runStart; i < Battle.getActiveCount(); i++) {
							Battle.getActiveCard(i).skin = RandomUtil.randomRange(0, 5);
							Battle.countCardType(Battle.getActiveCard(i).skin);
							// When the run was at the tail, the refilled cards start at progress
							// 0, -15, -30 and so on from runStart.
							Battle.getActiveCard(i).progress = (runStart - i) * 15;
						}
					} else {
						for (int i = runStart; i < Battle.getActiveCount(); i++) {
							Battle.getActiveCard(i).visible = false;
							if (GameState.side == 0) {
								Battle.ownCount -= runEnd - runStart + 1;
							} else {
								Battle.enemyCount -= runEnd - runStart + 1;
							}
						}
					}
				}
			// check whether the closed gap forms a new run
			targetIndex = runStart;
			// With bias 0, a chain counts only when runStart is above zero and at least three
			// cards of the same type now touch. matchRun overwrites runStart and runEnd, which is
			// why targetIndex is saved first.
			if (matchRun(runStart, Battle.getActiveCard(runStart).skin, 0)) {
				phase = 3;
				GameState.comboCount++;
			} else {
				// Two or more chained clears raise upgradePoints, with a cap of 9.
				if (!GameState.replaying && GameState.comboCount >= 2
						&& GameState.upgradePoints < 9) {
					GameState.upgradePoints++;
				}
				GameState.comboCount = 0;
				if (GameState.itemEffect != 3) refreshItems();
				resolving = false;
				phase = 0;
			}
		} else {
			// resolving stays true, so the next call begins phase 0 on the run that matchRun has
			// just stored.
			if (phase == 3) {              // pull the cards before targetIndex up to it
				for (int i = targetIndex - 1; i >= 0; i--) {
					Battle.getActiveCard(i).progress = Battle.getActiveCard(targetIndex).progress + (targetIndex - i) * 15;
				}
				phase = 0;
			} else if (phase == 4) {
				for (int i = targetIndex - 1; i >= 0; i--) {
					Battle.getActiveCard(i).progress = Battle.getActiveCard(targetIndex).progress + (targetIndex - i) * 15;
				}
				phase = 0;
			}
		}
	}

	/**
	 * Moves the shot along its heading, or inserts it into the chain
	 * once it has hit a ball.
	 */
	public static final void placeCard(int x, int y) {
		int i, t1;
		int xFixed, yFixed;
		int unit, step, rad;

		if (placing) {
			// handle insertion
			if (insertIndex == 0) {
				Battle.addCard(0, 1, GameState.side);
				for (i = Battle.getActiveCount() - 1; i > 0; i--) {
					Battle.getActiveCard(i).progress = Battle.getActiveCard(i - 1).progress;
					Battle.getActiveCard(i).skin = Battle.getActiveCard(i - 1).skin;
					Battle.getActiveCard(i).blastFrame = Battle.getActiveCard(i - 1).blastFrame;
					Battle.getActiveCard(i).blastTimer = Battle.getActiveCard(i - 1).blastTimer;
				}
				Battle.getActiveCard(0).progress = dropValue + 15;
				Battle.getActiveCard(0).skin = pendingValue;
				Battle.getActiveCard(0).blastFrame = 0;
				Battle.getActiveCard(0).blastTimer = 0;
				Battle.countCardType(pendingValue);
				if (matchRun(0, pendingValue, 1)) {
					resolving = true;
					phase = 0;
				} else {
					if (GameState.itemEffect != 3) {
						refreshItems();
					}
				}
				cursorX = Grid.cellX(dropValue, GameState.side);
				cursorY = Grid.cellY(dropValue, GameState.side);
				moveState = 1;
				placing = false;
				dropStep = 0;
			} else {
				// A positive dropValue animates over three frames. The card at insertIndex is
				// pushed by 3 first and then by 1, and the cards before it are kept at least 15
				// ahead.
				if (dropValue > 0) {
					if (dropStep == 0) {
						Battle.getActiveCard(insertIndex).progress += 3;
					} else {
						Battle.getActiveCard(insertIndex).progress++;
					}
					for (i = insertIndex - 1; i >= 0; i--) {
						t1 = Battle.getActiveCard(i + 1).progress + 15;
						if (Battle.getActiveCard(i).progress < t1) {
							Battle.getActiveCard(i).progress = t1;
							Battle.getActiveCard(i).animating = true;
						}
					}
					moveXTowards(Grid.cellX(dropValue, GameState.side));
					moveYTowards(Grid.cellY(dropValue, GameState.side));
					dropStep++;
					if (dropStep > 2) {
						placing = false;
						dropStep = 0;
						Battle.addCard(0, 1, GameState.side);
						// The shift leaves index insertIndex + 1 free for the new card.
						for (i = Battle.getActiveCount() - 1; i > insertIndex + 1; i--) {
							Battle.getActiveCard(i).progress = Battle.getActiveCard(i - 1).progress;
							Battle.getActiveCard(i).skin = Battle.getActiveCard(i - 1).skin;
							Battle.getActiveCard(i).blastFrame = Battle.getActiveCard(i - 1).blastFrame;
							Battle.getActiveCard(i).blastTimer = Battle.getActiveCard(i - 1).blastTimer;
						}
						Battle.getActiveCard(insertIndex + 1).progress = dropValue;
						Battle.getActiveCard(insertIndex + 1).skin = pendingValue;
						Battle.getActiveCard(insertIndex + 1).blastFrame = 0;
						Battle.getActiveCard(insertIndex + 1).blastTimer = 0;
						Battle.countCardType(pendingValue);
						if (matchRun(insertIndex + 1, pendingValue, 1)) {
							resolving = true;
							phase = 0;
							Battle.chainCount++;
						} else {
							// Together with the next line, this adds 12 per chained clear. For
							// example, a chainCount of 3 adds 36.
							GameState.pendingScore = GameState.pendingScore + Battle.chainCount * 2;
							GameState.pendingScore = GameState.pendingScore + Battle.chainCount * 10;
							Battle.chainCount = 0;
							if (GameState.itemEffect != 3) {
								refreshItems();
							}
						}
						cursorX = Grid.cellX(dropValue, GameState.side);
						cursorY = Grid.cellY(dropValue, GameState.side);
						moveState = 1;
					}
				} else {
					// This branch is reached only when insertIndex is above 0, so index
					// insertIndex - 1 below exists.
					dropValue = dropValue * -1;
					Battle.addCard(0, 1, GameState.side);
					for (i = Battle.getActiveCount() - 1; i > insertIndex; i--) {
						Battle.getActiveCard(i).progress = Battle.getActiveCard(i - 1).progress;
						Battle.getActiveCard(i).skin = Battle.getActiveCard(i - 1).skin;
						Battle.getActiveCard(i).blastFrame = Battle.getActiveCard(i - 1).blastFrame;
						Battle.getActiveCard(i).blastTimer = Battle.getActiveCard(i - 1).blastTimer;
					}
					Battle.getActiveCard(insertIndex).progress = dropValue;
					Battle.getActiveCard(insertIndex).skin = pendingValue;
					Battle.getActiveCard(insertIndex).blastFrame = 0;
					Battle.getActiveCard(insertIndex).blastTimer = 0;
					Battle.countCardType(pendingValue);
					// Keeps the earlier card at least 15 ahead. For example, if the new card is at
					// 40 and the earlier one at 50, then t1 is 5 and every earlier card moves up
					// by 5.
					if (Battle.getActiveCard(insertIndex).progress > Battle.getActiveCard(insertIndex - 1).progress - 15) {
						t1 = Battle.getActiveCard(insertIndex).progress - Battle.getActiveCard(insertIndex - 1).progress + 15;
						for (i = insertIndex - 1; i >= 0; i--) {
							Battle.getActiveCard(i).progress += t1;
						}
					}
					if (matchRun(insertIndex, pendingValue, 1)) {
						resolving = true;
						phase = 0;
					} else {
						if (GameState.itemEffect != 3) {
							refreshItems();
						}
					}
					cursorX = Grid.cellX(dropValue, GameState.side);
					cursorY = Grid.cellY(dropValue, GameState.side);
					moveState = 1;
					placing = false;
					dropStep = 0;
				}
			}
		} else {
			// Fixed point, with the heading converted as degrees × pi / 180. The shot moves 1
			// pixel per iteration and up to shotSpeed iterations per frame. y is subtracted
			// because screen y grows downward.
			xFixed = FixedMath.fromInt(x);
			yFixed = FixedMath.fromInt(y);
			unit = FixedMath.mul(FixedMath.fromInt(savedHeading), FixedMath.piCopy);
			rad = FixedMath.div(unit, FixedMath.fromInt(180));
			for (i = 0; i < GameState.shotSpeed; i++) {
				if (xFixed > GameConstants.screenWidthFixed || yFixed > GameConstants.screenHeightFixed
						|| FixedMath.toInt(xFixed) < 0 || FixedMath.toInt(yFixed) < 0) {
					// Leaving the field sends the ball back to the launcher. moveState 1 lets
					// render reset it and re-arm firing on the next frame.
					cursorX = centerX;
					cursorY = centerY;
					moveState = 1;
					return;
				}
				step = FixedMath.mul(FixedMath.fromInt(1), FixedMath.cos(rad));
				xFixed += step;
				step = FixedMath.mul(FixedMath.fromInt(1), FixedMath.sin(rad));
				yFixed -= step;
				if (hitTestNearest(FixedMath.toInt(xFixed), FixedMath.toInt(yFixed))) {
					clearMarks();
					placing = true;
					return;
				}
			}
			cursorX = FixedMath.toInt(xFixed);
			cursorY = FixedMath.toInt(yFixed);
		}
	}

	/**
	 * Computes the trajectory preview points for the current angle
	 * into GameState.positionsX/Y.
	 */
	public static final void computeTrajectory() {
		heading = 270 - angleIndex * 10;
		if (heading < 0)
			heading += 360;
	
		// Starts from the same launcher point that render uses for the resting ball.
		int fx = FixedMath.fromInt(centerX - 27 + GameConstants.launchX[angleIndex] + GameConstants.phaseOffsetA(angleIndex));
		int fy = FixedMath.fromInt(centerY - 27 + GameConstants.launchY[angleIndex] + GameConstants.phaseOffsetB(angleIndex));
		int unit = FixedMath.mul(FixedMath.fromInt(heading), FixedMath.piCopy);
		int rad = FixedMath.div(unit, FixedMath.fromInt(180));
		GameState.previewCount = 0;
		while (fx <= GameConstants.screenWidthFixed
				&& fy <= GameConstants.screenHeightFixed
				&& FixedMath.toInt(fx) >= 0 && FixedMath.toInt(fy) >= 0) {
			// Points are 5 pixels apart. The last point stored may already lie outside the field.
			int stepX = FixedMath.mul(FixedMath.fromInt(5), FixedMath.cos(rad));
			fx += stepX;
			int stepY = FixedMath.mul(FixedMath.fromInt(5), FixedMath.sin(rad));
			fy = fy - stepY;
			GameState.positionsX[GameState.previewCount] = FixedMath.toInt(fx);
			GameState.positionsY[GameState.previewCount] = FixedMath.toInt(fy);
			
			// At most 99 points are written, indices 0..98, so positionsX and positionsY need at
			// least 99 entries. The final point is not counted in previewCount.
			if (GameState.previewCount >= 99 - 1)
				break;
			GameState.previewCount++;
		}
	}

	/**
	 * Stops every active card and clears its animating flag.
	 */
	public static final void clearMarks() {
		for (int i = 0; i < Battle.getActiveCount(); i++) {
			Battle.getActiveCard(i).moving = 0;
			Battle.getActiveCard(i).animating = false;
		}
	}

	/**
	 * Sets every active card moving at the current speed level.
	 */
	public static final void refreshItems() {
		for (int i = 0; i < Battle.getActiveCount(); i++) {
			Battle.getActiveCard(i).setMoving(GameState.moveInterval);
			Battle.getActiveCard(i).animating = true;
		}
	}

	/**
	 * Finds the run of cards of <code>type</code> around
	 * <code>startIndex</code>, storing its bounds in runStart/runEnd.
	 * Returns true if the run is longer than two and the side flags
	 * plus <code>bias</code> exceed one.
	 */
	public static final boolean matchRun(int startIndex, int type, int bias) {
		int run = 0;
		int leftReported = 0;
		int foundSide = 0;
		runStart = startIndex;
		runEnd = startIndex;
		// Without a card to the left, foundSide stays 0 and a match then needs a bias of 1.
		if (startIndex > 0) {                   // walk left
			for (int i = startIndex; i >= 0; i--) {
				if (Battle.getActiveCard(i).skin != type)
					break;
				runStart = i;
				run++;
				foundSide = 1;
			}
		}
		if (startIndex < Battle.getActiveCount()) {                   // walk right
			for (int i = startIndex; i < Battle.getActiveCount(); i++) {
				if (Battle.getActiveCard(i).skin != type)
					break;
				runEnd = i;
				run++;
				leftReported = 1;
			}
		}
		// matchLength is stored before the start card's double count is removed. For example, with
		// skins A B B B C and a start of 2, runStart is 1, runEnd is 3, matchLength is 4 and run
		// becomes 3, which matches.
		matchLength = run;
		// the start card was counted by both walks
		if (foundSide + leftReported == 2)
			run--;
		if (run > 2 && foundSide + leftReported + bias > 1)
			return true;
		return false;
	}

	/**
	 * Moves cursorX up to 4 pixels toward <code>target</code> and
	 * returns the distance before the move.
	 */
	public static final int moveXTowards(int target) {
		// Steps one pixel at a time and stops at the target, so it never overshoots.
		int d = target - cursorX;
		if (d > 0) {
			for (int i = 0; i < 4; i++)
				if (cursorX < target)
					cursorX++;
		} else {
			for (int i = 0; i < 4; i++)
				if (cursorX > target)
					cursorX--;
		}
		return d;
	}

	/**
	 * Moves cursorY up to 4 pixels toward <code>target</code> and
	 * returns the distance before the move.
	 */
	public static final int moveYTowards(int target) {
		int d = target - cursorY;
		if (d > 0) {
			for (int i = 0; i < 4; i++)
				if (cursorY < target)
					cursorY++;
		} else {
			for (int i = 0; i < 4; i++)
				if (cursorY > target)
					cursorY--;
		}
		return d;
	}

	/**
	 * Tests whether a corner of the box +/-6 around (x, y) lies in the
	 * box +/-6 around any own or enemy ball. On a hit, and while
	 * GameState.attackForm is positive, records the ball in
	 * Battle.targetIndex and its list in GameState.targetSide.
	 */
	public static final boolean collidesWithAny(int x, int y) {
		// Both boxes are 12 pixels wide, so any overlap puts at least one corner of this box
		// inside the ball's box.
		int ox1 = x - 6, oy1 = y - 6, ox2 = x + 6, oy2 = y + 6;
		int myX1, myY1, myX2, myY2;
		int myProgress;
		if (Battle.ownCount > 0) {
			for (int i = 0; i < Battle.ownCount; i++) {
				myProgress = Battle.ownCards[i].progress;
				// A negative progress is treated as 0, which is the first cell.
				if (myProgress < 0)
					myProgress = 0;
				myX1 = Grid.cellX(myProgress, 0) - 6;
				myY1 = Grid.cellY(myProgress, 0) - 6;
				myX2 = Grid.cellX(myProgress, 0) + 6;
				myY2 = Grid.cellY(myProgress, 0) + 6;
				if ((((ox1 >= myX1 && ox1 <= myX2 && oy1 >= myY1 && oy1 <= myY2)
						|| (ox2 >= myX1 && ox2 <= myX2 && oy1 >= myY1
								&& oy1 <= myY2)
						|| (ox1 >= myX1 && ox1 <= myX2 && oy2 >= myY1
								&& oy2 <= myY2)) || (ox2 >= myX1 && ox2 <= myX2
						&& oy2 >= myY1 && oy2 <= myY2))) {
					// The hit is reported either way, but the target is recorded only while attackForm
					// is positive.
					if (GameState.attackForm > 0) {
						Battle.targetIndex = i;
						GameState.targetSide = 0;
					}
					return true;
				}
			}
		}                    // end own balls
		if (Battle.enemyCards != null && Battle.enemyCount > 0) {
			for (int i = 0; i < Battle.enemyCount; i++) {
				myProgress = Battle.enemyCards[i].progress;
				if (myProgress < 0)
					myProgress = 0;
				myX1 = Grid.cellX(myProgress, 1) - 6;
				myY1 = Grid.cellY(myProgress, 1) - 6;
				myX2 = Grid.cellX(myProgress, 1) + 6;
				myY2 = Grid.cellY(myProgress, 1) + 6;
				if (((ox1 >= myX1 && ox1 <= myX2 && oy1 >= myY1 && oy1 <= myY2)
						|| (ox2 >= myX1 && ox2 <= myX2 && oy1 >= myY1
								&& oy1 <= myY2)
						|| (ox1 >= myX1 && ox1 <= myX2 && oy2 >= myY1
								&& oy2 <= myY2) || (ox2 >= myX1 && ox2 <= myX2
						&& oy2 >= myY1 && oy2 <= myY2))) {
					if (GameState.attackForm > 0) {
						Battle.targetIndex = i;
						GameState.targetSide = 1;
					}
					return true;
				}
			}
		}                    // end enemy balls
		return false;
	}

	/**
	 * Looks for an own or enemy ball within 8 pixels of (x, y). On a
	 * hit, sets insertIndex and dropValue for the slot beside it and
	 * GameState.side to the list it belongs to.
	 */
	public static final boolean hitTestNearest(int x, int y) {
		int[] counts = { Battle.ownCount, Battle.enemyCount };
		Actor[][] lists = { Battle.ownCards, Battle.enemyCards };
		int maxDist = 8;
		int maxSq = maxDist * maxDist;
		// The first ball within range wins, checking own balls before enemy balls, even if a later
		// ball is closer.
		for (int l = 0; l < 2; l++) {
			if (lists[l] == null || counts[l] <= 0)
				continue;
			for (int k = 0; k < counts[l]; k++) {
				int bProgress = lists[l][k].progress;
				if (bProgress < 0)
					bProgress = 0;
				int cx = Grid.cellX(bProgress, l);
				int cy = Grid.cellY(bProgress, l);
				int d = (x - cx) * (x - cx) + (y - cy) * (y - cy);
				if (d <= maxSq) {
					// Squared distances are used. With no slot before progress 0, the right side
					// is always chosen.
					int leftD = 9999;
					int rightD = 9999;
					if (bProgress > 0) {
						int lx = Grid.cellX(bProgress - 1, l);
						int ly = Grid.cellY(bProgress - 1, l);
						leftD = (x - lx) * (x - lx) + (y - ly) * (y - ly);
					}
					int rx = Grid.cellX(bProgress + 1, l);
					int ry = Grid.cellY(bProgress + 1, l);
					rightD = (x - rx) * (x - rx) + (y - ry) * (y - ry);
					if (leftD < rightD) {
						insertIndex = k;
						dropValue = lists[l][k].progress;
					} else {
						if (k == 0) {
							insertIndex = 0;
							dropValue = lists[l][0].progress;
						} else {
							insertIndex = k - 1;
							dropValue = lists[l][k - 1].progress;
						}
					}
					GameState.side = l;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the preview dot color for the selected ball type.
	 */
	public static final int getLevelColor() {
        // Types 4 and above share the default color.
        switch ( selectedType) {
        case 0 :
            return 6948458;
        case 1 :
            return 2537546;
        case 2 :
            return 6637810;
        case 3 :
            return 15058693;
        default :
            return 15543607;
		}
	}
	
} // end class
