import java.util.Random;

/**
 * The stage's tables and what acts in them: enemies, the thrown star, items and messages, key
 * doors, platforms, the switch with its door and round timer, and the stage's end. Positions are
 * world pixels; the player stands at viewX + offsetX, viewY + offsetY. Each update method
 * advances its part and then draws it; the draw methods only draw (animIndex -3).
 */
public class Level {
    /**
     * Platforms: type, x, y, -, range, offset, on, door. A platform with a range rises and sinks
     * through it (y is [2] + |[5]|, [5] runs from -range to range); [6] is 1 while the player
     * stands on it; a type 8 platform is a switch for the door in row [7] of objects.
     */
    public short[][] platforms;
    /** Items, messages, doors, switches and the stage's end: type, x, y, ...; x -1000 is gone. */
    public short[][] objects;
    /**
     * Enemies: type, x, y, facing, health, timer, ..., [11] state (0 walks, 1 strikes, 2 hurt,
     * 3 held), [12] strike mask, [13] 1 while it holds the player, last column 1 while held.
     */
    public short[][] enemies;
    /** Key doors: x (-1000 - x once open), y, group, ..., [6..13] open tiles, [14] top row y. */
    public short[][] keyDoors;
    public Random random = new Random();
    /** The held enemy's state before the star, put back by updatePlayer. */
    public int actorValue;
    public int energy, energyMax, shake, barColor;
    public static byte[][] stageData;
    public static int hitCount, itemCount, activeActor = -1, checkpointIndex, collected;
    public static byte[] keyCounts = new byte[2];
    public static byte levelId;

    private GameScreen game;
    /** The animIndex of the blow that already landed, so that one blow hits once. */
    private int struck = -100;
    /** The flying star's direction (1 or -1) and ticks left. */
    private int starDir, starLeft;
    /** The player's world y after the last updateDoors, to tell a jump off a platform. */
    private int lastY;

    public Level(GameScreen game) {
        this.game = game;
    }

    /**
     * Enemies within 100 px on the player's level (24 px in y) walk at him, 2 px a tick where
     * there is floor and no wall, stop 20 px off and hold him ([13]) while within 24 px. When
     * their timer is out and the strike mask [12] lets them, they strike: 6 ticks later, if still
     * that close, his health falls by 5. A blow of the player (an attack state from its fourth
     * frame, or the kick in a jump) lands once on each enemy in front of him within 28 px (36
     * armed): 10 health, plus weaponPower with a weapon, a 4 px push and 6 hurt ticks; hitCount
     * counts it. At no health the enemy leaves (x -1000), a type 2 leaving its weapon there.
     */
    public void updateEnemies() {
        int px = game.viewX + game.offsetX, py = game.viewY + game.offsetY;
        int side = 1 - (game.facing >> 1);
        int a = game.animIndex;
        boolean blow = game.frame >= 4 && (a >= 6 && a <= 8 || a >= 10 && a <= 12 || a >= 17 && a <= 20
                || a >= 29 && a <= 32) || a == -1 && game.actionTimer >= 20;
        if (!blow) {
            struck = -100;
        }
        boolean landed = false;
        for (int i = 0; i < enemies.length; i++) {
            short[] e = enemies[i];
            e[13] = 0;
            if (e[1] == -1000 || e[e.length - 1] == 1) {
                continue;
            }
            int dx = px - e[1], dy = py - e[2], far = Math.abs(dx);
            boolean near = dy > -24 && dy < 24;
            if (e[5] > 0) {
                e[5]--;
            }
            if (blow && struck != a && dy > -48 && dy < 24 && dx * side <= 0 && far <= (game.weaponType > 0 ? 36 : 28)) {
                landed = true;
                hitCount++;
                e[4] -= 10 + (game.weaponType > 0 ? game.weaponPower : 0);
                if (e[4] <= 0) {
                    beaten(e);
                    continue;
                }
                if (!solid(e[1] + side * 12, e[2])) {
                    e[1] += side * 4;
                }
                e[11] = 2;
                e[5] = 6;
            } else if (e[11] == 1) {
                if (e[5] == 0) {
                    if (near && far <= 24 && game.health > 0) {
                        game.health = (byte) Math.max(0, game.health - 5);
                        game.effectType = 1;
                    }
                    e[11] = 0;
                    e[5] = 10;
                }
            } else if (e[11] == 2) {
                if (e[5] == 0) {
                    e[11] = 0;
                }
            } else if (near && far < 100) {
                int dir = dx < 0 ? -1 : 1;
                e[3] = (short) (dx < 0 ? 4 : 0);
                if (far > 20) {
                    if (!solid(e[1] + dir * 10, e[2]) && ground(e[1] + dir * 10, e[2])) {
                        e[1] += dir * 2;
                    }
                } else if (e[5] == 0 && (random.nextInt() & e[12]) == 0) {
                    e[11] = 1;
                    e[5] = 6;
                }
            }
            if (near && far <= 24) {
                e[13] = 1;
            }
        }
        if (landed) {
            struck = a;
        }
        drawEnemies();
    }

