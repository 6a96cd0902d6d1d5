import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends Canvas implements Runnable {
    public GameMIDlet midlet;
    public int screenWidth;
    public int screenHeight;
    public static int tw_frameTick = 0;
    public byte customstate;
    public byte menu;
    public byte hasSave = 0;
    public static short level;
    public short counter = 10;
    public short key = 10;
    public byte health;
    public int actionTimer;
    public byte actionFrame;
    public int animation;
    public byte[][] actionAnimations;
    public byte[][] spriteTable;
    public byte[][] layoutTable;
    public int mapX;
    public int mapY;
    public byte subState = 0;
    public byte playerStatus;
    public byte columnShift;
    public int pushVelocity;
    public ObjectLayer objectLayer;
    public int stepCount;
    public int platformIndex;
    public int playerX;
    public int playerY;
    public int action;
    public byte facing;
    public byte power;
    public byte fallCount;
    public byte unlockedLevel;
    public byte optionIndex = 1;
    public TileMap tileMap;
    public int cap = 99;
    public byte deaths;
    public String[] aboutText;
    public String[] storyText;
    public String[] helpText;
    public String[][] menuTexts;
    public String[][] pageTexts;
    public Image logoImage;
    public String[] playerNames = {"Nova", "Rex", "Juno", "Kai", "Zed"};
    public int[] highScores = {2500, 2000, 1500, 1000, 500};
    public byte moving = 0;
    public boolean canScrollUp;
    public boolean canScrollDown;
    public boolean noFallDeath = false;

    /**
     * Steps the jump and fall sequence keyed on actionTimer: 0..5 wind-up, 6..11 rise, 12..20
     * apex, 21..26 falling, 30..32 landing, 33 and up settle back to action 0. No branch handles
     * 27..29.
     */
    private void updatePlayer2() {
        if (actionTimer >= 0 && actionTimer < 3) {
            animation = 1;
            actionTimer++;
        } else if (actionTimer >= 3 && actionTimer < 6) {
            animation = 10;
            actionTimer++;
        } else if (actionTimer >= 6 && actionTimer < 9) {
            fallCount = 0;
            animation = 11;
            if (actionTimer >= 7 && playerStatus == 8) {
                animation = 152;
            }
            if (checkGroundBelow() == 1) {
                actionTimer = 21;
            } else {
                playerY += verticalStep(-8);
            }
            actionTimer++;
        } else if (actionTimer >= 9 && actionTimer < 12) {
            fallCount = 0;
            animation = 11;
            if (checkGroundBelow() == 1) {
                actionTimer = 21;
            } else {
                // The rise shrinks each frame. The amount passed is 9 - 1*3 = 6, then 10 - 2*3 =
                // 4, then 11 - 3*3 = 2.
                playerY += verticalStep(-(actionTimer - (actionTimer & 3) * 3));
            }
            animation = 11;
            if (actionTimer == 9 && playerStatus == 8) {
                animation = 152;
                actionTimer = 12;
            }
            actionTimer++;
        } else if (actionTimer >= 12 && actionTimer < 15) {
            animation = 12;
            if (actionTimer == 12) {
                // Snaps to the 8-pixel tile grid: 37 >> 3 << 3 is 32.
                playerY = playerY >> 3 << 3;
                fallCount = 0;
            }
            if (checkGroundBelow() == 1) {
                actionTimer = 21;
            } else {
                actionTimer += 3;
            }
        } else if (actionTimer >= 15 && actionTimer < 21) {
            animation = 12;
            actionTimer += 3;
        } else if (actionTimer >= 24 && actionTimer < 27) {
            // actionTimer is not advanced here, so it stays in 24..26 until ground is found.
            // Meanwhile fallCount counts the frames of the fall, and 18 or more switches to
            // animation 39.
            if (checkGround((byte) 0) == 1) {
                // on ground
                actionTimer = 30;
            } else {
                fallCount++;
                if (fallCount >= 18) {
                    animation = 39;
                } else {
                    animation = 12;
                }
                playerY += verticalStep(6);
                // The fall is fatal once the player's map y, less 48, reaches the map's pixel
                // height.
                if (playerY + mapY - 48 >= TileMap.pixelHeight && !noFallDeath) {
                    customstate = 111;
                    actionTimer = 0;
                    deaths++;
                }
            }
            if (findWallOffset() < 0) {
                // Shift binds looser than minus, so this is (1 - (facing >> 1)) << 2, which is
                // four pixels along the facing direction.
                playerX += 1 - (facing >> 1) << 2;
            }
        } else if (actionTimer >= 33) {
            if (checkGround((byte) 0) == 1) {
                // on ground
                animation = 1;
                actionTimer = 0;
                action = 0;
                if (findWallOffset() < 0) {
                    // offset is 2..16, and the player is pushed 18 - offset forward. A wall 4
                    // behind pushes 14.
                    int offset = -findWallOffset();
                    playerX += (1 - (facing >> 1)) * (18 - offset);
                }
            } else {
                animation = 12;
                playerY += verticalStep(6);
            }
        }

        // This block sits outside the chain above. A phase that just reached 21 (a ceiling hit, or
        // 18 + 3 from the apex phase) therefore starts falling in the same frame.
        if (actionTimer >= 21 && actionTimer < 24) {
            if (checkGround((byte) 0) == 1) {
                // on ground
                actionTimer = 30;
            } else {
                animation = 12;
                playerY += verticalStep(6);
                if (playerY + mapY - 48 >= TileMap.pixelHeight && !noFallDeath) {
                    customstate = 111;
                    deaths++;
                }
            }
            actionTimer++;
        }

        if (actionTimer >= 30 && actionTimer < 33) {
            // A fall of 18 frames or more deducts fallCount itself from health, so 20 frames cost
            // 20. Health is clamped at 0, which shows animation 40.
            if (fallCount >= 18) {
                // landing after a long fall costs health
                action = 9;
                actionTimer = 6;
                actionFrame = 2;
                animation = actionAnimations[action][actionFrame];
                health -= fallCount;
                if (health < 0) {
                    health = 0;
                    animation = 40;
                }
                fallCount = 0;
                // This overrides the 6 set above, so the next frame starts from phase 0.
                actionTimer = 0;
            } else {
                animation = 10;
                actionTimer++;
            }
            fallCount = 0;
            playerStatus = 0;
        }

        // Statuses 20..22 hold animation 27. Past 22 the status is reset to 18 and then
        // incremented to 19, which leaves this branch.
        if (playerStatus >= 20) {
            if (playerStatus >= 20 && playerStatus < 23) {
                animation = 27;
            } else {
                playerStatus = 18;
            }
            playerStatus++;
        } else if (actionTimer >= 12 && actionTimer < 30) {
            int platform = checkPlatform();
            if (platform > 0 && animation != 39 && playerStatus != 8) {
                fallCount = 0;
                // Platform 1 gives animation 46. Platform 2 gives 46 + 128 = 174, which is mapped
                // to 154.
                animation = 46 + (platform >> 1 << 7);
                if (animation == 174) {
                    animation = 154;
                }
                actionTimer = 0;
                action = 4;
                tw_frameTick = 0;
                playerStatus = 0;
            } else if (playerStatus != 8) {
                // grab onto a wall tile in front of the player
                int direction = 1 - (facing >> 1);
                boolean grabbed = false;
                // Probes 6, 4, 2 and 0 pixels ahead at head height. Once a grab tile is seen, the
                // flag stays set for the rest of the scan.
                for (int offset = 6; offset >= 0; offset -= 2) {
                    short tile = getTile(direction * offset, -6);
                    if ((tile == 456 || tile == 449) && checkGround((byte) 0) != 1) {
                        grabbed = true;
                    }
                    if (grabbed) {
                        int row = (mapY + playerY) / 8;
                        int cell = row * TileMap.columns + (mapX + playerX + direction * offset) / 8;
                        // Sets playerX to the screen x of the grabbed tile column's left edge
                        // (column * 8 - mapX), plus 6 - (facing >> 1).
                        playerX = cell % TileMap.columns * 8 - mapX + (6 - (facing >> 1));
                        if (action != 15) {
                            playerStatus = 0;
                            action = 15;
                            actionTimer = 0;
                            actionFrame = 0;
                            animation = actionAnimations[action][actionFrame];
                        }
                        // Returning skips the wall push and the drift below while hanging.
                        return;
                    }
                }
            }
        }

        if (checkWall(4) == 1) {
            // When a solid tile is 12 pixels ahead (8 + 4), the player backs off 2 pixels against
            // the facing direction.
            playerX -= 1 - (facing >> 1) << 1;
        }
        // The forward drift of 4 pixels applies only during action -1 with a short fall (fallCount
        // at most 10).
        if (playerStatus == 0 && fallCount <= 10 && actionTimer >= 12 && actionTimer < 30 && checkWall(6) == 0
                && !isGoalReached() && action == -1) {
            playerX += 1 - (facing >> 1) << 2;
        }
    }

    /**
     * Scripted moves. Action 14 lifts 4 pixels per frame for timers 7..9, drops 16 per frame for
     * 10..12, then hands over to action 15. Action 16 rises over timers 4..12.
     */
    private void updateSpecialAnimation() {
        if (action == 14) {
            if (actionTimer <= 6) {
                updateAnimation();
            } else if (actionTimer <= 9) {
                if (pushVelocity != 0) {
                    // pushVelocity decays by a third plus one each frame, and the player moves by
                    // that amount. A velocity of 10 moves 4, then 3, 2, 1, and reaches 0 without
                    // changing sign. Integer division truncates toward zero, so negative values
                    // mirror this.
                    playerX += pushVelocity > 0 ? pushVelocity / 3 + 1 : pushVelocity / 3 - 1;
                    pushVelocity += pushVelocity > 0 ? -(pushVelocity / 3 + 1) : -(pushVelocity / 3 - 1);
                }
                playerY -= 4;
                animation = actionAnimations[action][actionFrame];
                actionTimer++;
            } else if (actionTimer <= 12) {
                if (pushVelocity != 0) {
                    playerX += pushVelocity > 0 ? pushVelocity / 3 + 1 : pushVelocity / 3 - 1;
                    pushVelocity += pushVelocity > 0 ? -(pushVelocity / 3 + 1) : -(pushVelocity / 3 - 1);
                }
                actionFrame = 4;
                playerY += 16;
                animation = actionAnimations[action][actionFrame];
                actionTimer++;
            } else {
                animation = actionAnimations[action][actionFrame];
                if (actionTimer == 15) {
                    action = 15;
                    // Set to -1 so that the increment below starts action 15 at timer 0.
                    actionTimer = -1;
                    actionFrame = 0;
                }
                actionTimer++;
            }
        } else if (action == 16) {
            if (actionTimer <= 3) {
                actionFrame = 0;
            } else if (actionTimer <= 6) {
                actionFrame = 1;
                playerY--;
            } else if (actionTimer <= 9) {
                actionFrame = 2;
                playerY--;
            } else if (actionTimer <= 12) {
                actionFrame = 3;
                playerY -= 8;
            } else if (actionTimer > 12) {
                actionTimer = 29;
                action = -2;
            }
            actionTimer++;
            animation = actionAnimations[action][actionFrame];
        }
    }

    public int checkGround(byte offset) {
        short tile = getTile(0, 24 + offset);
        // Tiles 320..422 are solid. Tiles 457..461 and 455 also count as ground here.
        if (tile >= 320 && tile <= 422 || tile >= 457 && tile <= 461 || tile == 455 && tile != 359) {
            // A hit snaps playerY to the tile row plus 3, so calling this can move the player.
            playerY = (playerY >> 3 << 3) + 3;
            return 1;
        }
        if (platformIndex >= 0) {
            // Away from solid tiles, column 6 of the current platform object's data is returned as
            // the ground result.
            return objectLayer.objectData[platformIndex][6];
        }
        return 0;
    }

    /**
     * Sums are shifted, so the index is (worldY >> 3 << columnShift) + (worldX >> 3). With
     * columnShift 6 and world point (20, 100) that is 12 * 64 + 2 = 770. Probes must stay inside
     * the map, or the array index throws. The 0x7fff mask strips the top bit so callers compare
     * plain tile ids.
     */
    public short getTile(int offsetX, int offsetY) {
        // the map row is shifted by the log2 of the map's column count
        return (short) (TileMap.tiles[(playerY + offsetY + mapY >> 3 << columnShift) + (mapX + playerX + offsetX >> 3)] & 0x7fff);
    }

    /**
     * Falling outside the jump sequence. Here 14 frames of fall are enough to cost health.
     */
    private void updateFall() {
        if (checkGround((byte) 0) == 1) {
            // on ground
            if (fallCount >= 14) {
                health -= fallCount;
                if (health < 0) {
                    health = 0;
                    actionTimer = 0;
                }
                action = 9;
                actionTimer = 6;
                actionFrame = 2;
            } else {
                action = -1;
                actionTimer = 30;
            }
            fallCount = 0;
            return;
        }
        fallCount++;
        if (fallCount >= 14) {
            animation = 39;
        } else if (animation != 12) {
            animation = 12;
            // Switching into the falling animation restarts the count.
            fallCount = 0;
        }
        playerY += verticalStep(5);
        if (playerY + mapY - 48 >= TileMap.pixelHeight) {
            customstate = 111;
            actionTimer = 0;
            deaths++;
        }
        if (checkWall(2) == 1) {
            int direction = 1 - (facing >> 1);
            // A wall ahead pushes the player back 2 pixels. A wall behind (below) pushes the
            // player forward 4.
            playerX -= direction << 1;
        }
        if (findWallOffset() < 0) {
            int direction = 1 - (facing >> 1);
            playerX += direction << 2;
        }
        int platform = checkPlatform();
        if (platform > 0 && actionTimer >= 21 && animation != 39) {
            fallCount = 0;
            animation = 46 + (platform >> 1 << 7);
            actionTimer = 0;
            action = 4;
        }
    }

    // Scrolls the map step by step until the player sits at the fixed screen position.
    private void moveToStart() {
        // Scrolls the map until mapY is 104 and mapX is 88. playerX and playerY shift the opposite
        // way, so the player's map position stays fixed.
        int targetMapY = 104;
        int targetMapX = 88;
        if (actionTimer == 0) {
            moving = 1;
            tw_frameTick = 0;
            int direction = 1 - (facing >> 1);
            playerY = (playerY >> 3 << 3) + 2;
            if (animation == 154) {
                mapX += direction * (12 - (facing >> 1));
                mapY += 12;
            } else {
                mapX += direction << 2;
            }
            actionTimer++;
            if (action == 4 && power > direction * 40) {
                power -= direction;
            }
            updateAnimation();
        } else {
            tw_frameTick = 0;
            // Timers 1..3 and 7..9 show animation 154, and timers 4..6 show 28.
            if ((animation == 154 || animation == 28) && actionTimer < 12) {
                if (actionTimer < 4) {
                    animation = 154;
                } else if (actionTimer < 7) {
                    animation = 28;
                } else if (actionTimer < 10) {
                    animation = 154;
                }
            }
            if (actionTimer <= 10) {
                actionTimer++;
            }
            if (mapY != targetMapY) {
                moving = 1;
                tw_frameTick = 0;
                if (mapY > targetMapY) {
                    // mapY moves 2 per frame, so it only settles when its distance from 104 is
                    // even.
                    mapY -= 2;
                    playerY += 2;
                } else {
                    mapY += 2;
                    playerY -= 2;
                }
            } else if (actionTimer > 10) {
                // A timer of 12 marks the vertical scroll as done. Horizontal completion (13) is
                // only recognised after that.
                actionTimer = 12;
                moving = 0;
            }
            if (mapX != targetMapX) {
                moving = 1;
                tw_frameTick = 0;
                if (mapX > targetMapX) {
                    mapX--;
                    playerX++;
                } else {
                    mapX++;
                    playerX--;
                }
            } else if (actionTimer == 12) {
                actionTimer = 13;
                moving = 0;
            }
        }
    }

    public int checkWall(int offsetX) {
        // Actions 3, 5 and 33 probe from the player's row downward. Other actions start 16 pixels
        // higher. Rows step by 4 down to +20.
        int offsetY = action != 3 && action != 5 && action != 33 ? -16 : 0;
        // direction is 1 when facing >> 1 is 0 and -1 when it is 2. It multiplies every horizontal
        // probe offset.
        int direction = 1 - (facing >> 1);
        for (; offsetY <= 20; offsetY += 4) {
            if (getTile(direction * (8 + offsetX), offsetY) >= 320 && getTile(direction * (8 + offsetX), offsetY) <= 422) {
                return 1;
            }
        }
        return 0;
    }

    public byte checkHazard(int offsetX) {
        int direction = 1 - (facing >> 1);
        for (byte i = -16; i <= 20; i++) {
            // These are byte counters: 12 + offsetX must stay at most 126, or j wraps past 127 and
            // the loop never ends. An offsetX of 0 or less scans nothing and returns 0. Tiles
            // 419..422 also lie inside the solid range.
            for (byte j = 12; j < 12 + offsetX; j += 2) {
                short tile = getTile(direction * j, i);
                if (tile == 419 || tile == 420 || tile == 421 || tile == 422) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public byte findWallOffset() {
        int direction = 1 - (facing >> 1);
        for (byte offsetY = -16; offsetY <= 18; offsetY += 4) {
            // Scans behind the player, nearest column first (-2 to -16), and returns the first
            // solid offset as a negative number. A result of 0 means nothing is behind.
            for (byte offsetX = -2; offsetX > -18; offsetX -= 2) {
                if (getTile(direction * offsetX, offsetY) >= 320 && getTile(direction * offsetX, offsetY) <= 422) {
                    return offsetX;
                }
            }
        }
        return 0;
    }

    /**
     * Ledge test at columns 12 and 14 ahead. It needs a solid tile 8 above, other than 362/363,
     * with clear space above it and just ahead, while the player is airborne. Returns 1 when the
     * same column is also solid at the player's own row, otherwise 2.
     */
    public int checkPlatform() {
        int offsetY = 8;
        for (byte i = 12; i <= 14; i += 2) {
            int direction = 1 - (facing >> 1);
            if (getTile(i * direction, -offsetY) >= 320 && getTile(i * direction, -offsetY) <= 422
                    && (getTile(i * direction, -offsetY) < 362 || getTile(i * direction, -offsetY) > 363)
                    && (getTile(8 * direction, -8) < 320 || getTile(8 * direction, -8) > 422)
                    && (getTile(i * direction, -16) < 320 || getTile(i * direction, -16) > 422)
                    && checkGround((byte) 0) == 0 && getTile(i * direction, -16) != 359
                    && getTile(i * direction, -16) != 352 && getTile(i * direction, -16) != 353) {
                if (getTile(i * direction, 0) >= 320 && getTile(i * direction, 0) <= 422
                        && getTile(i * direction, -16) != 352 && getTile(i * direction, -16) != 353) {
                    return 1;
                }
                return 2;
            }
        }
        return 0;
    }

    /**
     * Every probe here has a negative y offset, so this looks for solid tiles above the player. A
     * result of 1 sends updatePlayer2 to the falling phase 21.
     */
    public byte checkGroundBelow() {
        if (action == 3 || action == 5 || action == 21 || action == -6) {
            // Actions 3, 5, 21 and -6 check a grid of columns -6, 0, 6 by rows -15..-3.
            for (int offsetY = -15; offsetY < 0; offsetY += 4) {
                for (int offsetX = -6; offsetX <= 6; offsetX += 6) {
                    if (getTile(offsetX, offsetY) >= 320 && getTile(offsetX, offsetY) <= 422) {
                        return 1;
                    }
                }
            }
            return 0;
        }
        if (action == 0 || action == 4) {
            // Actions 0 and 4 check one column from 24 to 34 above.
            for (int offset = 0; offset <= 10; offset += 2) {
                if (getTile(0, -24 - offset) >= 320 && getTile(0, -24 - offset) <= 422) {
                    return 1;
                }
            }
            return 0;
        }
        if (getTile(0, -24) >= 320 && getTile(0, -24) <= 422) {
            return 1;
        }
        return 0;
    }

    private void paintState(Graphics g) {
        switch (customstate) {
            case 3:
                // logo
                g.setColor(0);
                // Clears a fixed 176 x 208 area, regardless of screenWidth and screenHeight.
                g.fillRect(0, 0, 176, 208);
                g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                // footer lines
                for (int i = 0; i < pageTexts[33].length; i++) {
                    drawText(g, pageTexts[33][i], screenWidth / 2, 180 + i * 15, 20);
                }
                return;
            case 4:
                paintPlanet(g, (byte) 0, "", 0);
                g.setColor(255, 255, 255);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                return;
            case 5:
                paintPlanet(g, (byte) 1, "", 20);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                // Right-aligned labels assume 7 pixels per character. On a 176-wide screen, a
                // 4-character label starts at 176 - 10 - 28 - 10 = 128.
                drawText(g, menuTexts[5][4], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 6:
                paintScrollableButtons(g, helpText);
                drawText(g, menuTexts[0][2], screenWidth / 2, 30, 17);
                drawText(g, menuTexts[5][0], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 7: {
                int nameX = 30;
                short rowY = (short) (screenHeight / 2 - 60);
                paintSquare(g);
                drawText(g, menuTexts[0][3], screenWidth / 2, rowY - 16, 17);
                for (byte i = 0; i < playerNames.length; i++) {
                    rowY += 20;
                    drawText(g, playerNames[i], nameX, rowY, 30);
                    drawText(g, highScores[i] + "", nameX + 100, rowY, 30);
                }
                drawText(g, menuTexts[5][0], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            }
            case 8:
                paintPlanet(g, (byte) 4, menuTexts[0][4], 30);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[5][4], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 9:
                paintScrollableButtons(g, aboutText);
                drawText(g, menuTexts[0][5], screenWidth / 2, 30, 17);
                drawText(g, menuTexts[5][0], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 11:
                paintPlanet(g, (byte) 2, "", 0);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[5][4], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 12:
                paintPlanet(g, (byte) 3, "", 15);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                return;
            case 13:
                paintSquare(g);
                drawText(g, "\u4f60\u60f3\u9000\u51fa\u5417\uff1f", screenWidth / 2, 110, 17);
                g.setColor(255, 153, 51);
                drawText(g, menuTexts[6][7], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[6][8], screenWidth - 10 - 7 * menuTexts[6][8].length() - 10, screenHeight - 26, 30);
                return;
            case 14:
                paintScrollableButtons(g, storyText);
                drawText(g, menuTexts[0][1], screenWidth / 2, 29, 17);
                drawText(g, menuTexts[5][0], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 15:
                paintSquare(g);
                drawText(g, menuTexts[4][2], screenWidth / 2, 84, 17);
                drawText(g, menuTexts[6][4], screenWidth / 2, 110, 17);
                drawText(g, menuTexts[6][7], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[6][8], screenWidth - 10 - 7 * menuTexts[6][8].length() - 10, screenHeight - 26, 30);
                return;
            case 16:
                paintSquare(g);
                drawText(g, menuTexts[6][5], screenWidth / 2, (screenHeight >> 1) - 20, 17);
                drawText(g, menuTexts[6][6], screenWidth / 2, screenHeight >> 1, 17);
                drawText(g, menuTexts[6][7], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[6][8], screenWidth - 10 - 7 * menuTexts[6][8].length() - 10, screenHeight - 26, 30);
                return;
            case 21:
                drawNameEntry(g);
                drawText(g, menuTexts[5][5], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[6][0], screenWidth - 10 - 7 * menuTexts[6][0].length() - 10, screenHeight - 26, 30);
                return;
            default:
                return;
        }
    }

    private void paintPlanet(Graphics g, byte menuIndex, String title, int offsetY) {
        int x = 88;
        short top = (short) (screenHeight / 2 - 76);
        int pageSize = 7;
        paintSquare(g);
        drawText(g, title, x, top + 15, 20);
        short y = (short) (top + offsetY);
        if (menuIndex < 4) {
            int first;
            if (menuIndex == 1) {
                // without a saved game the first entry is skipped
                if (hasSave > 0) {
                    first = 0;
                } else {
                    first = 1;
                }
            } else {
                first = 0;
            }
            byte drawn = 0;
            // The list starts at first until menu reaches 7. After that it starts at menu - 6, so
            // the selected row is the last of the 7 shown; menu 9 shows rows 3..9.
            for (byte row = (byte) (menu < pageSize ? first : menu - pageSize + 1); row < menuTexts[menuIndex].length && drawn < pageSize; row++, drawn++) {
                if (row == menu) {
                    drawText(g, menuTexts[menuIndex][row], x, y, 17);
                } else if (menuIndex == 2 && row <= unlockedLevel) {
                    drawText(g, menuTexts[menuIndex][row], x, y, 20);
                } else {
                    drawText(g, menuTexts[menuIndex][row], x, y, 99);
                }
                y += 20;
            }
        } else if (menuIndex == 4) {
            byte row = 0;
            // Row 0 shows entry optionIndex, and row r > 0 shows entry r + 1, so length - 1 rows
            // are drawn.
            while (row < menuTexts[menuIndex].length - 1) {
                if (row == 0) {
                    // the first line shows the current option value
                    if (menu == 0) {
                        drawText(g, menuTexts[menuIndex][optionIndex], x, y + 15, 17);
                    } else {
                        drawText(g, menuTexts[menuIndex][optionIndex], x, y + 15, 99);
                    }
                } else if (menu == row) {
                    drawText(g, menuTexts[menuIndex][row + 1], x, y + 15, 17);
                } else {
                    drawText(g, menuTexts[menuIndex][row + 1], x, y + 15, 99);
                }
                row++;
                y += 20;
            }
        }
    }

    private void paintScrollableButtons(Graphics g, String[] lines) {
        short y = 20;
        int top = 38;
        paintSquare(g);
        // menu is the scroll offset. y runs 20..100, so at most 5 lines are drawn.
        for (byte i = menu; i < lines.length && y < 120; i++, y += 20) {
            drawText(g, lines[i], screenWidth / 2, top + y, 20);
        }
        int arrowSize = 5;
        short centerX = (short) (screenWidth / 2);
        short arrowY = (short) (screenHeight - 34);
        g.setColor(225, 130, 0);
        if (canScrollUp) {
            // The up arrow sits left of centre. Its lines widen downward, so the tip points up.
            for (short i = (short) arrowSize; i >= 0; i--) {
                g.drawLine(centerX - i - arrowSize, arrowY + i - 6, centerX + i - arrowSize, arrowY + i - 6);
            }
        }
        if (canScrollDown) {
            // The down arrow sits right of centre. Its lines widen upward, so the tip points down.
            for (short i = (short) arrowSize; i >= 0; i--) {
                g.drawLine(centerX - i + arrowSize, arrowY - i + 0, centerX + i + arrowSize, arrowY - i + 0);
            }
        }
    }

    private void drawText(Graphics g, String text, int x, int y, int flags) {
        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        // flags are not Graphics anchors. 17 is orange and centred, 30 is red and left-aligned,
        // and every other value is red and centred.
        switch (flags) {
            case 99:
                g.setColor(255, 0, 0);
                g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
                break;
            case 17:
                g.setColor(0xFF9900);
                g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
                break;
            default:
                g.setColor(255, 0, 0);
                if (flags == 30) {
                    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
                }
                break;
        }
    }

    private void saveSettings() {
        ByteArrayOutputStream buffer = null;
        DataOutputStream out = null;
        try {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            // Record layout: five pairs of (UTF name, int score), then unlockedLevel and hasSave
            // as bytes. loadSettings2 reads in this exact order.
            for (byte i = 0; i < 5; i++) {
                out.writeUTF(playerNames[i]);
                out.writeInt(highScores[i]);
            }
            out.writeByte(unlockedLevel);
            out.writeByte(hasSave);
            out.flush();
            byte[] data = buffer.toByteArray();
            // Recreating the store leaves a single record. A new store's first record id is 1,
            // which loadSettings2 reads.
            RecordStore.deleteRecordStore("settingData");
            RecordStore rs = RecordStore.openRecordStore("settingData", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            out.close();
            out = null;
            buffer.close();
            buffer = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    private void loadSettings2() {
        ByteArrayInputStream buffer = null;
        DataInputStream in = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("settingData", true);
            // With no records, the field initialisers stay in effect.
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                // A record with no data comes back null. The defaults are then restored and
                // unlockedLevel is set to 1, while hasSave is left as it is.
                if (data != null) {
                    buffer = new ByteArrayInputStream(data);
                    in = new DataInputStream(buffer);
                    // Closing here is fine, since the record is already copied into data.
                    rs.closeRecordStore();
                    for (byte i = 0; i < 5; i++) {
                        playerNames[i] = in.readUTF();
                        highScores[i] = in.readInt();
                    }
                    unlockedLevel = in.readByte();
                    hasSave = in.readByte();
                    in.close();
                    in = null;
                    buffer.close();
                    buffer = null;
                } else {
                    playerNames[0] = "Nova";
                    playerNames[1] = "Rex";
                    playerNames[2] = "Juno";
                    playerNames[3] = "Kai";
                    playerNames[4] = "Zed";
                    highScores[0] = 2500;
                    highScores[1] = 2000;
                    highScores[2] = 1500;
                    highScores[3] = 1000;
                    highScores[4] = 500;
                    unlockedLevel = 1;
                }
            }
            System.gc();
        } catch (Exception e) {
        }
    }
}
