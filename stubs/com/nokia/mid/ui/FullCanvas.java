/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. Only what
 * PlaneGameCanvas uses: a Canvas in full-screen mode, so the soft keys reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
