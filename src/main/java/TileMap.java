import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图 - The stage background: a grid of tile numbers read from a .bin file, drawn from a tile
 * sheet whose cells are numbered left to right, top to bottom.
 */
public final class TileMap {

	// 地块编号，tiles[行][列]
	public static byte[][] tiles;
	/**
	 * Graphics of an off-screen image of the view's size, made by load.
	 */
	public static Graphics mapGraphics;
	private static Image tileImage;
	private static int tileWidth;
	private static int tileHeight;
	private static int viewHeight;

	/**
	 * File layout: a short column count, a short row count, then rows * columns tile bytes, row by
	 * row. flags is 0 at every call and is not read. A missing or short file is printed and
	 * leaves the map as far as it was read.
	 */
	public static void load(DataInputStream dis, int tileW, int tileH, int viewW, int viewH,
			int flags, String sheet) {
		tileWidth = tileW;
		tileHeight = tileH;
		viewHeight = viewH;
		try {
			int columns = dis.readShort();
			int rows = dis.readShort();
			tiles = new byte[rows][columns];
			PlaneGameCanvas.mapPixelWidth = columns * tileW;
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					tiles[i][j] = dis.readByte();
				}
			}
			dis.close();
			tileImage = Image.createImage(sheet);
			mapGraphics = Image.createImage(viewW, viewH).getGraphics();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 绘制整张地图
	public static void drawAll(Graphics g) {
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[i].length; j++) {
				drawTile(g, tiles[i][j], j * tileWidth, i * tileHeight);
			}
		}
	}

	/**
	 * Draws the part of the map in view. At offset 0 the last row sits at the bottom of the view;
	 * a negative offset climbs the map by that many pixels.
	 */
	public static void draw(Graphics g, int x, int y, int width, int offset) {
		// 视野顶部在地图中的像素位置
		int top = tiles.length * tileHeight + offset - viewHeight;
		for (int i = 0; i < tiles.length; i++) {
			int ty = y + i * tileHeight - top;
			if (ty > -tileHeight && ty < y + viewHeight) {
				for (int j = 0; j < tiles[i].length && j * tileWidth < width; j++) {
					drawTile(g, tiles[i][j], x + j * tileWidth, ty);
				}
			}
		}
	}

	private static void drawTile(Graphics g, int tile, int x, int y) {
		int perRow = tileImage.getWidth() / tileWidth;
		g.drawRegion(tileImage, (tile % perRow) * tileWidth, (tile / perRow) * tileHeight,
				tileWidth, tileHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
