import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas implements Runnable {
   public GameMIDlet midlet;
   public int screenWidth;
   public int screenHeight;
   public static int frameTick = 0;
   public byte state;
   public byte loadPhase = 0;
   public byte cursor;
   public byte bonus;
   public int frame;
   public byte frameIndex;
   public int animFrame;
   public byte[][] animSequences;
   public int offsetX;
   public int offsetY;
   public int bonusLevel;
   public byte actionTimer;
   public int ammo2;
   public int cameraX;
   public int cameraY;
   public int playerX;
   public int playerY;
   public int animIndex;
   public byte facing;
   public byte deathTimer;
   public byte attackPhase;
   public TileMap renderer;
   public int maxTime = 99;
   public String[][] dialogText;
   public String[][] extraText;
   public byte animCounter;
   public byte lineIndex = 0;
   public byte charIndex = 0;
   public short countdown = 0;
   public byte difficultyLevel = 1;
   public byte introStep = 0;
   public byte cursorStep = 1;
   public String[][] credits = (String[][])null;

   // Draws a text block with its icon, revealing the current line one character per call.
   private void drawTypewriterBlock(Graphics g, byte block, byte yOffset) {
      // The first entry is a type letter that picks the icon tile, kept in cameraX. An unmatched
      // letter leaves cameraX at its previous value. Text lines start at index 3.
      if(credits[block][0].equals("B")) {
         cameraX = 138;
      } else if(credits[block][0].equals("S")) {
         cameraX = 142;
      } else if(credits[block][0].equals("M")) {
         cameraX = 139;
      } else if(credits[block][0].equals("F")) {
         cameraX = 141;
      } else if(credits[block][0].equals("G")) {
         cameraX = 142;
      }

      TileMap.drawTile(TileMap.originX + 9, TileMap.originY + yOffset + 5, cameraX, 2, 0);
      if(credits[block][0] != null) {
         for(byte line = 3; line < lineIndex; ++line) {
            drawText(g, "" + credits[block][line], 23, 20 * (line - 3) + yOffset - 2, 30);
         }

         if(credits[block][lineIndex] != null) {
            drawText(g, "" + credits[block][lineIndex].substring(0, charIndex), 23, 20 * (lineIndex - 3) + yOffset - 2, 30);
         }

         // charIndex grows by one per call, so a line of n characters takes n calls to reveal.
         if(charIndex < credits[block][lineIndex].length()) {
            ++charIndex;
         }

         if(charIndex >= credits[block][lineIndex].length()) {
            if(lineIndex < credits[block].length - 1) {
               ++lineIndex;
               charIndex = 0;
            } else {
               lineIndex = 3;
               charIndex = 0;
               ++difficultyLevel;
            }
         }

      }
   }

   private void drawStaticBlock(Graphics g, byte block, byte yOffset) {
      if(credits[block][0].equals("B")) {
         cameraX = 138;
      } else if(credits[block][0].equals("S")) {
         cameraX = 142;
      } else if(credits[block][0].equals("M")) {
         cameraX = 139;
      } else if(credits[block][0].equals("F")) {
         cameraX = 141;
      } else if(credits[block][0].equals("G")) {
         cameraX = 142;
      }

      TileMap.drawTile(TileMap.originX + 9, TileMap.originY + yOffset + 5, cameraX, 2, 0);
      if(credits[block][0] != null) {
         for(byte line = 3; line <= credits[block].length - 1; ++line) {
            drawText(g, "" + credits[block][line], 23, 20 * (line - 3) + yOffset - 2, 30);
         }
      }

   }

   private void resetScene() {
      loadDialogText();
      lineIndex = 0;
      charIndex = 0;
      state = 50;
      countdown = 10;
      animCounter = 0;
   }

   // Draws up to two lines starting at the cursor, plus up/down scroll arrows.
   private void drawDialogLines(Graphics g, String[] dialog) {
      short lineY = 10;
      short textTop = (short)(screenHeight - 57);
      int size = 5;
      short centerX = (short)(screenWidth / 2);
      short arrowY = (short)(screenHeight - 6);

      // lineY takes only the values 10 and 30, so at most two rows from the cursor are shown.
      for(int row = cursor; row < dialog.length && lineY <= 30; row++, lineY += 20) {
         drawText(g, dialog[row], 88, textTop + lineY, 99);
      }

      // Resets the clip to the full screen so no clip left by earlier drawing cuts off the arrows.
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(225, 130, 0);
      if(cursor > 0) {
         // Rows grow from 1 to 11 px wide toward the bottom, so this arrow points up. It sits size
         // px left of centre.
         for(short step = (short)size; step >= 0; --step) {
            g.drawLine(centerX - step - size, arrowY + step - 6, centerX + step - size, arrowY + step - 6);
         }
      }

      // The down arrow points the other way and sits size px right of centre.
      if(cursor + 3 < dialog.length) {
         for(short step = (short)size; step >= 0; --step) {
            g.drawLine(centerX - step + size, arrowY - step + 0, centerX + step + size, arrowY - step + 0);
         }
      }

   }

   // Training screen: draws the tutorial text for the current step and plays its
   // demonstration animation.
   private void renderTraining(Graphics g) {
      try {
         // The first call only places the demo figure and draws nothing.
         if(introStep == 0) {
            introStep = 1;
            animIndex = 6;
            bonusLevel = 0;
            animFrame = 0;
            facing = 0;
            offsetY = 104;
            offsetX = 95;
         } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 157, screenWidth, screenHeight);
            g.setColor(255, 0, 0);
            g.drawRect(1, 157, screenWidth - 2, screenHeight - 138);
            drawText(g, dialogText[5][6], 5, screenHeight, 30);
            // Right-aligns the label assuming 7 px per character: width 176 and 4 characters give
            // x 128.
            drawText(g, dialogText[5][0], screenWidth - 10 - 7 * dialogText[5][0].length() - 10, screenHeight, 30);
            if(cursorStep == 1) {
               // The start sequence is set only on entry to this step. Advancing introStep keeps
               // the cycle below from being reset every frame.
               if(introStep == 1) {
                  animIndex = 6;
               }

               introStep = 2;
               drawDialogLines(g, extraText[cursorStep - 1]);
            } else if(cursorStep == 2) {
               if(introStep == 2) {
                  animIndex = 19;
               }

               introStep = 3;
               drawDialogLines(g, extraText[cursorStep - 1]);
            } else if(cursorStep == 3) {
               drawDialogLines(g, extraText[2]);
               // Here countdown 40 means the demo is playing. Values 41 to 58 are a pause, and at
               // 59 the player is reset and the demo replays.
               if(countdown == 40) {
                  bonus = 80;
                  cameraY = -1;
                  animIndex = (byte)29;
                  updatePlayer();
                  // Frame 12 ends the throw demo and starts the pause.
                  if(frame >= 12) {
                     countdown = 41;
                     animIndex = 0;
                     frameIndex = (byte)0;
                     animFrame = 0;
                     frame = 0;
                  }
               } else {
                  ++countdown;
                  animIndex = 0;
                  updateAnimation();
                  if(countdown == 59) {
                     countdown = 40;
                     playerX = -64;
                     playerY = 115;
                     offsetY = 104;
                     offsetX = 95;
                     frame = 0;
                     frameIndex = 0;
                  }
               }
            } else if(cursorStep == 4) {
               cameraY = -1;
               drawDialogLines(g, extraText[3]);
               if(countdown == 40) {
                  animIndex = -1;
                  updatePlayer2();
                  // actionTimer is held up only while frame is 15 to 19.
                  if(frame >= 15 && frame < 20) {
                     actionTimer = 20;
                  }

                  if(frame == 33) {
                     countdown = 41;
                     frame = 0;
                     frameIndex = (byte)0;
                  }
               } else {
                  ++countdown;
                  animIndex = 0;
                  updateAnimation();
                  if(countdown == 59) {
                     countdown = 40;
                     playerX = -64;
                     playerY = 115;
                     offsetY = 104;
                     offsetX = 95;
                     frame = 0;
                     frameIndex = 0;
                  }
               }
            } else if(cursorStep == 5) {
               cameraY = -1;
               drawDialogLines(g, extraText[4]);
               int base = 7687;

               // Writes tile 355 into tileData 7689 to 7696. refreshArea must follow so the
               // changed tiles show.
               for(int col = 2; col < 10; ++col) {
                  TileMap.tileData[base + col] = 355;
               }

               renderer.refreshArea(56, 232, 64, 8);
               if(countdown < 55) {
                  animIndex = 2;
                  // Moves 6 px every second tick once the walk is past its first frames.
                  if(countdown % 2 == 0 && animFrame > 1) {
                     offsetX += 6;
                  }

                  updateAnimation();
                  ++countdown;
                  // At 55 the walk ends and the special sequence -8 starts. It runs until
                  // countdown reaches 80 and then restarts from frame 17.
                  if(countdown == 55) {
                     frame = 0;
                     frameIndex = (byte)0;
                     animIndex = -8;
                  }
               } else {
                  frameTick = 0;
                  updatePlayer();
                  if(countdown < 80) {
                     ++countdown;
                  } else {
                     attackPhase = 0;
                     countdown = 40;
                     frameIndex = 0;
                     playerX = -64;
                     playerY = 115;
                     offsetX = 95;
                     offsetY = 104;
                     frame = 17;
                     animFrame = 1;
                     animIndex = 0;
                  }
               }
            } else if(cursorStep == 6) {
               drawDialogLines(g, extraText[5]);

               // Overwrites the row that step 5 changed, 7687 to 7712, with tile 320.
               for(int tile = 7687; tile <= 7712; ++tile) {
                  TileMap.tileData[tile] = 320;
               }

               renderer.refreshArea(56, 232, 64, 8);
               if(countdown == 40) {
                  animIndex = -1;
                  updatePlayer2();
                  if(frame >= 6 && frame < 9) {
                     actionTimer = 8;
                  }

                  if(frame == 33) {
                     countdown = 41;
                     frame = 0;
                     frameIndex = (byte)0;
                  }
               } else {
                  ++countdown;
                  animIndex = 0;
                  updateAnimation();
                  if(countdown == 59) {
                     countdown = 40;
                     frame = 0;
                     frameIndex = (byte)0;
                  }
               }
            }

            // For steps 1 and 2, reaching the last frame of a sequence while the demo runs moves
            // to the next one. Step 1 goes 6, 7, 8, 10, 11, 12 and then back to 7; step 2 toggles
            // between 19 and 20. The animIndex >= 0 test skips the negative ids used by the later
            // steps.
            if(cursorStep < 3 && animIndex >= 0 && frameIndex == animSequences[animIndex].length - 1 && countdown == 40) {
               if(cursorStep == 1) {
                  if(animIndex == 6) {
                     animIndex = 7;
                  } else if(animIndex == 7) {
                     animIndex = 8;
                  } else if(animIndex == 8) {
                     animIndex = 10;
                  } else if(animIndex == 10) {
                     animIndex = 11;
                  } else if(animIndex == 11) {
                     animIndex = 12;
                  } else {
                     animIndex = 7;
                  }
               } else if(cursorStep == 2) {
                  if(animIndex == 19) {
                     animIndex = 20;
                  } else {
                     animIndex = 19;
                  }
               }

               frame = 0;
               frameIndex = (byte)0;
            }

            // countdown climbs to 40 and stays there, which delays the cycling above.
            if(countdown < 40) {
               ++countdown;
            }

            if(cursorStep < 3) {
               updateAnimation();
            }

            drawPlayer();
         }
      } catch (Exception e) {
         System.out.println(" exp in trainin");
      }
   }

}