    /**
     * The star (the first type 131 row) leaves the hand as the throw turns from 28 into 26 or 27,
     * flies 8 px a tick along the facing for up to 20 ticks and ends on a solid tile or on an
     * enemy (12 px, 24 in y), which it holds: activeActor is its row, actorValue its state, its
     * state 3 and its last column 1, until updatePlayer lets go (or the throw has ended).
     */
    public void updateStar() {
        int a = game.animIndex;
        if (activeActor >= 0 && a != 26 && a != 27) {
            if (activeActor < enemies.length) {
                enemies[activeActor][11] = (short) actorValue;
                enemies[activeActor][enemies[activeActor].length - 1] = 0;
            }
            activeActor = -1;
        }
        int s = find(131);
        if (s < 0) {
            return;
        }
        short[] o = objects[s];
        if ((a == 26 || a == 27) && game.frame == 1 && o[1] == -1000) {
            starDir = 1 - (game.facing >> 1);
            starLeft = 20;
            o[1] = (short) (game.viewX + game.offsetX + starDir * 12);
            o[2] = (short) (game.viewY + game.offsetY - 4);
        }
        if (o[1] != -1000) {
            o[1] += starDir * 8;
            if (--starLeft <= 0 || solid(o[1], o[2])) {
                o[1] = -1000;
            }
            for (int i = 0; i < enemies.length && o[1] != -1000; i++) {
                short[] e = enemies[i];
                if (e[1] != -1000 && e[e.length - 1] == 0 && Math.abs(e[1] - o[1]) < 12 && Math.abs(e[2] - o[2]) < 24) {
                    if (activeActor < 0) {
                        activeActor = i;
                        actorValue = e[11];
                        e[11] = 3;
                        e[e.length - 1] = 1;
                    }
                    o[1] = -1000;
                }
            }
        }
        drawStar();
    }

    /**
     * Within 16 px (24 in y) the player gathers keys (101, keyCounts[0]), coins (5, 50 points)
     * and stars (15, [3] of them, at least one, added to stars), and, unarmed and walking or
     * standing, a weapon (90, 91) that he has left since it came down ([5] 1): weaponIndex is its
     * row, weaponPower its power ([4] once carried, else 12), and animIndex -6 lets drawAttack arm
     * him.
     * A message (16) shows while he is within [3] px in x and [7] in y (messageIndex, [5] 1) and
     * clears when he leaves; one shown by an event (the round timer's) clears when its [5] does.
     */
    public void updateItems() {
        int px = game.viewX + game.offsetX, py = game.viewY + game.offsetY;
        int shown = -1;
        for (int i = 0; i < objects.length; i++) {
            short[] o = objects[i];
            int t = o[0];
            if (o[1] == -1000) {
                continue;
            }
            int dx = Math.abs(px - o[1]), dy = Math.abs(py - o[2]);
            boolean touch = dx < 16 && dy < 24;
            if (t == 16) {
                o[5] = 0;
                if (shown < 0 && dx <= o[3] && dy <= o[7]) {
                    shown = i;
                    o[5] = 1;
                }
            } else if (t == 90 || t == 91) {
                if (!touch) {
                    o[5] = 1;
                } else if (o[5] == 1 && game.weaponType == 0 && game.animIndex >= 0 && game.animIndex <= 2) {
                    game.weaponIndex = i;
                    game.weaponPower = o[3] == 1 ? o[4] : 12;
                    game.animIndex = -6;
                    game.frame = 0;
                    game.frameIndex = 0;
                    itemCount++;
                    o[1] = -1000;
                }
            } else if (touch && (t == 101 || t == 5 || t == 15)) {
                if (t == 101) {
                    keyCounts[0]++;
                } else if (t == 5) {
                    game.score += 50;
                    game.popupMode = 0;
                } else {
                    game.stars += Math.max(1, o[3]);
                }
                o[1] = -1000;
            }
        }
        if (shown >= 0) {
            if (shown != GameScreen.messageIndex) {
                game.messageLine = 0;
            }
            GameScreen.messageIndex = (short) shown;
        } else if (GameScreen.messageIndex >= 0 && objects[GameScreen.messageIndex][5] == 0) {
            GameScreen.messageIndex = -1;
        }
        drawObjects();
    }

