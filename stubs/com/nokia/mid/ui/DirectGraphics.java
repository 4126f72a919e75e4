/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. Only the
 * members PlaneGameCanvas calls; the mirrored drawing is done with MIDP 2.0's drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

	public static final int FLIP_HORIZONTAL = 0x2000;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/**
	 * Draws the whole image at (x, y), mirrored left to right when manipulation is
	 * FLIP_HORIZONTAL.
	 */
	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		int transform = (manipulation == FLIP_HORIZONTAL) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
				anchor);
	}
}
