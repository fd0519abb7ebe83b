package plasma.remote.keyboard;

import android.graphics.RectF;

/**
 * A gap in a row, and the base of Key. Its region starts at the origin until resizeRow places it.
 */
public class Space {
    /**
     * area of space
     */
    public RectF region;
    /**
     * when true space height not affected on final row height
     */
    public boolean skipRowShift;
}
