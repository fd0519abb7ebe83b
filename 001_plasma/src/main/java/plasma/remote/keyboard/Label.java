package plasma.remote.keyboard;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * resizeRow shifts the region by its key's top-left corner, so after layout it holds keyboard
 * coordinates.
 */
public abstract class Label {
    /**
     * label position, relative to container
     */
    public RectF region;

    /**
     * drawing label at global position
     */
    public abstract void draw(Canvas c);
}
