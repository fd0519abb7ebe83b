/*
 * Label drawn as text whose baseline starts at its region's bottom-left corner.
 */
package plasma.remote.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextLabel extends Label {
    public String text;
    public Paint paint;

    @Override
    public void draw(Canvas c) {
        c.drawText(text, region.left, region.bottom, paint);
    }

}