    /**
     * A key door (keyDoors) that the player meets (28 px in x, where its shut tiles stop him; his
     * body over its three tile rows) opens with a key, with the doors of its group ([2] when not
     * negative): its open tiles go into the map where placeObjects puts them back after a
     * reload, and its x turns negative.
     * Platforms move and carry him while he stands on one (platformIndex, [6]): not rising, within
     * 20 px in x and from 12 px above to 10 below its top ([2] + |[5]| - 4), he is set on it
     * unless a tile bears him. A switch (13, within 12 px and 24 in y, or a type 8 platform
     * stood on) opens its closed door (8) while the round timer is idle, starts the timer and
     * shows its message; a closed door stops him 12 px off. In the stage's end (9: x, y, w, h)
     * the stage ends.
     */
    public void updateDoors() {
        int px = game.viewX + game.offsetX, py = game.viewY + game.offsetY;
        for (int i = 0; i < keyDoors.length; i++) {
            short[] b = keyDoors[i];
            if (b[0] >= 0 && keyCounts[0] > 0 && Math.abs(px - b[0]) <= 28 && py + 21 > b[14] && py - 24 < b[14] + 24) {
                keyCounts[0]--;
                for (int j = 0; j < keyDoors.length; j++) {
                    if (keyDoors[j][0] >= 0 && (j == i || b[2] >= 0 && keyDoors[j][2] == b[2])) {
                        open(keyDoors[j]);
                    }
                }
            }
        }
        boolean rising = py < lastY;
        int on = -1;
        for (int i = 0; i < platforms.length; i++) {
            short[] s = platforms[i];
            if (s[1] == -1000) {
                continue;
            }
            int top = s[2] + Math.abs(s[5]) - 4;
            if (s[4] > 0 && ++s[5] > s[4]) {
                s[5] = (short) -s[4];
            }
            s[6] = 0;
            if (on < 0 && !rising && Math.abs(px - s[1]) <= 20 && py >= top - 12 && py <= top + 10) {
                on = i;
                s[6] = 1;
                if (!solid(px, py + 24)) {
                    game.viewY = s[2] + Math.abs(s[5]) - 3 - game.offsetY;
                }
                if (s[0] == 8) {
                    press(s[7]);
                }
            }
        }
        game.platformIndex = on;
        py = game.viewY + game.offsetY;
        lastY = py;
        for (int i = 0; i < objects.length; i++) {
            short[] o = objects[i];
            if (o[1] == -1000) {
                continue;
            }
            if (o[0] == 13 && Math.abs(px - o[1]) <= 12 && Math.abs(py - o[2]) <= 24) {
                press(o[7]);
            } else if (o[0] == 8 && o[3] == 0 && Math.abs(px - o[1]) < 12 && Math.abs(py - o[2]) < 24) {
                game.viewX += (px < o[1] ? o[1] - 12 : o[1] + 12) - px;
            } else if (o[0] == 9 && px >= o[1] && px < o[1] + o[3] && py >= o[2] && py < o[2] + o[4]) {
                endStage();
                break;
            }
        }
        drawPlatforms();
    }

