/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. Only the
 * member PlaneGameCanvas calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
