import javax.microedition.lcdui.Canvas;

/**
 * Game canvas holding the player state; animIndex selects the current animation state and frame
 * counts ticks within it.
 */
public class GameScreen extends Canvas implements Runnable {
  public GameMIDlet midlet;
  public int screenWidth;
  public static int pendingKey = 0;
  public byte state;
  public byte hasSave = 0;
  public static short elapsedTicks;
  public static String playerName;
  public boolean loaded;
  public short tileVisibleX = 10;
  public short tileVisibleY = 10;
  public byte bonus;
  public int frame;
  public byte frameIndex;
  public int animFrame;
  public byte[][] animSequences;
  public byte[][] levelData;
  public int offsetX;
  public int offsetY;
  public int bonusLevel;
  public int bonusPower = 0;
  public int bonusIndex = -1;
  public byte animDelay = 0;
  public byte actionTimer;
  public int lastSprite;
  public byte lives2;
  public byte levelNumber;
  public byte pose;
  public int ammo2;
  public Level level;
  public int cameraY;
  public int playerX;
  public int playerY;
  public byte stage = 4;
  public int animIndex;
  public byte facing;
  public byte hitFlag;
  public byte ammo;
  public byte attackCharge;
  public byte airTime;
  public byte animCounter;
  public TileMap renderer;
  public int score;
  public int maxTime = 99;
  public byte deathCount;
  public byte deathTimer;
  public byte gameActive = 0;
  public boolean paused = false;

/**  Applies the pending key, then advances the current animation state */
  private void updatePlayer() {
    try {
      // 6, 5, 2, 1 and 8 are the Canvas DOWN, RIGHT, LEFT, UP and FIRE game actions; 48 to 56 are
      // KEY_NUM0 to KEY_NUM8. A branch that does not clear pendingKey lets the key apply again on
      // the next tick.
      if (pendingKey != 0) {
        switch (pendingKey) {
          case -6:
          case 6:
          case 56:
            if (animIndex == 33 || animIndex == 22) {
              pendingKey = 0;
              return;
            }
            if (animIndex != 0 && animIndex != 3) {
              // Late in state 4, a down key steps back 4 pixels against the facing direction and
              // starts a fall.
              if (animIndex == 4 && frame >= 13) {
                playerX += (1 - (facing >> 1)) * -4;
                animIndex = -2;
                frame = frameIndex = 0;
                break;
              }
              if (animIndex == 15) {
                if (checkGround((byte)0) == 1) {
                  animIndex = 0;
                  frame = frameIndex = 0;
                } else {
                  short tile = getTile(0, 28);
                  // On tiles 448 to 457 the player moves down 8 pixels instead of falling.
                  if (tile >= 448 && tile < 458) {
                    animFrame = 9;
                    playerY += 8;
                  } else {
                    animIndex = -2;
                    frame = 0;
                  }
                }
                break;
              }
              if (animIndex == 3 || animIndex == 5 || animIndex == -2 || animIndex == 19 || animIndex == 20 || animIndex == 22) break;
              short tile = getTile(0, 20);
              if (checkGround((byte)0) == 1) {
                animIndex = 0;
                frameIndex = 0;
                frame = 0;
                break;
              }
              if (tile < 448 || tile >= 458) break;
              animIndex = 15;
              break;
            }
            short tile = 0;
            // Direction sign from facing: facing 0 gives 1 - 0 = 1 (toward larger x), facing 4
            // gives 1 - 2 = -1. The same expression recurs throughout this method.
            int direction = 1 - (facing >> 1);
            // Probes 6, 4, 2, then 0 pixels ahead and stops at the first hit, so the farthest
            // matching tile wins.
            for (int step = 6; step >= 0; step -= 2) {
              tile = getTile(direction * step, 24);
              if (tile == 459 || tile == 461) {
                // Row-major index of the probed tile. With offsetX 0, playerX 37, direction 1 and
                // step 6, the column is 43 / 8 = 5. The modulo on the next line turns it back into
                // the column's left pixel, 40.
                int tileIndex = (this.offsetY + this.playerY) / 8 * TileMap.tilesPerRow + (this.offsetX + this.playerX + direction * step) / 8;
                // Distance from the player to that column, plus a facing bias. In the example with
                // facing 0 this is 40 - 0 + 5 - 37 = 8; facing 4 uses a bias of 4 instead of 5.
                this.ammo2 = tileIndex % TileMap.tilesPerRow * 8 - this.offsetX + (5 - (this.facing >> 2)) - this.playerX;
                pendingKey = 0;
                break;
              }
            }
            if (tile == 459 || tile == 461) {
              if (animIndex != 14) {
                frame = frameIndex = 0;
                animIndex = 14;
                pendingKey = 0;
              }
              break;
            }
            if (animIndex == 3) {
              // While the key stays pending this adds 4 per tick: 0, 4, ... 48, then one last step
              // to 52, where it stops.
              if (this.attackCharge < 50) {
                this.attackCharge = (byte)(this.attackCharge + 4);
              }
              break;
            }
            animIndex = 3;
            break;
          case -5:
          case 5:
          case 54:
            if (animIndex == 19 || animIndex == 20) {
              pendingKey = 0;
              return;
            }
            if (animIndex == 4 || animIndex == -5 || animIndex == -8 || animIndex == 29 || animIndex == 22) {
              if (animIndex != -1) {
                pendingKey = 0;
              }
              break;
            }
            this.facing = 0; 
            if ((checkWall(8) == 0) && (!isGoalReached())) {
              if (animIndex == 1) {
                if (frame >= 2) {
                  this.playerX += 4;
                } else if (findWallOffset() < 0) {
                    // facing was just set to 0, so the sign is 1 and the step is 18 +
                    // findWallOffset(). An offset of -5 moves 13 pixels.
                    this.playerX += (1 - (this.facing >> 1)) * (18 - -findWallOffset());
                }
              } else if (animIndex != 2) {
                if (animIndex == 3) {
                  // pose still holds the previous tick's facing, because it is updated only at the
                  // end of this case. State 33 is entered only when the direction did not change;
                  // a reversal drops the key.
                  if (this.pose == 0) {
                    frame = frameIndex = 0;
                    animIndex = 33;
                  } else {
                    pendingKey = 0;
                  }
                } else if (animIndex == 15) {
                  animIndex = 0;
                  frame = 0;
                }
              } else {
                this.playerX += 7;
              }
              // Walking adds 2 per tick up to 18, so state 1 turns into running (2) after nine
              // held ticks. State 33 needs only 6, three ticks, before turning into 5.
              if (hitFlag >= (animIndex == 33 ? 6 : 18)) {
                if (animIndex == 33) {
                  animIndex = 5;
                  frame = frameIndex = 0;
                } else if (animIndex == 1) {
                  animIndex = 2;
                  frame = frameIndex = 0;
                }
              } else if (animIndex == 1 || animIndex == 33) {
                hitFlag = (byte) (hitFlag + 2);
              }
            } else if (animIndex != -1 && animIndex != 4 && animIndex != 3 && animIndex != 33 && animIndex != 5 && animIndex != 15 && checkWall(0) == 0) {
              animIndex = 0;
              frame = frameIndex = hitFlag = 0;
              pendingKey = 0;
            }
            this.pose = this.facing;
            break;
          case -2:
          case 2:
          case 52:
            if (animIndex == 19 || animIndex == 20) {
              pendingKey = 0;
              return;
            }
            if (animIndex == 4 || animIndex == -5 || animIndex == -8 || animIndex == 29 || animIndex == 22) {
              if (animIndex != -1) {
                pendingKey = 0;
              }
              break;
            }
            this.facing = 4;
            if ((checkWall(8) == 0) && (!isGoalReached())) {
              if (animIndex == 1) {
                if (frame >= 2) {
                  this.playerX -= 4;
                }
              } else if (animIndex == 2) {
                this.playerX -= 8;
              } else if (animIndex == 3) {
                if (this.pose == 4) {
                  frame = frameIndex = 0;
                  animIndex = 33;
                } else {
                  pendingKey = 0;
                }
              } else if (animIndex == 15) {
                animIndex = -2;
                frame = 0;
              }
              if (hitFlag >= (animIndex == 33 ? 6 : 18)) {
                if (animIndex == 33) {
                  animIndex = 5;
                  frame = frameIndex = 0;
                } else if (animIndex == 1) {
                  animIndex = 2;
                  frame = frameIndex = 0;
                }
              } else if ((animIndex == 1) || (animIndex == 33)) {
                hitFlag = (byte) (hitFlag + 2);
              }
            } else if (animIndex != -1 && animIndex != 4 && animIndex != 3 && animIndex != 33 && animIndex != 5 && animIndex != 15 && checkWall(0) == 0) {
              animIndex = 0;
              frame = frameIndex = hitFlag = 0;
              pendingKey = 0;
            }
            this.pose = this.facing;
            break;
          case -1:
          case 1:
          case 50:
            if (animIndex == 3 || animIndex == 5 || animIndex == 33) {
              if (checkGroundBelow() == 0) {
                if (animIndex == 3) {
                  animIndex = 0;
                  this.animFrame = 9;
                  frame = 0;
                  pendingKey = 0;
                  break;
                } else if (animIndex == 5) {
                  animIndex = 3;
                  pendingKey = 0;
                }
              } break;
            } 
            int hitWall = 0;
            int tmpDirection2 = 1 - (this.facing >> 1);
            for (int step = 6; step >= 0; step -= 2) {
              short tileId = getTile(tmpDirection2 * step, -6);
              if ((tileId == 449) || (tileId == 456)) {
                hitWall = 1;
              }
              if (hitWall != 0) {
                int tileIndex = (this.offsetY + this.playerY) / 8 * TileMap.tilesPerRow + (this.offsetX + this.playerX + tmpDirection2 * step) / 8;
                // Snaps playerX to the left edge of the found tile's column plus 4.
                this.playerX = tileIndex % TileMap.tilesPerRow * 8 - this.offsetX + 4;
                break;
              }
            }
            if (hitWall != 0) {
              if (animIndex == 15) {
                this.playerY -= 6;
                break;
              } else {
                if (animIndex != 15) {
                  animIndex = 15;
                  frame = frameIndex = 0;
                }
                break;
              }
            } else if ((animIndex >= 0 && animIndex <= 4) || animIndex == 15) {
              boolean isImpale = false;
              if (animIndex != 4 || frame < 13) {
                if (animIndex != 21 && animIndex != -9) {
                  this.frame = (byte)((animIndex == -1) ? 0 : 6);

                  if (checkGroundBelow() == 0) {
                    animIndex = -1;
                  }
                  pendingKey = 0;
                }
              } else {
                if (animFrame == 46) {
                  for (int i = 0; i <= 6; i ++) {
                    // (animFrame >> 7) is 0 for any frame below 128, so the probe height here is
                    // -15. (direction * i) << 3 probes 0, 8, ... 48 pixels ahead.
                    if (((getTile(tmpDirection2 * i << 3, -(15 + (this.animFrame >> 7) * 15)) >= 320) && (getTile(tmpDirection2 * i << 3, -(15 + (this.animFrame >> 7) * 15)) <= 422)) || (checkGroundBelow() == 1)) {
                      isImpale = true;
                      animIndex = -1;
                      frame = 6;
                      pendingKey = 0;
                      break;
                    }
                  }
                  if (isImpale == false) {
                    animIndex = 21;
                  }
                } else {
                  animIndex = -9;
                }
                if (isImpale == false) {
                  frame = frameIndex = 0;
                  pendingKey = 0;
                }
              }
            }
            break;
          case 8:
          case 53:
            if (animIndex == 33 || animIndex == 5 || animIndex == 22) {
              pendingKey = 0;
              return;
            }
            // In state -4 the key is left pending.
            if (animIndex != -4) {
              switch (animIndex) {
                case -8:
                case 5:
                case 7:
                case 8:
                case 10:
                case 11:
                case 12:
                case 18:
                case 19:
                case 20:
                case 32:
                case 33:
                  break;
                case -1:
                  if (actionTimer == 0) {
                    actionTimer = (byte) 20;
                  }
                  break;
                case 3:
                  // The two masks leave 0 or 1, so without a bonus the state becomes 19 or 20 at
                  // random; with one it is always 19.
                  animIndex = 19 + (bonusLevel > 0 ? 0 : level.random.nextInt() & 255 & 1);
                  break;
                case 6:
                case 30:
                  if (bonusLevel > 0) {
                    animIndex = bonusLevel == 1 ? 17 : 31;
                  }
                  break;
                case 17:
                case 31:
                  if (bonusLevel > 0) {
                    animIndex = bonusLevel == 1 ? 18 : 32;
                  }
                  break;
                case 24:
                  if (getTile(0, 26) == 355) {
                    animIndex = -8;
                    frame = 0;
                  }
                  break;
                default:
                  if (checkWall(4) == 0) {
                    if (bonusLevel == 1) {
                      animIndex = 17;
                      frame = 9;
                      frameIndex = 3;
                    } else if (bonusLevel == 2) {
                      animIndex = 30;
                      frame = frameIndex = 0;
                    } else {
                      int rnd = level.random.nextInt() & 255;
                      // rnd % 3 + 6 gives 6, 7 or 8, and the low bit adds 0 or 4. The result is
                      // one of 6, 7, 8, 10, 11 or 12, each handled in the switch below; for
                      // example, rnd 5 gives 2 + 6 + 4 = 12.
                      animIndex = rnd % 3 + 6 + (rnd & 1) * 4;
                      frame = frameIndex = 0;
                    }
                  }
                  break;
              }
              pendingKey = 0;
            }
            break;
          case 48:
            if (animIndex >= 0 && animIndex <= 2 && bonusIndex >= 0 && bonusLevel != 0) {
              // Drops the carried item at the player's world position (screen position plus
              // offset) with the current power and facing. It then clears the carried slot and
              // takes 50 off the score.
              this.level.items[bonusIndex][1] = (short)(this.playerX + this.offsetX);
              this.level.items[bonusIndex][2] = (short)(this.playerY + this.offsetY);
              this.level.items[bonusIndex][3] = 1;
              this.level.items[bonusIndex][4] = (short)bonusPower;
              this.level.items[bonusIndex][5] = 0;
              this.level.items[bonusIndex][6] = (short)this.facing;
            
              this.bonusLevel = 0;
              this.bonusIndex = -1;
              Level.itemCount--;
              score -= 50;
              gameActive = (byte) 0;
            
              pendingKey = 0;
            }
            break;
          case 49:
            if (animIndex == -1 || animIndex == 3 || animIndex == 33 || animIndex == 5 || animIndex == 15 || animIndex == 4 || animIndex == 5 || (animIndex >= 19 && animIndex <= 22)) {
              pendingKey = 0;
              return;
            }
            // With no lives2 left the key is not cleared here. On the next tick state -1 hits the
            // early return above, which clears it.
            if (lives2 == 0) {
              if (animIndex == -1 && animIndex == 3 && animIndex == 15) {
                break;
              }
              animIndex = -1;
              frame = 0;
              actionTimer = 8;
              break;
            }
            if (animIndex >= 26 && animIndex <= 28) {
              break;
            }
            animIndex = 28;
            frame = frameIndex = 0;
            pendingKey = 0;
            break;
          case 51:
            if (animIndex == 33 || animIndex == 3 || animIndex == 19 || animIndex == 20 || animIndex == 22 || animIndex == 5) {
              pendingKey = 0;
              return;
            }
            if (animIndex >= 0 && animIndex <= 2) {
              if (checkWall(16) == 0) {
                animIndex = 29;
                frame = frameIndex = 0;
              } 
            }
            pendingKey = 0;
            break;
          default:
            break;
        }
      }
      // An empty bonus forces state 9 once. State 9 then, at frame 18 with stage below 4, sets
      // state 111, increments deathCount and refills bonus to 80.
      if (bonus <= 0 && animIndex != 9) {
        frame = 0;
        animFrame = 40;
        animIndex = 9;
        frameIndex = 0;
      }
      if (animIndex != 15 && animIndex != 21 && animIndex != 26 && animIndex != -9 && animIndex != -11 && animIndex != 29
         && animIndex != -1 && animIndex != 4) {
        if (checkGround((byte)0) == 0) {
          boolean isImpale2 = false;
          // cameraY is used as a row of level.objects only when non-negative. A row whose column 6
          // is 1 keeps the player from falling even though checkGround returned 0.
          if (this.cameraY >= 0) {
            if (this.level.objects[cameraY][6] == 1) {
              isImpale2 = true;
            }
          }
          if (isImpale2 == false) {
            if (animIndex != -1 && animIndex != 4 
            && animIndex != 14 && animIndex != 16 && animIndex != -2) {
              animIndex = -2;
              frame = frameIndex = 0;
            }
          }
        } else if (loaded) { 
          // Further input is read only while standing on ground and after loading.
          handleKey(); 
        }
      }
      switch (animIndex) {
        case  - 11:
          if (checkGround((byte)0) == 0) {
            this.animFrame = 39;
            this.playerY += 6;
          } else {
            bonus -= 5;
            animIndex = 9;
            frame = 6;
            frameIndex = 2;
          } break;
        case  - 9:
          if (this.frame < 3) {
              this.animFrame = 28;
            } else if (this.frame < 6) {
              if (this.frame == 3) {
                int tmpDirection = 1 - (this.facing >> 1);
                // Net shift at frame 3: facing 0 moves offsetX by -12 + 4 = -8, and facing 4 moves
                // it by +10 - 4 = +6. offsetY rises by 12 in both cases.
                this.offsetX -= tmpDirection * (12 - (this.facing >> 1));
                this.offsetX += tmpDirection << 2;
                this.offsetY -= 12;
              }
              this.animFrame = 46;
            } else if (this.frame >= 6) {
              boolean isImpale = false;
              int tmpDirection = 1 - (facing >> 1);
              for (int i = 0; i <= 6; i ++) {
                  if ((getTile(tmpDirection * i << 3, -(15 + (animFrame >> 7) * 15)) >= 357) && (getTile(tmpDirection * i << 3, -(15 + (this.animFrame >> 7) * 15)) <= 389)) {
                    isImpale = true;
                    break;
                  }
                }
              if (isImpale == true) {
                animIndex = -1;
                // The shared increment below makes this frame 6 of state -1.
                frame = 5;
              } else {
                animIndex = 21;
                // Set to -1 so the shared frame++ below starts state 21 at frame 0.
                frame = -1;
                frameIndex = 0;
              }
            }
            frame++;
            return;
          case  - 8:
            if (this.frame < 2) {
              this.animFrame = 15;
              this.frame++;
              return;
            }
            if (this.frame < 6) {
              // While tile 355 stays under the player, frames 3 and 4 alternate and each tick
              // moves 8 pixels. The state loops until the tile ends, then jumps to frame 6.
              if (getTile(0, 26) == 355) {
                this.animFrame = 27;
                this.playerX += (1 - (this.facing >> 1)) * 8;
                if (this.frame == 3) {
                  this.frame = 4;
                  this.animDelay = 7;
                } else {
                  this.frame = 3;
                  this.animDelay = 0;
                }
              } else {
                this.frame = 6;
              }
              return;
            }
            if (this.frame < 8) {
              this.animFrame = 12;
              this.frame++;
              return;
            }
            if (this.frame < 10) {
              this.animFrame = 4;
              this.frame++;
              return;
            }
            if (this.frame >= 10) {
              this.frame = 0;
              this.frameIndex = 0;
              this.animFrame = 0;
              this.animIndex = 0;
            }
            return;
          case  - 7:
          case  - 6:
            return;
          case  - 4:
          case  - 3:
            return;
          case  - 2:
            updateFall();
            return;
          case  - 1:
            updatePlayer2();
            return;
          case 0:
            if (this.frame == 0) {
              this.animFrame = 0;
            } else if (this.frame == 2) {
              this.animFrame = 0;
            } else if (this.frame == 4) {
              this.animFrame = 1;
            } else if (this.frame == 6) {
              this.animFrame = 1;
            } else if (this.frame == 8) {
              this.animFrame = 1;
            } else if (this.frame > 8) {
              // Wraps to 0 and the increment below makes it 1, so frame 0 and its setup are seen
              // only on entry.
              this.frame = 0;
            }
            this.frame++;
            return;
          case 1:
            if (this.frame == 0) {
              this.animFrame = 1;
            } else if (this.frame == 2) {
              this.animFrame = 2;
            } else if (this.frame == 4) {
              this.animFrame = 3;
            } else if (this.frame == 6) {
              this.animFrame = 4;
            } else if (this.frame == 8) {
              this.animFrame = 3;
            } else if (this.frame > 8) {
              // After one walk cycle the state moves on to running (2).
              this.frame = 0;
              this.animIndex = 2;
            }
            this.frame++;
            return;
          case 2:
            if (this.frame == 0) {
              this.animFrame = 5;
            } else if (this.frame == 2) {
              this.animFrame = 6;
            } else if (this.frame == 4) {
              this.animFrame = 7;
            } else if (this.frame == 6) {
              this.animFrame = 8;
            } else if (this.frame == 8) {
              this.animFrame = 5;
            } else if (this.frame > 8) {
              this.frame = 0;
            }
            this.frame++;
            return;
          case 4:
            moveToStart();
            return;
          case 5:
            if (frame >= 2 && frame < 6) {
              // Advances 8 pixels per tick over frames 2 to 5 while free. A wall, or the ledge and
              // goal check, stops it and returns to state 3.
              if (checkWall(6) == 0 && (checkLedge(6) == 0 || !isGoalReached())) {
                int tmpDirection = 1 - (this.facing >> 1);
                this.playerX += tmpDirection * 8;
              } else {
                animIndex = 3;
              }
            }
            updateAnimation();
            return;
          case 6:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 14;
            } else if (frame == 4) {
              animFrame = 14;
            } else if (frame == 6) {
              animFrame = 1;
            } else if (frame == 8) {
              animFrame = 1;
            } else if (frame > 8) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 7:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 15;
            } else if (frame == 4) {
              animFrame = 16;
            } else if (frame == 6) {
              animFrame = 17;
            } else if (frame == 8) {
              animFrame = 1;
            } else if (frame == 10) {
              animFrame = 1;
            } else if (frame > 10) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 8:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 15;
            } else if (frame == 4) {
              animFrame = 18;
            } else if (frame == 6) {
              animFrame = 19;
            } else if (frame == 8) {
              animFrame = 17;
            } else if (frame == 10) {
              animFrame = 1;
            } else if (frame > 10) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 9:
            if (frame == 18 && bonus <= 0 && stage < 4) {
              deathCount++;
              frame = 0;
              state = 111;
              bonus = 80;
              animFrame = 0;
            }
            if (loaded) {
              handleKey();
            }
            updateAnimation();
            return;
          case 10:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 20;
            } else if (frame == 4) {
              animFrame = 21;
            } else if (frame == 6) {
              animFrame = 22;
            } else if (frame == 8) {
              animFrame = 1;
            } else if (frame > 8) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 11:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 20;
            } else if (frame == 4) {
              animFrame = 23;
            } else if (frame == 6) {
              animFrame = 22;
            } else if (frame == 8) {
              animFrame = 1;
            } else if (frame > 8) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 12:
            if ((frame == 9 || frame == 12) && checkWall(4) == 0) {
              int tmpDirection = 1 - (this.facing >> 1);
              this.playerX += tmpDirection << 2;
            }
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 5;
            } else if (frame == 4) {
              animFrame = 24;
            } else if (frame == 6) {
              animFrame = 24;
            } else if (frame == 8) {
              animFrame = 25;
            } else if (frame == 10) {
              animFrame = 26;
            } else if (frame == 12) {
              animFrame = 26;
            } else if (frame > 12) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            // Advances by 2, so only even frames are visited in this state.
            frame += 2;
            return;
          case 14:
          case 16:
            updateSpecialAnimation();
            return;
          case 15:
            // '2' is char 50, the same value as KEY_NUM2. This state therefore only advances while
            // an up key is still pending.
            if (pendingKey == 1 || pendingKey == '2') {
              updateAnimation();
            }
            return;
          case 17:
            if (levelNumber == 1 && frame == 21) {
              animIndex = 0;
              frameIndex = 0;
              frame = 0;
              levelNumber = 0;
            }
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 14;
            } else if (frame == 4) {
              animFrame = 1;
            } else if (frame == 6) {
              animFrame = 15;
            } else if (frame == 8) {
              animFrame = 44;
            } else if (frame == 10) {
              animFrame = 45;
            } else if (frame == 12) {
              animFrame = 16;
            } else if (frame == 14) {
              animFrame = 17;
            } else if (frame == 16) {
              animFrame = 1;
            } else if (frame > 16) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 18:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 14;
            } else if (frame == 4) {
              animFrame = 15;
            } else if (frame == 6) {
              animFrame = 44;
            } else if (frame == 8) {
              animFrame = 45;
            } else if (frame == 10) {
              animFrame = 16;
            } else if (frame == 12) {
              animFrame = 17;
            } else if (frame == 14) {
              animFrame = 15;
            } else if (frame == 16) {
              animFrame = 19;
            } else if (frame == 18) {
              animFrame = 18;
            } else if (frame == 20) {
              animFrame = 17;
            } else if (frame == 22) {
              animFrame = 1;
            } else if (frame > 22) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 19:
            if (frame == 0) {
              animFrame = 29;
            } else if (frame == 2) {
              animFrame = 30;
            } else if (frame == 4) {
              animFrame = 31;
            } else if (frame == 6) {
              animFrame = 32;
            } else if (frame > 6) {
              frame = 0;
              animIndex = 3;
              pendingKey = 0;
            }
            frame++;
            return;
          case 20:
            if (frame == 0) {
              animFrame = 29;
            } else if (frame == 2) {
              animFrame = 33;
            } else if (frame == 4) {
              animFrame = 34;
            } else if (frame == 6) {
              animFrame = 33;
            } else if (frame > 6) {
              frame = 0;
              animIndex = 3;
              pendingKey = 0;
            }
            frame++;
            return;
          case 21:
            pendingKey = 0;
            if (frame < 2) {
              this.frameIndex = 0;
              if (this.frame == 0) {
                this.offsetX += (1 - (this.facing >> 1)) << 3;
                this.offsetY -= 32;
              }
            } else if (frame < 4) {
              this.frameIndex = 1;
              if (this.frame == 2) {
                this.offsetX += (1 - (this.facing >> 1)) << 3;
              }
            } else if (frame < 6) {
              if (this.frame == 4) {
                this.offsetX += (1 - (this.facing >> 1)) << 3;
              }
              this.frameIndex = 2;
            } else if (frame < 8) {
              this.frameIndex = 3;
              this.offsetX += 1 - (this.facing >> 1);
            }
            if (frame == 6) {
              // Snaps playerY to its 8-pixel row plus 3: 45 becomes 40 + 3 = 43.
              this.playerY = ((this.playerY >> 3 << 3) + 3);
              // Adds 4 only when checkGround returns 0.
              this.offsetY += (checkGround((byte)0) ^ 1) << 2;
            }
            if (frame >= 8 && frame < 10) {
              this.frameIndex = (byte)(4 - checkGroundBelow());
              // offsetY and playerY move by opposite amounts, so the drawn y, playerY + offsetY,
              // stays put.
              this.offsetY += 8;
              this.playerY -= 8;
              if (this.frame > 8) {
                // Same pattern horizontally: 9 pixels move from offsetX into playerX without
                // changing the on-screen x.
                int tmpJump = (1 - (this.facing >> 1)) * 9;
                this.playerX += tmpJump;
                this.offsetX -= tmpJump;
              }
            } 
            // frameIndex runs 0 to 4 in this state, so row 21 of animSequences needs at least five
            // entries.
            this.animFrame = animSequences[animIndex][frameIndex];
            if (this.frame >= 10) {
              this.frameIndex = 4;
              this.frame = 0;
              this.animIndex = 3;
              if (checkGroundBelow() == 0) {
                this.animIndex = 0;
              }
            }
            this.frame++;
            return;
          case 25:
            if (frame >= 27) {
              this.animFrame = 40;
              this.state = (byte) 111;
              this.frame = 0;
              this.deathCount++;
            }
            updateAnimation();
            return;
          case 26:
            if (this.animFrame == 34) {
              if (this.frame == 16) {
                this.offsetY -= 10;
              } else if (this.frame == 17) {
                this.offsetY -= 2;
              } else if (this.frame == 18) {
                this.offsetY += 12;
              }
            }
            // Happens once, at frame 36, and only while an actor is active. It stores actorValue
            // into column 11, zeroes the actor's last column and releases the actor by resetting
            // activeActor to -1.
            if (Level.activeActor >= 0 && this.frame == 36) {
              this.level.actors[Level.activeActor][11] = (short) this.level.actorValue;
              this.level.actors[Level.activeActor][this.level.actors[Level.activeActor].length - 1] = 0;
              this.deathTimer = 0;
              Level.activeActor = -1;
              this.lastSprite = 0;
            }
            // Draws the sprite remembered from the previous tick before recording this one, so the
            // drawn figure lags one update behind. A lastSprite of 0 skips the draw.
            if (this.lastSprite != 0) {
              TileMap.drawSprite(this.playerX + this.offsetX, this.playerY + this.offsetY, this.lastSprite, 0, this.facing);
            }
            this.lastSprite = this.animFrame;
            updateAnimation();
            return;
          case 27:
            // As in state 26, but the release happens at frame 56.
            if (Level.activeActor >= 0 && this.frame == 56) {
              this.level.actors[Level.activeActor][11] = (short) this.level.actorValue;
              this.level.actors[Level.activeActor][this.level.actors[Level.activeActor].length - 1] = 0;
              this.deathTimer = 0;
              Level.activeActor = -1;
              this.lastSprite = 0;
            }
            if (this.lastSprite != 0) {
              TileMap.drawSprite(this.playerX + this.offsetX, this.playerY + this.offsetY, this.lastSprite, 0, this.facing);
            }
            this.lastSprite = this.animFrame;
            updateAnimation();
            return;
          case 28:
            TileMap.drawSprite(this.playerX + this.offsetX, this.playerY + this.offsetY, 0, 0, this.facing);
            if (frame == 9 && animIndex != 26 && animIndex != 27) {
              // Picks 26 or 27 from the low random bit.
              this.animIndex = (short) (26 + (level.random.nextInt() & 1));
              this.frameIndex = 0;
              this.frame = 0;
              pendingKey = 0;
              // lives2 never goes below 0.
              if (lives2 > 0) {
                lives2--;
              }
            }
            updateAnimation();
            return;
          case 29:
            if (bonusLevel == 1) {
              if (frame == 0) {
                actionTimer = 0;
                for (int tmpJump = 1; tmpJump < 7; tmpJump ++) {
                  // Shifting the direction sign probes 2, 4, 8, 16, 32 and 64 pixels ahead, or the
                  // negatives when facing 4. Any tile below 320 there sets actionTimer to 1, which
                  // later decides whether frames 6 to 9 are held.
                  if (getTile((1 - (facing >> 1)) << tmpJump, 26) < 320) {
                    actionTimer = 1;
                    break;
                  }
                }
              }
            } 
            // Rises by getVerticalStep(-6) during frames 4 to 7, and sinks during frames 8 to 13
            // only while off the ground.
            if (frame > 3 && frame < 6) {
              this.playerY += getVerticalStep(-6);
            } else if (frame >= 6 && frame < 8) {
              this.playerY += getVerticalStep(-6);
            } else if (this.frame >= 8 && this.frame <= 13) {
              if (checkGround((byte)0) == 0) {
                this.playerY += getVerticalStep(8);
              }
            } 
            // After frame 13 without ground under the player, the jump becomes a fall.
            if (frame >= 14 && checkGround((byte)0) == 0) {
              animIndex = -2;
              frame = 0;
              frameIndex = 0;
              actionTimer = 0;
              return;
            }
            if ((checkWall(8) == 0) && (!isGoalReached()) && frame >= 3 && frame < 12) {
              this.playerX += (1 - (this.facing >> 1)) << 3;
            }
            // Frames 6 to 9 hold sprite 27 and count frames here instead of through
            // updateAnimation; frame 9 ends in a fall. In bonus level 1 with actionTimer 0, the
            // normal animation runs instead.
            if (frame >= 6 && frame <= 9 && !paused) {
              if (bonusLevel == 1 && actionTimer == 0) {
                updateAnimation();
                return;
              }
              this.animFrame = 27;
              if (frame == 9) {
                animIndex = -2;
                frame = 0;
                frameIndex = 0;
                actionTimer = 0;
              } else {
                  frame++;
                }
              return;
            } 
            updateAnimation();
            if (frame == 12) {
              actionTimer = 0;
            }
            return;
          case 30:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 45;
            } else if (frame == 4) {
              animFrame = 18;
            } else if (frame == 6) {
              animFrame = 17;
            } else if (frame > 6) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 31:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 45;
            } else if (frame == 4) {
              animFrame = 18;
            } else if (frame == 6) {
              animFrame = 17;
            } else if (frame == 8) {
              animFrame = 44;
            } else if (frame == 10) {
              animFrame = 14;
            } else if (frame == 12) {
              animFrame = 42;
            } else if (frame == 14) {
              animFrame = 43;
            } else if (frame == 16) {
              animFrame = 1;
            } else if (frame > 16) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 32:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 45;
            } else if (frame == 4) {
              animFrame = 18;
            } else if (frame == 6) {
              animFrame = 17;
            } else if (frame == 8) {
              animFrame = 44;
            } else if (frame == 10) {
              animFrame = 14;
            } else if (frame == 12) {
              animFrame = 42;
            } else if (frame == 14) {
              animFrame = 43;
            } else if (frame == 16) {
              animFrame = 16;
            } else if (frame == 18) {
              animFrame = 19;
            } else if (frame == 20) {
              animFrame = 17;
            } else if (frame == 22) {
              animFrame = 1;
            } else if (frame > 22) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 33:
            {
              int tmpJump2 = 1 - (this.facing >> 1);
              updateAnimation();
              // Pushes 4 pixels forward during the first three frames, only if no wall is 4 pixels
              // ahead.
              if (frame < 3 && checkWall(4) == 0) {
                this.playerX += tmpJump2 << 2;
              }
              return;
            }
          default:
          if ((animIndex >= 5 && animIndex <= 8) || (animIndex >= 10 && animIndex <= 12) || (animIndex >= 17 && animIndex <= 20)) {
            return;
          }
          updateAnimation();
          return;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      // An out-of-range lookup is treated as falling: each failing tick drops the player 8 pixels.
      // Once the world y reaches mapHeight + 48 (528 for a 480-pixel map), state becomes 111 and
      // deathCount rises.
      this.playerY += 8;
      if (this.playerY + this.offsetY >= TileMap.mapHeight + 48) {
        this.state = (byte) 111;
        this.frame = 0;
        this.deathCount++;
      }
      System.out.println("error in update arrayindex " + e);
    }
    catch (Exception e) {
      System.out.println("error in update " + e);
    }
  }
}
