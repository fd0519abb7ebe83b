/*
 * Draws its bitmap stretched into the label's region. The source rectangle defaults to the whole
 * bitmap on first draw and then stays fixed.
 */
package plasma.remote.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ImageLabel extends Label {

	public Bitmap bitmap;
	public Rect source;

	@Override
	public void draw(Canvas c) {
		if (source == null) {
			source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		c.drawBitmap(bitmap, source, region, null);
	}

}
