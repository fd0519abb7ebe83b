/*
 * Base for on-screen keyboards. init stores the context and creates a filtering paint for scaled
 * bitmaps and a translucent highlight paint. Subclasses size, draw, handle touches and release
 * resources.
 */
package plasma.remote.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public abstract class Keyboard {

	public void init(Context ctx) {
		this.ctx = ctx;
		scalePaint = new Paint();
		scalePaint.setFilterBitmap(true);
		
		pressPaint = new Paint(); // used to highlight keys
		pressPaint.setColor(Color.argb(80, 0, 0, 0));
		pressPaint.setStyle(Paint.Style.FILL);
	}

	protected Context ctx;

	protected float scale;
	protected Paint pressPaint, scalePaint;

	abstract public int getHeight();

	abstract public void placeKeyboard(int width, int height);

	abstract public void draw(Canvas c);

	abstract public boolean touchKeyboard(MotionEvent event);

	abstract public void close();

	protected void expandRect(RectF r, float pixels) {
		r.left -= pixels;
		r.right += pixels;
		r.top -= pixels;
		r.bottom += pixels;
	}

	/**
	 * Scales about the origin, so a region (10, 20, 50, 60) at scale 1.2 becomes (12, 24, 60, 72).
	 */
	protected void scaleRectF(RectF r) {
		r.bottom *= scale;
		r.top *= scale;
		r.left *= scale;
		r.right *= scale;
	}
	

}