    public void drawEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            short[] e = enemies[i];
            if (e[1] != -1000) {
                int pose = e[e.length - 1] == 1 ? 40 : e[11] == 1 ? 14 : e[11] == 2 ? 39 : 1 + (e[1] >> 3 & 3);
                TileMap.drawTile(e[1], e[2], pose, 3, e[3]);
            }
        }
    }

    public void drawStar() {
        int s = find(131);
        if (s >= 0 && objects[s][1] != -1000) {
            TileMap.drawTile(objects[s][1], objects[s][2], 131, 2, 0);
        }
    }

    /** Draws the objects in the level but the messages, the end, the star and open doors. */
    public void drawObjects() {
        for (int i = 0; i < objects.length; i++) {
            short[] o = objects[i];
            int t = o[0];
            if (o[1] != -1000 && t < 156 && t != 9 && t != 16 && t != 131 && !(t == 8 && o[3] != 0)) {
                TileMap.drawTile(o[1], o[2], t, 2, 0);
            }
        }
    }

    /** Draws the platforms. */
    public void drawPlatforms() {
        for (int i = 0; i < platforms.length; i++) {
            short[] s = platforms[i];
            if (s[1] != -1000) {
                TileMap.drawTile(s[1], s[2] + Math.abs(s[5]), s[0], 2, 0);
            }
        }
    }

    /** A beaten enemy leaves; a type 2 leaves a weapon (a free 90 or 91 row) where it stood. */
    private void beaten(short[] e) {
        for (int j = 0; e[0] == 2 && j < objects.length; j++) {
            short[] o = objects[j];
            if ((o[0] == 90 || o[0] == 91) && o[1] == -1000 && j != game.weaponIndex) {
                o[1] = e[1];
                o[2] = e[2];
                o[3] = 0;
                o[5] = 0;
                break;
            }
        }
        e[1] = -1000;
    }

    /** Opens the switch's door (a closed type 8 row) and starts the round timer, once idle. */
    private void press(int door) {
        if (game.roundTicks >= 0 || door < 0 || door >= objects.length || objects[door][0] != 8 || objects[door][3] != 0) {
            return;
        }
        objects[door][3] = 1;
        game.roundTicks = 0;
        game.arcStep = -1;
        int m = objects.length - 2;
        objects[m][5] = 1;
        GameScreen.messageIndex = (short) m;
        game.messageLine = 0;
    }

    /** Puts a key door's open tiles into the cells placeObjects stamps, and marks it open. */
    private void open(short[] b) {
        int x = b[0], y = b[14];
        put(x - 8, y, b[6]);
        put(x, y, b[7]);
        put(x + 8, y, b[8]);
        put(x - 8, y + 8, b[9]);
        put(x + 8, y + 8, b[10]);
        put(x - 8, y + 16, b[12]);
        put(x + 8, y + 16, b[13]);
        b[0] = (short) (-1000 - x);
        game.renderer.refreshArea(x - 8 >> 3 << 3, y >> 3 << 3, 24, 24);
    }

    /**
     * Ends the stage: below stage 3 the carried weapon becomes the pending one and level select
     * offers the next level (the next stage's loader saves it); the next stage starts at its own
     * start, the round timer stops, and stage 1 plays its closing scene while stages 2 and 3 go
     * to their results.
     */
    private void endStage() {
        if (game.stage < 3) {
            game.pendingWeapon = game.weaponType;
            game.pendingWeaponPower = game.weaponPower;
            game.pendingWeaponIndex = game.weaponIndex;
            if (game.unlockedLevel < game.stage) {
                game.unlockedLevel = game.stage;
            }
        }
        game.savedX = 0;
        game.savedY = 0;
        game.roundTicks = -2;
        game.arcStep = -1;
        GameScreen.messageIndex = -1;
        if (game.stage == 1) {
            game.cutscenePhase = 2;
            game.state = 20;
        } else {
            game.enemiesBeaten = 0;
            game.timeBonus = 0;
            game.calculateScore();
            GameScreen.resultsPage = 0;
            game.state = 51;
        }
    }

    private int find(int type) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][0] == type) {
                return i;
            }
        }
        return -1;
    }

    private void put(int x, int y, short tile) {
        TileMap.tiles[(y >> 3 << game.mapShift) + (x >> 3)] = tile;
    }

    /** A solid tile (320..422) at world (x, y); outside the map nothing is solid. */
    private boolean solid(int x, int y) {
        if (TileMap.tiles == null || x < 0 || y < 0 || x >> 3 >= TileMap.columns) {
            return false;
        }
        int i = (y >> 3 << game.mapShift) + (x >> 3);
        int t = i < TileMap.tiles.length ? TileMap.tiles[i] & 0x7fff : 0;
        return t >= 320 && t <= 422;
    }

    /** Floor 8 to 32 px under world (x, y). */
    private boolean ground(int x, int y) {
        for (int d = 8; d <= 32; d += 8) {
            if (solid(x, y + d)) {
                return true;
            }
        }
        return false;
    }
}
