/*
 * Base for on-screen mouse controls: callers lay one out with placeMouse, draw it, pass touch
 * events to touchMouse, and call close when finished.
 */
package plasma.remote.mouse;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Mouse {
	protected Context ctx;

	public void init(Context ctx) {
		this.ctx = ctx;
	}

	abstract public void placeMouse(int screenWidth, int canvasHeight);

	abstract public void draw(Canvas canvas);

	// return true if visually updated
	abstract public boolean touchMouse(MotionEvent me);

    //release resources
	abstract public void close();

}
