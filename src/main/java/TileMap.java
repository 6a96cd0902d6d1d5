import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The map view: draws the 8-pixel tiles of the loaded map and the sprites of the sheets. Every
 * member is static but the view's size, since one map and one set of sheets is loaded at a time.
 */
public class TileMap {
    /** Map size in tiles and in pixels; the loaders set them. */
    public static int tileWidth, tileHeight, mapWidth, mapHeight;
    /** The grid read from the map header. */
    public static short columns, rows;
    /** Row-major tile ids; the high bit is not part of the id. */
    public static short[] tiles;
    /** Where render and drawTile draw. */
    public static Graphics graphics;
    /** World point at the view's top left, set by render. */
    public static int scrollX, scrollY;
    /** 0 makes the next render redraw the whole view. */
    public static int scrollOffset;
    /** The rendered view, kept between frames. */
    public static Image cache;
    /** The 8 x 8 tile images. */
    public static Image tileSheet;
    /** Sprite sheets: player, player mirrored, items, enemies, enemies mirrored. */
    public static Image[] images;
    /** Per sprite id its parts: source x, y, width, height in the sheet, offset x, y from the anchor. */
    public static short[][][] sprites;
    /** Per sprite id its width, height and the anchor's offset from its left and top. */
    public static short[][] metrics;

    private static int cacheX, cacheY;
    private int viewWidth, viewHeight;

    public TileMap(short width, short height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Readies the static state before the first level: no map, no cache, and the sprite metrics
     * measured from "/spr".
     */
    public static void init() {
        tiles = null;
        cache = null;
        scrollOffset = 0;
        metrics = new short[156][4];
        try {
            DataInputStream in = new DataInputStream(TileMap.class.getResourceAsStream("/spr"));
            for (int id = 0; id < 156; id++) {
                int minX = 0, minY = 0, maxX = 0, maxY = 0;
                int parts = in.readByte();
                for (int p = 0; p < parts; p++) {
                    short[] part = new short[6];
                    for (int k = 0; k < 6; k++) {
                        part[k] = in.readShort();
                    }
                    if (p == 0 || part[4] < minX) minX = part[4];
                    if (p == 0 || part[5] < minY) minY = part[5];
                    if (p == 0 || part[4] + part[2] > maxX) maxX = part[4] + part[2];
                    if (p == 0 || part[5] + part[3] > maxY) maxY = part[5] + part[3];
                }
                metrics[id] = new short[]{(short) (maxX - minX), (short) (maxY - minY), (short) -minX, (short) -minY};
            }
            in.close();
        } catch (Exception e) {
            System.out.println("spr metrics " + e);
        }
    }

    /**
     * Draws the view with world point (x, y) at its top left and keeps that point in scrollX and
     * scrollY. The cached view is reused while the point and the tiles stay the same.
     */
    public void render(short x, short y) {
        scrollX = x;
        scrollY = y;
        if (tiles == null || tileSheet == null || graphics == null) {
            return;
        }
        if (cache == null) {
            cache = Image.createImage(viewWidth, viewHeight);
            scrollOffset = 0;
        }
        if (scrollOffset == 0 || x != cacheX || y != cacheY) {
            cacheX = x;
            cacheY = y;
            drawTiles(x, y, viewWidth, viewHeight);
            scrollOffset = 1;
        }
        graphics.drawImage(cache, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Redraws the world rectangle (x, y, w, h) of the cached view after its tiles changed.
     */
    public void refreshArea(int x, int y, int w, int h) {
        if (cache == null || tiles == null || tileSheet == null) {
            return;
        }
        drawTiles(x, y, w, h);
    }

    /** Draws into the cache the tiles that cover the world rectangle, clipped to the view. */
    private void drawTiles(int x, int y, int w, int h) {
        Graphics g = cache.getGraphics();
        g.setClip(x - cacheX, y - cacheY, w, h);
        int sheetColumns = tileSheet.getWidth() >> 3;
        int sheetRows = tileSheet.getHeight() >> 3;
        int firstColumn = Math.max(0, Math.max(x, cacheX) >> 3);
        int firstRow = Math.max(0, Math.max(y, cacheY) >> 3);
        int lastColumn = Math.min(columns - 1, (Math.min(x + w, cacheX + viewWidth) - 1) >> 3);
        int lastRow = Math.min(rows - 1, (Math.min(y + h, cacheY + viewHeight) - 1) >> 3);
        g.setColor(0);
        g.fillRect(x - cacheX, y - cacheY, w, h);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                int id = tiles[row * columns + column] & 0x7fff;
                if (id != 0 && id / sheetColumns < sheetRows) {
                    g.drawRegion(tileSheet, id % sheetColumns << 3, id / sheetColumns << 3, 8, 8, Sprite.TRANS_NONE,
                            (column << 3) - cacheX, (row << 3) - cacheY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Draws sprite id from sheet at world (x, y). For the player's sheet 0 and the enemies' sheet
     * 3, flip 4 takes the mirrored sheet beside it; other sheets are mirrored in place.
     */
    public static void drawTile(int x, int y, int id, int sheet, int flip) {
        if (graphics == null || images == null || sprites == null || id < 0 || id >= sprites.length || sprites[id] == null) {
            return;
        }
        boolean mirror = flip == 4;
        if (mirror && (sheet == 0 || sheet == 3)) {
            sheet++;
        }
        Image image = images[sheet];
        if (image == null) {
            return;
        }
        for (int p = 0; p < sprites[id].length; p++) {
            short[] part = sprites[id][p];
            int sx = part[0], dx = part[4], transform = Sprite.TRANS_NONE;
            if (mirror) {
                dx = -part[4] - part[2];
                if (sheet == 1 || sheet == 4) {
                    sx = image.getWidth() - part[0] - part[2];
                } else {
                    transform = Sprite.TRANS_MIRROR;
                }
            }
            if (part[2] <= 0 || part[3] <= 0 || sx < 0 || part[1] < 0 || sx + part[2] > image.getWidth() || part[1] + part[3] > image.getHeight()) {
                continue;
            }
            graphics.drawRegion(image, sx, part[1], part[2], part[3], transform,
                    x + dx - scrollX, y + part[5] - scrollY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
