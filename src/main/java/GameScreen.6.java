import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements Runnable {
    public GameMIDlet midlet;

	public int screenWidth, screenHeight;
	
	public static int frameTick = 0;
    public byte state;
    public static String playerName;
    
    public short cellSize = 10;
    public short cellCount = 10;
    
    public byte health;
    public int frame;
    public byte frameIndex;
    public int animFrame;
    
    public byte[][] animSequences;
    public byte[][] chunkTableB;
    public byte[][] levelData;

    public int offsetX;
    public int offsetY;
    public int levelWidth;
    public int bonus;
    public int bonusPower = 0;
    public int bonusIndex = -1;
    public byte animDelay = 0;
    public byte subState;
    public byte lives;
    public int tickCount;
    public Level level;
    public int cameraY;
    
    public byte timer1 = -1;
    public int finishTimer = -1;
    public int rasterLine = 15;

    public Image background;

    public int playerX, playerY;
    public byte currentLevel = 4;
    public int hState;
    public byte facing;
    public byte ammo;
    public byte knockback;
    public byte inputFlag;
    public TileMap screen;
    public int score;

	public int bestTime = 9999;
    public int totalTime = 99;
	public long lastKeyTime;
	public int lastScore;
	public int comboCounter;
	public int scoreTrigger = 999;
	public byte gameActive = 0;
	public boolean paused = false;
	
	private int findGap(int maxDistance) {
		int footY = 0;
		short[] platform = null;
		System.gc();
		// A negative cameraY skips the sprite check and leaves only the tile test.
		if(this.cameraY >= 0) {
			platform = this.level.spriteTable[this.cameraY];
		}

		for(int step = 1; step <= maxDistance; ++step) {
			// A tile code from 320 to 422 at offset 22 + step ends the search at that step.
			if(this.getTile(0, 22 + step) >= 320 && this.getTile(0, 22 + step) <= 422) {
				return step;
			}

			if(platform != null && (platform[6] == 2 || platform[6] == 1)) {
				footY = this.playerY + this.offsetY + step;
				// For example, platform[2] of 100 and platform[5] of -6 give a top of 102, so feet
				// at 103 to 111 count as a hit.
				int platformTop = platform[2] + Math.abs(platform[5]) - 4;
				if(footY > platformTop && footY < platformTop + 10) {
					return step;
				}
			}
		}

		// Returning maxDistance when nothing is found makes a hit on the last step and no hit look
		// the same to the caller.
		return maxDistance;
	}
	
    private boolean isGoalReached() {
        if (!paused) {
            for (int i = 0; i < level.items.length; i++) {
        		// Any item whose column 13 is 1 ends the search. While paused this always returns
        		// false.
        		if (level.items[i][13] == 1) {
                    frameTick = 0;
                    return true;
                }
            }
        }
        return false;
	}
	
	 public void handleKey() {
        // checks the tile the hero is standing on
        short tileCode = getTile(0, 26);

        if (tileCode == 353 || tileCode == 352) {
            // The guard keeps repeated calls on tiles 352 and 353 from restarting the state-25
            // animation.
            if (hState != 25) {
                health = (byte) 1;
                hState = 25;
                frame = (byte) 0;
                frameIndex = (byte) 0;
                frameTick = 0;
            }
        } else if (tileCode == 355) {
            if (hState != -8) {
                // From state -12 the tile switches to -8 without the push, and state -8 itself is
                // left untouched.
                if (hState == -12) {
                    hState = -8;
                } else if (hState != 24) {
                    hState = 24;
                    frame = (byte) 0;
                    frameIndex = (byte) 0;
                }

                if (hState == 24) {
                    // Pushes 2 px in the facing direction on every call while on tile 355: +2 for
                    // facing 0, -2 for facing 4.
                    playerX += (1 - (facing >> 1)) << 1;
                }
            }

            frameTick = 0;

        } else if (hState == 24)
        {
            // Leaving the tile during the push resumes state 9 at frame 6, sequence index 2.
            hState = 9;
            frame = (byte) 6;
            frameIndex = (byte) 2;

            frameTick = 0;
        }
    }
	
	private void updatePhysics() {
		// Adjust the horizontal speed towards the facing direction
		if (facing == 0) {
			// For facing 0, state 4 accelerates by 1 up to 40. Other states ramp by 4 toward 32
			// and bleed off any excess by 1 per tick, so 30 + 4 = 34 settles back to 32, and 40
			// drops to 32 over 8 ticks. Facing 4 mirrors this with negative values.
			if (hState == 4) {
				if (ammo < 40) ammo++;
			} else if (ammo < 32) ammo += 4;
			else if (ammo > 32) ammo--;
	    } else if (facing == 4) {
			if (hState == 4) {
				if (ammo > -40) ammo--;
			} else if (ammo > -32)  ammo -= 4;
			else if (ammo < -32) ammo++;
	     }

		if (frameTick != 56 && frameTick != 6) {
			// knockback decays by 4 per tick but is held while frameTick is 56 or 6. A leftover
			// such as 2 goes to -2 and is zeroed on the next tick.
			if (knockback > 0) knockback -= 4;
			else knockback = 0;
		}
		
		level.updateEnemies();
		level.updateProjectiles();
		level.updateCoins();
		level.updateDoors();
		
		// Everything on the second-to-last actor assumes actors holds at least two entries.
		if (currentLevel < 4) {
			if (finishTimer >= 0) {
				updateArcTimer();
				
				if (level.actors[level.actors.length - 2][8] > 0) {
					level.actors[level.actors.length - 2][8]--;
				} else {
					level.actors[level.actors.length - 2][5] = 0;
				}
			} else if (level.actors[level.actors.length - 2][5] == 1 || finishTimer < 0) { 
				level.actors[level.actors.length - 2][5] = 0;
				level.actors[level.actors.length - 2][8] = 50;
			}
		}
    }
	
	private void drawPlayer() {
		screen.drawTile(playerX + offsetX, playerY + offsetY, animFrame, 0, facing);
		
		if (bonus == 1) drawWeaponLines(screen.graphics);
		else if (bonus == 2) drawFigure(screen.graphics);
	     
		if (animDelay > 0) drawEffect();
    }
    
    private void drawAttack() {
        int heroDrawS = 0;
        int frontTile = 0;
        int osx1 = 0;
        int osy1 = 0;
        int osx2 = 0;
        int osy2 = 0;
        byte lastDir = facing;

        if (frame < 3) {
            animFrame = 29;
            frontTile = 134;
            heroDrawS = 133;

            osx1 = -10 + facing * 5;
            osy1 = 15;

            osx2 = 4 - (facing << 1);
            osy2 = 15;
        } else if (frame < 6) {
            if (checkGroundBelow() == 0) {
                animFrame = 0;
            }

            frontTile = 140;
            heroDrawS = 135;

            osx1 = 0;
            osy1 = 2;

            osx2 = -6 + facing * 3;
            osy2 = 10;
        } else if (frame < 9) {
            frontTile = 134;
            heroDrawS = 133;

            osx1 = -10 + facing * 5;
            osy1 = -10;

            osx2 = 4 - (facing << 1);
            osy2 = -2;
        } else if (frame < 11) {
            frontTile = 140;
            heroDrawS = 135;

            osx1 = 0 + facing;
            osy1 = -20;

            osx2 = -2 + facing;
            osy2 = -16;

            int dirPixel = 1 + (1 << (facing >> 1));
        } else if (frame >= 11) { // attack finished, pick the next state
            frontTile = 140;
            heroDrawS = 135;

            osx1 = 0 + facing;
            osy1 = -20;

            osx2 = -2 + facing;
            osy2 = -16;

            int dirPixel = 1 + (1 << (facing >> 1));

            state = (byte) 0;
            frame = (byte) 0;
            frameIndex = (byte) 0;

            // bonusIndex starts at -1, so it has to point at a valid actor before an attack
            // reaches frame 11. The low bit of that actor's first column picks bonus 1 or 2.
            bonus = 1 + (level.actors[bonusIndex][0] & 1);
            if (bonus > 2) {
                bonus = 1;
            }

            if (checkGroundBelow() == 1) {
                hState = 19;
            } else {
                // Bonus 1 gives state 17 (17 - 0) and bonus 2 gives state 31 (34 - 3).
                hState = (short) (bonus * 17 - (bonus ^ 1));
            }
        }

        // After the reset above, frame is 0, so this leaves the next attack starting at frame 1.
        frame++;
        
        // Drawn back to front: the front tile, then the hero, then heroDrawS on top.
        screen.drawTile(playerX + offsetX + osx1, playerY + offsetY + osy1, frontTile, 2, 0);
        screen.drawTile(playerX + offsetX, playerY + offsetY, animFrame, 0, facing);
        screen.drawTile(playerX + offsetX + osx2, playerY + offsetY + osy2, heroDrawS, 2, 0);
    }
    
	private void drawDying() {
        int heroDrawS = -1;
        int frontTile = -1;
        int osx1 = 0;
        int osy1 = 0;
        int osx2 = 0;
        int osy2 = 0;
        int length = -1;
        int lastDir = facing;

        if (frame < 3) {
            frontTile = 140;
            heroDrawS = 135;

            osx1 = 0;
            osy1 = -16;

            osx2 = -2;
            osy2 = -16;

            // Facing 0 gives 1 + (1 << 2) = 5 and facing 4 gives 1 + (1 << 0) = 2. This value only
            // goes to the front tile's drawTile call.
            lastDir = 1 + (1 << ((facing ^ 4) >> 1));
        } else if (frame < 6) {
            frontTile = 134;
            heroDrawS = 133;

            osx1 = -10 + facing * 5;
            osy1 = -4;

            osx2 = 4 - (facing << 1);
            osy2 = -6;

            length = 0;

            lastDir = 1 + (1 << ((facing ^ 4) >> 1));
        } else if (frame < 9) {
            frontTile = 140;
            heroDrawS = 133;

            osx1 = 4 - (facing << 1);
            osy1 = 2;

            osx2 = -6 + facing * 3;
            osy2 = 0;

            length = 1;

            lastDir = 1 + (1 << ((facing ^ 4) >> 1));
        } else if (frame < 12) {
            frontTile = 134;
            heroDrawS = 133;

            osx1 = -12 + facing * 6;
            osy1 = 12;

            osx2 = 6 - facing * 3;
            osy2 = 10;

            length = 2;

            lastDir = 1 + (1 << ((facing ^ 4) >> 1));
        } else if (frame < 18) {
            length = 3;
        } else if (frame < 21) {
            length = 2;
        } else if (frame < 24) {
            length = 1;
        } else if (frame < 26) {
            length = 0;
        } else { // animation finished, reset state
            length = 0;
            state = 0;
            frameTick = 0;
            // Set to -1 so the increment below leaves frame at 0.
            frame = -1;

            // Each recovery adds 16 to health, but it never exceeds 80; 64 + 16 reaches the cap
            // exactly.
            if (health <= 64) {
                health += 16;
            } else {
                health = (byte) 80;
            }
            hState = 0;
        }

        frame++;

        // A value of -1 marks phases without weapon tiles, from frame 12 on.
        if (frontTile != -1) {
            screen.drawTile(playerX + offsetX + osx1, playerY + offsetY + osy1, frontTile, 2, lastDir);
        }

        // drawing stars 
        for (int wheel = 0; wheel <= length; wheel++) {

            // Stars spread 2 px per step on each side. A length of -1 draws none, and a length of
            // 3 draws four pairs out to 6 px.
            screen.drawTile(playerX + offsetX - wheel * 2, playerY + offsetY - 3, 49, 0, facing);
            screen.drawTile(playerX + offsetX + wheel * 2, playerY + offsetY - 3, 49, 0, facing);
        }

        screen.drawTile(playerX + offsetX, playerY + offsetY, 1, 0, facing);

        if (heroDrawS != -1) {
            screen.drawTile(playerX + offsetX + osx2, playerY + offsetY + osy2, heroDrawS, 2, 0);
        }
    }
	
	private void drawEffect() {
    	int osx = 0;
    	int osy = 0;
    	
    	int effectDir = facing;
    	
    	switch (animDelay) {
    		case 1:
    			osx = 16;
    			osy = -4;
    			effectDir = facing ^ 4;
    		break;
    		
    		case 2:
    			osx = 14;
    			osy = 12;
    			effectDir = facing ^ 4;
    		break;
    		
    		case 3:
    			osx = 16;
    			osy = 2;
    			effectDir = facing ^ 4;
    		break;
    		
    		case 4:
    			osx = 16;
    			osy = 16;
    			effectDir = facing ^ 4;
    		break;
    		
    		case 5:
    			osx = 4;
    			osy = -8;
    		break;
    		
    		case 6:
    			osx = 0;
    			osy = 16;
    		break;
    		
    		case 7:
    			osx = 6;
    			osy = 12;
    			
    			effectDir = effectDir + 3;
    			
    			// Case 7 draws tile 124 or 123 with its own offsets and returns before the shared
    			// 114/115 draw.
    			if (facing == 4) {
    				screen.drawTile(playerX + offsetX + (1 - (facing >> 1)) * osx + 6, playerY + offsetY + osy + 8, 124, 2, 0);
    		    } else {
    		    	screen.drawTile(playerX + offsetX + (1 - (facing >> 1)) * osx + 4, playerY + offsetY + osy + 8, 123, 2, 0);
    		    }
    			
    			// Clearing animDelay makes each effect show for a single frame until it is set
    			// again.
    			animDelay = 0;
    			return;

    		default:
    		break;
    	}
		
    	// (1 - (facing >> 1)) * osx mirrors the offset: facing 4 subtracts it, while facing 0 adds
    	// it plus 12.
    	if (facing == 4) {
	        screen.drawTile(playerX + offsetX + (1 - (facing >> 1)) * osx, playerY + offsetY + osy, 114, 2, 0);
	    } else {
	    	screen.drawTile(playerX + offsetX + (1 - (facing >> 1)) * osx + 12, playerY + offsetY + osy, 115, 2, 0);
	    }
                                     
        animDelay = 0;
    }
	
	private void drawWeaponLines(Graphics g) {
        g.setColor(0xB08800);

        int dir = 1 - (facing >> 1); // 1 when facing right, -1 when facing left
        int weapon = 0;

        int mSweapon = 0;

        // Graphics calls use screen coordinates, so the scroll is subtracted here. Table x values
        // are centered on 24 and mirrored by dir.
        int osx = playerX - TileMap.scrollX + offsetX;
        int osy = playerY - TileMap.scrollY + offsetY - 23;

        switch (animFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                mSweapon = animFrame;
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                mSweapon = animFrame + 24;
                break;

            case 10:
            case 11:
            case 12:
                mSweapon = animFrame + 16;
                break;

            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                mSweapon = animFrame - 9;
                break;

            // These cases fall through on purpose. Frames 19, 31 and 45 start at rows 10, 16 and
            // 22 and draw four rows from there, so frame 31 uses rows 16 to 19.
            case 19:
                weapon = 10;

            case 31:
                if (weapon == 0) {
                    weapon = 16;
                }

            case 45:
                // these frames draw four consecutive line entries
                if (weapon == 0) {
                    weapon = 22;
                }

                for (int segment = 0; segment < 4; segment++) {
                    g.drawLine(
                            (dir * (chunkTableB[(weapon + segment)][0] - 24)) + osx,
                            chunkTableB[(weapon + segment)][1] + osy,
                            (dir * (chunkTableB[(weapon + segment)][2] - 24)) + osx,
                            chunkTableB[(weapon + segment)][3] + osy);
                }

                return;

            case 22:
                mSweapon = 33;
                break;

            case 24:
                mSweapon = 36;
                break;

            case 25:
                mSweapon = 37;
                break;

            case 29:
            case 30:
                mSweapon = animFrame - 15;
                break;

            case 32:
                mSweapon = 20;
                break;

            case 33:
                mSweapon = 34;
                break;

            case 34:
                mSweapon = 35;
                break;

            case 38:
                mSweapon = 38;
                break;

            case 39:
                mSweapon = 39;
                break;

            case 44:
                mSweapon = 21;
                break;

            case 55:
                mSweapon = 40;
                break;

            case 56:
                mSweapon = 41;
                break;

            case 58:
                mSweapon = 42;
                break;

            default:
                // nothing to draw
                return;
        }

        byte[] mWeapon = chunkTableB[mSweapon];
        g.drawLine(
                (dir * (mWeapon[0] - 24)) + osx,
                mWeapon[1] + osy,
                (dir * (mWeapon[2] - 24)) + osx,
                (mWeapon[3] + osy));
    }
    
    private void drawFigure(Graphics g) {

        int hasPose = 1;

        int dart = 0;
        int mFigure = 0;

        int dir = 0;

        int osx = playerX - TileMap.scrollX + offsetX;
        int osy = playerY - TileMap.scrollY + offsetY - 23;
        dir = 1 - (facing >> 1); // 1 when facing right, -1 when facing left

        g.setStrokeStyle(0);
        
        // Frames up to 19 map directly, except 9 and 13. Frames 29-32 map to poses 20-23, and
        // 44-45 map to 24-25.
        if (animFrame <= 19 && animFrame != 13 && animFrame != 9) {
            mFigure = animFrame;
        } else {
            switch (animFrame) {
                case 29:
                case 30:
                case 31:
                case 32:
                    mFigure = animFrame - 9;
                    break;

                case 44:
                case 45:
                    mFigure = animFrame - 20;
                    break;

                default:
                    hasPose = 0;
                    break;
            }
        }

        // levelData[0] is read even when no pose applies, so the table must not be empty. Every
        // pose needs 20 bytes, a row longer than 21 must hold 28, and one longer than 29 must hold
        // 32.
        byte[] mPose = levelData[mFigure];

        if (hasPose != 0) {
            g.setColor(0x00B18902);
            g.drawLine(osx + dir * (mPose[dart + 0] - 24), osy + mPose[dart + 1], osx + dir * (mPose[dart + 2] - 24), osy + mPose[dart + 3]);
            g.drawLine(osx + dir * (mPose[dart + 12] - 24), osy + mPose[dart + 13], osx + dir * (mPose[dart + 14] - 24), osy + mPose[dart + 15]);

            if (mPose.length > 21) {
                g.drawLine(osx + dir * (mPose[dart + 20] - 24), osy + mPose[dart + 21], osx + dir * (mPose[dart + 22] - 24), osy + mPose[dart + 23]);
                g.drawLine(osx + dir * (mPose[dart + 24] - 24), osy + mPose[dart + 25], osx + dir * (mPose[dart + 26] - 24), osy + mPose[dart + 27]);

                if (mPose.length > 29) {
                    g.drawLine(osx + dir * (mPose[dart + 28] - 24), osy + mPose[dart + 29], osx + dir * (mPose[dart + 30] - 24), osy + mPose[dart + 31]);
                }
            }

            g.setColor(0x007D6100);
            g.drawLine(osx + dir * (mPose[dart + 4] - 24), osy + mPose[dart + 5], osx + dir * (mPose[dart + 6] - 24), osy + mPose[dart + 7]);
            g.drawLine(osx + dir * (mPose[dart + 16] - 24), osy + mPose[dart + 17], osx + dir * (mPose[dart + 18] - 24), osy + mPose[dart + 19]);
            g.setColor(0x00000000);

            g.drawLine(osx + dir * (mPose[dart + 8] - 24), osy + mPose[dart + 9], osx + dir * (mPose[dart + 10] - 24), osy + mPose[dart + 11]);
        }
    }
	
	private void drawKeyControls(Graphics g) {
		g.setColor(0);
		g.drawImage(background, 0, screenHeight - 40 - 8, Graphics.TOP | Graphics.LEFT);
		
		// The black bar covers the lost health and is right-aligned at x 124, so a health of 60
		// draws 20 px starting at 104.
		int hBarWidth = 80 - health;
        g.fillRect(124 - hBarWidth, screenHeight - 30 - 3, hBarWidth, 5);

        if (bonus != 0) {
            // Draw bar
            g.setColor(0xCC9900);
            g.fillRect(screenWidth - 25, screenHeight - 20, 12, 5);
            
            g.setColor(0xFF0000);
            // bonusPower is drawn over a 12 px track, so values above 12 spill past the outline.
            g.fillRect(screenWidth - 25, screenHeight - 20, bonusPower, 5); 
            
            g.setColor(0x6AF9D6);
            g.drawRect(screenWidth - 25, screenHeight - 20, 12, 5);
            
            int bonusIcon = 89 + bonus;
            // drawTile receives scroll-adjusted coordinates, unlike the plain Graphics calls in
            // this method.
            int iconX = TileMap.scrollX + 158;
        	screen.drawTile(iconX, TileMap.scrollY + screenHeight - 32, bonusIcon, 2, 0);
        }
   
		//Draw the key count
		if (Level.keyCounts[0] > 0) {
			// Key tiles are numbered 101 plus the count.
			screen.drawTile(TileMap.scrollX + 58, TileMap.scrollY + (screenHeight - 40 + 27), Level.keyCounts[0] + 101, 2, 0);
		}
		 
		if (Level.keyCounts[1] > 0) {
			screen.drawTile(TileMap.scrollX + 69, TileMap.scrollY + (screenHeight - 40 + 27), Level.keyCounts[1] + 101, 2, 0);
		}
		
		if (lives > 0) {
			screen.drawTile(TileMap.scrollX + 100, TileMap.scrollY + (screenHeight - 40 + 28), 132, 2, 0);
			g.setColor(0xFFFFFF);
	        g.drawString(Integer.toString(lives), 110, screenHeight - 50 + 28, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private void updateArcTimer() {
			if (finishTimer < 20) {
				screen.graphics.setColor(0xF8F800);
				// Before tick 20 the circle slides in from the right. It is 40 px out at tick 0
				// and 2 px out at tick 19.
				screen.graphics.fillArc(screenWidth - 32 + 40 - (finishTimer << 1), 9, 23, 23, 0, 360);
			} else if (finishTimer < 8000) {
				// With rasterLine 15 the counter advances at ticks 30, 45 and so on, reaching 0 on
				// the first step from its start of -1.
				if (finishTimer % rasterLine == 0) timer1++;
				
				screen.graphics.setColor(0xF8F800);
				screen.graphics.fillArc(screenWidth - 32, 9, 23, 23, 0, 360);
				
				screen.graphics.setColor(0xF85040);
				// The red sector starts at 90 degrees and sweeps clockwise 8 degrees per step, so
				// a timer1 of 45 covers the full 360.
				screen.graphics.fillArc(screenWidth - 32, 9, 23, 23, 90, -(timer1 << 3));
				
				// full circle reached
				if (timer1 == 45) {
					updateLevelState();
					timer1 = -1;
					// Jumping to 8000 leaves the drawing range. The last branch then waits 20 more
					// ticks and sets -2, which the increment turns into -1, the idle value that
					// callers test with finishTimer >= 0.
					finishTimer = 8000;
				}
			} else if (finishTimer >= 8000 && timer1 == -1 && (finishTimer - 8000) >= 20) { 
				rasterLine = 15;
				finishTimer = -2;
			}
		
		finishTimer++;
	}
	
	private void updateLevelState() {
		if (currentLevel == 2) {
 			if (level.actors[(byte) 0][3] != (byte) 0) {
				level.actors[(byte) 0][3] = (byte) 0;

				if (level.spriteTable[(byte) 0][3] != (byte) 24) {
					level.spriteTable[(byte) 0][3] = (byte) 24;
				}
			}
		} else if (currentLevel == 3) {
			// Level 3 checks entries 21 and 24, paired with actors 0 and 23.
			int start = 21;
			for(int i=0; i < 2; i++) { 
			
				if(level.actors[start][3] != 6) { 

					if(level.actors[start][3] != 4) { 
						level.actors[start][4] = (byte)0;
					} else { 
						level.actors[start][3] = (byte)4;
					}

					int check = 0;
 
					if(start == 21) { 
						check = 0;
					} else { 
						check = 23;
					}
					
					if(level.actors[check][3] != 0) { 
						level.actors[check][3] = (byte)0;
					}
				}
				
				start = 24; // index of the second entry to check
		   }
		}
	}
    
    private void updateClock() {
    	long diffMS = System.currentTimeMillis() - lastKeyTime; // milliseconds since the last clock update
    	long diffS = diffMS / 1000;
    	
    	// At most one second is added per call, and resetting lastKeyTime drops the leftover
    	// milliseconds.
    	if(diffS >= 1) {
			lastKeyTime = System.currentTimeMillis();
			
			bestTime++;
			
			// Seconds wrap at 60 into minutes: after 59, the count reaches 60, becomes 0, and
			// totalTime goes up.
			if (bestTime % 60 == 0) {
				bestTime = 0;
				totalTime++;
			}
    	}

        StringBuffer str = new StringBuffer();

        if (totalTime < 10) {
        	str.append(Integer.toString(0));
        }
        
        str.append(Integer.toString(totalTime));
        
        str.append(":");

        if (bestTime < 10) {
        	str.append(Integer.toString(0));
        }
        
        str.append(Integer.toString(bestTime));
        
        // The text is padded as MM:SS, so 5 minutes 7 seconds gives "05:07".
        playerName = str.toString();
    }
    
    private void updateScorePopup() {
        // shows the score gained as a rising pop up above the hero
        String text = "";

        if (gameActive != 1) {
        	
        	// comboCounter is -1 while idle, and a score change restarts it at 0.
        	if (score != lastScore && comboCounter < 0) comboCounter = 0; 
        	
        	// For 10 calls the gain over lastScore rises 2 px per call. A gameActive of -1 shows
        	// -100 instead.
        	if (comboCounter >= 0 && comboCounter < 10 && gameActive != 1) {
        		comboCounter++;
        		
        		String gained = Integer.toString(score - lastScore);
        		text = gameActive == -1 ? Integer.toString(-100) : gained;
	        	
	        	screen.graphics.setColor(0xFFFFFF);
				// The text is centered at about 7 px per character, so "50" shifts left by 7.
				screen.graphics.drawString("" + text, ((playerX + offsetX) - TileMap.scrollX) - ((text.length() * (6+1))>>1), (playerY + offsetY - 24) - TileMap.scrollY - (comboCounter << 1), Graphics.TOP | Graphics.LEFT);
        	} else if (comboCounter >= 10) {
        		// lastScore catches up only once the popup ends, so gains made during the popup
        		// add to the same number.
        		comboCounter = -1;
        		lastScore = score;
        	}
		}
    }
    
    private void updateAnimation() {
        // last entry of a sequence holds the delay between frames
		byte maxFramesArr = (byte) (animSequences[hState].length - 1); 
  
		// The last entry of each sequence is the tick delay, so a 5-entry sequence with delay 3
		// shows 4 frames and ends after 12 ticks. The product is cast to a byte, so frames times
		// delay must stay within 127.
		byte maxFrames = (byte) (maxFramesArr * animSequences[hState][maxFramesArr]); 

		if (frameIndex < maxFramesArr) {
			if (frame % animSequences[hState][maxFramesArr] == 0) {
				// Masking with 0xff turns the signed table bytes into tile numbers 0 to 255.
				animFrame = animSequences[hState][frameIndex] & 0xff;
				frameIndex++;
			}
		} else {
			if (frame >= maxFrames) {
				// Looping states 0-4, 15 and 24 restart their own sequence. States 5, 19, 20, 22
				// and 33 fall back to state 3, and every other state returns to 0.
				switch (hState) {
					case (byte) 0:
					case (byte) 1:
					case (byte) 2:
					case (byte) 3:
					case (byte) 4:
					case (byte) 15:
					case (byte) 24:
					break;
					case (byte) 5:
					case (byte) 19:
					case (byte) 20:
					case (byte) 22:
					case (byte) 33:
						hState = (byte) 3;
					break;
					
					default:
						hState = (byte) 0;
					break;
				}
				
				frameIndex = 0;
				animFrame = animSequences[hState][frameIndex] & 0xff;
				
				// Set to -1 so the increment below starts the next sequence at frame 0.
				frame = -1;
			}                        
		}

		frame++;
	}

}
