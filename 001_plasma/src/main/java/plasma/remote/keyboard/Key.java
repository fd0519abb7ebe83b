/*
 * A key area with its labels; the drawing order puts the labels on top. pressed, code and location
 * feed KeyEvent, which ORs the location flags into its action byte.
 */
package plasma.remote.keyboard;

import android.graphics.Canvas;

public abstract class Key extends Space {

	public static final int LOCATION_LEFT = 0x80;
	public static final int LOCATION_RIGHT = 0x40;

	public Label[] labels;

	public boolean pressed;
	public int code;
	public int location;

	public void draw(Canvas c) {
		drawKey(c);
		for (Label l: labels) {
			l.draw(c);
		}
	}

	public abstract void drawKey(Canvas c);
	
}
