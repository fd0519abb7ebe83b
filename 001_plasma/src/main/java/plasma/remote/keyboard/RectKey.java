/*
 * Key drawn as a rectangle: first the fill paint, then the border paint over it.
 */
package plasma.remote.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RectKey extends Key {
    public Paint paintBg;
    public Paint paintBorder;

    @Override
    public void drawKey(Canvas c) {
        c.drawRect(region, paintBg);
        c.drawRect(region, paintBorder);
    }

}
